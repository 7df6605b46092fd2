/*
 * Full-screen GPS prompt that shows the given tip with an OK and a cancel label, both sending
 * clicks to the caller's listener. The window has a semi-transparent backdrop and consumes every
 * touch on the root view, so touching outside the content does nothing and only code closes it.
 * setOkText relabels both labels and setCancelListener swaps the cancel handler after
 * construction.
 */
package com.lanlalor.cyclingworld.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlalor.cyclingworld.R;

/**
 * 创建GPS提示框
 */
public class GpsTipsPopupWindow extends PopupWindow {

    private View mMenuView;
    private TextView tips_text;
    private TextView ok_text;
    private TextView cancle_text;
    private RelativeLayout rl;
    private boolean isOutDismiss = true;

    public void setIsOutDismiss(boolean isDismiss) {
        this.isOutDismiss = isDismiss;
    }

    @SuppressWarnings("deprecation")
    public GpsTipsPopupWindow(Activity context, View.OnClickListener itemsOnClick, String tips) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popwindow_tips_gps_layout, null);
        // Clipping is off so the full-screen window may extend past the screen edges.
        setClippingEnabled(false);

        rl = (RelativeLayout) mMenuView.findViewById(R.id.rl);
        // This listener is replaced a few lines below by an empty one, so rl clicks end up
        // consumed without reaching the caller.
        rl.setOnClickListener(itemsOnClick);
        tips_text = (TextView) mMenuView.findViewById(R.id.tips_text);
        ok_text = (TextView) mMenuView.findViewById(R.id.ok_text);
        cancle_text = (TextView) mMenuView.findViewById(R.id.cancle_text);
        tips_text.setText(tips);
        ok_text.setOnClickListener(itemsOnClick);
        cancle_text.setOnClickListener(itemsOnClick);
        // The empty listener makes the content block clickable, so its taps stop there instead of
        // reaching the root view.
        rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
        });
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation2);
        // 实例化一个ColorDrawable颜色为半透明
        final ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 拦截弹出框内容之外的触摸事件
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch that reaches the root, so no outside tap can
                // close the window.
                return true;
            }
        });

    }

    /**
     * Replaces the constructor's listener for the cancel label only; the OK label keeps its own.
     */
    public void setCancelListener(View.OnClickListener onClickListener) {
        if (cancle_text != null) {
            cancle_text.setOnClickListener(onClickListener);
        }
    }

    public void setViewGone(int position) {
        switch (position) {

        }
    }

    /**
     * Argument order is cancel text first, then OK text.
     */
    public void setOkText(String textcancle, String textStr) {
        ok_text.setText(textStr);
        cancle_text.setText(textcancle);
    }
}
