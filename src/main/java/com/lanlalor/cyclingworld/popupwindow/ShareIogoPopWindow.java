/*
 * Builds a dimmed, full-screen share sheet with four platform labels, all wired to the caller's
 * listener, plus a cancel button that closes the sheet itself. The root touch listener also
 * dismisses the window on any touch that no child consumed. The panel ll gets an empty click
 * handler so taps inside it are absorbed instead of falling through to that listener. Picking a
 * platform does not close the sheet, so the caller's listener must dismiss it if needed.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlalor.cyclingworld.R;

public class ShareIogoPopWindow extends PopupWindow {
	private View mMenuView;
	private LinearLayout ll;
	private Button cancle_button;
	private TextView sina_text,wechat_text,qq_text,qzone_text;
	public ShareIogoPopWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwindow_sharelogo_layout,
				null);
		setClippingEnabled(false);
		ll = (LinearLayout) mMenuView.findViewById(R.id.ll);
		cancle_button = (Button)mMenuView.findViewById(R.id.cancle_button);
		sina_text = (TextView)mMenuView.findViewById(R.id.sina_text);
		wechat_text = (TextView)mMenuView.findViewById(R.id.wechat_text);
		qq_text = (TextView)mMenuView.findViewById(R.id.qq_text);
		qzone_text = (TextView)mMenuView.findViewById(R.id.qzone_text);
		
		sina_text.setOnClickListener(itemsOnClick);
		wechat_text.setOnClickListener(itemsOnClick);
		qq_text.setOnClickListener(itemsOnClick);
		qzone_text.setOnClickListener(itemsOnClick);
		// Cancel is handled here and never reaches itemsOnClick.
		cancle_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 拦截内容区域的点击
		ll.setOnClickListener(new OnClickListener() {
			
			// Without this handler, a tap on the panel's blank space would pass up to the root and
			// dismiss the sheet.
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
		// 0xB0000000 means alpha 176 of 255 over black.
		setBackgroundDrawable(dw); 
		// 触摸外部区域关闭弹窗
		mMenuView.setOnTouchListener(new OnTouchListener() {
				// Runs only for touches that the panel and its children did not consume, that is,
				// touches on the dim backdrop.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismiss();
					return true;
				}
			});
	}
}
