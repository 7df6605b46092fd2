/*
 * A background loop that shares the view's autoChanging flag and countdown fields.
 */
package com.teltetra.view.base;

/**
 * 轮播线程：每秒倒计时一次，到0时让ImageBrowseHandler（what=2）翻到下一页
 */
final class AutoChangeThread extends Thread {
    private ImageBrowseView view;

    AutoChangeThread(ImageBrowseView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // autoChanging is read once a second, so clearing it ends the loop within about one sleep.
        while (view.autoChanging) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            view.autoChangeCountdown--;
            // Checked again after the sleep, so a stop during the sleep sends no page turn.
            // Example: with autoChangeTime 3, a page turns on every third tick.
            if (view.autoChanging && view.autoChangeCountdown <= 0) {
                view.autoChangeCountdown = view.autoChangeTime;
                view.handler.sendEmptyMessage(2);
            }
        }
    }
}
