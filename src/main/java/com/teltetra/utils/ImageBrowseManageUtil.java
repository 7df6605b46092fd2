/*
 * Shows many images in ImageViews, backed by an in-memory LRU bitmap cache and local copies of
 * downloaded files. loadImage waits until the view has a size, then runs a BitmapLoadTask of that
 * size. The task reads the cache, calls downFile for network images and stores what it decodes.
 * downFile keeps a persistent map from each URL to a generated local file name under imgPath.
 */
package com.teltetra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.teltetra.common.utils.FileUtils;
import com.teltetra.common.utils.NetWorkUtils;
import com.teltetra.common.utils.SharedPreferenceUtils;

import java.io.File;
import java.io.IOException;

/***
 * 图片管理工具（用于批量显示网络图片）
 *
 */
public class ImageBrowseManageUtil {

    private LruCache memoryCache;
    private Context context;

    /**
     * 图片未取到的默认图片与图片所在路径
     */
    int defaultImg;
    String imgPath;

    public ImageBrowseManageUtil(Context context) {
        // 获取应用程序最大可用内存
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // 设置图片缓存大小为程序最大可用内存的1/8
        int cacheSize = maxMemory / 8;
        this.context = context;
        // The budget is maxMemory / 1024 / 8, in kilobytes: a 256 MB heap limit gives 262144 / 8 =
        // 32768. How each bitmap counts against it is decided in BitmapMemoryCache.
        memoryCache = new BitmapMemoryCache(this, cacheSize);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // The first bitmap stored for a key stays, and later ones for the same key are dropped.
        if (getBitmapFromMemCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    /**
     * 清理内存占用
     */
    public void clearSpace() {
        memoryCache.evictAll();
    }

    public String downFile(String url) {
        // The URL is the key in the image_browse_storage preferences, and an empty result means no
        // name yet. A new img_<millis> name is saved before any download, so after a failed
        // download the next call retries under the same name.
        String fileName = SharedPreferenceUtils.getInstance().getString(
                context, "image_browse_storage", url);
        if (fileName.equals("")) {
            fileName = "img_" + System.currentTimeMillis();
            SharedPreferenceUtils.getInstance().put(context,
                    "image_browse_storage", url, fileName);
        }
        File imgFile;// 图片缓存文件
        try {
            // Without a set imgPath, the SD card path from FileUtils is used and kept for later
            // calls; the path is joined straight to the file name.
            if (imgPath == null || imgPath.equals("")) {
                imgPath = FileUtils.getSDPATH();
            }
            imgFile = new File(imgPath + fileName);
            // An existing file is reused without any size check.
            if (!imgFile.exists()) {
                if (!imgFile.getParentFile().exists()) {
                    imgFile.getParentFile().mkdirs();
                }
                if (!NetWorkUtils.downFile(url, imgPath, fileName)) {
                    fileName = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            fileName = null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            fileName = null;
        } catch (Exception e) {
            e.printStackTrace();
            fileName = null;
        }
        return fileName;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return (Bitmap) memoryCache.get(key);
    }

    public int getDefaultImg() {
        return defaultImg;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void loadImage(ImageView imageView, String type, Object content) {
        if (imageView == null) {
            LogUtil.e("ImageBrowseManageUtil", "图片控件为空");
            return;
        }
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        // Width or height is 0 before the view is laid out; the load is then handed to a global
        // layout listener built from the same arguments.
        if (width == 0 || height == 0) {
            // 在运行期间获取不到，先设置监听器，等待布局
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewLayoutLoader(this, imageView, type, content));
        } else {
            BitmapLoadTask task = new BitmapLoadTask(this, imageView, width,
                    height);
            task.execute(type, content);
        }
    }

    public void setDefaultImg(int defaultImg) {
        this.defaultImg = defaultImg;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
}
