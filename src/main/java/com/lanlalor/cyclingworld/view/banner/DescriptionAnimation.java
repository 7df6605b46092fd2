/*
 * Animation hooks for SliderLayout that act only on the incoming page's slider_description view;
 * the outgoing page is left alone.
 */
package com.lanlalor.cyclingworld.view.banner;

import android.view.View;

import com.lanlalor.cyclingworld.R;

/**
 * Slides the description of the page coming in up from the bottom edge.
 */
public class DescriptionAnimation implements BaseAnimationInterface {

    @Override
    public void onPrepareCurrentItemLeaveScreen(View currentItem) {
    }

    @Override
    public void onCurrentItemDisappear(View page) {
    }

    @Override
    public void onPrepareNextItemShowInScreen(View nextItem) {
        View description = nextItem.findViewById(R.id.slider_description);
        if (description != null) {
            description.animate().cancel();
            // Cancels any run in progress and drops the text by its own height; before layout the
            // height is 0, so the text simply appears.
            description.setTranslationY(description.getHeight());
        }
    }

    @Override
    public void onNextItemAppear(View nextItem) {
        View description = nextItem.findViewById(R.id.slider_description);
        if (description != null) {
            description.animate().translationY(0).setDuration(400).start();
        }
    }
}
