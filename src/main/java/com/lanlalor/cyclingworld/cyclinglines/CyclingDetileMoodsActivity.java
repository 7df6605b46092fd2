/*
 * Shows one cycling record: it asks a server for the record's details and for a share address,
 * fills the text views and photo grid, then reads or downloads the record's track file and parses
 * its points on background threads. The route is drawn on a Baidu map only once both the map has
 * loaded and at least two points are parsed. The flags isMapLoad, isDataLoad and isShowLine let
 * whichever of those two events happens second call setMapLine. A "more" popup offers map-snapshot
 * sharing, saving the route to a road book, and deletion after confirmation. All server replies
 * come back through onAfterUIRun and are dispatched by their action string.
 */
package com.lanlalor.cyclingworld.cyclinglines;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.teltetra.common.utils.ImageUtils;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.adapter.ImgGridAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.base.OnFileDownListener;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.mine.SaveRoadsBookActivity;
import com.lanlalor.cyclingworld.popupwindow.GpsTipsPopupWindow;
import com.lanlalor.cyclingworld.popupwindow.ShareIogoPopWindow;
import com.lanlalor.cyclingworld.popupwindow.SharePopwindow;
import com.lanlalor.cyclingworld.until.FileUtils;
import com.lanlalor.cyclingworld.until.SharePlatform;
import com.lanlalor.cyclingworld.until.ShareUtils;
import com.lanlalor.cyclingworld.view.base.NonScrollGridview;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for its own views and is passed as the second constructor argument to the
 * popups and the image adapter, so onClick also handles ids such as ok_text, cancle_text and the
 * share-platform ids that this class never looks up itself.
 */
