// Stand-in for the Baidu location SDK's LocationClient (the phone's positioning). start() plays back a recorded
// track: the file named by the system property "cyclingworld.track", one fix a line as
// "latitude, longitude, altitude, speed km/h[, address]" (blank lines and lines starting with # are skipped; the
// optional address is what the location service would describe the place as, else the fix has none). Each fix reaches
// the listeners on the main looper as a GPS fix (type 61, 8 satellites, radius 10 m) stamped with the phone's clock
// time (in the host, the looper's clock: see robolectric.properties); the next one
// follows a scan span later (a span under 1000 ms means a single fix). The track is played once; stop() pauses it and
// start() resumes. Without the property (or an unreadable file) there are no fixes.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    public static final String TRACK_PROPERTY = "cyclingworld.track";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private List<String[]> mTrack;
    private int mNext;
    private BDLocation mLast;
    private boolean mStarted;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mStarted || mNext >= mTrack.size())
                return;
            BDLocation fix = fix(mTrack.get(mNext++));
            for (BDLocationListener l : new ArrayList<>(mListeners))
                l.onReceiveLocation(fix);
            int span = mOption.getScanSpan();
            if (mStarted && span >= 1000)
                mHandler.postDelayed(this, span);
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public LocationClientOption getLocOption() {
        return mOption;
    }

    public void start() {
        if (mStarted)
            return;
        mStarted = true;
        if (mTrack == null)
            mTrack = readTrack();
        mHandler.post(mTick);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mTick);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** No coordinate systems are told apart here: the fix comes back unchanged. */
    public static BDLocation getBDLocationInCoorType(BDLocation location, String coorType) {
        return location;
    }

    private BDLocation fix(String[] f) {
        double[] p = {Double.parseDouble(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3])};
        BDLocation l = new BDLocation();
        l.locType = BDLocation.TypeGpsLocation;
        l.satelliteNumber = 8;
        l.hasRadius = true;
        l.radius = 10;
        l.latitude = p[0];
        l.longitude = p[1];
        l.hasAltitude = true;
        l.altitude = p[2];
        l.hasSpeed = true;
        l.speed = (float) p[3];
        if (f.length > 4)
            l.describe = f[4];
        // Heading is worked out as the bearing from the previous fix, and is 0 on the first fix;
        // the real SDK reports a measured heading. A move from (0, 0) to (0, 1) gives 90.
        if (mLast != null) {
            double lat1 = Math.toRadians(mLast.latitude), lat2 = Math.toRadians(p[0]);
            double dLng = Math.toRadians(p[1] - mLast.longitude);
            double bearing = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(lat2),
                    Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
            l.direction = (float) ((bearing + 360) % 360);
        }
        l.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis()));
        mLast = l;
        return l;
    }

    private static List<String[]> readTrack() {
        List<String[]> track = new ArrayList<>();
        String path = System.getProperty(TRACK_PROPERTY);
        if (path == null || path.isEmpty())
            return track;
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                track.add(line.split("\\s*,\\s*", 5));
            }
        } catch (IOException e) {
            Log.e("LocationClient", "track " + path + " unreadable", e);
        }
        return track;
    }
}
