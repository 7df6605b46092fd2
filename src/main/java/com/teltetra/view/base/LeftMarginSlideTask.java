/*
 * An AsyncTask slides the content of a BidirSlidingLayout by changing its left margin. The margin
 * moves between -leftMenuLayoutParams.width and 0 by the speed in params each 15 ms tick. The
 * background loop computes each step and publishProgress applies it on the UI thread, calling
 * onContentMoved. onPostExecute then sets the clamped end margin. A positive speed ends at 0 with
 * leftMenuVisible false; a negative speed ends at -width with it true.
 */
package com.teltetra.view.base;

import android.os.AsyncTask;

final class LeftMarginSlideTask extends AsyncTask<Object, Object, Object> {
    private BidirSlidingLayout layout;

    LeftMarginSlideTask(BidirSlidingLayout layout) {
        this.layout = layout;
    }

	@Override
	protected final Object doInBackground(Object... params) {
        // The caller must pass an Integer[] whose first element is the step per tick.
        Integer[] speed = (Integer[]) params;
        int left = this.layout.contentLayoutParams.leftMargin;
        int margin;
        // With width 200, start -200 and speed +30, it publishes -170, -140, -110, -80, -50 and
        // -20. The next value, 10, exceeds 0, so the loop ends at margin 0.
        while (true) {
            left += speed[0];
            if (left < (-this.layout.leftMenuLayoutParams.width)) {
                margin = -this.layout.leftMenuLayoutParams.width;
                break;
            }
            if (left > 0) {
                margin = 0;
                break;
            }
            publishProgress(new Integer[]{Integer.valueOf(left)});
            this.layout.sleep(15L);
        }
        if (speed[0] > 0) {
            this.layout.leftMenuVisible = false;
        } else {
            this.layout.leftMenuVisible = true;
        }
        // The sliding flag is cleared on the worker thread, before onPostExecute applies the final
        // margin.
        this.layout.setSliding(false);
        return Integer.valueOf(margin);
	}

	@Override
    protected final void onPostExecute(Object result) {
        Integer margin = (Integer) result;
        this.layout.contentLayoutParams.leftMargin = margin.intValue();
        this.layout.contentLayout.setLayoutParams(this.layout.contentLayoutParams);
	}

	@Override
    protected final void onProgressUpdate(Object... values) {
        Integer[] margins = (Integer[]) values;
        this.layout.contentLayoutParams.leftMargin = margins[0].intValue();
        this.layout.contentLayout.setLayoutParams(this.layout.contentLayoutParams);
        this.layout.onContentMoved();
	}
}
