/*
 * Shows the signed-in user's route books in a pull-to-refresh list that the server sends ten to a
 * page, and lets the user open, delete, pick or map-mark a route. Clicks and list callbacks pass
 * through validationToken into onReLoad, which sends either the list request or the delete
 * request. Each reply reaches onAfterUIRun, which rebuilds the list or, after a delete, clears any
 * map slot holding the deleted track and has reloadHandler fetch page 1 again. Up to two tracks
 * can be marked for the map; they live in the app-wide user data keys "mapline1" and "mapline2",
 * and each item's isCheck flag mirrors them. The page field is shared by every loader: it is reset
 * to 1 for a fresh load and advanced only when a full page arrives.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.adapter.MyRoadsAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.base.OnFileDownListener;
import com.lanlalor.cyclingworld.bean.RoadsBean;
import com.lanlalor.cyclingworld.cyclinglines.CyclingMapActivity;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.popupwindow.GpsTipsPopupWindow;
import com.lanlalor.cyclingworld.popupwindow.LoginOutTipsPopupWindow;
import com.lanlalor.cyclingworld.until.FileUtils;
import com.lanlalor.cyclingworld.view.base.MyListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的路书
 */
public class MyRoadsActivity extends BaseActivity implements View.OnClickListener
        ,AdapterView.OnItemClickListener,MyListView.MyListViewListener{
    private RelativeLayout close_rl,add_rl,empty_rl;
    private MyListView roads_list;
    private TextView search_edittext;
    private MyRoadsAdapter adapter;
    private ArrayList<RoadsBean> list;
    private GpsTipsPopupWindow popupWindow;
    /**
     * Next page to request. A value of 1 makes onAfterUIRun replace the list instead of appending
     * to it.
     */
    private int page=1;
    /**
     * Id of the route chosen with the delete button. route_del sends it once the confirmation
     * dialog's OK is pressed.
     */
    private String routeId="";
    /**
     * When the "Flag" extra is non-empty, tapping a row returns that route's id and name to the
     * caller instead of opening its detail screen.
     */
    private String Flag="";
    /**
     * Origin passed in the "COME_From" extra. Only "MAP" makes the close button reopen
     * CyclingMapActivity before finishing.
     */
    private String COME_From="";
    private LoginOutTipsPopupWindow tipsPopupWindow;
    /**
     * loadmapHandler parses FileString only while both this flag and isFileLoad are true.
     */
    private boolean isMapLoad=false;
    private boolean isFileLoad=false;
    private LatLng start;
    private ArrayList<LatLng> latLngs;
    private LatLng end;
    /**
     * Track of the route pending deletion. After the delete succeeds it is compared with mapline1
     * and mapline2 so the deleted route stops being shown on the map.
     */
    private String DetilePath="";
    /**
     * Raw JSON text of a track file. ReadFile fills it and loadmapHandler parses it.
     */
    private String FileString;
    /**
     * 路线规划检索模块
     */
    RoutePlanSearch mRoutePlanSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_roads_layout);
        close_rl=(RelativeLayout)findViewById(R.id.close_rl);
        close_rl.setOnClickListener(this);
        add_rl=(RelativeLayout)findViewById(R.id.add_rl);
        add_rl.setOnClickListener(this);
        roads_list=(MyListView)findViewById(R.id.roads_listview);
        roads_list.setOnItemClickListener(this);
        search_edittext=(TextView) findViewById(R.id.search_edittext);
        search_edittext.setOnClickListener(this);
        empty_rl=(RelativeLayout)findViewById(R.id.empty_rl);
        // Delete confirmation. The cancle_text and ok_text cases in onClick close it or go on with
        // the delete.
        popupWindow=new GpsTipsPopupWindow(this,this,"您确定要删除本段路书？");

        list=new ArrayList<RoadsBean>();
        // The adapter also gets this activity; the show_rl and detelde_text cases in onClick read
        // the RoadsBean that the row views carry as their tag.
        adapter=new MyRoadsAdapter(this,this,list);
        roads_list.setAdapter(adapter);
        roads_list.setOnItemClickListener(this);
        // Load-more starts off; onAfterUIRun enables it only after a full page of ten arrives.
        roads_list.setPullLoadEnable(false);
        roads_list.setPullRefreshEnable(true);
        roads_list.setMyListViewListenerAndDownloadID(this, 0);
        roads_list.setRefreshTime();

        // The extras are copied only when non-empty, so Flag and COME_From stay "" rather than
        // null.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("Flag"))){
            Flag=getIntent().getStringExtra("Flag");
        }
        if(!TextUtils.isEmpty(getIntent().getStringExtra("COME_From"))){
            COME_From=getIntent().getStringExtra("COME_From");
        }
        tipsPopupWindow=new LoginOutTipsPopupWindow(this,this,"最多只能选择在地图上显示两个路书！");
    }
    @Override
    public void onReLoad(String mark) {
        super.onReLoad(mark);
        if(mark.equals("route_del")){
            route_del();
        }else {
            route_list();
        }
    }
    /**
     * 根据事件执行操作
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_rl:
                // With no origin the screen just closes. With "MAP" it starts the map screen
                // first. Any other value leaves the screen open.
                if(COME_From==null||TextUtils.isEmpty(COME_From)){
                    finish();
                }else{
                    if(COME_From.equals("MAP")){
                        Intent intent_map=new Intent(this,CyclingMapActivity.class);
                        startActivity(intent_map);
                        finish();
                    }
                }

                break;
            case R.id.add_rl://添加路书
                Intent intent=new Intent(this,MakeRoadsBookActivity.class);
                startActivity(intent);
                break;
            case R.id.search_edittext:
                Intent result_intent=new Intent(this,RoadsResultActivity.class);
                startActivity(result_intent);
                break;
            case R.id.cancle_text:
                popupWindow.dismiss();

                break;
            // Toggles whether a row's track is drawn on the map: isCheck "2" means unmarked, "1"
            // means marked. Marking stores the track in the first empty slot, mapline1 before
            // mapline2; if both are full, the tip dialog appears and the row stays "2". Unmarking
            // clears whichever slot holds the track. Example: mapline1 holds A and mapline2 is
            // empty; tapping B fills mapline2, and tapping C then shows the tip.
            case R.id.show_rl:
                RoadsBean checkBean=(RoadsBean)v.getTag();
                String RoadMap=checkBean.getRouteTrack();
                if(checkBean.getIsCheck().equals("2")){

                    if(TextUtils.isEmpty(CyclingWorldApplication.getUserData("mapline1"))){
                        CyclingWorldApplication.setUserData("mapline1",RoadMap);
                        checkBean.setIsCheck("1");
                    }else if(TextUtils.isEmpty(CyclingWorldApplication.getUserData("mapline2"))){
                        CyclingWorldApplication.setUserData("mapline2",RoadMap);
                        checkBean.setIsCheck("1");
                    }else{
                        tipsPopupWindow.showAtLocation(close_rl, Gravity.CENTER, 0, 0);
                    }
                }else{
                    checkBean.setIsCheck("2");
                    if(RoadMap.equals(CyclingWorldApplication.getUserData("mapline1"))){
                        CyclingWorldApplication.setUserData("mapline1","");
                    }else if(RoadMap.equals(CyclingWorldApplication.getUserData("mapline2"))){
                        CyclingWorldApplication.setUserData("mapline2","");
                    }
                }
               // Redraws the rows so the changed isCheck flag shows.
               adapter.notifyDataSetChanged();
                break;
            case R.id.detelde_text:
                // Only remembers the target and shows the dialog; nothing is sent until ok_text
                // confirms.
                RoadsBean bean=(RoadsBean)v.getTag();
                routeId=bean.getId();
                DetilePath=bean.getRouteTrack();
                popupWindow.showAtLocation(close_rl, Gravity.CENTER, 0, 0);
                break;
            case R.id.iknow_text:
                tipsPopupWindow.dismiss();
                break;
            case R.id.ok_text:
                // The delete is sent here only if validationToken("route_del") returns true.
                if (validationToken("route_del")) {
                    this.onReLoad("route_del");
                }
                break;
            default:
                break;
        }
    }
    /**
     * 按item条件执行事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, not the position, indexes list. Rows reported with id -1 are ignored.
        if(id!=-1){
            int realPosition= (int)id;
            // Without Flag the route's detail screen opens. With Flag the id and name go back as
            // RESULT_OK and this screen closes.
            if(TextUtils.isEmpty(Flag)){
                Intent intent=new Intent(this,RoadDetileActivity.class);
                intent.putExtra("routeId",list.get(realPosition).getId());
                startActivity(intent);
            }else{
                Intent intent=new Intent();
                intent.putExtra("routeId",list.get(realPosition).getId());
                intent.putExtra("routeName",list.get(realPosition).getRouteName());
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    }
    @Override
    public void onRefresh(int id) {
        // Pull-to-refresh restarts from page 1, so the reply replaces the whole list.
        page = 1;
        if (validationToken("")) {
            this.onReLoad("");
        }
    }

    @Override
    protected void onResume() {
        // The list reloads from page 1 on every resume, so routes added or changed on other
        // screens show up here.
        super.onResume();
        // The list is loaded from page 1 on every resume, the first start included, so routes
        // added or changed on other screens show up here.
        page=1;
        if (validationToken("")) {
            this.onReLoad("");
        }
    }

    @Override
    public void onLoadMore(int id) {
        if (validationToken("")) {
            this.onReLoad("");
        }
    }
    private void route_list() {
        // Asks for one page of ten routes with an empty name filter. The action tag
        // "HTTP_ROUTE_LIST" is how onAfterUIRun recognises the reply.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        map.put("page", page + "");
        map.put("pageSize", "10");
        map.put("routeCodeOrName", "");
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/route/list.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_ROUTE_LIST");
        HashMap<String, String> maptype = new HashMap<String, String>();
        maptype.put("clientType", "Android");
        exchangeBase.setOtherParameterMap(maptype);
        exchangeBase.start(this, exchangeBean);

    }
    private void route_del() {
        // Sends the delete for routeId. The "HTTP_ROUTE_DEL" tag routes the reply to the delete
        // branch of onAfterUIRun.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        map.put("routeId", routeId);
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/route/del.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_ROUTE_DEL");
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
        // Both stop messages are sent before the reply is checked, so the refresh and load-more
        // indicators stop even on a failed or empty reply.
        roads_list.cHandler.sendEmptyMessage(roads_list.REFRESH_COMPLETE);//停止刷新
        roads_list.cHandler.sendEmptyMessage(roads_list.DOWNLOAD_COMPLETE);//停止加载
        if (result != null&&result.getCallBackContent()!=null) {
            try {
                JSONObject json = new JSONObject(result.getCallBackContent());
                // Any code other than "1" is shown as the server's msg text, and the list is left
                // as it was.
                if (!json.optString("code", "").equals("1")) {
                    String msg = json.optString("msg", "");
                    ToastUtils.showTextToast(getApplicationContext(), msg);
                }else{
                    if(result.getAction().equals("HTTP_ROUTE_LIST")){
                        JSONObject datas = json.optJSONObject("datas");
                        if(datas!=null){
                                // On page 1 the old rows are cleared first, so a refresh replaces
                                // the list instead of duplicating it.
                                if(page==1){
                                    list.clear();
                                }
                            // A JSON null comes back from optString as the text "null". Both that
                            // and an empty value go to the else branches below instead of being
                            // parsed as an array.
                            if(!datas.optString("routeBookVOs", "").equals("null")&&!TextUtils.isEmpty(datas.optString("routeBookVOs", ""))){
                                JSONArray routeBookVOs= datas.getJSONArray("routeBookVOs");
                                for(int i=0;i<routeBookVOs.length();i++) {
                                    RoadsBean bean = new RoadsBean();
                                    JSONObject Bean_obj = routeBookVOs.getJSONObject(i);
                                    bean.setRouteCode(Bean_obj.optString("routeCode", ""));
                                    bean.setThumbIcon(Bean_obj.optString("thumbIcon", ""));
                                    bean.setRouteName(Bean_obj.optString("routeName", ""));
                                    bean.setRouteKm(Bean_obj.optString("routeKm", ""));
                                    bean.setRouteTrack(Bean_obj.optString("routeTrack", ""));
                                    String routeTrack=Bean_obj.optString("routeTrack", "");
                                    // A row whose track equals a stored map slot is marked "1", so
                                    // marks survive reloads; other rows keep the bean's own
                                    // isCheck value.
                                    if(routeTrack.equals(CyclingWorldApplication.getUserData("mapline1"))){
                                        bean.setIsCheck("1");
                                    }else if(routeTrack.equals(CyclingWorldApplication.getUserData("mapline2"))){
                                        bean.setIsCheck("1");
                                    }
                                    bean.setId(Bean_obj.optString("id", ""));
                                    list.add(bean);
                                }
                                adapter.notifyDataSetChanged();
                                // Swaps the list for the empty view when no rows remain.
                                if(list.size()==0){
                                    empty_rl.setVisibility(View.VISIBLE);
                                    roads_list.setVisibility(View.GONE);
                                }else{
                                    empty_rl.setVisibility(View.GONE);
                                    roads_list.setVisibility(View.VISIBLE);
                                }
                                // A short page means the end. Example: on page 2 with 17 rows, 17
                                // < 20, so load-more turns off. With 20 rows, page becomes 3 and
                                // load-more stays on.
                                if (adapter.getCount() < page * 10) {
                                    roads_list.setPullLoadEnable(false);
                                    roads_list.stopLoadMore();
                                } else {
                                    page++;
                                    roads_list.setPullLoadEnable(true);
                                }

                           }else if(page==1){
                                empty_rl.setVisibility(View.VISIBLE);
                                roads_list.setVisibility(View.GONE);
                                System.out.println("==============="+datas.optString("routeBookVOs", ""));
                            }else{
                                roads_list.setPullLoadEnable(false);
                            }


                        }

                    }else if(result.getAction().equals("HTTP_ROUTE_DEL")){
                        // After a successful delete: close the dialog, clear any map slot holding
                        // the deleted track, show the server message, then reload.
                        popupWindow.dismiss();
                        JSONObject datas = json.optJSONObject("datas");
                        String msg = json.optString("msg", "");
                        if(!TextUtils.isEmpty(CyclingWorldApplication.getUserData("mapline1"))){
                            if(DetilePath.equals(CyclingWorldApplication.getUserData("mapline1"))){
                                CyclingWorldApplication.setUserData("mapline1","");
                            }
                        }
                        if(!TextUtils.isEmpty(CyclingWorldApplication.getUserData("mapline2"))){
                            if(DetilePath.equals(CyclingWorldApplication.getUserData("mapline2"))){
                                CyclingWorldApplication.setUserData("mapline2","");
                            }
                        }
                        ToastUtils.showTextToast(getApplicationContext(), msg);
                        // Posted to reloadHandler, so the reload runs as a separate message after
                        // this callback returns.
                        reloadHandler.sendEmptyMessage(0);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Reloads from page 1, for use after a delete.
     */
    Handler reloadHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            page=1;
            if (validationToken("")) {
                MyRoadsActivity.this.onReLoad("");
            }
        }
    };
    /**
     * 解析路书文件中的坐标点，取出起点和终点
     */
    Handler loadmapHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Parses the "data" array of FileString into latLngs; each entry carries mLatitude and
            // mLongitude as strings. The first point becomes start and the last becomes end.
            // Example: five points give start = index 0 and end = index 4. With fewer than two
            // points a toast is shown.
            if(isFileLoad&&isMapLoad){
                latLngs=new ArrayList<LatLng>();
                try {
                    JSONObject Mapfilejson = new JSONObject(FileString);
                    JSONArray dataArray = Mapfilejson.getJSONArray("data");
                    if(dataArray==null){
                        ToastUtils.showTextToast(MyRoadsActivity.this,"路书文件有误！");
                        return;
                    }
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject Bean_obj = dataArray.getJSONObject(i);
                        //纬度数据
                        Double mLatitude = Double.parseDouble(Bean_obj.optString("mLatitude", ""));
                        //经度数据
                        Double mLongitude = Double.parseDouble(Bean_obj.optString("mLongitude", ""));

                        LatLng p1 = new LatLng(mLatitude, mLongitude);
                        latLngs.add(p1);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println("======latLngs======" + latLngs.size());
                // latLngs was just assigned a new list, so only the point count decides the
                // branch.
                if(latLngs!=null){
                    if(latLngs.size()>=2){
                        start=latLngs.get(0);
                        end=latLngs.get(latLngs.size()-1);
                    }else{
                        ToastUtils.showTextToast(MyRoadsActivity.this,"路书标记点少于2！");
                    }
                }

            }
        }
    };

    /**
     * 读取文件内容，本地不存在时先下载
     */
    private void ReadFile(String Filepath) {
        // The cache name comes from FileUtils.getFileName of the remote path, under basePath/DATA.
        // A cached file is read directly; otherwise it is downloaded there and then read.
        File file = new File(CyclingWorldApplication.basePath + "/DATA", FileUtils.getFileName(Filepath));
        if (file.exists()) {
            try {
                FileString = FileUtils.readFile(file.getAbsolutePath());
                // The message is only queued here; called on the main thread, it runs after
                // isFileLoad is set on the next line.
                loadmapHandler.sendEmptyMessage(0);
                isFileLoad=true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            FileUtils.downFile(Filepath, CyclingWorldApplication.basePath + "/DATA", new OnFileDownListener() {
                @Override
                public void onFileDownSuccessful(@NonNull String filePath, @NonNull String fileName) {
                    try {
                        // Reads the downloaded file from the path the download reports, then takes
                        // the same route as the cached branch.
                        FileString = FileUtils.readFile(filePath);
                        loadmapHandler.sendEmptyMessage(0);
                        isFileLoad = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFileDownError(@NonNull String filePath, String fileName) {

                }
            });
        }
    }

}
