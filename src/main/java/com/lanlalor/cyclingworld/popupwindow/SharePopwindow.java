/*
 * Provides a full-screen, transparent action menu of four text items and three divider views,
 * inflated once and then reshaped by one of three mode methods. Every item reports to the same
 * caller listener, and any touch no item consumes closes the window. Each mode method sets the
 * visibility of all seven views, so the modes can be switched in any order. Labels behave
 * differently: setViewDetile and setViewCyclDetile overwrite three labels and setViewGone changes
 * none, so after a detail mode the changed labels remain.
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

public class SharePopwindow extends PopupWindow {
	private View mMenuView;
	private TextView detele_roads_text;
	private TextView share_location_text;
	private TextView my_roads_text;
	private TextView share_roads_text;
	private TextView line0;
	private TextView line;
	private TextView line2;
	public SharePopwindow(Activity context, OnClickListener itemsOnClick,
			String tips) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwindow_share_layout,
				null);
		setClippingEnabled(false);
		detele_roads_text = (TextView) mMenuView.findViewById(R.id.detele_roads_text);
		share_location_text = (TextView) mMenuView.findViewById(R.id.share_location_text);
		my_roads_text = (TextView) mMenuView.findViewById(R.id.my_roads_text);		
		share_roads_text = (TextView) mMenuView.findViewById(R.id.share_roads_text);		
		line0 = (TextView) mMenuView.findViewById(R.id.line0);
		line = (TextView) mMenuView.findViewById(R.id.line);	
		line2 = (TextView) mMenuView.findViewById(R.id.line2);	
		// The listener receives the tapped TextView and must branch on it. The window stays open
		// after an item click, because the item consumes the touch before the root sees it.
		my_roads_text.setOnClickListener(itemsOnClick);
		share_location_text.setOnClickListener(itemsOnClick);
		detele_roads_text.setOnClickListener(itemsOnClick);
		share_roads_text.setOnClickListener(itemsOnClick);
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
			// Reached only for touches that miss the clickable items, so tapping empty space
			// closes the menu.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}
	/**
	 * Shows detele_roads_text and share_roads_text with dividers line and line2, and hides line0,
	 * my_roads_text and share_location_text. It leaves the current labels as they are.
	 */
	public void setViewGone(){
		line0.setVisibility(View.GONE);		
		line.setVisibility(View.VISIBLE);
		line2.setVisibility(View.VISIBLE);
	    my_roads_text.setVisibility(View.GONE); 
	    share_location_text.setVisibility(View.GONE);
	    detele_roads_text.setVisibility(View.VISIBLE);
	    share_roads_text.setVisibility(View.VISIBLE);
	}
	/**
	 * Shows every view except share_roads_text and sets three labels. The result is three items
	 * with all three dividers.
	 */
	public void setViewDetile(){
		line0.setVisibility(View.VISIBLE);		
		line.setVisibility(View.VISIBLE);
		line2.setVisibility(View.VISIBLE);
	    my_roads_text.setVisibility(View.VISIBLE); 
	    share_location_text.setVisibility(View.VISIBLE);
	    detele_roads_text.setVisibility(View.VISIBLE);
	    share_roads_text.setVisibility(View.GONE);
	    share_location_text.setText("分享骑迹");
	    detele_roads_text.setText("清除记录");
	    my_roads_text.setText("生成路书");
	}
	/**
	 * Like setViewDetile, but also hides line and detele_roads_text, leaving two items separated
	 * by line0 and line2. The hidden delete label is still set, so a later setViewGone shows it
	 * with this text.
	 */
	public void setViewCyclDetile(){
		line0.setVisibility(View.VISIBLE);		
		line.setVisibility(View.GONE);
		line2.setVisibility(View.VISIBLE);
	    my_roads_text.setVisibility(View.VISIBLE); 
	    share_location_text.setVisibility(View.VISIBLE);
	    detele_roads_text.setVisibility(View.GONE);
	    share_roads_text.setVisibility(View.GONE);
	    share_location_text.setText("分享骑迹");
	    detele_roads_text.setText("清除记录");
	    my_roads_text.setText("生成路书");
	}
}
