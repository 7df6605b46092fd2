/*
 * Formats a count of seconds as hours:minutes:seconds, each at least two digits; 3725 gives
 * 01:02:05, and 360000 gives 100:00:00 since hours are not capped.
 */
package com.lanlalor.cyclingworld.until;

import java.text.DecimalFormat;

public class TimeUtils {
	public static String formatTime(long time) {
		String timeStr = null;
		long hour = 0;
		long minute = 0;
		long second = 0;
		hour = time / 3600;
		minute = (time - hour * 3600) / 60;
		second = time - hour * 3600 - minute * 60;
		DecimalFormat df = new DecimalFormat("00");
		String sHour = df.format(hour);
		String sMinute = df.format(minute);
		String sSecond = df.format(second);

		timeStr = sHour + ":" + sMinute + ":" + sSecond;

		return timeStr;
	}
}
