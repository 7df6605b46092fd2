/*
 * Shows the people who applied to one activity, named by the id intent extra, in a pull-to-refresh
 * list that loads ten rows per page. Each query posts the access token, the activity id, a fixed
 * approval status and the page number through the inherited exchange object. onAfterUIRun parses
 * the reply into list, which the adapter shares. The page field ties these steps together: refresh
 * resets it to 1, a page-1 reply clears the old rows first, and a full page advances it. Tapping a
 * row opens InfoOtherActivity with that person's contact details.
 */
package com.lanlalor.cyclingworld.events;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.adapter.PeopleAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.bean.ApplyPersonnelsBean;
import com.lanlalor.cyclingworld.bean.InsureBean;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.view.base.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyPeopleActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, MyListView.MyListViewListener {
	private RelativeLayout close_rl, empty_rl;
	private MyListView people_list;
	private ArrayList<ApplyPersonnelsBean> list;
	private ArrayList<InsureBean> reasonList;
	private PeopleAdapter adapter;
	/**
	 * Next page to request, starting at 1. It is only raised after a reply that filled its page.
	 */
	private int page = 1;
	/**
	 * Activity whose applicants are listed. onCreate reads it from the id extra before the first
	 * query.
	 */
	private String actId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_people_layout);
		close_rl = (RelativeLayout) this.findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);
		empty_rl = (RelativeLayout) this.findViewById(R.id.empty_rl);
		list = new ArrayList<ApplyPersonnelsBean>();
		people_list = (MyListView) this.findViewById(R.id.people_list);
		adapter = new PeopleAdapter(this, this, list);
		adapter.setFlag("visit");
		people_list.setAdapter(adapter);
		reasonList = new ArrayList<InsureBean>();
		people_list.setOnItemClickListener(this);
		// Load-more starts off and is only switched on once a reply shows a full page.
		people_list.setPullLoadEnable(false);
		people_list.setPullRefreshEnable(true);
		people_list.setRefreshTime();
		people_list.setMyListViewListenerAndDownloadID(this, 0);
		actId = getIntent().getStringExtra("id");
		query_apply_personnels();
	}

	@Override
	public void onReLoad(String mark) {
		super.onReLoad(mark);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_rl:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A row id of -1 is skipped. Any other id is cast and used as the index into list, so the
		// adapter's ids must match list positions.
		if (id != -1) {
			int realPosition = (int) id;
			Intent intent = new Intent(ApplyPeopleActivity.this,
					InfoOtherActivity.class);
			intent.putExtra("name", list.get(realPosition).getName());
			intent.putExtra("card_id", list.get(realPosition).getIdcard());
			intent.putExtra("mobile", list.get(realPosition).getMobile());
			intent.putExtra("urg_name", list.get(realPosition).getUrgName());
			intent.putExtra("urg_mobile", list.get(realPosition).getUrgMobile());
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh(int id) {
		// Resetting to 1 makes the reply clear list before adding rows, so refresh replaces the
		// rows rather than appending to them.
		page = 1;
		query_apply_personnels();
	}

	@Override
	public void onLoadMore(int id) {
		// Uses page as the last reply left it, which has already been advanced past the rows
		// shown.
		query_apply_personnels();
	}

	/**
	 * Sends the request without waiting. The result arrives in onAfterUIRun, which matches it by
	 * the action string set here.
	 */
	private void query_apply_personnels() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("access_token",
				CyclingWorldApplication.getUserData("access_token"));
		map.put("actId", actId);
		map.put("approveStatus", "2");
		map.put("page", page + "");
		// Must stay in step with the 10 that onAfterUIRun uses to decide whether more pages exist.
		map.put("pageSize", "10");
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/activity/query_apply_personnels.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_QUERY_APPLY_PERSONNELS");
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
		// Both list spinners are stopped first, so they end even when the reply is missing, fails
		// or does not parse.
		people_list.cHandler.sendEmptyMessage(people_list.REFRESH_COMPLETE);
		people_list.cHandler.sendEmptyMessage(people_list.DOWNLOAD_COMPLETE);
		if (result != null && result.getCallBackContent() != null) {
			try {
				JSONObject json = new JSONObject(result.getCallBackContent());
				// Any code other than 1 shows the server's msg as a toast and leaves the list
				// unchanged.
				if (json.optString("code", "").equals("1")) {
					if (result.getAction().equals("HTTP_QUERY_APPLY_PERSONNELS")) {
						JSONObject datas = json.optJSONObject("datas");
						if (datas != null) {
							if (page == 1) {
								list.clear();
							}
							// A JSON null reads back as the text null, and a missing key reads
							// back as empty. Both cases show the empty view without touching list.
							if (!(datas.optString("applyPersonnels", "")
									.equals("null"))
									&& !TextUtils.isEmpty(datas.optString(
											"applyPersonnels", ""))) {
								
								JSONArray applyPersonnels = datas.getJSONArray("applyPersonnels");
								for (int i = 0; i < applyPersonnels.length(); i++) {
									ApplyPersonnelsBean bean = new ApplyPersonnelsBean();
									JSONObject Bean_obj = applyPersonnels
											.getJSONObject(i);
									bean.setRefusalReasons(Bean_obj.optString("refusalReasons", ""));
									bean.setHeadImgUrl(Bean_obj.optString("headImgUrl", ""));
									bean.setCreateTime(Bean_obj.optString("createTime", ""));
									bean.setMobile(Bean_obj.optString("mobile", ""));
									bean.setIdcard(Bean_obj.optString("idcard", ""));	
									bean.setUrgName(Bean_obj.optString("urgName", ""));
									bean.setUrgMobile(Bean_obj.optString("urgMobile", ""));	
									bean.setNickname(Bean_obj.optString("nickname", ""));
									bean.setInsMealPay(Bean_obj.optString("insMealPay", ""));
									bean.setName(Bean_obj.optString("name", ""));
									bean.setId(Bean_obj.optString("id", ""));	
									bean.setMemberId(Bean_obj.optString("memberId", ""));
									list.add(bean);
								}
								adapter.notifyDataSetChanged();
								if (list.size() == 0) {
									empty_rl.setVisibility(View.VISIBLE);
									people_list.setVisibility(View.GONE);
								} else {
									empty_rl.setVisibility(View.GONE);
									people_list.setVisibility(View.VISIBLE);
								}
								// Compares the total rows held with a full set of pages. On page
								// 1, 7 rows is under 10, so loading stops; 10 rows moves page to 2
								// and enables load more. On page 2, 20 rows moves it to 3.
								if (adapter.getCount() < page * 10) {
									people_list.setPullLoadEnable(false);
									people_list.stopLoadMore();
								} else {
									page++;
									people_list.setPullLoadEnable(true);
								}
							} else {
								empty_rl.setVisibility(View.VISIBLE);
								people_list.setVisibility(View.GONE);
							}
						}
					}
				} else {
					String msg = json.optString("msg", "");
					ToastUtils.showTextToast(getApplicationContext(), msg);
				}
			} catch (JSONException e) {
				// Malformed JSON is only logged, and the list keeps its previous rows.
				e.printStackTrace();
			}
		}
	}
}
