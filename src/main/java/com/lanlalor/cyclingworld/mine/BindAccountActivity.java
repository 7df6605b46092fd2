/*
 * Lets the user enter an account number and name for a payment type chosen by the "FLAG" intent
 * extra, then posts them to the server's bind-account endpoint. onCreate maps FLAG to pay_type
 * ("alipay" gives "1", "wechat" gives "2"). For type "2" it also prefills both fields from stored
 * user data and shows the bound label. A click on the selected button checks the fields, captures
 * them and calls onReLoad("") once validationToken("") passes; onReLoad sends the request, and
 * onAfterUIRun handles the JSON reply. The button's selected state is the ready flag shared by the
 * text watcher, onCreate and onClick.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.Intent;
import android.os.Bundle;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 绑定微信、支付宝
 */
public class BindAccountActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout close_rl;
	private Button bind_button;
	private TextView bind_type_text;
	private TextView title_text;
	private EditText accountName;
	private EditText accountNo;
	/**
	 * Intent extra read in onCreate; only the values "alipay" and "wechat" set pay_type.
	 */
	private String FLAG = "";
	/**
	 * Server code for the account kind, "1" or "2", sent as pay_type and checked again in
	 * onAfterUIRun to decide whether to cache the account locally.
	 */
	private String pay_type;
	/**
	 * Trimmed inputs captured on click and kept as fields because onReLoad receives only a mark
	 * string, not the values themselves.
	 */
	private String Nostring;
	private String Namestring = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FLAG = getIntent().getStringExtra("FLAG");
		setContentView(R.layout.activity_bind_wechat_layout);
		
		close_rl = (RelativeLayout) findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);
		bind_button = (Button) findViewById(R.id.bind_button);
		bind_button.setOnClickListener(this);
		bind_type_text = (TextView) findViewById(R.id.bind_type_text);
		title_text = (TextView) findViewById(R.id.title_text);
		accountName = (EditText) findViewById(R.id.accountName);
		accountNo = (EditText) findViewById(R.id.accountNo);
		accountName.addTextChangedListener(textWatcher);
		accountNo.addTextChangedListener(textWatcher);
		
		if (FLAG.equals("alipay")) {
			bind_type_text.setText("支付宝账号");
			title_text.setText("支付宝");
			pay_type = "1";
		} else if (FLAG.equals("wechat")) {
			bind_type_text.setText("微信号");
			title_text.setText("微信支付");
			pay_type = "2";
		}
		
		// The watcher is attached before these setText calls, so filling accountName in the second
		// branch makes the watcher see both fields non-empty and select the button. The
		// setSelected(false) and label that follow must come after setText to override that and
		// leave the bound state showing.
		if (pay_type.equals("2") && !TextUtils.isEmpty(CyclingWorldApplication.getUserData("accountNo"))) {
			accountNo.setText(CyclingWorldApplication.getUserData("accountNo"));
			bind_button.setSelected(false);
			bind_button.setText("已绑定");
		}	
		if (pay_type.equals("2") && !TextUtils.isEmpty(CyclingWorldApplication.getUserData("accountName"))) {
			accountName.setText(CyclingWorldApplication.getUserData("accountName"));
			bind_button.setSelected(false);
			bind_button.setText("已绑定");
		}	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_rl:
			finish();
			break;
		case R.id.bind_button:
			Nostring = accountNo.getText().toString().trim();
			Namestring = accountName.getText().toString().trim();
			// Clicks do nothing unless the watcher has selected the button.
			if (bind_button.isSelected()) {
				// These emptiness checks test the untrimmed field text, while the values sent are
				// the trimmed copies taken just above.
				if (TextUtils.isEmpty(accountName.getText().toString())) {
					ToastUtils.showTextToast(this, "请填写账户名！");
					return;
				}
				if (TextUtils.isEmpty(accountNo.getText().toString())) {
					ToastUtils.showTextToast(this, "请填写账户！");
					return;
				}
				// The request goes out only when validationToken accepts the empty mark; onReLoad
				// routes that mark to bind_account.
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
			bind_account(Nostring,Namestring);
		}
	}
	
	/***
	 * 绑定支付宝、微信
	 */
	private void bind_account(String Nostring, String Name) {
		// Form fields are the stored access token, pay_type and the two account values, encoded
		// into the POST body by Common.getPostContent.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
		map.put("pay_type", pay_type);
		map.put("accountNo", Nostring);
		map.put("accountName", Name);
		
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/wallet/bind_account.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		// onAfterUIRun matches this action tag to recognise the reply to this request.
		exchangeBean.setAction("HTTP_BIND_ACCOUNT");
		
		HashMap<String, String> maptype = new HashMap<String, String>();
		// Extra parameter map handed to exchangeBase with the request, marking the client as
		// Android.
		maptype.put("clientType", "Android");
		exchangeBase.setOtherParameterMap(maptype);
		exchangeBase.start(BindAccountActivity.this,exchangeBean);
	}
	
	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
	}
	
	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		// Replies without callback content are ignored. A "code" of "1" means success, and any
		// other code shows the server's "msg" and keeps the screen open.
		if(result != null && result.getCallBackContent() != null) {
			try {
				JSONObject json = new JSONObject(result.getCallBackContent());
				String msg = json.optString("msg","");
				String code = json.optString("code","");
				if (code.equals("1")) {
					if (result.getAction().equals("HTTP_BIND_ACCOUNT")) {
						if (pay_type.equals("2")) { // accountNo/accountName hold the WeChat account
							// Caches the trimmed field text so the next onCreate for type "2" can
							// prefill it and show the bound state.
							CyclingWorldApplication.setUserData("accountNo", accountNo.getText().toString().trim());
							CyclingWorldApplication.setUserData("accountName", accountName.getText().toString().trim());
						}
						ToastUtils.showTextToast(this.getApplicationContext(), msg);
						
						// Returns RESULT_OK with extra "result" set to "OK" to the calling screen
						// before closing.
						Intent intent = new Intent();
						intent.putExtra("result", "OK");
						setResult(RESULT_OK, intent);
						this.finish();
					}
				} else {
					ToastUtils.showTextToast(this.getApplicationContext(), msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Selects the button and sets its label once both fields hold text; editing a prefilled
	 * account therefore replaces the bound label set in onCreate.
	 */
	private TextWatcher textWatcher = new TextWatcher() {			
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {	
			if (!TextUtils.isEmpty(accountNo.getText().toString()) && 
					!TextUtils.isEmpty(accountName.getText().toString())) {
				bind_button.setSelected(true);
				bind_button.setText("立即绑定");		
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
