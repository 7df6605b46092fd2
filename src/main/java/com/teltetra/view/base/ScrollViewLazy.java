/*
 * A ScrollView that watches its own scrolling once getView is called after its child is attached.
 * getView installs a ScrollTouchListener and a ScrollCheckHandler, both built around this view.
 * The package-visible fields are shared with those helpers. Callbacks go to the two listeners set
 * through the setters.
 */
package com.teltetra.view.base;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 不会卡顿的滑动控件.
 * 在触摸监听中配合UI线程的Handler检测滑动状态，并回调滑动监听器.
 */
public class ScrollViewLazy extends ScrollView {
    float distance;

    float downX;

    float downY;

    Handler handler;

    View contentView;

    ScrollViewLazy_OnTouchListener scrollTouchListener;

    ScrollViewLazy_OnScrollListener scrollListener;

    public ScrollViewLazy(Context context) {
        super(context);
    }

    public ScrollViewLazy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewLazy(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getDistance() {
        return distance;
    }

    public void getView() {
        contentView = getChildAt(0);

        // Without a child, nothing is installed and handler stays null.
        if (contentView != null) {
            // touchListener is a View.OnTouchListener, so this resolves to View's setter, not the
            // overload below that only stores a ScrollViewLazy_OnTouchListener.
            this.setOnTouchListener(touchListener);
            handler = new ScrollCheckHandler(this);
        }
    }

    public void setOnScrollListener(ScrollViewLazy_OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setOnTouchListener(ScrollViewLazy_OnTouchListener listener) {
        this.scrollTouchListener = listener;
    }

    /**
     * Created per instance after the superclass constructor returns, so it exists before getView
     * can use it.
     */
    private View.OnTouchListener touchListener = new ScrollTouchListener(this);
}
