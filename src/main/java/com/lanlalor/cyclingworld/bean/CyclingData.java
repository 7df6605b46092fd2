/*
 * Parcelable record of one location sample (position, altitude, speed, radius, direction, time and
 * address), tagged with a user id and a cycling id so it can travel inside an Intent or Bundle.
 */
package com.lanlalor.cyclingworld.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

public class CyclingData implements Parcelable {

    public String mUserId;
    public long mCyclingId;

    public long mTime;
    public double mLatitude;
    public double mLongitude;
    public double mAltitude;
    public String mAddress;
    /**
     * Serialized separately from mLatitude and mLongitude, and nothing here keeps the two in step.
     */
    public LatLng mLatLng;

    public float mSpeed;
    public float mRadius;
    public String mDate;
    public float mDirection;

    public CyclingData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side and not the other corrupts every field after it.
     */
    protected CyclingData(Parcel in) {
        mUserId = in.readString();
        mCyclingId = in.readLong();
        mTime = in.readLong();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mAltitude = in.readDouble();
        mAddress = in.readString();
        mSpeed = in.readFloat();
        mRadius = in.readFloat();
        mDate=in.readString();
        mDirection = in.readFloat();
        // Read with this class's class loader so the LatLng class can be resolved while
        // unparcelling.
        mLatLng = in.readParcelable(getClass().getClassLoader());
    }

    public static final Creator<CyclingData> CREATOR = new Creator<CyclingData>() {
        @Override
        public CyclingData createFromParcel(Parcel in) {
            return new CyclingData(in);
        }

        @Override
        public CyclingData[] newArray(int size) {
            return new CyclingData[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the record holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserId);
        dest.writeLong(mCyclingId);
        dest.writeLong(mTime);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeDouble(mAltitude);
        dest.writeString(mAddress);
        dest.writeFloat(mSpeed);
        dest.writeFloat(mRadius);
        dest.writeString(mDate);
        dest.writeFloat(mDirection);
        dest.writeParcelable(mLatLng, 1);
    }

}
