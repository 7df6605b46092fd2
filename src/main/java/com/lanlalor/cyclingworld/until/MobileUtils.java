/*
 * Static helpers that check network state and phone-number and password input, and turn server
 * time strings into display text. The two display formats share one parser that accepts epoch
 * milliseconds or a dash-separated date and time.
 */
package com.lanlalor.cyclingworld.until;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 手机号、密码、网络与时间格式工具
 */
public class MobileUtils {

	/**
	 * 判断是否有可用网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Returns true as soon as any network reports CONNECTED; if there are none, or
					// the list is null, the result is false.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 验证手机号（11位，1开头，第二位3-9）
	 */
	public static boolean checkMobile(String mobile) {
		return mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 密码必须为数字和字母组合
	 */
	public static boolean isLetterDigit(String str) {
		// The lookaheads need at least one letter and one digit, and the body allows only those:
		// abc123 passes, while abcdef and abc_12 fail.
		return str.matches("^(?=.*[a-zA-Z])(?=.*\\d)[a-zA-Z\\d]+$");
	}

	/**
	 * 毫秒时间 → yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateTimeSS(String time) {
		// time must be epoch milliseconds; anything else makes parseLong throw.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(Long.parseLong(time)));
	}

	/**
	 * 服务器时间 → yyyy-MM-dd HH:mm
	 */
	public static String getDateTime(String time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 列表显示用的时间 → MM-dd HH:mm
	 */
	public static String getFormatedDateTime(String time) {
		return format(time, "MM-dd HH:mm");
	}

	/**
	 * 服务器时间为毫秒数或 "yyyy-MM-dd HH:mm[:ss]"，无法识别时原样返回
	 */
	private static String format(String time, String pattern) {
		Date date;
		// All digits means epoch milliseconds. Anything else is parsed, and parse(String) ignores
		// text after the pattern, so trailing seconds are dropped. Unparseable input, such as an
		// empty string, comes back unchanged.
		if (time.matches("\\d+")) {
			date = new Date(Long.parseLong(time));
		} else {
			try {
				date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time);
			} catch (ParseException e) {
				return time;
			}
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
