/*
 * Turns a ride's stored location fixes into a JSON summary file and records the outcome in the
 * ride's status row. setSql and setFilePath must be called before any write, because every path
 * reads sql and mFilePath. writeCyclingDataToFile handles one ride on the caller's thread. It
 * first deletes rides with fewer than two fixes or under minDistance of movement.
 * loadAllCyclingFlag reprocesses, on a new thread, each of a user's rides whose data status is not
 * 1. Both paths build text with cyclingDataToJson, write it with FileUtils.writeFile, then set
 * data status 1 plus the path on success, or 0 on failure, and notify onWriteSuccessful.
 */
package com.lanlalor.cyclingworld.until;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.WorkerThread;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.teltetra.utils.LogUtil;
import com.lanlalor.cyclingworld.bean.CyclingData;
import com.lanlalor.cyclingworld.bean.CyclingFlag;
import com.lanlalor.cyclingworld.sqlite.SQLiteDataHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONStringer;

public class CyclingDataUtils {
    private static final String TAG = "CyclingDataUtils";
    private String mFilePath;
    public Context mContext;
    private OnWriteSuccessful onWriteSuccessful;
    private SQLiteDataHelper sql;
    /**
     * The threshold is compared with sums of DistanceUtil.getDistance results between consecutive
     * fixes, and rides below it are deleted.
     */
    private final static int minDistance=300;

    public CyclingDataUtils(Context stationService) {
        this.mContext = stationService;
    }

    public void setSql(SQLiteDataHelper sql) {
        this.sql = sql;
    }

    public void setFilePath(String filePath) {
        // Files go in a DATA subfolder, so "/x" becomes "/x/DATA".
        this.mFilePath = filePath+"/DATA";
    }

    @WorkerThread
    public synchronized String writeCyclingDataToFile(long cyclingID) {
        CyclingFlag cf = sql.queryCyclingFlag(cyclingID);
        if (cf != null) {
            ArrayList<CyclingData> list = sql.queryCyclingData(cf.mCyclingId);
            // With fewer than two fixes there is no segment to measure, so the ride's status row
            // and fixes are deleted.
            if (list.size() < 2) {
                deleteCycling(cyclingID);
                LogUtil.w(TAG, "writeCyclingDataToFile: 数据太少,无法生成数据!");
                return null;
            }

            double totalDistance = 0;
            // Stops summing as soon as the threshold is passed, because only whether the threshold
            // is reached matters. For example, segments of 120, 150 and 40 give 310 after the
            // third and break there.
            for (int i=1;i<list.size();i++){
                LatLng ll1 = new LatLng(list.get(i).mLatitude, list.get(i).mLongitude);
                LatLng ll2 = new LatLng(list.get(i-1).mLatitude, list.get(i-1).mLongitude);
                double distance = DistanceUtil.getDistance(ll1, ll2);
                totalDistance+=distance;
                if(totalDistance>minDistance){
                    break;
                }
            }
            // Exactly 300 is kept, since only a smaller total deletes the ride.
            if(totalDistance<minDistance){
                LogUtil.w(TAG, "writeCyclingDataToFile: 移动距离太小,无法生成数据!");
                deleteCycling(cyclingID);
                return null;
            }


            String json = cyclingDataToJson(cf, list);
            // Creates the directory before writing, so writeFile has a parent folder.
            createUserFile(mFilePath);
            if (json != null) {
                // The file name comes from the start time, so rewriting the same ride replaces its
                // file.
                String path = mFilePath + "/CYC_DATA_" + cf.mCyclingStartTime;
                boolean successful = FileUtils.writeFile(path, json);
                if (successful) {
                    // Status 1 marks the ride as written, so loadAllCyclingFlag skips it later.
                    cf.setDataStatus(1);
                    cf.mFilePath = path;
                    sql.updateCyclingFlag(cf);
                    if (onWriteSuccessful != null)
                        onWriteSuccessful.onWriteSuccessful();
                    return path;
                } else {
                    // Status 0 leaves the ride for loadAllCyclingFlag to try again.
                    cf.setDataStatus(0);
                    sql.updateCyclingFlag(cf);
                    return path;
                }
            }
        } else {
            LogUtil.e(TAG, "writeCyclingDataToFile: 不存在该ID的数据！");
        }
        return null;
    }

    /**
     * Starts a new thread on each call, so the listener runs on that thread. It fires once after
     * the loop whenever the user has any rides, even if none needed writing.
     */
    public void loadAllCyclingFlag(final String mUserId) {

        new Thread() {
            @Override
            public void run() {
                super.run();
                ArrayList<CyclingFlag> list = sql.queryCyclingFlags(mUserId);
                createUserFile(mFilePath);
                if (list != null && list.size() > 0) {
                    for (CyclingFlag cf : list) {
                        if (cf.getDataStatus() != 1) {
                            // Unlike writeCyclingDataToFile, there is no minimum distance check
                            // here, and a single fix is enough to write a file.
                            ArrayList<CyclingData> cds = sql.queryCyclingData(mUserId, cf.mCyclingId);
                            if (cds != null && cds.size() > 0) {
                                String json = cyclingDataToJson(cf, cds);
                                if (json != null) {
                                    String path = mFilePath + "/CYC_DATA_" + cf.mCyclingStartTime;
                                    boolean isSuccessful = FileUtils.writeFile(path, json);
                                    if (isSuccessful) {
                                        cf.setDataStatus(1);
                                        cf.mFilePath = path;
                                        sql.updateCyclingFlag(mUserId, cf);
                                    } else {
                                        cf.setDataStatus(0);
                                        sql.updateCyclingFlag(mUserId, cf);
                                    }
                                }
                            }


                        }
                    }
                    if (onWriteSuccessful != null)
                        onWriteSuccessful.onWriteSuccessful();
                }

            }
        }.start();
    }

