/*
 * Hosts the app's five-tab main screen, sends users who have not seen the guide to
 * NavigationActivity instead, and asks the server for a newer version at start-up. The bottom
 * buttons switch tabs through setFootBtnSelect. A "flag" extra on the intent, read in onCreate,
 * onNewIntent and onResume, can jump to a tab once. The last-version request sent through
 * exchangeBase returns in onAfterUIRun, which may show a forced or an optional update prompt.
 * PopMode records whether the shared popupWindow was opened for an update or for the back-key exit
 * choice, and onClick reads it to decide what that window's two buttons do.
 */
package com.lanlalor.cyclingworld.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.teltetra.common.utils.NetWorkUtils;
import com.teltetra.common.utils.StringUtil;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.teltetra.fg.FGBaseFragmentActivity;
import com.teltetra.utils.LogUtil;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.community.CommunityFragmentActvity;
import com.lanlalor.cyclingworld.cyclinglines.CyclingLinesFragmentActvity;
import com.lanlalor.cyclingworld.events.EventsFragmentActvity;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.finds.FindsFragmentActvity;
import com.lanlalor.cyclingworld.mine.MineFragmentActvity;
import com.lanlalor.cyclingworld.popupwindow.GpsTipsPopupWindow;
import com.lanlalor.cyclingworld.popupwindow.LoginOutTipsPopupWindow;
import com.lanlalor.cyclingworld.sqlite.CyclingStateHelper;
import com.lanlalor.cyclingworld.until.UpdateManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FGBaseFragmentActivity implements
		View.OnClickListener {

	private FragmentTabHost mTabHost;

	/**
	 * Order matters: the fragment classes pair by position with the buttons added to tabBtnList in
	 * onCreate. So tab1_btn goes with CyclingLinesFragmentActvity and tab5_btn with
	 * MineFragmentActvity, and the setFootBtnSelect indices 0 to 4 follow the same order.
	 */
	private Class[] fragmentArray = { CyclingLinesFragmentActvity.class,
			CommunityFragmentActvity.class, FindsFragmentActvity.class,
			EventsFragmentActvity.class, MineFragmentActvity.class };
	private ArrayList<View> tabBtnList;

	private GpsTipsPopupWindow popupWindow;
	private LoginOutTipsPopupWindow Mustpopupwindow;

	private RelativeLayout table;
	private UpdateManager updateManager;
	private int versionOFCode;
	private String versionurl = "";
	/**
	 * Set to "UPDATE" or "EXIT" just before popupWindow is shown. onClick compares it to choose
	 * the action of ok_text and cancle_text.
	 */
	private String PopMode = "";// 判断两个弹框的类型
	boolean isExit;

	/**
	 * Assigned in onCreate only after the first-launch check passes, so a launch that redirects to
	 * the guide never sets it.
	 */
	private static MainActivity instance;

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent delivered to the running activity can also carry a tab-selecting flag.
		getData(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// NavigationActivity stores "1" under FIRST_INTO when it starts. Any other stored value,
		// including the empty default, counts as the guide not yet seen, so this activity opens
		// the guide and closes itself.
		if (!"1".equals(CyclingWorldApplication.sp.getString("FIRST_INTO", ""))) {
			startActivity(new Intent(this, NavigationActivity.class));
			finish();
			return;
		}
		instance = this;
		setContentView(R.layout.activity_main);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		table = (RelativeLayout) findViewById(R.id.table);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(),
				android.R.id.tabcontent);
		// The stock tab strip is hidden, and the custom buttons in tabBtnList switch tabs instead.
		mTabHost.getTabWidget().setVisibility(View.GONE);
		// 初始化底部按钮数组
		tabBtnList = new ArrayList<View>();
		tabBtnList.add(findViewById(R.id.tab1_btn));
		tabBtnList.add(findViewById(R.id.tab2_btn));
		tabBtnList.add(findViewById(R.id.tab3_btn));
		tabBtnList.add(findViewById(R.id.tab4_btn));
		tabBtnList.add(findViewById(R.id.tab5_btn));

		// getInstance() returns this activity here because instance was assigned above.
		MainActivity.getInstance().init(mTabHost, tabBtnList, fragmentArray);
		MainActivity.getInstance().setCustomAnim(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,R.anim.push_right_out);//设置fragment切换时动画

		findViewById(R.id.tab1_btn).setSelected(true);

		for (int i = 0; i < tabBtnList.size(); i++) {
			tabBtnList.get(i).setOnClickListener(this);
		}
		// Runs before the version check, so a "push" or "LoginOut" flag on the launch intent picks
		// the starting tab.
		getData(getIntent());
		String channel=null;
         //从清单文件中获取对应的渠道信息
     	   try {
     	              ApplicationInfo appinfo = getApplicationContext().getPackageManager().
     	                    getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
     	               // Reads the build channel from the manifest metadata. If the lookup throws,
     	               // channel stays null and the generic server check in last_version runs.
     	               channel = appinfo.metaData.getString("UMENG_CHANNEL");
     	           } catch (PackageManager.NameNotFoundException e) {
     	               e.printStackTrace();
     	           }
     	   
        // Two specific channel values take their own branches. Any other value, or none, falls
        // through to last_version.
        if(channel!=null&&channel.equals("baidu")){
        	bdAutoUpdata();
        }else if(channel!=null&&channel.equals("360yingyong")){
        	auto360UpData();
        }else {
        	last_version();
		}
		
	}

	private void auto360UpData() {
	
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 1000);
	}

	private void bdAutoUpdata() {
		if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
		}
	}
	
	/**
	 * Posts an empty parameter map plus clientType=Android as request type 3. The reply reaches
	 * onAfterUIRun tagged with the action HTTP_LAST_VERSION, which is how that method recognises
	 * it.
	 */
	private void last_version() {
		HashMap<String, String> map = new HashMap<String, String>();
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean
				.setUrl("http://203.0.113.10:8080/bike/api/v1/version/last_version.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_LAST_VERSION");

		HashMap<String, String> maptype = new HashMap<String, String>();
		maptype.put("clientType", "Android");
		exchangeBase.setOtherParameterMap(maptype);
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, exchangeBean);
	}

	/**
	 * Returns the installed build's versionCode, the integer compared with the server's
	 * versionCode.
	 */
	private int getVersionCode() throws Exception {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);

		return packInfo.versionCode;
	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		if (result != null) {
			if (!TextUtils.isEmpty(result.getCallBackContent())) {
				try {
					JSONObject json = new JSONObject(
							result.getCallBackContent());
					if (json.optString("code", "").equals(
							"1")) {
						if (result.getAction().equals(
								"HTTP_LAST_VERSION")) {
							JSONObject datas = json.optJSONObject("datas");
							if (datas != null) {
								JSONObject version = datas
										.optJSONObject("version");
								String versionName = version.optString(
										"versionName", "");
								String versionCode = version.optString(
										"versionCode", "");
								String levelType = version.optString(
										"levelType", "");
								String versionDesc = version.optString(
										"versionDesc", "");
								 // Kept in a field because the download starts later in onClick,
								 // after the user answers the prompt.
								 versionurl = version.optString("url",
										"");
								String createTime = version.optString(
										"createTime", "");

								try {
									// If this lookup fails, versionOFCode keeps its previous
									// value, 0 on first use, so any positive server code then
									// counts as newer.
									versionOFCode = getVersionCode();

								} catch (Exception e) {
									e.printStackTrace();
								}
								updateManager = new UpdateManager(this,
										CyclingWorldApplication.getResPath(
												versionName, versionurl));
								
								// Example: installed code 5 and server "7" gives 5 < 7, so a
								// prompt appears. levelType "2" shows the forced prompt with a
								// single update button, and any other levelType shows the optional
								// prompt. An equal or lower server code shows nothing.
								if (versionOFCode < Integer
										.parseInt(versionCode)) {
									if (levelType.equals("2")) {
										updateManager.SetType(2);
										Mustpopupwindow = 
												new LoginOutTipsPopupWindow(this,
												this, "检测到新版本，如需正常使用，请立即更新！");
										Mustpopupwindow.setOkText("立即更新");
										Mustpopupwindow.showAtLocation(table,
												Gravity.CENTER, 0, 0);
									} else {
										// PopMode is set only for the optional prompt. The forced
										// prompt uses its own window, and onClick handles its
										// button as iknow_text.
										PopMode = "UPDATE";
										popupWindow = new GpsTipsPopupWindow(
												this, this, "检测到新版本，是否现在更新？");
										popupWindow.setOkText("取消", "立即更新");
										popupWindow.showAtLocation(table,
												Gravity.CENTER, 0, 0);
									}
								}
							}
						}
					} else {
						String msg = json.optString("msg", "");
						ToastUtils.showTextToast(this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void getData(Intent intent) {
		String flag = intent.getStringExtra("flag");
		intent.removeExtra("flag"); // acted on once, not again at each resume
		// "push" opens the second tab and "LoginOut" the first. Any other or missing flag leaves
		// the current tab unchanged.
		if (flag != null && flag.equals("push")) {
			setFootBtnSelect(1);
		} else if (flag != null && flag.equals("LoginOut")) {
			setFootBtnSelect(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to this screen broadcasts ACTION_UPLOAD_DATE and then rechecks the intent.
		// Because getData removes the flag, a flag selects its tab only once.
		sendBroadcast(new Intent("ACTION_UPLOAD_DATE"));
		getData(getIntent());
	}

	@Override
	public void onClick(View v) {
		// userID falls back to the fixed "123456" when no memberId is stored. It is sent only in
		// the exit-mode broadcasts below.
		String userID = "";
		if (StringUtil.isNull(CyclingWorldApplication.getUserData("memberId")))
			userID = "123456";
		else
			userID = CyclingWorldApplication.getUserData("memberId");
		switch (v.getId()) {
		case R.id.tab1_btn:
			setFootBtnSelect(0);
			break;

		case R.id.tab2_btn:
			setFootBtnSelect(1);
			break;

		case R.id.tab3_btn:
			setFootBtnSelect(2);
			break;

		case R.id.tab4_btn:
			setFootBtnSelect(3);
			break;

		case R.id.iknow_text:// 强制更新弹框的确定键
			Mustpopupwindow.dismiss();
			if (!TextUtils.isEmpty(versionurl)) {
				updateManager.showDownloadDialog(versionurl);
			}
			break;

		case R.id.tab5_btn:
			// The fifth tab needs a stored access token. Without one, the user is sent to
			// LoginActivity and the tab does not change.
			if (TextUtils.isEmpty(CyclingWorldApplication
					.getUserData("access_token"))) {
				ToastUtils.showTextToast(this, "您还尚未登录,请先登录");
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				setFootBtnSelect(4);
			}
			break;

		case R.id.ok_text:
			popupWindow.dismiss();
			// In exit mode this button keeps recording. If a ride is in progress it broadcasts
			// ACTION_LOCATION_RESUME with the user ID. Either way it moves the app behind the home
			// screen without finishing the activity.
			if (PopMode.equals("EXIT")) {
				CyclingStateHelper helper = new CyclingStateHelper(this);
				if (helper.isCycling()) {
					Intent intent = new Intent();
					intent.setAction("ACTION_LOCATION_RESUME");
					intent.putExtra("user_id", userID);
					sendBroadcast(intent);

					Intent homeIntent = new Intent(Intent.ACTION_MAIN);
					homeIntent.addCategory(Intent.CATEGORY_HOME);
					startActivity(homeIntent);
				} else {
					Intent mainIntent = new Intent(Intent.ACTION_MAIN);
					mainIntent.addCategory(Intent.CATEGORY_HOME);
					startActivity(mainIntent);
				}
			} else if (PopMode.equals("UPDATE")) {
				if (!TextUtils.isEmpty(versionurl))
					updateManager.showDownloadDialog(versionurl);
			}
			break;
		case R.id.cancle_text:
			popupWindow.dismiss();
			// In exit mode this button stops recording: it broadcasts ACTION_CLEAR_CYCLINGDATA
			// with the user ID and finishes the activity.
			if (PopMode.equals("EXIT")) {
				Intent intent = new Intent();
				intent.setAction("ACTION_CLEAR_CYCLINGDATA");
				intent.putExtra("user_id", userID);
				sendBroadcast(intent);
				finish();
			} else if (PopMode.equals("UPDATE")) {

			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.e("Main", "requestCode=>" + requestCode + ";" + "resultCode=>"
				+ resultCode);
		// After logging both codes, result handling is passed on to the inherited
		// activityResultListener.
		activityResultListener(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event (repeat count 0) opens the exit prompt. Returning false
		// without calling super keeps that press from finishing the activity, while held-key
		// repeats and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void exit() {
		// A new exit prompt is built when no window exists yet or the previous one is closed. If
		// popupWindow is still showing, only a toast appears and no second window opens.
		if (popupWindow == null) {
			PopMode = "EXIT";
			popupWindow = new GpsTipsPopupWindow(this, this, "是否选择退出？选择退出将停止记录，选择后台将持续记录。");
			popupWindow.setOkText("退出", "后台");
			popupWindow.showAtLocation(table, Gravity.CENTER, 0, 0);
		} else if (popupWindow.isShowing()) {
			ToastUtils.showTextToast(this, "请先更新！");

		} else {
			PopMode = "EXIT";
			popupWindow = new GpsTipsPopupWindow(this, this, "是否选择退出？选择退出将停止记录，选择后台将持续记录。");
			popupWindow.setOkText("退出", "后台");
			popupWindow.showAtLocation(table, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public void call(int mark, Object obj) {
		super.call(mark, obj);
		switch (mark) {
		case 0:
			boolean hasWBOrQQLogIn = (Boolean) obj;
			break;

		case 1:
			// Mark 1 from a caller switches back to the first tab.
			setFootBtnSelect(0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
