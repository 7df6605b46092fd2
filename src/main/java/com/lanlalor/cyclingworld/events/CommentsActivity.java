/*
 * Lists the comments on one activity, whose id comes from the actId intent extra, and opens
 * HisCyclingsActivity for the member who wrote a tapped row. onCreate wires the views, binds list
 * to the adapter and fires a single request. onAfterUIRun then parses the reply and appends each
 * comment to list. It shows either the list, with the count in the title, or the empty view. There
 * is no paging or refresh, so the request runs once each time the screen is created.
 */
package com.lanlalor.cyclingworld.events;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.adapter.CommentsAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.bean.CommentsBean;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.mine.HisCyclingsActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private RelativeLayout close_rl, empty_rl;
	private TextView title_text;
	private ListView attention_list;
	private ArrayList<CommentsBean> list;
	private CommentsAdapter adapter;
	private String actId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments_layout);
		close_rl = (RelativeLayout) this.findViewById(R.id.close_rl);
		close_rl.setOnClickListener(this);
		title_text = (TextView) this.findViewById(R.id.title_text);
		empty_rl = (RelativeLayout) this.findViewById(R.id.empty_rl);
		attention_list = (ListView) this.findViewById(R.id.attention_list);
		list = new ArrayList<CommentsBean>();
		adapter = new CommentsAdapter(this, this, list);
		attention_list.setAdapter(adapter);
		attention_list.setOnItemClickListener(this);
		// Read before the request below, which posts it as its only parameter.
		actId = getIntent().getStringExtra("actId");
		activity_comments();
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
		Intent intent = new Intent(CommentsActivity.this,
				HisCyclingsActivity.class);
		// Uses position directly as the index into list, the same list that was handed to the
		// adapter.
		intent.putExtra("memberId", list.get(position).getMemberId());
		startActivity(intent);
	}

	/** 查询评论列表 */
	private void activity_comments() {
		// Posts the request asynchronously. The reply comes back in onAfterUIRun, which recognizes
		// it by the action string set below.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("actId", actId);
		ExchangeBean exchangeBean = new ExchangeBean();
		exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/activity/activity_comments.do?");
		exchangeBean.setPostContent(Common.getPostContent(map));
		exchangeBean.setAction("HTTP_ACTIVITY_COMMENTS");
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
		// A null result or body skips all handling and leaves the views as they were.
		if (result != null && result.getCallBackContent() != null) {
			try {
				JSONObject json = new JSONObject(result.getCallBackContent());
				// A code other than 1 shows the server's msg as a toast instead.
				if (json.optString("code", "").equals("1")) {
					if (result.getAction().equals("HTTP_ACTIVITY_COMMENTS")) {
						JSONObject datas = json.optJSONObject("datas");
						if (datas != null) {
							// The text null, which is how a JSON null reads back, or an empty
							// value means there are no comments, so the empty view is shown.
							if (!(datas.optString("activityComments", "").equals("null"))
									&& !TextUtils.isEmpty(datas.optString(
											"activityComments", ""))) {
								JSONArray activityComments = datas.getJSONArray("activityComments");
								for (int i = 0; i < activityComments.length(); i++) {
									CommentsBean bean = new CommentsBean();
									JSONObject Bean_obj = activityComments
											.getJSONObject(i);
									
									bean.setNickname(Bean_obj.optString("nickname", ""));
									bean.setCreateTime(Bean_obj.optString("createTime", ""));
									bean.setMemberId(Bean_obj.optString("memberId", ""));
									bean.setComment(Bean_obj.optString("comment", ""));	
									bean.setId(Bean_obj.optString("id", ""));
									bean.setHeadImgUrl(Bean_obj.optString("headImgUrl", ""));
									
									// Rows are appended, and list is never cleared here, so each
									// reply adds to the rows already held.
									list.add(bean);
								}
								adapter.notifyDataSetChanged();
								if (list.size() == 0) {
									empty_rl.setVisibility(View.VISIBLE);
									attention_list.setVisibility(View.GONE);
								} else {
									// The title shows the count only when rows exist, for example
									// 评论（3） for three comments. With no rows it keeps its layout
									// text.
									title_text.setText("评论（"+list.size()+"）");
									empty_rl.setVisibility(View.GONE);
									attention_list.setVisibility(View.VISIBLE);
								}
							} else {
								empty_rl.setVisibility(View.VISIBLE);
								attention_list.setVisibility(View.GONE);
							}
						}
					}
				} else {
					String msg = json.optString("msg", "");
					ToastUtils.showTextToast(getApplicationContext(), msg);
				}
			} catch (JSONException e) {
				// Malformed JSON is only logged.
				e.printStackTrace();
			}
		}
	}
}
