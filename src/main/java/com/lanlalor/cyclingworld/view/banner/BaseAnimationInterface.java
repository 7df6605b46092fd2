package com.lanlalor.cyclingworld.view.banner;

import android.view.View;

/**
 * Callbacks for banner page transitions; the prepare methods run before the matching appear or
 * disappear call.
 */
public interface BaseAnimationInterface {
    /**
     * Invoked when next child item appears on screen
     */
    void onNextItemAppear(View nextItem);

    /**
     * Invoked when current child item disappears from screen.
     */
    void onCurrentItemDisappear(View page);

    /**
     * Before next item {@link #onNextItemAppear(View)}  shows in screen, prepare data of it.
     */
    void onPrepareNextItemShowInScreen(View nextItem);

    /**
     * Before item {@link #onCurrentItemDisappear(View)} leave screen, prepare data of it
     *
     * @param currentItem current child item
     */
    void onPrepareCurrentItemLeaveScreen(View currentItem);
}
