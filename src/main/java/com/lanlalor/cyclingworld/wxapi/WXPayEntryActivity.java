/*
 * Entry activity that receives a payment result from the WeChat SDK and passes it on as a
 * broadcast.
 */
package com.lanlalor.cyclingworld.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanlalor.cyclingworld.until.wecharutil.Constants;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调，以广播PAY_CODE通知充值界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleIntent reads the launching intent and, when it holds a response, calls back onResp
		// on this activity.
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		// Receivers of action PAY_CODE get resp.errCode as the int extra errCode. The activity
		// then finishes, having shown no layout of its own.
		Intent intent = new Intent("PAY_CODE");
		intent.putExtra("errCode", resp.errCode);
		sendBroadcast(intent);
		finish();
	}
}
