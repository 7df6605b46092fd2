/*
 * Checks that WeChat can take a payment, and turns a server order into a PayReq that is sent
 * straight away.
 */
package com.lanlalor.cyclingworld.until.wecharutil;

import com.lanlalor.cyclingworld.bean.PayBean;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 微信支付
 */
public class WechatPayUtil {

	/**
	 * 是否安装了支持支付的微信
	 */
	public static boolean isWxAPP(IWXAPI msgApi) {
		return msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();
	}

	/**
	 * 服务器下单结果填入支付请求并调起微信支付
	 */
	public static void genPayReq(PayBean payBean, IWXAPI msgApi, PayReq req) {
		// Fields are copied unchanged, sign included, and nothing is computed here; the package
		// field maps to packageValue.
		req.appId = payBean.getAppid();
		req.partnerId = payBean.getPartnerid();
		req.prepayId = payBean.getPrepayid();
		req.packageValue = payBean.getPackages();
		req.nonceStr = payBean.getNoncestr();
		req.timeStamp = payBean.getTimestamp();
		req.sign = payBean.getSign();
		msgApi.sendReq(req);
	}
}
