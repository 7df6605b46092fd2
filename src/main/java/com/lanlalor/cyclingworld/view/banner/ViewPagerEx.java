/*
 * ViewPager that fans its page events out to any number of listeners. The constructor installs one
 * ViewPager.OnPageChangeListener, and that listener loops over the list filled by
 * addOnPageChangeListener.
 */
package com.lanlalor.cyclingworld.view.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * The banner's ViewPager. support-v4 r7's ViewPager takes a single page listener: this one keeps
 * a list, so SliderLayout and its host can both listen.
 */
public class ViewPagerEx extends ViewPager {

    /**
     * Holds this class's own OnPageChangeListener type, not ViewPager's. Listeners are called in
     * the order they were added, a listener added twice is called twice, and there is no way to
     * remove one.
     */
    private ArrayList<OnPageChangeListener> mOnPageChangeListeners = new ArrayList<OnPageChangeListener>();

    public ViewPagerEx(Context context) {
        super(context);
        // A later setOnPageChangeListener call on this pager would replace this forwarder and
        // silence the whole list, so add listeners with addOnPageChangeListener instead.
        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (OnPageChangeListener listener : mOnPageChangeListeners) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (OnPageChangeListener listener : mOnPageChangeListeners) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (OnPageChangeListener listener : mOnPageChangeListeners) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListeners.add(listener);
    }

    /**
     * Has the same three callbacks as ViewPager.OnPageChangeListener but is a separate type, so an
     * implementation of one is not accepted as the other.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
