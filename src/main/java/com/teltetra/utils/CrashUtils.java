/*
 * Handles uncaught exceptions for the whole process once init() installs it as the default
 * handler, keeping the handler that was there before. On a crash it starts CrashUploadThread,
 * gathers the app version and Build fields, and writes them with the stack trace to a log file in
 * filePath or the crash folder on external storage. It then waits three seconds and kills the
 * process. One shared instance holds the context, path and collected info.
 */
package com.teltetra.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.teltetra.common.utils.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/***
 * 程序崩溃相关类
 *
 *
 */
public class CrashUtils implements UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";
    /**
     * Created with the class, so getInstance always returns this one object, and the private
     * constructor stops others from being made.
     */
    private static CrashUtils instance = new CrashUtils();
    Context context;

    /**
     * Filled by collectDeviceInfo with versionName, versionCode and one entry per readable Build
     * field; a repeated call overwrites entries that have the same name.
     */
    private Map deviceInfo = new HashMap();

    private String filePath;

    /**
     * The handler in place before init(); it is called only when uncaughtException receives a null
     * throwable.
     */
    private UncaughtExceptionHandler defaultHandler;

    // 保证只有一个CrashHandler实例
    private CrashUtils() {
    }

    /**
     * 保存错误日志
     * @param ex
     * @return
     */
    private String saveCrashLog(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        // Each deviceInfo entry becomes one key=value line ahead of the stack traces; the casts
        // hold because collectDeviceInfo stores only strings.
        Iterator it = deviceInfo.entrySet().iterator();
        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // After the full trace of ex, each cause in the chain is printed again with its own trace.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        sb.append(writer.toString());
        long timestamp = System.currentTimeMillis();
        String fileName = null;
        try {
            String time = DateUtils.getCurrentTimeString("yyyy-MM-dd-HH-mm-ss");
            // Gives names of the form crash-yyyy-MM-dd-HH-mm-ss-<millis>.log; the millisecond part
            // keeps two crashes in the same second apart.
            fileName = "crash-" + time + "-" + timestamp + ".log";
            // Nothing is written unless external storage is mounted.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String path;
                // A path set through setFilePath or init is used as given and joined straight to
                // the file name, so it needs a trailing separator.
                if (filePath != null && !filePath.equals("")) {
                    path = filePath;
                } else {
                    path = Environment.getExternalStorageDirectory()
                            + File.separator + "crash/";
                }
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(path + fileName);
                fos.write(sb.toString().getBytes());
                fos.close();
            }
        } catch (Exception e) {
            // Any failure while writing is logged, and null is returned instead of a name.
            Log.e(TAG, "an error occured while writing file...", e);
            fileName = null;
        }
        return fileName;
    }

    public static CrashUtils getInstance() {
        return instance;
    }

    /**
     * 收集设备参数信息
     * @param ctx
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (NameNotFoundException e) {
            Log.e(TAG, "an error occured when collect package info", e);
        }
        // Build's fields are read as statics with get(null); a field that throws, for example on a
        // null value's toString, is logged and skipped without stopping the loop.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                Log.d(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e(TAG, "an error occured when collect crash info", e);
            }
        }
    }

    public void init(Context context) {
        init(context, null);
    }

    public void init(Context context, String filePath) {
        // A null or empty path keeps any path set earlier through setFilePath.
        if (filePath != null && !filePath.equals("")) {
            setFilePath(filePath);
        }
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 错误日志保存路径(默认为sd卡的crash目录)
     * @param filePath
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /*
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        boolean result = false;
        if (ex == null) {
            result = false;
        } else {
            // For a non-null throwable the upload thread starts first; device info is then
            // collected and the log written on the crashing thread.
            new CrashUploadThread(this).start();
            collectDeviceInfo(context);
            saveCrashLog(ex);
            result = true;
        }
        // Only a null throwable with a saved handler is passed on; every other case, including a
        // null throwable without a saved handler, pauses for three seconds and then kills the
        // process.
        if (!result && defaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {

            // Sleep一会后结束程序
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e(TAG, "error : ", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
