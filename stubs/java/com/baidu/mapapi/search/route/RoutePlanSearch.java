// Stand-in for the Baidu map SDK's RoutePlanSearch. The route server cannot be reached here, so a biking search
// answers one route line through the given nodes in one straight step, through the listener on the main looper.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class RoutePlanSearch {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener mListener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    public boolean bikingSearch(BikingRoutePlanOption option) {
        ArrayList<LatLng> points = new ArrayList<>(Arrays.asList(option.mFrom.getLocation(), option.mTo.getLocation()));
        BikingRouteLine.BikingStep step = new BikingRouteLine.BikingStep(points);
        final BikingRouteResult result = new BikingRouteResult(
                Collections.singletonList(new BikingRouteLine(Collections.singletonList(step))));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null)
                    mListener.onGetBikingRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}
