/*
 * Shows one cycling activity's detail page and the actions on it: view or manage sign-ups, apply,
 * comment, share, edit or delete. onCreate sets up the views, the WebView and the popups, then
 * requests the details; onResume requests them again through reloadHandler, so returning from any
 * screen opened here refreshes the page. Every server reply arrives in onAfterUIRun, which
 * dispatches on the request's action string. The details reply fills the shared fields (id,
 * status, createStatus, applyStatus, applyId, actName, price, disclaimer, addresses), and the
 * click handlers read those fields to decide what each button does.
 */
package com.lanlalor.cyclingworld.events;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.teltetra.common.utils.StringUtil;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.bean.ActivityWeb;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.popupwindow.CommentPopwindow;
import com.lanlalor.cyclingworld.popupwindow.GpsTipsPopupWindow;
import com.lanlalor.cyclingworld.popupwindow.ShareIogoPopWindow;
import com.lanlalor.cyclingworld.until.ImageUtils;
import com.lanlalor.cyclingworld.until.SharePlatform;
import com.lanlalor.cyclingworld.until.ShareUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 活动详情
 */
public class ActivityHotDetileActivity extends BaseActivity implements View.OnClickListener {

	private TextView edit_text, share_text, apply_to_text;
	private RelativeLayout comment_rl;
	/**
	 * Static, so it is shared by every instance of this screen; each details reply overwrites it.
	 * "1" marks the current user as the creator, "3" makes the apply screen get activityType
	 * "offical".
	 */
	public static String createStatus="";
	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * applyId is this user's own sign-up record; it is passed to InfoOtherActivity together with
	 * the activity id and name.
	 */
	private String applyId, actName;
	private String htmlAddress,SharehtmlAddress;
	private CommentPopwindow popwindow;
	/**
	 * ID is the activity id taken from the launching intent and sent with every request, while id
	 * is the id returned in the details reply; most buttons do nothing while id is still null or
	 * empty, meaning no details have arrived yet.
	 */
	private String status,ID = "",applyStatus,share_type,text = "",applyPrice,disclaimer,id;
	private GpsTipsPopupWindow tipspopupWindow;
	private ShareIogoPopWindow sharepopupWindow;
	private ShareUtils shareUtils;
	/**
	 * Created on the UI thread with the activity, so each message reruns the details request
	 * there; the message content is ignored.
	 */
	Handler reloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			activity_details();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activityhotdetile_layout);
		close_rl = (RelativeLayout) findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);
		share_text = (TextView) findViewById(R.id.share_text);
		share_text.setOnClickListener(this);
		share_text = (TextView) findViewById(R.id.share_text);
		share_text.setOnClickListener(this);
		edit_text = (TextView) findViewById(R.id.edit_text);
		edit_text.setOnClickListener(this);
		sharepopupWindow = new ShareIogoPopWindow(ActivityHotDetileActivity.this, this);
		
		apply_to_text = (TextView) findViewById(R.id.apply_to_text);
		apply_to_text.setOnClickListener(this);
		comment_rl = (RelativeLayout) findViewById(R.id.comment_rl);
		comment_rl.setOnClickListener(this);
		// Read before any request is built, because activity_details, activity_comment,
		// activity_delete and activity_ext all send this value as the activity id.
		ID = getIntent().getStringExtra("id");
		// Replaced by a fresh popup each time the comment bar is tapped, so send_btn always reads
		// the text of the popup the user just typed into.
		popwindow = new CommentPopwindow(ActivityHotDetileActivity.this,this);
		webView = (WebView) findViewById(R.id.webview);
		progressBar=(ProgressBar)findViewById(R.id.progressBar1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); //支持javascript
		webView.setBackgroundResource(R.color.white);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDisplayZoomControls(false);

		webView.setWebViewClient(new MyWebViewClient());
		// Only the last client set is used, so this subclass is the one in effect: it updates the
		// "obj" bridge for the target URL, loads it in this same WebView and returns true. It
		// inherits onReceivedError from MyWebViewClient, so the 404 fallback still applies.
		webView.setWebViewClient(new MyWebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				updateJavascriptBridge(url);
				view.loadUrl(url);
				return true;
			}
		});
		// The bar stays visible while the page loads and is hidden once the reported progress
		// reaches 100.
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress * 100);
				if(progress == 100)
					progressBar.setVisibility(View.GONE);
			}
		});
		// Confirmation for deleting the activity; its ok_text and cancle_text buttons are handled
		// in onClick, and it is shown only from the edit button when status is "5".
		tipspopupWindow = new GpsTipsPopupWindow(this, this, "您是否确定要删除此活动？");
		shareUtils = new ShareUtils(ActivityHotDetileActivity.this);
		shareUtils.setOnShareSDKCallBack(new mOnShareSDKCallBack());
		// Together with the message sent from onResume, opening the screen starts two detail
		// requests.
		activity_details();
	}

	@Override
	public void onReLoad(String mark) {
		super.onReLoad(mark);
		// Only the "activity_comment" mark does anything here; it posts the comment text kept in
		// the text field, since the mark alone does not carry it.
		if (!mark.equals(""))
			if(mark.equals("activity_comment")){
				activity_comment(text);
			}
	}
	@Override
	protected void onResume() {
		super.onResume();
		reloadHandler.sendEmptyMessage(0);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.close_rl:
			finish();
			break;
		case R.id.comment_rl:
			// Both checks are needed: id stays null until the first details reply, and is set to
			// "" when the reply has no id.
			if(id!=null&&!TextUtils.isEmpty(id)){
				if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
					ToastUtils.showTextToast(ActivityHotDetileActivity.this,"您还尚未登录,请先登录");
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				} else {
					popwindow = new CommentPopwindow(ActivityHotDetileActivity.this,this);
					popwindow.showAtLocation(comment_rl, Gravity.BOTTOM, 0, 0);
					// The keyboard request runs 200 ms later on the Timer's own thread, after the
					// popup has been shown.
					Timer timer = new Timer();
					timer.schedule(
							new TimerTask() {
								@Override
								public void run() {
									popwindow.showKeyboard();
								}
							}, 200);
				}
			}
			break;
		case R.id.apply_to_text:
			if(id!=null&&!TextUtils.isEmpty(id)){
				// status and applyStatus come from the same details reply as id, so once id is
				// non-empty they are set as well (as "" when the reply omits them); any status
				// other than "1" to "5" falls through with no action.
				if(status.equals("1")){ //未开始
					ToastUtils.showTextToast(ActivityHotDetileActivity.this, "报名尚未开始，尽请期待");
				}else if(status.equals("2")){
					// Creator of an activity that is open for sign-up: after a login check, opens
					// the sign-up management screen for this id.
					if(createStatus.equals("1")){ //查看活动（点他按钮是创建者时）
						if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
							ToastUtils.showTextToast(ActivityHotDetileActivity.this,"您还尚未登录,请先登录");
							Intent intent = new Intent(this, LoginActivity.class);
							startActivity(intent);
						} else {
							Intent info = new Intent(this, ManagePeopleActivity.class);
							info.putExtra("id",id);
							startActivityForResult(info, 1000);
						}

					}else{
						// The user already applied, so the button opens their own sign-up details.
						if(applyStatus.equals("1")){  //申请者 查看报名详情
							if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
								ToastUtils.showTextToast(ActivityHotDetileActivity.this,"您还尚未登录,请先登录");
								Intent intent = new Intent(this, LoginActivity.class);
								startActivity(intent);
							} else {
								Intent info = new Intent(this, InfoOtherActivity.class);
								info.putExtra("actId", id);
								info.putExtra("ID", applyId);
								info.putExtra("actName", actName);
								startActivityForResult(info, 1000);
							}
						}else{  //我要申请 
							// Example: status "2", createStatus "0", applyStatus "" leads here and
							// opens ApplyInfoActivity with activityType "private", plus the price
							// and disclaimer from the details reply.
							if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
								ToastUtils.showTextToast(ActivityHotDetileActivity.this,"您还尚未登录,请先登录");
								Intent intent = new Intent(this, LoginActivity.class);
								startActivity(intent);
							}else{
								System.out.println("=====id=========="+id);
								Intent info = new Intent(this, ApplyInfoActivity.class);
								info.putExtra("id", id);
								if(createStatus.equals("3")){
									info.putExtra("activityType", "offical");
								}else{
									info.putExtra("activityType", "private");
								}
								info.putExtra("applyPrice", applyPrice);
								info.putExtra("disclaimer", disclaimer);
								startActivityForResult(info, 1000);
							}
						}
					}
				}else if(status.equals("3")){
					// Unlike the other branches, a missing token here opens the login screen
					// without a toast; a logged-in user who is neither creator nor applicant gets
					// no action.
					if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
						Intent intent = new Intent(this, LoginActivity.class);
						startActivity(intent);
					} else {
						if(createStatus.equals("1")){
							Intent info = new Intent(this, ManagePeopleActivity.class);
							info.putExtra("id",id);
							startActivityForResult(info, 1000);
						}else{
							if (applyStatus.equals("1")) {  //申请者 查看报名详情
								if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
									ToastUtils.showTextToast(ActivityHotDetileActivity.this,"您还尚未登录,请先登录");
									Intent intent = new Intent(this, LoginActivity.class);
									startActivity(intent);
								} else {
									Intent info = new Intent(this, InfoOtherActivity.class);
									info.putExtra("actId", id);
									info.putExtra("ID", applyId);
									info.putExtra("actName", actName);
									startActivityForResult(info, 1000);
								}
							}
						}
					}
				}else if(status.equals("4")){
					// Statuses "4" and "5" share one rule: the creator manages sign-ups, an
					// applicant views their own sign-up, and anyone else gets no action.
					if(createStatus.equals("1")){ //查看活动
						if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
							ToastUtils.showTextToast(ActivityHotDetileActivity.this,"您还尚未登录,请先登录");
							Intent intent = new Intent(this, LoginActivity.class);
							startActivity(intent);
						} else {
							Intent info = new Intent(this, ManagePeopleActivity.class);
							info.putExtra("id",id);
							startActivityForResult(info, 1000);
						}

					}else{
						if (applyStatus.equals("1")) {  //申请者 查看报名详情
							if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
								ToastUtils.showTextToast(ActivityHotDetileActivity.this,"您还尚未登录,请先登录");
								Intent intent = new Intent(this, LoginActivity.class);
								startActivity(intent);
							} else {
								Intent info = new Intent(this, InfoOtherActivity.class);
								info.putExtra("actId", id);
								info.putExtra("ID", applyId);
								info.putExtra("actName", actName);
								startActivityForResult(info, 1000);
							}
						}
					}


				}else if(status.equals("5")){
					if(createStatus.equals("1")){ //查看活动（点他按钮是创建者时）
						if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
							ToastUtils.showTextToast(ActivityHotDetileActivity.this,"您还尚未登录,请先登录");
							Intent intent = new Intent(this, LoginActivity.class);
							startActivity(intent);
						} else {
							Intent info = new Intent(this, ManagePeopleActivity.class);
							info.putExtra("id",id);
							startActivityForResult(info, 1000);
						}

					}else{
						if (applyStatus.equals("1")) {  //申请者 查看报名详情
							if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
								ToastUtils.showTextToast(ActivityHotDetileActivity.this,"您还尚未登录,请先登录");
								Intent intent = new Intent(this, LoginActivity.class);
								startActivity(intent);
							} else {
								Intent info = new Intent(this, InfoOtherActivity.class);
								info.putExtra("actId", id);
								info.putExtra("ID", applyId);
								info.putExtra("actName", actName);
								startActivityForResult(info, 1000);
							}
						}
					}

				}
			}



			break;
		case R.id.share_text:
			// Sharing needs a login; the popup's buttons then come back to this method as
			// wechat_text, sina_text, qq_text or qzone_text.
			if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
				ToastUtils.showTextToast(ActivityHotDetileActivity.this,"您还尚未登录,请先登录");
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				sharepopupWindow.showAtLocation(share_text, Gravity.NO_GRAVITY, 0,0);
			}
			break;
		case R.id.edit_text://编辑活动
			// edit_text is made visible only for the creator in onAfterUIRun. Statuses "1" to "3"
			// open AddActivity in edit mode, "4" does nothing and "5" asks whether to delete.
			if(id!=null&&!TextUtils.isEmpty(id)){
				if(status.equals("1")){ //未开始
					Intent addintent = new Intent(this, AddActivity.class);
					addintent.putExtra("actId", id);
					addintent.putExtra("Flag", "EDIT");
					startActivity(addintent);
				}else if(status.equals("2")){//报名中
					Intent addintent = new Intent(this, AddActivity.class);
					addintent.putExtra("actId", id);
					addintent.putExtra("Flag", "EDIT");
					startActivity(addintent);
				}else if(status.equals("3")){
					Intent addintent = new Intent(this, AddActivity.class);
					addintent.putExtra("actId", id);
					addintent.putExtra("Flag", "EDIT");
					startActivity(addintent);
				}else if(status.equals("4")){
					
					
				}else if(status.equals("5")){
					// Anchored on close_rl only to have a view in this window; CENTER gravity
					// places it mid-screen.
					tipspopupWindow.showAtLocation(close_rl, Gravity.CENTER, 0, 0);
				}
			}
			break;
		// This case and the ones after it handle buttons inside the popups, which are built with
		// this activity passed in as the listener.
		case R.id.cancle_text:
			tipspopupWindow.dismiss();
			break;
			// 微信分享
		case R.id.wechat_text:
			// share_type has to be set before share(), because the share call reads it only once
			// the logo bitmap has loaded.
			share_type = Wechat.NAME;
			share();
			sharepopupWindow.dismiss();
			break;
			//发送评论
		case R.id.send_btn:
			// Stored in a field rather than a local because onReLoad later reads it to build the
			// comment request.
			text = popwindow.getText();
			if(TextUtils.isEmpty(text)){
				ToastUtils.showTextToast(ActivityHotDetileActivity.this,"评论不能为空！");
			}else{
				// Reports the comment operation (op type "2") before the comment itself is sent.
				activity_ext("2");
				// validationToken comes from BaseActivity; only when it returns true is the
				// comment sent straight away through onReLoad.
				if (validationToken("activity_comment")) {
					onReLoad("activity_comment");
				}
			}
			break;
		case R.id.ok_text: //确定删除活动 
			tipspopupWindow.dismiss();
			// The popup is closed first; on a "1" reply onAfterUIRun shows a toast and finishes
			// this screen.
			activity_delete();
			break;
		case R.id.sina_text: // 新浪分享
			share_type = SinaWeibo.NAME;
			share();
			sharepopupWindow.dismiss();;
			break;
		case R.id.qq_text://qq 分享
			share_type = QQ.NAME;
			share();
			sharepopupWindow.dismiss();;
			break;
		case R.id.qzone_text:// qq空间分享
			share_type = QZone.NAME;
			share();
			sharepopupWindow.dismiss();;
			break;
		}
	}

	private void share(){
		// Built when share() is called, so it uses actName from the latest details reply.
		String content="骑友活动 " + actName + "，诚邀参加！";
		// Glide loads the app logo asynchronously at 300 by 300; the share itself happens only
		// inside onResourceReady.
		Glide.with(this).load(R.mipmap.logo_icon).asBitmap().override(300, 300).into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				// The bitmap is saved to a file because the share call takes an image path; if
				// saving yields an empty path, nothing is shared and no callback fires.
				String path = ImageUtils.saveFile(resource, CyclingWorldApplication.getResPath("share", "img"));
				if (!TextUtils.isEmpty(path)) {
					// The share link is SharehtmlAddress, the address from the reply without the
					// mobile_type suffix that the WebView uses.
					shareUtils.share(true, share_type, path, false, "骑行+骑友活动",
							content , SharehtmlAddress, SharehtmlAddress);
				}
			}

		});

	}
	private void activity_ext(String type) { //上报分享、评论等操作计数
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("actId", ID);  //活动id
		// Callers pass "1" after a successful share and "2" before a comment.
		map.put("opType", type+"");
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/activity/activity_ext.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_ACTIVITY_EXT");
		// Unlike the other requests, this one sets request type "3" and sends no access token or
		// clientType map of its own.
		exchangeBase.setRequestType("3");
		exchangeBase.start(ActivityHotDetileActivity.this, exchangeBean);
		Log.e("==请求===", exchangeBean.getUrl() + exchangeBean.getPostContent());
	}
	private void setWebViewSet(String url) {  //注入 js 接口，使网页可以通过 obj 调用到安卓客户端
		// The bridge object is created with the createStatus value at this moment, so it reflects
		// the reply that triggered this load.
		ActivityWeb wcn = new ActivityWeb(this,createStatus);
		webView.addJavascriptInterface(wcn, "obj");
		// An empty or null address loads the bundled 404 page instead.
		if (!StringUtil.isNull(url)) {
			webView.loadUrl(url);
		} else {
			webView.loadUrl("file:///android_asset/404.html");
		}
	}

	private void updateJavascriptBridge(String url) { // 仅在活动页面所在站点提供 obj 接口
		// Called before each in-page navigation is loaded, so the next page finds "obj" only when
		// it is on the activity page's site; an injected interface becomes visible to a page only
		// after that page is loaded.
		if (isActivityPage(url)) {
			webView.addJavascriptInterface(new ActivityWeb(this, createStatus), "obj");
		} else {
			webView.removeJavascriptInterface("obj");
		}
	}

	private boolean isActivityPage(String url) {
		// With no URL, or before the details reply has set SharehtmlAddress, no page counts as the
		// activity page.
		if (StringUtil.isNull(url) || StringUtil.isNull(SharehtmlAddress)) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri page = Uri.parse(SharehtmlAddress);
		// Scheme, host and port must all match, with the host compared ignoring case. A URL with
		// no explicit port has port -1, so it fails against an address that names a port such as
		// 8080; the path is never compared.
		return page.getHost() != null && page.getHost().equalsIgnoreCase(target.getHost())
				&& TextUtils.equals(page.getScheme(), target.getScheme())
				&& page.getPort() == target.getPort();
	}

	/**
	 * 活动详情活动结束删除接口
	 */
	private void activity_delete() { //删除活动接口
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("actId", ID);  //活动id
		// Deleting needs the user's token; success is handled under HTTP_ACTIVITY_DELETE in
		// onAfterUIRun.
		map.put("access_token", CyclingWorldApplication.getUserData("access_token"));//token
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/activity/activity_delete.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_ACTIVITY_DELETE");
		HashMap<String, String> maptype = new HashMap<String, String>();
		maptype.put("clientType", "Android");
		// exchangeBase is shared by all requests on this screen, so each request sets its own
		// extra parameters before start.
		exchangeBase.setOtherParameterMap(maptype);
		exchangeBase.start(ActivityHotDetileActivity.this, exchangeBean);
	}
	/**
	 * 活动详情评论
	 */
	private void activity_comment(String comment) { //活动详情评论
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("actId", ID);  //活动id
		// The comment is taken as an argument, which onReLoad fills from the text field.
		map.put("comment", comment); //评论内容
		map.put("access_token", CyclingWorldApplication.getUserData("access_token"));//token
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/activity/activity_comment.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_ACTIVITY_COMMENT");
		HashMap<String, String> maptype = new HashMap<String, String>();
		maptype.put("clientType", "Android");
		exchangeBase.setOtherParameterMap(maptype);
		exchangeBase.start(ActivityHotDetileActivity.this, exchangeBean);
	}
	/**
	 * 活动详情
	 */
	private void activity_details() { //取得活动详情的接口
		HashMap<String, String> map = new HashMap<String, String>();
		// Sends the intent's ID; the token is added even when empty, so a visitor who is not
		// logged in still gets the details.
		map.put("id", ID);  //  请求当个活动信息
		map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/activity/activity_details.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		// This action string is how onAfterUIRun recognises the reply and fills the screen's
		// state.
		exchangeBean.setAction("HTTP_ACTIVITY_DETAILS");
		HashMap<String, String> maptype = new HashMap<String, String>();
		maptype.put("clientType", "Android");
		exchangeBase.setOtherParameterMap(maptype);
		exchangeBase.start(ActivityHotDetileActivity.this, exchangeBean);
	}

	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		// Replies with no body are ignored; any code other than "1" shows the server's msg as a
		// toast.
		if (result != null && null != result.getCallBackContent()) {
			try {
				JSONObject json = new JSONObject(result.getCallBackContent());
				String code = json.optString("code","");
				if (code.equals("1")) {
					if (result.getAction().equals("HTTP_ACTIVITY_DETAILS")) {
						JSONObject data = json.optJSONObject("datas");
						// Nothing changes unless the reply has a "datas" object; the fields below
						// then come from its "activityDetails" object.
						if(data!=null){
							JSONObject detils = data.optJSONObject("activityDetails");
							String endTime = detils.optString("endTime","");
							applyPrice = detils.optString("applyPrice","");
							String havePeople = detils.optString("havePeople","");
							applyStatus = detils.optString("applyStatus","");
							String applyStartTime = detils.optString("applyStartTime","");
							String applyEndTime = detils.optString("applyEndTime","");
							String typeName = detils.optString("typeName","");
							String maxPeople = detils.optString("maxPeople","");
							String actLeader = detils.optString("actLeader","");
							String leaderMobile = detils.optString("leaderMobile","");
							disclaimer = detils.optString("disclaimer", "");
							String routeId = detils.optString("routeId","");
							String actIcon = detils.optString("actIcon","");
							// Each field falls back to "" when missing, which keeps the equals
							// checks in onClick from seeing null after a reply.
							id = detils.optString("id","");
							String content = detils.optString("content","");
							String startTime = detils.optString("startTime","");
							String sum = detils.optString("sum","");
							actName = detils.optString("actName","");
							status = detils.optString("status","");
							createStatus = detils.optString("createStatus", "");
							applyId = detils.optString("applyId","");
							// The plain address is kept for sharing and for the bridge's site
							// check, while the WebView loads it with "&mobile_type=android"
							// appended, which assumes the address already has a query string.
							SharehtmlAddress = detils.optString("htmlAddress", "");
							htmlAddress = SharehtmlAddress+"&mobile_type=android";
							setWebViewSet(htmlAddress);
							// Only the creator sees the edit button; later branches may change its
							// icon or hide it again.
							if(createStatus.equals("1")){
								edit_text.setVisibility(View.VISIBLE);
							}else{
								edit_text.setVisibility(View.GONE);
							}
							// The button's label follows the same status, creator and applicant
							// rules that onClick uses to pick its action.
							if(status.equals("1")){//未开始
								apply_to_text.setText("报名尚未开始，敬请期待");
								edit_text.setBackgroundResource(R.mipmap.icon_wh_edit);
							}else if(status.equals("2")){
								if(createStatus.equals("1")){
									apply_to_text.setText("查看报名信息"); //查看报名信息
								}else{
									if (applyStatus.equals("1")) {
										apply_to_text.setText("查看我的报名详情");//查看我的报名详情
									} else {
										apply_to_text.setText("我要报名");//我要报名
									}
								}
							}else if(status.equals("3")){
								// With status "3" a user who is not logged in is shown as not
								// taking part, whatever role the reply gives.
								if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
									apply_to_text.setText("您未参加此活动");
								} else {
									if(createStatus.equals("1")){
										apply_to_text.setText("查看报名信息");
									}else{
										if (applyStatus.equals("1")) {  //申请者 查看报名详情
											apply_to_text.setText("查看我的报名详情");
										}else{
											apply_to_text.setText("您未参加此活动");
										}
									}
								}

							}else if(status.equals("4")){
								if(createStatus.equals("1")){ //查看活动
									apply_to_text.setText("查看报名信息");
								}else{
									// Status "4" hides the edit button for non-creators whether or
									// not they applied.
									if (applyStatus.equals("1")) {  //申请者 查看报名详情
										apply_to_text.setText("查看我的报名详情");
										edit_text.setVisibility(View.GONE);
										edit_text.setBackgroundResource(R.mipmap.icon_wh_delete);
									}else{
										apply_to_text.setText("您未参加此活动");
										edit_text.setVisibility(View.GONE);
										edit_text.setBackgroundResource(R.mipmap.icon_wh_delete);
									}
								}


							}else if(status.equals("5")){
								// Status "5" shows the delete icon on the edit button; only the
								// creator can see it, and tapping it opens the delete
								// confirmation.
								if(createStatus.equals("1")){ //查看活动
									apply_to_text.setText("查看报名信息");
									edit_text.setBackgroundResource(R.mipmap.icon_wh_delete);
								}else{
									apply_to_text.setText("您未参加此活动");
									edit_text.setBackgroundResource(R.mipmap.icon_wh_delete);
								}
							}
						}
					} else if (result.getAction().equals("HTTP_ACTIVITY_COMMENT")) {
						// On a successful comment, the input popup is closed and the keyboard is
						// hidden; the page is not reloaded here.
						JSONObject datas = json.optJSONObject("datas");
						popwindow.dismiss();
						getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					}else if(result.getAction().equals("HTTP_ACTIVITY_DELETE")){
						// The activity no longer exists after deletion, so the screen closes.
						ToastUtils.showTextToast(ActivityHotDetileActivity.this,"活动删除成功!");
						finish();
					}
				} else {
					String msg = json.optString("msg","");
					ToastUtils.showTextToast(ActivityHotDetileActivity.this, msg);
				}
			} catch (JSONException e) {

				// A reply that is not valid JSON is only logged; the screen keeps its earlier
				// state.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Receives the outcome of shareUtils.share; the platform argument is not used.
	 */
	private class mOnShareSDKCallBack implements ShareUtils.onShareSDKCallBack {

		@Override
		public void onShareOK(SharePlatform sp) { 
			// Only a confirmed share is reported to the server, with op type "1".
			activity_ext("1");
			ToastUtils.showTextToast(ActivityHotDetileActivity.this.getApplicationContext(),"分享成功");

		}

		@Override
		public void onShareError(SharePlatform sp) {
			ToastUtils.showTextToast(ActivityHotDetileActivity.this.getApplicationContext(),"分享失败");
		}

		/**
		 * A cancelled share does nothing: no toast and no report.
		 */
		@Override
		public void onShareCancel(SharePlatform sp) {
		}
	}
	/**
	 * Base client; the one actually installed is the anonymous subclass in onCreate, which
	 * inherits this error handling.
	 */
	private class MyWebViewClient extends WebViewClient {
		// 重写 shouldOverrideUrlLoading，让新打开的网页在当前的 WebView 中显示
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The bridge is updated before the load so the target page sees the right interface.
			updateJavascriptBridge(url);
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
				WebResourceError error) {
			super.onReceivedError(view, request, error);
			// Stops the failing load and clears the view before the fallback page is shown.
			view.stopLoading();
			view.clearView();
			Handler handler = new Handler();
			// Posted to the UI thread's queue, so the local 404 page starts loading only after
			// this callback has returned.
			handler.post(new Runnable() {
				public void run() {
					webView.stopLoading();
					webView.loadUrl("file:///android_asset/404.html");
				}
			});
		}

	}
}
