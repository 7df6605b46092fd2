/*
 * Shows the payout account screen, with Alipay and WeChat rows and a bound/unbound label. onCreate
 * wires the close button and both rows to the single onClick, then sets the label from the stored
 * "accountNo" value. Each row opens BindAccountActivity with a "FLAG" extra and request code 1000,
 * and the returned result is not read here. Instead, onResume re-checks "accountNo" so the label
 * is current when the user comes back from binding.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseActivity;

/**
 * @ClassName: PayAccountActivity
 * @Description:支付帐号（收款帐号）界面
 */
public class PayAccountActivity extends BaseActivity implements View.OnClickListener {
	/*************************************** UI ***************************************/
	private RelativeLayout close_rl; // 关闭按钮
	private RelativeLayout alipay_rl;// 支付宝
	private RelativeLayout wechat_rl;// 微信
	/**
	 * Shows only whether "accountNo" has a value, not which account type it belongs to.
	 */
	private TextView bind_status;// 绑定状态 
			
	/*************************************** init ***************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_account_layout);
		
		// 关闭按钮
		close_rl = (RelativeLayout) findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);
		// 支付宝
		alipay_rl = (RelativeLayout) findViewById(R.id.alipay_rl);
		alipay_rl.setOnClickListener(this);
		// 微信
		wechat_rl = (RelativeLayout) findViewById(R.id.wechat_rl);
		wechat_rl.setOnClickListener(this);
		
		// 绑定状态 
		bind_status = (TextView) findViewById(R.id.bind_status);

		// The status label sits in the WeChat row; "accountNo" holds the WeChat account.
		if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("accountNo"))) {
			bind_status.setText("未绑定");
			bind_status.setTextColor(getResources().getColor(R.color.text_hint));
		} else {
			bind_status.setText("已绑定");
			bind_status.setTextColor(getResources().getColor(R.color.text_blue));
		}
	}
	
	/*************************************** 监听 ***************************************/
	@Override
	public void onClick(View v) {
		Intent intent;
		// All three clickable rows share this listener and are told apart by view id.
		switch (v.getId()) {
		case R.id.close_rl: // 关闭按钮
			finish();
			break;

		case R.id.alipay_rl: // 支付宝
			intent = new Intent(PayAccountActivity.this, BindAccountActivity.class);
			// Both rows open the same screen, and this extra alone tells it which account type to
			// bind.
			intent.putExtra("FLAG", "alipay");
			startActivityForResult(intent, 1000);
			break;
		
		case R.id.wechat_rl: // 微信
			intent = new Intent(PayAccountActivity.this, BindAccountActivity.class);
			intent.putExtra("FLAG", "wechat");
			startActivityForResult(intent, 1000);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns to the foreground, so a binding saved in
		// BindAccountActivity shows here without reopening the screen. TextUtils.isEmpty treats
		// null and "" alike as unbound.
		if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("accountNo"))) {
			bind_status.setText("未绑定");
			bind_status.setTextColor(getResources().getColor(R.color.text_hint));
		} else {
			bind_status.setText("已绑定");
			bind_status.setTextColor(getResources().getColor(R.color.text_blue));
		}
	}
	

}
