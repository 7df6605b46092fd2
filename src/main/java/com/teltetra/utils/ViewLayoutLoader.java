/*
 * A one-shot global layout listener. On the first layout pass it unregisters itself and calls
 * browseUtil.loadImage with the stored type and content, so the view has its real size when the
 * image loads.
 */
package com.teltetra.utils;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * 控件布局完成（有了宽高）后再加载图片
 */
final class ViewLayoutLoader implements ViewTreeObserver.OnGlobalLayoutListener {
    private ImageBrowseManageUtil browseUtil;
    private ImageView imageView;
    private String type;
    private Object content;

    ViewLayoutLoader(ImageBrowseManageUtil browseUtil, ImageView imageView, String type, Object content) {
        this.browseUtil = browseUtil;
        this.imageView = imageView;
        this.type = type;
        this.content = content;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first, because global layout fires on every layout pass and would otherwise
        // reload the image each time.
        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        browseUtil.loadImage(imageView, type, content);
    }
}
