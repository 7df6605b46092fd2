/*
 * Thread that makes sure the file for a URL exists under the loader's imgPath, downloading it when
 * needed. It then decodes the file at full size and posts it through the loader's handler for
 * display.
 */
package com.teltetra.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

final class ImageFileLoadThread extends Thread {

    private final ImageView targetView;

    private final String url;

    private ImageSpecialLoader loader;

    ImageFileLoadThread(ImageSpecialLoader loader, String url, ImageView imageView) {
        super();
        this.loader = loader;
        this.url = url;
        this.targetView = imageView;
    }

    @Override
    public final void run() {
        // The local name is the text between the last slash and the last dot, so .../img/cat.jpg
        // becomes cat; loadImage has already rejected URLs where this slice would fail.
        String fileName = url.substring(url.lastIndexOf("/") + 1,
                url.lastIndexOf("."));
        File localFile = new File(loader.imgPath + fileName);
        // False when another thread is already downloading this URL or the download failed; then
        // nothing is shown.
        if (loader.downloadIfMissing(url, localFile)) {
            Bitmap bitmap = BitmapFactory.decodeFile(loader.imgPath + fileName);
            loader.mainHandler.post(new DelayedImageShower(loader, targetView, bitmap));
        }
    }

}
