/*
 * Exposes methods to JavaScript running in an Android WebView page, each marked with
 * @JavascriptInterface. getUserInfo builds a JSON credential object only while an access token is
 * stored, and returns "" otherwise. isLogin reuses getUserInfo and, on that empty result, calls
 * login to open LoginActivity for a result. The context given at construction must be an Activity
 * whenever login runs, because login casts it.
 */
package com.lanlalor.cyclingworld.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.until.DataUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 给H5提供的方法（JS调用）
 */
public class JavaScriptInterface {
    /**
     * Cast to Activity in login, so constructing this with an application or service context fails
     * only once a login is triggered.
     */
    private Context context;
    /**
     * The request code passed to startActivityForResult, so the hosting Activity must check for
     * this value in its result handling.
     */
    public static final int CODE_COMMUNITY = 153;

    public JavaScriptInterface(Context context) {
        this.context = context;
    }

    /**
     * 获取用户名和密码
     */
    @JavascriptInterface
    public String getUserInfo() {
        String userInfo = "";

        // A null or empty access token counts as logged out and leaves the result as "".
        if (!TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
            JSONStringer js = new JSONStringer();

            try {
                js.object();

                // The login name is URL-encoded using the GBK charset, and the password is sent as
                // its MD5 hash rather than as plain text.
                String name = URLEncoder.encode(CyclingWorldApplication.getUserData("loginName"), "GBK");
                String pwd = DataUtils.getMD5Hash(CyclingWorldApplication.getUserData("password"));

                js.key("username").value(name);
                js.key("password").value(pwd);

                js.endObject();

            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            userInfo = js.toString();
        }

        return userInfo;
    }

    /**
     * 检查是否登录
     */
    @JavascriptInterface
    public String isLogin() {
        String userInfo = getUserInfo();

        // An empty string is the only signal of a missing token, and it immediately opens the
        // login screen.
        if ("".equals(userInfo)) {
            login();
            userInfo = "";
        }

        return userInfo;
    }

    /**
     * 调转登录界面
     */
    @JavascriptInterface
    public void login() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("flag", LoginActivity.FLAG_COMMUNITY_LOGIN);
        ((Activity) context).startActivityForResult(intent, CODE_COMMUNITY);
    }
}
