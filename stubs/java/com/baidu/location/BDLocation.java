// Stand-in for the Baidu location SDK's BDLocation: one position fix. LocationClient fills in GPS fixes from a
// recorded track; there is no address lookup here: a fix has an address only where the track gives one, as its
// address and location description, and the city is empty.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    int locType;
    int satelliteNumber;
    float radius;
    boolean hasRadius, hasAltitude, hasSpeed;
    double latitude, longitude, altitude;
    float speed;
    float direction;
    String time;
    String describe;

    public int getLocType() {
        return locType;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public boolean hasRadius() {
        return hasRadius;
    }

    public float getRadius() {
        return radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** Local time of the fix, "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    public boolean hasAltitude() {
        return hasAltitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public boolean hasSpeed() {
        return hasSpeed;
    }

    /** km/h */
    public float getSpeed() {
        return speed;
    }

    /** Heading in degrees clockwise from north. */
    public float getDirection() {
        return direction;
    }

    public boolean hasAddr() {
        return describe != null;
    }

    public String getAddrStr() {
        return describe == null ? "" : describe;
    }

    public String getCity() {
        return "";
    }

    public String getLocationDescribe() {
        return describe == null ? "" : describe;
    }
}
