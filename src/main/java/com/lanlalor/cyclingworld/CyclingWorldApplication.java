/*
 * Sets up shared app state at startup and exposes it through static members that the rest of the
 * code uses. onCreate fills the static instance, the "user_data" preferences, the screen height
 * and the storage path, then starts the SDKs, the network receiver and the background service.
 * Static helpers such as getUserData and getResPath therefore work only after onCreate has run.
 * All login state is kept in those preferences as string key/value pairs.
 */
package com.lanlalor.cyclingworld;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.baidu.mapapi.SDKInitializer;
import com.lanlalor.cyclingworld.service.CyclingWorldService;
import com.lanlalor.cyclingworld.until.JPushHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.teltetra.broadcast.NetworkBroadcastReceiver;
import com.teltetra.utils.CrashUtils;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：用户数据、缓存目录、各SDK初始化、网络监听，并启动骑行服务
 */
public class CyclingWorldApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static CyclingWorldApplication instance;
    /** 用户数据 */
    public static SharedPreferences sp;
    /** 应用自己的缓存目录（外部存储），下有 DATA 与 tmp */
    public static String basePath;
    public static int SCREEN_HEIGHT;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sp = getSharedPreferences("user_data", MODE_PRIVATE);
        SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;
        // The DATA and tmp folders are created here so that paths built by getResPath already have
        // an existing parent; mkdirs does nothing if a folder is already there.
        basePath = getExternalFilesDir(null).getPath();
        new File(basePath, "DATA").mkdirs();
        new File(basePath, "tmp").mkdirs();

        SDKInitializer.initialize(this);
        JPushInterface.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        CrashUtils.getInstance().init(this);
        // Registered on the application context, so it hears connectivity changes for the whole
        // process rather than for a single screen.
        registerReceiver(new NetworkBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        startService(new Intent(this, CyclingWorldService.class));
    }

    public static CyclingWorldApplication getInstance() {
        return instance;
    }

    /**
     * A key that was never stored comes back as the empty string, not null.
     */
    public static String getUserData(String key) {
        return sp.getString(key, "");
    }

    public static void setUserData(String key, String value) {
        // commit saves synchronously, so the value is on disk by the time this returns.
        sp.edit().putString(key, value).commit();
    }

    /**
     * 极光推送别名设为当前用户
     */
    public void setJpushAlias() {
        // Reads memberId from the preferences, so it must be called after the login reply has
        // stored that key.
        JPushHelper.setJPushAlias(this, getUserData("memberId"));
    }

    /**
     * 退出登录：清空极光推送别名
     */
    public void removeJpushAlias() {
        JPushHelper.setJPushAlias(this, "");
    }

    /**
     * 资源文件保存路径：basePath/tmp/name.扩展名，kindOrUrl 为类型（如 "img"）或下载地址（取其扩展名）
     */
    public static String getResPath(String name, String kindOrUrl) {
        // Example: name "a" with "files/pic.png" gives "pic.png", then "png", so the result is
        // basePath/tmp/a.png. A plain kind such as "img" has neither '/' nor '.'; lastIndexOf
        // returns -1, the +1 turns that into 0, and the whole word is kept.
        String kind = kindOrUrl.substring(kindOrUrl.lastIndexOf('/') + 1);
        kind = kind.substring(kind.lastIndexOf('.') + 1);
        return new File(new File(basePath, "tmp"), name + "." + kind).getPath();
    }
}
