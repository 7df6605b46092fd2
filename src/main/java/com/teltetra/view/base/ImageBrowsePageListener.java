/*
 * Keeps ImageBrowseView's currentIndex, auto-slide countdown and indicator dots in step with the
 * ViewPager. Every scroll callback and every return to idle resets autoChangeCountdown to
 * autoChangeTime, so auto sliding waits a full interval after the user touches the pager.
 */
package com.teltetra.view.base;

import android.support.v4.view.ViewPager;

final class ImageBrowsePageListener implements ViewPager.OnPageChangeListener {
    private ImageBrowseView view;

    ImageBrowsePageListener(ImageBrowseView view) {
        this.view = view;
    }

	@Override
    public final void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:

            	view.autoChangeCountdown = view.autoChangeTime;

                // Without looping, the page position equals the dot index.
                if (!view.isLoopSlide()) {
                	view.updateIndicator(view.currentIndex);
                } else {
                    // In loop mode the pages are [copy of last, real pages..., copy of first].
                    // Landing on a copy jumps to its real page: with 3 images, views holds 5
                    // pages, page 0 jumps to 3 and page 4 jumps to 1.
                    int oldIndex = view.currentIndex;
                    if (view.currentIndex == 0) {
                    	view.currentIndex = view.views.size() - 2;
                    } else if (view.currentIndex == view.views.size() - 1) {
                    	view.currentIndex = 1;
                    }

                    if (oldIndex != view.currentIndex) {
                    	// The jump runs without animation so the swap from copy to real page is
                    	// not visible. The dot index is one less because real pages start at 1.
                    	view.viewPager.setCurrentItem(view.currentIndex, false);
                    	view.updateIndicator(view.currentIndex - 1);
                        return;
                    }
                    view.updateIndicator(view.currentIndex - 1);
                    return;
                }
                return;
            default:
                return;
        }
	}

	@Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    	view.autoChangeCountdown = view.autoChangeTime;
	}

	@Override
    public final void onPageSelected(int position) {
    	// Only records the position; indicator and loop corrections wait until scrolling goes
    	// idle.
    	view.currentIndex = position;
	}
}
