/*
 * Lets a user reset a forgotten password by phone: the user first asks for an SMS code, then
 * submits phone, code and new password. onClick checks the input and calls getcode or resetpwd.
 * Each builds a form request, tags it with an action string and starts it on the inherited
 * exchangeBase. onAfterUIRun parses the JSON reply and branches on that tag. A successful code
 * request starts a 60-second countdown driven by the Handler; a successful reset stores the phone
 * and password through CyclingWorldApplication and closes the screen. The TextWatcher keeps
 * save_button's selected state as the gate that allows submission only when all three fields have
 * text.
 */
package com.lanlalor.cyclingworld.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.until.MobileUtils;
import com.lanlalor.cyclingworld.view.base.ClearEditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout close_rl;
	
	private Button save_button;
	
	private TextView getcode_button;
	
	private ClearEditText mobile_edittext;
	private ClearEditText code_edittext;
	private ClearEditText password_edittext;
	
	//隐藏密码
	private TextView view_text;
	
	/**
	 * Seconds left before the code button is re-enabled; set to 60 by a successful code request
	 * and decremented once per Handler tick.
	 */
	private int btnTime = 0;
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
			case 0:
				// Each message 0 shows the current count, schedules the next tick one second
				// later, then decrements. Starting at 60, the label runs 60S down to 1S, and the
				// button is re-enabled on the tick after 1, about 60 seconds after the start.
				if(btnTime > 0){
					getcode_button.setText(String.valueOf(btnTime)+"S后重新发送");
					handler.sendEmptyMessageDelayed(0, 1000);
					btnTime--;
				}else{
					getcode_button.setEnabled(true);
					getcode_button.setText("重发验证码");
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_fogetpassword_layout);
		
		close_rl = (RelativeLayout)findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);
		
		save_button = (Button)findViewById(R.id.save_button);
		save_button.setOnClickListener(this);
		
		getcode_button = (TextView)findViewById(R.id.getcode_button);
		getcode_button.setOnClickListener(this);
		
		mobile_edittext = (ClearEditText)findViewById(R.id.mobile_edittext);
		code_edittext = (ClearEditText)findViewById(R.id.code_edittext);
		password_edittext = (ClearEditText)findViewById(R.id.password_edittext);
		
		mobile_edittext.addTextChangedListener(textWatcher);
		code_edittext.addTextChangedListener(textWatcher);
		password_edittext.addTextChangedListener(textWatcher);
		
		view_text = (TextView)findViewById(R.id.view_text);
		view_text.setOnClickListener(this);
		// The show-password toggle starts unselected, which means masked, and hidden; the
		// TextWatcher reveals it once all three fields have text.
		view_text.setSelected(false);
		view_text.setVisibility(View.GONE);
		
		password_edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_rl:
				finish();
				break;
				
			case R.id.save_button:
				// 忘记密码
				
				String mobile = mobile_edittext.getText().toString().trim();
				String code = code_edittext.getText().toString().trim();
				String password = password_edittext.getText().toString().trim();
				
				// save_button's selected state is the enable flag kept by the TextWatcher, so a
				// tap while any field is empty does nothing.
				if(save_button.isSelected()){
					
					// Length is checked on the trimmed password, while the letter/digit rule reads
					// the field's untrimmed text; e.g. a 7-character password gets the length
					// message and never reaches resetpwd.
					if(password.length()<8){
						ToastUtils.showTextToast(this, "密码不能少于8个字符！");
					}else if(!MobileUtils.isLetterDigit(password_edittext.getText().toString())){
						ToastUtils.showTextToast(this, "密码必须为数字和字母组合！");
					}else {
						resetpwd(mobile,code,password);
					}
					
				}
				
				
				break;
			case R.id.getcode_button:
				
				// Reachability is checked only before a code request, and the phone sent here is
				// the field text without trimming.
				if(isNetworkAvailable(this)){
					
					String phone = mobile_edittext.getText().toString();
					
					if(TextUtils.isEmpty(phone)){
						ToastUtils.showTextToast(getApplicationContext(), "请输入手机号码");
						return;
					}
					if (!MobileUtils.checkMobile(phone)) {
						ToastUtils.showTextToast(getApplicationContext(), "手机号码格式错误，请重新输入");
						return;
					}
					
					getcode(phone);
				}else{
					
					ToastUtils.showTextToast(getApplicationContext(), "当前网络不可用！");
				}
				
				
				break;
			case R.id.view_text:
				
				// Swaps between masked and plain display and then puts the cursor back at the end
				// of the text.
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
			default:
				break;
		}
	}
	
	/**
	 * 获取验证码
	 * */
	private void getcode(String phone){
		
		
		HashMap<String, String>  map = new HashMap<String, String>();
		map.put("mobile", phone);
		
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikemem/gerepwd_sms.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_GEREPWD_SMS");
		
		// Request type "3" and the action tag go on the shared exchangeBase before start;
		// onAfterUIRun compares the tag to tell this reply from the reset reply.
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, exchangeBean);
	}
	
	
	/**
	 *  重置密码
	 * */
	private void resetpwd(String mobile,String valid_code,String password){
		
		
		HashMap<String, String>  map = new HashMap<String, String>();
		map.put("mobile", mobile);
		map.put("password", password);
		map.put("validCode", valid_code);
		
		
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikemem/resetpwd.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_RESETPWD");
		
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, exchangeBean);
	}
	
	
	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
	}
	
	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		
		// Replies without a body are ignored; a body that is not valid JSON throws JSONException,
		// which is only printed.
		if(result!=null && result.getCallBackContent() != null){
			
			
			try {
				
				if(result.getAction().equals("HTTP_GEREPWD_SMS")){
					
					
					JSONObject json = new JSONObject(result.getCallBackContent());
					// A "code" of "1" means success; any other value, or a missing code read as
					// the empty default, shows the server's "msg" instead.
					if(json.optString("code","").equals("1")){
						
						getcode_button.setEnabled(false);
						btnTime = 60;
						// Disabling the button first and sending message 0 at once starts the
						// countdown immediately rather than one second later.
						handler.sendEmptyMessage(0);
						
					}else{
						String msg = json.optString("msg","");
						ToastUtils.showTextToast(getApplicationContext(), msg);
					}
					
				}else if(result.getAction().equals("HTTP_RESETPWD")){
					
					
					JSONObject json = new JSONObject(result.getCallBackContent());
					String msg = json.optString("msg", "");
					
					ToastUtils.showTextToast(getApplicationContext(), msg);
					
					if(json.optString("code","").equals("1")){
						
						
						// Phone and new password are re-read from the fields when the reply
						// arrives and stored, so LoginActivity can prefill the name from
						// getUserData("loginName").
						CyclingWorldApplication.setUserData("loginName", mobile_edittext.getText().toString().trim());
						CyclingWorldApplication.setUserData("password", password_edittext.getText().toString().trim());
						
						finish();
					}else{
						ToastUtils.showTextToast(getApplicationContext(), msg);
					}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Runs for edits in any of the three fields: it first clears the gate and hides the
			// toggle, then sets both again only when every field has text.
			save_button.setSelected(false);
			view_text.setVisibility(View.GONE);
			
			if(TextUtils.isEmpty(mobile_edittext.getText().toString()) || TextUtils.isEmpty(code_edittext.getText().toString()) ||
					TextUtils.isEmpty(password_edittext.getText().toString()) ){
				
				return;
			}else{
				view_text.setVisibility(View.VISIBLE);
				save_button.setSelected(true);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		
		}
	};
	
	/**
	 * 网络是否可用
	 */
	public boolean isNetworkAvailable(Context context) {
		
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {

			// Returns true as soon as any network reports CONNECTED; a null manager or a null list
			// counts as offline.
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {

					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
