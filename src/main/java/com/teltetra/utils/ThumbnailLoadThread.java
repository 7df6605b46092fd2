/*
 * Thread that makes sure the file for a URL exists under the loader's imgPath. It then decodes a
 * thumbnail at the requested width and height and posts it through the loader's handler for
 * display. It shares the download guard in downloadIfMissing with the other load threads, so a URL
 * being fetched elsewhere produces no image from this thread.
 */
package com.teltetra.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.teltetra.common.utils.ImageUtils;

import java.io.File;

final class ThumbnailLoadThread extends Thread {

    private final ImageView targetView;

    private final String url;

    private final int width;
    
    private final int height;
    
    private ImageSpecialLoader loader;

    ThumbnailLoadThread(ImageSpecialLoader loader, String url, int newWidth, int newHeight, ImageView imageView) {
        super();
        this.loader = loader;
        this.url = url;
        this.width = newWidth;
        this.height = newHeight;
        this.targetView = imageView;
    }

    @Override
    public final void run() {
        String fileName = url.substring(url.lastIndexOf("/") + 1,
                url.lastIndexOf("."));
        File localFile = new File(loader.imgPath + fileName);
        if (loader.downloadIfMissing(url, localFile)) {
            Bitmap bitmap = ImageUtils.getImageThumbnail(loader.imgPath + fileName, width, height);
            loader.mainHandler.post(new DelayedImageShower(loader, targetView, bitmap));
        }
    }

}
