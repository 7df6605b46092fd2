/*
 * Records a bicycle ride in the background from periodic location fixes and later uploads finished
 * rides and their photos to a server. Broadcast intents drive it: start, stop, resume, clear and
 * upload commands, plus screen-off and unlock events. CyclingHelper classifies each fix, and
 * accepted points are appended to mCyclingDatas, stored in SQLite and rebroadcast to the UI.
 * CyclingStateHelper persists whether a ride is active, its id and its elapsed time, which lets
 * onCreate and onStartCommand resume a ride after a restart. Uploading is a callback chain in
 * which each stage starts the next: beginUploadData, pareCyclingData, ImgloadData, upImgsloadData,
 * save. synchStatus stays true while that chain runs and is cleared on any failure or after the
 * last ride.
 */
package com.lanlalor.cyclingworld.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.teltetra.common.utils.NetWorkUtils;
import com.teltetra.utils.LogUtil;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.bean.CyclingData;
import com.lanlalor.cyclingworld.bean.CyclingFlag;
import com.lanlalor.cyclingworld.cyclinglines.CyclingDateActivity;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.sqlite.CyclingStateHelper;
import com.lanlalor.cyclingworld.sqlite.SQLiteDataHelper;
import com.lanlalor.cyclingworld.until.CyclingDataUtils;
import com.lanlalor.cyclingworld.until.CyclingHelper;
import com.lanlalor.cyclingworld.until.CyclingTimer;
import com.lanlalor.cyclingworld.until.FileUtils;
import com.lanlalor.cyclingworld.until.ImageUtils;
import com.lanlalor.cyclingworld.until.MobileUtils;
import com.lanlalor.cyclingworld.until.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Works both as a started service, kept in the foreground with a notification while a ride runs,
 * and as a bound service whose binder hands back this instance.
 */
public class CyclingWorldService extends Service {
    private static final String TAG = "CyclingWorldService";
    /**
     * The receiver built in onCreate listens for START, STOP, RESUME, SAVE_DATA_TO_USER,
     * CLEAR_CYCLINGDATA and UPLOAD_DATE; the service broadcasts LOCATION, LOCATION_ERROR,
     * LOCATION_ZERO and the two WIRTE_DATA results to listeners.
     */
    public static final String ACTION_LOCATION_START = "ACTION_LOCATION_START";
    public static final String ACTION_LOCATION_STOP = "ACTION_LOCATION_STOP";
    public static final String ACTION_LOCATION_RESUME = "ACTION_LOCATION_RESUME";
    public static final String ACTION_LOCATION = "ACTION_LOCATION";
    public static final String ACTION_SAVE_DATA_TO_USER = "ACTION_SAVE_DATA_TO_USER";
    public static final String ACTION_CLEAR_CYCLINGDATA = "ACTION_CLEAR_CYCLINGDATA";
    public static final String ACTION_LOCATION_ERROR = "ACTION_LOCATION_ERROR";
    public static final String ACTION_LOCATION_PASUE = "ACTION_LOCATION_PASUE";
    public static final String ACTION_LOCATION_ZERO = "ACTION_LOCATION_ZERO";
    public static final String ACTION_WIRTE_DATA_ERROR_NOT_ENOUGH = "ACTION_WIRTE_DATA_ERROR_NOT_ENOUGH";
    public static final String ACTION_WIRTE_DATA_SUCCEED = "ACTION_WIRTE_DATA_SUCCEED";
    public static final String ACTION_UPLOAD_DATE = "ACTION_UPLOAD_DATE";

    private PowerManager.WakeLock mWakeLock;
    private LocationClient mLocationClient = null;
    private BDLocationListener mListener = null;
    /**
     * Scan intervals in milliseconds: 5 s with the screen off, 2 s once the user unlocks, and 10 s
     * after more than maxTimeOut unusable fixes in a row.
     */
    private final int mOnScreenOffLocationSpan = 5000;
    private final int mOnScreenOnLocationSpan = 2000;
    private final int mOnLocationPauseSpan = 10000;
    /**
     * The interval chosen by the current screen state; the listener restores it after every
     * accepted fix that follows a slowdown to 10 s.
     */
    private int mLocationSpan = 2000;
    /**
     * Counts consecutive unusable fixes; each accepted fix resets it to 0. Example: on the sixth
     * bad fix in a row timeOut becomes 6, which is greater than 5, so the scan span is raised to
     * 10000.
     */
    private int timeOut = 0;
    private LocationIBinder lib = new LocationIBinder();
    private CyclingStateHelper csHeler;
    private SQLiteDataHelper mSQLiteDataHelper;
    private LocationReceiver mLocationReceiver;

    /**
     * Points of the current ride in arrival order; rebuilt from SQLite on resume and set to null
     * once a stopped ride has been handled.
     */
    private ArrayList<CyclingData> mCyclingDatas;
    private CyclingData mReference = null;

    private CyclingDataUtils cdu;

