/*
 * Full-screen tip window that shows the given text on a semi-transparent backdrop. It closes
 * itself, either from its ok_text label or from a touch on the root view outside the content
 * block, without calling back to the caller.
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
 * 创建自定义提示框
 */
public class PayTipsPopupWindow extends PopupWindow {

    private View mMenuView;
    private TextView tips_text;
    private TextView ok_text;
    private RelativeLayout rl;

    @SuppressWarnings("deprecation")
    public PayTipsPopupWindow(Activity context, View.OnClickListener itemsOnClick, String tips) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Shares this layout with LoginOutTipsPopupWindow; ok_text must exist in it for the
        // listener setup below to work.
        mMenuView = inflater.inflate(R.layout.popwindow_tips_layout, null);
        setClippingEnabled(false);

        tips_text = (TextView) mMenuView.findViewById(R.id.tips_text);
        tips_text.setText(tips);
        rl = (RelativeLayout) mMenuView.findViewById(R.id.rl);
        ok_text = (TextView) mMenuView.findViewById(R.id.ok_text);
        // OK closes the window itself with no callback to the caller.
        ok_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        // The empty listener makes the content block clickable, so taps inside it do not reach the
        // root view's dismiss handler.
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
        // 触摸弹出框内容之外的区域时销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	// Touches reaching the root view lie outside the content block, so they close the
            	// window.
            	dismiss();
                return true;
            }
        });

    }

    public void setViewGone(int position) {
        switch (position) {

        }
    }

    public void setOkText(String textStr) {
    }
}
