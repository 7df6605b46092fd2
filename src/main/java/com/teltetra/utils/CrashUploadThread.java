/*
 * Shows the crash notice on a thread of its own.
 */
package com.teltetra.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 崩溃时提示用户程序即将退出：主线程已停在uncaughtException中，所以提示在本线程自己的Looper上显示，
 * 显示时间（约3.5秒）过后Looper结束
 */
final class CrashUploadThread extends Thread {
    private CrashUtils crashUtils;

    CrashUploadThread(CrashUtils crashUtils) {
        this.crashUtils = crashUtils;
        // Marked as a daemon, so this thread alone does not keep the process running.
        setDaemon(true);
    }

    @Override
    public void run() {
        // A Toast needs a Looper on the thread that shows it, and prepare gives this thread one.
        Looper.prepare();
        Toast.makeText(crashUtils.context, "很抱歉，程序出现异常，即将退出", Toast.LENGTH_LONG).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // quit ends the loop below, so run returns.
                Looper.myLooper().quit();
            }
        }, 3500);
        // Blocks here, handling the toast and the delayed quit, until quit is called.
        Looper.loop();
    }
}
