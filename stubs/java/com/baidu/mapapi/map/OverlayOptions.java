// Stand-in for the Baidu map SDK's OverlayOptions: the description of something to draw, turned into an Overlay by
// BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
