/*
 * Main-thread handler for ImageBrowseView. Message what 1 carries a String[] of image addresses
 * and rebuilds the pages with loadData as type "2". Message what 2 advances the pager by one page
 * for auto sliding. Any other message is ignored.
 */
package com.teltetra.view.base;

import android.os.Handler;
import android.os.Message;

final class ImageBrowseHandler extends Handler {
    private ImageBrowseView view;
    
    ImageBrowseHandler(ImageBrowseView view) {
        this.view = view;
    }
    
	@Override
	public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.view.loadData("2", (String[]) msg.obj);
                return;
            case 2:
                if (this.view.viewPager != null) {
                	this.view.currentIndex++;

                    // Clamps at the last adapter page. For example, with 3 pages and currentIndex
                    // 2, it becomes 3 and is pulled back to 2. Without looping, reaching that last
                    // page also stops auto sliding.
                    if (this.view.currentIndex > this.view.pagerAdapter.getCount() - 1) {
                    	this.view.currentIndex = this.view.pagerAdapter.getCount() - 1;
                    }

                    if (!this.view.isLoopSlide()
                            && this.view.currentIndex == this.view.pagerAdapter.getCount() - 1) {
                    	this.view.stopAutoChangeViewpager();
                    }

                    this.view.viewPager.setCurrentItem(this.view.currentIndex);
                    return;
                }
                return;
            default:
                return;
        }
	}
}
