/*
 * Settings screen that sends row taps to other screens and runs two server-backed flows, a version
 * check and a logout. Each flow is gated by validationToken, then onReLoad turns its mark into an
 * ExchangeBean request started on exchangeBase, and the reply comes back in onAfterUIRun, where
 * the action string picks the handler. The update prompt and the logout prompt share one
 * GpsTipsPopupWindow field and one ok_text button, so popTYPE records which prompt is open. The
 * version reply also stores versionurl and updateManager, which are read later when the user
 * confirms the update.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.popupwindow.GpsTipsPopupWindow;
import com.lanlalor.cyclingworld.popupwindow.LoginOutTipsPopupWindow;
import com.lanlalor.cyclingworld.until.UpdateManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is passed to every popup it creates as well as to its own rows, and the switch in
 * onClick handles popup button ids next to the row ids.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout close_rl, offline_map_rl, check_new_version_rl,
			feedback_rl, about_us_rl, login_out_rl;
	/**
	 * Holds whichever confirmation popup was opened last, for the update or the logout; each new
	 * prompt replaces the reference.
	 */
	private GpsTipsPopupWindow popupWindow;
	private LoginOutTipsPopupWindow knowpopupwindow;
	private UpdateManager updateManager;
	/**
	 * Installed versionCode as a string; it is filled only while handling a version reply, so it
	 * stays empty until one arrives.
	 */
	private String now_version = "";
	/**
	 * Download URL from the latest version reply; while it is empty, confirming the update prompt
	 * only closes the popup.
	 */
	private String versionurl = "";
	/**
	 * 0 means no prompt yet, 1 the update prompt and 2 the logout prompt; it is set before the
	 * popup is shown and read when ok_text is clicked.
	 */
	private int popTYPE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_layout);

		close_rl = (RelativeLayout) findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);

		offline_map_rl = (RelativeLayout) findViewById(R.id.offline_map_rl);
		offline_map_rl.setOnClickListener(this);

		check_new_version_rl = (RelativeLayout) findViewById(R.id.check_new_version_rl);
		check_new_version_rl.setOnClickListener(this);

		feedback_rl = (RelativeLayout) findViewById(R.id.feedback_rl);
		feedback_rl.setOnClickListener(this);

		about_us_rl = (RelativeLayout) findViewById(R.id.about_us_rl);
		about_us_rl.setOnClickListener(this);

		login_out_rl = (RelativeLayout) findViewById(R.id.login_out_rl);
		login_out_rl.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_rl:
			finish();
			break;
		case R.id.offline_map_rl:
			Intent intent = new Intent(SettingActivity.this, OfflineDemo.class);
			startActivity(intent);
			break;
		// These ids come from the popup layouts, not from the rows bound in onCreate.
		case R.id.cancle_text:
			popupWindow.dismiss();
			break;
		case R.id.iknow_text:
			knowpopupwindow.dismiss();
			break;
		case R.id.check_new_version_rl:
			// The request is sent only when validationToken returns true for the mark, and the
			// same mark then selects the request builder in onReLoad.
			if (validationToken("last_version")) {
				onReLoad("last_version");
			}
			break;
		case R.id.feedback_rl:
			Intent feedback_i = new Intent(SettingActivity.this,
					FeedbackActivity.class);
			startActivity(feedback_i);
			break;
		case R.id.about_us_rl:
			Intent about_us_i = new Intent(SettingActivity.this,
					AboutUsActivity.class);
			startActivity(about_us_i);
			break;
		case R.id.login_out_rl:
			// Set before showing the popup so the shared ok_text branch takes the logout path.
			popTYPE = 2;
			popupWindow = new GpsTipsPopupWindow(this, this, "是否要退出登录？");
			popupWindow.showAtLocation(login_out_rl, Gravity.CENTER, 0, 0);
			break;
		case R.id.ok_text:
			popupWindow.dismiss();
			// Update path: a download dialog opens only if the version reply supplied a non-empty
			// URL.
			if (popTYPE == 1) {
				if (!TextUtils.isEmpty(versionurl)) {
					System.out.println("=======versionurl=======" + versionurl);
					updateManager.showDownloadDialog(versionurl);
				}
			} else if (popTYPE == 2) {
				// WebView cookies are removed before the server call, so they are gone even if the
				// logout request later fails; createInstance must run before
				// CookieSyncManager.getInstance, and sync pushes the removal out.
				CookieSyncManager.createInstance(this);
		        CookieManager cookieManager = CookieManager.getInstance();
		        cookieManager.removeAllCookie();
		        CookieSyncManager.getInstance().sync();
		        
				// 退出登录先通知服务器，成功后（HTTP_LOGOUT）清空本地信息
				if (validationToken("logout")) {
					onReLoad("logout");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Maps a mark to its request builder; marks other than "last_version" and "logout" reach only
	 * the superclass.
	 */
	@Override
	public void onReLoad(String mark) {
		super.onReLoad(mark);
		if (mark.equals("last_version")) {
			last_version();
		} else if (mark.equals("logout")) {
			logout();
		}
	}

	/**
	 * Sends an empty parameter map; the action tag is what onAfterUIRun matches to take the
	 * version-reply branch.
	 */
	private void last_version() {
		HashMap<String, String> map = new HashMap<String, String>();
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/version/last_version.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_LAST_VERSION");
		HashMap<String, String> maptype = new HashMap<String, String>();
		maptype.put("clientType", "Android");
		exchangeBase.setOtherParameterMap(maptype);
		exchangeBase.start(this, exchangeBean);
	}

	/**
	 * Sends the stored access token so the server can end that session.
	 */
	private void logout() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/member/logout.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_LOGOUT");
		HashMap<String, String> maptype = new HashMap<String, String>();
		maptype.put("clientType", "Android");
		exchangeBase.setOtherParameterMap(maptype);
		exchangeBase.start(this, exchangeBean);
	}

	/**
	 * Returns the installed versionCode as a decimal string, for example 14 becomes "14", so it
	 * can be parsed the same way as the server's value.
	 */
	private String getVersionCode() throws Exception {
		PackageManager manager = this.getPackageManager();
		PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
		return info.versionCode + "";
	}

	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
	}

	/**
	 * Replies count as a success only when "code" equals "1"; any other code shows the server's
	 * "msg" as a toast, a null result or body is ignored, and JSON errors are only printed.
	 */
	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		if (result != null) {
			String callBackContent = result.getCallBackContent();
			try {
				if (callBackContent != null) {
					JSONObject json = new JSONObject(
							result.getCallBackContent());
					if (json.optString("code", "").equals("1")) {
						if (result.getAction().equals("HTTP_LAST_VERSION")) {
							JSONObject datas = json.optJSONObject("datas");
							if (datas != null) {
								JSONObject version = datas.optJSONObject("version");
								String versionName = version.optString("versionName", "");
								String versionCode = version.optString("versionCode", "");
								String levelType = version.optString("levelType", "");
								String versionDesc = version.optString("versionDesc", "");
								versionurl = version.optString("url", "");
								String createTime = version.optString("createTime", "");
								try {
									// If the package lookup fails, now_version keeps its earlier
									// value.
									now_version = getVersionCode();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Created before the comparison so it is ready when ok_text later
								// starts the download.
								updateManager = new UpdateManager(this,CyclingWorldApplication.getResPath(versionName, versionurl));// 创建更新类
								// Compared as integers: server "15" against installed "14" gives
								// 15 <= 14 false, so the update prompt opens with popTYPE 1; an
								// equal or lower server code shows the no-new-version notice.
								if (Integer.parseInt(versionCode) <= Integer.parseInt(now_version)) {
									knowpopupwindow = new LoginOutTipsPopupWindow(this,this,"未检测到新版本！");
									knowpopupwindow.showAtLocation(	login_out_rl, Gravity.CENTER, 0, 0);
								} else {
									popTYPE = 1;
									popupWindow = new GpsTipsPopupWindow(this,this, "检测到新版本，是否现在更新？");
									popupWindow.showAtLocation(	login_out_rl, Gravity.CENTER, 0, 0); 
								}
							}
						} else if (result.getAction().equals("HTTP_LOGOUT")) {
							JSONObject datas = json.optJSONObject("datas");
							if (datas != null) {
								// Each stored account field is overwritten with an empty string,
								// then the push alias is removed, a toast is shown and the app
								// returns to MainActivity.
								CyclingWorldApplication.setUserData("loginName", "");
								CyclingWorldApplication.setUserData("password", "");
								CyclingWorldApplication.setUserData("push_key","");
								CyclingWorldApplication.setUserData("memberId","");
								CyclingWorldApplication.setUserData("access_token","");
								CyclingWorldApplication.setUserData("refresh_token","");
								System.out.println("-------CyclingWorldApplication-------"
												+ CyclingWorldApplication.getUserData("access_token"));
								CyclingWorldApplication.setUserData("idcard","");
								CyclingWorldApplication.setUserData("mobile","");
								CyclingWorldApplication.setUserData("urgMobile","");
								CyclingWorldApplication.setUserData("urgName","");
								CyclingWorldApplication.setUserData("accountNo","");
								CyclingWorldApplication.setUserData("accountName","");
								CyclingWorldApplication.setUserData("mapline1","");
								CyclingWorldApplication.setUserData("mapline2","");
								CyclingWorldApplication.getInstance().removeJpushAlias();
								ToastUtils.showTextToast(	SettingActivity.this, "注销成功！");
								// MainActivity receives "flag" set to "LoginOut", and this screen
								// finishes so it is not left on the back stack.
								Intent intent_go = new Intent(SettingActivity.this, MainActivity.class);
								intent_go.putExtra("flag", "LoginOut");
								startActivity(intent_go);
								finish();
							}
						}
					} else {
						String msg = json.optString("msg", "");
						ToastUtils.showTextToast(SettingActivity.this, msg);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
