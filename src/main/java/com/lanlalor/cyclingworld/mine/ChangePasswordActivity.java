/*
 * Collects the current password and a new one typed twice, checks them locally and posts them to
 * the server's password-update endpoint. The text watcher selects the save button once all three
 * fields have text. A click on the selected button enforces the length and match rules and stores
 * the trimmed old and new passwords in fields. When validationToken("") passes, it calls
 * onReLoad(""), which sends them through updatepwd. onAfterUIRun reads the JSON reply and, on
 * success, saves the new password in user data and closes.
 */
package com.lanlalor.cyclingworld.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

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

/***
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout close_rl;
	private Button save_button;
	private EditText before_edittext;
	private EditText new_edittext;
	private EditText sure_edittext;
	/**
	 * Held in fields between onClick and onReLoad, because onReLoad gets only a mark.
	 */
	private String old_pwd = "";
	private String new_psd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password_layout);
		
		close_rl = (RelativeLayout) findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);
		save_button = (Button) findViewById(R.id.save_button);
		save_button.setOnClickListener(this);
		before_edittext = (ClearEditText) findViewById(R.id.before_edittext);
		new_edittext = (ClearEditText) findViewById(R.id.new_edittext);
		sure_edittext = (ClearEditText) findViewById(R.id.sure_edittext);
		before_edittext.addTextChangedListener(textWatcher);
		new_edittext.addTextChangedListener(textWatcher);
		sure_edittext.addTextChangedListener(textWatcher);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_rl:
			finish();
			break;
		case R.id.save_button:
			old_pwd = before_edittext.getText().toString().trim();
			new_psd = new_edittext.getText().toString().trim();
			String new_psd2 = sure_edittext.getText().toString().trim();
			// Clicks are ignored until the watcher has selected the button.
			if (save_button.isSelected()) {
				// Only the two new entries are length-checked, after trimming: "abcdefg" (7
				// characters) is rejected and "abcdefgh" passes. The old password is sent trimmed
				// but otherwise unchecked.
				if (new_psd.length() < 8) {
					ToastUtils.showTextToast(this, "密码不能少于8个字符！");
					return;
				}
				if (new_psd2.length() < 8) {
					ToastUtils.showTextToast(this, "密码不能少于8个字符！");
					return;
				}
				// Compared after trimming, so "abcdefgh" and "abcdefgh " count as equal.
				if (!new_psd.equals(new_psd2)) {
					ToastUtils.showTextToast(this, "两次密码输入不相同！");
					return;
				}
				if (validationToken("")) {
					onReLoad("");
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onReLoad(String mark) {
		super.onReLoad(mark);
		if (mark.equals("")) {
			updatepwd(old_pwd,new_psd);
		}
	}
	
	/***
	 * 修改密码
	 * @param new_pwd 新密码
	 */
	private void updatepwd(String old_pwd,String new_pwd) {
		// POST body built by Common.getPostContent from the stored access token plus old_pwd and
		// new_pwd.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
		map.put("old_pwd", old_pwd);
		map.put("new_pwd", new_pwd);
		
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikemem/updatepwd.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		// onAfterUIRun matches this action tag to recognise the reply.
		exchangeBean.setAction("HTTP_UPDATEPWD");
		
		HashMap<String, String> maptype = new HashMap<String, String>();
		maptype.put("clientType", "Android");
		exchangeBase.setOtherParameterMap(maptype);
		exchangeBase.start(ChangePasswordActivity.this,exchangeBean);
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
				String msg = json.optString("msg","");
				String code = json.optString("code","");
				if (code.equals("1")) {
					if (result.getAction().equals("HTTP_UPDATEPWD")) {
						// Stores the confirmation field's trimmed text as the saved password;
						// before sending, it passed the equality check against new_psd.
						CyclingWorldApplication.setUserData("password", sure_edittext.getText().toString().trim());
						ToastUtils.showTextToast(this.getApplicationContext(), msg);
						this.finish();
					}
				} else {
					// Any code other than "1" shows the server's "msg" and keeps the screen open
					// for another try.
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
			// Selects the save button once all three fields hold text; nothing in this watcher
			// deselects it.
			if (!TextUtils.isEmpty(before_edittext.getText().toString()) && 
					!TextUtils.isEmpty(new_edittext.getText().toString()) && 
					!TextUtils.isEmpty(sure_edittext.getText().toString())) {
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
}
