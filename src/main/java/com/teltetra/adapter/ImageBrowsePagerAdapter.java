/*
 * Serves a list of ready-made page views to a ViewPager. Each page is the list element at its
 * position: it is added to the container when created, removed when destroyed, and the view itself
 * serves as the page key.
 */
package com.teltetra.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 图片浏览的ViewPager适配器：每页一个View
 */
public class ImageBrowsePagerAdapter extends PagerAdapter {
    private List views;

    public ImageBrowsePagerAdapter(List views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    /**
     * 数据变化后所有页面重新创建
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same View objects are reused, so a view must have been removed by destroyItem before
        // it can be added to a container again.
        View view = (View) views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This identity test works because instantiateItem returns the view itself as the key.
        return view == object;
    }
}
