/*
 * Signs a user in with a login name and password, and handles leaving the screen without signing
 * in. The TextWatcher marks login_button selected only while both fields have text. onClick then
 * checks minimum lengths and calls login, which posts through the inherited exchangeBase with the
 * action tag HTTP_LOGIN. onAfterUIRun parses the JSON reply, stores the returned tokens and member
 * data through CyclingWorldApplication and closes the screen. The close control and the back key
 * run the same sign-out sequence: clear WebView cookies, blank the stored user fields, remove the
 * push alias and return to MainActivity with flag "LoginOut".
 */
package com.lanlalor.cyclingworld.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.view.base.ClearEditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

	private TextView 	forget_password_text;//忘记密码
	private Button 		login_button;//登陆按钮
	private RelativeLayout close_rl;
	private ClearEditText user_edittext;
	private ClearEditText password_edittext;
	
	private static final String TAG = "LoginActivity";
	
	//隐藏密码
	private TextView view_text;
	
	/**
	 * Read from the launching Intent's "flag" extra, defaulting to 0; when it equals
	 * FLAG_COMMUNITY_LOGIN, a successful login reports RESULT_OK to the caller before finishing.
	 */
	private int flag;
	private TextView register_text;
	public static final int FLAG_COMMUNITY_LOGIN = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout);
		flag = this.getIntent().getIntExtra("flag", 0);
		
		register_text = (TextView)findViewById(R.id.register_text);
		forget_password_text = (TextView)findViewById(R.id.forget_password_text);
		
		register_text.setOnClickListener(this);
		forget_password_text.setOnClickListener(this);
		
		close_rl = (RelativeLayout)findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);
		
		login_button = (Button)findViewById(R.id.login_button);
		login_button.setOnClickListener(this);
		login_button.setSelected(false);
		
		user_edittext = (ClearEditText)findViewById(R.id.user_edittext);
		password_edittext = (ClearEditText)findViewById(R.id.password_edittext);
		
		view_text = (TextView)findViewById(R.id.view_text);
		view_text.setOnClickListener(this);
		
		user_edittext.addTextChangedListener(textWatcher);
		password_edittext.addTextChangedListener(textWatcher);
		
		// Prefills the last stored login name; setting the text fires the TextWatcher, which keeps
		// login_button unselected while the password is still empty.
		user_edittext.setText(CyclingWorldApplication.getUserData("loginName"));
		view_text.setSelected(false);
		password_edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Repeated on resume so that a name stored while another screen was on top shows up on
		// return, e.g. the phone saved by a password reset.
		user_edittext.setText(CyclingWorldApplication.getUserData("loginName"));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_rl://返回
				
				// createInstance must precede CookieSyncManager.getInstance, which fails without
				// it; sync then pushes the cookie removal to storage.
				CookieSyncManager.createInstance(this);  
				CookieManager cookieManager = CookieManager.getInstance();  
				cookieManager.removeAllCookie(); 
				CookieSyncManager.getInstance().sync();
				
				// Every listed account field is overwritten with an empty string, so later reads
				// through getUserData see no signed-in user.
				CyclingWorldApplication.setUserData("loginName", "");
				CyclingWorldApplication.setUserData("password", "");
				CyclingWorldApplication.setUserData("push_key", "");
				CyclingWorldApplication.setUserData("memberId", "");
				CyclingWorldApplication.setUserData("access_token", "");
				CyclingWorldApplication.setUserData("refresh_token", "");
				System.out.println("-------CyclingWorldApplication-------"+CyclingWorldApplication.getUserData("access_token"));
				CyclingWorldApplication.setUserData("idcard", "");
				CyclingWorldApplication.setUserData("mobile", "");
				CyclingWorldApplication.setUserData("urgMobile", "");
				CyclingWorldApplication.setUserData("urgName", "");
				CyclingWorldApplication.setUserData("accountNo", "");
				CyclingWorldApplication.setUserData("accountName", "");
				CyclingWorldApplication.setUserData("mapline1", "");
				CyclingWorldApplication.setUserData("mapline2", "");
				CyclingWorldApplication.getInstance().removeJpushAlias();
				Intent intent = new Intent(this,MainActivity.class);
				// MainActivity is started with the string extra "flag" set to "LoginOut", and the
				// slide-down animation replaces the default exit transition.
				intent.putExtra("flag", "LoginOut");
				this.startActivity(intent);
				this.finish();
				this.overridePendingTransition(0, R.anim.slide_down_out);
				break;
				
			case R.id.login_button://登陆
				
				// The selected state comes from the TextWatcher; a tap while either field is empty
				// is ignored.
				if(login_button.isSelected()){
					
					
					// Minimum lengths are checked on untrimmed text, name first: name "a" gets the
					// name message, while name "ab" with password "12345" gets the password
					// message.
					if(user_edittext.getText().toString().length()<2){
						ToastUtils.showTextToast(this, "用户名不能少于2个字符！");
					}else if(password_edittext.getText().toString().length()<6){
						ToastUtils.showTextToast(this, "密码长度不能少于6个字符！");
					}else{
						login(user_edittext.getText().toString(),password_edittext.getText().toString());
					}
				}else{
					//不可登陆状态
				}
				
				break;
				
			case R.id.forget_password_text://忘记密码
				
				// Reuses the intent variable declared in the close_rl case, because all cases of a
				// Java switch share one scope; assigning it here makes it definitely assigned on
				// this path.
				intent = new Intent(this,ForgetPasswordActivity.class);
				startActivity(intent);
				break;
				
			case R.id.view_text:
				if(view_text.isSelected()){
					view_text.setSelected(false);
					password_edittext
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					password_edittext.setSelection(password_edittext.getText().toString().length());
				}else{
					view_text.setSelected(true);
					password_edittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					password_edittext.setSelection(password_edittext.getText().toString().length());
				}
				break;	
			
			case R.id.register_text:
				
				intent = new Intent(this,RegisterActivity.class);
				startActivity(intent);
				
				break;
			default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles back exactly as the close control does; the method returns false for every key
		// and never calls super.onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			
			CookieSyncManager.createInstance(this);  
			CookieManager cookieManager = CookieManager.getInstance();  
			cookieManager.removeAllCookie(); 
			CookieSyncManager.getInstance().sync();
			
			CyclingWorldApplication.setUserData("loginName", "");
			CyclingWorldApplication.setUserData("password", "");
			CyclingWorldApplication.setUserData("push_key", "");
			CyclingWorldApplication.setUserData("memberId", "");
			CyclingWorldApplication.setUserData("access_token", "");
			CyclingWorldApplication.setUserData("refresh_token", "");
			System.out.println("-------CyclingWorldApplication-------"+CyclingWorldApplication.getUserData("access_token"));
			CyclingWorldApplication.setUserData("idcard", "");
			CyclingWorldApplication.setUserData("mobile", "");
			CyclingWorldApplication.setUserData("urgMobile", "");
			CyclingWorldApplication.setUserData("urgName", "");
			CyclingWorldApplication.setUserData("accountNo", "");
			CyclingWorldApplication.setUserData("accountName", "");
			CyclingWorldApplication.setUserData("mapline1", "");
			CyclingWorldApplication.setUserData("mapline2", "");
			CyclingWorldApplication.getInstance().removeJpushAlias();
			Intent intent = new Intent(this,MainActivity.class);
			intent.putExtra("flag", "LoginOut");
			this.startActivity(intent);
			this.finish();
			this.overridePendingTransition(0, R.anim.slide_down_out);
		}
		
		return false;
	}
	
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Each edit in either field recomputes the gate: an empty name or an empty password
			// clears it, otherwise it is set.
			if(TextUtils.isEmpty(user_edittext.getText().toString())){
				login_button.setSelected(false);
				return;
			}
			
			if(TextUtils.isEmpty(password_edittext.getText().toString())){
				login_button.setSelected(false);
				return;
			}
			
			login_button.setSelected(true);
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		
		}
	};
	
	private void login(String loginName,String password){
		
		
		HashMap<String, String>  map = new HashMap<String, String>();
		map.put("loginName", loginName);
		map.put("password", password);
		
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikemem/login.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_LOGIN");
		// clientType "Android" goes through setOtherParameterMap, separately from the form body
		// that Common.getPostContent builds from the map.
		HashMap<String, String>  maptype = new HashMap<String, String>();
		maptype.put("clientType", "Android");
		exchangeBase.setOtherParameterMap(maptype);
		exchangeBase.start(this, exchangeBean);
		// Logs the request URL at error level after the request has been started.
		Log.e("==请求===", exchangeBean.getUrl());
	}
	
	
	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
	}
	
	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		
		if(result!=null && result.getCallBackContent() != null){
			
			try {
				
				if(result.getAction().equals("HTTP_LOGIN")){
					
					JSONObject json = new JSONObject(result.getCallBackContent());
					// Only code "1" counts as success; otherwise the server's msg is shown. A
					// success without a "datas" object changes nothing and leaves the screen open.
					if(json.optString("code","").equals("1")){
						
						JSONObject datas = json.optJSONObject("datas");
						if(datas!=null){
							
							Intent intent = new Intent();
							
							String expires_in = datas.optString("expires_in", "");
							String refresh_token = datas.optString("refresh_token", "");
							String push_key = datas.optString("push_key", "");
							String access_token = datas.optString("access_token", "");
							String member_id = datas.optString("member_id","");
							String member_name = datas.optString("member_name","");
							
							// The password is taken from the field when the reply arrives, while
							// loginName is replaced by the server's member_name, so the name
							// prefilled next time may differ from what was typed.
							CyclingWorldApplication.setUserData("password", password_edittext.getText().toString());
							CyclingWorldApplication.setUserData("loginName", member_name);
							CyclingWorldApplication.setUserData("push_key", push_key);
							CyclingWorldApplication.setUserData("memberId", member_id);
							CyclingWorldApplication.setUserData("access_token", access_token);
							CyclingWorldApplication.setUserData("refresh_token", refresh_token);
							CyclingWorldApplication.setUserData("expires_in", expires_in);
							// Stores the login time in milliseconds, as a string, next to
							// expires_in.
							CyclingWorldApplication.setUserData("Last_update_time", System.currentTimeMillis()+"");
							CyclingWorldApplication.getInstance().setJpushAlias();
							// Both branches finish; only a launch carrying FLAG_COMMUNITY_LOGIN
							// also sets RESULT_OK for a caller waiting on a result.
							if(flag == FLAG_COMMUNITY_LOGIN){//登陆后
								setResult(RESULT_OK);
								finish();
								
							}else{
								finish();
							}
								
						}
						
						
					}else{
						String msg = json.optString("msg","");
						ToastUtils.showTextToast(getApplicationContext(), msg);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
