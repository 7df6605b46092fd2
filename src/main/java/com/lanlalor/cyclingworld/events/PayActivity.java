/*
 * Shows the price of an activity application against the user's wallet balance and lets the user
 * pay it from the wallet. The id, balance and price arrive as intent extras. The pay button's
 * selected state records whether the balance covers the price. It is set in onCreate and
 * recomputed whenever a wallet-info response arrives, which onResume requests each time the screen
 * returns. A tap on the pay button goes through validationToken and onReLoad to a payment request.
 * onAfterUIRun then tells the two replies apart by their action string.
 */
package com.lanlalor.cyclingworld.events;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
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
import com.lanlalor.cyclingworld.mine.RechargeActivity;
import com.lanlalor.cyclingworld.popupwindow.LoginOutTipsPopupWindow;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout close_rl;
	private TextView my_payaccount_text, walletamount_text, payPrice_text;
	private Button pay_button;
	/**
	 * All three values come straight from intent extras. walletAmount is overwritten by each
	 * successful wallet-info reply.
	 */
	private String id = "", walletAmount = "", payPrice = "";
	/**
	 * The popup is built with this activity as its click listener, so its iknow_text click arrives
	 * in onClick below.
	 */
	private LoginOutTipsPopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_layout);

		close_rl = (RelativeLayout) findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);

		pay_button = (Button) findViewById(R.id.pay_button);
		pay_button.setOnClickListener(this);

		my_payaccount_text = (TextView) findViewById(R.id.my_payaccount_text);
		my_payaccount_text.setOnClickListener(this);

		id = getIntent().getStringExtra("id");
		walletAmount = getIntent().getStringExtra("walletAmount");
		payPrice = getIntent().getStringExtra("payPrice");
		payPrice_text = (TextView) findViewById(R.id.payPrice_text);
		walletamount_text = (TextView) findViewById(R.id.walletamount_text);
		payPrice_text.setText(payPrice);
		walletamount_text.setText(walletAmount);
		popupWindow = new LoginOutTipsPopupWindow(this, this,
				"支付已经完成，您的申请已经提交成功  请耐心等待审核！");
		// Both extras must parse as floats. Example: a balance of "50" against a price of "80"
		// gives 50 >= 80 false, so the button is deselected and a tap only shows a toast.
		if (Float.parseFloat(walletAmount) >= Float.parseFloat(payPrice)) {
			pay_button.setSelected(true);
			pay_button.setText("立即支付");
		} else {
			pay_button.setSelected(false);
			pay_button.setText("余额不足");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The mark passed here decides the branch in onReLoad. "walletinfo" refreshes the balance,
		// for example after the user returns from RechargeActivity.
		if (validationToken("walletinfo")) {
			onReLoad("walletinfo");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_rl:
			finish();
			break;
		// Dismisses the success popup and closes the screen, which ends the flow after a completed
		// payment.
		case R.id.iknow_text:
			popupWindow.dismiss();
			finish();
			break;
		case R.id.my_payaccount_text:
			Intent intent = new Intent(this, RechargeActivity.class);
			intent.putExtra("remaining", walletAmount);
			startActivity(intent);
			break;
		case R.id.pay_button:
			// Selected means the last known balance covers the price. An empty mark routes
			// onReLoad to apply_payment.
			if (pay_button.isSelected()) {
				if (validationToken("")) {
					onReLoad("");
				}
			} else
				ToastUtils.showTextToast(this, "余额不足请充值！");
			break;
		default:
			break;
		}

	}

	@Override
	public void onReLoad(String mark) {
		super.onReLoad(mark);
		// The marks used in this class are "" for payment and "walletinfo" for the balance
		// refresh. Any other mark does nothing beyond the superclass.
		if (mark.equals("")) {
			apply_payment();
		} else if (mark.equals("walletinfo")) {
			walletinfo();
		}

	}

	private void walletinfo() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token",
				CyclingWorldApplication.getUserData("access_token"));

		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl(Common.HTTP_WALLETINFO);
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_WALLETINFO");
		HashMap<String, String> maptype = new HashMap<String, String>();
		maptype.put("clientType", "Android");
		// Sets the extra parameter map on the shared exchangeBase before each start call.
		exchangeBase.setOtherParameterMap(maptype);
		exchangeBase.start(this, exchangeBean);
	}

	private void apply_payment() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token",
				CyclingWorldApplication.getUserData("access_token"));
		map.put("id", id);
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl(Common.HTTP_APPLY_PAYMENT);
		exchangeBean.setPostContent(Common.getPostContent(map));
		// The action string is the only thing onAfterUIRun uses to tell a payment reply from a
		// wallet-info reply.
		exchangeBean.setAction("HTTP_APPLY_PAYMENT");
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
		if (result != null && result.getCallBackContent() != null) {
			try {
				JSONObject json = new JSONObject(result.getCallBackContent());
				String code = json.optString("code", "");
				// A code of "1" counts as success. Any other code, or a missing one (the default
				// is ""), shows the server's msg as a toast.
				if (code.equals("1")) {
					if (result.getAction().equals("HTTP_APPLY_PAYMENT")) {
						JSONObject datas = json.optJSONObject("datas");
						popupWindow.showAtLocation(pay_button, Gravity.CENTER,
								0, 0);
					} else if (result.getAction().equals(
							"HTTP_WALLETINFO")) {
						JSONObject datas = json.optJSONObject("datas");
						if (datas != null) {
							walletAmount = datas.optString("walletAmount", "");
							walletamount_text.setText(walletAmount);
							// An empty or non-numeric walletAmount makes parseFloat throw
							// NumberFormatException. That is caught below, and the button keeps
							// its previous state.
							if (Float.parseFloat(walletAmount) >= Float
									.parseFloat(payPrice)) {
								pay_button.setSelected(true);
								pay_button.setText("立即支付");
							} else {
								pay_button.setSelected(false);
								pay_button.setText("余额不足");
							}
						}
					}

				} else {
					String msg = json.optString("msg", "");
					ToastUtils.showTextToast(getApplicationContext(), msg);
				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

}
