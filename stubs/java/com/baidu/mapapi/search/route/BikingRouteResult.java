// Stand-in for the Baidu map SDK's BikingRouteResult: the route lines a biking search found.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class BikingRouteResult extends SearchResult {
    private final List<BikingRouteLine> mLines;

    BikingRouteResult(List<BikingRouteLine> lines) {
        mLines = lines;
    }

    public List<BikingRouteLine> getRouteLines() {
        return mLines;
    }
}
