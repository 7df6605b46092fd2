// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of map status, either a new status or "fit these bounds"
// (which centres the map on them; there is no projection here to compute a zoom).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private final MapStatus mStatus;
    private final LatLngBounds mBounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        mStatus = status;
        mBounds = bounds;
    }

    MapStatus applyTo(MapStatus now) {
        if (mBounds != null) {
            return new MapStatus(mBounds.northeast != null ? mBounds.getCenter() : now.target, now.zoom, now.overlook,
                    now.rotate, mBounds);
        }
        return new MapStatus(mStatus.target != null ? mStatus.target : now.target,
                Float.isNaN(mStatus.zoom) ? now.zoom : mStatus.zoom,
                Float.isNaN(mStatus.overlook) ? now.overlook : mStatus.overlook,
                Float.isNaN(mStatus.rotate) ? now.rotate : mStatus.rotate, now.bound);
    }
}
