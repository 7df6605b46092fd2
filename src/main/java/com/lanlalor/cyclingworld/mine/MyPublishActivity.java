/*
 * Shows a pull-to-refresh, paged list of cycling activities: either those a member published or
 * those the current user joined, chosen by the "FLAG" intent extra. onResume, onRefresh and
 * onLoadMore set or keep the page counter. After validationToken succeeds, they route through
 * onReLoad to one of two request builders, which post to the server through exchangeBase.
 * onAfterUIRun parses the JSON reply into ActivityBean objects and appends them to the list that
 * backs the adapter. It then toggles the empty view and advances the page only when a full page of
 * 10 has accumulated. Tapping a row opens the detail screen with that bean's id.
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
import com.lanlalor.cyclingworld.adapter.ActivityHotAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.bean.ActivityBean;
import com.lanlalor.cyclingworld.events.ActivityHotDetileActivity;
import com.lanlalor.cyclingworld.events.AddActivity;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.view.base.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我发布的、加入的活动
public class MyPublishActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MyListView.MyListViewListener {

    /**
     * Expected to be "publish" or "join"; any other value sets no title, and onResume, onRefresh
     * and onLoadMore then send no request.
     */
    private String FLAG = "";
    private RelativeLayout close_rl, empty_rl, add_rl;
    private MyListView activity_list;
    /**
     * The same list instance is handed to the adapter and indexed by onItemClick, so it is only
     * mutated in place, never replaced.
     */
    private ArrayList<ActivityBean> list;
    private ActivityHotAdapter HotAdapter;
    private TextView title_text;
    /**
     * One-based page number sent with each request; onResume and onRefresh reset it to 1, and
     * onAfterUIRun increments it only after a full page arrives.
     */
    private int page = 1;
    /**
     * Member whose published activities are queried; it is only sent by query_activities, so it
     * has no effect in "join" mode.
     */
    private String otherMemberId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish_layout);
        FLAG = getIntent().getStringExtra("FLAG");
        close_rl = (RelativeLayout) findViewById(R.id.close_rl);
        close_rl.setOnClickListener(this);

        empty_rl = (RelativeLayout) findViewById(R.id.empty_rl);
        add_rl = (RelativeLayout) findViewById(R.id.add_rl);
        add_rl.setOnClickListener(this);
        activity_list = (MyListView) findViewById(R.id.activity_list);
        list = new ArrayList<ActivityBean>();
        HotAdapter = new ActivityHotAdapter(this, this, list);
        activity_list.setAdapter(HotAdapter);
        activity_list.setOnItemClickListener(this);
        // Load-more starts disabled and is only turned on by onAfterUIRun once a full page of
        // results has arrived.
        activity_list.setPullLoadEnable(false);
        activity_list.setPullRefreshEnable(true);
        // Registers this screen for onRefresh and onLoadMore callbacks; both handlers ignore the
        // id they receive.
        activity_list.setMyListViewListenerAndDownloadID(this, 0);
        activity_list.setRefreshTime();

        otherMemberId = getIntent().getStringExtra("memberId");//获取对方的memberId
        title_text = (TextView) findViewById(R.id.title_text);

        // A missing memberId, or one equal to the logged-in user's, is treated as the user's own
        // list and shows the add button. Any other id shows another member's list with the button
        // hidden.
        if (FLAG.equals("publish")) {
            if (TextUtils.isEmpty(otherMemberId) || otherMemberId == null) {//我发布的活动
                title_text.setText("我发布的活动");
                add_rl.setVisibility(View.VISIBLE);
                otherMemberId = CyclingWorldApplication.getUserData("memberId");
            }else {//对方发布的活动
                if (otherMemberId.equals(CyclingWorldApplication.getUserData("memberId"))) {
                    title_text.setText("我发布的活动");
                    add_rl.setVisibility(View.VISIBLE);
                    otherMemberId = CyclingWorldApplication.getUserData("memberId");
                }else {
                    title_text.setText("TA发布的活动");
                    add_rl.setVisibility(View.GONE);
                }
            }

        } else if (FLAG.equals("join")) {
            title_text.setText("我参加的骑友活动");
            add_rl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReLoad(String mark) {
        // The mark strings here must match those passed to validationToken by the refresh, resume
        // and load-more handlers, or no request is sent.
        super.onReLoad(mark);
        if (mark.equals("query_activities")) {
            query_activities();
        } else if (mark.equals("activity_parts")) {
            activity_parts();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.close_rl:
                finish();
                break;

            case R.id.add_rl:
                intent = new Intent(this, AddActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item id, not the position, is used as the index into list, so this relies on the
        // adapter's id being the row's index. An id of -1, which a header or footer row reports
        // under a wrapped adapter, is skipped.
        if (id != -1) {
            int realPosition = (int) id;
            Intent intent = new Intent(this, ActivityHotDetileActivity.class);
            intent.putExtra("id", list.get(realPosition).getId());
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh(int id) {
        // Resetting page to 1 makes the next successful response clear the list instead of
        // appending to it.
        if (FLAG.equals("publish")) {
            page = 1;
            if (validationToken("query_activities")) {
                onReLoad("query_activities");
            }
        } else if (FLAG.equals("join")) {
            page = 1;
            if (validationToken("activity_parts")) {
                onReLoad("activity_parts");
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and again whenever the screen returns to the foreground, for example
        // after AddActivity closes, so the list is reloaded from page 1 each time.
        super.onResume();
        if (FLAG.equals("publish")) {
            page = 1;
            if (validationToken("query_activities")) {
                onReLoad("query_activities");
            }
        } else if (FLAG.equals("join")) {
            page = 1;
            if (validationToken("activity_parts")) {
                onReLoad("activity_parts");
            }
        }
    }

    @Override
    public void onLoadMore(int id) {
        // Unlike refresh, page is left alone here; it already holds the next page number, advanced
        // by the last full response.
        if (FLAG.equals("publish")) {
            if (validationToken("query_activities")) {
                onReLoad("query_activities");
            }
        } else if (FLAG.equals("join")) {
            if (validationToken("activity_parts")) {
                onReLoad("activity_parts");
            }
        }
    }

    /**
     * pageSize is fixed at "10", and onAfterUIRun's full-page check multiplies by the same 10;
     * both must change together.
     */
    private void query_activities() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        map.put("page", page + "");
        map.put("otherMemberId", otherMemberId);
        map.put("pageSize", "10");
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/activity/activity_my_releases.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        // The action string is echoed back on the result and is how onAfterUIRun tells the two
        // response kinds apart.
        exchangeBean.setAction("HTTP_ACTIVITY_MY_RELEASES");
        exchangeBase.setRequestType("3");
        exchangeBase.start(this, exchangeBean);
    }

    /**
     * No member id is sent, so this always lists the logged-in user's joined activities,
     * identified by the access token.
     */
    private void activity_parts() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        map.put("page", page + "");
        map.put("pageSize", "10");
        // actSort is passed through as "2"; its meaning is decided on the server side.
        map.put("actSort", "2");
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/activity/activity_parts.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_ACTIVITY_PARTS");
        HashMap<String, String> maptype = new HashMap<String, String>();
        maptype.put("clientType", "Android");
        // clientType travels as an extra parameter on exchangeBase rather than in the posted form
        // body.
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
        // Both loading indicators are stopped before any parsing, so a null reply, a failure code
        // or malformed JSON still ends the spinner.
        activity_list.cHandler.sendEmptyMessage(activity_list.REFRESH_COMPLETE);
        activity_list.cHandler.sendEmptyMessage(activity_list.DOWNLOAD_COMPLETE);
        if (result != null) {
            if (result.getCallBackContent() != null) {
                try {
                    JSONObject json = new JSONObject(result.getCallBackContent());
                    // A code of "1" means success; any other code falls through to the toast of
                    // the server's msg.
                    if (json.optString("code", "").equals("1")) {
                        if (result.getAction().equals("HTTP_ACTIVITY_MY_RELEASES")) {
                            JSONObject datas = json.optJSONObject("datas");
                            if (datas != null) {
                                // The list is cleared only after a successful page-1 reply with a
                                // datas object, so a failed refresh keeps the old rows visible.
                                if (page == 1) {
                                    list.clear();
                                }
                                // optString returns "null" for a JSON null and "" for a missing
                                // key; both cases are handled as no results rather than calling
                                // getJSONArray, which would throw.
                                if (!datas.optString("activityMyReleases", "").equals("null") && !TextUtils.isEmpty(datas.optString("activityMyReleases", ""))) {
                                    ActivityBean bean;
                                    JSONArray activityMyReleases = datas.getJSONArray("activityMyReleases");
                                    for (int i = 0; i < activityMyReleases.length(); i++) {
                                        bean = new ActivityBean();
                                        JSONObject Bean_obj = activityMyReleases.getJSONObject(i);
                                        bean.setEndTime(Bean_obj.optString("endTime", ""));
                                        bean.setActivityTypeName(Bean_obj.optString("activityTypeName", ""));
                                        bean.setHavePeople(Bean_obj.optString("havePeople", ""));
                                        bean.setActIcon(Bean_obj.optString("actIcon", ""));
                                        bean.setActName(Bean_obj.optString("actName", ""));
                                        bean.setMaxPeople(Bean_obj.optString("maxPeople", ""));
                                        bean.setId(Bean_obj.optString("id", ""));
                                        bean.setAssAddress(Bean_obj.optString("assAddress", ""));
                                        bean.setStartTime(Bean_obj.optString("startTime", ""));
                                        bean.setStatus(Bean_obj.optString("status", ""));
                                        list.add(bean);
                                    }
                                    HotAdapter.notifyDataSetChanged();
                                    if (list.size() == 0) {
                                        empty_rl.setVisibility(View.VISIBLE);
                                        activity_list.setVisibility(View.GONE);
                                    } else {
                                        empty_rl.setVisibility(View.GONE);
                                        activity_list.setVisibility(View.VISIBLE);
                                    }

                                    // Example: page 1 returns 10 rows, so the count of 10 is not
                                    // below 1×10; page becomes 2 and load-more is enabled. Page 2
                                    // then returns 4 rows, so 14 is below 2×10; load-more is
                                    // disabled and page stays 2.
                                    if (HotAdapter.getCount() < page * 10) {
                                        activity_list.setPullLoadEnable(false);
                                        activity_list.stopLoadMore();
                                    } else {
                                        page++;
                                        activity_list.setPullLoadEnable(true);
                                    }
                                } else if (page == 1) {
                                    empty_rl.setVisibility(View.VISIBLE);
                                    activity_list.setVisibility(View.GONE);
                                } else {
                                    activity_list.setPullLoadEnable(false);
                                }
                            }

                        } else if (result.getAction().equals("HTTP_ACTIVITY_PARTS")) {
                            // Same flow as the releases branch, reading the "activityParts" array;
                            // assAddress is not read here, so it stays unset on these beans.
                            JSONObject datas = json.optJSONObject("datas");
                            if (datas != null) {
                                if (page == 1) {
                                    list.clear();
                                }
                                if (!datas.optString("activityParts", "").equals("null") && !TextUtils.isEmpty(datas.optString("activityParts", ""))) {
                                    ActivityBean bean;
                                    JSONArray activityParts = datas.getJSONArray("activityParts");
                                    for (int i = 0; i < activityParts.length(); i++) {
                                        bean = new ActivityBean();
                                        JSONObject Bean_obj = activityParts.getJSONObject(i);
                                        bean.setEndTime(Bean_obj.optString("endTime", ""));
                                        bean.setActivityTypeName(Bean_obj.optString("activityTypeName", ""));
                                        bean.setHavePeople(Bean_obj.optString("havePeople", ""));
                                        bean.setActIcon(Bean_obj.optString("actIcon", ""));
                                        bean.setActName(Bean_obj.optString("actName", ""));
                                        bean.setMaxPeople(Bean_obj.optString("maxPeople", ""));
                                        bean.setId(Bean_obj.optString("id", ""));
                                        bean.setStartTime(Bean_obj.optString("startTime", ""));
                                        bean.setStatus(Bean_obj.optString("status", ""));
                                        list.add(bean);
                                    }
                                    HotAdapter.notifyDataSetChanged();
                                    if (list.size() == 0) {
                                        empty_rl.setVisibility(View.VISIBLE);
                                        activity_list.setVisibility(View.GONE);
                                    } else {
                                        empty_rl.setVisibility(View.GONE);
                                        activity_list.setVisibility(View.VISIBLE);
                                    }

                                    // Same full-page check as the releases branch: page advances
                                    // only when the adapter holds at least page×10 rows.
                                    if (HotAdapter.getCount() < page * 10) {
                                        activity_list.setPullLoadEnable(false);
                                        activity_list.stopLoadMore();
                                    } else {
                                        page++;
                                        activity_list.setPullLoadEnable(true);
                                    }
                                } else if (page == 1) {
                                    empty_rl.setVisibility(View.VISIBLE);
                                    activity_list.setVisibility(View.GONE);
                                } else {
                                    activity_list.setPullLoadEnable(false);
                                }
                            }
                        }

                    } else {
                        // The server's msg is toasted as-is, and can be an empty string if the key
                        // is missing.
                        String msg = json.optString("msg", "");
                        ToastUtils.showTextToast(this, msg);
                    }

                } catch (JSONException e) {
                    // A parse error is only logged; the list keeps whatever rows were added before
                    // the failing element.
                    e.printStackTrace();
                }
            }
        }
    }
}