    @CheckResult
    public String cyclingDataToJson(CyclingFlag cf, ArrayList<CyclingData> list) {
        if (list != null && list.size() > 0) {
            try {
                JSONStringer jsonStringer = new JSONStringer();
                jsonStringer.object();
                jsonStringer.key("cyclingId").value(cf.mCyclingId);
                jsonStringer.key("startTime").value(cf.mCyclingStartTime);
                if (cf.mCyclingEndTime <= 0){
                    cf.mCyclingEndTime = list.get(list.size() - 1).mTime;
                }
                jsonStringer.key("endTime").value(cf.mCyclingEndTime);

                jsonStringer.key("data");
                jsonStringer.array();

                float maxSpeed = 0;
                float totalDistance = 0;
                float totalSpeed = 0;
                int speedNumber = 0;
                // Double.MIN_VALUE marks "no altitude" (CyclingHelper stores it when a fix lacks
                // one). The first real altitude becomes the base, and each later one adds its rise
                // to totalUp or its drop to totalDown. For example, 50, 53, 51 gives up 3 and down
                // 2.
                double lastAltitude = Double.MIN_VALUE;
                double totalUp = 0;
                double totalDown = 0;

                for (int i = 0; i < list.size(); i++) {
                    CyclingData cd = list.get(i);
                    if (lastAltitude == Double.MIN_VALUE&&cd.mAltitude!=Double.MIN_VALUE) {
                        lastAltitude = cd.mAltitude;
                    } else if(cd.mAltitude!=Double.MIN_VALUE) {
                        // A zero change takes the else branch and adds 0 to totalDown.
                        if (cd.mAltitude - lastAltitude > 0) {
                            totalUp += cd.mAltitude - lastAltitude;
                        } else {
                            totalDown += Math.abs(cd.mAltitude - lastAltitude);
                        }
                        lastAltitude = cd.mAltitude;
                    }
                    if (maxSpeed < cd.mSpeed) {
                        maxSpeed = cd.mSpeed;
                    }

                    if (i > 0) {
                        CyclingData cd2 = list.get(i - 1);
                        LatLng ll1 = new LatLng(cd.mLatitude, cd.mLongitude);
                        LatLng ll2 = new LatLng(cd2.mLatitude, cd2.mLongitude);
                        // This sum covers every segment, unlike the early-exit check in
                        // writeCyclingDataToFile.
                        totalDistance += DistanceUtil.getDistance(ll1, ll2);
                    }

                    // The average divides the sum of all speeds by the count of positive speeds
                    // only: speeds 0, 10, 20 give 30/2 = 15. With no positive speed this is 0/0,
                    // which is NaN.
                    if (cd.mSpeed > 0) {
                        speedNumber++;
                    }
                    totalSpeed += cd.mSpeed;

                    jsonStringer.object();
                    jsonStringer.key("latitude").value(cd.mLatitude);
                    jsonStringer.key("longitude").value(cd.mLongitude);
                    jsonStringer.key("address").value(cd.mAddress);
                    jsonStringer.key("speed").value(cd.mSpeed);
                    jsonStringer.key("altitude").value(cd.mAltitude);
                    jsonStringer.endObject();
                }

                jsonStringer.endArray();

                jsonStringer.key("totalUp").value(totalUp);
                jsonStringer.key("totalDown").value(totalDown);
                jsonStringer.key("maxSpeed").value(maxSpeed);
                jsonStringer.key("averageSpeed").value((float) (totalSpeed / speedNumber));
                jsonStringer.key("totalDistance").value(totalDistance);
                // Copies the ride's own time field unchanged; it is not derived from the fixes.
                jsonStringer.key("time").value(cf.time);
                jsonStringer.endObject();
                return jsonStringer.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void deleteCycling(long cyclingId) {
        sql.deleteCyclingFlag(cyclingId);
        sql.deleteCyclingData(cyclingId);
    }

    /**
     * mkdirs creates any missing parent folders, and its boolean result is ignored.
     */
    private void createUserFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public void setOnWriteSuccessful(OnWriteSuccessful onWriteSuccessful) {
        this.onWriteSuccessful = onWriteSuccessful;
    }

    public int getMinDistance() {
        return minDistance;
    }

    public interface OnWriteSuccessful{
        void onWriteSuccessful();
    }
}
