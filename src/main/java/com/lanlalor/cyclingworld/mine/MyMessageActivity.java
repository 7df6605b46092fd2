/*
 * Shows the signed-in user's messages in a pull-to-refresh list loaded ten per page, next to a
 * separate entry with a red marker that opens ApplyPassActivity. onCreate loads the first page
 * through validationToken and onReLoad; a refresh resets page to 1, and load-more reuses whatever
 * page onAfterUIRun left. Replies come back through onAfterUIRun, which checks the
 * HTTP_BIKEMSG_LIST tag, sets the marker, replaces or extends the list and advances page.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.adapter.MessageAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.bean.MessageBean;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.view.base.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息
 * 
 */
public class MyMessageActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, MyListView.MyListViewListener {
	private RelativeLayout close_rl;
	private RelativeLayout empty_rl;
	private MyListView message_list;
	private TextView hasmessage_red;
	private ArrayList<MessageBean> list;
	private MessageAdapter adapter;
	private RelativeLayout newmessage_rl;
	/**
	 * Next page to request; it is reset to 1 on refresh and advanced in onAfterUIRun only when a
	 * full page of ten arrives.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message_layout);
		close_rl = (RelativeLayout) findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);
		empty_rl = (RelativeLayout) findViewById(R.id.empty_rl);
		newmessage_rl =(RelativeLayout) findViewById(R.id.newmessage_rl);
		newmessage_rl.setOnClickListener(this);
		message_list = (MyListView) findViewById(R.id.message_list);
		hasmessage_red = (TextView) findViewById(R.id.hasmessage_red);
		list = new ArrayList<MessageBean>();
		adapter = new MessageAdapter(this, this, list);
		message_list.setAdapter(adapter);
		message_list.setOnItemClickListener(this);
		message_list.setPullLoadEnable(false);
		message_list.setPullRefreshEnable(true);
		message_list.setMyListViewListenerAndDownloadID(this, 0);
		message_list.setRefreshTime();
		if (validationToken("")) {
			onReLoad("");
		}
	}

	@Override
	public void onReLoad(String mark) {
		super.onReLoad(mark);
		// Only the empty mark starts a request; any other mark does nothing here beyond the base
		// class call.
		if (mark.equals("")) {
			bikemsg_list();
		} 
	}	
	
	/**
	 * Asks for one page of the user's messages at the current page, ten per page.
	 */
	private void bikemsg_list() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token", CyclingWorldApplication
				.getUserData("access_token"));
		map.put("page", page + "");
		map.put("pageSize", "10");
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/"
				+ "api/v1/bikemsg/list.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_BIKEMSG_LIST");
		HashMap<String, String> maptype = new HashMap<String, String>();
		maptype.put("clientType", "Android");
		exchangeBase.setOtherParameterMap(maptype);
		exchangeBase.start(this, exchangeBean);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_rl:
			finish();
			break;
		case R.id.newmessage_rl:
			// Hides the marker locally as soon as the entry is opened, before any new reply is
			// parsed.
			hasmessage_red.setVisibility(View.GONE);
			Intent intent = new Intent(this, ApplyPassActivity.class);
			startActivity(intent);
			break;	
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (id != -1) {
		}

	}
	@Override
	public void onRefresh(int id) {
		page = 1;
		if (validationToken("")) {
			onReLoad("");
		}
	}
	@Override
	public void onLoadMore(int id) {
		if (validationToken("")) {
			onReLoad("");
		}
	}
	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
	}
	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		// The completion messages are sent first, so the refresh and load-more indicators stop
		// whatever the reply holds.
		message_list.cHandler.sendEmptyMessage(message_list.REFRESH_COMPLETE);
		message_list.cHandler.sendEmptyMessage(message_list.DOWNLOAD_COMPLETE);
		if (result != null) {
			if (result.getCallBackContent() != null) {
				try {
					JSONObject json = new JSONObject(
							result.getCallBackContent());
					if (json.optString("code", "")
							.equals("1")) {
						if (result.getAction().equals(
								"HTTP_BIKEMSG_LIST")) {
							JSONObject datas = json.optJSONObject("datas");
							if (datas != null) {
								// The marker shows only when the text of the messages value is
								// exactly "2"; any other text hides it.
								if (datas.optString("messages", "").equals("2")) {
									hasmessage_red.setVisibility(View.VISIBLE);
								} else {
									hasmessage_red.setVisibility(View.GONE);
								}
								// Page 1 clears the list, so a refresh replaces the rows rather
								// than appending to them.
								if (page == 1) {
									list.clear();
								}
								// The array is read only when messages is neither a JSON null
								// (text "null") nor missing (text ""); a value that is not an
								// array throws JSONException, which is printed and ends parsing.
								if (!datas.optString("messages", "").equals("null")
										&& !TextUtils.isEmpty(datas.optString(
												"messages", ""))) {
									JSONArray messages = datas.getJSONArray("messages");
									for (int i = 0; i < messages.length(); i++) {
										MessageBean bean = new MessageBean();
										JSONObject Bean_obj = messages
												.getJSONObject(i);
										bean.setExtras(Bean_obj
												.optString("extras", ""));
										bean.setImgUrl(Bean_obj.optString("imgUrl", ""));
										bean.setContent(Bean_obj.optString("content", ""));
										bean.setTitle(Bean_obj.optString("title", ""));
										bean.setCreateTime(Bean_obj.optString("createTime", ""));
										list.add(bean);
									}
									adapter.notifyDataSetChanged();
									if (list.size() == 0) {
										empty_rl.setVisibility(View.VISIBLE);
										message_list.setVisibility(View.GONE);
									} else {
										empty_rl.setVisibility(View.GONE);
										message_list.setVisibility(View.VISIBLE);
									}
									// A count below page*10 means the last page was short. For
									// example, page 2 bringing 3 rows gives 13, which is below 20,
									// so load-more closes; exactly 20 would move page to 3.
									if (adapter.getCount() < page * 10) {
										message_list
												.setPullLoadEnable(false);
										message_list.stopLoadMore();
									} else {
										page++;
										message_list.setPullLoadEnable(true);
									}
								} else {
									// A missing list shows the empty view only on the first page,
									// so earlier pages stay on screen.
									if (page == 1) {
										empty_rl.setVisibility(View.VISIBLE);
										message_list.setVisibility(View.GONE);
									}
								}
							}
						}
					} else {
						// Codes other than "1" show the server's msg text as a toast.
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
