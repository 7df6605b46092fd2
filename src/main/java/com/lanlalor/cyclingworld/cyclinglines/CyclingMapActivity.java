/*
 * Runs the live map screen for a ride in progress, on the Baidu map SDK. On resume it binds to
 * CyclingWorldService and registers a receiver. Each location broadcast makes it re-read the
 * service's point list, sum the distance, show the latest speed, extend the drawn track and move
 * the my-location icon. An orientation sensor rotates that icon using the last known point
 * (mNowPoint). Up to two saved routes named in user data are read from disk or downloaded, parsed
 * from JSON and drawn with start and end markers. Stopping the ride and sharing the current
 * location both go through popups whose clicks come back to onClick.
 */
package com.lanlalor.cyclingworld.cyclinglines;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.share.ShareUrlSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.teltetra.common.utils.StringUtil;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.utils.LogUtil;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.base.OnFileDownListener;
import com.lanlalor.cyclingworld.bean.CyclingData;
import com.lanlalor.cyclingworld.mine.MyRoadsActivity;
import com.lanlalor.cyclingworld.popupwindow.GpsTipsPopupWindow;
import com.lanlalor.cyclingworld.popupwindow.ShareIogoPopWindow;
import com.lanlalor.cyclingworld.popupwindow.SharePopwindow;
import com.lanlalor.cyclingworld.service.CyclingWorldService;
import com.lanlalor.cyclingworld.until.CyclingTimer;
import com.lanlalor.cyclingworld.until.FileUtils;
import com.lanlalor.cyclingworld.until.ImageUtils;
import com.lanlalor.cyclingworld.until.OrientationListener;
import com.lanlalor.cyclingworld.until.SharePlatform;
import com.lanlalor.cyclingworld.until.ShareUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pauses tear down what onResume sets up (receiver, service binding, timer text, sensor), so each
 * resume starts from a fresh registration.
 */
