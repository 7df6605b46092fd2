/*
 * Polls the scroll position through repeated delayed messages to itself.
 */
package com.teltetra.view.base;

import android.os.Handler;
import android.os.Message;

/**
 * 每100毫秒检查一次滚动位置，位置不再变化时回调顶部、底部或中间
 */
final class ScrollCheckHandler extends Handler {
    private ScrollViewLazy view;

    /**
     * -1 is never a real scroll position, so the first check always counts as movement and
     * schedules another.
     */
    private int lastScrollY = -1;

    ScrollCheckHandler(ScrollViewLazy view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        int scrollY = view.getScrollY();
        if (scrollY != lastScrollY) {
            lastScrollY = scrollY;
            // Re-posts itself until two checks 100 ms apart see the same scrollY.
            sendEmptyMessageDelayed(1, 100);
        } else if (view.scrollListener != null) {
            // Bottom is tested first, so content shorter than the view reports onBottom even at
            // scrollY 0. Example: content 1500 high, view 1000 high and scrollY 500 give onBottom.
            if (view.contentView.getMeasuredHeight() <= scrollY + view.getHeight()) {
                view.scrollListener.onBottom();
            } else if (scrollY == 0) {
                view.scrollListener.onTop();
            } else {
                view.scrollListener.onScroll();
            }
        }
    }
}
