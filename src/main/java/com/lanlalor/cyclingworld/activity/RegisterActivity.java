/*
 * Runs the sign-up screen: four input fields gate the confirm button, a verification code is
 * requested for the entered mobile number, and a successful sign-up stores the returned session
 * and opens the main screen. Each field edit goes through textWatcher, which marks register_button
 * selected only while all four fields are non-empty; onClick reads that flag before validating and
 * calling register. getcode and register both post through the inherited exchangeBase, and
 * onAfterUIRun tells their replies apart by action name. A code reply of "1" starts a 60-step
 * countdown in handler that keeps getcode_button disabled until it reaches zero.
 */
package com.lanlalor.cyclingworld.activity;

import android.content.Intent;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout close_rl;
	private Button register_button;// 确定
	private ClearEditText username_edittext;// 用户名
	private ClearEditText mobile_edittext;// 手机号码
	private ClearEditText code_edittext;// 验证码
	private TextView getcode_button;// 获取验证码
	private TextView user_books_text;// 用户协议
	private ClearEditText password_edittext;// 密码
	/**
	 * Toggles between masked and plain password; selected means the plain text is shown.
	 */
	private TextView view_text;// 显示密码
	/**
	 * Seconds left before a new code can be requested; set to 60 by a successful code reply and
	 * counted down by handler.
	 */
	private int btnTime = 0;// 计时数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_layout);
		user_books_text = (TextView) findViewById(R.id.user_books_text);
		user_books_text.setOnClickListener(this);
		close_rl = (RelativeLayout) findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);
		register_button = (Button) findViewById(R.id.register_button);
		getcode_button = (TextView) findViewById(R.id.getcode_button);
		getcode_button.setOnClickListener(this);
		register_button.setOnClickListener(this);
		// The selected state doubles as the all-fields-filled flag that the register case of
		// onClick checks; it starts unset.
		register_button.setSelected(false);
		username_edittext = (ClearEditText) findViewById(R.id.username_edittext);
		mobile_edittext = (ClearEditText) findViewById(R.id.mobile_edittext);
		code_edittext = (ClearEditText) findViewById(R.id.code_edittext);
		password_edittext = (ClearEditText) findViewById(R.id.password_edittext);
		username_edittext.addTextChangedListener(textWatcher);
		mobile_edittext.addTextChangedListener(textWatcher);
		code_edittext.addTextChangedListener(textWatcher);
		password_edittext.addTextChangedListener(textWatcher);

		view_text = (TextView) findViewById(R.id.view_text);
		view_text.setOnClickListener(this);
		view_text.setSelected(false);
		// Stays hidden until textWatcher finds all four fields filled.
		view_text.setVisibility(View.GONE);
		password_edittext
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_rl:
			finish();
			break;
		case R.id.getcode_button:
			// Network, emptiness and format are checked in that order, so an empty number while
			// offline only gets the network toast.
			if (MobileUtils.isNetworkAvailable(this)) {
				String phone = mobile_edittext.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					ToastUtils.showTextToast(getApplicationContext(),
							"请输入手机号码");
				} else if (!MobileUtils.checkMobile(phone)) {
					ToastUtils.showTextToast(getApplicationContext(),
							"手机号码格式错误，请重新输入");
				} else {
					getcode(phone);
				}
			} else {
				ToastUtils.showTextToast(getApplicationContext(), "当前网络不可用！");
			}
			break;
		case R.id.view_text:
			// Each click flips the selected state and swaps the transformation to match.
			if (view_text.isSelected()) {
				view_text.setSelected(false);
				password_edittext
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				// Puts the cursor back after the last character once the transformation has been
				// swapped.
				password_edittext.setSelection(password_edittext.getText()
						.toString().length());
			} else {
				view_text.setSelected(true);
				password_edittext
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				password_edittext.setSelection(password_edittext.getText()
						.toString().length());
			}
			break;
		case R.id.user_books_text:
			Intent intent = new Intent(this, UserBooksActivity.class);
			startActivity(intent);
			break;
		case R.id.register_button:
			String username = username_edittext.getText().toString();
			String mobile = mobile_edittext.getText().toString();
			String code = code_edittext.getText().toString();
			String password = password_edittext.getText().toString();
			// Clicks while any field is empty do nothing, not even a toast.
			if (register_button.isSelected()) {
				// Checks stop at the first failure: a 3-character name with password "abc123"
				// passes the name check, then fails on length (6 < 8) before the letter/digit
				// check runs. The mobile number and code only need to be non-empty here.
				if (username.length() < 2) {
					ToastUtils.showTextToast(this,"用户名不能少于2个字符！");
				} else if (password.length() < 8) {
					ToastUtils.showTextToast(this,"密码不能少于8个字符！");
				} else if (!MobileUtils.isLetterDigit(password_edittext
						.getText().toString())) {
					ToastUtils.showTextToast(this,"密码必须为数字和字母组合！");
				} else {
					register(username, mobile, code, password);
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * One watcher is shared by all four fields; it rechecks every field on each change instead of
	 * tracking which one changed.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reset first, so clearing any field hides the password toggle and unselects the
			// confirm button.
			view_text.setVisibility(View.GONE);
			register_button.setSelected(false);
			if (!TextUtils
					.isEmpty(username_edittext.getText().toString())
					&& !TextUtils.isEmpty(mobile_edittext.getText().toString())
					&& !TextUtils.isEmpty(code_edittext.getText().toString())
					&& !TextUtils.isEmpty(password_edittext.getText()
							.toString())) {
				view_text.setVisibility(View.VISIBLE);
				register_button.setSelected(true);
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

	/**
	 * Sends the number as the mobile parameter; the reply comes back to onAfterUIRun under the
	 * action HTTP_GETVALIDCODE.
	 */
	private void getcode(String phone) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", phone);
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/register/getvalidcode.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_GETVALIDCODE");
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, exchangeBean);
	}

	/**
	 * Posts the four fields under the server's parameter names, with clientType=Android as an
	 * extra parameter; the reply arrives under HTTP_REGISTER.
	 */
	private void register(String user_name, String mobile, String valid_code,
			String password) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		map.put("password", password);
		map.put("validCode", valid_code);
		map.put("memberName", user_name);
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikemem/register.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_REGISTER");
		HashMap<String, String> maptype = new HashMap<String, String>();
		maptype.put("clientType", "Android");
		exchangeBase.setOtherParameterMap(maptype);
		exchangeBase.start(this, exchangeBean);
	}

	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		// A null result or body is ignored silently; a body that is not valid JSON is only logged
		// by the catch and nothing is shown.
		if (null != result && result.getCallBackContent() != null) {
			JSONObject json;
			JSONObject datas;
			try {
				if (result.getAction().equals("HTTP_GETVALIDCODE")) {
					json = new JSONObject(result.getCallBackContent());
					String code = json.optString("code", "");
					if (code.equals("1")) {
						// The button is disabled before the countdown starts, so no second request
						// can be sent until handler enables it again.
						getcode_button.setEnabled(false);
						btnTime = 60;
						handler.sendEmptyMessage(0);
					} else {
						String msg = json.optString("msg", "");
						ToastUtils.showTextToast(getApplicationContext(), msg);
					}
				} else if (result.getAction().equals("HTTP_REGISTER")) {
					json = new JSONObject(result.getCallBackContent());
					// The server message is shown whatever the code, success included.
					String msg = json.optString("msg", "");
					ToastUtils.showTextToast(getApplicationContext(), msg);
					String code = json.optString("code", "");
					if (code.equals("1")) {
						// The result is set as soon as code is "1", but the session is stored and
						// the screen closed only when a datas object is present.
						setResult(RESULT_OK);
						datas = json.optJSONObject("datas");
						if (datas != null) {
							String expires_in = datas.optString("expires_in",
									"");
							String refresh_token = datas.optString(
									"refresh_token", "");
							String push_key = datas.optString("push_key", "");
							String access_token = datas.optString(
									"access_token", "");
							String member_id = datas
									.optString("member_id", "");
							String member_name = datas.optString("member_name",
									"");
							CyclingWorldApplication.setUserData("loginName",
									member_name);
							// The stored password is taken from the input field, not from the
							// reply.
							CyclingWorldApplication.setUserData("password",
									password_edittext.getText().toString());
							CyclingWorldApplication.setUserData("push_key",
									push_key);
							CyclingWorldApplication.setUserData("memberId",
									member_id);
							CyclingWorldApplication.setUserData("access_token",
									access_token);
							CyclingWorldApplication.setUserData("refresh_token",
									refresh_token);
							CyclingWorldApplication.setUserData("expires_in",
									expires_in);
							// Records the current time in milliseconds, as text, next to
							// expires_in.
							CyclingWorldApplication.setUserData(
									"Last_update_time", "" + System.currentTimeMillis());
							CyclingWorldApplication.getInstance()
									.setJpushAlias();
							Intent intent = new Intent(this, MainActivity.class);
							startActivity(intent);
							finish();
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Drives the countdown: each message 0 shows btnTime, posts itself again one second later and
	 * then decrements. Starting from 60, the button reads 60 down to 1 over 60 ticks, and the tick
	 * that finds 0 enables it again with the resend text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (btnTime > 0) {
					getcode_button.setText(btnTime + "S后重新发送");
					handler.sendEmptyMessageDelayed(0, 1000);
					btnTime--;
				} else {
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
