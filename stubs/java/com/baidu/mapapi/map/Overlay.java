// Stand-in for the Baidu map SDK's Overlay: something drawn on a BaiduMap; remove() takes it off.
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap mMap;

    public void remove() {
        if (mMap != null)
            mMap.mOverlays.remove(this);
        mMap = null;
    }
}
