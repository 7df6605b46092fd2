// Stand-in for the Baidu map SDK's PoiSearch. The search server cannot be reached here, so every city search answers
// RESULT_NOT_FOUND, through the listener on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener mListener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    /**
     * The option is ignored in this stub, unlike the SDK, which searches its city and keyword.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null)
                    return;
                PoiResult result = new PoiResult();
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                mListener.onGetPoiResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}
