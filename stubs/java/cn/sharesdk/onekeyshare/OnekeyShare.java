// Stand-in for ShareSDK's OnekeyShare (share to a social network). No network can be reached here: show() hands the
// content to the customize callback, logs what would be shared (tag "OnekeyShare") and reports completion to the
// callback it was given.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Unlike ShareSDK, show() opens no dialog and completes synchronously, passing the share
 * parameters as the result; setSilent, setDialogMode, setShareFromQQAuthSupport and
 * disableSSOWhenAuthorize ignore their arguments.
 */
public class OnekeyShare {
    private final Platform.ShareParams mParams = new Platform.ShareParams();
    private String mPlatform;
    private PlatformActionListener mCallback;
    private ShareContentCustomizeCallback mCustomizeCallback;

    public void setTitle(String title) {
        mParams.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        mParams.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        mParams.put("text", text);
    }

    public void setViewToShare(View view) {
        mParams.put("viewToShare", view);
    }

    public void setUrl(String url) {
        mParams.put("url", url);
    }

    public void setImagePath(String imagePath) {
        mParams.put("imagePath", imagePath);
    }

    public void setImageUrl(String imageUrl) {
        mParams.put("imageUrl", imageUrl);
    }

    public void setSilent(boolean silent) {
    }

    public void setShareFromQQAuthSupport(boolean support) {
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setCallback(PlatformActionListener callback) {
        mCallback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCustomizeCallback = callback;
    }

    public void show(Context context) {
        Platform platform = new Platform(context, mPlatform) {
        };
        if (mCustomizeCallback != null)
            mCustomizeCallback.onShare(platform, mParams);
        Log.i("OnekeyShare", "share to " + mPlatform + ": " + mParams);
        if (mCallback != null)
            mCallback.onComplete(platform, Platform.ACTION_SHARE, mParams);
    }
}
