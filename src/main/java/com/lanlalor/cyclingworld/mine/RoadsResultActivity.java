/*
 * Lets the user search route books by code or name, shows the results in a paged pull-to-refresh
 * list, opens a tapped result's detail screen, and saves another user's route to their own. A
 * search starts from the keyboard's search key, the search button or a pull-down refresh. Each of
 * these resets page to 1 and goes through validationToken and onReLoad with the mark "search",
 * while saving uses the mark "add". search() and add() post form requests through the inherited
 * exchangeBase, and onAfterUIRun receives every reply and picks its handling from the action
 * string. The page field is shared: search() sends it, and the reply handler clears the list on
 * page 1 and advances page after a full page.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.adapter.RoadsResultAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.bean.RoadsBean;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.popupwindow.GpsTipsPopupWindow;
import com.lanlalor.cyclingworld.view.base.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadsResultActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        MyListView.MyListViewListener {
    private RelativeLayout close_rl;
    private RelativeLayout search_rl;


    private EditText routecode_edit;

    private RoadsResultAdapter adapter;

    private ArrayList<RoadsBean> list;
    /**
     * Number of the next page to request, starting at 1. It is reset to 1 before a new search and
     * raised by onAfterUIRun only when a reply fills a whole page, so onLoadMore can reuse it
     * unchanged.
     */
    private int page = 1;
    private String routeId = "";
    private RelativeLayout empty_rl;
    private MyListView roads_list;

    private GpsTipsPopupWindow popupWindow;

    /**
     * Set from the tapped bean in onClick just before the "add" request and read by add(), so they
     * hold the values of the last route the user chose to save.
     */
    private String routeName;
    private String routeKm;
    private String thumbIcon;
    private String routeTrack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seachroads_layout);
        close_rl = (RelativeLayout) findViewById(R.id.close_rl);
        close_rl.setOnClickListener(this);
        search_rl = (RelativeLayout) findViewById(R.id.search_rl);
        search_rl.setOnClickListener(this);
        routecode_edit = (EditText) findViewById(R.id.routecode_edit);
        empty_rl = (RelativeLayout) findViewById(R.id.empty_rl);
        roads_list = (MyListView) findViewById(R.id.roads_listview);
        list = new ArrayList<RoadsBean>();
        roads_list.setOnItemClickListener(this);
        // Loading more stays off until a search reply returns a full page of ten.
        roads_list.setPullLoadEnable(false);
        roads_list.setPullRefreshEnable(true);
        roads_list.setMyListViewListenerAndDownloadID(this, 0);
        roads_list.setRefreshTime();
        adapter = new RoadsResultAdapter(this, this, list);
        roads_list.setAdapter(adapter);
        roads_list.setOnItemClickListener(this);
        routecode_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; returning false for any other action leaves
                // it to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) routecode_edit.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS
                    );
                    page = 1;
                    if (validationToken("search")) {

                        onReLoad("search");
                    }

                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onReLoad(String mark) {
        super.onReLoad(mark);
        if (mark.equals("search")) {
            search();
        } else if (mark.equals("add")) {
            add();
        }
    }

    @Override
    public void onRefresh(int id) {
        // A pull-down restarts at page 1 so the reply handler replaces the list instead of
        // appending to it.
        page = 1;
        if (validationToken("search")) {

            onReLoad("search");
        }
    }

    @Override
    public void onLoadMore(int id) {
        // Page is not reset here, so this asks for the page that onAfterUIRun already advanced to
        // after the previous full page.
        if (validationToken("search")) {

            onReLoad("search");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_rl:
                finish();
                break;
            case R.id.search_rl:
                page = 1;
                if (validationToken("search")) {

                    onReLoad("search");
                }
                break;

            case R.id.save_text:
                // The tag must be the row's RoadsBean; the cast fails on any other tag.
                RoadsBean savebean = (RoadsBean) v.getTag();
                // A value of "1" marks the user's own route, which is refused with a toast and no
                // request.
                if (savebean.getIsMyRoad().equals("1")) {
                    ToastUtils.showTextToast(this,"不能保存自己的路书");
                }else{
                    routeName=savebean.getRouteName();
                    routeKm=savebean.getRouteKm();
                    thumbIcon=savebean.getThumbIcon();
                    // Keeps only the part after ".com/" when the split gives exactly two pieces,
                    // so a value ending in ".com/img/a.png" becomes "img/a.png"; any other value
                    // is sent unchanged.
                    if(thumbIcon.contains(".com/")){
                        String[] imgs = thumbIcon.split(".com/");
                        if(imgs.length ==2){
                            thumbIcon=imgs[1];
                        }
                    }
                    routeTrack=savebean.getRouteTrack();
                    // Same trimming as for the thumbnail, applied to the track path.
                    if(routeTrack.contains(".com/")){
                        String[] paths = routeTrack.split(".com/");
                        if(paths.length ==2){
                            routeTrack=paths[1];
                        }
                    }
                    if (validationToken("add")) {
                        onReLoad("add");
                    }

                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item id, not the position, is used as the index into list, so ids must equal list
        // indices; an id of -1 is skipped.
        if (id != -1) {
            int realPosition = (int) id;
            Intent intent = new Intent(this, RoadDetileActivity.class);
            intent.putExtra("routeId", list.get(realPosition).getId());
            startActivity(intent);
        }
    }


    private void search() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        map.put("routeCodeOrName", routecode_edit.getText().toString());
        // The page number is sent as text, with a fixed page size of ten that the full-page check
        // in onAfterUIRun depends on.
        map.put("page", page + "");
        map.put("pageSize", "10");
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/route/search.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_ROUTE_SEARCH");
        exchangeBase.setRequestType("3");
        exchangeBase.start(RoadsResultActivity.this, exchangeBean);
    }

    /**
     * Sends the route fields captured in onClick, so they must be set before this runs.
     */
    private void add() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        map.put("routeName", routeName);
        map.put("routeKm", routeKm);
        map.put("thumbIcon", thumbIcon);
        map.put("routeTrack", routeTrack);
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/route/add.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_ROUTE_ADD");
        exchangeBase.setRequestType("3");
        exchangeBase.start(RoadsResultActivity.this, exchangeBean);
    }

    @Override
    public void onParseDataRun(ExchangeBean result) {
        super.onParseDataRun(result);

    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        // Both completion messages are sent before any check, so the refresh and load-more
        // indicators stop even when the reply is null or fails.
        roads_list.cHandler.sendEmptyMessage(roads_list.REFRESH_COMPLETE);
        roads_list.cHandler.sendEmptyMessage(roads_list.DOWNLOAD_COMPLETE);
        if (result != null && result.getCallBackContent() != null) {
            try {
                JSONObject json = new JSONObject(result.getCallBackContent());
                String code = json.optString("code", "");
                // Only code "1" is handled as success; any other code, or a missing one, shows the
                // server's msg text instead.
                if (code.equals("1")) {
                    if (result.getAction().equals("HTTP_ROUTE_SEARCH")) {
                        JSONObject datas = json.optJSONObject("datas");
                        if (datas != null) {

                            // Page 1 replaces earlier results, while later pages append to list.
                            if (page == 1) {
                                list.clear();
                            }
                            // A missing, empty or literal "null" routeBookVO means no results. On
                            // page 1 the empty layout replaces the list, and on later pages
                            // loading more is switched off.
                            if (datas.optString("routeBookVO", "").equals("null")
                                    || TextUtils.isEmpty(datas.optString("routeBookVO", ""))) {
                                if (page == 1) {
                                    empty_rl.setVisibility(View.VISIBLE);
                                    roads_list.setVisibility(View.GONE);
                                } else {
                                    roads_list.setPullLoadEnable(false);
                                }

                            } else {
                                // getJSONArray throws if the value is not an array, which skips
                                // the rest of this branch through the catch below.
                                JSONArray routeBookVO = datas.getJSONArray("routeBookVO");
                                for (int i = 0; i < routeBookVO.length(); i++) {
                                    RoadsBean bean = new RoadsBean();
                                    JSONObject Bean_obj = routeBookVO.getJSONObject(i);
                                    // Fields missing from an entry become empty strings, so the
                                    // bean's getters for these fields do not return null for them.
                                    bean.setRouteCode(Bean_obj.optString("routeCode", ""));
                                    bean.setThumbIcon(Bean_obj.optString("thumbIcon", ""));
                                    bean.setRouteName(Bean_obj.optString("routeName", ""));
                                    bean.setIsMyRoad(Bean_obj.optString("isMyRoute", ""));
                                    bean.setRouteKm(Bean_obj.optString("routeKm", ""));
                                    bean.setRouteTrack(Bean_obj.optString("routeTrack", ""));
                                    bean.setId(Bean_obj.optString("id", ""));
                                    list.add(bean);
                                }


                                adapter.notifyDataSetChanged();
                                if (list.size() == 0) {
                                    empty_rl.setVisibility(View.VISIBLE);
                                    roads_list.setVisibility(View.GONE);
                                } else {
                                    empty_rl.setVisibility(View.GONE);
                                    roads_list.setVisibility(View.VISIBLE);
                                }
                                // Worked example: page 1 returns 10 rows, and 10 is not below
                                // 1*10, so page becomes 2 and loading more is on. Page 2 then
                                // returns 4 rows, and the count of 14 is below 2*10, so loading
                                // more is switched off and page stays 2.
                                if (adapter.getCount() < page * 10) {
                                    roads_list.setPullLoadEnable(false);
                                    roads_list.stopLoadMore();
                                } else {
                                    page++;

                                    roads_list.setPullLoadEnable(true);
                                }

                            }


                        }
                    } else if (result.getAction().equals("HTTP_ROUTE_DEL")) {
                        popupWindow.dismiss();
                        JSONObject myObject = json.optJSONObject("datas");
                        String msg = json.optString("msg", "");
                        ToastUtils.showTextToast(getApplicationContext(), msg);
                    } else if (result.getAction().equals("HTTP_ROUTE_ADD")) {
                        // The save reply only shows the server's msg; the list is left unchanged.
                        JSONObject myObject = json.optJSONObject("datas");
                        String msg = json.optString("msg", "");
                        ToastUtils.showTextToast(getApplicationContext(), msg);
                    }


                } else {
                    String msg = json.optString("msg", "");
                    ToastUtils.showTextToast(getApplicationContext(), msg);
                }
            } catch (JSONException e) {
                // A malformed reply is only logged, and the screen keeps its current state.
                e.printStackTrace();
            }
        }
    }

}
