package com.teltetra.view.base;

import android.view.MotionEvent;

/**
 * ScrollViewLazy的触摸回调
 */
public interface ScrollViewLazy_OnTouchListener {
    /**
     * @param distance 按下后手指向上移动的距离（向下为负）
     */
    void onTouch(MotionEvent event, float distance);
}
