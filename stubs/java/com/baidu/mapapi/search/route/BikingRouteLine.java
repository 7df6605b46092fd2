// Stand-in for the Baidu map SDK's BikingRouteLine: a route made of steps, each a list of way points.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class BikingRouteLine {
    private final List<BikingStep> mSteps;

    BikingRouteLine(List<BikingStep> steps) {
        mSteps = steps;
    }

    public List<BikingStep> getAllStep() {
        return mSteps;
    }

    public static class BikingStep {
        private final List<LatLng> mWayPoints;

        BikingStep(List<LatLng> wayPoints) {
            mWayPoints = wayPoints;
        }

        public List<LatLng> getWayPoints() {
            return mWayPoints;
        }
    }
}
