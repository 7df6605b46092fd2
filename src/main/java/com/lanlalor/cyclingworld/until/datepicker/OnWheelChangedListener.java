package com.lanlalor.cyclingworld.until.datepicker;

/**
 * 滚轮改变监听者
 */
public interface OnWheelChangedListener {
	/**
	 * 改变后回掉函数
	 * @param wheel 滚轮控件
	 * @param oldValue 原来的值
	 * @param newValue 新的值
	 */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
