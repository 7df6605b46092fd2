package com.lanlalor.cyclingworld.until.datepicker;

/**
 * Text-based wheel data source; getItem may return null and getMaximumLength returns -1 when no
 * length limit applies.
 */
public interface WheelAdapter {
	/**
	 * 获取item个数
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * 获取item的内容
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);

	/**
	 * 获取可用item的最大长度 如果长度未知或者难以定义或不受限制，返回-1
	 * 
	 * @return 长度限制
	 */
	public int getMaximumLength();
}
