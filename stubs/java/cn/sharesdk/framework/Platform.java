// Stand-in for ShareSDK's Platform (one social network). No network's app or sign-in page exists here, so
// authorize() reports the sign-in cancelled to the listener.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final String mName;
    private final PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;

    protected Platform(Context context, String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void authorize() {
        if (mListener != null)
            mListener.onCancel(this, ACTION_AUTHORIZING);
    }

    /** What is about to be shared, as OnekeyShare hands it to a ShareContentCustomizeCallback. */
    public static class ShareParams extends HashMap<String, Object> {
    }
}
