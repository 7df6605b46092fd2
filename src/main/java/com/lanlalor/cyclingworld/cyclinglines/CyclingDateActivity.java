/*
 * Shows live statistics for a ride in progress and handles ending and sharing the ride. In
 * onResume the activity binds to CyclingWorldService and registers a receiver; both are released
 * again in onPause. Each "ACTION_LOCATION" broadcast, and each new service connection, makes
 * setCyclingData recompute every total from the service's full point list. Ending a ride goes
 * through a confirm popup that broadcasts "ACTION_LOCATION_STOP" and then either finishes at once
 * or waits for a write-result broadcast before opening FinishCyclingActivity. Sharing a location
 * first asks the Baidu ShareUrlSearch for a URL, then shows a platform picker, then hands a saved
 * logo image and that URL to ShareUtils.
 */
package com.lanlalor.cyclingworld.cyclinglines;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.ShareUrlResult;
import com.baidu.mapapi.search.share.ShareUrlSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.utils.LogUtil;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.bean.CyclingData;
import com.lanlalor.cyclingworld.mine.MyRoadsActivity;
import com.lanlalor.cyclingworld.popupwindow.GpsTipsPopupWindow;
import com.lanlalor.cyclingworld.popupwindow.ShareIogoPopWindow;
import com.lanlalor.cyclingworld.popupwindow.SharePopwindow;
import com.lanlalor.cyclingworld.service.CyclingWorldService;
import com.lanlalor.cyclingworld.until.CyclingTimer;
import com.lanlalor.cyclingworld.until.ImageUtils;
import com.lanlalor.cyclingworld.until.SharePlatform;
import com.lanlalor.cyclingworld.until.ShareUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 正在骑行界面
 */
