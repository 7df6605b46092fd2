package com.teltetra.view.base;

/**
 * ScrollViewLazy停止滑动时的回调
 */
public interface ScrollViewLazy_OnScrollListener {
    /** 停在顶部. */
    void onTop();

    /** 停在底部. */
    void onBottom();

    /** 停在中间. */
    void onScroll();
}
