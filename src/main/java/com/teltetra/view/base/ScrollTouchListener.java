/*
 * Tracks touch movement for the scroll view and starts the stop check when the finger lifts.
 */
package com.teltetra.view.base;

import android.view.MotionEvent;
import android.view.View;

/**
 * 记录触摸的移动距离，手指抬起后让ScrollCheckHandler检测滑动何时停止
 */
final class ScrollTouchListener implements View.OnTouchListener {
    private ScrollViewLazy view;

    ScrollTouchListener(ScrollViewLazy view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.downX = event.getX();
                view.downY = event.getY();
                view.distance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is positive when the finger moved up: a downY of 500 and a current
                // y of 380 give 120.
                view.distance = view.downY - event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // The first check runs 100 ms after the finger lifts, and ScrollCheckHandler keeps
                // repeating it until the fling stops.
                view.handler.sendEmptyMessageDelayed(1, 100);
                break;
            default:
                break;
        }
        // Every event is forwarded with the latest distance, including events this switch does not
        // handle.
        if (view.scrollTouchListener != null) {
            view.scrollTouchListener.onTouch(event, view.distance);
        }
        // The ScrollView still handles the event itself.
        return false;
    }
}
