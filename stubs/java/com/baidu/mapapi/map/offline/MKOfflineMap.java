// Stand-in for the Baidu map SDK's MKOfflineMap (offline map downloads): keeps a small fixed list of cities; start()
// "downloads" one in steps of 10% every 200 ms on the main looper, telling the listener
// (TYPE_DOWNLOAD_UPDATE, cityID) at each step. No map data is fetched or stored.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * getHotCityList here returns the same five cities as getOfflineCityList, whereas the SDK keeps a
 * separate hot-city list. remove only drops the entry from mUpdates rather than deleting
 * downloaded data, and that also stops any pending progress steps for the city, since each step
 * checks that it is still the tracked element.
 */
public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;

    private static final int[] CITY_IDS = {131, 289, 257, 340, 179};
    private static final String[] CITY_NAMES = {"北京市", "上海市", "广州市", "深圳市", "杭州市"};
    private static final int[] CITY_SIZES = {42598400, 38273024, 30146560, 24903680, 27262976};

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, MKOLUpdateElement> mUpdates = new LinkedHashMap<>();
    private MKOfflineMapListener mListener;

    public boolean init(MKOfflineMapListener listener) {
        mListener = listener;
        return true;
    }

    public ArrayList<MKOLSearchRecord> getHotCityList() {
        return getOfflineCityList();
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        ArrayList<MKOLSearchRecord> list = new ArrayList<>();
        for (int i = 0; i < CITY_IDS.length; i++) {
            MKOLSearchRecord r = new MKOLSearchRecord();
            r.cityID = CITY_IDS[i];
            r.cityName = CITY_NAMES[i];
            r.size = CITY_SIZES[i];
            list.add(r);
        }
        return list;
    }

    public boolean start(int cityID) {
        MKOLUpdateElement e = mUpdates.get(cityID);
        if (e == null) {
            for (MKOLSearchRecord r : getOfflineCityList()) {
                if (r.cityID == cityID) {
                    e = new MKOLUpdateElement();
                    e.cityID = r.cityID;
                    e.cityName = r.cityName;
                    e.size = r.size;
                    mUpdates.put(cityID, e);
                }
            }
            if (e == null)
                return false;
        }
        if (e.status == MKOLUpdateElement.FINISHED || e.status == MKOLUpdateElement.DOWNLOADING)
            return true;
        e.status = MKOLUpdateElement.DOWNLOADING;
        step(e);
        return true;
    }

    private void step(final MKOLUpdateElement e) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mUpdates.get(e.cityID) != e)
                    return;
                e.ratio = Math.min(100, e.ratio + 10);
                if (e.ratio == 100)
                    e.status = MKOLUpdateElement.FINISHED;
                else
                    step(e);
                if (mListener != null)
                    mListener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, e.cityID);
            }
        }, 200);
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        return mUpdates.get(cityID);
    }

    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        return new ArrayList<>(mUpdates.values());
    }

    public boolean remove(int cityID) {
        return mUpdates.remove(cityID) != null;
    }

    public void destroy() {
        mUpdates.clear();
        mHandler.removeCallbacksAndMessages(null);
    }
}
