/*
 * Mirrors the left-margin task for the right menu: it slides the content's right margin between
 * -rightMenuLayoutParams.width and 0 in speed-sized steps every 15 ms. Each intermediate value
 * reaches the UI thread through publishProgress and triggers onContentMoved. onPostExecute applies
 * the clamped final margin. The sign of the speed decides rightMenuVisible: positive hides,
 * negative shows.
 */
package com.teltetra.view.base;

import android.os.AsyncTask;

final class RightMarginSlideTask extends AsyncTask<Object, Object, Object> {
    private BidirSlidingLayout layout;

    RightMarginSlideTask(BidirSlidingLayout layout) {
        this.layout = layout;
    }

	@Override
	protected final Object doInBackground(Object... params) {
        Integer[] speed = (Integer[]) params;
        int right = this.layout.contentLayoutParams.rightMargin;
        int margin;
        while (true) {
            // With width 150, start 0 and speed -40, it publishes -40, -80 and -120. Then -160
            // falls below -150, so the margin ends at -150 and the right menu counts as visible.
            right += speed[0];
            if (right < (-this.layout.rightMenuLayoutParams.width)) {
                margin = -this.layout.rightMenuLayoutParams.width;
                break;
            } else if (right > 0) {
                margin = 0;
                break;
            } else {
                publishProgress(new Integer[]{Integer.valueOf(right)});
                this.layout.sleep(15L);
            }
        }
        if (speed[0] > 0) {
            this.layout.rightMenuVisible = false;
        } else {
            this.layout.rightMenuVisible = true;
        }
        // Cleared before the final margin is applied in onPostExecute on the UI thread.
        this.layout.setSliding(false);
        return Integer.valueOf(margin);
	}

	@Override
    protected final void onPostExecute(Object result) {
        Integer margin = (Integer) result;
        this.layout.contentLayoutParams.rightMargin = margin.intValue();
        this.layout.contentLayout.setLayoutParams(this.layout.contentLayoutParams);
	}

	@Override
    protected final void onProgressUpdate(Object... values) {
        Integer[] margins = (Integer[]) values;
        this.layout.contentLayoutParams.rightMargin = margins[0].intValue();
        this.layout.contentLayout.setLayoutParams(this.layout.contentLayoutParams);
        this.layout.onContentMoved();
	}
}
