/*
 * Shows a full-screen, transparent menu of three text options whose clicks all go to the one
 * listener the caller supplies, so that listener has to tell the options apart by the View it
 * receives. Any touch that no option consumes dismisses the window. After construction,
 * setViewGone and setViewDetile trim the menu. They only hide views or change a label and never
 * show anything again, so a trimmed instance stays trimmed.
 */
package com.lanlalor.cyclingworld.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlalor.cyclingworld.R;

public class RoadPopwindow extends PopupWindow {
	private View mMenuView;
	private TextView share_location_text;
	private TextView my_roads_text;
	private TextView delete_roads_text;
	private TextView line0;
	private TextView line;
	public RoadPopwindow(Activity context, OnClickListener itemsOnClick,
			String tips) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwindow_roadshare_layout,
				null);
		setClippingEnabled(false);
		share_location_text = (TextView) mMenuView.findViewById(R.id.share_location_text);
		my_roads_text = (TextView) mMenuView.findViewById(R.id.my_roads_text);		
		delete_roads_text = (TextView) mMenuView.findViewById(R.id.delete_roads_text);		
		line0 = (TextView) mMenuView.findViewById(R.id.line0);
		line = (TextView) mMenuView.findViewById(R.id.line);	
		// All three options share itemsOnClick. A click on an option is consumed by that option
		// and does not close the window, so the listener decides whether to dismiss.
		my_roads_text.setOnClickListener(itemsOnClick);
		share_location_text.setOnClickListener(itemsOnClick);
		delete_roads_text.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation2);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 触摸任意位置关闭弹窗
		mMenuView.setOnTouchListener(new OnTouchListener() {
			// Fires for touches that no clickable option consumed, such as taps on the transparent
			// area, and closes the window. Returning true ends the event there.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}
	/**
	 * Hides the divider line and the my-roads option and relabels the share option. The delete
	 * option stays visible.
	 */
	public void setViewGone(){
		line.setVisibility(View.GONE);		
		share_location_text.setText("分享路书");		
	    my_roads_text.setVisibility(View.GONE);  	
	}
	/**
	 * Hides the same divider and the delete option, leaving the share and my-roads options.
	 */
	public void setViewDetile(){
		line.setVisibility(View.GONE);		
		delete_roads_text.setVisibility(View.GONE);
	}
}
