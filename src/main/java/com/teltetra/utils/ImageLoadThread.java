/*
 * Loads one image on a background thread. It validates the URL and resolves it to a file path. For
 * type "1" it downloads through the shared ImageSpecialLoader into loader.imgPath; for type "2" it
 * uses the URL as the path; any other type ends the thread. It then decodes the file, either
 * scaled to the thumbnail size or in full, and caches the bitmap on the loader under its URL. It
 * then posts a DelayedImageShower to loader.mainHandler. The load window, loadEnabled and the
 * shared showDelay counter on the loader decide whether and when that post happens.
 */
package com.teltetra.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.teltetra.common.utils.ImageUtils;
import com.teltetra.common.utils.StringUtil;

import java.io.File;

final class ImageLoadThread extends Thread {

    private ImageSpecialLoader loader;

    private int index;

    private ImageView view;

    private String url;

    private int thumbWidth;

    private int thumbHeight;

    private String type;

    public ImageLoadThread(ImageSpecialLoader loader, int index,
            ImageView view, int thumbWidth, int thumbHeight, String url, String type) {
        // The delegated constructor sets both sizes to 0 first, so these assignments must follow
        // it.
        this(loader, index, view, url, type);
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
    }

    public ImageLoadThread(ImageSpecialLoader loader, int index,
            ImageView view, String url, String type) {
        super();
        this.thumbWidth = 0;
        this.thumbHeight = 0;

        this.loader   = loader;
        this.index    = index;
        this.view     = view;
        this.url      = url;
        this.type     = type;
    }

    public final void cancel() {
        stop();
    }

    /**
     * run.
     * @see     java.lang.Thread#run
     */
    @Override
    public final void run() {
        if (StringUtil.isNull(url) || !url.contains("/") || !url.contains(".")
                || (url.lastIndexOf("/") >= url.lastIndexOf("."))) {
            LogUtil.e("ImageSpecialLoader", "URL<" + url + ">路径不合法！");
            return;
        }

        String path = null;

        if (type != null && type.equals("1")) {
            String fileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
            File localFile = new File(loader.imgPath + fileName);

            // When the loader reports no usable local file, the thread ends without caching or
            // showing anything.
            if (loader.downloadIfMissing(url, localFile)) {
                path = localFile.toString();
            } else {
                return;
            }
        } else if (type != null && type.equals("2")) {
            path = url;
        } else {
            return;
        }

        // Staggers consecutive posts. After a reset to 10, successive loads post at 20, 30, 40 and
        // 50 ms, and then the counter drops back to 10.
        loader.showDelay += 10;

        Bitmap bitmap;

        // A thumbnail is decoded only when both sizes are non-zero, which only the seven-argument
        // constructor can arrange.
        if (thumbWidth != 0 && thumbHeight != 0) {
            bitmap = ImageUtils.getImageThumbnail(path, thumbWidth, thumbHeight);
        } else {
            bitmap = BitmapFactory.decodeFile(path);
        }

        // Caching happens whether or not the image is shown below. BitmapFactory.decodeFile yields
        // null when the file cannot be decoded, so the cached value can be null.
        loader.addBitmapToCache(url, bitmap);

        // && binds tighter than ||, so the image is shown when index lies in [loadLimitMin,
        // loadLimitMax] inclusive, or whenever loadEnabled is true.
        if (index <= loader.loadLimitMax && index >= loader.loadLimitMin
                || loader.loadEnabled) {
            loader.mainHandler.postDelayed(new DelayedImageShower(loader, view, bitmap),
                    loader.showDelay);
        }

        if (loader.showDelay >= 50) {
            loader.showDelay = 10;
        }
    }
}
