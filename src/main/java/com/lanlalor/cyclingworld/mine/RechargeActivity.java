/*
 * Lets the user enter a recharge amount and pay it through WeChat Pay. onCreate selects WeChat
 * (payType "2"), registers the app with the WeChat API and registers a receiver for "PAY_CODE"
 * broadcasts. A click on the recharge button or the Alipay row checks the amount and the installed
 * client, then onReLoad asks the server for an order. onAfterUIRun copies the order and signing
 * fields from the reply into payBean and passes them to WechatPayUtil.genPayReq with msgApi and
 * req. The receiver turns errCode into a success popup or a toast and is unregistered in
 * onDestroy, while the text watcher limits the amount to two decimals.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.teltetra.common.utils.StringUtil;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.teltetra.utils.LogUtil;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.bean.PayBean;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.popupwindow.RechargePopupWindow;
import com.lanlalor.cyclingworld.until.Utils;
import com.lanlalor.cyclingworld.until.wecharutil.Constants;
import com.lanlalor.cyclingworld.until.wecharutil.WechatPayUtil;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout close_rl,wechat_rl,alipay_layout;
	private EditText money_text;
	private Button recharge_button;
	private TextView wechat_text,alipay_text,remaining_text;
	/**
	 * Sent as pay_type; "2" takes the WeChat branch in onClick and onAfterUIRun, and any other
	 * value takes the Alipay branch of onClick.
	 */
	private String payType="0";
	/**
	 * Filled from the order reply and reused in the success popup text.
	 */
	private String order_no="";
	private RechargePopupWindow popupWindow;
	private Constants constants;
	/**
	 * IWXAPI 是第三方app和微信通信的openapi接口
	 */
	private IWXAPI msgApi;
	/**
	 * One request object, created in onCreate and filled by genPayReq on each order reply.
	 */
	private PayReq req;
	private PayBean payBean;
	private mBroadcastReceiver broadcase;
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Static, so its value is shared by every instance of this activity; it gates the Alipay
	 * branch of onClick.
	 */
	private static  boolean isAlipay=false;
	// 商户PID
	public static final String PARTNER = "";
	// 商户收款账号
	public static final String SELLER = "";
	// 商户私钥
	public static final String RSA_PRIVATE = "";
	// 支付宝公钥
	public static final String RSA_PUBLIC = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_layout);
		close_rl=(RelativeLayout)findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);
		wechat_rl=(RelativeLayout)findViewById(R.id.wechat_rl);
		wechat_rl.setOnClickListener(this);
		alipay_layout=(RelativeLayout)findViewById(R.id.alipay_layout);
		alipay_layout.setOnClickListener(this);
		recharge_button=(Button)findViewById(R.id.recharge_button);
		recharge_button.setOnClickListener(this);
		money_text=(EditText)findViewById(R.id.money_text);
		wechat_text=(TextView)findViewById(R.id.wechat_text);
		alipay_text=(TextView)findViewById(R.id.alipay_text);
		remaining_text=(TextView)findViewById(R.id.remaining_text);
		// The passed balance is shown with two decimals; for example, "12.5" becomes "12.50".
		if (getIntent().getStringExtra("remaining")!=null&&!TextUtils.isEmpty(getIntent().getStringExtra("remaining"))) {
			DecimalFormat df = new DecimalFormat("#0.00");
			remaining_text.setText("当前余额："+df.format(Double.parseDouble(getIntent().getStringExtra("remaining")))+"元");
		}
		money_text.addTextChangedListener(textWatcher);
		// WeChat is the default method, so the first recharge takes the WeChat branch.
		payType="2";
		wechat_text.setSelected(true);
		constants = new Constants();
        constants.init(this);
        payBean = new PayBean();
        // Created with a null app id, then registered with Constants.APP_ID on the next line.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp(Constants.APP_ID);
        req = new PayReq();
        broadcase = new mBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
        filter.addAction("PAY_CODE");
        // This registration is paired with the unregisterReceiver call in onDestroy.
        registerReceiver(broadcase, filter); 
	}
	@Override
	public void onClick(View v) {
		// The client check runs on every click, including clicks that do not pay.
		boolean IsWxAPI= WechatPayUtil.isWxAPP(msgApi);
		switch (v.getId()) {
		case R.id.close_rl:
			finish();
			break;
		case R.id.recharge_button:
		case R.id.alipay_layout:
			// The amount is checked for empty first, then for zero; for example, "0.0" parses to 0
			// and is refused.
			if(StringUtil.isNull(money_text.getText().toString().trim())){
				ToastUtils.showTextToast(RechargeActivity.this, "充值金额不能为空");
			}else if (Double.parseDouble(money_text.getText().toString().trim())==0) {
				ToastUtils.showTextToast(RechargeActivity.this, "充值金额不能为0");
			}else{
				if (payType.equals("2")) {
					LogUtil.e("", "=wxAPP=="+IsWxAPI);
					if (IsWxAPI) {
						if(validationToken("")) onReLoad("");
					}else {
						ToastUtils.showTextToast(RechargeActivity.this, "未安装微信客户端或者微信版本太低");
					}
					}else {
						if (isAlipay) {
							if(validationToken("")) onReLoad("");
						}else {
							ToastUtils.showTextToast(RechargeActivity.this, "未安装支付宝客户端或者支付宝版本太低");
						}
					}	
			}
			break;
		// A view in the success popup, which gets this activity as its click listener; it
		// dismisses the popup and closes the screen.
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
		// Only the empty mark requests a new order.
		if (mark.equals("")) {
			genrecharge_order();
		}
	}
	/**
	 * 获取充值订单信息
	 */
	private void genrecharge_order() {
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("access_token",CyclingWorldApplication.getUserData("access_token"));
		map.put("pay_type",payType);
		// The amount goes to the server as the trimmed text the user typed.
		map.put("trade_amount", money_text.getText().toString().trim());
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/wallet/genrecharge_order.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_GENRECHARGE_ORDER");
		HashMap<String, String> maptype = new HashMap<String, String>();
		maptype.put("clientType", "Android");
		// 添加http交易附加的头
		exchangeBase.setOtherParameterMap(maptype);
		exchangeBase.start(RechargeActivity.this, exchangeBean);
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
				JSONObject obj = new JSONObject(result.getCallBackContent());
				// A code of "1" marks a successful reply.
				if (obj.optString("code", "").equals("1")) {
					if(result.getAction().equals("HTTP_GENRECHARGE_ORDER")){
						JSONObject data=obj.optJSONObject("datas");
						if(data!=null){
							order_no=data.optString("order_no", "");
							String app_id=data.optString("app_id", "");
							String app_key=data.optString("app_key", "");
							String app_secret=data.optString("app_secret", "");
							String partner_id=data.optString("partner_id", "");
							String notify_url=data.optString("notify_url", "");
							String prepayId=data.optString("prepayId", "");
							String sign=data.optString("sign", "");
							String noncestr=data.optString("noncestr", "");
							String packageName=data.optString("packageName", "");
							String timestamp=data.optString("timestamp", "");
							System.out.println("==========order_no========"+order_no);
							// The order number is stored for any pay type; the WeChat fields below
							// are filled only when payType is "2".
							payBean.setOut_trade_no(order_no);
							if (payType.equals("2")) {
								payBean.setPartnerid(partner_id);
								payBean.setPackages(packageName);
								payBean.setPrepayid(prepayId);
								payBean.setNoncestr(noncestr);
								payBean.setSign(sign);
								payBean.setOut_trade_no(order_no);
								payBean.setTimestamp(timestamp);
								payBean.setAppid(app_id);
								// Builds the WeChat pay request from payBean using msgApi and the
								// shared req.
								WechatPayUtil.genPayReq(payBean, msgApi, req);
								}
						}
					}
				}else{
					String msg = obj.optString("msg", "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	}
	 /**
	  * Watches the amount field: the button's selected state follows whether the field is empty,
	  * and the field is kept to a valid amount of at most two decimals.
	  */
	 private TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(money_text.getText().toString())) {
					recharge_button.setSelected(false);
				}else{
					recharge_button.setSelected(true);
				}
				String value = money_text.getText().toString();
				if (!StringUtil.isNull(value)) {
					int posDot = value.lastIndexOf(".");
					
					// A lone dot is cleared. Calling setText inside onTextChanged runs this
					// watcher again on the new text.
					if (s.toString().equals(".")) {
						money_text.setText("");
					}else if (s.toString().equals("0.00")) {
						ToastUtils.showTextToast(RechargeActivity.this, "充值金额不可以低于0.01");
						money_text.setText("0.01");
						money_text.setSelection(money_text.getText().toString().trim().length());
					}
					else if (s.toString().equals("00")) {
						// A second leading zero is dropped, so "00" becomes "0".
						money_text.setText("0");
						money_text.setSelection(money_text.getText().toString().trim().length());
					}
					else if (!Utils.isAmountMoney(s.toString())) {
						int mlenght = value.indexOf(".") + 2;
						// Text that Utils.isAmountMoney rejects is cut two places after the dot;
						// for example, "3.456" has its dot at 1, and substring(0, 4) gives "3.45".
						money_text.setText(value.substring(0, value.indexOf(".") + 3));
		                money_text.setSelection(money_text.getText().toString().trim().length()); 
					}
				}
			}
		};
		/**
		 * 充值成功提示弹窗
		 */
		private void inti() {
			// The popup gets this activity as its listener, so its iknow_text click reaches
			// onClick.
			popupWindow=new RechargePopupWindow(RechargeActivity.this, this, "订单号  "+order_no);
			popupWindow.showAtLocation(close_rl, Gravity.CENTER, 0, 0);
		}
		/**
		 * 微信支付状态的广播接收器
		 */
		public class mBroadcastReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("PAY_CODE")) {
					// A broadcast without errCode reads as 0 and so shows the success popup; -1
					// and -2 show error and cancel toasts, and other codes do nothing.
					int i = intent.getIntExtra("errCode", 0);
						if (i == 0) {
							System.out.println("========intent.getAction()====" + intent.getAction());
							inti();
						}else if (i == -1) {
							ToastUtils.showTextToast(RechargeActivity.this, "支付错误");
						}else if (i == -2) {
							ToastUtils.showTextToast(RechargeActivity.this, "取消支付");
						}
				}	
			}
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Unregisters the receiver registered in onCreate.
			unregisterReceiver(broadcase);
		}
		
}
