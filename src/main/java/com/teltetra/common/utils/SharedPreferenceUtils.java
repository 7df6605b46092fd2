/*
 * Reads and writes string values in named private SharedPreferences files through one shared
 * instance.
 */
package com.teltetra.common.utils;

import android.content.Context;

/**
 * SharedPreferences工具：按文件名存取字符串
 */
public class SharedPreferenceUtils {
    /**
     * Created eagerly. The object holds no state, so this one instance serves every caller.
     */
    private static SharedPreferenceUtils instance = new SharedPreferenceUtils();

    public static SharedPreferenceUtils getInstance() {
        return instance;
    }

    /**
     * 没有该项时为""
     */
    public String getString(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    public void put(Context context, String fileName, String key, String value) {
        // commit writes to disk before returning, so a getString right afterwards sees the new
        // value.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
