/*
 * Mutable record of one ride's ids, start and end times, duration field, file path and two status
 * codes. @IntDef annotations limit the status arguments to the declared constants at lint time.
 */
package com.lanlalor.cyclingworld.bean;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CyclingFlag {


    public String mUserId;
    public long mCyclingId;
    public long mCyclingStartTime;
    public long mCyclingEndTime;
    public int time;
    public String mFilePath;

    public static final int STATUS_CYCLING_PASUE = 0;
    public static final int STATUS_CYCLING_START = 1;
    public static final int STATUS_CYCLING_END = -1;

    /**
     * SOURCE retention means these checks exist only for lint; the public fields can still be
     * given any int at run time.
     */
    @IntDef({STATUS_CYCLING_PASUE, STATUS_CYCLING_START, STATUS_CYCLING_END})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CyclingStatus {

    }

    /**
     * Java's default of 0 means a new CyclingFlag starts as STATUS_CYCLING_PASUE, and mDataStatus
     * likewise starts as DATA_STATUS_ERROR.
     */
    @CyclingStatus
    public int mCyclingStatus;
    public void setCyclingStatus(@CyclingStatus int status) {
        this.mCyclingStatus = status;
    }

    @CyclingStatus
    public int getCyclingStatus() {
        return this.mCyclingStatus;
    }

    public static final int DATA_STATUS_ERROR = 0;
    public static final int DATA_STATUS_SUCCESSFUL = 1;
    public static final int DATA_STATUS_UPLOAD_SUCCESSFUL = 2;

    @IntDef({DATA_STATUS_ERROR, DATA_STATUS_SUCCESSFUL, DATA_STATUS_UPLOAD_SUCCESSFUL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DataStatus {

    }

    @DataStatus
    public int mDataStatus;

    public void setDataStatus(@DataStatus int status) {
        this.mDataStatus = status;
    }

    @DataStatus
    public int getDataStatus() {
        return this.mDataStatus;
    }

}
