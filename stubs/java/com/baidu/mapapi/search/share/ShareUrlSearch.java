// Stand-in for the Baidu map SDK's ShareUrlSearch. The short-link server cannot be reached here, so a location share
// answers a map marker URL built from the location, name and description, through the listener on the main looper.
package com.baidu.mapapi.search.share;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class ShareUrlSearch {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetShareUrlResultListener mListener;

    public static ShareUrlSearch newInstance() {
        return new ShareUrlSearch();
    }

    public void setOnGetShareUrlResultListener(OnGetShareUrlResultListener listener) {
        mListener = listener;
    }

    public boolean requestLocationShareUrl(LocationShareURLOption option) {
        final ShareUrlResult result = new ShareUrlResult("http://api.map.baidu.com/marker?location="
                + option.mLocation.latitude + "," + option.mLocation.longitude
                + "&title=" + Uri.encode(option.mName) + "&content=" + Uri.encode(option.mSnippet) + "&output=html");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null)
                    mListener.onGetLocationShareUrlResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}
