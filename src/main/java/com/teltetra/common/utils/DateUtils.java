/*
 * Formats the current time with a new SimpleDateFormat on each call, so no formatter is ever
 * shared between threads.
 */
package com.teltetra.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {
    /**
     * 按pattern格式化当前时间
     */
    public static String getCurrentTimeString(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
