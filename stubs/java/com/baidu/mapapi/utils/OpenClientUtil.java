// Stand-in for the Baidu map SDK's OpenClientUtil: no Baidu Map app is installed here, so its version is 0.
package com.baidu.mapapi.utils;

import android.content.Context;

public class OpenClientUtil {

    /**
     * The context is ignored in this stub; the SDK looks up the installed Baidu Map app.
     */
    public static int getBaiduMapVersion(Context context) {
        return 0;
    }
}
