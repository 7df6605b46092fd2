/*
 * Keeps one static Toast, so each new message cancels the one before it instead of queueing behind
 * it.
 */
package com.teltetra.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具：新的提示替换正在显示的提示
 */
public class ToastUtils {
    private static Toast toast;

    public static void showTextToast(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
