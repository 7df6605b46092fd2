/*
 * Shows one saved cycling route: it asks the server for the route named by the routeId extra, gets
 * its track file from the app's DATA folder or by download, and draws the track on the map with
 * start and end markers. Drawing waits for two flags: isMapLoad is set by the map's loaded
 * callback and isFileLoad by the file read, and whichever comes last posts to loadmapHandler.
 * Every server reply returns through onAfterUIRun, which picks a branch by the request's action
 * string. That branch fills the fields that the share, save, delete and navigation buttons read
 * later. Navigation takes a single location fix and sends the current point and the track's end to
 * the map app or its web page.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.teltetra.common.utils.ImageUtils;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.teltetra.utils.LogUtil;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.base.OnFileDownListener;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.popupwindow.GpsTipsPopupWindow;
import com.lanlalor.cyclingworld.popupwindow.LoginOutTipsPopupWindow;
import com.lanlalor.cyclingworld.popupwindow.RoadPopwindow;
import com.lanlalor.cyclingworld.popupwindow.ShareIogoPopWindow;
import com.lanlalor.cyclingworld.until.FileUtils;
import com.lanlalor.cyclingworld.until.SharePlatform;
import com.lanlalor.cyclingworld.until.ShareUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadDetileActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RoadDetileActivity";
    /**
     * Route number from the detail reply; share() puts it in the shared text.
     */
    private String routeCode;
    /**
     * Link returned by the address request; share() passes it as both link arguments, so it stays
     * null until that reply arrives.
     */
    private String download;
    private TextView more_text;
    private TextView back_text;
    private String routeId = "";
    private String routeName = "";
    private String routeKm;
    private ShareUtils shareUtils;
    private RelativeLayout text_rl;
    private String share_type;
    private LoginOutTipsPopupWindow tipspopupWindow;
    private RoadPopwindow sharepopupWindow;
    private ShareIogoPopWindow sharelogopopupWindow;
    private TextView location_text;
    /**
     * Set once the map has finished loading; loadmapHandler draws nothing until this and
     * isFileLoad are both true.
     */
    private boolean isMapLoad = false;
    /**
     * Set after the track file has been read into FileString, from either the local copy or a
     * fresh download.
     */
    private boolean isFileLoad = false;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    /**
     * "1" when the detail reply marks the route as the user's own; this picks which popup and
     * buttons are shown.
     */
    private String isMyRoute = "";
    private GpsTipsPopupWindow popupWindow;
    /**
     * Tells the shared ok_text handler what the open confirm popup asked for: "LOCATION" starts
     * navigation and "DETELE" deletes the route.
     */
    private String PopMode = "";
    /**
     * Intent extra; the value "activity" switches the More button to a direct share for the user's
     * own route.
     */
    private String flag;
    /**
     * Track location from the detail reply; it is used to download the file, build its local name,
     * save the route, and clear map slots on delete.
     */
    private String Filepath;
    /**
     * Raw JSON text of the track file; loadmapHandler reads its "data" array.
     */
    private String FileString;
    private String thumbIcon = "";
    private LocationClient mLocationClient;
    private MyLocationListener myLocationListener;
    /**
     * Path of the last map snapshot, written when More is tapped; share() loads the image from
     * here.
     */
    private String screenshot = "";
    RoutePlanSearch mRoutePlanSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs.
        colorId = Color.WHITE;
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // On KITKAT and later the status bar is made translucent before the layout is set, so the
        // content can draw under it.
        setContentView(R.layout.activity_roaddetile_layout);

        back_text = (TextView) findViewById(R.id.back_text);
        back_text.setOnClickListener(this);
        text_rl = (RelativeLayout) findViewById(R.id.text_rl);
        text_rl.setOnClickListener(this);
        routeId = getIntent().getStringExtra("routeId");
        more_text = (TextView) findViewById(R.id.more_text);
        more_text.setOnClickListener(this);
        location_text = (TextView) findViewById(R.id.location_text);
        // All popups get this activity as their click listener, so their buttons end up in onClick
        // below.
        tipspopupWindow = new LoginOutTipsPopupWindow(this, this, "网络连接失败，请重连！");
        sharelogopopupWindow = new ShareIogoPopWindow(this, this);
        sharepopupWindow = new RoadPopwindow(RoadDetileActivity.this, this, "");
        shareUtils = new ShareUtils(this);
        shareUtils.setOnShareSDKCallBack(new mOnShareSDKCallBack());
        flag = getIntent().getStringExtra("flag");
        // initView registers the map-loaded callback before route_detail starts the request that
        // leads to the track file, so either of the two can finish first.
        initView();
        // Only sets up the location client; it is started later, when the user confirms
        // navigation.
        initLocation();
        route_detail();
        // Fetches the share link at the same time as the route details; the two replies are told
        // apart by their action strings.
        address();
    }

    @Override
    public void onReLoad(String mark) {
        super.onReLoad(mark);
        if (mark.equals("route_detail")) {
            route_detail();
        } else if (mark.equals("route_del")) {
            route_del();
        } else if (mark.equals("add")) {
            add();
        }
    }

    /**
     * 初始化界面元素
     */
    private void initView() {
        // A null check is made because the layout may not contain this button.
        TextView navigation = (TextView) findViewById(R.id.navigation);
        if (navigation != null) {
            navigation.setOnClickListener(this);
        }
        mMapView = (MapView)findViewById(R.id.mMapView);
        if (mMapView != null) {
            mBaiduMap = mMapView.getMap();
            mMapView.showScaleControl(false);
            mMapView.showZoomControls(false);
            // If the track file was read before the map finished loading, this callback is what
            // triggers the drawing.
            mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    isMapLoad = true;
                    // Posting a message rather than drawing here keeps all drawing inside
                    // loadmapHandler.
                    if (!TextUtils.isEmpty(FileString) && FileString != null&&isFileLoad) {
                        loadmapHandler.sendEmptyMessage(0);
                    }
                }
            });
        }
    }

    private void initLocation() {
        mLocationClient = new LocationClient(this);
        myLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(myLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Fixes come back as bd09ll latitude and longitude, the system startNavigation converts
        // from for the web fallback.
        option.setCoorType("bd09ll");
        option.setScanSpan(0);// 可选，设置发起定位请求的间隔，int类型，单位ms
        // 如果设置为0，则代表单次定位，即仅定位一次
        option.setIsNeedAddress(true);// 可选，设置是否需要地址信息
        mLocationClient.setLocOption(option);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's resume, pause and destroy calls passed on to it; each is
        // guarded in case the layout has no map.
        if (mMapView != null) {
            mMapView.onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (mLocationClient != null) {
            // Unregistering keeps the listener from acting on a destroyed screen after a late fix.
            mLocationClient.unRegisterLocationListener(myLocationListener);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_text:
                finish();
                break;
            case R.id.more_text:
                // A user who is not logged in is sent to login tagged "Road"; the break inside
                // this branch leaves the switch, so no share popup opens.
                if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                    ToastUtils.showTextToast(RoadDetileActivity.this, "请先登录");
                    intent = new Intent(RoadDetileActivity.this, LoginActivity.class);
                    intent.putExtra("come_from", "Road");
                    startActivity(intent);
                    break;
                } else {
                    //地图截图
                    mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap bitmap) {
                            File file = new File(CyclingWorldApplication.basePath + "/tmp");
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            screenshot = CyclingWorldApplication.basePath + "/tmp/"
                                    + System.currentTimeMillis() + ".jpg";
                            ImageUtils.saveFile(bitmap, screenshot);
                        }
                    });
                }
                // From an "activity" entry, the user's own route goes straight to the platform
                // picker; every other case opens the menu with share, save and delete.
                if (flag != null && flag.equals("activity")) {
                    if (isMyRoute.equals("1")) {
                        sharelogopopupWindow.showAtLocation(more_text, Gravity.CENTER, 0, 0);
                    } else {
                        sharepopupWindow.showAtLocation(more_text, Gravity.NO_GRAVITY, 0, 0);
                    }
                } else {
                    sharepopupWindow.showAtLocation(more_text, Gravity.NO_GRAVITY, 0, 0);
                }
                break;
            case R.id.cancle_text:
                // Closes the confirm popup last created by the navigation or delete button.
                popupWindow.dismiss();
                break;
            case R.id.wechat_text:
                share_type = Wechat.NAME;
                share();
                sharelogopopupWindow.dismiss();
                break;
            case R.id.navigation:
                // A new confirm popup is built on each tap; PopMode is set first so ok_text knows
                // which action to run.
                PopMode = "LOCATION";
                popupWindow = new GpsTipsPopupWindow(this, this,
                        "跳转到百度地图进行导航，百度轨迹与路书可能不一致，是否跳转？");
                popupWindow.setOkText("取消", "跳转");
                popupWindow.showAtLocation(back_text, Gravity.CENTER, 0, 0);
                break;
            case R.id.iknow_text:
                tipspopupWindow.dismiss();
                finish();
                break;
            case R.id.ok_text:
                popupWindow.dismiss();
                // ok_text is shared by both confirm popups; PopMode decides whether it starts a
                // one-shot location request or the delete request.
                if (PopMode.equals("LOCATION")) {
                    if (mLocationClient != null) {
                        // With scan span 0 the client delivers one fix to MyLocationListener,
                        // which then stops it and navigates.
                        mLocationClient.start();
                    }
                } else if (PopMode.equals("DETELE")) {
                    if (validationToken("route_del")) {
                        onReLoad("route_del");
                    }
                }
                break;
            case R.id.share_location_text:
                sharepopupWindow.dismiss();
                // Swaps the action menu for the platform picker, whose buttons set share_type and
                // call share().
                sharelogopopupWindow.showAtLocation(back_text, Gravity.NO_GRAVITY, 0, 0);
                break;
            case R.id.my_roads_text:
                if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                    ToastUtils.showTextToast(RoadDetileActivity.this, "您还尚未登录,请先登录");
                    intent = new Intent(RoadDetileActivity.this, LoginActivity.class);
                    startActivity(intent);
                    break;
                } else {
                    // Saves this route to the user's own list through the add request once the
                    // token check passes.
                    if (validationToken("add")) {
                        onReLoad("add");
                    }
                }

                break;
            case R.id.delete_roads_text:
                sharepopupWindow.dismiss();
                // Deletion only happens after the user confirms, through ok_text with PopMode
                // "DETELE".
                PopMode = "DETELE";
                popupWindow = new GpsTipsPopupWindow(this, this, "您确定要删除本段路书？");
                popupWindow.showAtLocation(back_text, Gravity.CENTER, 0, 0);
                break;
            case R.id.sina_text:
            // Each platform button stores the platform name before share(), which reads share_type
            // when the image is ready.
            share_type = SinaWeibo.NAME;
            share();
            sharelogopopupWindow.dismiss();
            break;
            case R.id.qq_text:
                share_type = QQ.NAME;
                share();
                sharelogopopupWindow.dismiss();
                break;
            case R.id.qzone_text:
                share_type = QZone.NAME;
                share();
                sharelogopopupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the route's name, length, thumbnail and track back to the server as a new entry; its
     * reply is handled under "HTTP_ROUTE_ADD".
     */
    private void add() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        map.put("routeName", routeName);
        map.put("routeKm", routeKm);
        // route/add takes the stored keys (the text after ".com/"), as RoadsResultActivity sends them.
        map.put("thumbIcon", thumbIcon.contains(".com/") ? thumbIcon.split(".com/")[1] : thumbIcon);
        // split takes the part between the first ".com/" and any later one; a value with no
        // ".com/" is sent unchanged.
        map.put("routeTrack", Filepath.contains(".com/") ? Filepath.split(".com/")[1] : Filepath);
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/route/add.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_ROUTE_ADD");
        HashMap<String, String> maptype = new HashMap<>();
        maptype.put("clientType", "Android");
        // Every request is sent through the shared exchangeBase; this one and route_detail add a
        // clientType of Android.
        exchangeBase.setOtherParameterMap(maptype);
        exchangeBase.start(this, exchangeBean);
    }

    /**
     * Asks for the route's details with the user's token and routeId; the reply fills the fields
     * in the "HTTP_ROUTE_DETAIL" branch of onAfterUIRun.
     */
    private void route_detail() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        map.put("routeId", routeId);
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/route/detail.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_ROUTE_DETAIL");
        HashMap<String, String> maptype = new HashMap<>();
        maptype.put("clientType", "Android");
        exchangeBase.setOtherParameterMap(maptype);
        exchangeBase.start(this, exchangeBean);
    }

    /**
     * Sends no parameters; the reply only supplies the link used when sharing.
     */
    private void address() {
        HashMap<String, String> map = new HashMap<String, String>();
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bike/address.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_ADDRESS");
        // This request and route_del set request type "3" on exchangeBase; the other two set the
        // clientType map instead.
        exchangeBase.setRequestType("3");
        exchangeBase.start(this, exchangeBean);
    }

    /**
     * Deletes the route by routeId; the reply branch clears map slots that point at this track and
     * closes the screen.
     */
    private void route_del() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        map.put("routeId", routeId);
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/route/del.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_ROUTE_DEL");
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
        if (result != null && result.getCallBackContent() != null) {
            JSONObject json;
            String msg;
            try {
                json = new JSONObject(result.getCallBackContent());
                if (json.optString("code", "").equals("1")) {
                    if (result.getAction().equals("HTTP_ROUTE_DETAIL")) {
                        JSONObject datas = json.optJSONObject("datas");
                        JSONObject routeBookVO = datas.optJSONObject("routeBookVO");
                        routeCode = routeBookVO.optString("routeCode", "");
                        thumbIcon = routeBookVO.optString("thumbIcon", "");
                        routeName = routeBookVO.optString("routeName", "");
                        routeKm = routeBookVO.optString("routeKm", "");
                        Filepath = routeBookVO.optString("routeTrack", "");
                        isMyRoute = routeBookVO.optString("isMyRoute", "");
                        String id = routeBookVO.optString("id", "");
                        // The label joins name and length, e.g. routeName "Lake Loop" and routeKm
                        // "12.5" give "Lake Loop  12.5km".
                        location_text.setText(routeName + "  " + routeKm + "km");
                        // The track file is fetched only after Filepath has been filled from this
                        // reply.
                        downloadHandler.sendEmptyMessage(0);
                        // For the user's own route reached from an "activity" entry, More gets the
                        // share icon and opens the picker directly; elsewhere the menu is cut down
                        // with setViewGone for own routes or setViewDetile for others.
                        if (flag != null && flag.equals("activity")) {
                            if (isMyRoute.equals("1")) {
                                more_text.setBackgroundResource(R.mipmap.gy_share);
                            } else {
                                sharepopupWindow.setViewDetile();
                            }
                        } else
                        if (isMyRoute.equals("1")) {
                            sharepopupWindow.setViewGone();
                        } else {
                            sharepopupWindow.setViewDetile();
                        }
                    } else if (result.getAction().equals("HTTP_ROUTE_DEL")) {
                        JSONObject datas = json.optJSONObject("datas");
                        msg = json.optString("msg", "");
                        // A deleted route is also dropped from the map slots, as MyRoadsActivity does.
                        if (CyclingWorldApplication.getUserData("mapline1").equals(Filepath)) {
                            CyclingWorldApplication.setUserData("mapline1", "");
                        }
                        if (CyclingWorldApplication.getUserData("mapline2").equals(Filepath)) {
                            CyclingWorldApplication.setUserData("mapline2", "");
                        }
                        ToastUtils.showTextToast(getApplicationContext(), msg);
                        // Deletion closes the detail screen, since the route it shows no longer
                        // exists.
                        finish();
                    } else if (result.getAction().equals("HTTP_ADDRESS")) {
                        JSONObject jsonObject = json.optJSONObject("datas");
                        // Stored for share(); sharing before this reply arrives sends a null link.
                        download = jsonObject.optString("Address", "");
                    } else if (result.getAction().equals("HTTP_ROUTE_ADD")) {
                        sharepopupWindow.dismiss();
                        JSONObject datas = json.optJSONObject("datas");
                        msg = json.optString("msg", "");
                        ToastUtils.showTextToast(getApplicationContext(), msg);
                    }
                } else {
                    msg = json.optString("msg", "");
                    ToastUtils.showTextToast(getApplicationContext(), msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The local file name comes from FileUtils.getFileName(Filepath), so a track that was
     * downloaded once is read from disk afterwards.
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            File file = new File(CyclingWorldApplication.basePath + "/DATA",
                    FileUtils.getFileName(Filepath));
            if (file.exists()) {
                try {
                    FileString = FileUtils.readFile(file.getAbsolutePath());
                    if (!TextUtils.isEmpty(FileString) && FileString != null) {
                        // The message is queued before isFileLoad becomes true, but when this
                        // handler runs on the main thread it is processed only after that line, so
                        // the flag check in loadmapHandler passes.
                        loadmapHandler.sendEmptyMessage(0);
                    }
                    isFileLoad = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                //获取文件
                FileUtils.downFile(Filepath, CyclingWorldApplication.basePath + "/DATA", new OnFileDownListener() {
                    @Override
                    public void onFileDownSuccessful(@NonNull String filePath, @NonNull String fileName) {
                        try {
                            FileString = FileUtils.readFile(filePath);
                            if (!TextUtils.isEmpty(FileString) && FileString != null) {
                                // sendEmptyMessage hands the drawing back to the handler's own
                                // thread, whichever thread reports the finished download.
                                loadmapHandler.sendEmptyMessage(0);
                            }
                            isFileLoad = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFileDownError(@NonNull String filePath, String fileName) {
                        // A failed download leaves isFileLoad false, so the map is never drawn.
                        // The popup's "iknow" button then closes this screen. The download's
                        // thread is not the screen's: the popup is shown on the screen's.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tipspopupWindow.showAtLocation(more_text, Gravity.CENTER, 0, 0);
                            }
                        });
                    }
                });
            }
        }
    };


    /**
     * Track points from the last successful parse; start and end are the first and last of them.
     */
    private ArrayList<LatLng> latLngs;
    private LatLng start;
    private LatLng end;
    Handler loadmapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both flags are checked again here because either of the two triggers can arrive
            // before the other is ready.
            if (isFileLoad && isMapLoad) {
                latLngs = new ArrayList<LatLng>();
                JSONObject json;
                try {
                    json = new JSONObject(FileString);
                    JSONArray data = json.getJSONArray("data");
                    if (data == null) {
                        ToastUtils.showTextToast(RoadDetileActivity.this, "路书文件有误！");
                        return;
                    }
                    // Each element gives mLatitude and mLongitude as strings; e.g. three elements
                    // give three points, with start the first and end the third.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject Bean_obj = data.getJSONObject(i);
                        Double mLatitude = Double.parseDouble(Bean_obj.optString("mLatitude", ""));
                        Double mLongitude = Double.parseDouble(Bean_obj.optString("mLongitude", ""));
                        LatLng p1 = new LatLng(mLatitude, mLongitude);
                        latLngs.add(p1);
                    }
                } catch (JSONException e) {
                    // A parse error keeps the points already read, so the size check below still
                    // applies to them.
                    e.printStackTrace();
                }
                if (latLngs != null) {
                    // One point cannot form a line; with fewer than 2 points a toast is shown,
                    // nothing is drawn, and end stays null, which also blocks navigation.
                    if (latLngs.size() < 2) {
                        ToastUtils.showTextToast(RoadDetileActivity.this, "路书标记点少于2！");
                        return;
                    }
                    start = latLngs.get(0);
                    end = latLngs.get(latLngs.size() - 1);
                }
                if (mMapView != null) {
                    if (start != null) {
                        //起点
                        MarkerOptions s = new MarkerOptions();
                        s.position(start);
                        // Both markers use zIndex 9 so they sit above the polyline added
                        // afterwards.
                        s.zIndex(9);
                        s.icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_a));
                        mBaiduMap.addOverlay(s);
                    }
                    if (end != null) {
                        //终点
                        MarkerOptions e = new MarkerOptions();
                        e.icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_c));
                        e.position(end);
                        e.zIndex(9);
                        mBaiduMap.addOverlay(e);
                    }
                    //绘图
                    OverlayOptions l = new PolylineOptions()
                            .width(10)
                            .color(getResources().getColor(R.color.colorMap))
                            .points(latLngs)
                            .dottedLine(false);
                    mBaiduMap.addOverlay(l);
                    //中心
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng ll : latLngs) {
                        builder.include(ll);
                    }
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
                }
            }
        }
    };

    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {//获得定位信息
            // Stopping on the first callback makes each navigation tap use exactly one fix.
            mLocationClient.stop();
            // Network, GPS and offline fixes count as success; any other type only shows a retry
            // toast.
            if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation
                    || bdLocation.getLocType() == BDLocation.TypeGpsLocation
                    || bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
                LogUtil.e(TAG, "gcj02=>" + bdLocation.getLatitude() + "," + bdLocation.getLongitude());
                LatLng mLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                // The camera moves to the user's position at zoom 20 before the navigation app or
                // page opens.
                builder.target(mLatLng).zoom(20.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                if (bdLocation != null && end != null) {
                    // Navigation targets the field end, which is set only after a track of 2 or
                    // more points has been drawn; before that there is nowhere to navigate to.
                    startNavigation(bdLocation);
                }
            } else {
                //获取当前位置失败
                Toast.makeText(RoadDetileActivity.this, "获取当前位置失败,请重试!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 启动百度地图导航
     */
    private void startNavigation(BDLocation bdLocation) {
        // A version above 0 means the map app is installed, and an intent URI opens its route
        // planning from the current position to the track's end in driving mode.
        int baiduVersion = OpenClientUtil.getBaiduMapVersion(RoadDetileActivity.this);
        LatLng startLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        LatLng endLatLng = end;
        if (baiduVersion > 0) {
            Intent intent = null;
            try {
                intent = Intent.parseUri("intent://map/direction?origin=latlng:"
                        + startLatLng.latitude + "," + startLatLng.longitude
                        + "|name:当前位置&destination=latlng:"
                        + endLatLng.latitude + "," + endLatLng.longitude
                        + "|name:终点&mode=driving&src=骑行天下#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", 0);
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            //BD09LL经GCJ02转换成BD09
            BDLocation bd1 = LocationClient.getBDLocationInCoorType(
                    LocationClient.getBDLocationInCoorType(bdLocation, "bd09ll2gcj"),
                    "bd09");
            BDLocation bd2 = new BDLocation();
            bd2.setLatitude(endLatLng.latitude);
            bd2.setLongitude(endLatLng.longitude);
            bd2 = LocationClient.getBDLocationInCoorType(
                    LocationClient.getBDLocationInCoorType(bd2, "bd09ll2gcj"),
                    "bd09");
            Uri u;
            try {
                //网页版百度导航
                String loc = "http://daohang.map.baidu.com/mobile/#navi/naving/start=" + bd1.getLongitude() + "," + bd1.getLatitude() + "&endp=" + bd2.getLongitude() + "," + bd2.getLatitude() + "&fromprod=骑行天下/vt=map&state=entry";
                u = Uri.parse(loc);
                Intent intent = new Intent(Intent.ACTION_VIEW, u);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class mOnShareSDKCallBack implements ShareUtils.onShareSDKCallBack {

        @Override
        public void onShareOK(SharePlatform sp) {
            ToastUtils.showTextToast(getApplicationContext(), "分享成功");
        }

        @Override
        public void onShareError(SharePlatform sp) {
            ToastUtils.showTextToast(getApplicationContext(), "分享失败");
        }

        /**
         * A cancelled share shows no message.
         */
        @Override
        public void onShareCancel(SharePlatform sp) {

        }
    }

    /**
     * Text combines the route name and its route number; the snapshot image is loaded and scaled
     * to 300 by 300 first.
     */
    private void share() {
        String content = routeName
                + "，编号：" + routeCode + "详情请登录骑行天下App搜索该路书编号";
        Glide.with(this)
                .load(screenshot)
                .asBitmap()
                .override(300, 300)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The resized image is written to the app's share image path; if no path
                        // comes back, nothing is shared.
                        String path = com.lanlalor.cyclingworld.until.ImageUtils.saveFile(bitmap, CyclingWorldApplication.getResPath("share", "img"));
                        if (!TextUtils.isEmpty(path)) {
                            // The platform is the share_type set by the tapped button, and the
                            // address link is passed for both link arguments.
                            shareUtils.share( true,share_type, path, false, "路书分享", content, download , download);
                        }
                    }
                });
    }
}
