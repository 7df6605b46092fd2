/*
 * Filters raw Baidu location fixes into ride points. onLocation builds a CyclingData from each
 * BDLocation and returns one ACTION_LOCATION_* code. The kept base point, beforePoint, drives the
 * speed and acceleration checks for the next fix: it is replaced on success or a too-slow fix, and
 * cleared after a too-fast one. getNewPoint returns the latest point built, whatever the result.
 * startCycling sets the ride id stamped on each point. cyclingTotalToUser reads a summary file
 * written by CyclingDataUtils and inserts its totals as a database row.
 */
package com.lanlalor.cyclingworld.until;

import android.content.Context;
import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.cyclingworld.bean.CyclingData;
import com.lanlalor.cyclingworld.sqlite.SQLiteDataHelper;
import com.lanlalor.cyclingworld.sqlite.SQLiteHelper;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 骑行+骑行辅助类
 */
public class CyclingHelper {
    private static final String TAG = "CyclingHelper";

    /**
     * Upper limits for BDLocation's accuracy radius: 30 for GPS fixes, 60 for network and offline
     * fixes.
     */
    private static final float maxGPSRadius = 30;
    private static final float maxLBSRadius = 60;
    /**
     * Limits are compared with mSpeed, which is in km/h when computed here (m/s times 3.6).
     */
    private static final float maxSpeed = 200f;
    private static final float minSpeed = 0.10f;
    private static final float maxTimeOut = 5f;
    private static final float minDistance = 15;
    /**
     * Compared with the value computed from consecutive points in onLocation.
     */
    private final float mMaxAcceleration = 3;//最大加速度   单位是：m/s/s
    private CyclingData beforePoint;
    private CyclingData nowPoint;
    private Context mContext;
    private long cyclingID;
    /**
     * Counts consecutive fixes with fewer than 3 satellites. The toast shows when the count is 5,
     * which is the sixth such fix, and the count resets on a fix with 3 or more.
     */
    private int times=0;
    private final int mOnScreenOffLocationSpan = 10000;
    private final int mOnScreenOnLocationSpan = 2000;
    private final int mOnLocationPauseSpan = 10000;
    private int mLocationSpan = 2000;

    public CyclingHelper() {

    }

    /**
     * Lazily creates one shared instance; the public constructor still allows others.
     */
    public static CyclingHelper getInstance() {

        if (instance == null) {
            instance = new CyclingHelper();
        }
        return instance;
    }

