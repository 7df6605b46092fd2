/*
 * Presents a full-screen, dimmed confirm box whose cancel and OK labels both report to the
 * caller's listener. Touches are absorbed everywhere: the box eats taps through an empty click
 * handler, and the root eats the rest without dismissing. Nothing in this class closes the window,
 * so that is left to code outside it, such as the listener.
 */
package com.lanlalor.cyclingworld.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlalor.cyclingworld.R;

public class RoadSavePopupWindow extends PopupWindow {
	private View mMenuView;
	private RelativeLayout rl;
	private TextView roadcancle_text,roadok_text;
	public RoadSavePopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwindow_roadtips_layout,
				null);
		setClippingEnabled(false);
		rl = (RelativeLayout) mMenuView.findViewById(R.id.rl);
		roadcancle_text = (TextView) mMenuView.findViewById(R.id.roadcancle_text);
		roadok_text = (TextView) mMenuView.findViewById(R.id.roadok_text);
		// One listener serves both labels, so it must tell them apart by the clicked View.
		roadcancle_text.setOnClickListener(itemsOnClick);
		roadok_text.setOnClickListener(itemsOnClick);
		// 拦截内容区域的点击
		rl.setOnClickListener(new OnClickListener() {
			
			// Makes rl clickable, so its taps stop here and are not passed up to the root.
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
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation2);
		// 实例化一个半透明黑色的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// Alpha byte 0xB0 (176 of 255) gives a dim black backdrop.
		setBackgroundDrawable(dw); 
		// 消费所有触摸事件，点击外部不关闭
		mMenuView.setOnTouchListener(new OnTouchListener() {
				// Consumes the leftover touches on the backdrop without calling dismiss.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
	}
}