public class CyclingDateActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "CyclingDateActivity";

    private RelativeLayout close_rl;//关闭
    private RelativeLayout share_rl;//分享
    private TextView map_rl;//地图

    private TextView realTimeSpeed;//时速
    private TextView totalDistance;//总里程
    private TextView totalTime;//总时间
    private TextView aveSpeed;//平均速度
    private TextView maxSpeed;
    private TextView totalUp;//爬升
    private TextView totalDown;//下降

    private Button stop_btn;//结束本段骑行

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it is null before the
     * first bind completes; every reader here checks for null first.
     */
    private CyclingWorldService mCyclingWorldService;
    /**
     * One connection object is reused for each bindService in onResume and its matching
     * unbindService in onPause.
     */
    private ServiceConnect connect = new ServiceConnect();

    private CyclingReceiver receiver;

    /**
     * Rebuilt each time stop_btn is pressed; the cancle_text and ok_text branches dismiss
     * whichever instance was created last.
     */
    private GpsTipsPopupWindow popupWindow;//保存骑行记录提示框
    private SharePopwindow sharepopupWindow;

    private ShareUtils shareUtils;
    /**
     * Written by the platform buttons just before share() runs, and read later inside the
     * asynchronous Glide callback.
     */
    private String share_type;//分享方式

    private ShareUrlSearch mShareUrlSearch;
    private ShareIogoPopWindow shareLOGOpopupWindow;//分享logo图片
    /**
     * Filled only by a successful location share search; it stays empty until then.
     */
    private String ShareUrl = "";//分享url
    /**
     * Ride length in meters, written only by setCyclingData; it stays 0 until the first
     * computation, so a stop before any data counts as under 300 m.
     */
    private float DISTANCE = 0;//骑行距离

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cyclingdate_layout);

        close_rl = (RelativeLayout) findViewById(R.id.close_rl);
        close_rl.setOnClickListener(this);
        share_rl = (RelativeLayout) findViewById(R.id.share_rl);
        share_rl.setOnClickListener(this);
        map_rl = (TextView) findViewById(R.id.map_rl);
        map_rl.setOnClickListener(this);
        stop_btn = (Button) findViewById(R.id.stop_btn);
        stop_btn.setOnClickListener(this);

        // Given this activity, whose onClick handles the share_location_text and my_roads_text
        // ids.
        sharepopupWindow = new SharePopwindow(this, this, "");

        shareLOGOpopupWindow = new ShareIogoPopWindow(this, this);

        shareUtils = new ShareUtils(this);//分享相关
        shareUtils.setOnShareSDKCallBack(new mOnShareSDKCallBack());

        initView();
        // Must run after shareLOGOpopupWindow and stop_btn are set, because the search listener
        // uses both.
        initShare();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        realTimeSpeed = (TextView) findViewById(R.id.realTimeSpeed);
        totalDistance = (TextView) findViewById(R.id.totalDistance);
        totalTime = (TextView) findViewById(R.id.totalTime);
        aveSpeed = (TextView) findViewById(R.id.nowSpeed);
        maxSpeed = (TextView) findViewById(R.id.maxSpeed);
        totalUp = (TextView) findViewById(R.id.totalUp);
        totalDown = (TextView) findViewById(R.id.totalDown);
    }

    /**
     * 初始化位置分享检索
     */
    private void initShare() {
        //实例化分享检索模块
        mShareUrlSearch = ShareUrlSearch.newInstance();
        //设置分享检索监听
        OnGetShareUrlResultListener listener = new OnGetShareUrlResultListener() {
            @Override
            public void onGetPoiDetailShareUrlResult(ShareUrlResult result) {
                LogUtil.e(TAG, "poi result==>" + result.getUrl());
            }

            //分享位置回调结果
            @Override
            public void onGetLocationShareUrlResult(ShareUrlResult result) {
                LogUtil.e(TAG, "location result==>" + result.getUrl());
                //检索成功，弹出分享平台选择框
                shareLOGOpopupWindow.showAtLocation(stop_btn, Gravity.BOTTOM, 0, 0);
                ShareUrl = result.getUrl();
            }

            @Override
            public void onGetRouteShareUrlResult(ShareUrlResult shareUrlResult) {
            }
        };
        mShareUrlSearch.setOnGetShareUrlResultListener(listener);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_rl:
                // Leaves for MainActivity without sending the stop broadcast.
                Intent intent = new Intent(
                        CyclingDateActivity.this,
                        MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.share_rl:
                // An empty stored access token is treated as logged out; the user is sent to
                // LoginActivity instead of seeing the share menu.
                if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                    ToastUtils.showTextToast(CyclingDateActivity.this, "您还尚未登录,请先登录");
                    Intent loginIntent = new Intent(CyclingDateActivity.this,
                            LoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    sharepopupWindow.showAtLocation(stop_btn, Gravity.NO_GRAVITY, 0, 0);
                }
                break;
            // Swaps this screen for the map view of the same ride and finishes this activity.
            case R.id.map_rl:
                Intent mapIntent = new Intent(CyclingDateActivity.this
                        ,
                        CyclingMapActivity.class);
                startActivity(mapIntent);
                finish();
                break;
            case R.id.stop_btn:
                //结束本段骑行
                if (DISTANCE < 300) {
                    popupWindow = new GpsTipsPopupWindow(CyclingDateActivity.this, this, "骑行距离太短，无法保存记录，确定结束骑行？");
                    popupWindow.showAtLocation(stop_btn, Gravity.CENTER, 0, 0);
                } else {
                    popupWindow = new GpsTipsPopupWindow(CyclingDateActivity.this, this, "您确定要结束本段骑行记录？");
                    popupWindow.showAtLocation(stop_btn, Gravity.CENTER, 0, 0);
                }
                break;
            // 取消弹框
            case R.id.cancle_text:
                popupWindow.dismiss();
                break;
            case R.id.ok_text:
                // Both branches broadcast the stop. Under 300 m the activity just closes;
                // otherwise it calls showDialog and waits for ACTION_WIRTE_DATA_SUCCEED or
                // ACTION_WIRTE_DATA_ERROR_NOT_ENOUGH in CyclingReceiver.
                if (DISTANCE < 300) {
                    sendBroadcast(new Intent("ACTION_LOCATION_STOP"));
                    popupWindow.dismiss();
                    finish();
                } else {
                    sendBroadcast(new Intent("ACTION_LOCATION_STOP"));
                    popupWindow.dismiss();
                    showDialog();
                }
                break;
            case R.id.share_location_text://分享当前位置
                if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                    ToastUtils.showTextToast(CyclingDateActivity.this, "您还尚未登录,请先登录");
                    Intent loginIntent = new Intent(CyclingDateActivity.this,
                            LoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    sharepopupWindow.dismiss();
                    // The service may still be unbound, for example right after onResume, so the
                    // current position is unknown.
                    if (mCyclingWorldService == null) {
                        Toast.makeText(CyclingDateActivity.this, "无法获取当前位置,请稍后重试", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    ArrayList<CyclingData> list = mCyclingWorldService.getCyclingDatas();
                    if (list == null || list.size() == 0) {
                        Toast.makeText(CyclingDateActivity.this, "无法获取当前位置,请稍后重试", Toast.LENGTH_SHORT).show();
                    } else {
                        // The last recorded point is taken as the current position; the URL comes
                        // back in onGetLocationShareUrlResult.
                        mShareUrlSearch.requestLocationShareUrl((new LocationShareURLOption())
                                .location(new LatLng(list.get(list.size() - 1).mLatitude, list.get(list.size() - 1).mLongitude))
                                .snippet("我的当前位置")
                                .name("我的当前位置"));
                    }
                }
                break;
            case R.id.my_roads_text://我的路线
                if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                    ToastUtils.showTextToast(CyclingDateActivity.this, "您还尚未登录,请先登录");
                    Intent loginIntent = new Intent(CyclingDateActivity.this,
                            LoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    sharepopupWindow.dismiss();
                    Intent mIntent = new Intent(CyclingDateActivity.this, MyRoadsActivity.class);
                    startActivity(mIntent);
                }
                break;
            // Each platform button closes the picker, records the platform name and starts
            // share().
            case R.id.wechat_text:
                shareLOGOpopupWindow.dismiss();
                share_type = Wechat.NAME;
                share();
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
     * Glide loads the app logo scaled to 300x300 and saves it to the "share" image path. It shares
     * with ShareUrl as both URL arguments; if saving returns an empty path, nothing is shared and
     * no message appears.
     */
    private void share() {
        Glide.with(this).load(R.mipmap.logo_icon).asBitmap().override(300, 300).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap bitmap,
                                        GlideAnimation<? super Bitmap> arg1) {
                String path = ImageUtils.saveFile(bitmap, CyclingWorldApplication.getResPath("share", "img"));
                if (!TextUtils.isEmpty(path)) {
                    shareUtils.share(true, share_type, path, false, "我的位置", "分享我的位置给你", ShareUrl, ShareUrl);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created and registered on each resume, paired with the unregister in
        // onPause. Broadcasts sent while paused are missed, but the service reconnect recalculates
        // everything.
        receiver = new CyclingReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_LOCATION");
        filter.addAction("ACTION_LOCATION_ZERO");
        filter.addAction("ACTION_WIRTE_DATA_ERROR_NOT_ENOUGH");
        filter.addAction("ACTION_WIRTE_DATA_SUCCEED");
        registerReceiver(receiver, filter);
        Intent serviceIntent = new Intent(CyclingDateActivity.this,
                CyclingWorldService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(serviceIntent, connect, Context.BIND_AUTO_CREATE);
        // The shared timer writes elapsed time into totalTime only while this screen is visible;
        // onPause detaches it with removeText.
        CyclingTimer.getInstance().setTimeText(totalTime);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (receiver != null)
            unregisterReceiver(receiver);
        unbindService(connect);
        CyclingTimer.getInstance().removeText();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share search created in initShare.
        mShareUrlSearch.destroy();
    }

    private class CyclingReceiver extends BroadcastReceiver {
        Intent i = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Ignored until the service is bound; no data can be read before then.
                case "ACTION_LOCATION":
                    if (mCyclingWorldService != null) {
                        setCyclingData();
                    }
                    break;
                case "ACTION_LOCATION_ERROR":
                    Toast.makeText(CyclingDateActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
                    break;
                case "ACTION_LOCATION_ZERO":
                    Log.w(TAG, "onReceive: loaction zero");
                    realTimeSpeed.setText("0.00");
                    break;
                case "ACTION_WIRTE_DATA_ERROR_NOT_ENOUGH":
                    hideDialog();
                    break;
                // Passes the saved record's filePath from the service broadcast on to the finish
                // screen, then closes this one.
                case "ACTION_WIRTE_DATA_SUCCEED":
                    hideDialog();
                    i = new Intent(CyclingDateActivity.this, FinishCyclingActivity.class);
                    i.putExtra("filePath", intent.getStringExtra("filePath"));
                    startActivity(i);
                    finish();
                    break;
            }

        }
    }

    /**
     * 设置当前骑行数据
     */
    private void setCyclingData() {
        // Recomputes every total from scratch over the whole point list on each call, so the cost
        // grows with ride length.
        if (mCyclingWorldService != null) {
            ArrayList<CyclingData> list = mCyclingWorldService.getCyclingDatas();
            if (list != null && list.size() != 0) {
                float distance = 0;
                float mMaxSpeed = 0;
                double up = 0;
                double altitude = Double.MIN_VALUE;
                double down = 0;
                float averageSpeed = 0;
                int speedNumber = 0;
                // One pass sums speeds, counts samples with speed above zero, tracks the maximum,
                // and adds DistanceUtil meters between each pair of consecutive points; a -1
                // distance result is skipped.
                for (int i = 0; i < list.size(); i++) {
                    averageSpeed = averageSpeed + list.get(i).mSpeed;
                    if (list.get(i).mSpeed > 0) {
                        speedNumber = speedNumber + 1;
                    }
                    if (mMaxSpeed < list.get(i).mSpeed) {
                        mMaxSpeed = list.get(i).mSpeed;
                    }
                    if (i != 0) {
                        LatLng ll = new LatLng(list.get(i).mLatitude, list.get(i).mLongitude);
                        LatLng old = new LatLng(list.get(i - 1).mLatitude, list.get(i - 1).mLongitude);

                        double distances = DistanceUtil.getDistance(old, ll);
                        if (distances != -1) {
                            distance = (float) (distance + distances);
                        }
                    }
                }
                // Double.MIN_VALUE marks a missing altitude. The first valid altitude becomes the
                // baseline, and each later valid one adds its difference to up or down. For
                // example, 50, missing, 53, 51 gives up 3 and down 2.
                for (CyclingData cd : list) {
                    if (altitude == Double.MIN_VALUE) {
                        if (cd.mAltitude != Double.MIN_VALUE) {
                            altitude = cd.mAltitude;
                        }
                        continue;
                    }
                    if (cd.mAltitude != Double.MIN_VALUE) {
                        // 当前点高于上一点为爬升
                        double a = Math.abs(cd.mAltitude) - Math.abs(altitude);
                        if (a > 0) {
                            up += a;
                        } else {
                            down += Math.abs(a);
                        }
                        altitude = cd.mAltitude;
                    }
                }
                // Always prints two decimals, for example 3 becomes "3.00".
                DecimalFormat fnum = new DecimalFormat("#0.00");
                fnum.setMaximumFractionDigits(2);
                realTimeSpeed.setText(fnum.format(list.get(list.size() - 1).mSpeed));
                // Divides the speed sum by the number of samples with speed above zero, so
                // zero-speed samples don't lower the average: 0, 10, 20 gives 30 / 2 = "15.00".
                if (averageSpeed != 0 && speedNumber != 0) {
                    aveSpeed.setText(fnum.format(averageSpeed / speedNumber));
                } else {
                    aveSpeed.setText("0.00");
                }
                // Below 1000 the value is shown in meters, otherwise in kilometers: 812 gives
                // "812.00m" and 1534.2 gives "1.53km".
                if (distance < 1000) {
                    totalDistance.setText(String.format(getString(R.string.distance), (fnum.format(distance)) + "m"));
                } else {
                    totalDistance.setText(String.format(getString(R.string.distance), (fnum.format((distance / 1000))) + "km"));
                }
                DISTANCE = distance;
                maxSpeed.setText(fnum.format(mMaxSpeed));
                totalUp.setText(fnum.format(up));
                totalDown.setText(fnum.format(down));
            }
        }
    }

    private class ServiceConnect implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Calls setCyclingData right away so the screen fills without waiting for the next
            // location broadcast.
            CyclingWorldService.LocationIBinder lb = (CyclingWorldService.LocationIBinder) service;
            mCyclingWorldService = lb.getService();
            setCyclingData();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mCyclingWorldService = null;
        }
    }

    /**
     * Reports success or failure with a toast; a cancelled share shows nothing.
     */
    private class mOnShareSDKCallBack implements ShareUtils.onShareSDKCallBack {
        @Override
        public void onShareOK(SharePlatform sp) {
            ToastUtils.showTextToast(getApplicationContext(), "分享成功");
        }

        @Override
        public void onShareCancel(SharePlatform sp) {

        }

        @Override
        public void onShareError(SharePlatform sp) {
            ToastUtils.showTextToast(getApplicationContext(), "分享失败");
        }

    }

}
