/*
 * Lists the member's activity applications in a pull-to-refresh list, ten per page, and opens
 * ApplyDetileActivity for a tapped entry. onResume and pull-to-refresh reset page to 1 and, when
 * validationToken passes, call onReLoad, which posts activity_my_applies. Pull-up load-more reuses
 * the current page value. The reply returns to onAfterUIRun, which stops both list spinners,
 * clears list on page 1, appends the parsed ActivityBean rows and decides from the running count
 * whether another page may exist. The adapter is given the same list instance, so appended rows
 * show after notifyDataSetChanged.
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
import com.lanlalor.cyclingworld.adapter.MyApplyAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.bean.ActivityBean;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.view.base.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplysActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MyListView.MyListViewListener {
    private MyListView activity_list;
    private RelativeLayout close_rl, empty_rl;
    private MyApplyAdapter adapter;
    /**
     * The next page to request, starting at 1. It is advanced only in onAfterUIRun after a full
     * page arrives, and reset to 1 on resume and refresh.
     */
    private int page = 1;
    /**
     * Shared with the adapter; rows are only ever cleared or appended here, never replaced.
     */
    private ArrayList<ActivityBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_apply_layout);
        close_rl = (RelativeLayout) findViewById(R.id.close_rl);
        close_rl.setOnClickListener(this);
        empty_rl = (RelativeLayout) findViewById(R.id.empty_rl);
        activity_list = (MyListView) findViewById(R.id.activity_list);
        list = new ArrayList<ActivityBean>();
        adapter = new MyApplyAdapter(this, this, list);
        activity_list.setAdapter(adapter);
        activity_list.setOnItemClickListener(this);
        activity_list.setOnItemClickListener(this);
        // Load-more starts off and is switched on only once a full page of ten has arrived.
        activity_list.setPullLoadEnable(false);
        activity_list.setPullRefreshEnable(true);
        activity_list.setRefreshTime();
        // Registers this activity for the onRefresh and onLoadMore callbacks; neither callback
        // uses the id it receives.
        activity_list.setMyListViewListenerAndDownloadID(this, 0);
    }

    @Override
    public void onReLoad(String mark) {
        super.onReLoad(mark);
        activity_my_applies();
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, not the raw position, indexes list, and rows that report -1 are ignored.
        // This assumes the adapter's ids equal indices into list.
        if (id != -1) {
            position = (int) id;
            Intent intent = new Intent(MyApplysActivity.this, ApplyDetileActivity.class);
            intent.putExtra("ID", list.get(position).getId());
            intent.putExtra("actId", list.get(position).getActId());
            intent.putExtra("actName", list.get(position).getActName());
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh(int id) {
        // Resetting page makes the reply handler clear the list before adding rows, so a refresh
        // replaces the list rather than appending to it.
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
        // The first load happens here rather than in onCreate, and returning from the detail
        // screen reloads from page 1.
        page = 1;
        if (validationToken("")) {
            onReLoad("");
        }
    }

    private void activity_my_applies() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        map.put("page", page + "");
        // The page size sent here must match the 10 used in the page*10 check in onAfterUIRun.
        map.put("pageSize", "10");
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.1:8080/bike/api/v1/activity/activity_my_applies.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_ACTIVITY_MY_APPLIES");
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
        // Both the refresh and the load-more indicators are stopped before the reply is checked,
        // so neither spins on when a reply fails.
        activity_list.cHandler.sendEmptyMessage(activity_list.REFRESH_COMPLETE);
        activity_list.cHandler.sendEmptyMessage(activity_list.DOWNLOAD_COMPLETE);
        if (result != null) {
            if (result.getCallBackContent() != null) {
                try {
                    JSONObject json = new JSONObject(result.getCallBackContent());
                    String code = json.optString("code", "");
                    if (code.equals("1")) {
                        if (result.getAction().equals("HTTP_ACTIVITY_MY_APPLIES")) {
                            JSONObject datas = json.optJSONObject("datas");
                            if (datas != null) {
                                // On the first page the old rows are dropped before parsing, even
                                // if the reply turns out to be empty.
                                if (page == 1) {
                                    list.clear();
                                }
                                // A missing, empty or JSON-null field counts as no results. The
                                // empty view replaces the list only on page 1; on a later page the
                                // rows already shown stay as they are.
                                if (datas.optString("activityMyApplies", "").equals("null") || TextUtils.isEmpty(datas.optString("activityMyApplies", ""))) {
                                    if (page == 1) {
                                        empty_rl.setVisibility(View.VISIBLE);
                                        activity_list.setVisibility(View.GONE);
                                    }
                                    System.out.println("===============" + datas.optString("activityMyApplies", ""));
                                } else {
                                    // If the field is present but is not an array, this throws
                                    // JSONException, and the catch below ends parsing.
                                    JSONArray activityMyApplies = datas.getJSONArray("activityMyApplies");
                                    for (int i = 0; i < activityMyApplies.length(); i++) {
                                        ActivityBean bean = new ActivityBean();
                                        JSONObject Bean_obj = activityMyApplies.getJSONObject(i);
                                        bean.setEndTime(Bean_obj.optString("endTime", ""));
                                        bean.setActId(Bean_obj.optString("actId", ""));
                                        bean.setId(Bean_obj.optString("id", ""));
                                        bean.setAssAddress(Bean_obj.optString("assAddress", ""));
                                        bean.setApproveStatus(Bean_obj.optString("approveStatus", ""));
                                        bean.setActApplyCode(Bean_obj.optString("actApplyCode", ""));
                                        bean.setActIcon(Bean_obj.optString("actIcon", ""));
                                        bean.setActName(Bean_obj.optString("actName", ""));
                                        bean.setStartTime(Bean_obj.optString("startTime", ""));
                                        list.add(bean);
                                    }
                                    adapter.notifyDataSetChanged();
                                    // After a first page with no items the empty view is shown;
                                    // otherwise the list is shown.
                                    if (list.size() == 0) {
                                        empty_rl.setVisibility(View.VISIBLE);
                                        activity_list.setVisibility(View.GONE);
                                    } else {
                                        empty_rl.setVisibility(View.GONE);
                                        activity_list.setVisibility(View.VISIBLE);
                                    }
                                    // Fewer rows than page*10 means the last page was short, so
                                    // load-more is turned off. For example, 10 rows after page 1
                                    // move page to 2; 14 rows after page 2 is below 20, so loading
                                    // stops.
                                    if (adapter.getCount() < page * 10) {
                                        activity_list.setPullLoadEnable(false);
                                        activity_list.stopLoadMore();
                                    } else {
                                        page += 1;
                                        activity_list.setPullLoadEnable(true);
                                    }
                                }
                            }
                        }
                    } else {
                        // Failure codes show the server's msg text as a toast, and the list keeps
                        // its current rows.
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
