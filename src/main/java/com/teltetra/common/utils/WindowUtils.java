/*
 * Converts dp to pixels with rounding: at density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, which the
 * cast turns into 21.
 */
package com.teltetra.common.utils;

import android.content.Context;

/**
 * 屏幕工具
 */
public class WindowUtils {
    /**
     * dp转px
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
