// Stand-in for the Baidu map SDK's SDKInitializer: the real one loads the native map engine; here there is nothing to load.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
