/*
 * Shows a dimmed, full-screen panel holding a NumberProgressBar and a cancel button. The caller
 * drives the bar through getUpdate_progress and handles cancel through its own listener, since the
 * window never dismisses itself here.
 */
package com.lanlalor.cyclingworld.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.until.NumberProgressBar;

public class UpdateProPopupWindow extends PopupWindow {
	private View mMenuView;
	private Button cancel_btn;
	private NumberProgressBar update_progress;
	public UpdateProPopupWindow(Context context,
			OnClickListener itemListener) {
		super(context);
		// LayoutInflater.from accepts any Context, so this popup, unlike the others, is built from
		// a plain Context instead of an Activity.
		LayoutInflater inflater = LayoutInflater.from(context);
		mMenuView = inflater.inflate(R.layout.updatepro_pop_layout, null);
		setClippingEnabled(false);
		update_progress = (NumberProgressBar) mMenuView.findViewById(R.id.numberbar);
		cancel_btn = (Button) mMenuView.findViewById(R.id.cancel_btn);
		// Cancel goes only to the caller's listener, which must stop the update and close the
		// window itself.
		cancel_btn.setOnClickListener(itemListener);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		this.setOutsideTouchable(true);
		// 实例化一个半透明黑色的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		setBackgroundDrawable(dw); 
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// Lets the content view hold focus while in touch mode.
		mMenuView.setFocusableInTouchMode(true);

	}
	public NumberProgressBar getUpdate_progress() {
		return update_progress;
	}
	/**
	 * Only replaces the reference that the getter returns; the bar already placed in the inflated
	 * layout is not swapped.
	 */
	public void setUpdate_progress(NumberProgressBar update_progress) {
		this.update_progress = update_progress;
	}
}
