// Stand-in for the Baidu map SDK's Polyline: a drawn line; its points can be replaced.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * setPoints takes lists of any size, where the SDK rejects fewer than two points.
 */
public final class Polyline extends Overlay {
    private List<LatLng> mPoints;
    private final int mWidth;
    private final int mColor;
    private final boolean mDottedLine;

    Polyline(List<LatLng> points, int width, int color, boolean dottedLine) {
        mPoints = points;
        mWidth = width;
        mColor = color;
        mDottedLine = dottedLine;
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getColor() {
        return mColor;
    }

    public boolean isDottedLine() {
        return mDottedLine;
    }
}
