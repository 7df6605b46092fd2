/*
 * Changes the account's mobile number in two server steps: requesting a verification code for the
 * new number, then submitting the number together with that code. onClick checks the network and
 * the number format before a code request. It routes both actions through validationToken and
 * onReLoad, whose mark picks the request: "getcode" runs getcode and anything else runs
 * updateMobile. onAfterUIRun starts a 60-second resend countdown after a code is sent, and closes
 * with a result once the update succeeds. btnTime and the Handler share the countdown state
 * between the reply callback and the resend button.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/***
 * 更改手机号
 */
public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout close_rl;
	private Button save_button;
	private EditText mobile_edittext;
	private EditText code_edittext;
	private TextView getcode_button;
	/**
	 * Seconds left before the code button is re-enabled; set to 60 after a successful code request
	 * and counted down by handler.
	 */
	private int btnTime = 0;
	/**
	 * phone is the number the code was requested for, and mobile is the number submitted with the
	 * code; each is read separately from the same field.
	 */
	private String phone;
	private String mobile;
	private String valid_code = "";	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone_layout);
		
		close_rl = (RelativeLayout) findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);
		save_button = (Button) findViewById(R.id.save_button);
		save_button.setOnClickListener(this);
		mobile_edittext = (ClearEditText) findViewById(R.id.mobile_edittext);
		code_edittext = (ClearEditText) findViewById(R.id.code_edittext);
		mobile_edittext.addTextChangedListener(textWatcher);
		code_edittext.addTextChangedListener(textWatcher);	
		getcode_button = (TextView) findViewById(R.id.getcode_button);
		getcode_button.setOnClickListener(this);
	}
	
	@Override
	public void onReLoad(String mark) {
		super.onReLoad(mark);
		// Any mark other than "getcode", including the empty mark from the save button, sends the
		// update request.
		if (mark.equals("getcode")) {
			getcode();
		} else {
			updateMobile();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_rl:
			finish();
			break;
		case R.id.save_button:
			mobile = mobile_edittext.getText().toString().trim();
			valid_code = code_edittext.getText().toString().trim();
			// Saving needs only the watcher's selection; neither the number nor the code is
			// checked locally before sending.
			if (save_button.isSelected()) {
				if (validationToken("")) {
					onReLoad("");
				}
			}
			break;
		case R.id.getcode_button:
			if (MobileUtils.isNetworkAvailable(ChangePhoneActivity.this)) {
				// Read without trimming, unlike mobile on the save path.
				phone = mobile_edittext.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					ToastUtils.showTextToast(this.getApplicationContext(), "请输入手机号码");
					return;
				} else if (!MobileUtils.checkMobile(phone)) {	
					ToastUtils.showTextToast(this.getApplicationContext(), "手机号码格式错误，请重新输入");				
					return;
				} 
				if (validationToken("getcode")) {
					onReLoad("getcode");
				}
			} else {
				ToastUtils.showTextToast(this.getApplicationContext(), "当前网络不可用！");
			}
			break;
		default:
			break;
		}
	}
	
	/***
	 * 获取验证码
	 */
	private void getcode() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
		map.put("mobile", phone);
		
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v2/member/send_newsmscode.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_SEND_NEWSMSCODE");		
		// This request sets request type "3" on exchangeBase and, unlike updateMobile, no
		// clientType parameter map.
		exchangeBase.setRequestType("3");
		exchangeBase.start(ChangePhoneActivity.this,exchangeBean);
	}
	
	/***
	 * 更新手机号
	 */
	private void updateMobile() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
		map.put("mobile", mobile);
		map.put("validCode", valid_code);
		
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v2/member/updateMobile.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_UPDATEMOBILE");
		HashMap<String, String> maptype = new HashMap<String, String>();
		maptype.put("clientType", "Android");
		exchangeBase.setOtherParameterMap(maptype);
		exchangeBase.start(ChangePhoneActivity.this,exchangeBean);
	}
	
	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
	}
	
	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		if(result != null && result.getCallBackContent() != null) {
			try {
				JSONObject json = new JSONObject(result.getCallBackContent());			
				String code = json.optString("code","");
				if (code.equals("1")) {
					// Set for every successful reply, including a code request, before the action
					// is examined.
					setResult(RESULT_OK);
					if (result.getAction().equals("HTTP_SEND_NEWSMSCODE")) {
						// Disables the code button and starts the countdown; the first message at
						// once shows 60.
						getcode_button.setEnabled(false);
						btnTime = 60;
						handler.sendEmptyMessage(0);
					} else if (result.getAction().equals("HTTP_UPDATEMOBILE")) {
						// The update counts as done only when the reply carries a "datas" object;
						// the caller then gets extra "result" set to "2" and the screen closes.
						JSONObject datas = json.optJSONObject("datas");
						if (datas != null) {
							Intent intent = new Intent();
							intent.putExtra("result", "2");
							setResult(RESULT_OK, intent);
							this.finish();
						}
					}
				} else {
					String msg = json.optString("msg","");
					ToastUtils.showTextToast(this.getApplicationContext(), msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private TextWatcher textWatcher = new TextWatcher() {			
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {	
			// Selects save once both the number and the code are present; nothing in this watcher
			// deselects it.
			if (!TextUtils.isEmpty(mobile_edittext.getText().toString()) && 
					!TextUtils.isEmpty(code_edittext.getText().toString())) {
				save_button.setSelected(true);		
			}			
		}		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}		
		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	// 验证码倒计时，每秒更新一次按钮文字
	private Handler handler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {			
			// What 0 is the only message this handler acts on; each one is a single countdown
			// tick.
			switch (msg.what) {
			case 0:				
				// Worked count: with btnTime at 60 the label shows "60S…", the next tick is
				// scheduled 1000 ms later and the count drops. Labels run from 60 down to 1 over
				// about 59 s, and the tick at about 60 s finds 0.
				if(btnTime > 0){
					getcode_button.setText(String.valueOf(btnTime) + "S后重新发送");
					handler.sendEmptyMessageDelayed(0, 1000);
					
					btnTime--;
				}else{
					// Re-enables the button so a new code can be requested, ending the chain of
					// delayed messages.
					getcode_button.setEnabled(true);
					getcode_button.setText("重发验证码");
					
				}
				break;

			default:
				break;
			}
		}
	};
}
