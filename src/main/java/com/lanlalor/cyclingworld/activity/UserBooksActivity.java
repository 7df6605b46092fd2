/*
 * Shows the user agreement: onCreate wires up the close button and the WebView, then getprotocol
 * asks the server for the agreement through the inherited exchangeBase. onAfterUIRun handles the
 * reply. With code "1" it renders datas.protocol.content as HTML in the WebView; otherwise it
 * toasts the server message.
 */
package com.lanlalor.cyclingworld.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.exchange.Common;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户协议
 */
public class UserBooksActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout close_rl;// 关闭
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userbooks_layout);
		close_rl = (RelativeLayout) findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview);
		// Sets the default text encoding for the page; the agreement HTML is also loaded as UTF-8
		// below.
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		getprotocol();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_rl:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void getprotocol() {// 获取用户协议
		// The request carries no parameters, so the map stays empty.
		HashMap<String, String> map = new HashMap<String, String>();
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/register/getprotocol.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_GETPROTOCOL");
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, exchangeBean);
	}

	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		// Null results or bodies are skipped; a body that is not valid JSON is only logged by the
		// catch.
		if (null != result && result.getCallBackContent() != null) {
			JSONObject json;
			JSONObject datas;
			try {
				if (result.getAction().equals("HTTP_GETPROTOCOL")) {
					json = new JSONObject(result.getCallBackContent());
					String code = json.optString("code", "");
					if (code.equals("1")) {
						datas = json.optJSONObject("datas");
						JSONObject protocol = datas.optJSONObject("protocol");
						// With no protocol object the WebView stays blank and no message is shown.
						if (protocol != null) {
							String content = protocol.optString("content", "");
							// Loads the content with a null base URL and a null history URL, so
							// the agreement is shown as a standalone HTML page.
							webView.loadDataWithBaseURL(null, content, "text/html","UTF-8",null);
						}
					}else{
						String msg = json.optString("msg", "");
						ToastUtils.showTextToast(getApplicationContext(), msg);
					}
				} else if (result.getAction().equals("HTTP_REGISTER")) {
					json = new JSONObject(result.getCallBackContent());
					String msg = json.optString("msg", "");
					ToastUtils.showTextToast(getApplicationContext(), msg);
					String code = json.optString("code", "");
					if (code.equals("0")) {
						datas = json.optJSONObject("data");
						CyclingWorldApplication.setUserData("user_name",datas.optString("user_name", ""));
						CyclingWorldApplication.setUserData("token",datas.optString("token", ""));
						setResult(RESULT_OK);
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
