/*
 * Base fragment that sets up each screen's network client, status bar tint and loading dialog, and
 * handles in one place every server reply about login tokens. A subclass calls
 * validationToken(mark) before a protected request. If the stored token has aged past expires_in,
 * a refresh request is posted through refresh_tokenHandler, and its reply comes back through
 * onAfterUIRun. After a successful login or refresh, onAfterUIRun stores the new tokens in
 * CyclingWorldApplication user data and calls onReLoad with the saved mark, so the subclass can
 * repeat its work. Server codes 401, 402, 403 and 404 instead lead to a token refresh, the login
 * screen or the forced-logout popup.
 */
package com.lanlalor.cyclingworld.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.teltetra.common.utils.StringUtil;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.teltetra.fg.FGBaseFragment;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.popupwindow.GpsTipsPopupWindow;
import com.lanlalor.cyclingworld.view.base.LoadingProgressDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends FGBaseFragment {

    /**
     * Root view of the subclass's layout. It is the anchor for the forced-logout popup, so it must
     * be assigned before any reply with code 403 arrives.
     */
    public View v;

    private LoadingProgressDialog loadingProgressDialog;

    /**
     * Status bar color resource read in onCreate. -1 leaves the status bar alone, 0 selects
     * R.color.text_blue, and any other value is passed on as a color resource id. A subclass must
     * set it before onCreate runs for it to take effect.
     */
    public int colorId = -1;
    private GpsTipsPopupWindow popupWindow;
    public int pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every request sent through this fragment's exchangeBase carries clientType=Android as an
        // extra parameter.
        HashMap<String, String> otherParameterMap = new HashMap<>();
        otherParameterMap.put("clientType", "Android");
        exchangeBase.setOtherParameterMap(otherParameterMap);
        exchangeBase.setRequestType("3");
        if (colorId == 0) {
            setTitleBarType(R.color.text_blue);
        } else if (colorId != -1) {
            setTitleBarType(colorId);
        }
        // The dialog is created here and also handed to the base class through setLoadingDialog;
        // showDialog and hideDialog below use this same instance.
        loadingProgressDialog = LoadingProgressDialog.createDialog(getActivity());
        setLoadingDialog(loadingProgressDialog);
        exchangeBase.setRequestType("3");
        // Built once per fragment with mOnClickListener, which handles its two buttons. It is
        // shown only when a reply carries code 403.
        popupWindow = new GpsTipsPopupWindow(getActivity(), mOnClickListener, "下线通知：您的账号在其他设备已经登录，如非本人操作，则密码可能已泄露，建议您修改密码！");
        popupWindow.setOkText("退出", "重新登录");

    }

    /**
     * On KitKat and later, makes the status bar translucent and paints a tinted view behind it in
     * the given color resource. On older versions it does nothing.
     */
    public void setTitleBarType(int colorID) {
        // 4.4版本及以上沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        // 创建状态栏的管理实例
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
            // 激活状态栏
            tintManager.setStatusBarTintEnabled(true);
            // 设置一个颜色给系统栏
            tintManager.setStatusBarTintResource(colorID);// 通知栏所需颜色
        }
    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS on the host activity's window. The attributes must be
     * written back with setAttributes before the change takes effect. The fragment must be
     * attached, since getActivity() is dereferenced.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onParseDataRun(ExchangeBean result) {
        super.onParseDataRun(result);
        if (result != null && result.getCallBackContent() != null) {
            // 返回内容可能含有令牌，只记录长度
            Log.e("接口返回值：", "length=" + result.getCallBackContent().toString().length());
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        // Status -1 from the exchange layer is treated as no network and shows a toast. Any other
        // status has its body parsed as JSON and dispatched on the string field code; a missing
        // code reads as an empty string, so no branch runs.
        if (result.getStatus() == -1) {
            ToastUtils.showTextToast(getActivity(), "当前无网络");
        } else {
            try {
                JSONObject json = new JSONObject(result.getCallBackContent());
                String code = json.optString("code", "");
                if (code.equals("1")) {
                    // Successful login: the returned tokens, member id and push key are stored.
                    // Last_update_time is set to the current time in milliseconds so that
                    // validationToken ages the token from now. The push alias is registered before
                    // the subclass reloads.
                    if (result.getAction().equals("login")) {
                        JSONObject data = json.optJSONObject("datas");
                        String expires_in = data.optString("expires_in", "");
                        String refresh_token = data.optString("refresh_token", "");
                        String push_key = data.optString("push_key", "");
                        String access_token = data.optString("access_token", "");
                        String member_id = data.optString("member_id", "");

                        CyclingWorldApplication.setUserData("push_key", push_key);
                        CyclingWorldApplication.setUserData("memberId", member_id);
                        CyclingWorldApplication.setUserData("access_token", access_token);
                        CyclingWorldApplication.setUserData("refresh_token", refresh_token);
                        CyclingWorldApplication.setUserData("expires_in", expires_in);
                        CyclingWorldApplication.setUserData("Last_update_time", System.currentTimeMillis() + "");
                        CyclingWorldApplication.getInstance().setJpushAlias();

                        onReLoad(mark);
                    } else if (result.getAction().equals("HTTP_TOKEN")) {
                        JSONObject data = json.optJSONObject("datas");
                        String access_token = data.optString("access_token", "");
                        String refresh_token = data.optString("refresh_token", "");
                        CyclingWorldApplication.setUserData("access_token", access_token);
                        CyclingWorldApplication.setUserData("refresh_token", refresh_token);
                        CyclingWorldApplication.setUserData("Last_update_time", System.currentTimeMillis() + "");
                        onReLoad(mark);
                    }

                } else if (code.equals("403")) {
                    // Forced logout: the popup lets the user either log in again with the stored
                    // credentials or clear the session.
                    popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                } else if (code.equals("402") || code.equals("401") && result.getAction().equals("HTTP_TOKEN")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));

                } else if (code.equals("404")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));

                } else if (code.equals("401")) {
                    // Any other 401 starts a token refresh, whose reply returns here with action
                    // HTTP_TOKEN.
                    refresh_tokenHandler.sendEmptyMessage(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates the fragment. The message content is ignored: each message sends one refresh request
     * with the stored refresh_token, tagged HTTP_TOKEN so that onAfterUIRun can recognise the
     * reply.
     */
    Handler refresh_tokenHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            HashMap<String, String> map = new HashMap<>();
            map.put("refresh_token", CyclingWorldApplication.getUserData("refresh_token"));
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/refresh/token.do?");
            exchangeBean.setPostContent(Common.getPostContent(map));
            exchangeBean.setAction("HTTP_TOKEN");
            exchangeBase.setRequestType("3");
            exchangeBase.start(BaseFragment.this, exchangeBean);
        }
    };
    /**
     * Sends a login request with the stored loginName and password, tagged login, so its reply is
     * handled in onAfterUIRun like a manual login.
     */
    Handler reloginHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            HashMap<String, String> map = new HashMap<>();
            map.put("loginName", CyclingWorldApplication.getUserData("loginName"));
            map.put("password", CyclingWorldApplication.getUserData("password"));
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikemem/login.do?");
            exchangeBean.setPostContent(Common.getPostContent(map));
            exchangeBean.setAction("login");
            exchangeBase.setRequestType("3");
            exchangeBase.start(BaseFragment.this, exchangeBean);
            HashMap<String, String> otherParameterMap = new HashMap<>();
            otherParameterMap.put("clientType", "Android");
        }
    };

    /**
     * Hook for subclasses, called after a login or token refresh succeeds, with the mark last
     * passed to validationToken. The base version does nothing.
     */
    public void onReLoad(String mark) {

    }

    /**
     * Both methods do nothing if the dialog was never created, that is, before onCreate has run.
     */
    public void showDialog() {
        if (loadingProgressDialog != null) {
            loadingProgressDialog.show();
        }
    }

    public void hideDialog() {
        if (loadingProgressDialog != null) {
            loadingProgressDialog.hide();
        }
    }

    /**
     * Returns true when StringUtil.isNull reports the stored access_token as not null. Otherwise
     * it opens LoginActivity as a side effect and returns false.
     */
    public boolean isLogin() {
        boolean result = true;
        if (!StringUtil.isNull(CyclingWorldApplication.getUserData("access_token"))) {
            result = true;
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            result = false;
        }
        return result;
    }

    /**
     * Tag of the request waiting on token validation. Each validationToken call overwrites it, so
     * only the latest caller's mark reaches onReLoad.
     */
    private String mark = "";

    /**
     * Returns true only when a token is stored and still fresh. Age is measured in whole seconds:
     * with Last_update_time 5,000,500 ms and the clock at 12,000,000 ms, 12,000 - 5,000 = 7,000 s.
     * That is valid for expires_in 7200, but for expires_in 7000 a refresh is posted and false is
     * returned.
     */
    public boolean validationToken(String mark) {
        this.mark = mark;
        boolean result = false;
        if (isLogin()) {
            if (CyclingWorldApplication.getUserData("Last_update_time") != null && !(TextUtils.isEmpty(CyclingWorldApplication.getUserData("Last_update_time")))) {
                long Last_update_time = Long.parseLong(CyclingWorldApplication.getUserData("Last_update_time"));
                // expires_in must hold a decimal number of seconds, because parseLong throws
                // NumberFormatException on an empty or non-numeric value.
                long expires_in = Long.parseLong(CyclingWorldApplication.getUserData("expires_in"));
                if (System.currentTimeMillis() / 1000 - Last_update_time / 1000 < expires_in) {
                    result = true;
                } else {
                    result = false;
                    refresh_tokenHandler.sendEmptyMessage(0);
                }
            } else {
                // A token exists but no update time was ever stored, so the user is sent to log in
                // and false is returned.
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }

        } else {
            // When isLogin fails it has already opened LoginActivity. A refresh request is still
            // posted here, and false is returned.
            refresh_tokenHandler.sendEmptyMessage(0);
        }
        return result;

    }

    /**
     * Handles the two forced-logout popup buttons. ok_text logs in again with the stored loginName
     * and password and closes the popup. cancle_text clears the stored credentials, tokens and
     * profile fields to empty strings, removes the push alias and opens LoginActivity.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ok_text:
                    HashMap<String, String> map = new HashMap<>();
                    map.put("loginName", CyclingWorldApplication.getUserData("loginName"));
                    map.put("password", CyclingWorldApplication.getUserData("password"));
                    ExchangeBean exchangeBean = new ExchangeBean();
                    exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikemem/login.do?");
                    exchangeBean.setPostContent(Common.getPostContent(map));
                    exchangeBean.setAction("login");
                    exchangeBase.setRequestType("3");
                    exchangeBase.start(BaseFragment.this, exchangeBean);
                    popupWindow.dismiss();
                    break;
                case R.id.cancle_text:
                    popupWindow.dismiss();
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
                    CyclingWorldApplication.setUserData("idcard", "");
                    CyclingWorldApplication.setUserData("mobile", "");
                    CyclingWorldApplication.setUserData("urgMobile", "");
                    CyclingWorldApplication.setUserData("urgName", "");
                    CyclingWorldApplication.getInstance().removeJpushAlias();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                    break;
            }
        }
    };

}
