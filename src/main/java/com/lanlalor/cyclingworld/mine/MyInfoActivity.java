/*
 * Edits the signed-in user's profile. On creation the profile is fetched and fills the form, and
 * onReLoad routes the marks "get", "mobile" and "save" to a fetch or a save. Gender comes back
 * from SexActivity under request code 1 and is normalised by setSex. A phone change under request
 * code 2 fetches the profile again but updates only the mobile number, leaving unsaved edits
 * alone. A successful full fetch or a save copies the form fields into the application's user
 * data, and a successful save also closes the screen.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.Intent;
import android.os.Bundle;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 个人信息
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout close_rl, sex_rl, mobile_rl, password_rl;
	private TextView sex_text, mobile_text;
	private EditText realname_edit, idcard_edit, urgname_edit, urgmobile_edit;
	private Button save_button;
	private String sex = "0";// 0未设置 1男 2女

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info_layout);
		close_rl = (RelativeLayout) findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);
		sex_rl = (RelativeLayout) findViewById(R.id.sex_rl);
		sex_rl.setOnClickListener(this);
		mobile_rl = (RelativeLayout) findViewById(R.id.mobile_rl);
		mobile_rl.setOnClickListener(this);
		password_rl = (RelativeLayout) findViewById(R.id.password_rl);
		password_rl.setOnClickListener(this);
		sex_text = (TextView) findViewById(R.id.sex_text);
		mobile_text = (TextView) findViewById(R.id.mobile_text);
		realname_edit = (EditText) findViewById(R.id.realname_edit);
		idcard_edit = (EditText) findViewById(R.id.idcard_edit);
		urgname_edit = (EditText) findViewById(R.id.urgname_edit);
		urgmobile_edit = (EditText) findViewById(R.id.urgmobile_edit);
		save_button = (Button) findViewById(R.id.save_button);
		save_button.setOnClickListener(this);
		// The fetch runs only when validationToken accepts the mark.
		if (validationToken("get")) {
			onReLoad("get");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_rl:
			finish();
			break;
		case R.id.sex_rl:
			Intent intent = new Intent(this, SexActivity.class);
			// Passes the current value to the chooser; after setSex it is always "0", "1" or "2".
			intent.putExtra("sex", sex);
			startActivityForResult(intent, 1);
			break;
		case R.id.mobile_rl:
			startActivityForResult(new Intent(this, ChangePhoneActivity.class), 2);
			break;
		case R.id.password_rl:
			startActivity(new Intent(this, ChangePasswordActivity.class));
			break;
		case R.id.save_button:
			if (validationToken("save")) {
				onReLoad("save");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {// 选择性别
			// Any value other than "1" or "2" becomes "0" in setSex.
			setSex(data.getStringExtra("result"));
		} else if (requestCode == 2 && resultCode == RESULT_OK) {// 手机号已修改，只重新获取手机号，不覆盖未保存的修改
			if (validationToken("mobile")) {
				onReLoad("mobile");
			}
		}
	}

	@Override
	public void onReLoad(String mark) {
		super.onReLoad(mark);
		// Any other mark is ignored.
		if (mark.equals("get") || mark.equals("mobile")) {
			get_personal(mark);
		} else if (mark.equals("save")) {
			save_personal();
		}
	}

	/**
	 * Maps "1" and "2" to their labels and anything else to "0" with the unset label. An empty
	 * string from a missing field, for example, ends as "0".
	 */
	private void setSex(String sex) {
		this.sex = sex;
		if (sex.equals("1")) {
			sex_text.setText("男");
		} else if (sex.equals("2")) {
			sex_text.setText("女");
		} else {
			this.sex = "0";
			sex_text.setText("未设置");
		}
	}

	/***
	 * 获取个人信息
	 */
	private void get_personal(String mark) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl(Common.HTTP_GET_PERSONAL);
		exchangeBean.setPostContent(Common.getPostContent(map));
		// Both fetches call the same endpoint; the action string tells onAfterUIRun whether to
		// refill the whole form or only the mobile number.
		exchangeBean.setAction(mark.equals("get") ? "HTTP_GET_PERSONAL" : "HTTP_GET_MOBILE");
		exchangeBase.start(MyInfoActivity.this, exchangeBean);
	}

	/***
	 * 保存个人信息
	 */
	private void save_personal() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
		// Field values are trimmed. Key case, such as "Realname", matches the keys read back in
		// onAfterUIRun.
		map.put("sex", sex);
		map.put("Realname", realname_edit.getText().toString().trim());
		map.put("idcard", idcard_edit.getText().toString().trim());
		map.put("urgName", urgname_edit.getText().toString().trim());
		map.put("urgMobile", urgmobile_edit.getText().toString().trim());
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl(Common.HTTP_SAVE_PERSONAL);
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_SAVE_PERSONAL");
		exchangeBase.start(MyInfoActivity.this, exchangeBean);
	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		if (result != null && result.getCallBackContent() != null) {
			try {
				JSONObject json = new JSONObject(result.getCallBackContent());
				// Replies without code "1" change nothing on screen or in storage.
				if (json.optString("code", "").equals("1")) {
					if (result.getAction().equals("HTTP_GET_PERSONAL")) {
						JSONObject datas = json.optJSONObject("datas");
						if (datas != null) {
							// setSex turns a missing sex into "0".
							setSex(datas.optString("sex", ""));
							mobile_text.setText(datas.optString("mobile", ""));
							realname_edit.setText(datas.optString("Realname", ""));
							idcard_edit.setText(datas.optString("idcard", ""));
							urgname_edit.setText(datas.optString("urgName", ""));
							urgmobile_edit.setText(datas.optString("urgMobile", ""));
							CyclingWorldApplication.setUserData("mobile", datas.optString("mobile", ""));
							// Runs after the edits are filled, so the stored values are the
							// fetched ones, trimmed.
							saveUserData();
						}
					} else if (result.getAction().equals("HTTP_GET_MOBILE")) {
						JSONObject datas = json.optJSONObject("datas");
						// Only the mobile text and the stored mobile change, so the other fields
						// keep what the user typed.
						mobile_text.setText(datas.optString("mobile", ""));
						CyclingWorldApplication.setUserData("mobile", datas.optString("mobile", ""));
					} else if (result.getAction().equals("HTTP_SAVE_PERSONAL")) {
						// Stores the form as it stands now, which matches what was sent unless the
						// user edited during the request.
						saveUserData();
						// The toast uses the application context, which stays valid after the
						// activity finishes on the next line.
						ToastUtils.showTextToast(this.getApplicationContext(), json.optString("msg", ""));
						this.finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 报名时预填的信息
	 */
	private void saveUserData() {
		// Reads the current form text rather than any server reply, trimmed the same way
		// save_personal trims it.
		CyclingWorldApplication.setUserData("Realname", realname_edit.getText().toString().trim());
		CyclingWorldApplication.setUserData("idcard", idcard_edit.getText().toString().trim());
		CyclingWorldApplication.setUserData("urgName", urgname_edit.getText().toString().trim());
		CyclingWorldApplication.setUserData("urgMobile", urgmobile_edit.getText().toString().trim());
	}
}
