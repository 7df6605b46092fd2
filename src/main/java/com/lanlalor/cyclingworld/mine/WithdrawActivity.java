/*
 * Lets the user ask to withdraw part of their wallet balance. onCreate reads the balance from the
 * "remaining" intent extra. A text watcher corrects what is typed in the amount field and turns
 * the withdraw button's selected state on or off. onClick checks the amount against the balance,
 * and once validationToken passes, onReLoad with an empty mark posts the request through
 * exchangeBase. onAfterUIRun parses the JSON reply and shows a popup with the order id on success
 * or the server message otherwise; a click on iknow_text then dismisses the popup and finishes the
 * screen.
 */
package com.lanlalor.cyclingworld.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.utils.StringUtil;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.popupwindow.RechargePopupWindow;
import com.lanlalor.cyclingworld.until.Utils;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {

	private TextView wechat_accout_text;// 微信号账户
	private TextView check;// 选择框
	private EditText money_edittext;
	private TextView remaining_text;// 余额
	private Button withdraw_button;// 提现
	private RelativeLayout close_rl;// 关闭
	/**
	 * Balance parsed from the intent extra; it stays 0 when the extra is missing or empty, so any
	 * positive amount then fails the balance check.
	 */
	private double remaining_amount = 0;// 用户余额
	private RelativeLayout wechat_rl;// 微信

	/**
	 * Created only after a successful withdrawal reply; onClick dismisses it on the iknow_text
	 * click.
	 */
	private RechargePopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_layout);
		close_rl = (RelativeLayout) findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);
		wechat_rl = (RelativeLayout) findViewById(R.id.wechat_rl);
		wechat_rl.setOnClickListener(this);
		withdraw_button = (Button) findViewById(R.id.withdraw_button);
		withdraw_button.setOnClickListener(this);
		wechat_accout_text = (TextView) findViewById(R.id.wechat_accout_text);
		remaining_text = (TextView) findViewById(R.id.remaining_text);
		check = (TextView) findViewById(R.id.check);
		// The check mark starts selected and no code here changes it.
		check.setSelected(true);
		money_edittext = (EditText) findViewById(R.id.money_edittext);
		money_edittext.addTextChangedListener(textWatcher);
		// Both tests guard parseDouble, which needs a decimal number string; with no extra, the
		// balance and account labels keep their layout text.
		if (getIntent().getStringExtra("remaining") != null && !TextUtils.isEmpty(getIntent().getStringExtra("remaining"))) {
			remaining_amount = Double.parseDouble(getIntent().getStringExtra("remaining"));
			// "#0.00" gives at least one integer digit and exactly two decimals, e.g. 5 becomes
			// "5.00" and 0.5 becomes "0.50".
			DecimalFormat df = new DecimalFormat("#0.00");

			remaining_text.setText("当前余额：" + df.format(remaining_amount) + "元");
			wechat_accout_text.setText("微信账号：" + CyclingWorldApplication.getUserData("accountNo"));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.close_rl:// 关闭
				finish();
				break;
			case R.id.withdraw_button:// 提现
				// The watcher selects the button only while the field has text, so a tap with an
				// empty field does nothing.
				if (withdraw_button.isSelected()) {
					// Checks run in order: above balance, blank, then zero; with a balance of
					// 10.00, "12" gets the first toast and "0" the third.
					if (Double.parseDouble(money_edittext.getText().toString().trim()) > remaining_amount) {
						ToastUtils.showTextToast(this, "提现金额不能大于当前余额！请重新输入！");
					} else if (StringUtil.isNull(money_edittext.getText().toString().trim())) {
						ToastUtils.showTextToast(this, "提现金额不能为空");
					} else if (Double.parseDouble(money_edittext.getText().toString().trim()) == 0) {
						ToastUtils.showTextToast(this, "提现金额不能为0");
					} else {
						// The empty mark passed here is the one onReLoad needs before it sends the
						// request.
						if (validationToken("")) {
							onReLoad("");
						}
					}
				}
				break;
			case R.id.wechat_rl:
				ToastUtils.showTextToast(this, "已为您选择微信提现！");
				break;
			case R.id.iknow_text:
				popupWindow.dismiss();
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onReLoad(String mark) {
		super.onReLoad(mark);
		// Only the empty mark sends the withdrawal; any other mark just runs the base class
		// handling.
		if (mark.equals("")) {
			draw_apply();
		}
	}

	private void draw_apply() {
		// Fields are turned into the POST body by Common.getPostContent; pay_type is always "2".
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
		map.put("pay_type", "2");
		// Concatenating the parsed double sends Java's double text, so "5" goes out as "5.0" and
		// "12.30" as "12.3".
		map.put("trade_amount", "" + Double.parseDouble(money_edittext.getText().toString().trim()));

		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/wallet/draw_apply.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		// The action tag is how onAfterUIRun tells this reply apart from others that reach the
		// same callback.
		exchangeBean.setAction("HTTP_DRAW_APPLY");
		HashMap<String, String> maptype = new HashMap<String, String>();
		maptype.put("clientType", "Android");
		// clientType is handed to exchangeBase apart from the POST body, before start is called.
		exchangeBase.setOtherParameterMap(maptype);
		exchangeBase.start(this, exchangeBean);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		// A null reply or body is ignored, and a body that is not valid JSON only has its
		// exception printed.
		if (result != null && result.getCallBackContent() != null) {
			try {
				JSONObject json = new JSONObject(result.getCallBackContent());
				String msg = json.optString("msg", "");
				// Only code "1" counts as success; any other code, including a missing one, toasts
				// msg, which may be an empty string.
				if (json.optString("code", "").equals("1")) {
					if (result.getAction().equals("HTTP_DRAW_APPLY")) {
						JSONObject datas = json.optJSONObject("datas");
						// A success reply without a datas object shows nothing.
						if (datas != null) {
							String orderId = datas.optString("orderId", "");

							// The activity is both the popup's context and its click listener, so
							// clicks from the popup arrive in onClick.
							popupWindow = new RechargePopupWindow(this, this, "订单号  " + orderId);
							popupWindow.SetText("提现请求已提交，预计7个工作日内到账，请耐心等待！");
							popupWindow.showAtLocation(close_rl, Gravity.CENTER, 0, 0);
						}
					}
				} else {
					ToastUtils.showTextToast(getApplicationContext(), msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 输入框变化监听器 */
	private TextWatcher textWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// Keeps the withdraw button's selected state in step with whether the field is empty;
			// onClick relies on this.
			if (!TextUtils.isEmpty(money_edittext.getText().toString())) {
				withdraw_button.setSelected(true);
			} else {
				withdraw_button.setSelected(false);
			}

			String amount = money_edittext.getText().toString();

			// Each branch below calls setText, which fires this watcher again with the corrected
			// text.
			if (!StringUtil.isNull(amount)) {
				int position = amount.lastIndexOf(".");

				// A lone dot is wiped, so the amount cannot start with a decimal point.
				if (s.toString().equals(".")) {
					money_edittext.setText("");
				} else if (s.toString().equals("0.00")) {
					ToastUtils.showTextToast(WithdrawActivity.this, "提现金额不可以低于0.01");
					money_edittext.setText("0.01");
					money_edittext.setSelection(money_edittext.getText().toString().trim().length());
				} else if (s.toString().equals("00")) {
					money_edittext.setText("0");
					money_edittext.setSelection(money_edittext.getText().toString().trim().length());
				} else if (!Utils.isAmountMoney(s.toString())) {
					int i = amount.indexOf(".") + 2;
					money_edittext.setText(amount.substring(0, amount.indexOf(".") + 3));
					money_edittext.setSelection(money_edittext.getText().toString().trim().length());
				}
			}
		}
	};
}
