/*
 * Lists the people who applied to one activity and lets the organiser approve or refuse them.
 * Three tabs filter the list by approveStatus "1", "2" and "3", and the list is fetched ten rows
 * per page into the shared list and adapter. Each row is selected when its isseleted flag is "1".
 * Approving sends the selected memberIds straight to apply_exam with status "2". Refusing first
 * fetches the refusal reasons, shows them in a popup, and sends apply_exam with status "3" when
 * the popup's ok_text is clicked. Every request goes through exchangeBase, and onAfterUIRun
 * dispatches on the result's action. After a successful apply_exam, reloadHandler reloads the
 * first tab from page 1.
 */
package com.lanlalor.cyclingworld.events;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.adapter.PeopleAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.bean.ApplyPersonnelsBean;
import com.lanlalor.cyclingworld.bean.InsureBean;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.popupwindow.ReasonsPopupWindow;
import com.lanlalor.cyclingworld.view.base.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审核报名人员
 */
public class ManagePeopleActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,MyListView.MyListViewListener{
    private RelativeLayout close_rl,official_rl,hot_rl,near_rl;
    private TextView official_text,num_text,hot_text,hotnum_text,near_text,nearnum_text,tab1_text,tab2_text,tab3_text,line2,set_check;
    private MyListView people_list;
    private Button pass_btn,not_pass_btn;
    private ReasonsPopupWindow popupWindow;
    private RelativeLayout bottom_rl,empty_rl;
    private ArrayList<ApplyPersonnelsBean> list;
    private PeopleAdapter adapter;
    private ArrayList<InsureBean> reasonList;
    /**
     * Next page number to request; reset to 1 on each tab switch or refresh, and advanced only
     * when a response fills a whole page.
     */
    private int page=1;
    /**
     * approveStatus is the tab filter sent with list queries. PassStatus is the decision sent to
     * apply_exam ("2" pass, "3" refuse). refusalReasons is filled only from the popup before a
     * refusal.
     */
    private String actId="",approveStatus="1",refusalReasons="",PassStatus="1";
    /**
     * memberIds of the selected rows, rebuilt just before each pass, refuse or popup confirmation;
     * apply_exam reads it through onReLoad.
     */
    private JSONArray IDS;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_people_layout);
        close_rl = (RelativeLayout) findViewById(R.id.close_rl);
        close_rl.setOnClickListener(this);
        pass_btn = (Button) findViewById(R.id.pass_btn);
        pass_btn.setOnClickListener(this);
        not_pass_btn = (Button) findViewById(R.id.not_pass_btn);
        not_pass_btn.setOnClickListener(this);
        bottom_rl = (RelativeLayout) findViewById(R.id.bottom_rl);
        empty_rl = (RelativeLayout) findViewById(R.id.empty_rl);
        official_text = (TextView) findViewById(R.id.official_text);
        num_text = (TextView) findViewById(R.id.num_text);
        tab1_text = (TextView) findViewById(R.id.tab1_text);
        hot_text = (TextView) findViewById(R.id.hot_text);
        hotnum_text = (TextView) findViewById(R.id.hotnum_text);
        tab2_text = (TextView) findViewById(R.id.tab2_text);
        near_text = (TextView) findViewById(R.id.near_text);
        nearnum_text = (TextView) findViewById(R.id.nearnum_text);
        tab3_text = (TextView) findViewById(R.id.tab3_text);
        official_rl = (RelativeLayout) findViewById(R.id.official_rl);
        hot_rl = (RelativeLayout) findViewById(R.id.hot_rl);
        near_rl = (RelativeLayout) findViewById(R.id.near_rl);
        official_rl.setOnClickListener(this);
        hot_rl.setOnClickListener(this);
        near_rl.setOnClickListener(this);

        list = new ArrayList<>();
        line2 = (TextView) findViewById(R.id.line2);
        people_list = (MyListView) findViewById(R.id.people_list);
        adapter = new PeopleAdapter(this, this, list);
        people_list.setAdapter(adapter);
        reasonList = new ArrayList<>();
        people_list.setOnItemClickListener(this);
        people_list.setPullLoadEnable(false);
        people_list.setPullRefreshEnable(true);
        // Registers this activity for pull-to-refresh and load-more callbacks with id 0; onRefresh
        // and onLoadMore ignore that id.
        people_list.setMyListViewListenerAndDownloadID(this, 0);
        people_list.setRefreshTime();
        // The activity id from the Intent is sent as actId in list queries and as id in
        // apply_exam.
        actId=getIntent().getStringExtra("id");

        set_check = (TextView) findViewById(R.id.set_check);
        set_check.setOnClickListener(this);

        // Start-up state repeats the official_rl tab branch of onClick: first tab, page 1, list
        // hidden until data arrives.
        approveStatus="1";
        page=1;
        people_list.setVisibility(View.GONE);
        official_text.setSelected(true);
        if(validationToken("query_apply_personnels")){
            onReLoad("query_apply_personnels");
        }
        nearnum_text.setSelected(false);
        hotnum_text.setSelected(false);
        num_text.setSelected(true);
        hot_text.setSelected(false);
        near_text.setSelected(false);
        tab1_text.setVisibility(View.VISIBLE);
        tab2_text.setVisibility(View.GONE);
        bottom_rl.setVisibility(View.GONE);
        tab3_text.setVisibility(View.GONE);
        // Shakes the tab indicator horizontally through eleven keyframes (0, 40, 0, -30, … 0 px)
        // over 1000 ms.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(tab1_text, "translationX", 0, 40, 0,-30,0,30,0,-10,0,20,0);
        translationAnimator.setDuration(1000);
        translationAnimator.start();
        // The adapter is put in "edit" mode only on the first tab; the other tabs use "visit".
        adapter.setFlag("edit");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onReLoad(String mark) {
        super.onReLoad(mark);
        if(mark.equals("query_apply_personnels")){
            query_apply_personnels();
        }else if(mark.equals("apply_exam")){
            apply_exam(IDS.toString());
        }else if(mark.equals("activity_reasons")){
            activity_reasons();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_rl:
                finish();
                break;
            case R.id.official_rl:
                // First tab: approveStatus "1", the only tab that can show the pass/refuse bar,
                // once rows load.
                approveStatus="1";
                page=1;
                people_list.setVisibility(View.GONE);
                if(validationToken("query_apply_personnels")){
                    onReLoad("query_apply_personnels");
                }
                official_text.setSelected(true);
                nearnum_text.setSelected(false);
                hotnum_text.setSelected(false);
                num_text.setSelected(true);
                hot_text.setSelected(false);
                near_text.setSelected(false);
                tab1_text.setVisibility(View.VISIBLE);
                tab2_text.setVisibility(View.GONE);
                bottom_rl.setVisibility(View.GONE);
                tab3_text.setVisibility(View.GONE);
                ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(tab1_text, "translationX", 0, 40, 0,-30,0,30,0,-10,0,20,0);
                translationAnimator.setDuration(1000);
                translationAnimator.start();
                adapter.setFlag("edit");
                adapter.notifyDataSetChanged();
                break;
            case R.id.hot_rl:
                // Second tab: approveStatus "2", read-only rows and the action bar hidden.
                page=1;
                approveStatus="2";
                people_list.setVisibility(View.GONE);
                if(validationToken("query_apply_personnels")){
                    onReLoad("query_apply_personnels");
                }
                official_text.setSelected(false);
                hot_text.setSelected(true);
                near_text.setSelected(false);
                nearnum_text.setSelected(false);
                hotnum_text.setSelected(true);
                num_text.setSelected(false);
                tab1_text.setVisibility(View.GONE);
                tab2_text.setVisibility(View.VISIBLE);
                tab3_text.setVisibility(View.GONE);
                bottom_rl.setVisibility(View.GONE);
                ObjectAnimator translationAnimator1 = ObjectAnimator.ofFloat(tab2_text, "translationX", 0, 40, 0,-30,0,30,0,-10,0,20,0);
                translationAnimator1.setDuration(1000);
                translationAnimator1.start();
                adapter.setFlag("visit");
                adapter.notifyDataSetChanged();
                break;
            case R.id.near_rl:
                page=1;
                // Third tab: approveStatus "3", read-only rows and the action bar hidden.
                approveStatus="3";
                people_list.setVisibility(View.GONE);
                if(validationToken("query_apply_personnels")){
                    onReLoad("query_apply_personnels");
                }
                official_text.setSelected(false);
                hot_text.setSelected(false);
                near_text.setSelected(true);
                nearnum_text.setSelected(true);
                hotnum_text.setSelected(false);
                num_text.setSelected(false);
                tab1_text.setVisibility(View.GONE);
                tab2_text.setVisibility(View.GONE);
                tab3_text.setVisibility(View.VISIBLE);
                bottom_rl.setVisibility(View.GONE);
                ObjectAnimator translationAnimator2 = ObjectAnimator.ofFloat(tab3_text, "translationX", 0, 40, 0,-30,0,30,0,-10,0,20,0);
                translationAnimator2.setDuration(1000);
                translationAnimator2.start();
                adapter.setFlag("visit");
                adapter.notifyDataSetChanged();
                break;
            case R.id.set_check:
                // Select-all toggle: flips the header state and sets every loaded row's flag to
                // match. Rows on pages not yet loaded are not affected.
                if (set_check.isSelected()) {
                    set_check.setSelected(false);
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setIsseleted("0");
                    }
                } else {
                    set_check.setSelected(true);
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setIsseleted("1");
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.pass_btn:
                // PassStatus is set before the request so the apply_exam branch of onAfterUIRun
                // knows to reload without a popup to dismiss.
                PassStatus="2";
                IDS=new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getIsseleted().equals("1")) {
                        String ID = list.get(i).getMemberId();
                        IDS.put(ID);
                    }
                }
                // An empty selection shows a toast and sends nothing.
                if (IDS == null || IDS.length() == 0) {
                    ToastUtils.showTextToast(this, "请勾选报名人员！");
                    break;
                }
                System.out.println("====IDS===="+IDS.toString());
                if (validationToken("apply_exam")) {
                    onReLoad("apply_exam");
                }
                break;
            case R.id.not_pass_btn:
                // Refusal needs two steps: this button fetches the reasons, and the decision is
                // sent only from the ok_text case.
                IDS=new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getIsseleted().equals("1")) {
                        String ID = list.get(i).getMemberId();
                        IDS.put(ID);
                    }
                }
                if (IDS == null || IDS.length() == 0) {
                    ToastUtils.showTextToast(this, "请勾选报名人员！");
                    break;
                }
                if (validationToken("activity_reasons")) {
                    onReLoad("activity_reasons");
                }
                break;
            case R.id.single_set_check:
                // The row's bean is taken from the clicked view's tag and its flag is flipped. The
                // header check is then re-derived: all_check stays "0" only if no row is "0". For
                // example, with 3 rows and 2 selected it becomes "1" and the header is cleared. An
                // empty list leaves the header selected.
                ApplyPersonnelsBean bean = (ApplyPersonnelsBean) v.getTag();
                if (bean.getIsseleted().equals("0")) {
                    bean.setIsseleted("1");
                } else {
                    bean.setIsseleted("0");
                }
                adapter.notifyDataSetChanged();
                String all_check = "0";
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getIsseleted().equals("0")) {
                        all_check = "1";
                    }
                }
                if (all_check.equals("0")) {
                    set_check.setSelected(true);
                } else {
                    set_check.setSelected(false);
                }
                break;
            case R.id.ok_text:
                // Confirms a refusal: the reason text is taken from the popup that the reasons
                // response created. IDS is rebuilt from the current selection, without the empty
                // check used by the buttons.
                PassStatus="3";
                refusalReasons=popupWindow.getText();
                IDS=new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getIsseleted().equals("1")) {
                        String ID = list.get(i).getMemberId();
                        IDS.put(ID);
                    }
                }
                System.out.println("====IDS2===="+IDS.toString());
                if (validationToken("apply_exam")) {
                    onReLoad("apply_exam");
                }
                break;
            }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row whose id is -1 is ignored. For other rows the id is used as the index into list,
        // and that person's details go to InfoOtherActivity.
        if(id==-1){
            return;
        }
        Intent intent=new Intent(this,InfoOtherActivity.class);
        intent.putExtra("name", list.get((int)id).getName());
        intent.putExtra("card_id",list.get((int)id).getIdcard());
        intent.putExtra("mobile",list.get((int)id).getMobile());
        intent.putExtra("urg_name",list.get((int)id).getUrgName());
        intent.putExtra("urg_mobile",list.get((int)id).getUrgMobile());
        startActivity(intent);
    }

    @Override
    public void onRefresh(int id) {
        // Resetting to page 1 makes the next list response clear the old rows instead of
        // appending.
        page=1;
        query_apply_personnels();
    }

    @Override
    public void onLoadMore(int id) {
        // Uses the current page, which the last full response has already advanced to the next
        // one.
        query_apply_personnels();
    }

    /**
     * Sends the current tab status and page with a fixed page size of 10. The page*10 check in
     * onAfterUIRun relies on that size.
     */
    private void query_apply_personnels() {
        HashMap<String ,String> map=new HashMap<>();
        map.put("access_token",CyclingWorldApplication.getUserData("access_token"));
        map.put("actId",actId);
        map.put("approveStatus",approveStatus);
        map.put("page", page+"");
        map.put("pageSize","10");
        ExchangeBean exchangeBean=new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/activity/query_apply_personnels.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_QUERY_APPLY_PERSONNELS");
        HashMap<String ,String> maptype=new HashMap<>();
        maptype.put("clientType", "Android");
        exchangeBase.setOtherParameterMap(maptype);
        exchangeBase.start(this, exchangeBean);
    }

    /**
     * Posts the decision for the given JSON array of memberIds: PassStatus as approveStatus, plus
     * any refusal text.
     */
    private void apply_exam(String ids){
        HashMap<String ,String> map=new HashMap<>();
        map.put("access_token",CyclingWorldApplication.getUserData("access_token"));
        map.put("ids",ids);
        map.put("refusalReasons",refusalReasons);
        map.put("id",actId);
        map.put("approveStatus",PassStatus);
        ExchangeBean exchangeBean=new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/activity/apply_exam.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_APPLY_EXAM");
        HashMap<String ,String> maptype=new HashMap<>();
        maptype.put("clientType", "Android");
        exchangeBase.setOtherParameterMap(maptype);
        exchangeBase.start(this, exchangeBean);
    }

    /**
     * Requests the list of refusal reasons shown in the popup; only the access token is sent.
     */
    private void activity_reasons(){
        HashMap<String ,String> map=new HashMap<>();
        map.put("access_token",CyclingWorldApplication.getUserData("access_token"));
        ExchangeBean exchangeBean=new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/activity/activity_reasons.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_ACTIVITY_REASONS");
        HashMap<String ,String> maptype=new HashMap<>();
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
        // Stops the refresh and load-more indicators before any parsing, so they end even when the
        // result is missing or fails.
        people_list.cHandler.sendEmptyMessage(people_list.REFRESH_COMPLETE);
        people_list.cHandler.sendEmptyMessage(people_list.DOWNLOAD_COMPLETE);
        if(result == null || result.getCallBackContent() == null){
            return;
        }
        try {
            JSONObject json = new JSONObject(result.getCallBackContent());
            String code = json.optString("code", "");
            if(code.equals("1")){
                if(result.getAction().equals("HTTP_QUERY_APPLY_PERSONNELS")){
                    JSONObject datas = json.optJSONObject("datas");
                    if(datas == null){
                        return;
                    }
                    // Page 1 replaces the rows; later pages append to them.
                    if (page == 1){
                        list.clear();
                    }
                    // A missing, empty or literal "null" applyPersonnels shows the empty view and
                    // hides the list. The tab counts are not updated in this case.
                    if(datas.optString("applyPersonnels","").equals("null")|| TextUtils.isEmpty(datas.optString("applyPersonnels",""))){
                        empty_rl.setVisibility(View.VISIBLE);
                        people_list.setVisibility(View.GONE);
                        line2.setVisibility(View.GONE);
                    }else{
                        // The three totals label the three tabs, in the same order as
                        // approveStatus "1", "2" and "3".
                        String sum = datas.optString("sum","");
                        String passsum = datas.optString("passsum","");
                        String nopasssum = datas.optString("nopasssum","");
                        num_text.setText(sum);
                        hotnum_text.setText(passsum);
                        nearnum_text.setText(nopasssum);
                        // getJSONArray throws if applyPersonnels is not an array; the catch below
                        // logs that and skips the rest of the update.
                        JSONArray applyPersonnels = datas.getJSONArray("applyPersonnels");
                        for(int i = 0 ; i < applyPersonnels.length() ; i++){
                            ApplyPersonnelsBean bean = new ApplyPersonnelsBean();
                            JSONObject Bean_obj = applyPersonnels.getJSONObject(i);
                            bean.setRefusalReasons(Bean_obj.optString("refusalReasons",""));
                            bean.setHeadImgUrl(Bean_obj.optString("headImgUrl",""));
                            bean.setCreateTime(Bean_obj.optString("createTime",""));
                            bean.setMobile(Bean_obj.optString("mobile",""));
                            bean.setIdcard(Bean_obj.optString("idcard",""));
                            bean.setUrgName(Bean_obj.optString("urgName",""));
                            bean.setUrgMobile(Bean_obj.optString("urgMobile",""));
                            bean.setNickname(Bean_obj.optString("nickname",""));
                            bean.setInsMealPay(Bean_obj.optString("insMealPay",""));
                            bean.setName(Bean_obj.optString("name",""));
                            bean.setId(Bean_obj.optString("id",""));
                            bean.setMemberId(Bean_obj.optString("memberId",""));
                            list.add(bean);
                        }
                        adapter.notifyDataSetChanged();
                        if (list.size() == 0) {
                            empty_rl.setVisibility(View.VISIBLE);
                            line2.setVisibility(View.GONE);
                            people_list.setVisibility(View.GONE);
                        } else {
                            empty_rl.setVisibility(View.GONE);
                            line2.setVisibility(View.VISIBLE);
                            people_list.setVisibility(View.VISIBLE);
                        }

                        // The action bar is shown only on the first tab and only when it has rows.
                        if (official_text.isSelected()) {
                            if (list.size() == 0) {
                                bottom_rl.setVisibility(View.GONE);
                            } else {
                                bottom_rl.setVisibility(View.VISIBLE);
                            }
                        } else {
                            bottom_rl.setVisibility(View.GONE);
                        }
                        // Paging example: page 1 returns 10 rows, so the count 10 is not < 10;
                        // page becomes 2 and load-more is enabled. Page 2 returns 4 rows, so 14 <
                        // 20 and load-more is switched off.
                        if(adapter.getCount()< page *10){
                            people_list.setPullLoadEnable(false);
                            people_list.stopLoadMore();
                        }else {
                            page++;
                            people_list.setPullLoadEnable(true);
                        }
                    }

                }else if(result.getAction().equals("HTTP_ACTIVITY_REASONS")){
                    JSONObject datas = json.optJSONObject("datas");
                    if(datas == null){
                        return;
                    }
                    // Reasons are stored as InsureBean, with the id in insuranceMealId and the
                    // "liyou" text in mealName.
                    reasonList.clear();
                    JSONArray reasons = datas.getJSONArray("reasons");
                    for(int i = 0 ; i < reasons.length() ; i++){
                        InsureBean bean = new InsureBean();
                        JSONObject Bean_obj = reasons.getJSONObject(i);
                        bean.setInsuranceMealId(Bean_obj.optString("id",""));
                        bean.setMealName(Bean_obj.optString("liyou",""));
                        reasonList.add(bean);
                    }
                    // A new popup is built for each reasons response and centred on the window
                    // over not_pass_btn. The ok_text case later reads this field.
                    popupWindow = new ReasonsPopupWindow(this, this,reasonList);
                    popupWindow.showAtLocation(not_pass_btn, Gravity.CENTER, 0, 0);
                }else if(result.getAction().equals("HTTP_APPLY_EXAM")){
                    JSONObject datas = json.optJSONObject("datas");
                    // After a successful decision the refusal popup, if one was used, is closed.
                    // Both paths then reload through reloadHandler.
                    if(PassStatus.equals("2")){
                        reloadHandler.sendEmptyMessage(0);
                    }else if(PassStatus.equals("3")){
                        popupWindow.dismiss();
                        reloadHandler.sendEmptyMessage(0);
                    }
                }
            }else{
                // Any code other than "1", for any action, shows the server's msg as a toast.
                String msg = json.optString("msg","");
                ToastUtils.showTextToast(getApplicationContext(), msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the list with approveStatus "1" from page 1 by calling query_apply_personnels
     * directly. It does not change which tab is marked selected.
     */
    Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            approveStatus="1";
            page=1;
            query_apply_personnels();
        }
    };
}
