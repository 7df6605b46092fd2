// Stand-in for Qiniu's UpCompletionHandler: told how an upload ended (response: the server's JSON answer, or null).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
