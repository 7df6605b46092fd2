// Stand-in for the Baidu map SDK's MapStatus: where the map looks (centre, zoom, overlook, rotation, and the bounds
// it was last fitted to). A Builder value left unset keeps the map's current one when applied.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    public final float overlook;
    public final float rotate;
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom, float overlook, float rotate, LatLngBounds bound) {
        this.target = target;
        this.zoom = zoom;
        this.overlook = overlook;
        this.rotate = rotate;
        this.bound = bound;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN, overlook = Float.NaN, rotate = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder overlook(float overlook) {
            this.overlook = overlook;
            return this;
        }

        public Builder rotate(float rotate) {
            this.rotate = rotate;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom, overlook, rotate, null);
        }
    }
}
