/*
 * A Runnable that sets a bitmap on an image view. It has to be posted to the main thread, because
 * views may only be changed there.
 */
package com.teltetra.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 在主线程中显示加载好的图片
 */
final class DelayedImageShower implements Runnable {
    private ImageView imageView;
    private Bitmap bitmap;

    DelayedImageShower(ImageSpecialLoader loader, ImageView imageView, Bitmap bitmap) {
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        imageView.setImageBitmap(bitmap);
    }
}
