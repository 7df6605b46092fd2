/*
 * Shows one cycling activity's detail page and lets the user register for it, comment on it and
 * share it. Details are fetched from the server on creation, on every resume and after a posted
 * comment. onAfterUIRun parses each reply, stores the status, creator and registration fields,
 * loads the returned page into the WebView and sets the action button label. Taps on that button
 * branch on the same stored fields to open a management, registration-detail or registration
 * screen, and users without an access token are sent to login first. Sending a comment and
 * finishing a share each also post a counter request, told apart by opType.
 */
package com.lanlalor.cyclingworld.events;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.teltetra.common.utils.StringUtil;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.bean.ActivityWeb;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.popupwindow.CommentPopwindow;
import com.lanlalor.cyclingworld.popupwindow.ShareIogoPopWindow;
import com.lanlalor.cyclingworld.until.ImageUtils;
import com.lanlalor.cyclingworld.until.SharePlatform;
import com.lanlalor.cyclingworld.until.ShareUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own views and is passed to both popup windows, which is why
 * onClick also handles the share platform ids and the comment send button.
 */
public class ActivityDetileActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private TextView back_text, more_text;
    private RelativeLayout comment_rl;
    private TextView apply_to_text;
    /**
     * Creator flag from the details reply. "1" means the current user started the activity, and
     * "3" marks it as official when registering. It stays null until the first details reply
     * arrives.
     */
    private String createStatus;
    /**
     * Activity phase from the details reply, following the branch comments: "1" not yet open, "2"
     * registering, "3" in progress, "4" finished, "5" cancelled.
     */
    private String status;
    /**
     * Registration flag from the details reply; "1" means the current user has already registered.
     */
    private String applyStatus;
    private ProgressBar progressBar;
    /**
     * Page address exactly as the server returned it. It is used as the share link, while
     * htmlAddress carries the extra mobile_type parameter for the WebView.
     */
    private String SharehtmlAddress;
    private CommentPopwindow popwindow;
    /**
     * Activity id from the launching intent's "id" extra; it keys the details, counter and comment
     * requests.
     */
    private String ID = "";
    /**
     * Comment text read from the popup when send is tapped, kept here so onReLoad can post it
     * after token validation.
     */
    private String text = "";
    private String applyPrice;
    private String disclaimer;
    /**
     * Activity id echoed back in the details reply. It stays null until that reply is parsed, so
     * taps on the comment area and the apply button are ignored before then.
     */
    private String id;
    private String applyId;
    private String actName;
    private ShareIogoPopWindow sharepopupWindow;
    private ShareUtils shareUtils;
    /**
     * Platform name chosen in the share popup, read later inside the asynchronous image callback
     * of share().
     */
    private String share_type;
    private String htmlAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        colorId = Color.WHITE;// 设置颜色
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activitydetile_layout);
        //沉浸状态栏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // On KitKat and above the status bar is made translucent so the layout can draw behind
            // it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        back_text = (TextView) findViewById(R.id.back_text);
        back_text.setOnClickListener(this);
        more_text = (TextView) findViewById(R.id.more_text);
        more_text.setOnClickListener(this);
        // Built once and reused for every share tap.
        sharepopupWindow = new ShareIogoPopWindow(ActivityDetileActivity.this, this);
        apply_to_text = (TextView) findViewById(R.id.apply_to_text);
        apply_to_text.setOnClickListener(this);
        comment_rl = (RelativeLayout) findViewById(R.id.comment_rl);
        comment_rl.setOnClickListener(this);
        // Must be read before activity_details at the end of onCreate, which sends it as the
        // request id.
        ID = getIntent().getStringExtra("id");
        // This first instance is replaced each time the comment area is tapped.
        popwindow = new CommentPopwindow(this, this);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // JavaScript must be on for the page to reach the ActivityWeb bridge that setWebViewSet
        // registers.
        webView.getSettings().setJavaScriptEnabled(true);
        shareUtils = new ShareUtils(this);
        // Share results come back through the inner callback, which counts successful shares on
        // the server.
        shareUtils.setOnShareSDKCallBack(new mOnShareSDKCallBack());
        // First details request; onResume sends another one as soon as the screen becomes visible.
        activity_details();
    }

    @Override
    public void onReLoad(String mark) {
        super.onReLoad(mark);
        if (mark.equals("") || mark == null) {
            return;
        }
        if (mark.equals("activity_comment")) {
            activity_comment(text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                this.finish();
                break;
            case R.id.more_text:
                // Sharing needs a login. Without an access token the user is sent to LoginActivity
                // and the share popup is not shown.
                if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                    ToastUtils.showTextToast(this, "您还尚未登录,请先登录");
                    Intent intent = new Intent(ActivityDetileActivity.this, LoginActivity.class);
                    startActivity(intent);
                    return;

                } else {
                    sharepopupWindow.showAtLocation(more_text, Gravity.NO_GRAVITY, 0, 0);
                }

                break;
            case R.id.comment_rl:
                // Does nothing until the details reply has set id.
                if (null != id && !TextUtils.isEmpty(id)) {
                    if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                        ToastUtils.showTextToast(this, "您还尚未登录,请先登录");
                        Intent intent = new Intent(ActivityDetileActivity.this, LoginActivity.class);
                        startActivity(intent);
                        return;

                    } else {
                        // A fresh popup is built on every tap, so send_btn always reads the text
                        // from the one currently shown.
                        popwindow = new CommentPopwindow(this, this);
                        popwindow.showAtLocation(comment_rl, Gravity.BOTTOM,
                                0, 0);
                        // 设置layout在PopupWindow中显示的位置
                        Timer timer = new Timer();
                        // showKeyboard runs on the Timer's own thread 200 ms later, after the
                        // popup has been shown.
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                popwindow.showKeyboard();
                            }
                        }, 200);
                    }
                }
                break;
            case R.id.apply_to_text:
                // Routing uses the status, createStatus and applyStatus fields from the details
                // reply. For example, with status "2" and any createStatus other than "1",
                // applyStatus "1" opens InfoOtherActivity with applyId, and any other value opens
                // ApplyInfoActivity.
                if (null != id && !TextUtils.isEmpty(id)) {
                    if (status.equals("1")) {
                        ToastUtils.showTextToast(ActivityDetileActivity.this, "报名尚未开始，尽请期待");
                    } else if (status.equals("2")) {// 报名中
                        if (createStatus.equals("1")) {// 我是发起人
                            if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                                ToastUtils.showTextToast(this, "您还尚未登录,请先登录");
                                Intent intent = new Intent(ActivityDetileActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;

                            } else {
                                Intent intent = new Intent(ActivityDetileActivity.this, ManagePeopleActivity.class);
                                intent.putExtra("id", id);
                                // Request code 1000 is not examined in onActivityResult. Coming
                                // back here triggers onResume, which reloads the details anyway.
                                startActivityForResult(intent, 1000);
                            }
                        } else {
                            if (applyStatus.equals("1")) {// 已报名
                                if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                                    ToastUtils.showTextToast(this, "您还尚未登录,请先登录");
                                    Intent intent = new Intent(ActivityDetileActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;

                                } else {
                                    Intent intent = new Intent(ActivityDetileActivity.this, InfoOtherActivity.class);
                                    intent.putExtra("actId", id);
                                    intent.putExtra("ID", applyId);
                                    intent.putExtra("actName", actName);
                                    startActivityForResult(intent, 1000);
                                }
                            } else {// 未报名
                                if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                                    ToastUtils.showTextToast(this, "您还尚未登录,请先登录");
                                    Intent intent = new Intent(ActivityDetileActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                } else {
                                    System.out.println("=====id==========" + id);
                                    // 官方 个人
                                    Intent intent = new Intent(ActivityDetileActivity.this, ApplyInfoActivity.class);
                                    intent.putExtra("id", id);
                                    // Only createStatus "3" is sent as an official activity; every
                                    // other value reaching this branch is sent as private.
                                    if (createStatus.equals("3")) {
                                        intent.putExtra("activityType", "offical");
                                    } else {
                                        intent.putExtra("activityType", "private");
                                    }
                                    // 费用
                                    intent.putExtra("applyPrice", applyPrice);
                                    // 免责声明
                                    intent.putExtra("disclaimer", disclaimer);
                                    startActivityForResult(intent, 1000);
                                }
                            }
                        }
                    } else if (status.equals("3")) {// 进行中
                        // In progress and logged out: the user goes to login without a toast.
                        // Logged in, creators and unregistered users get no action; only
                        // registered users open their registration details.
                        if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                            Intent intent = new Intent(ActivityDetileActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            if (createStatus.equals("1")) {// 我是发起人
                            } else {
                                if (applyStatus.equals("1")) {// 已报名
                                    if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                                        ToastUtils.showTextToast(this, "您还尚未登录,请先登录");
                                        Intent intent = new Intent(ActivityDetileActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        return;

                                    } else {
                                        Intent intent = new Intent(ActivityDetileActivity.this, InfoOtherActivity.class);
                                        intent.putExtra("actId", id);
                                        intent.putExtra("ID", applyId);
                                        intent.putExtra("actName", actName);
                                        startActivityForResult(intent, 1000);
                                    }
                                } else {// 未报名
                                }
                            }
                        }
                    } else if (status.equals("4")) {// 已完成
                        // Finished and cancelled activities route the same way: creators go to
                        // ManagePeopleActivity, registered users to their registration details,
                        // and others get nothing.
                        if (createStatus.equals("1")) {// 我是发起人
                            if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                                ToastUtils.showTextToast(this, "您还尚未登录,请先登录");
                                Intent intent = new Intent(ActivityDetileActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;

                            } else {
                                Intent intent = new Intent(ActivityDetileActivity.this, ManagePeopleActivity.class);
                                intent.putExtra("id", id);
                                startActivityForResult(intent, 1000);
                            }
                        } else {
                            if (applyStatus.equals("1")) {// 已报名
                                if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                                    ToastUtils.showTextToast(this, "您还尚未登录,请先登录");
                                    Intent intent = new Intent(ActivityDetileActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;

                                } else {
                                    Intent intent = new Intent(ActivityDetileActivity.this, InfoOtherActivity.class);
                                    intent.putExtra("actId", id);
                                    intent.putExtra("ID", applyId);
                                    intent.putExtra("actName", actName);
                                    startActivityForResult(intent, 1000);
                                }
                            } else {// 未报名

                            }
                        }
                    } else if (status.equals("5")) {// 已取消
                        if (createStatus.equals("1")) {// 我是发起人
                            if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                                ToastUtils.showTextToast(this, "您还尚未登录,请先登录");
                                Intent intent = new Intent(ActivityDetileActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;

                            } else {
                                Intent intent = new Intent(ActivityDetileActivity.this, ManagePeopleActivity.class);
                                intent.putExtra("id", id);
                                startActivityForResult(intent, 1000);
                            }
                        } else {
                            if (applyStatus.equals("1")) {// 已报名
                                if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                                    ToastUtils.showTextToast(this, "您还尚未登录,请先登录");
                                    Intent intent = new Intent(ActivityDetileActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;

                                } else {
                                    Intent intent = new Intent(ActivityDetileActivity.this, InfoOtherActivity.class);
                                    intent.putExtra("actId", id);
                                    intent.putExtra("ID", applyId);
                                    intent.putExtra("actName", actName);
                                    startActivityForResult(intent, 1000);
                                }
                            } else {// 未报名

                            }
                        }
                    }
                }
                break;
            case R.id.wechat_text:// 微信
                // Each share case records the platform, starts the share and closes the popup.
                // share() completes asynchronously, so it reads share_type only when its image is
                // ready.
                share_type = Wechat.NAME;
                share();
                sharepopupWindow.dismiss();
                break;
            // Empty comments are rejected before any request. The comment is posted only when
            // validationToken accepts, but the comment counter request with opType "2" is sent in
            // either case.
            case R.id.send_btn:
                text = popwindow.getText();
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showTextToast(this, "评论不能为空！");
                    return;
                }
                if (validationToken("activity_comment"))
                    onReLoad("activity_comment");
                activity_ext("2");
                break;
            case R.id.sina_text:// 新浪微博
                share_type = SinaWeibo.NAME;
                share();
                sharepopupWindow.dismiss();
                break;
            case R.id.qq_text:// 腾讯
                share_type = QQ.NAME;
                share();
                sharepopupWindow.dismiss();
                break;
            case R.id.qzone_text:// qzone
                share_type = QZone.NAME;
                share();
                sharepopupWindow.dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * Registers an ActivityWeb bridge, built with the current createStatus, as the page's
     * JavaScript object "obj". It then loads the address, or the app's bundled 404 asset when
     * StringUtil.isNull reports the address missing. Runs on every details reply, so the bridge is
     * rebuilt with the latest createStatus each time.
     */
    private void setWebViewSet(String htmlAddress) {
        ActivityWeb wcn = new ActivityWeb(this,createStatus);
        webView.addJavascriptInterface(wcn, "obj");
        if (!StringUtil.isNull(htmlAddress)) {
            webView.loadUrl(htmlAddress);
        } else {
            webView.loadUrl("file:///android_asset/404.html");
        }
    }


    /**
     * 活动详情
     */
    private void activity_details() {
        // Sends the intent's activity id and the stored access token. The reply reaches
        // onAfterUIRun under action HTTP_ACTIVITY_DETAILS. The clientType map is set on the
        // inherited exchangeBase again before each start.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", ID);
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        // 请求操作
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.1:8080/bike/api/v1/activity/activity_details.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_ACTIVITY_DETAILS");
        HashMap<String, String> maptype = new HashMap<>();
        maptype.put("clientType", "Android");
        exchangeBase.setOtherParameterMap(maptype);
        exchangeBase.start(this, exchangeBean);
    }

    /**
     * 活动分享、评论的计数操作
     */
    private void activity_ext(String type) {
        // opType tells the server which counter to raise: this screen sends "1" after a successful
        // share and "2" when a comment is sent. No access token is included. The HTTP_ACTIVITY_EXT
        // reply matches no success branch in onAfterUIRun, so only a failing code shows anything,
        // as a toast.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("actId", ID);
        map.put("opType", type);
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.1:8080/bike/api/v1/activity/activity_ext.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_ACTIVITY_EXT");
        HashMap<String, String> maptype = new HashMap<>();
        maptype.put("clientType", "Android");
        exchangeBase.setOtherParameterMap(maptype);
        exchangeBase.start(this, exchangeBean);
        // Logs the URL and the post body together, including the activity id and opType.
        Log.e("==请求===", exchangeBean.getUrl()+exchangeBean.getPostContent());
    }

    /**
     * 活动评论
     *
     * @param comment
     */
    private void activity_comment(String comment) {
        // Posts the comment with the activity id and the access token. On success onAfterUIRun
        // closes the popup and reloads the details.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("actId", ID);
        map.put("comment", comment);
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.1:8080/bike/api/v1/activity/activity_comment.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_ACTIVITY_COMMENT");
        HashMap<String, String> maptype = new HashMap<>();
        maptype.put("clientType", "Android");
        exchangeBase.setOtherParameterMap(maptype);
        exchangeBase.start(this, exchangeBean);
    }

    @Override
    public void onParseDataRun(ExchangeBean result) {
        // No extra parsing happens here; responses are handled in onAfterUIRun.
        super.onParseDataRun(result);
    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        // A missing result or callback content returns quietly, and malformed JSON only prints a
        // stack trace, so a failed request leaves the screen as it was.
        if (result == null)
            return;
        if (result.getCallBackContent() == null)
            return;
        try {
            JSONObject json = new JSONObject(result.getCallBackContent());
            String code = json.optString("code", "");
            // Only code "1" counts as success. Any other code shows the server's msg as a toast,
            // which is empty when msg is absent because of the "" default.
            if (code.equals("1")) {
                if (result.getAction().equals("HTTP_ACTIVITY_DETAILS")) {// 活动详情
                    JSONObject datas = json.optJSONObject("datas");
                    if (datas != null) {
                        JSONObject activityDetails = datas.optJSONObject("activityDetails");
                        // optString falls back to "" for every missing key, so status,
                        // createStatus, applyStatus and the other stored fields are non-null after
                        // a successful reply.
                        String endTime = activityDetails.optString("endTime", "");
                        applyPrice = activityDetails.optString("applyPrice", "");
                        String havePeople = activityDetails.optString("havePeople", "");
                        applyStatus = activityDetails.optString("applyStatus", "");
                        String applyStartTime = activityDetails.optString("applyStartTime", "");
                        String applyEndTime = activityDetails.optString("applyEndTime", "");
                        String typeName = activityDetails.optString("typeName", "");
                        String maxPeople = activityDetails.optString("maxPeople", "");
                        String actLeader = activityDetails.optString("actLeader", "");
                        String leaderMobile = activityDetails.optString("leaderMobile", "");
                        disclaimer = activityDetails.optString("disclaimer", "");
                        String routeId = activityDetails.optString("routeId", "");
                        String actIcon = activityDetails.optString("actIcon", "");
                        id = activityDetails.optString("id", "");
                        String content = activityDetails.optString("content", "");
                        String startTime = activityDetails.optString("startTime", "");
                        String sum = activityDetails.optString("sum", "");
                        actName = activityDetails.optString("actName", "");
                        status = activityDetails.optString("status", "");
                        createStatus = activityDetails.optString("createStatus", "");
                        applyId = activityDetails.optString("applyId", "");
                        SharehtmlAddress= activityDetails.optString("htmlAddress", "");
                        // The WebView address gets "&mobile_type=android" appended, so
                        // "page?act=7" loads as "page?act=7&mobile_type=android". Sharing keeps
                        // the unsuffixed address.
                        htmlAddress=SharehtmlAddress+"&mobile_type=android";
                        setWebViewSet(htmlAddress);
                        // The label is chosen from the same status, createStatus and applyStatus
                        // fields that onClick branches on. For status "3" the access token is
                        // checked first, and without one the label is always the not-participated
                        // text.
                        if (status.equals("1")) {
                            apply_to_text.setText("报名尚未开始，敬请期待");
                        } else if (status.equals("2")) {// 报名中
                            if (createStatus.equals("1")) {
                                apply_to_text.setText("查看报名信息");
                            } else {
                                if (applyStatus.equals("1")) {// 已报名
                                    apply_to_text.setText("查看我的报名详情");
                                } else {// 未报名
                                    apply_to_text.setText("我要报名");
                                }
                            }
                        } else if (status.equals("3")) {// 进行中
                            if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                                apply_to_text.setText("您未参加此活动");
                            } else {
                                if (createStatus.equals("1")) {
                                    apply_to_text.setText("查看报名信息");
                                } else {
                                    if (applyStatus.equals("1")) {// 已报名
                                        apply_to_text.setText("查看我的报名详情");
                                    } else {// 未报名
                                        apply_to_text.setText("您未参加此活动");
                                    }
                                }
                            }
                        } else if (status.equals("4")) {
                            if (createStatus.equals("1")) {
                                apply_to_text.setText("查看报名信息");
                            } else {
                                if (applyStatus.equals("1")) {// 已报名
                                    apply_to_text.setText("查看我的报名详情");
                                } else {// 未报名
                                    apply_to_text.setText("您未参加此活动");
                                }
                            }
                        } else if (status.equals("5")) {
                            // For a cancelled activity every non-creator gets the not-participated
                            // label, whatever applyStatus says.
                            if (createStatus.equals("1")) {
                                apply_to_text.setText("查看报名信息");
                            } else {
                                apply_to_text.setText("您未参加此活动");
                            }
                        }
                    }
                } else if (result.getAction().equals("HTTP_ACTIVITY_COMMENT")) {// 活动评论
                    JSONObject datas = json.optJSONObject("datas");
                    // After a posted comment the popup closes, the soft keyboard is hidden and a
                    // message to reloadHandler fetches the details again.
                    popwindow.dismiss();
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    reloadHandler.sendEmptyMessage(0);
                }
            } else {
                String msg = json.optString("msg", "");
                ToastUtils.showTextToast(this, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the screens started with request code 1000 are not examined here; the
        // reload in onResume refreshes the state instead.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The Handler is created while the activity is constructed, so it is bound to that thread's
     * looper. Each message, whatever its content, restarts the details request there.
     */
    Handler reloadHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            activity_details();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the details every time the screen comes to the foreground, including the first
        // start. Together with the call in onCreate, a launch therefore sends the details request
        // twice.
        reloadHandler.sendEmptyMessage(0);
    }

    /**
     * 分享
     */
    private void share() {
        // Builds the share text from actName as set by the latest details reply.
        final String content="官方活动 "+actName+"，诚邀参加！";
        // Glide decodes the app logo as a 300 by 300 bitmap in the background and delivers it to
        // onResourceReady, where it is saved as a file under the "share" "img" resource path.
        Glide.with(this).load(R.mipmap.logo_icon).asBitmap().override(300, 300)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        String path = ImageUtils.saveFile(bitmap, CyclingWorldApplication.getResPath("share", "img"));
                        // The share starts only if saving produced a path, and it passes the
                        // unsuffixed page address as both link arguments. An empty path means
                        // nothing is shared and no message is shown.
                        if (!TextUtils.isEmpty(path)) {
                            shareUtils.share(true, share_type, path, false, "骑行+官方活动", content,
                                    SharehtmlAddress, SharehtmlAddress);
                        }
                    }
                });
    }

    /**
     * Receives ShareUtils results. A successful share is counted on the server with opType "1" and
     * confirmed by a toast; a cancel does nothing, and an error shows a failure toast.
     */
    private class mOnShareSDKCallBack implements ShareUtils.onShareSDKCallBack {

        @Override
        public void onShareOK(SharePlatform sp) {
            activity_ext("1");
            ToastUtils.showTextToast(getApplicationContext(), "分享成功");
        }

        @Override
        public void onShareCancel(SharePlatform sp) {
        }

        @Override
        public void onShareError(SharePlatform sp) {
            ToastUtils.showTextToast(getApplicationContext(), "分享失败");
        }

    }

}
