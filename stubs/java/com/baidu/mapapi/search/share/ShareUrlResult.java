// Stand-in for the Baidu map SDK's ShareUrlResult: the link a share-URL request produced.
package com.baidu.mapapi.search.share;

import com.baidu.mapapi.search.core.SearchResult;

public class ShareUrlResult extends SearchResult {
    private final String mUrl;

    ShareUrlResult(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