public class CyclingMapActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CyclingMapActivity";
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private TextView mSpeed;
    private TextView mTime;
    private TextView mDistance;
    private GpsTipsPopupWindow popupWindow;
    private CheckBox mLocationBox;
    /**
     * The same connection object is bound in onResume and unbound in onPause; unbinding needs the
     * instance that was bound.
     */
    private ServiceConnect connect = new ServiceConnect();
    private CyclingWorldService mCyclingWorldService;
    /**
     * Created once, on the first draw that has at least two points; later draws only replace its
     * points.
     */
    private Polyline polyline;
    /**
     * Track points gathered across every refresh for the life of the activity; nothing shown here
     * clears it, so each refresh only adds points that are new.
     */
    private ArrayList<LatLng> latLngs;
    /**
     * Latest position, set from the service list or from an error broadcast; the orientation
     * listener needs it to redraw the icon with a new heading.
     */
    private CyclingData mNowPoint;
    private CyclingReceiver receiver;
    private Button stop_btn;
    /**
     * Counts zero-speed and error broadcasts since the last good location broadcast, which resets
     * it to 0.
     */
    private int speedZero = 0;
    /**
     * Points of the first saved route, rebuilt each time its file is parsed.
     */
    private ArrayList<LatLng> latLngs_mapline1;
    private ArrayList<LatLng> latLngs_mapline2;
    /**
     * First and last points of each saved route, used for the start and end markers.
     */
    private LatLng start_mapline1;
    private LatLng end_mapline1;
    private LatLng start_mapline2;
    private LatLng end_mapline2;
    /**
     * Download address of each saved route, taken from user data in onResume and passed to
     * FileUtils for both the local file name and the download.
     */
    private String Mapline1;
    private String Mapline2;
    /**
     * Raw JSON text of each route file, handed from the read or download step to the parsing
     * handler.
     */
    private String FileString_Mapline1;
    private String FileString_Mapline2;
    /**
     * Set once either route file has been read; both parsing handlers check this one shared flag
     * before parsing.
     */
    private boolean isFileLoad = false;
    /**
     * Ride length in metres from the last refresh; ending a ride below 300 skips saving.
     */
    private float DISTANCE = 0;
    private SharePopwindow sharepopupWindow;
    private ShareUtils shareUtils;
    private ShareIogoPopWindow shareLOGOpopupWindow;
    private ShareUrlSearch mShareUrlSearch;
    /**
     * Starts empty and is replaced only by a non-empty URL from a location share lookup, so a
     * failed lookup leaves the earlier value in place.
     */
    private String ShareUrl = "";
    /**
     * Platform name chosen by the last platform click; share() reads it when the logo bitmap is
     * ready, not when the click happens.
     */
    private String share_type;

    /**
     * Tracks whether the orientation sensor is running, so onCreate and onResume do not both start
     * it and onPause only stops a running one.
     */
    private boolean isStartSensor = false;
    private OrientationListener orientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        colorId = Color.WHITE;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycling_map_layout);
        // The screen stays on for as long as this window is shown, so the ride view does not
        // sleep.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initView();
        TextView back_text = (TextView) findViewById(R.id.back_text);
        TextView more_text = (TextView) findViewById(R.id.more_text);
        TextView date_rl = (TextView) findViewById(R.id.date_rl);
        RelativeLayout roadbook_rl = (RelativeLayout) findViewById(R.id.roadbook_rl);
        stop_btn = (Button) findViewById(R.id.stop_btn);
        back_text.setOnClickListener(this);
        more_text.setOnClickListener(this);
        date_rl.setOnClickListener(this);
        roadbook_rl.setOnClickListener(this);
        stop_btn.setOnClickListener(this);
        shareUtils = new ShareUtils(this);
        shareUtils.setOnShareSDKCallBack(new mOnShareSDKCallBack());
        // Each popup gets the activity as its second argument; onClick handles ids such as
        // ok_text, cancle_text, share_location_text and the platform texts, which are not
        // registered on this layout's own views.
        popupWindow = new GpsTipsPopupWindow(this, this, "您确定要结束本段骑行记录？");
        sharepopupWindow = new SharePopwindow(this, this, "");
        shareLOGOpopupWindow = new ShareIogoPopWindow(this, this);
        mMapView = (MapView) findViewById(R.id.mMapView);
        if (mMapView != null) {
            mMapView.showZoomControls(false);
            mBaiduMap = mMapView.getMap();
            mBaiduMap.getUiSettings().setCompassEnabled(false);

            // Starts zoomed in to level 20 in FOLLOWING mode; the location box can switch to
            // COMPASS mode later.
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.zoom(20);
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null));
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
        initData();
        initShare();
    }

    private void initView() {
        mSpeed = (TextView) findViewById(R.id.mSpeed);
        mTime = (TextView) findViewById(R.id.mTime);
        mDistance = (TextView) findViewById(R.id.mDistance);
        mLocationBox = (CheckBox) findViewById(R.id.location);
        // Checking the box switches to COMPASS mode. Unchecking goes back to FOLLOWING and
        // animates overlook and rotation to 0, so a map left tilted or turned by compass mode
        // returns to a flat, north-up view.
        mLocationBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (mBaiduMap != null) {
                        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.COMPASS, true, null));
                    }
                } else {
                    if (mBaiduMap != null) {
                        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null));
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().overlook(0).rotate(0).build()));
                    }
                }
            }
        });
    }

    private void initData() {
        latLngs = new ArrayList<>();
        // The sensor heading replaces the stored direction of mNowPoint, while accuracy and
        // position stay those of the last fix.
        orientation = new OrientationListener(this);
        orientation.setOnOrientationListener(new OrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                // A heading of exactly 0 is ignored. Before the first fix mNowPoint is null, so
                // there is no position to redraw.
                if (x != 0 && mNowPoint != null) {
                    MyLocationData locationData = new MyLocationData.Builder()
                            .accuracy(mNowPoint.mRadius)
                            .direction(x)
                            .latitude(mNowPoint.mLatitude)
                            .longitude(mNowPoint.mLongitude)
                            .build();
                    mBaiduMap.setMyLocationData(locationData);
                }
            }
        });
        // Starting here and setting the flag keeps the onResume that follows onCreate from
        // starting the sensor a second time.
        if (orientation != null && !isStartSensor) {
            orientation.start();
            isStartSensor = true;
        }
    }

    /**
     * The only result handled is the location share URL, requested from onClick after it shows the
     * progress dialog.
     */
    private void initShare() {
        mShareUrlSearch = ShareUrlSearch.newInstance();
        //位置分享返回结果
        OnGetShareUrlResultListener listener = new OnGetShareUrlResultListener() {
            public void onGetPoiDetailShareUrlResult(ShareUrlResult result) {
            }

            public void onGetLocationShareUrlResult(ShareUrlResult result) {

                // Hides the progress dialog from the share request. The platform popup opens even
                // when the URL is empty; the share then uses the URL kept from an earlier lookup,
                // or the initial empty string.
                hideDialog();
                LogUtil.e(TAG, "location result==>" + result.getUrl());
                shareLOGOpopupWindow.showAtLocation(stop_btn, Gravity.BOTTOM, 0, 0);
                String shareUrl = result.getUrl();
                if (!StringUtil.isNull(shareUrl)) {
                    ShareUrl = result.getUrl();
                }

            }

            public void onGetRouteShareUrlResult(ShareUrlResult shareUrlResult) {

            }

        };
        mShareUrlSearch.setOnGetShareUrlResultListener(listener);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The sensor is started again after onPause stopped it and cleared the flag.
        if (orientation != null && !isStartSensor) {
            orientation.start();
            isStartSensor = true;
        }
        mMapView.onResume();

        // Each resume reloads a route set in user data, so picking a route elsewhere and coming
        // back draws it. The reload runs through the download handler, which uses the local copy
        // if it exists.
        if (!TextUtils.isEmpty(CyclingWorldApplication.getUserData("mapline1"))) {
            Mapline1 = CyclingWorldApplication.getUserData("mapline1");
            downloadHandler_mapline1.sendEmptyMessage(0);
        }
        if (!TextUtils.isEmpty(CyclingWorldApplication.getUserData("mapline2"))) {
            Mapline2 = CyclingWorldApplication.getUserData("mapline2");
            downloadHandler_mapline2.sendEmptyMessage(0);
        }
        mBaiduMap.setMyLocationEnabled(true);
        // The receiver is created and registered fresh on each resume and unregistered in onPause,
        // so broadcasts only update the screen while it is in the foreground.
        receiver = new CyclingReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_LOCATION");
        filter.addAction("ACTION_LOCATION_ERROR");
        filter.addAction("ACTION_LOCATION_ZERO");
        filter.addAction("ACTION_WIRTE_DATA_ERROR_NOT_ENOUGH");
        filter.addAction("ACTION_WIRTE_DATA_SUCCEED");
        registerReceiver(receiver, filter);
        // BIND_AUTO_CREATE creates the service if it is not running. The view is filled in
        // onServiceConnected once the binder arrives.
        bindService(new Intent(this, CyclingWorldService.class), connect, Context.BIND_AUTO_CREATE);

        // The shared timer writes elapsed time into this view until onPause detaches it with
        // removeText.
        CyclingTimer.getInstance().setTimeText(mTime);
        // Compass mode needs heading updates, so the sensor is started and COMPASS mode is set
        // again when the box was left checked.
        if (mLocationBox.isChecked()) {
            if (orientation != null) {
                orientation.start();
            }
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.COMPASS, true, null));
        }
        // After an earlier pause the service reference is still set, because onServiceDisconnected
        // runs only when the connection is lost, not on unbindService. So this refreshes at once
        // from it; on the first resume it is null and does nothing.
        setCyclingData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        mBaiduMap.setMyLocationEnabled(false);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Binding happens in onResume, so this unbind always has a matching bind.
        unbindService(connect);
        CyclingTimer.getInstance().removeText();
        if (orientation != null && isStartSensor) {
            orientation.stop();
            isStartSensor = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The ids come both from this layout and from the popups created in onCreate, which route
        // their clicks here.
        switch (v.getId()) {
            case R.id.back_text:
                intent = new Intent(CyclingMapActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.more_text:
                // An empty access_token is treated as logged out; the user is sent to login and no
                // menu is shown.
                if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                    ToastUtils.showTextToast(CyclingMapActivity.this, "您还尚未登录,请先登录");
                    intent = new Intent(CyclingMapActivity.this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                sharepopupWindow.showAtLocation(stop_btn, Gravity.NO_GRAVITY, 0, 0);
                break;
            case R.id.roadbook_rl:
            // This id is not wired on the activity layout, and the share popup is dismissed first,
            // so the click can come from that popup.
            case R.id.my_roads_text:
                sharepopupWindow.dismiss();
                intent = new Intent(CyclingMapActivity.this, MyRoadsActivity.class);
                intent.putExtra("COME_From", "MAP");
                startActivity(intent);
                break;
            case R.id.stop_btn:
                // A new popup is built on each press so its text matches the current distance. The
                // field is replaced, so ok_text and cancle_text dismiss the popup that is showing.
                if (DISTANCE < 300) {
                    popupWindow = new GpsTipsPopupWindow(this, this, "骑行距离太短，无法保存记录，是否确定结束骑行？");
                    popupWindow.showAtLocation(stop_btn, Gravity.CENTER, 0, 0);
                } else {
                    popupWindow = new GpsTipsPopupWindow(this, this, "您确定要结束本段骑行记录？");
                    popupWindow.showAtLocation(stop_btn, Gravity.CENTER, 0, 0);
                }

                break;
            case R.id.date_rl:
                intent = new Intent(CyclingMapActivity.this, CyclingDateActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.cancle_text:
                popupWindow.dismiss();
                break;
            case R.id.wechat_text:
                shareLOGOpopupWindow.dismiss();
                share_type = Wechat.NAME;
                share();
                break;
            case R.id.ok_text:
                // Both branches tell the service to stop. Below 300 m (for example DISTANCE 299.9)
                // the screen closes at once without saving. At 300 m or more it shows a dialog and
                // waits for an ACTION_WIRTE_DATA_* broadcast, which hides it and leaves.
                if (DISTANCE < 300) {
                    sendBroadcast(new Intent("ACTION_LOCATION_STOP"));
                    popupWindow.dismiss();
                    finish();
                    return;
                }
                sendBroadcast(new Intent("ACTION_LOCATION_STOP"));
                popupWindow.dismiss();
                showDialog();
                break;
            case R.id.share_location_text:
                if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                    ToastUtils.showTextToast(CyclingMapActivity.this, "您还尚未登录,请先登录");
                    intent = new Intent(CyclingMapActivity.this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                sharepopupWindow.dismiss();
                // Sharing needs a bound service with at least one recorded point; the last point's
                // mLatLng is the shared position.
                if (mCyclingWorldService == null) {
                    Toast.makeText(this, "无法获取当前位置,请稍后重试!", Toast.LENGTH_SHORT).show();
                    return;
                }
                ArrayList<CyclingData> list = mCyclingWorldService.getCyclingDatas();
                if (list == null || list.size() == 0) {
                    Toast.makeText(this, "无法获取当前位置,请稍后重试!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog stays up until onGetLocationShareUrlResult hides it.
                showDialog();
                mShareUrlSearch.requestLocationShareUrl((new LocationShareURLOption())
                        .name("我的当前位置").snippet("我的当前位置")
                        .location(list.get(list.size() - 1).mLatLng));
                break;
            case R.id.sina_text:
                shareLOGOpopupWindow.dismiss();
                share_type = SinaWeibo.NAME;
                share();
                break;
            case R.id.qq_text:
                shareLOGOpopupWindow.dismiss();
                share_type = QQ.NAME;
                share();
                break;
            case R.id.qzone_text:
                shareLOGOpopupWindow.dismiss();
                share_type = QZone.NAME;
                share();
                break;
        }
    }

    /**
     * Glide decodes the app logo at 300 by 300 and saves it under the share image path. The share
     * runs only if the save returned a path, with ShareUrl passed in both URL arguments.
     */
    private void share() {
        // 缓存临时图片
        Glide.with(this).load(R.mipmap.logo_icon).asBitmap().override(300, 300)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap arg0, GlideAnimation<? super Bitmap> arg1) {
                        String path = ImageUtils.saveFile(arg0, CyclingWorldApplication.getResPath("share", "img"));

                        if (!TextUtils.isEmpty(path)) {
                            shareUtils.share(true, share_type, path, false, "我的位置", "分享我的位置给你", ShareUrl, ShareUrl);
                        }
                    }
                });
    }

    /**
     * Recomputes the whole ride from the service's list on each call. Distance is the sum of the
     * gaps between consecutive points. Speed comes from the last point, and distance is shown in
     * kilometres, both with two decimals.
     */
    private void setCyclingData() {

        if (mCyclingWorldService != null) {
            ArrayList<CyclingData> list = mCyclingWorldService.getCyclingDatas();
            if (list != null && list.size() != 0) {
                float distance = 0;
                for (int i = 0; i < list.size(); i++) {
                    // Worked example: gaps of 120 m and 200 m give 320 m. The distance view shows
                    // "0.32" and DISTANCE becomes 320, enough for a stop to save. A gap that
                    // returns -1 is left out of the sum.
                    if (i != 0) {
                        LatLng ll1 = new LatLng(list.get(i).mLatitude, list.get(i).mLongitude);
                        LatLng ll2 = new LatLng(list.get(i - 1).mLatitude, list.get(i - 1).mLongitude);
                        double d = DistanceUtil.getDistance(ll2, ll1);
                        if (d != -1) {
                            distance += d;
                        }
                    }
                }
                DecimalFormat format = new DecimalFormat("#0.00");
                format.setMaximumFractionDigits(2);
                mSpeed.setText(format.format(list.get(list.size() - 1).mSpeed));
                mDistance.setText(format.format(distance / 1000));
                DISTANCE = distance;
                // The distance uses mLatitude and mLongitude, while the track below is drawn from
                // mLatLng.
                setPolyline(list);
            }
        }
    }


    /**
     * With fewer than two points only the icon moves. Otherwise new non-null points are appended
     * to the persistent list before the line is drawn or updated.
     */
    private void setPolyline(ArrayList<CyclingData> list) {
        if (list == null || list.size() < 2) {
            setNowLocation(list);
            return;
        }

        for (CyclingData cd : list) {
            // contains keeps points already added from being appended again, since every call
            // passes the full list from the service.
            if (!latLngs.contains(cd.mLatLng) && cd.mLatLng != null) {
                latLngs.add(cd.mLatLng);
            }
        }
        if (latLngs.size() > 1) {
            if (polyline == null) {
                OverlayOptions line = new PolylineOptions().width(10)
                        .color(getResources().getColor(R.color.colorMap))
                        .points(latLngs)
                        .dottedLine(false);
                polyline = (Polyline) mBaiduMap.addOverlay(line);
            } else {
                polyline.setPoints(latLngs);
            }
        }
        setNowLocation(list);
    }

    /**
     * The last point becomes mNowPoint, and its own recorded direction is used until the
     * orientation sensor reports a new heading.
     */
    private void setNowLocation(ArrayList<CyclingData> list) {
        if (list == null || list.size() == 0)
            return;
        mNowPoint = list.get(list.size() - 1);
        MyLocationData mMyLocationData = new MyLocationData.Builder()
                .accuracy(mNowPoint.mRadius)
                .direction(mNowPoint.mDirection)
                .latitude(mNowPoint.mLatitude)
                .longitude(mNowPoint.mLongitude)
                .build();
        mBaiduMap.setMyLocationData(mMyLocationData);
    }

    /**
     * Redraws the icon from mNowPoint after an error broadcast replaced it. It does nothing when
     * that broadcast carried no now_point extra.
     */
    private void setNowLocation() {

        if (mNowPoint != null) {
            MyLocationData mMyLocationData = new MyLocationData.Builder()
                    .accuracy(mNowPoint.mRadius)
                    .direction(mNowPoint.mDirection)
                    .latitude(mNowPoint.mLatitude)
                    .longitude(mNowPoint.mLongitude)
                    .build();
            mBaiduMap.setMyLocationData(mMyLocationData);
        }
    }


    private class ServiceConnect implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's own binder type to reach the service object. The
            // view is filled first, then the camera moves to the last point.
            mCyclingWorldService = ((CyclingWorldService.LocationIBinder) service).getService();
            setCyclingData();

            ArrayList<CyclingData> list = mCyclingWorldService.getCyclingDatas();

            if (list != null && list.size() > 0) {
                LatLng mLatLng = new LatLng(list.get(list.size() - 1).mLatitude, list.get(list.size() - 1).mLongitude);
                // Only the target is set, so the camera centres on the latest point.
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(mLatLng);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // The only place the reference is cleared; a normal unbind leaves it set.
            mCyclingWorldService = null;
        }
    }

    private class CyclingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Action strings match the filter registered in onResume.
            switch (action) {
                case "ACTION_LOCATION":

                    // A good fix resets the zero counter and refreshes only when the service is
                    // bound, since the data is read from it.
                    if (mCyclingWorldService != null) {
                        speedZero = 0;
                        setCyclingData();
                    }
                    break;
                case "ACTION_LOCATION_ZERO":
                    Log.w(TAG, "onReceive: loaction zero");
                    // The speed view is zeroed on the sixth broadcast in a row without a good fix
                    // (speedZero going from 5 to 6). Error broadcasts count toward the same total.
                    speedZero++;
                    if (speedZero > 5)
                        mSpeed.setText("0.00");

                    break;
                case "ACTION_LOCATION_ERROR":

                    speedZero++;
                    // The point carried by the broadcast replaces mNowPoint; a missing extra makes
                    // it null, and the redraw below then skips.
                    mNowPoint = intent.getParcelableExtra("now_point");
                    setNowLocation();
                    Toast.makeText(CyclingMapActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
                    break;
                case "ACTION_WIRTE_DATA_ERROR_NOT_ENOUGH":

                    // These two actions answer the ACTION_LOCATION_STOP sent by ok_text; both hide
                    // the dialog shown there and close the screen.
                    hideDialog();
                    Toast.makeText(CyclingMapActivity.this, "当前骑行数据不够,无法生成数据!", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case "ACTION_WIRTE_DATA_SUCCEED":

                    hideDialog();
                    Intent i = new Intent(CyclingMapActivity.this, FinishCyclingActivity.class);
                    // The saved file path from the service is passed on to the finish screen.
                    i.putExtra("filePath", intent.getStringExtra("filePath"));
                    startActivity(i);
                    finish();
                    break;
            }
        }
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so messages are
     * handled on the thread that creates the activity. The route file is looked up under
     * basePath/DATA by the name FileUtils gets from the URL. A local copy is read directly;
     * otherwise it is downloaded there and read from the returned path.
     */
    Handler downloadHandler_mapline1 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final File file = new File(CyclingWorldApplication.basePath + "/DATA", FileUtils
                    .getFileName(Mapline1));
            if (file.exists()) {
                try {
                    FileString_Mapline1 = FileUtils.readFile(file.getAbsolutePath());
                    System.out.println("=====FileString_Mapline1=====" + FileString_Mapline1);
                    isFileLoad = true;
                    // Parsing and drawing go through a second handler, so they run on that
                    // handler's thread whichever thread the download callback comes from.
                    loadmapHandler_mapline1.sendEmptyMessage(0);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {


                FileUtils.downFile(Mapline1, CyclingWorldApplication.basePath + "/DATA", new OnFileDownListener() {

                    @Override
                    public void onFileDownSuccessful(@NonNull String filePath, @NonNull String fileName) {


                        try {
                            FileString_Mapline1 = FileUtils.readFile(filePath);
                            System.out.println("=====FileString_Mapline1=====" + FileString_Mapline1);
                            isFileLoad = true;
                            loadmapHandler_mapline1.sendEmptyMessage(0);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed download is ignored: no toast, and the route is not drawn.
                    @Override
                    public void onFileDownError(@NonNull String filePath, String fileName) {

                    }
                });
            }
        }
    };
    /**
     * Expects a JSON object whose data array holds objects with mLatitude and mLongitude.
     * optString turns a numeric value into text, which parseDouble then reads.
     */
    Handler loadmapHandler_mapline1 = new Handler() {


        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFileLoad) {
                latLngs_mapline1 = new ArrayList<LatLng>();

                try {

                    JSONObject json = new JSONObject(FileString_Mapline1);
                    JSONArray data = json.getJSONArray("data");
                    if (data == null) {
                        ToastUtils.showTextToast(CyclingMapActivity.this, "路书文件有误！");
                        return;
                    }
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject Bean_obj = data.getJSONObject(i);
                        // A missing coordinate turns into an empty string, and parseDouble throws
                        // on it; the catch below then keeps the points read before it.
                        Double mLatitude = Double.parseDouble(Bean_obj.optString("mLatitude", ""));
                        Double mLongitude = Double.parseDouble(Bean_obj.optString("mLongitude", ""));
                        LatLng p1 = new LatLng(mLatitude, mLongitude);

                        latLngs_mapline1.add(p1);
                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

                System.out.println("======latLngs_mapline1======" + latLngs_mapline1.size());


                if (latLngs_mapline1 != null) {

                    // Fewer than two points shows a toast and adds no markers or line. The start
                    // and end kept from an earlier load stay as they were.
                    if (latLngs_mapline1.size() < 2) {
                        ToastUtils.showTextToast(CyclingMapActivity.this, "mapline1路书标记点少于2！");
                        return;
                    } else {
                        start_mapline1 = latLngs_mapline1.get(0);

                        end_mapline1 = latLngs_mapline1.get(latLngs_mapline1.size() - 1);
                    }
                }

                if (mMapView != null) {

                    if (start_mapline1 != null) {
                        MarkerOptions s = new MarkerOptions();
                        s.position(start_mapline1);
                        // zIndex 9 keeps the start and end markers above the route line and the
                        // ride track.
                        s.zIndex(9);
                        s.icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_a));
                        mBaiduMap.addOverlay(s);
                    }
                    if (end_mapline1 != null) {
                        MarkerOptions e = new MarkerOptions();

                        e.icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_c));

                        e.position(end_mapline1);
                        e.zIndex(9);

                        mBaiduMap.addOverlay(e);
                    }


                    OverlayOptions l = new PolylineOptions()
                            .width(10)
                            .color(getResources().getColor(R.color.road_green))
                            .points(latLngs_mapline1)
                            .dottedLine(false);
                    //在地图上加载该覆盖物
                    mBaiduMap.addOverlay(l);
                    // The view first fits the route's bounding box, then animates to zoom 20 as in
                    // onCreate.
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    for (LatLng ll : latLngs_mapline1) {
                        boundsBuilder.include(ll);
                    }

                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(boundsBuilder.build()));

                    MapStatus.Builder zoomBuilder = new MapStatus.Builder();
                    zoomBuilder.zoom(20);

                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(zoomBuilder.build()));
                }

            }

        }
    };


    /**
     * Same read-or-download path as the first route, for the URL stored as mapline2.
     */
    Handler downloadHandler_mapline2 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final File file = new File(CyclingWorldApplication.basePath + "/DATA", FileUtils
                    .getFileName(Mapline2));
            if (file.exists()) {
                try {
                    FileString_Mapline2 = FileUtils.readFile(file.getAbsolutePath());
                    loadmapHandler_mapline2.sendEmptyMessage(0);
                    isFileLoad = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else

            {
                FileUtils.downFile(Mapline2, CyclingWorldApplication.basePath + "/DATA", new OnFileDownListener() {

                    @Override
                    public void onFileDownSuccessful(@NonNull String filePath, @NonNull String fileName) {

                        try {
                            FileString_Mapline2 = FileUtils.readFile(filePath);
                            loadmapHandler_mapline2.sendEmptyMessage(0);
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
    };
    /**
     * Same parsing and drawing as the first route, with a purple line and its own toast text.
     */
    Handler loadmapHandler_mapline2 = new Handler() {


        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFileLoad) {
                latLngs_mapline2 = new ArrayList<LatLng>();

                try {

                    System.out.println("======jinlai====1==");
                    JSONObject json = new JSONObject(FileString_Mapline2);
                    JSONArray data = json.getJSONArray("data");
                    if (data == null) {
                        ToastUtils.showTextToast(CyclingMapActivity.this, "路书文件有误！");
                        return;
                    }
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject Bean_obj = data.getJSONObject(i);
                        Double mLatitude = Double.parseDouble(Bean_obj.optString("mLatitude", ""));
                        Double mLongitude = Double.parseDouble(Bean_obj.optString("mLongitude", ""));
                        LatLng p1 = new LatLng(mLatitude, mLongitude);

                        latLngs_mapline2.add(p1);
                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

                System.out.println("======latLngs_mapline2======" + latLngs_mapline2.size());


                if (latLngs_mapline2 != null) {

                    if (latLngs_mapline2.size() < 2) {
                        ToastUtils.showTextToast(CyclingMapActivity.this, "mapline2路书标记点少于2！");
                        return;
                    } else {
                        start_mapline2 = latLngs_mapline2.get(0);

                        end_mapline2 = latLngs_mapline2.get(latLngs_mapline2.size() - 1);
                    }
                }

                if (mMapView != null) {

                    if (start_mapline2 != null) {
                        MarkerOptions s = new MarkerOptions();
                        s.position(start_mapline2);
                        s.zIndex(9);
                        s.icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_a));
                        mBaiduMap.addOverlay(s);
                    }
                    if (end_mapline2 != null) {
                        MarkerOptions e = new MarkerOptions();

                        e.icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_c));

                        e.position(end_mapline2);
                        e.zIndex(9);

                        mBaiduMap.addOverlay(e);
                    }


                    OverlayOptions l = new PolylineOptions()
                            .width(10)
                            .color(getResources().getColor(R.color.road_purple))
                            .points(latLngs_mapline2)
                            .dottedLine(false);
                    //在地图上加载该覆盖物
                    mBaiduMap.addOverlay(l);
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    for (LatLng ll : latLngs_mapline2) {
                        boundsBuilder.include(ll);
                    }

                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(boundsBuilder.build()));

                    MapStatus.Builder zoomBuilder = new MapStatus.Builder();
                    zoomBuilder.zoom(20);

                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(zoomBuilder.build()));
                }

            }


        }

    };

    /**
     * Success and failure show a toast through the application context; a cancelled share does
     * nothing.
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

}
