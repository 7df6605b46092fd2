package com.teltetra.view.base;

import android.view.View;

/**
 * pagerListener must be set before any page is clicked.
 */
final class ImageClickListener implements View.OnClickListener {
    private ImageBrowseView view;

    ImageClickListener(ImageBrowseView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // In loop mode page 0 is the copy of the last item, so the item index is the position minus 1.
        view.pagerListener.onPageClick(view.isLoopSlide() ? view.currentIndex - 1 : view.currentIndex);
    }
}
