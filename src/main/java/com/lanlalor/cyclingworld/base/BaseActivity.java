/*
 * Base activity that screens extend to get a tinted translucent status bar, a shared loading
 * dialog, keyboard hiding on taps outside a text field, and the server replies that keep a session
 * alive. Requests go out through the inherited exchangeBase as an ExchangeBean, and its action
 * string ("login", "HTTP_TOKEN" or "HTTP_LOGOUT") is read back in onAfterUIRun to decide what to
 * store. A subclass calls validationToken with a mark before a protected request; when the saved
 * token is stale a refresh is posted, and a successful reply hands the mark to onReLoad so the
 * subclass can retry. Tokens and credentials live in CyclingWorldApplication user data, which
 * these methods read and overwrite.
 */
package com.lanlalor.cyclingworld.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.teltetra.WWBaseAppCompatActivity;
import com.teltetra.common.utils.StringUtil;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.popupwindow.GpsTipsPopupWindow;
import com.lanlalor.cyclingworld.view.base.LoadingProgressDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描  述：负责基本工作（设置沉浸、接口控制、加载框、token处理）
 */
public class BaseActivity extends WWBaseAppCompatActivity {


    /**
     * Looked up by id in onCreate from whatever content the window holds at that moment; public so
     * subclasses can use it.
     */
    public RelativeLayout close_rl ;
    private  LoadingProgressDialog loadingProgressDialog;
    private GpsTipsPopupWindow popupWindow;
    /**
     * Read once in onCreate: 0 picks the default blue tint, -1 skips tinting, and any other value
     * is used as a color resource id, so a subclass must set it before super.onCreate runs.
     */
    public int colorId =0;
    /**
     * Set by validationToken and passed to onReLoad after a successful login or token refresh, so
     * the subclass knows which request to repeat.
     */
    private String mark="";
    /**
     * Created with the no-argument Handler constructor while the activity is built, so requests
     * posted here start on that thread's looper. It sends the saved refresh token, and the reply
     * comes back in onAfterUIRun under the action "HTTP_TOKEN".
     */
    Handler refresh_tokenHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HashMap<String, String> map = new HashMap<>();
            map.put("refresh_token", CyclingWorldApplication.getUserData("refresh_token"));
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/refresh/token.do?");
            exchangeBean.setPostContent(Common.getPostContent(map));
            exchangeBean.setAction("HTTP_TOKEN");
            // Request type 3 is set again here, the same value onCreate sets.
            exchangeBase.setRequestType("3");
            exchangeBase.start(BaseActivity.this, exchangeBean);
        }
    };
    /**
     * Logs in again with the stored name and password; the reply is handled as action "login",
     * which saves fresh tokens and calls onReLoad.
     */
    Handler reloginHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HashMap<String, String> map = new HashMap<>();
            map.put("loginName", CyclingWorldApplication.getUserData("loginName"));
            map.put("password", CyclingWorldApplication.getUserData("password"));
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikemem/login.do?");
            exchangeBean.setPostContent(Common.getPostContent(map));
            exchangeBean.setAction("login");
            HashMap<String, String> otherParameterMap = new HashMap<String, String>();
            otherParameterMap.put("clientType", "Android");
            exchangeBase.start(BaseActivity.this, exchangeBean);
        }
    };
    /**
     * Sends the current access token to the logout endpoint; local data is cleared only when the
     * reply handled as "HTTP_LOGOUT" carries a datas object.
     */
    Handler loginoutHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HashMap<String, String> map = new HashMap<>();
            map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/member/logout.do?");
            exchangeBean.setPostContent(Common.getPostContent(map));
            exchangeBean.setAction("HTTP_LOGOUT");
            exchangeBase.start(BaseActivity.this, exchangeBean);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every request from this activity carries clientType=Android and request type 3, because
        // both are set on the shared exchangeBase before any request starts.
        HashMap<String, String> otherParameterMap = new HashMap<String, String>();
        otherParameterMap.put("clientType", "Android");
        exchangeBase.setOtherParameterMap(otherParameterMap);
        exchangeBase.setRequestType("3");
        if(colorId==0){
            this.setTitleBarType(R.color.text_blue);
        }else if(colorId==-1){

        }else{
            this.setTitleBarType(colorId);
        }
        close_rl= (RelativeLayout) this.findViewById(R.id.close_rl);
        loadingProgressDialog=new LoadingProgressDialog(this);
        this.setLoadingDialog(loadingProgressDialog);
        // The popup is built once here and shown later whenever a reply has code 403; its two
        // buttons are routed to mOnClickListener.
        popupWindow = new GpsTipsPopupWindow(this,mOnClickListener,"下线通知：您的账号在其他设备已经登录，如非本人操作，则密码可能已泄露，建议您修改密码！");
        popupWindow.setOkText("退出","重新登录");
    }
    public void showDialog(){
        // The dialog only exists after onCreate, so calls made before that do nothing.
        if(loadingProgressDialog!=null){
            loadingProgressDialog.show();
        }
    }
    public void hideDialog(){
        // Dismisses only a dialog that is showing, so repeated calls are harmless.
        if(loadingProgressDialog!=null&&loadingProgressDialog.isShowing()){
            loadingProgressDialog.dismiss();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * 设置颜色
     */
    public void setTitleBarType(int colorID) {
        // Both steps need KitKat or later: the translucent flag lets content draw under the status
        // bar, and the tint manager then paints that area with the given color resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(colorID);
        }
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only FLAG_TRANSLUCENT_STATUS is toggled; OR sets it and AND with its complement clears
        // it, leaving every other window flag as it was.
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
        // Logs the raw reply at error level after the superclass has parsed it; nothing is logged
        // when the reply or its content is null.
        if (result != null) {
            if (result.getCallBackContent() != null) {
                Log.e("接口返回值：",result.getCallBackContent().toString());
            }
        }
    }
    @Override
    public void onAfterUIRun(ExchangeBean result) {

        super.onAfterUIRun(result);
        // Status -1 means the request could not reach the network, so only a toast is shown and
        // the body is not parsed.
        if (result.getStatus() == -1) {
            ToastUtils.showTextToast(this, "当前无网络");
        } else {
            try {
                JSONObject json = new JSONObject(result.getCallBackContent());
                String code = json.optString("code", "");
                // Code "1" is success, and the action chosen when the request was built decides
                // which fields are saved.
                if (code.equals("1")) {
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
                        CyclingWorldApplication.setUserData("expires_in",expires_in);
                        // The save time is stored in milliseconds while expires_in is in seconds;
                        // validationToken converts before comparing the two.
                        CyclingWorldApplication.setUserData("Last_update_time",System.currentTimeMillis()+"");
                        System.out.println("==relogin=====access_token updated======");
                        // The push alias is renewed before onReLoad so it matches the member who
                        // just logged in.
                        CyclingWorldApplication.getInstance().setJpushAlias();
                        onReLoad(mark);
                    }else if (result.getAction().equals("HTTP_TOKEN")) {
                        // A refresh replaces only the access and refresh tokens and the save time;
                        // expires_in keeps the value stored at login.
                        JSONObject data = json.optJSONObject("datas");
                        String access_token = data.optString("access_token", "");
                        String refresh_token = data.optString("refresh_token", "");
                        CyclingWorldApplication.setUserData("access_token", access_token);
                        CyclingWorldApplication.setUserData("refresh_token", refresh_token);
                        CyclingWorldApplication.setUserData("Last_update_time", System.currentTimeMillis()+"");
                        System.out.println("==HTTP_TOKEN=====access_token updated======");
                        onReLoad(mark);
                    } else if (result.getAction().equals("HTTP_LOGOUT")) {
                        JSONObject datas = json.optJSONObject("datas");
                        if(datas != null){
                            //清空本地信息，退出主页面
                            CyclingWorldApplication.setUserData("loginName", "");
                            CyclingWorldApplication.setUserData("password","");
                            CyclingWorldApplication.setUserData("push_key", "");
                            CyclingWorldApplication.setUserData("memberId","");
                            CyclingWorldApplication.setUserData("access_token","");
                            CyclingWorldApplication.setUserData("refresh_token", "");
                            CyclingWorldApplication.setUserData("accountNo", "");
                            CyclingWorldApplication.setUserData("accountName","");
                            CyclingWorldApplication.setUserData("mapline1","");
                            CyclingWorldApplication.setUserData("mapline2","");
                            // The "LoginOut" extra tells MainActivity that this start follows a
                            // logout.
                            Intent intent = new Intent(BaseActivity.this, MainActivity.class);
                            intent.putExtra("flag", "LoginOut");
                            startActivity(intent);
                        }
                    }
                } else {
                    if (code.equals("403")) {
                        // Code 403 is treated as the account being signed in elsewhere: the popup
                        // lets the user clear local data or log in again.
                        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    } else if (code.equals("404")) {
                        ToastUtils.showTextToast(this,"帐号已过期，请重新登录");
                        startActivity(new Intent(this, LoginActivity.class));
                    } else if (code.equals("402") || code.equals("401") && result.getAction().equals("HTTP_TOKEN")) {
                        startActivity(new Intent(this, LoginActivity.class));
                    }else if (code.equals("401")) {
                        // Any other 401 means the access token was rejected, so a refresh is
                        // posted; if it succeeds, onReLoad repeats the request named by mark.
                        refresh_tokenHandler.sendEmptyMessage(0);
                    }else {
                        ToastUtils.showTextToast(this, json.optString("msg"));
                    }
                }
            } catch (JSONException e) {
                // A body that is not JSON is only printed; no toast is shown and onReLoad is not
                // called.
                e.printStackTrace();
            }
        }
    }

    //判断是否登陆
    public boolean isLogin() {
        // An access token that is neither null nor empty counts as logged in; otherwise
        // LoginActivity is opened as a side effect before returning false.
        if(!StringUtil.isNull(CyclingWorldApplication.getUserData("access_token"))){
            return true;
        } else {
            Intent intent=new Intent(this,LoginActivity.class);
            this.startActivity(intent);
            return false;
        }
    }
    public boolean validationToken(String mark){
        // The mark is saved first, so a refresh that starts in any branch below can report it to
        // onReLoad.
        this.mark=mark;
        if(isLogin()){
            // Without a save time the token age cannot be worked out, so the user is sent to log
            // in.
            if(CyclingWorldApplication.getUserData("Last_update_time")==null || TextUtils.isEmpty(CyclingWorldApplication.getUserData("Last_update_time"))){
                Intent intent=new Intent(this,LoginActivity.class);
                this.startActivity(intent);
                return false;
            }else{
                // Both times are cut to whole seconds before subtracting. Example: saved at
                // 5,000,000 ms gives 5,000 s, and now at 12,000,000 ms gives 12,000 s, so the age
                // is 7,000 s; with expires_in 7200 this returns true, and at 13,000,000 ms the age
                // of 8,000 s posts a refresh instead.
                if((System.currentTimeMillis()/1000)-(Long.parseLong(CyclingWorldApplication.getUserData("Last_update_time"))/1000)<Long.parseLong(CyclingWorldApplication.getUserData("expires_in"))) {
                    return true;
                }else{
                    refresh_tokenHandler.sendEmptyMessage(0);
                    return false;
                }
            }
        }else{
            // isLogin has already opened LoginActivity here, and a refresh is still posted with
            // whatever refresh token is stored.
            refresh_tokenHandler.sendEmptyMessage(0);
            return false;
        }
    }


    /**
     * Empty hook that subclasses override to repeat the request named by mark once a new token has
     * been saved.
     */
    public void onReLoad(String mark){

    }

    @Override
    protected void onDestroy() {
        // peekDecorView returns the decor view only if it already exists, so the keyboard is
        // hidden without building a view during teardown.
        View view = this.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        super.onDestroy();
    }

    /**
     * 触摸事件的监听
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked, and the event is always passed on so the
        // tap still reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * 判定是否需要隐藏
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        // Returns true only when the focused view is an EditText and the touch lies outside it.
        // Example: a field at left 100 with width 200 spans 100 to 300, so a tap at x 350 hides
        // the keyboard; the bounds are exclusive, so a tap exactly at x 100 also counts as
        // outside.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top
                    && ev.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
    /**
     * 隐藏键盘
     */
    private void HideSoftInput(IBinder token) {
        // A view without a window returns a null token, and then nothing is done.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Handles the two buttons of the 403 popup, which is built in onCreate.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.cancle_text:  //取消
                    // Leaving clears more stored fields than the logout reply does, including
                    // identity and emergency contact entries, and also removes the push alias
                    // before opening the login screen.
                    popupWindow.dismiss();
                    CyclingWorldApplication.setUserData("loginName", "");
                    CyclingWorldApplication.setUserData("password","");
                    CyclingWorldApplication.setUserData("push_key", "");
                    CyclingWorldApplication.setUserData("memberId","");
                    CyclingWorldApplication.setUserData("access_token","");
                    CyclingWorldApplication.setUserData("refresh_token", "");
                    CyclingWorldApplication.setUserData("accountNo", "");
                    CyclingWorldApplication.setUserData("accountName","");
                    CyclingWorldApplication.setUserData("mapline1","");
                    CyclingWorldApplication.setUserData("mapline2","");
                    CyclingWorldApplication.setUserData("idcard","");
                    CyclingWorldApplication.setUserData("mobile","");
                    CyclingWorldApplication.setUserData("urgMobile","");
                    CyclingWorldApplication.setUserData("urgName","");
                    // 清空极光与此用户关联
                    CyclingWorldApplication.getInstance().removeJpushAlias();
                    intent = new Intent(BaseActivity.this, LoginActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ok_text:  //确定
                    // Logs in again with the saved credentials; the reply is handled as "login" in
                    // onAfterUIRun, which saves new tokens and calls onReLoad with the last mark.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("loginName", CyclingWorldApplication.getUserData("loginName"));
                    map.put("password", CyclingWorldApplication.getUserData("password"));
                    ExchangeBean exchangeBean = new ExchangeBean();
                    exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikemem/login.do?");
                    exchangeBean.setPostContent(Common.getPostContent(map));
                    exchangeBean.setAction("login");
                    exchangeBase.start(BaseActivity.this, exchangeBean);
                    popupWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
}
