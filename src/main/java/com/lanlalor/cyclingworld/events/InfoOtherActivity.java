/*
 * Shows an event applicant's name, ID card number, mobile and emergency contact. When the intent
 * has no "ID" extra, the values come from intent extras and are masked on screen. Otherwise the
 * details are fetched from the server by that ID and shown unmasked in onAfterUIRun. The request
 * is sent through onReLoad with an empty mark, and only after validationToken("") returns true.
 */
package com.lanlalor.cyclingworld.events;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

public class InfoOtherActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout close_rl;// 返回

	private TextView name_text, card_id_text, mobile_text, urg_name_text, urg_moblie_text;
	/**
	 * Set only when the "ID" extra is present, and sent as the "id" parameter of the detail
	 * request.
	 */
	private String ID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_other_layout);
		close_rl = (RelativeLayout) findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);
		name_text = (TextView) findViewById(R.id.name_text);
		card_id_text = (TextView) findViewById(R.id.card_id_text);
		mobile_text = (TextView) findViewById(R.id.mobile_text);
		urg_name_text = (TextView) findViewById(R.id.urg_name_text);
		urg_moblie_text = (TextView) findViewById(R.id.urg_moblie_text);

		// With no ID, all five extras must be present. card_id must have at least 14 characters
		// and each mobile at least 7, or the substring calls throw.
		if (TextUtils.isEmpty(getIntent().getStringExtra("ID"))
				|| getIntent().getStringExtra("ID") == null) {
			String name = getIntent().getStringExtra("name");
			String card_id = getIntent().getStringExtra("card_id");
			String mobile = getIntent().getStringExtra("mobile");
			String urg_name = getIntent().getStringExtra("urg_name");
			String urg_moblie = getIntent().getStringExtra("urg_mobile");
			// Masking example: name "Lee" becomes "L**". An 18-character card id keeps only
			// characters 6 to 13, between "******" and "****". A mobile "13812345678" becomes
			// "138****5678".
			name_text.setText(name.substring(0, 1) + "**");
			card_id_text.setText("******" + card_id.substring(6, 14) + "****");
			mobile_text.setText(mobile.substring(0, 3) + "****"
					+ mobile.substring(7, mobile.length()));
			urg_name_text.setText(urg_name.substring(0, 1) + "**");
			urg_moblie_text.setText(urg_moblie.substring(0, 3) + "****"
					+ urg_moblie.substring(7, urg_moblie.length()));
		} else {
			ID = getIntent().getStringExtra("ID");
			if (validationToken("")) {
				onReLoad("");
			}
		}
	}

	@Override
	public void onReLoad(String mark) {
		super.onReLoad(mark);
		// Only the empty mark passed from onCreate starts the detail request. Any other mark only
		// runs the base behaviour.
		if (mark.equals("")) {
			apply_detail();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_rl:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 活动报名详情
	 */
	private void apply_detail() {
		HashMap<String, String> map = new HashMap<>();
		// The request carries the user's stored access_token and the applicant ID, with action
		// "HTTP_APPLY_DETAIL" so the reply can be told apart.
		map.put("access_token",
				CyclingWorldApplication.getUserData("access_token"));
		map.put("id", ID);
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.1:8080/bike/api/v1/activity/apply_detail.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_APPLY_DETAIL");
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
		// Success is code "1". The five TextViews are then filled with the server's values as they
		// are, with "" for a missing field. Any other code shows msg as a toast.
		if (result != null && result.getCallBackContent() != null) {
			try {
				JSONObject json = new JSONObject(result.getCallBackContent());
				String code = json.optString("code", "");
				if (code.equals("1")) {
					if (result.getAction().equals("HTTP_APPLY_DETAIL")) {
						JSONObject datas = json.optJSONObject("datas");
						if (datas != null) {
							JSONObject applyDetail = datas
									.optJSONObject("applyDetail");
							applyDetail.optString("price", "");
							applyDetail.optString("applyPrice", "");
							String mobile = applyDetail.optString("mobile", "");
							String idcard = applyDetail.optString("idcard", "");
							String urgName = applyDetail.optString("urgName", "");
							String urgMobile = applyDetail.optString("urgMobile", "");
							applyDetail.optString("payStatus", "");
							String name = applyDetail.optString("name", "");
							applyDetail.optString("insName", "");
							applyDetail.optString("mealName", "");
							name_text.setText(name);
							card_id_text.setText(idcard);
							mobile_text.setText(mobile);
							urg_name_text.setText(urgName);
							urg_moblie_text.setText(urgMobile);


						}
					}
				} else {
					String msg = json.optString("msg", "");
					ToastUtils.showTextToast(getApplicationContext(), msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
