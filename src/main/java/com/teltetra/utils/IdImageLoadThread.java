/*
 * Waits on the loader's loadLock until its unlocked flag is set. It then creates an
 * ImageLoadThread for the id, records it in loaderThreads and starts it.
 */
package com.teltetra.utils;

import android.widget.ImageView;

/**
 * 等加载器解锁后，以ImageLoadThread（type "1"：下载到imgPath再显示）加载第id项的图片
 */
final class IdImageLoadThread extends Thread {
    private ImageSpecialLoader loader;
    private Integer id;
    private ImageView imageView;
    private String url;

    IdImageLoadThread(ImageSpecialLoader loader, Integer id, ImageView imageView, String url) {
        this.loader = loader;
        this.id = id;
        this.imageView = imageView;
        this.url = url;
    }

    @Override
    public void run() {
        // 加载器锁定（lock()）期间等待，unlock()时被唤醒
        synchronized (loader.loadLock) {
            // A loop rather than a single wait, because wait can return without a notify or while
            // the loader is still locked. The flag is checked again after each wake-up.
            while (!loader.unlocked) {
                try {
                    loader.loadLock.wait();
                } catch (InterruptedException e) {
                    // An interrupt while waiting ends this thread without starting any load.
                    return;
                }
            }
            // Registered so that loader.stop() can cancel it.
            ImageLoadThread thread = new ImageLoadThread(loader, id, imageView, url, "1");
            // The thread is added inside the lock and before start, so the list already holds it
            // when it begins running.
            loader.loaderThreads.add(thread);
            thread.start();
        }
    }
}
