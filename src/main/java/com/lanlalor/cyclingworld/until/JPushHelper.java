/*
 * Registers a device alias with the JPush SDK and only logs the outcome. Code 0 is logged as
 * success, 6002 as a timeout to retry later, and any other code as an error. Callers receive no
 * result.
 */
package com.lanlalor.cyclingworld.until;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.teltetra.utils.LogUtil;

import java.util.Set;

/**
 * <p>极光推送的TAG和ALIAS设置助手</p>
 *
 */

public class JPushHelper {
	private static final String TAG = "JPushHelper";

	/**
	 * Callback shape for reporting success or a numeric error id.
	 */
	public interface OnJPushSetListener{
		void onSuccess();
		void onError(int errorId);
	}

	/**
	 * <p>向极光Push注册自己Alias</p>
	 *
	 * @param alias 设置别名
	 */
	public static void setJPushAlias(Context ctx,String alias) {
		/**
		 * 参数1、context:一个 Contect 对象
		 参数2、alias 别名
		 参数3、callback:一个 TagAliasCallback 对象
		 **/
		JPushInterface.setAliasAndTags(ctx,alias,null,new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				String logs = null;
				switch (code) {
					case 0: {
						logs = "Set tag and alias success";
						LogUtil.i(TAG, logs);
						break;
					}
					case 6002:
						logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
						LogUtil.i(TAG, logs);
						break;
					default: {
						logs = "Failed with errorCode = " + code;
						LogUtil.e(TAG, logs);
					}
				}
			}

		});
	}
}
