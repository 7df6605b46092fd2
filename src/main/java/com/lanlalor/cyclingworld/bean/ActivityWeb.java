/*
 * Bridge whose public methods are exposed to a WebView's JavaScript through @JavascriptInterface.
 * Each call starts a native screen from mContext and passes the id it received as an intent extra.
 * createStatus, fixed at construction, decides which people list havePeople opens. headImgUrl
 * checks for a stored access_token before opening a member's page.
 */
package com.lanlalor.cyclingworld.bean;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.events.ApplyPeopleActivity;
import com.lanlalor.cyclingworld.events.CommentsActivity;
import com.lanlalor.cyclingworld.events.ManagePeopleActivity;
import com.lanlalor.cyclingworld.mine.HisCyclingsActivity;
import com.lanlalor.cyclingworld.mine.InsureActivity;
import com.lanlalor.cyclingworld.mine.RoadDetileActivity;

public class ActivityWeb {

    private static final String TAG = "ActivityWeb";
    private Context mContext;
    /**
     * The constructor always replaces this initial value. The value must be non-null, because
     * havePeople calls equals on it.
     */
    private String createStatus = "3";

    public ActivityWeb(Context mContext, String createStatus) {
        this.mContext = mContext;
        this.createStatus = createStatus;
    }

    /**
     * 有几人
     */
    @JavascriptInterface
    public void havePeople(String actId) {
        // Only "1" opens ManagePeopleActivity; "3" and every other value open ApplyPeopleActivity
        // with the same id extra.
        if (createStatus.equals("3")) {
            Intent intent = new Intent(mContext, ApplyPeopleActivity.class);
            intent.putExtra("id", actId);
            mContext.startActivity(intent);
        } else if (createStatus.equals("1")) {
            Intent intent = new Intent(mContext, ManagePeopleActivity.class);
            intent.putExtra("id", actId);
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, ApplyPeopleActivity.class);
            intent.putExtra("id", actId);
            mContext.startActivity(intent);
        }
    }

    /**
     * 路片预览的点击事件
     */
    @JavascriptInterface
    public void routeBook(String routeId) {
        Intent intent = new Intent(mContext, RoadDetileActivity.class);
        intent.putExtra("routeId", routeId);
        intent.putExtra("flag", "activity");
        mContext.startActivity(intent);

    }

    /**
     * 免责声明
     */
    @JavascriptInterface
    public void disclaimer(String actId) {
        Intent intent = new Intent(mContext, InsureActivity.class);
        // The received argument is sent under the description extra, together with a fixed title
        // meaning disclaimer.
        intent.putExtra("description", actId);
        intent.putExtra("title", "免责声明");
        mContext.startActivity(intent);
    }

    /**
     * 活动评论
     */
    @JavascriptInterface
    public void activityComment(String actId) {
        Intent intent = new Intent(mContext, CommentsActivity.class);
        intent.putExtra("actId", actId);
        mContext.startActivity(intent);

    }

    @JavascriptInterface
    public void headImgUrl(String memberId) {
        // TextUtils.isEmpty treats both a null and an empty token as logged out. Such users get a
        // toast and LoginActivity with come_from=Activity instead of the member page.
        if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
            ToastUtils.showTextToast(mContext, "请先登录");
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("come_from", "Activity");
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, HisCyclingsActivity.class);
            intent.putExtra("memberId", memberId);
            mContext.startActivity(intent);
        }

    }
}
