package com.lanlalor.cyclingworld.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 文件下载监听器
 */
public interface OnFileDownListener {

    /**
     * 文件下载成功
     *
     * @param path     文件在网络上的地址
     * @param filePath 文件本地地址
     */
    void onFileDownSuccessful(@NonNull String path, @NonNull String filePath);

    /**
     * 文件下载失败
     *
     * @param path    文件在网络上的地址
     * @param message 失败原因
     */
    void onFileDownError(@NonNull String path, @Nullable String message);
}
