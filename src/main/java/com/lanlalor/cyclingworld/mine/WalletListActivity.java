/*
 * Shows one category of wallet records in a paged list with pull-to-refresh, chosen by the "FLAG"
 * extra, which sets the title and the log_type_code sent to the server. Every load goes
 * validationToken, then onReLoad(""), then wallet_logs, which asks for a page of 10; onAfterUIRun
 * adds the rows to the list that the adapter shares. page is the next page to request: refresh
 * resets it to 1, which makes the reply replace the rows, and a reply moves it forward only when
 * it filled a whole page. The total first comes from the "Money" extra and is replaced by the
 * server's TotalWallet.
 */
package com.lanlalor.cyclingworld.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.adapter.WalletAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.bean.InsureBean;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.view.base.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletListActivity extends BaseActivity implements
		View.OnClickListener, MyListView.MyListViewListener {
	private RelativeLayout close_rl, empty_rl;
	private TextView title_text, all_text;
	private MyListView wallet_list;
	private WalletAdapter adapter;
	private ArrayList<InsureBean> list;
	private String FLAG = "";
	/**
	 * One-based page number for the next request.
	 */
	private int page = 1;
	/**
	 * Stays "RECHARGE" when FLAG matches none of the known categories.
	 */
	private String log_type_code = "RECHARGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wallet_list_layout);

		FLAG = getIntent().getStringExtra("FLAG");
		String money = getIntent().getStringExtra("Money");

		close_rl = (RelativeLayout) findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);

		empty_rl = (RelativeLayout) findViewById(R.id.empty_rl);

		title_text = (TextView) findViewById(R.id.title_text);

		all_text = (TextView) findViewById(R.id.all_text);
		all_text.setText("累计：" + money + "元");

		wallet_list = (MyListView) findViewById(R.id.wallet_list);

		list = new ArrayList<InsureBean>();
		// When both extras are present the total is shown as an absolute value, for example
		// "-25.5" becomes 25.5; an unknown FLAG is passed to the adapter unchanged.
		if (FLAG != null && !TextUtils.isEmpty(FLAG) && money != null
				&& !TextUtils.isEmpty(money)) {
			all_text.setText("累计：" + Math.abs(Double.parseDouble(money)) + "元");
			if (FLAG.equals("consumption")) {
				title_text.setText("消费流水");
				log_type_code = "CONSUME";
				adapter = new WalletAdapter(this, list,
						"consumption");
			} else if (FLAG.equals("recharge")) {
				title_text.setText("充值流水");
				log_type_code = "RECHARGE";
				adapter = new WalletAdapter(this, list,
						"recharge");
			} else if (FLAG.equals("withdraw")) {
				title_text.setText("提现流水");
				log_type_code = "DRAW_CASH";
				adapter = new WalletAdapter(this, list,
						"withdraw");
			} else {
				adapter = new WalletAdapter(this, list, FLAG);
			}

		} else {
			// Same category mapping without reformatting the total; the adapter gets FLAG as it
			// is.
			if (FLAG.equals("consumption")) {
				title_text.setText("消费流水");
				log_type_code = "CONSUME";
			} else if (FLAG.equals("recharge")) {
				title_text.setText("充值流水");
				log_type_code = "RECHARGE";
			} else if (FLAG.equals("withdraw")) {
				title_text.setText("提现流水");
				log_type_code = "DRAW_CASH";
			}
			adapter = new WalletAdapter(this, list, FLAG);
		}

		// Load-more starts off and is turned on only after a reply fills a whole page.
		wallet_list.setPullLoadEnable(false);
		wallet_list.setPullRefreshEnable(true);
		// The list id 0 is not used by onRefresh or onLoadMore.
		wallet_list.setMyListViewListenerAndDownloadID(this, 0);
		wallet_list.setRefreshTime();
		wallet_list.setAdapter(adapter);

		if (validationToken("")) {
			onReLoad("");
		}

	}

	/**
	 * The empty mark is the only one that starts a request here.
	 */
	@Override
	public void onReLoad(String mark) {
		super.onReLoad(mark);
		if (mark.equals("")) {
			wallet_logs();
		}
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

	/**
	 * Resetting page makes the reply handler clear the list before adding rows.
	 */
	@Override
	public void onRefresh(int id) {
		page = 1;
		if (validationToken("")) {
			onReLoad("");
		}
	}

	/**
	 * Requests whatever page the last full reply moved page to.
	 */
	@Override
	public void onLoadMore(int id) {
		if (validationToken("")) {
			onReLoad("");
		}
	}

	private void wallet_logs() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
		map.put("log_type_code", log_type_code);
		map.put("page", page + "");
		// Must match the factor 10 in the full-page check in onAfterUIRun.
		map.put("pageSize", "10");
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/wallet/wallet_logs.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_WALLET_LOGS");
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
		// stop the pull-to-refresh and load-more indicators
		wallet_list.cHandler.sendEmptyMessage(wallet_list.REFRESH_COMPLETE);
		wallet_list.cHandler.sendEmptyMessage(wallet_list.DOWNLOAD_COMPLETE);
		if (result != null) {
			if (result.getCallBackContent() != null) {
				try {
					JSONObject json = new JSONObject(
							result.getCallBackContent());
					if (json.optString("code", "").equals("1")) {
						if (result.getAction().equals("HTTP_WALLET_LOGS")) {
							JSONObject datas = json.optJSONObject("datas");
							if (datas != null) {
								// Clearing only on page 1 makes a refresh replace the rows and a
								// load-more append to them.
								if (page == 1) {
									list.clear();
								}
								// A missing, empty or literal "null" walletLogs value counts as no
								// data; the empty view is shown only on page 1, so an empty later
								// page keeps the rows already shown.
								if (datas.optString("walletLogs", "").equals(
										"null")
										|| TextUtils.isEmpty(datas.optString(
												"walletLogs", ""))) {
									if (page == 1) {
										empty_rl.setVisibility(View.VISIBLE);
										wallet_list.setVisibility(View.GONE);
									}
									System.out.println("==============="
											+ datas.optString("walletLogs", ""));
								} else {
									// The server total replaces the total taken from the intent
									// extras.
									String TotalWallet = datas.optString(
											"TotalWallet", "");
									all_text.setText("累计：" + TotalWallet + "元");
									JSONArray walletLogs = datas
											.getJSONArray("walletLogs");
									for (int i = 0; i < walletLogs.length(); i++) {
										InsureBean bean = new InsureBean();
										JSONObject Bean_obj = walletLogs
												.getJSONObject(i);
										// InsureBean fields are reused: orderNo goes into
										// insuranceMealId, payTypeName into mealName, amount into
										// price and tradeTime into time.
										bean.setInsuranceMealId(Bean_obj
												.optString("orderNo", ""));
										bean.setMealName(Bean_obj.optString(
												"payTypeName", ""));
										bean.setPrice(Bean_obj.optString(
												"amount", ""));
										bean.setTime(Bean_obj.optString(
												"tradeTime", ""));
										list.add(bean);
									}
									adapter.notifyDataSetChanged();
									if (list.size() == 0) {
										empty_rl.setVisibility(View.VISIBLE);
										wallet_list.setVisibility(View.GONE);
									} else {
										empty_rl.setVisibility(View.GONE);
										wallet_list.setVisibility(View.VISIBLE);
									}
									// Full-page check on the cumulative count: on page 2, 20 rows
									// gives 20 < 20 false, so page becomes 3 and load-more stays
									// on; 15 rows gives 15 < 20, so load-more turns off and page
									// stays 2.
									if (adapter.getCount() < page * 10) {
										wallet_list.setPullLoadEnable(false);
										wallet_list.stopLoadMore();
									} else {
										page++;
										wallet_list.setPullLoadEnable(true);
									}
								}
							}
						}
					} else {
						// Failure codes show the server's message; the application context is used
						// for this toast.
						String msg = json.optString("msg", "");
						ToastUtils.showTextToast(getApplicationContext(), msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
