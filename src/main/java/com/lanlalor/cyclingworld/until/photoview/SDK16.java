/*
 * Runs the Runnable on the view's next animation frame through View.postOnAnimation, available
 * from API 16.
 */
package com.lanlalor.cyclingworld.until.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * 4.1以上的使用的SDK
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r); //4.1+
    }
}
