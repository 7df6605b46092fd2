/*
 * Lists activity entries from the activity_parts request in a pull-to-refresh list, ten per page,
 * and opens ActivityDetileActivity for a tapped row. onCreate only builds the views; loading
 * starts in onResume, which runs after onCreate and again each time the screen returns, always
 * from page 1. Each load passes through validationToken and onReLoad with an empty mark, which
 * calls query_activities. The reply comes back to onAfterUIRun, which matches the
 * HTTP_ACTIVITY_PARTS tag, fills or extends list and moves page.
 */
package com.lanlalor.cyclingworld.mine;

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
import com.lanlalor.cyclingworld.adapter.ActivityOfficialAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.bean.ActivityBean;
import com.lanlalor.cyclingworld.events.ActivityDetileActivity;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.view.base.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 官方活动
 */
public class MyOfficalActivitiesActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        MyListView.MyListViewListener {
    private RelativeLayout close_rl;
    private RelativeLayout empty_rl;
    /**
     * Next page to request; onResume and onRefresh reset it to 1, and only onAfterUIRun advances
     * it, after a full page of ten.
     */
    private int page = 1;
    private MyListView activity_list;
    private ArrayList<ActivityBean> list;
    private ActivityOfficialAdapter OfficalAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myjoin_offical_activities_layout);
        close_rl = (RelativeLayout) findViewById(R.id.close_rl);
        empty_rl = (RelativeLayout) findViewById(R.id.empty_rl);
        close_rl.setOnClickListener(this);
        activity_list = (MyListView) findViewById(R.id.activity_list);
        list = new ArrayList<ActivityBean>();
        OfficalAdapter = new ActivityOfficialAdapter(this, this, list);
        activity_list.setAdapter(OfficalAdapter);
        activity_list.setOnItemClickListener(this);
        // Load-more stays off until onAfterUIRun sees a full first page.
        activity_list.setPullLoadEnable(false);
        activity_list.setPullRefreshEnable(true);
        activity_list.setMyListViewListenerAndDownloadID(this, 0);
        // No request is sent here; onResume, which always follows onCreate, does the first load.
        activity_list.setRefreshTime();
    }
    @Override
    public void onReLoad(String mark) {
        super.onReLoad(mark);
        // Only the empty mark sends the query; other marks stop after the base class call.
        if (mark.equals("")) {
            query_activities();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_rl:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // An id of -1 is skipped; other ids index list directly, so item ids must match list
        // positions. The entry's id string is passed on as the "id" extra.
        if (id != -1) {
            Intent intent = new Intent(MyOfficalActivitiesActivity.this,
                    ActivityDetileActivity.class);
            intent.putExtra("id", list.get((int) id).getId());
            startActivity(intent);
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
    protected void onResume() {
        super.onResume();
        // Resetting to 1 makes each return to this screen replace the list with a fresh first page
        // instead of appending to it.
        page = 1;
        if (validationToken("")) {
            onReLoad("");
        }
    }

    /**
     * Requests the current page of ten entries with actSort set to 1; the action tag routes the
     * reply back to onAfterUIRun.
     */
    private void query_activities() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", CyclingWorldApplication
                .getUserData("access_token"));
        map.put("page", page + "");
        map.put("pageSize", "10");
        map.put("actSort", "1");
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/" + "api/v1/activity/activity_parts.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_ACTIVITY_PARTS");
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
        // Both completion messages are sent before any check, so the indicators stop even on a
        // null result, a code other than "1" or a parse error.
        activity_list.cHandler.sendEmptyMessage(activity_list.REFRESH_COMPLETE);
        activity_list.cHandler.sendEmptyMessage(activity_list.DOWNLOAD_COMPLETE);
        if (result != null) {
            if (result.getCallBackContent() != null) {
                try {
                    JSONObject json = new JSONObject(
                            result.getCallBackContent());
                    if (json.optString("code", "")
                            .equals("1")) {
                        if (result.getAction().equals(
                                "HTTP_ACTIVITY_PARTS")) {
                            JSONObject datas = json.optJSONObject("datas");
                            if (datas != null) {
                                // Page 1 replaces the list; higher pages append to it.
                                if (page == 1) {
                                    list.clear();
                                }
                                // The activityParts text is "null" for a JSON null and "" when the
                                // key is missing, and either one skips the loop; a value that is
                                // not an array makes getJSONArray throw, which the catch prints,
                                // ending parsing early.
                                if (!datas.optString("activityParts", "")
                                        .equals("null")
                                        && !TextUtils
                                        .isEmpty(datas.optString(
                                                "activityParts", ""))) {
                                    JSONArray activityParts = datas
                                            .getJSONArray("activityParts");
                                    for (int i = 0; i < activityParts.length(); i++) {
                                        ActivityBean bean = new ActivityBean();
                                        JSONObject Bean_obj = activityParts
                                                .getJSONObject(i);
                                        bean.setEndTime(Bean_obj
                                                .optString("endTime", ""));
                                        bean.setActivityTypeName(Bean_obj
                                                .optString("activityTypeName", ""));
                                        bean.setHavePeople(Bean_obj
                                                .optString("havePeople", ""));
                                        bean.setActIcon(Bean_obj
                                                .optString("actIcon", ""));
                                        bean.setActName(Bean_obj.optString(
                                                "actName", ""));
                                        bean.setMaxPeople(Bean_obj
                                                .optString("maxPeople", ""));
                                        // The id stored here is the value onItemClick passes to
                                        // the detail screen.
                                        bean.setId(Bean_obj.optString("id", ""));
                                        bean.setStartTime(Bean_obj
                                                .optString("startTime", ""));
                                        bean.setStatus(Bean_obj.optString(
                                                "status", ""));
                                        list.add(bean);
                                    }
                                    OfficalAdapter.notifyDataSetChanged();
                                    if (list.size() == 0) {
                                        empty_rl.setVisibility(View.VISIBLE);
                                        activity_list.setVisibility(View.GONE);
                                    } else {
                                        empty_rl.setVisibility(View.GONE);
                                        activity_list.setVisibility(View.VISIBLE);
                                    }
                                    // Example: page 1 returns 10, and a count of 10 is not below
                                    // 10, so page becomes 2 and load-more opens; page 2 returns 7,
                                    // the count of 17 is below 20, so load-more closes and page
                                    // stays 2.
                                    if (OfficalAdapter.getCount() < page * 10) {
                                        activity_list.setPullLoadEnable(false);
                                        activity_list.stopLoadMore();
                                    } else {
                                        page++;
                                        activity_list.setPullLoadEnable(true);
                                    }
                                } else {
                                    // With no entries, the empty view replaces the list only on
                                    // page 1; rows loaded from earlier pages stay.
                                    if (page == 1) {
                                        empty_rl.setVisibility(View.VISIBLE);
                                        activity_list.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    } else {
                        // Any code other than "1" shows the server's msg text as a toast.
                        String msg = json.optString("msg", "");
                        ToastUtils.showTextToast(MyOfficalActivitiesActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
