/*
 * Plain View subclass with only the two standard constructors; it adds no drawing, measuring or
 * state of its own.
 */
package com.lanlalor.cyclingworld.until.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚轮控件（监听接口 OnWheelChangedListener / OnWheelClickedListener / OnWheelScrollListener 的参数类型）
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
