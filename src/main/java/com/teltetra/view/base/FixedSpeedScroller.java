/*
 * Forces every scroll to take mDuration milliseconds, 250 unless it is changed.
 */
package com.teltetra.view.base;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定滑动时间的Scroller，替换ViewPager的mScroller来设置翻页速度
 */
final class FixedSpeedScroller extends Scroller {
    private int mDuration = 250;

    FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    void setmDuration(int duration) {
        this.mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Example: after setmDuration(800), an automatic page turn lasts 0.8 seconds.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration that ViewPager asks for is ignored, so page turns from swipes and from
        // setCurrentItem take the same time.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
