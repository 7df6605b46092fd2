/*
 * Reads three values from the app manifest's meta-data into static fields that other code reads;
 * init must run before they are used, and they stay null if the package lookup fails.
 */
package com.lanlalor.cyclingworld.until.wecharutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Constants {
	/**
	 * 有关常量设置
	 */
	public static String APP_ID;
	public static String MCH_ID;
	public static String API_KEY;


	public void init(Context mContext){
		try {
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			APP_ID = appInfo.metaData.getString("Wechat_APPKEY");
			// Bundle.getInt gives 0 for a missing key, so the ID then becomes the string "0".
			MCH_ID = String.valueOf(appInfo.metaData.getInt("WECHAT_MCH_ID"));
			API_KEY = appInfo.metaData.getString("WECHAT_API_KEY");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
