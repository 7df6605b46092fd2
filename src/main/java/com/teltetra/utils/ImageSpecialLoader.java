/*
 * Loads images from URLs into ImageViews through worker threads, keeping files under imgPath and a
 * cache of soft references in memory. The loadImage forms without an id check the URL and start a
 * thread that downloads if needed and decodes at full size or as a thumbnail. The forms with an id
 * try the cache first and otherwise start id-based threads. The threads use this object's package
 * fields: imgPath for files, mainHandler to post results, loadingUrls to avoid two downloads of
 * one URL, and loadLock with lock() and unlock() for pausing.
 */
package com.teltetra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

import com.teltetra.common.utils.NetWorkUtils;
import com.teltetra.common.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * 图片加载器
 * 
 * 
 */
public class ImageSpecialLoader {
    /**
     * Maps a URL to a SoftReference to its bitmap, so the garbage collector may clear entries
     * under memory pressure; a cleared entry is removed the next time it is read.
     */
    private HashMap bitmapCache;

    /**
     * Set together with loadLimitMin by setLoadLimit, which keeps min no greater than max.
     */
    int loadLimitMax = 0;

    int loadLimitMin = 0;
    /**
     * Monitor on which unlock() wakes all waiting threads.
     */
    Object loadLock = new Object();

    /**
     * URLs that downloadIfMissing is fetching right now; while a URL is listed, other callers give
     * up on it at once.
     */
    private ArrayList loadingUrls;

    boolean loadEnabled = true;
    /**
     * Made with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that built the loader; the worker threads post display work through it.
     */
    Handler mainHandler = new Handler();
    /**
     * stop() walks this list and cancels the entries that are still alive.
     */
    List loaderThreads;
    int showDelay = 0;
    /**
     * 外部存储空间路径
     */
    String imgPath;

    /**
     * 线程锁定
     */
    boolean unlocked = true;

    public ImageSpecialLoader(Context context) {
    }

    /**
     * 图片加载
     * 
     * @param context
     * @param imagePath
     *            图片文件夹路径
     */
    public ImageSpecialLoader(Context context, String imagePath) {
        // Only this constructor creates the cache and the two lists; imgPath is joined straight to
        // file names.
        this.imgPath = imagePath;
        bitmapCache = new HashMap();
        loadingUrls = new ArrayList();
        loaderThreads = new ArrayList();
    }

    /**
     * 将图片以软引用放入缓存（已有则不覆盖）
     * 
     * @param url
     * @param bitmap
     */
    void addBitmapToCache(String url, Bitmap bitmap) {
        // Keeps the first bitmap for each URL and never stores null.
        if (bitmap != null && !bitmapCache.containsKey(url)) {
            SoftReference bitmapRef = new SoftReference(bitmap);
            bitmapCache.put(url, bitmapRef);
        }
    }

