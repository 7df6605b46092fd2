/*
 * Builds the external storage root path with a trailing separator, so callers can append a file
 * name directly.
 */
package com.teltetra.common.utils;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {
    /**
     * 外部存储（SD卡）的根路径，以分隔符结尾
     */
    public static String getSDPATH() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }
}
