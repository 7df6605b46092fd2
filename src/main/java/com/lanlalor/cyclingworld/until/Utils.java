/*
 * Checks money input: digits with up to two decimals; 12. passes, while .5 and 12.345 fail.
 */
package com.lanlalor.cyclingworld.until;

public class Utils {

	/**
	 * 金额格式：整数或最多两位小数
	 */
	public static boolean isAmountMoney(String str) {
		return str.matches("^\\d+(\\.\\d{0,2})?$");
	}
}
