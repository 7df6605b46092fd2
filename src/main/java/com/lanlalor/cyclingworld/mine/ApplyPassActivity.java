/*
 * Lists applications in pages of 10 inside a pull-to-refresh MyListView, and tapping one opens
 * ManagePeopleActivity. The field page is shared state: onRefresh resets it to 1, onLoadMore
 * reuses its current value, and onAfterUIRun advances it after a full page. Every load goes
 * through validationToken("") and onReLoad(""), which sends HTTP_APPLY_MESSAGE. The reply clears
 * the list on page 1, appends the parsed entries and toggles the empty view.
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
import com.lanlalor.cyclingworld.adapter.ApplyMessageAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.bean.ActivityBean;
import com.lanlalor.cyclingworld.events.ManagePeopleActivity;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.view.base.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyPassActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,MyListView.MyListViewListener {
    private RelativeLayout close_rl,empty_rl;
    private MyListView apply_list;
    private ApplyMessageAdapter adapter;
    private ArrayList<ActivityBean> list;
    /**
     * The next page to request; it only moves forward in onAfterUIRun, once the loaded count
     * reaches page times 10.
     */
    private int page=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_applypass_layout);
        close_rl=(RelativeLayout)findViewById(R.id.close_rl);
        close_rl.setOnClickListener(this);
        empty_rl=(RelativeLayout)findViewById(R.id.empty_rl);
        apply_list=(MyListView)findViewById(R.id.apply_list);
        list = new ArrayList<>();
        // The adapter is given this same list instance, so clearing and adding followed by
        // notifyDataSetChanged updates the rows.
        adapter = new ApplyMessageAdapter(this, this, list);
        apply_list.setAdapter(adapter);
        apply_list.setOnItemClickListener(this);
        // Load-more stays off until a reply shows a full page.
        apply_list.setPullLoadEnable(false);
        apply_list.setPullRefreshEnable(true);
        apply_list.setMyListViewListenerAndDownloadID(this, 0);
        apply_list.setRefreshTime();
        if (validationToken("")) {
            onReLoad("");
        }
    }

    @Override
    public void onReLoad(String mark) {
        super.onReLoad(mark);
        if (mark.equals("")) {
            apply_message();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_rl:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, not the position, is cast to an index into list; an id of -1 is ignored.
        if (id != -1) {
            int realPosition = (int) id;
            Intent intent = new Intent(this, ManagePeopleActivity.class);
            intent.putExtra("id", list.get(realPosition).getId());
            startActivity(intent);
        }
    }
    @Override
    public void onRefresh(int id) {
        // Resetting to 1 makes the next reply clear the list and rebuild it from the first page.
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
    private void apply_message(){
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        map.put("page",page+"");
        // Must agree with the 10 used in the full-page check in onAfterUIRun.
        map.put("pageSize","10");
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/activity/apply_message.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_APPLY_MESSAGE");
        HashMap<String, String> maptype = new HashMap<String, String>();
        maptype.put("clientType","Android");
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
        // tell the list view that the request has finished
        apply_list.cHandler.sendEmptyMessage(apply_list.REFRESH_COMPLETE);
        // Both completion messages go out before any parsing, so the refresh and load indicators
        // stop even when the reply is null or fails.
        apply_list.cHandler.sendEmptyMessage(apply_list.DOWNLOAD_COMPLETE);
        if(null!=result){
            String callBackContent = result.getCallBackContent();
            try {
                if (callBackContent != null) {
                    JSONObject json = new JSONObject(result.getCallBackContent());
                    String code = json.optString("code","");
                    if (code.equals("1")) {
                        if (result.getAction().equals("HTTP_APPLY_MESSAGE")) {
                            JSONObject datas=json.optJSONObject("datas");
                            if (datas!=null){
                                // Clearing on the first page makes a refresh replace the rows
                                // rather than append to them.
                                if (page==1) {
                                    list.clear();
                                }
                                // An absent key, an empty value or the literal string "null" skips
                                // getJSONArray and takes the no-data branch.
                                if (!datas.optString("applyMessage","").equals("null") && !TextUtils.isEmpty(datas.optString("applyMessage",""))) {
                                    JSONArray applyMessage =datas.getJSONArray("applyMessage");
                                    ActivityBean bean;
                                    JSONObject Bean_obj;
                                    for (int i = 0; i < applyMessage.length(); i++) {
                                        bean = new ActivityBean();
                                        Bean_obj = applyMessage.getJSONObject(i);
                                        bean.setEndTime(Bean_obj.optString("endTime",""));
                                        bean.setAssAddress(Bean_obj.optString("assAddress",""));
                                        bean.setHavePeople(Bean_obj.optString("newestPeoples",""));
                                        bean.setActName(Bean_obj.optString("actName",""));
                                        bean.setId(Bean_obj.optString("id",""));
                                        bean.setStartTime(Bean_obj.optString("startTime",""));
                                        list.add(bean);
                                    }
                                    adapter.notifyDataSetChanged();
                                    if (list.size()==0){
                                        empty_rl.setVisibility(View.VISIBLE);
                                        apply_list.setVisibility(View.GONE);
                                    }else {
                                        empty_rl.setVisibility(View.GONE);
                                        apply_list.setVisibility(View.VISIBLE);
                                    }
                                    // For example, on page 2 a total of 20 rows moves page to 3
                                    // and enables load-more, while 15 rows (fewer than 20)
                                    // disables it.
                                    if (adapter.getCount()<(page * 10)) {
                                        apply_list.setPullLoadEnable(false);
                                        apply_list.stopLoadMore();
                                    } else {
                                        page++;
                                        apply_list.setPullLoadEnable(true);
                                    }
                                }else {
                                    // With no array, the empty view appears only for the first
                                    // page; on later pages the rows already loaded stay visible.
                                    if (page==1) {
                                        empty_rl.setVisibility(View.VISIBLE);
                                        apply_list.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }else {
                        // Any code other than "1" shows the server's msg, using the application
                        // context.
                        String msg= json.optString("msg","");
                        ToastUtils.showTextToast(getApplicationContext(), msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
