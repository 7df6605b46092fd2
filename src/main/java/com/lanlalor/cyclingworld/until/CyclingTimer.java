/*
 * A single shared stopwatch counting ride seconds. A java.util.Timer thread increments time every
 * second. It then posts a message to a Handler, which reformats the bound TextView on the
 * Handler's thread, and calls the listener directly on the timer thread. startTimer resets the
 * count, while resumeTime continues it. pasueTimer and stopTimer cancel the timer but keep the
 * count.
 */
package com.lanlalor.cyclingworld.until;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 骑行计时器
 */
public class CyclingTimer implements Handler.Callback {
    private static final String TAG = "CyclingTimer";
    private static CyclingTimer instance;

    private Timer mTimer;
    private int time;
    private TextView mTextView;
    /**
     * The Handler binds to the Looper of the thread that first creates the instance, so that
     * thread needs a Looper and receives the text updates.
     */
    private Handler mHandler = new Handler(this);

    private final int ACTION_TIME = 1;
    private boolean isStart = false;
    private OnTimeChangeListener mOnTimeChangeListener;

    private CyclingTimer() {
        mTimer = new Timer();
    }

    public static CyclingTimer getInstance() {

        if (instance == null) {
            instance = new CyclingTimer();
        }
        return instance;
    }

    public void setTimeText(TextView textView) {
        this.mTextView = textView;
        mTextView.setText(formatTime());
    }

    public void startTimer() {
        // Resets only when not running, so calling start during a run does nothing.
        if (!isStart) {
            time = 0;
            resumeTime();
        }
    }

    public void resumeTime() {
        if (!isStart) {
            isStart = true;
            mTimer = new Timer();
            // First tick after 1000 ms, then every 1000 ms.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    time++;
                    mHandler.sendEmptyMessage(ACTION_TIME);
                    // The listener runs on the Timer thread, not the Handler's.
                    if (mOnTimeChangeListener != null)
                        mOnTimeChangeListener.onTimeChange(time);
                }
            }, 1000, 1000);
        }
    }

    /**
     * Discards the timer so resumeTime can build a new one; the count is kept.
     */
    public void pasueTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        isStart = false;
    }

    /**
     * Also drops the listener. The count stays until the next startTimer.
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();

        }
        this.mOnTimeChangeListener = null;
        isStart = false;
    }

    public void removeText() {
        this.mTextView = null;
    }

    public int getTime() {
        return time;
    }

    /**
     * Lets a caller restore a count before resumeTime, which does not reset it.
     */
    public void setStartTime(int time) {
        this.time = time;
    }

    /**
     * Splits seconds into two-digit fields: 3725 gives 01:02:05. Hours above 99 print more digits.
     */
    private String formatTime() {
        int hour = this.time / 3600;
        int min = (this.time - hour * 3600) / 60;
        int s = this.time - hour * 3600 - min * 60;
        DecimalFormat decimalFormat = new DecimalFormat("00");
        String localTime_hour = decimalFormat.format(hour);
        String localTime_min = decimalFormat.format(min);
        String localTime_second = decimalFormat.format(s);
        return localTime_hour + ":" + localTime_min + ":" + localTime_second;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (mTextView != null)
            mTextView.setText(formatTime());
        // Returning false lets the Handler's own handleMessage also run.
        return false;
    }

    public void setOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
        this.mOnTimeChangeListener = onTimeChangeListener;
    }

    public interface OnTimeChangeListener {
        void onTimeChange(int time);
    }

}
