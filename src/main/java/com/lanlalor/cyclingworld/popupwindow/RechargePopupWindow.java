/*
 * Builds a full-screen, dimmed tip window from an inflated layout. The constructor puts the
 * caller's tips string in one label and sends clicks on the acknowledge label to the caller's
 * listener. SetText and SetTextColor change the other label later. Touches on the backdrop are
 * consumed without dismissing, and no code here calls dismiss, so closing is left to the caller.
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

public class RechargePopupWindow extends PopupWindow {
	private View mMenuView;
	private TextView tips_text;
	private RelativeLayout rl;
	private TextView tipsno_text;
	private TextView iknow_text;

	public RechargePopupWindow(Activity context, OnClickListener itemsOnClick,
			String tips) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popwindow_rechargetips_layout,
				null);
		// Lets the window extend past the screen bounds, so the MATCH_PARENT backdrop is not
		// clipped at the edges.
		setClippingEnabled(false);
		tips_text = (TextView) mMenuView.findViewById(R.id.tips_text);
		rl = (RelativeLayout) mMenuView.findViewById(R.id.rl);
		tipsno_text = (TextView)mMenuView.findViewById(R.id.tipsno_text);
		iknow_text = (TextView)mMenuView.findViewById(R.id.iknow_text);
		tipsno_text.setText(tips);
		iknow_text.setOnClickListener(itemsOnClick);
		// 拦截内容区域的点击
		rl.setOnClickListener(new OnClickListener() {
			
			// The empty handler makes the content box clickable, so taps inside it are consumed
			// there instead of passing up to the root's touch listener.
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
		// 0xB0000000 is ARGB: alpha 0xB0 = 176 of 255, about 69% opaque black behind the content.
		setBackgroundDrawable(dw); 
		// 消费所有触摸事件，点击外部不关闭
		mMenuView.setOnTouchListener(new OnTouchListener() {
				// Returning true consumes every touch on the root that no child took, and nothing
				// dismisses, so tapping the dimmed area keeps the window open.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
	}
	public void SetText(String text){
		tips_text.setText(text);
	}	
	/**
	 * Reads the color through the label's own Resources. Once it is set, nothing here restores the
	 * previous color.
	 */
	public void SetTextColor(){
		tips_text.setTextColor(tips_text.getResources().getColor(R.color.text_blue));
	}
}
