/*
 * Shows a paged ranking of riders fetched from the server, with the first entry of the first page
 * shown in a separate header block instead of in the list. onCreate wires the views and the
 * pull-to-refresh list, then calls onReLoad with an empty mark, which sends the request through
 * the inherited exchangeBase. The reply arrives in onAfterUIRun, which parses the ranks, fills the
 * list that backs RankingAdapter and decides whether more pages can load. The page field is the
 * shared state: onRefresh resets it to 1, and each full page advances it for the next load-more.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.adapter.RankingAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.bean.AttenBean;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.view.base.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MyListView.MyListViewListener {
	private RelativeLayout close_rl,empty_rl;
	private MyListView ranking_list;
	/**
	 * 1-based page number sent with each request; only onRefresh resets it, and only a reply that
	 * fills a whole page advances it.
	 */
	private int page=1;
	/**
	 * Same instance handed to RankingAdapter below, so changes here show after
	 * notifyDataSetChanged; on page 1 the entry shown in the header is removed from it.
	 */
	private ArrayList<AttenBean> list;
	private RankingAdapter adapter;
	private ImageView user_head_img;
	private TextView name_text,km_text,location_text,no_text;
	private RelativeLayout my_rl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking_layout);
		close_rl=(RelativeLayout)findViewById(R.id.close_rl);
		empty_rl=(RelativeLayout)findViewById(R.id.empty_rl);
		my_rl=(RelativeLayout)findViewById(R.id.my_rl);
		my_rl.setOnClickListener(this);
		user_head_img=(ImageView)findViewById(R.id.user_head_img);
		name_text=(TextView)findViewById(R.id.name_text);
		km_text=(TextView)findViewById(R.id.km_text);
		location_text=(TextView)findViewById(R.id.location_text);
		no_text=(TextView)findViewById(R.id.no_text);
		close_rl.setOnClickListener(this);
		ranking_list=(MyListView)findViewById(R.id.ranking_list);
		list=new ArrayList<AttenBean>();
		adapter = new RankingAdapter(this, this, list);
		ranking_list.setAdapter(adapter);
		ranking_list.setOnItemClickListener(this);
		ranking_list.setOnItemClickListener(this);
		// Load-more stays off until a reply shows that a full page arrived.
		ranking_list.setPullLoadEnable(false);
		//下拉刷新
		ranking_list.setPullRefreshEnable(true);
		//设置监听器
		ranking_list.setMyListViewListenerAndDownloadID(this, 0);
		//设置刷新时间
		ranking_list.setRefreshTime();
		//设置监听器
		ranking_list.setMyListViewListenerAndDownloadID(this, 0);
		// The first request goes out only when the inherited validationToken check returns true.
		if (validationToken("")) onReLoad("");
	}
	@Override
	public void onReLoad(String mark) {
		super.onReLoad(mark);
		// Only the empty mark starts the ranking request; any other mark is handled by the base
		// class alone.
		if (mark.equals("")) {
			rank_list();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_rl:
			finish();
			break;
		case R.id.my_rl:
				Intent it=new Intent(RankingActivity.this, HisCyclingsActivity.class);
				it.putExtra("memberId", CyclingWorldApplication.getUserData("memberId"));
				startActivity(it);
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item id, not the position, is used as the index into list, so this relies on the
		// adapter's id being the row index; -1 marks a row with no data item and is skipped.
		if (id != -1) {
			int i = (int) id;
			Intent it=new Intent(RankingActivity.this, HisCyclingsActivity.class);
			it.putExtra("memberId", list.get(i).getMemberId());
			startActivity(it);
		}
		
	}
	@Override
	public void onRefresh(int sign) {
		// Going back to page 1 makes the next reply clear the list before adding rows.
		page=1;
		if(validationToken(""))onReLoad("");
	}
	@Override
	public void onLoadMore(int sign) {
		// Requests the current page, which onAfterUIRun already advanced after the last full page.
		if(validationToken(""))onReLoad("");
	}
	/**
	 * 排名列表
	 */
	private void rank_list() {
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
		map.put("page", page+"");
		// The 10 here must match the 10 in the full-page check in onAfterUIRun.
		map.put("pageSize", "10");
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/rank/list.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_RANKLIST");
		HashMap<String, String> maptype = new HashMap<String, String>();
		maptype.put("clientType", "Android");
		// 添加http交易附加的头
		exchangeBase.setOtherParameterMap(maptype);
		exchangeBase.start(RankingActivity.this, exchangeBean);
	}
	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
	}
	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		// Both spinners are stopped before any parsing, so they stop even when the reply fails or
		// cannot be parsed.
		ranking_list.cHandler.sendEmptyMessage(ranking_list.REFRESH_COMPLETE);
		ranking_list.cHandler.sendEmptyMessage(ranking_list.DOWNLOAD_COMPLETE);
		if (result != null && result.getCallBackContent() != null) {
			try {
				JSONObject obj = new JSONObject(result.getCallBackContent());
				if (obj.optString("code", "").equals("1")) {
					if(result.getAction().equals("HTTP_RANKLIST")){
						JSONObject data=obj.optJSONObject("datas");
						if(data!=null){
							// Only a page-1 reply replaces the rows; later pages append.
							if (page==1) {
								list.clear();
							}
							// Covers a missing or empty ranks field and a JSON null, which
							// optString returns as the text "null"; the empty view appears only on
							// page 1, and later pages keep what is shown.
							if(data.optString("ranks", "").equals("null")||TextUtils.isEmpty(data.optString("ranks", ""))){
								if (page==1) {
									empty_rl.setVisibility(View.VISIBLE);
									ranking_list.setVisibility(View.GONE);
								}
							}else{
								JSONArray rank = data.getJSONArray("ranks");
								for (int j = 0; j < rank.length(); j++) {
									AttenBean bean=new AttenBean();
									JSONObject  bean_obj= rank.getJSONObject(j);
									bean.setLocalPlaceName(bean_obj.optString("localPlaceName", ""));
									bean.setMemberId(bean_obj.optString("memberId", ""));
									bean.setNickName(bean_obj.optString("memberName", ""));
									bean.setHeadImgUrl(bean_obj.optString("headImgUrl", ""));
									bean.setSumKm(bean_obj.optString("sumKm", ""));
									bean.setRanking(bean_obj.optString("ranking", ""));
									list.add(bean);
								}
								if (page==1&&!list.isEmpty()) {
									// The header block takes its picture, distance, place and rank
									// from the first entry of page 1.
									Glide.with(this).load(list.get(0).getHeadImgUrl()).centerCrop().placeholder(R.mipmap.head_s).error(R.mipmap.head_s).crossFade().into(user_head_img);
									km_text.setText(list.get(0).getSumKm()+"km");
									if(list.get(0).getLocalPlaceName()!=null&&!TextUtils.isEmpty(list.get(0).getLocalPlaceName())){
										location_text.setVisibility(View.VISIBLE);
										location_text.setText(list.get(0).getLocalPlaceName());
									}else{
										location_text.setVisibility(View.GONE);
									}
									// Ranks 1 to 3 show a medal image with the text cleared; any
									// other rank shows its number on white.
									if (list.get(0).getRanking().equals("1")) {
										no_text.setText("");
										no_text.setBackgroundResource(R.mipmap.ranking_one);
									}else if (list.get(0).getRanking().equals("2")) {
										no_text.setText("");
										no_text.setBackgroundResource(R.mipmap.ranking_two);
									}else if (list.get(0).getRanking().equals("3")) {
										no_text.setText("");
										no_text.setBackgroundResource(R.mipmap.ranking_three);
									}else{
										no_text.setText(list.get(0).getRanking());
										no_text.setBackgroundResource(R.color.white);
									}
								}
								if (page==1&&!list.isEmpty()) {
									// Removed so the entry already shown in the header does not
									// repeat as a row.
									list.remove(0);
								}
								adapter.notifyDataSetChanged();
								if (list.size()==0) {
									empty_rl.setVisibility(View.VISIBLE);
									ranking_list.setVisibility(View.GONE);
								}else{
									empty_rl.setVisibility(View.GONE);
									ranking_list.setVisibility(View.VISIBLE);
								}
								//通过比较 adapter中数据的个数 和 page*每页的条数(10)
								if (adapter.getCount()<(page*10)) {
									//下一页没有数据了
									ranking_list.setPullLoadEnable(false);
									//并停止 上啦加载
									ranking_list.stopLoadMore();
								}else {
									//下一页还有数据加载
									page++;
									// page was just advanced, so the next onLoadMore asks for the
									// following page.
									ranking_list.setPullLoadEnable(true);
								}
							}
						}
					}
				}else{
					// 失败提示
					String msg = obj.optString("msg", "");
					// A non-success code shows the server's msg text.
					ToastUtils.showTextToast(this.getApplicationContext(), msg);
				}
			} catch (JSONException e) {
				// A parse error is only logged; the rows already shown stay.
				e.printStackTrace();
			}	
		}
	}
}
