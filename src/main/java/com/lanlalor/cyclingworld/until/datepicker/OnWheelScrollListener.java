package com.lanlalor.cyclingworld.until.datepicker;

/**
 * 滚轮滚动监听者
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始后调用
     * @param wheel 滚轮控件
     */
	void onScrollingStarted(WheelView wheel);

    /**
     * 滚动完成后调用
     * @param wheel 滚轮控件
     */
	void onScrollingFinished(WheelView wheel);
}
