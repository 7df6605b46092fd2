/*
 * Uses the same waiting scheme as the full-image loader. The difference is that the
 * ImageLoadThread it starts also receives the target width and height for a thumbnail, and it is
 * recorded in loaderThreads in the same way.
 */
package com.teltetra.utils;

import android.widget.ImageView;

/**
 * 等加载器解锁后，以ImageLoadThread（type "1"）加载第id项图片的缩略图
 */
final class IdThumbnailLoadThread extends Thread {
    private ImageSpecialLoader loader;
    private Integer id;
    private ImageView imageView;
    private int width;
    private int height;
    private String url;

    IdThumbnailLoadThread(ImageSpecialLoader loader, Integer id, ImageView imageView, int width, int height,
            String url) {
        this.loader = loader;
        this.id = id;
        this.imageView = imageView;
        this.width = width;
        this.height = height;
        this.url = url;
    }

    @Override
    public void run() {
        // 加载器锁定（lock()）期间等待，unlock()时被唤醒
        synchronized (loader.loadLock) {
            // The flag is checked again after every wake-up, which covers spurious wake-ups and
            // notifications that arrive while the loader is still locked.
            while (!loader.unlocked) {
                try {
                    loader.loadLock.wait();
                } catch (InterruptedException e) {
                    // If interrupted while waiting, the thread returns quietly and no load is
                    // started.
                    return;
                }
            }
            // Registered so that loader.stop() can cancel it.
            ImageLoadThread thread = new ImageLoadThread(loader, id, imageView, width, height, url, "1");
            loader.loaderThreads.add(thread);
            thread.start();
        }
    }
}
