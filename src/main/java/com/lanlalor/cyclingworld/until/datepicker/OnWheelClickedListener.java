package com.lanlalor.cyclingworld.until.datepicker;

/**
 * 滚轮被点击时的监听者
 */
public interface OnWheelClickedListener {
    /**
     * 被点击后回调
     * @param wheel 滚轮控件
     * @param itemIndex 索引
     */
	void onItemClicked(WheelView wheel, int itemIndex);
}
