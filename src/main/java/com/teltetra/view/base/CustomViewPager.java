/*
 * A ViewPager whose swipes can be switched off while setCurrentItem still changes pages.
 */
package com.teltetra.view.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * 可关闭手动滑动的ViewPager
 */
final class CustomViewPager extends ViewPager {
    private boolean isSlide = true;

    CustomViewPager(Context context) {
        super(context);
    }

    void setIsSlide(boolean isSlide) {
        this.isSlide = isSlide;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When isSlide is false, returning false from both the touch and the intercept handlers
        // leaves touches to child and parent views, so taps on pages still reach them.
        return isSlide && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isSlide && super.onInterceptTouchEvent(ev);
    }
}
