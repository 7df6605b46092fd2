/*
 * Base for activities that switch fragments in a FragmentTabHost from bottom buttons. init must
 * run first: it stores the host and the buttons and adds one tab per fragment class, each tagged
 * with its index, and both setFootBtnSelect and activityResultListener rely on that.
 * setFootBtnSelect switches the tab, plays an entering animation chosen by the direction of the
 * switch, and marks only the matching button selected. activityResultListener finds the current
 * fragment by its tab's tag.
 */
package com.teltetra.fg;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.teltetra.WWBaseFragmentActivity;

import java.util.ArrayList;

/**
 * 底部按钮切换Fragment的Activity基类
 */
public class FGBaseFragmentActivity extends WWBaseFragmentActivity {
    private FragmentTabHost tabHost;

    /**
     * 底部按钮，下标与页签一一对应
     */
    private ArrayList<View> tabButtons;

    /**
     * 切换动画：向后切换（leftIn）与向前切换（rightIn）时进入的页面动画
     * 页签切换时旧页面立即移除，所以只有进入动画能播放
     */
    private int leftInAnim;
    private int rightInAnim;

    /**
     * 初始化页签：每个Fragment一个页签，tag为其下标
     */
    public void init(FragmentTabHost tabHost, ArrayList<View> tabButtons, Class[] fragments) {
        this.tabHost = tabHost;
        this.tabButtons = tabButtons;
        for (int i = 0; i < fragments.length; i++) {
            String tag = String.valueOf(i);
            // The indicator is only the tag text; the visible tab buttons are the separate views
            // passed in.
            tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tag), fragments[i], null);
        }
    }

    /**
     * 设置fragment切换时动画
     */
    public void setCustomAnim(int leftIn, int leftOut, int rightIn, int rightOut) {
        this.leftInAnim = leftIn;
        this.rightInAnim = rightIn;
    }

    /**
     * 切换到第index个页签，并只选中对应的底部按钮
     */
    public void setFootBtnSelect(int index) {
        if (index != tabHost.getCurrentTab()) {
            // Example: going from tab 0 to tab 2 uses leftInAnim, and going from 2 to 0 uses
            // rightInAnim. The current tab is read before the switch.
            int anim = index > tabHost.getCurrentTab() ? leftInAnim : rightInAnim;
            tabHost.setCurrentTab(index);
            // 0 means setCustomAnim has not been called, so no animation plays.
            if (anim != 0) {
                // The animation runs on the shared content container, which by now holds the new
                // fragment.
                tabHost.getTabContentView().startAnimation(AnimationUtils.loadAnimation(this, anim));
            }
        }
        // Buttons are updated even when the tab did not change, so calling this with the current
        // index brings the selection back in step.
        for (int i = 0; i < tabButtons.size(); i++) {
            tabButtons.get(i).setSelected(i == index);
        }
    }

    /**
     * 将Activity收到的返回结果交给当前页签的Fragment
     */
    public void activityResultListener(int requestCode, int resultCode, Intent data) {
        // Each fragment was added under its tab's tag, so the current tag finds the visible
        // fragment. If that fragment has not been created yet, the result is dropped.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fragment回调Activity的入口，由子类按mark处理
     */
    public void call(int mark, Object obj) {
    }
}
