/*
 * Gives a ViewPager ready-made views, one page per list entry, and uses each page's view as the
 * key object the pager tracks.
 */
package com.lanlalor.cyclingworld.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 引导页adapter：每页是列表中的一个View
 */
public class NaviagtionPagerAdapter extends PagerAdapter {
    private ArrayList<View> list;

    public NaviagtionPagerAdapter(ArrayList<View> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same View is added and returned, so isViewFromObject can match it by identity.
        // destroyItem only detaches it, and the list keeps it for when the page comes back.
        container.addView(list.get(position));
        return list.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