public class CyclingDetileMoodsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private TextView back_text, more_text, location_text, all_km, accdown_text, accup_text,
            maxspeed_text, avgspeed_text, all_times_text, time_text, description_text, full_text;
    private ImgGridAdapter adapter;
    private NonScrollGridview mood_img_grid;
    private ArrayList<String> urllist;

    /**
     * Assigned a new list by loadmapThread on a background thread, so it stays null until a track
     * file has been read; my_roads_text checks for null or empty before using it.
     */
    private ArrayList<LatLng> latLngs;//用于返回到个人信息下的路书使用
    private GpsTipsPopupWindow popupWindow;//删除对话框
    private SharePopwindow popwindow;

    /**
     * Read from the "bikeRecordId" intent extra and sent with both the detail and delete requests.
     */
    private String bikeRecordId = "";
    /**
     * Either the "memberId" intent extra or, when that is empty, the logged-in user's memberId.
     */
    private String otherMemberId = "";
    /**
     * Filled from datas.Address in the HTTP_ADDRESS reply; share() passes it to ShareUtils, so it
     * stays empty if sharing happens before that reply.
     */
    private String download="";
    private RelativeLayout map_rl;
    private ScrollView scrollview;
    private ShareUtils shareUtils;
    private String share_type;
    private ShareIogoPopWindow shareIogoPopWindow;
    /**
     * Path of the latest map snapshot, assigned inside the asynchronous snapshot callback; share()
     * loads whatever path it holds at that moment.
     */
    private String screenshot = "";

    /**
     * Map height taken from its layout params in a posted runnable; used as the collapsed size
     * when toggling full-screen.
     */
    private int mapHeight;
    /**
     * isMapLoad and isDataLoad gate drawing the route, isShowLine stops it being drawn twice, and
     * isFull tracks the full-screen toggle.
     */
    private boolean isShowLine = false, isMapLoad = false, isDataLoad = false, isFull = false, isFileLoad = false;

    /**
     * Filepath holds the brTrack value from the detail reply and must be set before downThread
     * runs; FileString holds the track file's text for loadmapThread.
     */
    private String Filepath, FileString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        colorId = -1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cyclingdetile_mood_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//透明状态栏
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Must follow setContentView because it looks up the MapView in the inflated layout.
        initView();
        back_text = (TextView) findViewById(R.id.back_text);
        more_text = (TextView) findViewById(R.id.more_text);
        back_text.setOnClickListener(this);
        more_text.setOnClickListener(this);
        map_rl = (RelativeLayout) findViewById(R.id.map_rl);

        // Delete confirmation; its ok_text button leads to del() through onClick.
        popupWindow = new GpsTipsPopupWindow(this, this, "您确定要删除本段骑行记录？");
        location_text = (TextView) findViewById(R.id.location_text);
        all_km = (TextView) findViewById(R.id.all_km);
        accdown_text = (TextView) findViewById(R.id.accdown_text);
        accup_text = (TextView) findViewById(R.id.accup_text);
        maxspeed_text = (TextView) findViewById(R.id.maxspeed_text);
        avgspeed_text = (TextView) findViewById(R.id.avgspeed_text);
        all_times_text = (TextView) findViewById(R.id.all_times_text);
        time_text = (TextView) findViewById(R.id.time_text);
        description_text = (TextView) findViewById(R.id.description_text);
        full_text = (TextView) findViewById(R.id.full_text);
        full_text.setOnClickListener(this);

        mood_img_grid = (NonScrollGridview) findViewById(R.id.mood_img_grid);
        urllist = new ArrayList<>();
        // The adapter is given this same list instance, so the detail reply appends to urllist and
        // calls notifyDataSetChanged instead of replacing the list.
        adapter = new ImgGridAdapter(this, this, urllist);
        mood_img_grid.setAdapter(adapter);
        scrollview = (ScrollView) findViewById(R.id.scrollview);

        // Keeps the grid from taking focus inside the ScrollView; item clicks still arrive through
        // onItemClick.
        mood_img_grid.setFocusable(false);
        mood_img_grid.setOnItemClickListener(this);

        bikeRecordId = getIntent().getStringExtra("bikeRecordId");

        popwindow = new SharePopwindow(this, this, "");
        popwindow.setViewDetile();

        shareUtils = new ShareUtils(this);
        shareUtils.setOnShareSDKCallBack(new mOnShareSDKCallBack());
        shareIogoPopWindow = new ShareIogoPopWindow(this, this);

        // An empty or absent memberId means the viewer's own record: the logged-in user's id is
        // used and the popup keeps its detail layout; otherwise the other member's id is used with
        // the setViewCyclDetile layout.
        if (TextUtils.isEmpty(getIntent().getStringExtra("memberId")) || getIntent().getStringExtra("memberId") == null) {
            otherMemberId = CyclingWorldApplication.getUserData("memberId");
            popwindow.setViewDetile();
        }else{
            popwindow.setViewCyclDetile();
            otherMemberId = getIntent().getStringExtra("memberId");
        }
        // The address request is always sent, while the detail request is sent only when
        // validationToken("detail") returns true.
        address();
        if (validationToken("detail")) {
            onReLoad("detail");
        }
    }

    @Override
    public void onReLoad(String mark) {
        super.onReLoad(mark);
        if (mark.equals("detail")) {
            detail();
        } else if (mark.equals("del")) {
            del();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                finish();
                break;
            case R.id.more_text:
                popwindow.showAtLocation(more_text, Gravity.NO_GRAVITY, 0, 0);
                break;

            case R.id.full_text:
                System.out.println("=====isFull======" + isFull);
                System.out.println("=====mapHeight======" + mapHeight);
                // Toggles the map between its layout height and full screen. For example, with
                // mapHeight 600 and SCREEN_HEIGHT 1920 the ratio is 0.3125, so expanding animates
                // 0.3125 to 1 (600 to 1920 px) and collapsing animates the reverse.
                if (isFull) {
                    isFull = false;
                    setMapSize(1, (float) mapHeight / CyclingWorldApplication.SCREEN_HEIGHT);
                } else {
                    isFull = true;
                    setMapSize((float) mapHeight / CyclingWorldApplication.SCREEN_HEIGHT, 1);
                }
                break;
            case R.id.cancle_text:
                popupWindow.dismiss();
                break;

            case R.id.wechat_text:
                shareIogoPopWindow.dismiss();
                share_type = Wechat.NAME;
                share();
                break;

            // Confirm button of the delete popup; the request goes out only if
            // validationToken("del") passes.
            case R.id.ok_text:
                if (validationToken("del")) {
                    onReLoad("del");
                }
                break;
            case R.id.share_location_text:
                // The snapshot arrives later through the callback, but the platform popup opens at
                // once, so a platform chosen before the callback runs shares the previous
                // screenshot path.
                mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
                    /**
                     * 截屏回调接口
                     *
                     * @param snapshot 截屏返回的bitmap数据
                     */
                    public void onSnapshotReady(Bitmap snapshot) {
                        File file = new File(CyclingWorldApplication.basePath + "/tmp");
                        if (!file.exists())
                            file.mkdirs();
                        // A millisecond timestamp names each snapshot, stored as .jpg under
                        // basePath/tmp, which mkdirs creates if it is missing.
                        screenshot = CyclingWorldApplication.basePath + "/tmp/" + System.currentTimeMillis() + ".jpg";
                        ImageUtils.saveFile(snapshot, screenshot);
                    }
                });
                popwindow.dismiss();
                shareIogoPopWindow.showAtLocation(more_text, Gravity.CENTER, 0, 0);
                break;
            case R.id.my_roads_text:
                popwindow.dismiss();

                // Without parsed track points there is nothing to save, so a toast is shown and
                // the switch is left.
                if (latLngs == null || latLngs.size() == 0) {
                    Toast.makeText(this, "还没有生成骑行轨迹哦!", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Passes the first point, the last point and the whole list to
                // SaveRoadsBookActivity.
                Intent intent = new Intent(this, SaveRoadsBookActivity.class);
                intent.putExtra("start", latLngs.get(0));
                intent.putExtra("end", latLngs.get(latLngs.size() - 1));
                intent.putExtra("line", latLngs);
                startActivity(intent);
                break;
            case R.id.detele_roads_text:
                popwindow.dismiss();
                popupWindow.showAtLocation(more_text, Gravity.CENTER, 0, 0);
                break;
            case R.id.sina_text:
                shareIogoPopWindow.dismiss();
                share_type = SinaWeibo.NAME;
                share();
                break;
            case R.id.qq_text:
                shareIogoPopWindow.dismiss();
                share_type = QQ.NAME;
                share();
                break;
            case R.id.qzone_text:
                shareIogoPopWindow.dismiss();
                share_type = QZone.NAME;
                share();
                break;
            default:
                break;
        }
    }

    /**
     * 改变地图的大小
     */
    private void setMapSize(float startRatio, float endRatio) {
        // Animates a height ratio over 500 ms; each frame sets the map height to SCREEN_HEIGHT
        // times the ratio, truncated to int. For example, 1920 × 0.5 gives 960 px.
        ValueAnimator va = ObjectAnimator.ofFloat(new float[]{startRatio, endRatio});
        va.setDuration(500);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = mMapView.getLayoutParams();
                params.height = (int) (CyclingWorldApplication.SCREEN_HEIGHT * val);
                mMapView.setLayoutParams(params);
            }
        });
        va.start();
    }

    /**
     * Sends the delete request with token, record id and member id; a reply with code "1"
     * dismisses the confirmation and finishes the activity in onAfterUIRun.
     */
    private void del() {
        HashMap<String, String> token = new HashMap<>();
        token.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        token.put("bikeRecordId", bikeRecordId);
        token.put("otherMemberId", otherMemberId);
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikeriding/del.do?");
        exchangeBean.setPostContent(Common.getPostContent(token));
        exchangeBean.setAction("HTTP_DEL");
        exchangeBase.setRequestType("3");
        exchangeBase.start(this, exchangeBean);
    }

    /**
     * Sends the record-detail request; onAfterUIRun handles the HTTP_DETAIL reply by filling the
     * views and starting the track load.
     */
    private void detail() {
        HashMap<String, String> token = new HashMap<>();
        token.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        token.put("bikeRecordId", bikeRecordId);
        token.put("otherMemberId", otherMemberId);
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikeriding/detail.do?");
        exchangeBean.setPostContent(Common.getPostContent(token));
        exchangeBean.setAction("HTTP_DETAIL");
        exchangeBase.setRequestType("3");
        exchangeBase.start(this, exchangeBean);
    }
    /**
     * Sends an empty parameter map; the reply's Address value becomes the download field used for
     * sharing.
     */
    private void address() {
        HashMap<String, String> token = new HashMap<>();
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bike/address.do?");
        exchangeBean.setPostContent(Common.getPostContent(token));
        exchangeBean.setAction("HTTP_ADDRESS");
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
            try {
                JSONObject json = new JSONObject(result.getCallBackContent());
                String msg = json.optString("msg", "");
                String code = json.optString("code", "");
                if (code.equals("1")) {
                    if (result.getAction().equals("HTTP_DETAIL")) {
                        JSONObject datas = json.optJSONObject("datas");

                        JSONObject bikeRecordVO = datas.optJSONObject("bikeRecordVO");

                        String description = bikeRecordVO.optString("description", "");
                        String endTime = bikeRecordVO.optString("endTime", "");
                        bikeRecordVO.optString("memberName", "");
                        bikeRecordVO.optString("headImgUrl", "");
                        bikeRecordVO.optString("isGenRoute", "");
                        bikeRecordVO.optString("sumH", "");
                        String sumKm = bikeRecordVO.optString("sumKm", "");
                        String accUp = bikeRecordVO.optString("accUp", "");
                        String accDown = bikeRecordVO.optString("accDown", "");
                        String avgSpeed = bikeRecordVO.optString("avgSpeed", "");
                        bikeRecordVO.optString("bikeH", "");
                        String maxSpeed = bikeRecordVO.optString("maxSpeed", "");
                        bikeRecordVO.optString("thumbIcon", "");
                        String brTrack = bikeRecordVO.optString("brTrack", "");
                        String bikeSecond = bikeRecordVO.optString("bikeSecond", "");
                        bikeRecordVO.optString("createTime", "");
                        bikeRecordVO.optString("id", "");
                        String startTime = bikeRecordVO.optString("startTime", "");
                        String bikePosition =bikeRecordVO.optString("bikePosition", "");
                        // Filepath must hold brTrack before downThread starts, because the new
                        // thread reads it to locate or download the track file.
                        Filepath=brTrack;
                        downThread();
                        // Reads photos only when the key exists, is not the literal string "null"
                        // and is not empty; if the value is not a JSON array, getJSONArray throws
                        // and the catch skips the remaining view updates.
                        if (bikeRecordVO.has("photoUrls") && !bikeRecordVO.optString("photoUrls", "").equals("null") && !TextUtils.isEmpty(bikeRecordVO.optString("photoUrls", ""))) {
                            JSONArray photoUrls = bikeRecordVO.getJSONArray("photoUrls");
                            for (int i = 0; i < photoUrls.length(); i++) {
                                String url = (String) photoUrls.get(i);
                                urllist.add(url);
                            }
                        }
                        // With no photo URLs the grid is hidden rather than shown empty.
                        if (urllist == null || urllist.size() == 0) {
                            mood_img_grid.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();

                        location_text.setText(bikePosition);
                        // For times of the form yyyy-MM-dd HH:mm:ss, substring(5, length - 3)
                        // drops the year-dash prefix and the seconds, leaving MM-dd HH:mm; a
                        // string shorter than eight characters, such as the default empty value,
                        // makes substring throw.
                        time_text.setText(startTime.substring(5, startTime.length() - 3) + "-" + endTime.substring(5, endTime.length() - 3));
                        // An empty description hides its view; otherwise the text is shown.
                        if (TextUtils.isEmpty(description)) {
                            description_text.setVisibility(View.GONE);
                        }else {
                            description_text.setText(description);
                        }
                        avgspeed_text.setText(avgSpeed);
                        all_km.setText(sumKm);
                        accdown_text.setText(accDown);
                        accup_text.setText(accUp);
                        maxspeed_text.setText(maxSpeed);
                        all_times_text.setText(bikeSecond);
                    } else if (result.getAction().equals("HTTP_DEL")) {
                        // A successful delete closes the confirmation and leaves the screen.
                        json.optJSONObject("datas");
                        popupWindow.dismiss();
                        finish();
                    }else if (result.getAction().equals("HTTP_ADDRESS")) {
                        JSONObject datas = json.optJSONObject("datas");
                       // Stores the share address; it falls back to empty if Address is missing.
                       download=datas.optString("Address", "");
                    }
                } else {
                    ToastUtils.showTextToast(getApplicationContext(), msg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //分享
    private void share() {
        // Loads the snapshot at 300×300, saves the bitmap under the app's share image path, and
        // starts sharing only when saving returned a non-empty path. The chosen share_type and the
        // download address, passed for two of the arguments, go to ShareUtils.
        Glide.with(this)
                .load(screenshot)
                .asBitmap()
                .override(300, 300)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        String path = com.lanlalor.cyclingworld.until.ImageUtils.saveFile(resource, CyclingWorldApplication.getResPath("share", "img"));
                        if (!TextUtils.isEmpty(path))
                            shareUtils.share(true, share_type, path, false, "", "骑迹分享", download, download);
                    }
                });
    }
    /**
     * Reports share results as toasts; a cancelled share shows nothing.
     */
    private class mOnShareSDKCallBack implements ShareUtils.onShareSDKCallBack {

        @Override
        public void onShareOK(SharePlatform sp) {
            ToastUtils.showTextToast(getApplicationContext(), "分享成功");
        }

        @Override
        public void onShareError(SharePlatform sp) {
            ToastUtils.showTextToast(getApplicationContext(), "分享失败");
        }

        @Override
        public void onShareCancel(SharePlatform sp) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this, ImageActivity.class);
        intent.putExtra("list", urllist);
        startActivity(intent);
    }

    /**
     * 初始化地图
     */
    private void initView() {
        // Hides the scale and zoom controls, enables all gestures, and registers the load callback
        // that may draw the route.
        mMapView = (MapView) findViewById(R.id.mMapView);
        if (mMapView != null) {

            mMapView.showScaleControl(false);// 隐藏比例尺
            mMapView.showZoomControls(false);// 隐藏缩放控件
            mBaiduMap = mMapView.getMap();
            mBaiduMap.getUiSettings().setAllGesturesEnabled(true);
            // Marks the map ready and draws the route here if the points were parsed first.
            mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    isMapLoad = true;
                    if (!isShowLine && isDataLoad)
                        setMapLine();
                }
            });
            // Runs after the current message, reading the height from layout params rather than
            // the measured size.
            mMapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapHeight = mMapView.getLayoutParams().height;
                }
            }, 0);

            // While a finger is down on the map's first child, the ScrollView is told not to
            // intercept, so drags pan the map; on ACTION_UP interception is allowed again.
            // Returning false lets the map still handle every event.
            View v = mMapView.getChildAt(0);
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        //允许ScrollView截断点击事件，ScrollView可滑动
                        scrollview.requestDisallowInterceptTouchEvent(false);
                    } else {
                        //不允许ScrollView截断点击事件，点击事件由子View处理
                        scrollview.requestDisallowInterceptTouchEvent(true);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 读取本地轨迹文件，不存在时先下载
     */
    private void downThread() {
        // Works off the UI thread. It looks in basePath/DATA for the file named by
        // FileUtils.getFileName(Filepath) and reads it if present; otherwise it downloads into the
        // same folder and reads the result. A failed download is ignored, so no route is drawn.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(CyclingWorldApplication.basePath + "/DATA", FileUtils.getFileName(Filepath));
                if (file.exists()) {
                    try {
                        FileString = FileUtils.readFile(file.getAbsolutePath());
                        // Points are parsed only from non-empty text; isFileLoad is still set
                        // after any read that did not throw.
                        if (!TextUtils.isEmpty(FileString) && FileString != null) {
                            loadmapThread();
                        }
                        isFileLoad = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    FileUtils.downFile(Filepath, CyclingWorldApplication.basePath + "/DATA", new OnFileDownListener() {
                        @Override
                        public void onFileDownSuccessful(@NonNull String filePath, @NonNull String fileName) {
                            try {
                                FileString = FileUtils.readFile(filePath);
                                if (!TextUtils.isEmpty(FileString) && FileString != null) {
                                    loadmapThread();
                                }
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
        }).start();
    }

    /**
     * Parses the track on another thread. It expects a top-level "data" array whose objects carry
     * latitude and longitude strings, and appends one LatLng per entry in file order.
     */
    private void loadmapThread() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                latLngs = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(FileString);
                    JSONArray data = json.getJSONArray("data");
                    if (data == null) {
                        ToastUtils.showTextToast(CyclingDetileMoodsActivity.this, "骑迹文件有误！");
                        return;
                    }
                    //解析轨迹点
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject Bean_obj = data.getJSONObject(i);
                        Double mLatitude = Double.parseDouble(Bean_obj.optString("latitude", ""));
                        Double mLongitude = Double.parseDouble(Bean_obj.optString("longitude", ""));
                        LatLng p1 = new LatLng(mLatitude, mLongitude);
                        latLngs.add(p1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Fewer than two points leaves isDataLoad false, so neither path draws a line.
                // Otherwise the flag is set, and the UI thread draws now if the map has loaded; if
                // not, onMapLoaded draws it later.
                if (latLngs != null && latLngs.size() < 2) {
                    ToastUtils.showTextToast(CyclingDetileMoodsActivity.this, "骑迹轨迹尚未成功加载！");
                } else {
                    isDataLoad = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isMapLoad)
                                setMapLine();
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Builds bounds covering every point and adds a polyline of width 10 in colorMap. It fits the
     * map to those bounds, then adds start and end markers at zIndex 9 on the first and last
     * points. isShowLine is set last so onMapLoaded does not add a second copy.
     */
    private void setMapLine() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (latLngs != null) {
            for (LatLng ll : latLngs)
                builder.include(ll);
            //添加路线
            OverlayOptions line = new PolylineOptions().width(10).color(getResources().getColor(R.color.colorMap)).points(latLngs).dottedLine(false);
            mBaiduMap.addOverlay(line);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
            //添加起点
            MarkerOptions start = new MarkerOptions()
                    .position(latLngs.get(0))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_a))
                    .zIndex(9);
            mBaiduMap.addOverlay(start);
            //添加终点
            MarkerOptions end = new MarkerOptions()
                    .position(latLngs.get(latLngs.size() - 1))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_c))
                    .zIndex(9);
            mBaiduMap.addOverlay(end);
            isShowLine = true;
        }
    }
}
