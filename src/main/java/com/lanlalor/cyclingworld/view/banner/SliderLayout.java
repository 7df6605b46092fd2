/*
 * Custom layout holding a ViewPagerEx and a row of dots, both created in the constructor. Sliders
 * go into a private adapter. Each page selection runs the optional animation hooks on the outgoing
 * and incoming views, records the position and rebuilds the dots. Auto-cycling is one Runnable
 * that turns a page and reposts itself on mCycleHandler until stopAutoCycle removes it.
 */
package com.lanlalor.cyclingworld.view.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Banner: a pager of BaseSliderView pages with a row of dots marking the page shown; between
 * startAutoCycle and stopAutoCycle it turns to the next page every setDuration ms.
 */
public class SliderLayout extends RelativeLayout {

    private ViewPagerEx mViewPager;
    private LinearLayout mIndicator;
    private SliderAdapter mSliderAdapter;
    private BaseAnimationInterface mCustomAnimation;
    /**
     * The last selected page, used to find the outgoing view for the animation; it is reset to 0
     * when sliders are cleared.
     */
    private int mPosition = 0;
    private long mSliderDuration = 4000;
    /**
     * Bound to the looper of the thread that builds the view, so the cycle task runs on that
     * thread.
     */
    private Handler mCycleHandler = new Handler();
    private Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            int count = mSliderAdapter.getCount();
            if (count > 1) {
                // Wraps to the first page: with 3 pages, page 2 goes to (2+1)%3 = 0. With one page
                // or none it does not turn but still reposts.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
            }
            // Reposting uses the current mSliderDuration, so setDuration applies from the next
            // turn; the delay already pending is unchanged.
            mCycleHandler.postDelayed(this, mSliderDuration);
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSliderAdapter = new SliderAdapter();
        mViewPager = new ViewPagerEx(context);
        mViewPager.setAdapter(mSliderAdapter);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        addView(mIndicator);
        setPresetIndicator(PresetIndicators.Center_Bottom);
        mViewPager.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // mPosition may lie past the end of a list that has shrunk, so the hooks are
                // skipped then.
                if (mCustomAnimation != null && mPosition < mSliderAdapter.getCount()) {
                    // Hooks run in a fixed order: outgoing prepare and disappear, then incoming
                    // prepare and appear.
                    View current = mSliderAdapter.getSlider(mPosition).getView();
                    View next = mSliderAdapter.getSlider(position).getView();
                    mCustomAnimation.onPrepareCurrentItemLeaveScreen(current);
                    mCustomAnimation.onCurrentItemDisappear(current);
                    mCustomAnimation.onPrepareNextItemShowInScreen(next);
                    mCustomAnimation.onNextItemAppear(next);
                }
                mPosition = position;
                updateIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Default is the pager's own slide, the only transformer there is.
     */
    public void setPresetTransformer(Transformer transformer) {
    }

    /**
     * The argument is not read, since Center_Bottom is the only preset: the dots sit centred at
     * the bottom, 4 dp above the edge.
     */
    public void setPresetIndicator(PresetIndicators presetIndicator) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (4 * getResources().getDisplayMetrics().density);
        mIndicator.setLayoutParams(lp);
    }

    public void setCustomAnimation(BaseAnimationInterface animation) {
        mCustomAnimation = animation;
    }

    public void setDuration(long duration) {
        mSliderDuration = duration;
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener onPageChangeListener) {
        mViewPager.addOnPageChangeListener(onPageChangeListener);
    }

    public void addSlider(BaseSliderView slider) {
        mSliderAdapter.addSlider(slider);
        updateIndicator();
    }

    public void removeAllSliders() {
        mSliderAdapter.removeAllSliders();
        mPosition = 0;
        updateIndicator();
    }

    public void startAutoCycle() {
        // Removing first keeps only one task pending, so calling start twice does not double the
        // speed; the first turn waits a full duration.
        mCycleHandler.removeCallbacks(mCycleTask);
        mCycleHandler.postDelayed(mCycleTask, mSliderDuration);
    }

    public void stopAutoCycle() {
        mCycleHandler.removeCallbacks(mCycleTask);
    }

    /**
     * One dot per page, the current one white.
     */
    private void updateIndicator() {
        mIndicator.removeAllViews();
        // Dots are 7 dp, with half that as a margin on each side, so neighbours sit 7 dp apart; at
        // density 2 that gives 14 px dots 14 px apart.
        int size = (int) (7 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mSliderAdapter.getCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The current page's dot is solid white, the others half-transparent white.
            dot.setColor(i == mViewPager.getCurrentItem() ? Color.WHITE : 0x80FFFFFF);
            View dotView = new View(getContext());
            dotView.setBackgroundDrawable(dot);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            mIndicator.addView(dotView, lp);
        }
    }

    public enum Transformer {
        Default
    }

    public enum PresetIndicators {
        Center_Bottom
    }

    private class SliderAdapter extends PagerAdapter {

        private ArrayList<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();

        public BaseSliderView getSlider(int position) {
            return mSliders.get(position);
        }

        public void addSlider(BaseSliderView slider) {
            mSliders.add(slider);
            notifyDataSetChanged();
        }

        public void removeAllSliders() {
            mSliders.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mSliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view that instantiateItem returns.
            return view == object;
        }

        /**
         * Pages are rebuilt on every change of the list.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Sliders that cache their view, such as DefaultSliderView, return the same view each
            // time; destroyItem removes it from the container, so it can be added again.
            View view = mSliders.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
