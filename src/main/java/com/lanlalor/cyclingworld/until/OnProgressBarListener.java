/*
 * Callback contract reporting progress as a current count out of a total.
 */
package com.lanlalor.cyclingworld.until;

public interface OnProgressBarListener {
	public void onProgressChange(int current, int total);
}