    /**
     * 获取/展示缓存图片
     * 
     * @param imageView
     * @param url
     * @return
     */
    private boolean showCachedBitmap(ImageView imageView, String url) {
        if (url != null && bitmapCache.containsKey(url)) {
            SoftReference bitmapRef = (SoftReference) bitmapCache.get(url);
            Bitmap bitmap = (Bitmap) bitmapRef.get();
            // A bitmap with a size of zero bytes is treated like a cleared reference, and its
            // entry is removed. The size comes from getByteCount on API 12 and later, and from row
            // bytes times height on older versions.
            if (bitmap != null
                    && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmap.getByteCount() : bitmap
                    .getRowBytes() * bitmap.getHeight()) > 0) {
                imageView.setImageBitmap(bitmap);
                return true;
            } else {
                bitmapCache.remove(url);
            }
        }
        return false;
    }

    /**
     * 检测本地文件，无则下载。
     * 
     * @param url
     * @param localFile
     * @return
     */
    boolean downloadIfMissing(String url, File localFile) {
        // Returns false at once if another thread is downloading the same URL, even though that
        // download may succeed.
        if (loadingUrls.contains(url))
            return false;
        boolean success = true;
        File parentFile = localFile.getParentFile();
        // A missing folder is created and the file downloaded; when the folder exists, a non-empty
        // file counts as present and nothing is downloaded.
        if (!parentFile.exists())
            parentFile.mkdirs();
        else if (localFile.exists() && localFile.length() > 0)
            return true;
        try {
            // The URL stays in loadingUrls for the whole download and is removed on success, on
            // failure and on either caught exception.
            loadingUrls.add(url);
            success = NetWorkUtils.downFile(url, localFile.getParent(),
                    localFile.getName());
            loadingUrls.remove(url);
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
            loadingUrls.remove(url);
        } catch (RuntimeException e) {
            e.printStackTrace();
            success = false;
            loadingUrls.remove(url);
        }
        return success;
    }

    public String getImgPath() {
        return imgPath;
    }

    /**
     * 加载缩略图，无对应文件时使用此方式
     * 
     * @param imageView
     * @param newWidth
     * @param newHeight
     * @param url
     */
    public void loadImage(ImageView imageView, int newWidth, int newHeight,
            String url) {
        if (imageView == null) {
            LogUtil.e("ImageSpecialLoader", "图片控件为空");
            return;
        }
        // 验证路径是否合法
        if (StringUtil.isNull(url) || !url.contains("/") || !url.contains(".")
                || url.lastIndexOf("/") >= url.lastIndexOf(".")) {
            LogUtil.e("ImageSpecialLoader", "URL<" + url + ">路径不合法！");
            return;
        }
        /* 加载图片 */
        ThumbnailLoadThread imageLoadThread = new ThumbnailLoadThread(this,
                url, newWidth, newHeight, imageView);
        imageLoadThread.start();
    }

    /**
     * 加载图片，无对应文件时使用此方式
     * 
     * @param imageView
     * @param url
     */
    public void loadImage(ImageView imageView, String url) {
        if (imageView == null) {
            LogUtil.e("ImageSpecialLoader", "图片控件为空");
            return;
        }
        // 验证路径是否合法
        if (StringUtil.isNull(url) || !url.contains("/") || !url.contains(".")
                || url.lastIndexOf("/") >= url.lastIndexOf(".")) {
            LogUtil.e("ImageSpecialLoader", "URL<" + url + ">路径不合法！");
            return;
        }
        /* 加载图片 */
        ImageFileLoadThread imageLoadThread = new ImageFileLoadThread(this,
                url, imageView);
        imageLoadThread.start();
    }

    /**
     * 加载缩略可自定义
     * 
     * @param id
     * @param imageView
     * @param newWidth
     * @param newHeight
     * @param url
     */
    public void loadImage(Integer id, ImageView imageView, int newWidth,
            int newHeight, String url) {
        if (imageView == null) {
            LogUtil.e("ImageSpecialLoader", "图片控件为空");
            return;
        }
        // A live cached bitmap is shown at once on the calling thread, and no thread is started.
        if (showCachedBitmap(imageView, url))
            return;

        IdThumbnailLoadThread thumbnailLoadThread = new IdThumbnailLoadThread(this,
                id, imageView, newWidth, newHeight, url);
        thumbnailLoadThread.start();
    }

    public void loadImage(Integer id, ImageView imageView, String url) {
        if (imageView == null) {
            LogUtil.e("ImageSpecialLoader", "图片控件为空");
            return;
        }
        if (showCachedBitmap(imageView, url))
            return;

        IdImageLoadThread imageLoadThread = new IdImageLoadThread(this, id, imageView,
                url);
        imageLoadThread.start();
    }

    /**
     * 锁定
     */
    public void lock() {
        // Clears both flags; unlock() sets only unlocked back to true.
        loadEnabled = false;
        unlocked = false;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    /**
     * 设置数量阀值
     * 
     * @param min
     * @param max
     */
    public void setLoadLimit(int min, int max) {
        // A range with min above max is ignored, and the previous limits stay.
        if (min > max)
            return;
        loadLimitMin = min;
        loadLimitMax = max;
    }

    public void stop() {
        // The list is cast to ImageLoadThread, so it must hold only that type; threads that have
        // already finished are skipped.
        for (ImageLoadThread loadThread : (List<ImageLoadThread>) loaderThreads) {
            if (loadThread.isAlive()) {
                loadThread.cancel();
            }
        }
    }

    /**
     * 解锁
     */
    public void unlock() {
        unlocked = true;
        // notifyAll requires the monitor of loadLock, hence the synchronized block; unlocked is
        // set before the wake-up.
        synchronized (loadLock) {
            loadLock.notifyAll();
        }
    }
}