    /**
     * Must run before onLocation, because the failure toasts use mContext.
     */
    public void init(Context context) {
        this.mContext=context;
    }
    public int onLocation(BDLocation bdLocation) {
        // This check runs before the location type is examined, so it applies to every fix type.
        if(bdLocation.getSatelliteNumber()<3){
            if(times==5){
                ToastUtils.showTextToast(mContext,"骑行+ 定位失败");
            }
            times++;
            return ACTION_LOCATION_ERROR;
        }else{
            times=0;
        }
        nowPoint = new CyclingData();
        float maxRadius = maxLBSRadius;

        if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
            maxRadius = maxLBSRadius;
        } else if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
            maxRadius = maxGPSRadius;
        } else if (bdLocation.getLocType() == BDLocation.TypeOffLineLocation){
            // offline results keep the network radius limit
        }else{
            ToastUtils.showTextToast(mContext,"骑行+ 定位失败");
            return ACTION_LOCATION_ERROR;
        }

        // A fix whose radius is too wide is rejected before coordinates are set, leaving
        // getNewPoint with a partly filled point.
        if (bdLocation.hasRadius()) {
            float radius = bdLocation.getRadius();
            if (radius > maxRadius)
                return ACTION_LOCATION_RADIUS_TO_MAX;
            nowPoint.mRadius = radius;
        } else {
            nowPoint.mRadius = 0;
        }

        double latitude = bdLocation.getLatitude();
        double longitude = bdLocation.getLongitude();
        nowPoint.mLatLng = new LatLng(latitude, longitude);
        nowPoint.mDate = bdLocation.getTime();
        nowPoint.mLatitude = latitude;
        nowPoint.mLongitude = longitude;
        nowPoint.mCyclingId = cyclingID;
        if (bdLocation.hasAltitude()) {
            nowPoint.mAltitude = bdLocation.getAltitude();
        } else {
            // This sentinel is what CyclingDataUtils checks to skip the point in climb totals.
            nowPoint.mAltitude = Double.MIN_VALUE;
        }
        if (bdLocation.hasAddr()) {
            nowPoint.mAddress = bdLocation.getLocationDescribe();
        } else {
            nowPoint.mAddress = "未知地址";
        }
        nowPoint.mDirection = bdLocation.getDirection();
        nowPoint.mTime = System.currentTimeMillis();
        // Fallback speed is distance in metres over elapsed seconds times 3.6. For example, 10 m
        // in 2 s is 5 m/s, or 18 km/h. Both times come from System.currentTimeMillis.
        if (bdLocation.hasSpeed()) {
            nowPoint.mSpeed = bdLocation.getSpeed();

        } else {
            if (beforePoint != null) {
                LatLng ll1 = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                LatLng ll2 = new LatLng(beforePoint.mLatitude, beforePoint.mLongitude);
                double distance = DistanceUtil.getDistance(ll1, ll2);
                float time = (nowPoint.mTime - beforePoint.mTime) / 1000f;
                nowPoint.mSpeed = (float) (distance / time * 3.6);
            } else {
                nowPoint.mSpeed = 0;
            }
        }


        // With no base point, an over-limit speed is cut to 0 and the point can still be accepted.
        if (beforePoint == null) {
            if (nowPoint.mSpeed > maxSpeed)
                nowPoint.mSpeed = 0;
        } else {
            // A too-slow fix still becomes the base for the next comparison, but is reported as
            // not accepted.
            if (nowPoint.mSpeed < minSpeed) {
                beforePoint = nowPoint;
                return ACTION_LOCATION_SPEED_TO_MIN;
            }
            // Clearing the base makes the next fix be treated as the first of a run.
            if (nowPoint.mSpeed > maxSpeed) {
                beforePoint = null;
                return ACTION_LOCATION_SPEED_TO_MAX;
            }
        }

        if (beforePoint != null) {
            // Converts a km/h change over milliseconds to m/s². For example, 18 to 25.2 km/h over
            // 2000 ms gives 7.2*1000/(2000*3.6) = 1. Only increases are limited; any slowdown
            // passes.
            float a = ((nowPoint.mSpeed - beforePoint.mSpeed) * 1000) / ((nowPoint.mTime - beforePoint.mTime) * 3.6f);

            if (a > mMaxAcceleration) {
                beforePoint = null;
                return ACTION_LOCATION_SPEED_TO_MAX;
            } else {
                // Same provider timestamp as the base means a duplicate fix, so the base is kept.
                if (nowPoint.mDate.equals(beforePoint.mDate)) {

                    return ACTION_LOCATION_REPEAT;
                }
            }
        }
        beforePoint = nowPoint;

        return ACTION_LOCATION_SUCCEED;

    }

    public CyclingData getNewPoint() {
        return nowPoint;
    }

    public void startCycling(long startID) {
        this.cyclingID = startID;
    }

    public long getCyclingID() {
        return cyclingID;
    }

    public void stopCycling() {

    }


    /**
     * The KEY_TIME column receives the ride's start time, and the date text uses the device's
     * default time zone. Keys missing from the JSON read as 0 from optLong and NaN from optDouble.
     */
    public void cyclingTotalToUser(SQLiteDataHelper sql, String USER_ID, String mCyclingFileTotalPath) {
        try {
            // A null or empty path inserts nothing. Read and parse errors are printed and
            // swallowed.
            if (mCyclingFileTotalPath == null || TextUtils.isEmpty(mCyclingFileTotalPath)) return;
            String readFile = FileUtils.readFile(mCyclingFileTotalPath);
            if (!TextUtils.isEmpty(readFile)) {
                JSONObject jsonObject = new JSONObject(readFile);

                long startTime = jsonObject.optLong("startTime");
                long endTime = jsonObject.optLong("endTime");
                double maxSpeed = jsonObject.optDouble("maxSpeed");
                double averageSpeed = jsonObject.optDouble("averageSpeed");
                double totalDistance = jsonObject.optDouble("totalDistance");
                long time = jsonObject.optLong("time");
                double totalUp = jsonObject.optDouble("totalUp");
                double totalDown = jsonObject.optDouble("totalDown");
                HashMap<String, Object> values = new HashMap<>();
                values.put(SQLiteHelper.KEY_USER_ID, USER_ID);
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(startTime);
                String timeStart = sdf.format(calendar.getTime());
                values.put(SQLiteHelper.KEY_CYCLING_DATE, timeStart);
                values.put(SQLiteHelper.KEY_DISTANCE, totalDistance);
                values.put(SQLiteHelper.KEY_TIME, startTime);
                values.put(SQLiteHelper.KEY_AVE_SPEED, averageSpeed);
                values.put(SQLiteHelper.KEY_MAX_SPEED, maxSpeed);
                values.put(SQLiteHelper.KEY_UP, totalUp);
                values.put(SQLiteHelper.KEY_DOWN, totalDown);
                sql.insertCyclingData(values);
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Lets lint check that ints marked with this annotation are among these constants. SOURCE
     * retention keeps it out of the compiled class.
     */
    @IntDef({ACTION_LOCATION_SUCCEED, ACTION_LOCATION_SPEED_TO_MIN, ACTION_LOCATION_SPEED_TO_MAX, ACTION_LOCATION_REPEAT, ACTION_LOCATION_RADIUS_TO_MAX,ACTION_LOCATION_ZERO,ACTION_LOCATION_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LocationState {
    }

    public static final int ACTION_LOCATION_SUCCEED = 0x0001;  //定位成功
    public static final int ACTION_LOCATION_ERROR = 404;
    public static final int ACTION_LOCATION_ZERO = 153;
    public static final int ACTION_LOCATION_SPEED_TO_MIN = 0x0095;  //速度过小
    public static final int ACTION_LOCATION_SPEED_TO_MAX = 0x0096;  //速度过大
    public static final int ACTION_LOCATION_REPEAT = 0x0098;  //数据重复
    public static final int ACTION_LOCATION_RADIUS_TO_MAX = 0x0097;  //轨迹半径过大
    private static CyclingHelper instance;
}
