package com.teltetra.view.base;

/**
 * 图片浏览的页面点击监听器
 */
public interface ImageBrowseView_OnPageListener {
    /**
     * @param index 被点击图片的下标（循环轮播时已去掉首尾的复制页）
     */
    void onPageClick(int index);
}
