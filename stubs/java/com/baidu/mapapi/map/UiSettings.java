// Stand-in for the Baidu map SDK's UiSettings: keeps the switches the app sets.
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean mCompassEnabled = true;
    private boolean mAllGesturesEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return mCompassEnabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        mAllGesturesEnabled = enabled;
    }

    public boolean isAllGesturesEnabled() {
        return mAllGesturesEnabled;
    }
}
