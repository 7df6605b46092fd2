/*
 * Shows a paged list of the members a user follows, either the signed-in member or the member
 * whose id arrives in the "memberId" intent extra, and lets the user cancel a follow from a row.
 * Every request goes through onReLoad: the mark "atten" posts atten.do for the member id saved
 * from the tapped cancel view, and any other mark requests the current page from atten_list.do.
 * Responses come back in onAfterUIRun, which branches on the request action. List pages fill the
 * shared list and adapter. A successful atten response makes reloadHandler reset to page 1 and
 * fetch the list again.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.adapter.MyAttentionAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.bean.AttenBean;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.view.base.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAttentionActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener,MyListView.MyListViewListener {
	private MyListView attention_list;
	private ArrayList<AttenBean> list;
	private MyAttentionAdapter adapter;
	/**
	 * 1-based page sent with each list request; set back to 1 on refresh and after a follow
	 * change, and raised in onAfterUIRun only when a full page of ten has arrived.
	 */
	private int page=1;
	private TextView title_text;
	private RelativeLayout close_rl,empty_rl;
	/**
	 * Member id read from the tag of the last tapped cancel view; onReLoad uses it when the mark
	 * is "atten".
	 */
	private String memberid="";
	/**
	 * Member whose follows are listed, sent as otherMemberId; onCreate resolves it from the intent
	 * extra or from the signed-in member.
	 */
	private String otherMemberId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_layout);
		close_rl=(RelativeLayout) findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);
		title_text=(TextView) findViewById(R.id.title_text);
		empty_rl=(RelativeLayout) findViewById(R.id.empty_rl);
		attention_list=(MyListView) findViewById(R.id.attention_list);
		list=new ArrayList<AttenBean>();
		// The adapter holds this same list instance, so onAfterUIRun changes it in place and then
		// calls notifyDataSetChanged.
		adapter=new MyAttentionAdapter(this,this,list);
		attention_list.setAdapter(adapter);
		attention_list.setOnItemClickListener(this);
		// Load-more starts off and is turned on only after a full page of ten results arrives.
		attention_list.setPullLoadEnable(false);
		attention_list.setPullRefreshEnable(true);
		attention_list.setMyListViewListenerAndDownloadID(this,0);
		attention_list.setRefreshTime();
		otherMemberId=getIntent().getStringExtra("memberId");
		// With no extra, the screen shows the signed-in member's own follows, using the id from
		// the application's user data.
		if(TextUtils.isEmpty(getIntent().getStringExtra("memberId"))||getIntent().getStringExtra("memberId").equals(null)){
			title_text.setText("我的关注");
			otherMemberId=CyclingWorldApplication.getUserData("memberId");
		}else{
			// A passed id equal to the signed-in member's id gets the own-list title, the same as
			// no id.
			if(otherMemberId.equals(CyclingWorldApplication.getUserData("memberId"))){
				title_text.setText("我的关注");
				otherMemberId=CyclingWorldApplication.getUserData("memberId");
			}else{
				title_text.setText("TA的关注");
				otherMemberId=getIntent().getStringExtra("memberId");
			}
		}
		// The empty mark makes onReLoad request the list rather than a follow change.
		if (validationToken("")) {
			onReLoad("");
		}

	}
	@Override
	public void onReLoad(String mark) {
		super.onReLoad(mark);
		if(mark.equals("atten")){
			atten(memberid);
		}else{
			atten_list();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_rl:
			finish();
			break;
		// Cancel views carry their AttenBean as the view tag; its member id is saved before
		// onReLoad reads it.
		case R.id.cancle_text:
			AttenBean bean=(AttenBean) v.getTag();
			memberid=bean.getMemberId();
			System.out.println("====="+"cancle_text"+"======"+memberid);
			if (validationToken("atten")) {
				onReLoad("atten");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int rowPosition, long id) {
		// A row id of -1 has no list item behind it, so nothing opens; otherwise the id, cast to
		// int, is the index into list.
		if (id==-1) {
			return;
		}
		int position = (int)id;
		Intent intent=new Intent(MyAttentionActivity.this,HisCyclingsActivity.class);
		intent.putExtra("memberId", list.get(position).getMemberId());
		startActivity(intent);
	}

	@Override
	public void onRefresh(int id) {
		// Starting again at page 1 makes the response clear the list before adding rows.
		page=1;
		if (validationToken("")) {
			onReLoad("");
		}
	}

	@Override
	public void onLoadMore(int id) {
		// page is not changed here because onAfterUIRun already moved it forward after the last
		// full page.
		if (validationToken("")) {
			onReLoad("");
		}
	}
	private void atten_list(){
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
		map.put("page",page+"");
		map.put("otherMemberId", otherMemberId);
		System.out.println("==========="+"otherMemberId"+"===="+otherMemberId);
		// This must match the 10 used in the full-page check in onAfterUIRun.
		map.put("pageSize", "10");
		ExchangeBean exchangeBean=new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikemem/atten_list.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_ATTEN_LIST");
		HashMap<String, String> maptype = new HashMap<String, String>();
		maptype.put("clientType", "Android");
		exchangeBase.setOtherParameterMap(maptype);
		exchangeBase.start(this, exchangeBean);
	}
	private void atten(String memberId){
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
		map.put("memberId",memberId);
		ExchangeBean exchangeBean=new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikemem/atten.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		// This action string is what onAfterUIRun matches to send the response to the
		// follow-change branch.
		exchangeBean.setAction("HTTP_ATTEN");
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
		// stop the refresh (0) and load-more (1) indicators
		attention_list.cHandler.sendEmptyMessage(attention_list.REFRESH_COMPLETE);
		attention_list.cHandler.sendEmptyMessage(attention_list.DOWNLOAD_COMPLETE);
		if(result!=null&&result.getCallBackContent()!=null){
			try {
				JSONObject json=new JSONObject(result.getCallBackContent());
				// Only code "1" counts as success; any other code shows the server's msg as a
				// toast.
				if(json.optString("code", "").equals("1")){
					if(result.getAction().equals("HTTP_ATTEN_LIST")){
						JSONObject datas=json.optJSONObject("datas");
						if(datas!=null){
							// A page-1 response replaces the rows; later pages are appended.
							if (page==1) {
								list.clear();
							}
							// A missing or empty attentions value, or the literal string "null",
							// means no results. Only page 1 shows the empty layout, so an empty
							// later page keeps the rows already shown.
							if(datas.optString("attentions", "").equals("null")||TextUtils.isEmpty(datas.optString("attentions", ""))){
								if (page==1) {
									empty_rl.setVisibility(View.VISIBLE);
									attention_list.setVisibility(View.GONE);
								}
								System.out.println("==============="+datas.optString("attentions", ""));
							}else{
								JSONArray attentions=datas.getJSONArray("attentions");
								for (int i = 0; i < attentions.length(); i++) {
									AttenBean bean=new AttenBean();
									JSONObject Bean_obj=attentions.getJSONObject(i);
									bean.setIsAttention(Bean_obj.optString("attenState", ""));
									bean.setLocalPlaceName(Bean_obj.optString("localPlaceName", ""));
									bean.setMemberId(Bean_obj.optString("beMemberId", ""));
									bean.setNickName(Bean_obj.optString("memberName", ""));
									bean.setLocalPlaceName(Bean_obj.optString("areaName", ""));
									bean.setSumKm(Bean_obj.optString("sumKm", ""));
									bean.setHeadImgUrl(Bean_obj.optString("headImgUrl", ""));
									list.add(bean);
								}
								adapter.notifyDataSetChanged();
								if (list.size()==0) {
									empty_rl.setVisibility(View.VISIBLE);
									attention_list.setVisibility(View.GONE);
								}else{
									empty_rl.setVisibility(View.GONE);
									attention_list.setVisibility(View.VISIBLE);
								}
								// Example: on page 2 with 17 items, 17 < 20, so load-more turns
								// off and page stays 2; with 20 items, page becomes 3 and
								// load-more stays on.
								if(adapter.getCount()<page*10){
									attention_list.setPullLoadEnable(false);
									attention_list.stopLoadMore();
								}else{
									page++;
									attention_list.setPullLoadEnable(true);
								}
							}

						}
					}else if(result.getAction().equals("HTTP_ATTEN")){
						JSONObject datas=json.optJSONObject("datas");
						String msg=json.optString("msg", "");
						ToastUtils.showTextToast(getApplicationContext(), msg);
						// After a successful follow change, the list is reloaded from page 1 so
						// the rows show the new state.
						reloadHandler.sendEmptyMessage(0);
					}
				}else{
					String meg=json.optString("msg", "");
					ToastUtils.showTextToast(getApplicationContext(), meg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Created during field initialisation, so it uses that thread's looper. The queued reload runs
	 * after onAfterUIRun returns, then resets page and requests the list.
	 */
	Handler reloadHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			page=1;
			if (validationToken("")) {
				onReLoad("");
			}
		};
	};
}