    private UploadManager uploadManager;
    private String uploadtoken;
    /**
     * Index into flags of the ride being synced; save() advances it only after the server accepts
     * the ride, and resets it to 0 after the last one.
     */
    private int upLoadPosition;
    /**
     * True while an upload chain is running; ACTION_UPLOAD_DATE is ignored until some stage sets
     * it back to false.
     */
    private boolean synchStatus;
    /**
     * Ride summary values, filled from the track file by pareCyclingData on a worker thread and
     * read later by save() on another thread.
     */
    private String BikeH;
    private String sumH;
    private String bikeSecond;
    private String mDistance;
    private String mAveSpeed;
    private String mMaxSpeed;
    private String bikePosition;
    private String mUp;
    private String mDown;
    private String STime;
    private String ETime;
    private String description;
    private String thumb;
    /**
     * Ride flags stored for the current member, loaded when an upload starts; save() reads the
     * entry at upLoadPosition.
     */
    private ArrayList<CyclingFlag> flags;
    private ArrayList<LatLng> latLngs;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients cast the binder to LocationIBinder and call getService() to reach
        // getCyclingDatas().
        return lib;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The map is sent as extra parameters with every POST this service makes; clientType is
        // its only entry.
        otherParameterMap.put("clientType", "Android");
        uploadManager = new UploadManager();
        // The listener is registered and the options are set here, but no fixes arrive until
        // startLocation() starts the client.
        mListener = new MyBDLocationListener();
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(mListener);
        initLocation();
        // initLocation() has already read mLocationSpan, which is still its initial 2000 and so
        // equals the screen-on span.
        mLocationSpan = mOnScreenOnLocationSpan;
        mSQLiteDataHelper = new SQLiteDataHelper(getApplicationContext());
        mLocationReceiver = new LocationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LOCATION_START);
        filter.addAction(ACTION_LOCATION_STOP);
        filter.addAction(ACTION_LOCATION_RESUME);
        filter.addAction(ACTION_SAVE_DATA_TO_USER);
        filter.addAction(ACTION_CLEAR_CYCLINGDATA);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(ACTION_UPLOAD_DATE);
        // Only senders holding the permission built from the package name can deliver these
        // broadcasts to the receiver.
        registerReceiver(mLocationReceiver, filter, getPackageName() + ".permission.CYCLING", null);
        // Created here because the upload stages clear and refill these lists for each ride.
        picList = new ArrayList<>();
        picUrlList = new ArrayList<>();
        //创建缓存文件夹
        File file = new File(CyclingWorldApplication.basePath);
        // mkdir creates only the last path element, so the parent of basePath has to exist
        // already.
        if (!file.exists()) {
            file.mkdir();
        }
        // cdu needs the cache folder and the database before it writes ride files or deletes
        // rides; the write callback only logs.
        cdu = new CyclingDataUtils(this);
        cdu.setFilePath(CyclingWorldApplication.basePath);
        cdu.setSql(mSQLiteDataHelper);
        cdu.setOnWriteSuccessful(new CyclingDataUtils.OnWriteSuccessful() {
            @Override
            public void onWriteSuccessful() {
                LogUtil.e(TAG, "onWriteSuccessful: =======>>>>");
            }
        });

        String memberId;
        // When no member id is stored, a fixed fallback id is used so that flags can still be
        // loaded.
        if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("memberId"))) {
            memberId = "123456";
        } else {
            memberId = CyclingWorldApplication.getUserData("memberId");
        }

        cdu.loadAllCyclingFlag(memberId);

        csHeler = new CyclingStateHelper(getApplicationContext());
        // A ride persisted as active, for example after the process was killed mid-ride, is
        // restored from the database straight away.
        if (csHeler.isCycling()) {
            resumeCycling();
        }
    }

    /**
     * Notification id shared by onStartCommand and GrayInnerService; the ride notification in
     * serviceForeground uses id 1 instead.
     */
    private static final int GRAY_SERVICE_ID = 1001;

    /**
     * 前台服务通知
     */
    private void serviceForeground() {
        // Builds an ongoing, low-priority notification whose tap opens CyclingDateActivity, then
        // moves the service to the foreground with it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText("骑行进行中");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, new Intent(this, CyclingDateActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setPriority(Notification.PRIORITY_LOW);//设置该通知优先级
        builder.setAutoCancel(false);//用户单击通知时不自动取消
        builder.setOngoing(true);//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
        builder.setDefaults(Notification.DEFAULT_LIGHTS);//使用当前用户默认的闪灯设置
        builder.setSmallIcon(R.mipmap.logo_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo_icon));
        Notification notification = builder.build();
        startForeground(1, notification);
    }

    /**
     * 不需要前台服务，便移除该通知
     */
    private void stopForeground() {
        stopForeground(true);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reads the persisted state again on every start command and resumes an active ride. On a
        // first start, onCreate has already made the same check.
        CyclingStateHelper helper = new CyclingStateHelper(getApplicationContext());
        if (helper.isCycling()) {
            resumeCycling();
        }
        // Below API 18 the service goes to the foreground with an empty Notification. On newer
        // systems it also starts GrayInnerService, which posts the same id and then removes it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(GRAY_SERVICE_ID, new Notification());
        } else {
            Intent innerIntent = new Intent(this, GrayInnerService.class);
            startService(innerIntent);
            startForeground(GRAY_SERVICE_ID, new Notification());
        }
        // Service's default onStartCommand returns START_STICKY for current targets, so the system
        // recreates the service after killing it.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }


    /**
     * Gives in-process clients direct access to this service instance.
     */
    public class LocationIBinder extends Binder {
        public CyclingWorldService getService() {
            return CyclingWorldService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates, drops the receiver, releases the wake lock and leaves the
        // foreground before asking for a new start of this service.
        mLocationClient.unRegisterLocationListener(mListener);
        mLocationClient.stop();
        if (mLocationClient != null) {
            unregisterReceiver(mLocationReceiver);
        }
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        stopForeground(true);
        Intent localIntent = new Intent();
        localIntent.setClass(this, CyclingWorldService.class);
        // An explicit start sent from onDestroy leads the system to create the service again.
        startService(localIntent);
    }

    /**
     * Keeps the CPU awake while the screen is off. The lock is not reference counted, so repeated
     * acquire calls need a single release, and the field is reused on later calls.
     */
    private void acquireWakeLock() {
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
            if (null != mWakeLock) {
                mWakeLock.setReferenceCounted(false);
                mWakeLock.acquire();
            }
        } else {
            mWakeLock.acquire();
        }
    }

    /**
     * Limit on consecutive unusable fixes before the scan span is lengthened; both onPauseTime and
     * the ZERO case of the listener compare timeOut against it.
     */
    private static final float maxTimeOut = 5;
    private static final float minSpeed = 0.1f;
    private static final float maxSpeed = 70;
    private static final float maxGPSRadius = 30;
    private static final float maxLBSRadius = 60;
    private static final float minDistance = 15;

    /**
     * Requests high-accuracy fixes with GPS in bd09ll coordinates, addresses and POIs at
     * mLocationSpan intervals. It also initialises the CyclingHelper singleton that the listener
     * uses to judge each fix.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
        option.setScanSpan(mLocationSpan);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);// 可选，默认false,设置是否使用gps
        option.setNeedDeviceDirect(true);
        option.setLocationNotify(false);// 可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);// 可选，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程
        option.SetIgnoreCacheException(false);// 可选，默认false
        option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        mLocationClient.setLocOption(option);
        CyclingHelper.getInstance().init(getApplicationContext());
    }


    /**
     * 控制时间
     */
    private void onPauseTime() {
        // Tells the UI the speed is zero, pauses the ride timer and counts the fix toward the 10 s
        // slowdown.
        sendBroadcast(new Intent(ACTION_LOCATION_ZERO));
        pasueTime();
        timeOut++;
        if (timeOut > maxTimeOut) {
            if (mLocationClient.getLocOption().getScanSpan() != mOnLocationPauseSpan) {
                mLocationClient.getLocOption().setScanSpan(mOnLocationPauseSpan);
            }

        }
    }

    private void pasueTime() {
        CyclingTimer.getInstance().pasueTimer();
    }

    private void stopTime() {
        CyclingTimer.getInstance().stopTimer();
    }

    /**
     * Resumes the timer and reinstalls a listener that stores each tick through csHeler, so the
     * elapsed time survives a restart; the listener calls this after every accepted fix.
     */
    private void restoreTime() {
        CyclingTimer.getInstance().resumeTime();
        CyclingTimer.getInstance().setOnTimeChangeListener(new CyclingTimer.OnTimeChangeListener() {
            @Override
            public void onTimeChange(int time) {
                csHeler.setCyclingTime(time);
            }
        });
    }

    /**
     * Starts timing a new ride with the same per-tick persistence as restoreTime.
     */
    private void startTime() {
        CyclingTimer.getInstance().startTimer();
        CyclingTimer.getInstance().setOnTimeChangeListener(new CyclingTimer.OnTimeChangeListener() {
            @Override
            public void onTimeChange(int time) {
                csHeler.setCyclingTime(time);
            }
        });
    }


    /**
     * Returns the live list rather than a copy; it is null before any ride and after a stopped
     * ride has been handled.
     */
    public ArrayList<CyclingData> getCyclingDatas() {
        return mCyclingDatas;
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // Goes to the foreground and takes the wake lock before starting the client; the isStarted
        // check keeps repeated calls from starting it twice.
        serviceForeground();
        acquireWakeLock();
        if (null != mLocationClient && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // Releases the wake lock but keeps the object, and acquireWakeLock later reacquires that
        // same object.
        stopForeground();
        if (null != mLocationClient) {
            mLocationClient.stop();
        }
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }

    /**
     * 开始骑行
     */
    private void startCycling() {
        // Ignored while a ride is active. The start time in milliseconds doubles as the ride id,
        // and the flag is stored with cycling status 1, which stopCycling later changes to -1.
        if (!csHeler.isCycling()) {
            mCyclingDatas = new ArrayList<CyclingData>();
            long startTime = System.currentTimeMillis();
            CyclingFlag cf = new CyclingFlag();
            cf.mCyclingStartTime = startTime;
            cf.mCyclingId = startTime;
            cf.mCyclingEndTime = 0;
            cf.setDataStatus(0);
            cf.setCyclingStatus(1);
            // The id and start time are persisted before the flag row is inserted, so
            // resumeCycling and stopCycling can find this ride.
            csHeler.setLastCyclingStartTime(cf.mCyclingStartTime);
            csHeler.setLastCyclingId(cf.mCyclingId);
            mSQLiteDataHelper.insertCyclingFlag(cf.mUserId, cf);
            startLocation();
            csHeler.setIsCycling(true);
            CyclingHelper.getInstance().startCycling(startTime);
            LogUtil.e(TAG, "开始===>>" + startTime);
        }
    }

    /**
     * 重新恢复骑行
     */
    private void resumeCycling() {
        LogUtil.e(TAG, "恢复骑行================>>>>>>");
        // Reloads the last ride's points from SQLite and rebuilds each mLatLng from the stored
        // latitude and longitude.
        if (null != mSQLiteDataHelper && null != csHeler) {
            mCyclingDatas = mSQLiteDataHelper.queryCyclingData(csHeler.getLastCyclingId());
            for (CyclingData cd : mCyclingDatas) {
                cd.mLatLng = new LatLng(cd.mLatitude, cd.mLongitude);
            }
            csHeler.setIsCycling(true);
            // The timer's start value is set from the persisted elapsed time before it resumes, so
            // the count carries on instead of restarting.
            CyclingTimer.getInstance().setStartTime(csHeler.getCyclingTime());
            CyclingHelper.getInstance().startCycling(csHeler.getLastCyclingId());
            restoreTime();
            startLocation();
        }
    }

    /**
     * 停止骑行
     */
    private void stopCycling() {
        // Stops timing and location first, so no new point can be appended while the track is
        // judged and saved.
        mReference = null;
        stopTime();
        stopLocation();
        CyclingHelper.getInstance().stopCycling();
        // A ride with fewer than two points goes to the else branch below: it is deleted and
        // reported as too short.
        if (mCyclingDatas != null && mCyclingDatas.size() >= 2) {
            double totalDistance = 0;
            // Sums the gaps between consecutive points and stops once the sum passes cdu's
            // minimum. Example with a 15 m minimum and gaps of 10 m and 8 m: the total reaches 18
            // at i = 2, the loop breaks and the ride is kept.
            for (int i = 1; i < mCyclingDatas.size(); i++) {
                LatLng ll1 = new LatLng(mCyclingDatas.get(i).mLatitude, mCyclingDatas.get(i).mLongitude);
                LatLng ll2 = new LatLng(mCyclingDatas.get(i - 1).mLatitude, mCyclingDatas.get(i - 1).mLongitude);
                totalDistance += DistanceUtil.getDistance(ll1, ll2);
                if (totalDistance > cdu.getMinDistance()) {
                    break;
                }
            }
            // A total below the minimum deletes the ride and its state. A total exactly equal to
            // the minimum neither breaks the loop nor fails this test, so that ride is kept.
            if (totalDistance < cdu.getMinDistance()) {
                //移动距离过短，算作无效轨迹
                cdu.deleteCycling(csHeler.getLastCyclingId());
                csHeler.clearCycling();
                sendBroadcast(new Intent(ACTION_WIRTE_DATA_ERROR_NOT_ENOUGH));
                return;
            }
            // Marks the ride finished with its end time, status -1 and the timer's elapsed time
            // before its file is written.
            long endTime = System.currentTimeMillis();
            CyclingFlag cf = new CyclingFlag();
            cf.mCyclingId = csHeler.getLastCyclingId();
            cf.mCyclingStartTime = csHeler.getLastCyclingStartTime();
            cf.mCyclingEndTime = endTime;
            cf.setDataStatus(0);
            cf.setCyclingStatus(-1);
            cf.time = CyclingTimer.getInstance().getTime();
            mSQLiteDataHelper.updateCyclingFlag(cf);
            // Rows are checked in the database rather than in memory. With none stored, the flag
            // and data are deleted; otherwise SaveCyclingThread writes the file off the main
            // thread.
            if (mSQLiteDataHelper.queryCyclingData(cf.mCyclingId).size() <= 0) {
                LogUtil.e(TAG, "stopCycling: 轨迹点太少,无法生成数据======>>>>");
                mSQLiteDataHelper.deleteCyclingFlag(cf.mCyclingId);
                mSQLiteDataHelper.deleteCyclingData(cf.mCyclingId);
                sendBroadcast(new Intent(ACTION_WIRTE_DATA_ERROR_NOT_ENOUGH));
            } else {
                SaveCyclingThread thread = new SaveCyclingThread();
                thread.cyclingId = cf.mCyclingId;
                thread.start();
                LogUtil.e(TAG, "结束====>>>" + cf.mCyclingId);
            }

            // Reached after both outcomes above, so the active state and the in-memory track are
            // cleared either way.
            csHeler.clearCycling();
            if (mCyclingDatas != null) {
                mCyclingDatas.clear();
                mCyclingDatas = null;
            }
        } else {
            cdu.deleteCycling(csHeler.getLastCyclingId());
            csHeler.clearCycling();
            sendBroadcast(new Intent(ACTION_WIRTE_DATA_ERROR_NOT_ENOUGH));
        }

    }

    /**
     * 开始上传数据
     */
    private void beginUploadData(ArrayList<CyclingFlag> flags, int position) {
        // Only a flag whose data status is 1 is processed. Any other status, or a position past
        // the end, ends the whole sync, so later flags wait for the next upload request.
        LogUtil.d(TAG, "调用同步，数据长度" + flags.size());
        if (flags.size() > position) {
            CyclingFlag f = flags.get(position);
            if (f.getDataStatus() == 1) {
                pareCyclingData(f.mCyclingId, f.mFilePath);
            } else {
                synchStatus = false;
            }
        } else {
            synchStatus = false;
        }
    }

    /**
     * Storage key of the uploaded track file; save() sends it as brTrack.
     */
    private String brTrackName;

    /**
     * 解析数据
     *
     * @param filePath
     */
    private void pareCyclingData(final long cyclingId, final String filePath) {
        LogUtil.d(TAG, "开始解析数据");
        // An empty path or the literal text "null" means the ride has no track file, which ends
        // the sync.
        if (!TextUtils.isEmpty(filePath) && !filePath.equals("null")) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Cleared for each ride, because the chain reuses both lists as it moves
                        // from one flag to the next.
                        picList.clear();
                        picUrlList.clear();
                        String json = FileUtils.readFile(filePath);
                        JSONObject jsonObject = new JSONObject(json);
                        jsonObject.optString("userId");
                        long star = jsonObject.optLong("startTime");
                        STime = star + "";
                        long end = jsonObject.optLong("endTime");
                        ETime = end + "";
                        // Wall-clock duration in hours. Example: 5400000 ms gives 1.5.
                        // BigDecimal(double) keeps the double's full binary value, so 1200000 ms
                        // produces a long string of digits rather than a short decimal.
                        BigDecimal bikeH = new BigDecimal((end - star) / 3600000.0);
                        sumH = bikeH + "";
                        mMaxSpeed = jsonObject.optDouble("maxSpeed") + "";
                        mAveSpeed = jsonObject.optDouble("averageSpeed") + "";
                        double totalDistance = jsonObject.optDouble("totalDistance");
                        // Distance is stored in metres and sent in kilometres; 12345 m becomes
                        // 12.345, again with every digit of the double.
                        BigDecimal distanceKm = new BigDecimal(totalDistance / 1000.0);
                        mDistance = distanceKm + "";
                        long sumSecond = jsonObject.optLong("time");
                        bikeSecond = TimeUtils.formatTime(sumSecond);
                        // Unlike sumH, which spans start to end, BikeH is the timer's riding
                        // seconds divided by 3600, so paused time is left out.
                        BigDecimal aBikeH = new BigDecimal(sumSecond / 3600.0);
                        BikeH = aBikeH + "";
                        mUp = jsonObject.optDouble("totalUp") + "";
                        mDown = jsonObject.optDouble("totalDown") + "";
                        // getJSONArray throws when "data" is missing; the catch below then clears
                        // synchStatus.
                        JSONArray array = jsonObject.getJSONArray("data");
                        if (array != null) {
                            latLngs = new ArrayList<LatLng>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.optJSONObject(i);
                                double la = object.optDouble("latitude");
                                double lo = object.optDouble("longitude");
                                // Keeps the last point that has a usable address, so bikePosition
                                // ends up as the final known address along the track.
                                if (!TextUtils.isEmpty(object.optString("address")) && !object.optString("address").equals("未知地址") && !object.optString("address").equals("null")) {
                                    bikePosition = object.optString("address");
                                }
                                latLngs.add(new LatLng(la, lo));
                            }
                        }
                        // Reads the mood row for this member and ride: image_path holds a
                        // comma-separated list of local picture paths, and thumb holds a local
                        // thumbnail path.
                        HashMap<String, String> map = mSQLiteDataHelper.queryCyclingMood(CyclingWorldApplication.getUserData("memberId"), cyclingId);
                        String image_path = map.get("image_path");
                        LogUtil.e(TAG, "心情图片：" + image_path);
                        if (!TextUtils.isEmpty(image_path)) {
                            LogUtil.e(TAG, "进入");
                            String[] imgs = image_path.split(",");
                            for (int i = 0; i < imgs.length; i++) {
                                picList.add(imgs[i]);
                            }
                        }
                        LogUtil.e(TAG, "长度：" + picList.size());
                        description = map.get("mood");
                        thumb = map.get("thumb");
                        LogUtil.e(TAG, "====================>>获取TOKEN");
                        HashMap<String, String> requestMap = new HashMap<String, String>();
                        requestMap.put("access_token", CyclingWorldApplication.getUserData("access_token"));
                        // Asks the server for an upload token using the access token. The reply
                        // counts as a success only when code is "1", and the token is read from
                        // datas.upload_token.
                        String result = NetWorkUtils.requestURLConnectionPost("http://203.0.113.10:8080/bike/api/v1/qiniu/get_uploadtoken.do?", Common.getPostContent(requestMap), otherParameterMap);
                        if (result == null || result.equals("")) {
                            LogUtil.e(TAG, "====================>>获取TOKEN出错");
                            synchStatus = false;
                        } else {
                            JSONObject resultJO = new JSONObject(result);
                            if (resultJO.optString("code", "").equals("1")) {
                                uploadtoken = resultJO.optJSONObject("datas").optString("upload_token", "");
                                LogUtil.e(TAG, "开始上传文件");
                                if (uploadtoken != null && !uploadtoken.equals("")) {
                                    // The key is built from the current time in milliseconds and
                                    // recorded for save() before the upload begins.
                                    String key = "CyclingWorld_" + System.currentTimeMillis() + "_Cyclings";
                                    brTrackName = key;
                                    uploadManager.put(filePath, key, uploadtoken, new UpCompletionHandler() {
                                        @Override
                                        public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                            // A status of 200 moves the chain on to the thumbnail
                                            // stage; anything else ends the sync.
                                            if (responseInfo.statusCode == 200) {
                                                LogUtil.e(TAG, "----------------->>>上传文件成功");
                                                ImgloadData();
                                            } else {
                                                synchStatus = false;
                                                LogUtil.e(TAG, "----------------->>>上传文件失败");
                                            }
                                        }
                                    }, null);
                                }
                            } else {
                                LogUtil.e(TAG, "====================>>获取TOKEN出错，原因：" + resultJO.optString("msg"));
                                synchStatus = false;
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "====================>>" + e.toString());
                        synchStatus = false;
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            //没有轨迹
            synchStatus = false;
        }
    }

    private String thumbIcon = "";

    /**
     * 缩略图
     */
    private void ImgloadData() {
        // thumbIcon gets the key only when a thumbnail path exists; otherwise it stays empty and
        // save() sends a default icon name.
        String key = "CyclingWorld_" + System.currentTimeMillis() + "_CyclingsPhoto";
        thumbIcon = TextUtils.isEmpty(thumb) || thumb.equals("null") ? "" : key;
        LogUtil.e(TAG, "缩略图：" + thumb);
        // Without a thumbnail the photo stage starts straight away; after a failed thumbnail
        // upload the chain stops and save() is never reached.
        if (!TextUtils.isEmpty(thumb) && !thumb.equals("null")) {
            uploadManager.put(thumb, key, uploadtoken, new UpCompletionHandler() {
                @Override
                public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                    if (responseInfo.statusCode == 200) {
                        LogUtil.e(TAG, "----------------->>>上传缩略图片成功");
                        upImgsloadData();
                    } else {
                        synchStatus = false;
                        LogUtil.e(TAG, "----------------->>>上传缩略图片失败");
                    }
                }
            }, null);
        } else {
            upImgsloadData();

        }
    }

    private ArrayList<String> picList;
    private ArrayList<String> picUrlList;

    private void upImgsloadData() {
        LogUtil.d(TAG, "开始心情上传");
        // With no pictures the record is saved at once; otherwise save() runs from the upload
        // callback in which the success count reaches the list size.
        if (picList == null || picList.size() == 0) {
            save();
        } else {
            LogUtil.d(TAG, "图片个数：" + picList.size());
            uploadImgNum = 0;
            picUrlList.clear();
            for (int i = 0; i < picList.size(); i++) {
                // Each picture is scaled to fit 400 by 400, encoded as PNG and uploaded under a
                // name built from the time and the loop index.
                final String filename = "add_" + System.currentTimeMillis() + "_" + i + ".jpg";
                Bitmap bitmap = ImageUtils.getPathscaleImg(picList.get(i), 400, 400);
                if (bitmap != null) {
                    uploadManager.put(Bitmap2Bytes(bitmap), filename, uploadtoken, new UpCompletionHandler() {
                        @Override
                        public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                            // The name is recorded on every completion, failed ones included, and
                            // these names become the photos field in save().
                            picUrlList.add(filename);
                            if (responseInfo.isOK()) {
                                uploadImgNum++;
                                if (uploadImgNum == picList.size()) {
                                    save();
                                }
                            } else {
                                synchStatus = false;
                            }
                        }
                    }, null);
                } else {
                    // An unreadable picture is dropped and i steps back so the next one is not
                    // skipped. Example with three pictures where the second fails: it is removed,
                    // i returns to 1 for the former third, and save() runs once 2 uploads succeed.
                    int size = picList.size();
                    picList.remove(i);
                    if ((size - 1) == i) {
                        save();
                    }
                    i--;
                }
            }
        }

    }

    /**
     * Successful picture uploads for the current ride; reset before each batch.
     */
    private int uploadImgNum;

    private HashMap<String, String> otherParameterMap = new HashMap<String, String>();

    /**
     * 保存数据
     */
    private void save() {
        // Builds the ride record from the fields filled by the earlier stages and posts it on a
        // worker thread, because the network call must not run on the main thread.
        new Thread() {
            @Override
            public void run() {
                LogUtil.d(TAG, "开始保存数据");
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
                map.put("bikeH", BikeH + "");
                map.put("sumH", sumH);
                map.put("bikeSecond", bikeSecond);
                map.put("sumKm", mDistance);
                map.put("avgSpeed", mAveSpeed);
                map.put("maxSpeed", mMaxSpeed);
                map.put("bikePosition", bikePosition);
                // bikeTime drops the first five and the last three characters of the formatted
                // start and end times and joins the two with a dash.
                map.put("bikeTime", MobileUtils.getDateTimeSS(STime).substring(5, MobileUtils.getDateTimeSS(STime).length() - 3) + "-" + MobileUtils.getDateTimeSS(ETime).substring(5, MobileUtils.getDateTimeSS(ETime).length() - 3));
                map.put("accUp", mUp);
                map.put("accDown", mDown);
                map.put("startTime", MobileUtils.getDateTimeSS(STime));
                map.put("endTime", MobileUtils.getDateTimeSS(ETime));
                map.put("description", description);
                if (thumbIcon == null || TextUtils.isEmpty(thumbIcon)) {
                    map.put("thumbIcon", "1461374321.png");
                } else {
                    map.put("thumbIcon", thumbIcon);
                }
                map.put("brTrack", brTrackName);
                // The route flag is read from user data under a key that ends in this ride's id.
                map.put("isGenRoute", CyclingWorldApplication.getUserData("isGenRoute" + flags.get(upLoadPosition).mCyclingId));
                if (picUrlList == null || picUrlList.size() == 0) {
                    map.put("photos", "");
                } else {
                    JSONArray IMGS = new JSONArray();
                    for (int i = 0; i < picUrlList.size(); i++) {
                        String imgpath = picUrlList.get(i);
                        IMGS.put(imgpath);
                    }
                    map.put("photos", IMGS.toString());
                }
                try {
                    String result = NetWorkUtils.requestURLConnectionPost("http://203.0.113.10:8080/bike/api/v1/bikeriding/save.do?", Common.getPostContent(map), otherParameterMap);
                    if (result != null && !result.equals("")) {
                        JSONObject json = new JSONObject(result);
                        // On success the local flag is deleted so the ride is not sent again, and
                        // the chain continues with the next flag or finishes with upLoadPosition
                        // back at 0.
                        if (json.optString("code", "").equals("1")) {//保存成功，删除此轨迹标记
                            mSQLiteDataHelper.deleteCyclingFlag(flags.get(upLoadPosition).mCyclingId);
                            upLoadPosition++;
                            if (flags.size() > upLoadPosition) {
                                beginUploadData(flags, upLoadPosition);
                            } else {
                                synchStatus = false;
                                upLoadPosition = 0;
                                LogUtil.e(TAG, "===========================>>上传数据完成！！！！！！！！！！！");
                            }
                        } else {
                            synchStatus = false;
                            LogUtil.e(TAG, "=============>>保存数据失败，原因：" + json.optString("msg"));
                        }
                    } else {
                        synchStatus = false;
                    }
                } catch (Exception e) {
                    synchStatus = false;
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect on the bytes.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }


    /**
     * Goes to the foreground under GRAY_SERVICE_ID, immediately removes that notification and
     * stops itself; it is started only from onStartCommand on API 18 and later.
     */
    public static class GrayInnerService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(GRAY_SERVICE_ID, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * 异步存储骑行轨迹
     */
    private class SaveCyclingThread extends Thread {
        /**
         * Must be set before start(); run() writes the file for this ride id.
         */
        public long cyclingId;

        @Override
        public void run() {
            super.run();
            LogUtil.e(TAG, "");
            // The file path is broadcast only when cdu returns one; when it returns null, nothing
            // is sent.
            String filePath = cdu.writeCyclingDataToFile(cyclingId);
            if (filePath != null) {
                Intent intent = new Intent();
                intent.setAction(ACTION_WIRTE_DATA_SUCCEED);
                intent.putExtra("filePath", filePath);
                sendBroadcast(intent);
            }
        }
    }

    private class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, because the receiver was registered without a handler.
            String action = intent.getAction();
            switch (action) {
                case ACTION_LOCATION_START://开始骑行
                    // A fresh helper rereads the persisted state before startCycling checks
                    // whether a ride is already active.
                    csHeler = new CyclingStateHelper(CyclingWorldService.this);
                    startCycling();
                    startTime();
                    break;
                case ACTION_LOCATION_STOP://停止骑行
                    stopCycling();
                    break;
                case ACTION_LOCATION_RESUME://重新恢复骑行
                    csHeler = new CyclingStateHelper(CyclingWorldService.this);
                    resumeCycling();
                    break;
                case ACTION_SAVE_DATA_TO_USER://修改骑行用户
                    String userID = intent.getStringExtra("user_id");
                    // cyclingId falls back to 0 when the extra is missing.
                    long cyclingId = intent.getLongExtra("cyclingId", 0);
                    mSQLiteDataHelper.updateCyclingFlagToUser(userID, cyclingId);
                    String FilePath = intent.getStringExtra("FilePath");
                    CyclingHelper.getInstance().cyclingTotalToUser(mSQLiteDataHelper, userID, FilePath);
                    break;
                case ACTION_CLEAR_CYCLINGDATA://清除数据
                    // Discards the current ride: stops tracking and timing, deletes its points and
                    // flag, and clears the state without writing a file.
                    stopLocation();
                    stopTime();
                    csHeler = new CyclingStateHelper(CyclingWorldService.this);
                    mSQLiteDataHelper.deleteCyclingData(csHeler.getLastCyclingId());
                    mSQLiteDataHelper.deleteCyclingFlag(csHeler.getLastCyclingId());
                    csHeler.clearCycling();
                    break;
                case Intent.ACTION_SCREEN_ON:
                    break;
                // With the screen off the wake lock is taken only during a ride, and the scan span
                // becomes 5 s; unlocking restores 2 s, and SCREEN_ON alone changes nothing.
                case Intent.ACTION_SCREEN_OFF:
                    if (csHeler.isCycling()) {
                        acquireWakeLock();
                    }
                    mLocationSpan = mOnScreenOffLocationSpan;
                    mLocationClient.getLocOption().setScanSpan(mLocationSpan);
                    break;
                case Intent.ACTION_USER_PRESENT:
                    mLocationSpan = mOnScreenOnLocationSpan;
                    mLocationClient.getLocOption().setScanSpan(mLocationSpan);
                    break;
                case ACTION_UPLOAD_DATE:
                    LogUtil.e(TAG, "========memberId========" + CyclingWorldApplication.getUserData("memberId"));
                    // A request that arrives while a sync is running is ignored; otherwise the
                    // member's flags are loaded and the chain starts from the first one.
                    if (!synchStatus) {
                        synchStatus = true;
                        if (flags == null) {
                            flags = new ArrayList<>();
                        }
                        flags = mSQLiteDataHelper.queryCyclingFlags(CyclingWorldApplication.getUserData("memberId"));
                        upLoadPosition = 0;
                        LogUtil.e(TAG, "未同步数据长度======================" + flags.size());
                        beginUploadData(flags, upLoadPosition);
                    }
                    break;
            }
        }

    }


    private class MyBDLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            try {
                // CyclingHelper judges each fix and returns a state code; only
                // ACTION_LOCATION_SUCCEED can add a point.
                int state = CyclingHelper.getInstance().onLocation(bdLocation);
                switch (state) {
                    case CyclingHelper.ACTION_LOCATION_SUCCEED:
                        // An accepted fix clears the bad-fix count, restores the span chosen by
                        // the screen state and resumes the timer.
                        timeOut = 0;
                        if (mLocationClient.getLocOption().getScanSpan() != mLocationSpan) {
                            mLocationClient.getLocOption().setScanSpan(mLocationSpan);
                        }
                        restoreTime();
                        CyclingData cd = CyclingHelper.getInstance().getNewPoint();
                        // getNewPoint may return null, in which case nothing is stored or
                        // broadcast for this fix.
                        if (cd != null) {
                            if (mCyclingDatas == null) {
                                mCyclingDatas = new ArrayList<CyclingData>();
                            }
                            mCyclingDatas.add(cd);
                            mSQLiteDataHelper.insertCyclingData(cd);
                            Intent intent = new Intent();
                            // The whole track is broadcast each time, so receivers can redraw the
                            // full line.
                            intent.putParcelableArrayListExtra("cycling", mCyclingDatas);
                            intent.setAction(ACTION_LOCATION);
                            sendBroadcast(intent);
                            // Elapsed time is persisted to both CyclingStateHelper and the flag
                            // row, so a restart resumes from this point.
                            csHeler.setCyclingTime(CyclingTimer.getInstance().getTime());
                            if (mSQLiteDataHelper != null) {
                                mSQLiteDataHelper.updateCyclingFlag(csHeler.getLastCyclingId(), CyclingTimer.getInstance().getTime());
                            }
                        }
                        break;
                    // Speeds below or above the limits pause the timer and count toward the
                    // slowdown.
                    case CyclingHelper.ACTION_LOCATION_SPEED_TO_MIN:
                        onPauseTime();
                        break;
                    case CyclingHelper.ACTION_LOCATION_SPEED_TO_MAX:
                        onPauseTime();
                        break;
                    // A poor radius or a repeated fix only reports zero speed; it neither pauses
                    // the timer nor touches timeOut.
                    case CyclingHelper.ACTION_LOCATION_RADIUS_TO_MAX:
                        sendBroadcast(new Intent(ACTION_LOCATION_ZERO));
                        break;
                    case CyclingHelper.ACTION_LOCATION_REPEAT:
                        sendBroadcast(new Intent(ACTION_LOCATION_ZERO));
                        break;
                    case CyclingHelper.ACTION_LOCATION_ZERO:
                        sendBroadcast(new Intent(ACTION_LOCATION_ZERO));
                        // Unlike the radius and repeat cases, a zero result counts toward the 10 s
                        // slowdown without pausing the timer.
                        timeOut++;
                        if (timeOut > maxTimeOut) {
                            if (mLocationClient.getLocOption().getScanSpan() != mOnLocationPauseSpan) {
                                mLocationClient.getLocOption().setScanSpan(mOnLocationPauseSpan);
                            }

                        }
                        break;
                    case CyclingHelper.ACTION_LOCATION_ERROR:
                        // Sends the raw fix as now_point so the UI can show the current position,
                        // then pauses timing.
                        Intent i = new Intent();
                        CyclingData cyclingData = new CyclingData();
                        cyclingData.mRadius = bdLocation.getRadius();
                        cyclingData.mDirection = bdLocation.getDirection();
                        cyclingData.mLatitude = bdLocation.getLatitude();
                        cyclingData.mLongitude = bdLocation.getLongitude();
                        i.putExtra("now_point", cyclingData);
                        i.setAction(ACTION_LOCATION_ERROR);
                        sendBroadcast(i);
                        onPauseTime();
                        break;
                }
            } catch (Exception e) {
                // Exceptions are caught here so that a failure while handling one fix stays inside
                // this callback.
                e.printStackTrace();
            }
        }
    }
}
