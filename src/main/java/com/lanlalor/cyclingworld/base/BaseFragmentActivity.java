/*
 * Base for fragment screens. It tints the status bar and handles the part of every server reply
 * that is shared, using the inherited exchangeBase. onCreate gives exchangeBase a clientType
 * parameter and request type "3", and builds the loading dialog and the forced-offline popup.
 * onAfterUIRun reads the JSON code of each reply: on success it stores login or refreshed tokens,
 * or clears data on logout; on error codes it shows the offline popup, opens login, or asks for
 * new tokens. After a successful login or token refresh it calls onReLoad, which subclasses
 * override to do their own follow-up.
 */
package com.lanlalor.cyclingworld.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.teltetra.fg.FGBaseFragmentActivity;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.popupwindow.GpsTipsPopupWindow;
import com.lanlalor.cyclingworld.view.base.LoadingProgressDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描  述：FragmentActivity 的基类，同 BaseActivity（设置沉浸、接口返回处理、加载框、token处理）
 */
public class BaseFragmentActivity extends FGBaseFragmentActivity {

    /**
     * Looked up in onCreate and used as the anchor view when the offline popup is shown.
     */
    public RelativeLayout close_rl;
    private LoadingProgressDialog loadingProgressDialog;
    private GpsTipsPopupWindow popupWindow;
    /** 状态栏颜色：0 默认 text_blue，-1 不设置，其他为颜色资源 */
    public int colorId = 0;
    /**
     * Passed to onReLoad after a login or token refresh; this class only ever gives it the empty
     * string.
     */
    private String mark = "";
    /**
     * Created with the thread that builds the activity, and the message content is ignored: any
     * message sent here starts a token refresh.
     */
    Handler refresh_tokenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HashMap<String, String> map = new HashMap<>();
            // The stored refresh token goes into the POST body. The reply comes back under action
            // "HTTP_TOKEN" and is handled in onAfterUIRun.
            map.put("refresh_token", CyclingWorldApplication.getUserData("refresh_token"));
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/refresh/token.do?");
            exchangeBean.setPostContent(Common.getPostContent(map));
            exchangeBean.setAction("HTTP_TOKEN");
            exchangeBase.setRequestType("3");
            exchangeBase.start(BaseFragmentActivity.this, exchangeBean);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, String> otherParameterMap = new HashMap<String, String>();
        otherParameterMap.put("clientType", "Android");
        // Every request made through exchangeBase carries clientType=Android.
        exchangeBase.setOtherParameterMap(otherParameterMap);
        exchangeBase.setRequestType("3");
        if (colorId == 0) {
            this.setTitleBarType(R.color.text_blue);
        } else if (colorId == -1) {

        } else {
            this.setTitleBarType(colorId);
        }
        close_rl = (RelativeLayout) this.findViewById(R.id.close_rl);
        loadingProgressDialog = new LoadingProgressDialog(this);
        this.setLoadingDialog(loadingProgressDialog);
        // Built once and reused. Its two buttons are routed to mOnClickListener below.
        popupWindow = new GpsTipsPopupWindow(this, mOnClickListener, "下线通知：您的账号在其他设备已经登录，如非本人操作，则密码可能已泄露，建议您修改密码！");
        popupWindow.setOkText("退出", "重新登录");
    }

    /**
     * 设置颜色
     */
    public void setTitleBarType(int colorID) {
        // Tinting needs API 19 or later; on older versions the status bar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(colorID);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucent-status bit, and AND with its complement clears only
            // that bit, so the window's other flags stay as they were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onParseDataRun(ExchangeBean result) {
        super.onParseDataRun(result);
        // This null check protects only the log line; onAfterUIRun reads the result without such a
        // check.
        if (result != null && result.getCallBackContent() != null) {
            Log.e("接口返回值：", result.getCallBackContent().toString());
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        // Status -1 is treated as no network, and the reply body is not parsed.
        if (result.getStatus() == -1) {
            ToastUtils.showTextToast(this, "当前无网络");
        } else {
            try {
                JSONObject json = new JSONObject(result.getCallBackContent());
                String code = json.optString("code", "");
                // "1" is success; what happens next depends on the action the request was sent
                // with.
                if (code.equals("1")) {
                    if (result.getAction().equals("login")) {
                        JSONObject data = json.optJSONObject("datas");
                        CyclingWorldApplication.setUserData("push_key", data.optString("push_key", ""));
                        CyclingWorldApplication.setUserData("memberId", data.optString("member_id", ""));
                        CyclingWorldApplication.setUserData("access_token", data.optString("access_token", ""));
                        CyclingWorldApplication.setUserData("refresh_token", data.optString("refresh_token", ""));
                        CyclingWorldApplication.setUserData("expires_in", data.optString("expires_in", ""));
                        // The time of this login in milliseconds, saved as text.
                        CyclingWorldApplication.setUserData("Last_update_time", System.currentTimeMillis() + "");
                        // Must come after memberId is stored, because setJpushAlias reads memberId
                        // from the preferences.
                        CyclingWorldApplication.getInstance().setJpushAlias();
                        onReLoad(mark);
                    } else if (result.getAction().equals("HTTP_TOKEN")) {
                        JSONObject data = json.optJSONObject("datas");
                        // Only the two tokens and the timestamp change; memberId and push_key keep
                        // the values stored at login.
                        CyclingWorldApplication.setUserData("access_token", data.optString("access_token", ""));
                        CyclingWorldApplication.setUserData("refresh_token", data.optString("refresh_token", ""));
                        CyclingWorldApplication.setUserData("Last_update_time", System.currentTimeMillis() + "");
                        onReLoad(mark);
                    } else if (result.getAction().equals("HTTP_LOGOUT")) {
                        // Local data is cleared only when the reply carries a datas object.
                        if (json.optJSONObject("datas") != null) {
                            //清空本地信息，退出主页面
                            clearUserData();
                            Intent intent = new Intent(this, MainActivity.class);
                            // The extra marks this start of MainActivity as a logout.
                            intent.putExtra("flag", "LoginOut");
                            startActivity(intent);
                        }
                    }
                } else {
                    if (code.equals("403")) {
                        // 403 shows the forced-offline popup, centred and anchored on close_rl.
                        popupWindow.showAtLocation(close_rl, Gravity.CENTER, 0, 0);
                    } else if (code.equals("404")) {
                        ToastUtils.showTextToast(this, "帐号已过期，请重新登录");
                        startActivity(new Intent(this, LoginActivity.class));
                    } else if (code.equals("402") || code.equals("401") && result.getAction().equals("HTTP_TOKEN")) {
                        startActivity(new Intent(this, LoginActivity.class));
                    } else if (code.equals("401")) {
                        // Any other 401 posts to refresh_tokenHandler. A successful refresh lands
                        // in the HTTP_TOKEN branch, which then calls onReLoad.
                        refresh_tokenHandler.sendEmptyMessage(0);
                    } else {
                        // Every other code shows the server's msg text as a toast.
                        ToastUtils.showTextToast(this, json.optString("msg"));
                    }
                }
            } catch (JSONException e) {
                // A body that is not valid JSON is only printed; the user sees nothing.
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing by default; subclasses override it to act once a session has been restored by
     * login or token refresh.
     */
    public void onReLoad(String mark) {

    }

    /**
     * Clears login, token, account and map-line keys. It leaves idcard, mobile and the
     * emergency-contact keys, which the popup's exit button clears in addition.
     */
    private void clearUserData() {
        CyclingWorldApplication.setUserData("loginName", "");
        CyclingWorldApplication.setUserData("password", "");
        CyclingWorldApplication.setUserData("push_key", "");
        CyclingWorldApplication.setUserData("memberId", "");
        CyclingWorldApplication.setUserData("access_token", "");
        CyclingWorldApplication.setUserData("refresh_token", "");
        CyclingWorldApplication.setUserData("accountNo", "");
        CyclingWorldApplication.setUserData("accountName", "");
        CyclingWorldApplication.setUserData("mapline1", "");
        CyclingWorldApplication.setUserData("mapline2", "");
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Full sign-out after being forced offline: clears personal fields as well,
                // removes the push alias link, then opens the login screen.
                case R.id.cancle_text:  //退出
                    popupWindow.dismiss();
                    clearUserData();
                    CyclingWorldApplication.setUserData("idcard", "");
                    CyclingWorldApplication.setUserData("mobile", "");
                    CyclingWorldApplication.setUserData("urgMobile", "");
                    CyclingWorldApplication.setUserData("urgName", "");
                    // 清空极光与此用户关联
                    CyclingWorldApplication.getInstance().removeJpushAlias();
                    startActivity(new Intent(BaseFragmentActivity.this, LoginActivity.class));
                    break;
                // Logs in again with the saved loginName and password. The reply, under action
                // "login", refreshes the stored tokens in onAfterUIRun and then calls onReLoad.
                case R.id.ok_text:  //重新登录
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("loginName", CyclingWorldApplication.getUserData("loginName"));
                    map.put("password", CyclingWorldApplication.getUserData("password"));
                    ExchangeBean exchangeBean = new ExchangeBean();
                    exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikemem/login.do?");
                    exchangeBean.setPostContent(Common.getPostContent(map));
                    exchangeBean.setAction("login");
                    exchangeBase.start(BaseFragmentActivity.this, exchangeBean);
                    popupWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
}
