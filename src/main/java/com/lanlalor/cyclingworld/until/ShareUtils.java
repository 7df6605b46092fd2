/*
 * Wraps the ShareSDK one-key share dialog and third-party account authorization behind app-level
 * callbacks. Each SDK listener result becomes a SharePlatform holding the platform name, posted as
 * a Message to mHandler. handleMessage then routes each code to whichever callback is set: 1, -1
 * and -2 for share success, error and cancel; 2, -4 and -3 for login success, error and cancel.
 * The handler is tied to the constructing thread's Looper, so construct this on a thread that has
 * one, such as the main thread; callbacks then run there.
 */
package com.lanlalor.cyclingworld.until;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.teltetra.utils.LogUtil;

import java.util.HashMap;

public class ShareUtils implements Handler.Callback{
    private Context mContext;
    /**
     * Ids accepted by thirdLogin: 0 for QQ, 1 for WeChat, 2 for Sina Weibo; any other value does
     * nothing.
     */
    public static final int QQ_LOGIN = 0;
    public static final int WECHAT_LOGIN = QQ_LOGIN + 1;
    public static final int SINA_LOGIN = WECHAT_LOGIN + 1;
    private Handler mHandler;
    /**
     * Either callback may be left null; a result that arrives then is dropped in handleMessage.
     */
    public onShareSDKCallBack mOnShareSDKCallBack;
    public onThridLoginCallBack mOnThridLoginCallBack;

    public ShareUtils(Context ctx){
        this.mContext=ctx;
        // Handler(Callback) binds to the current thread's Looper and sends every message back to
        // handleMessage below.
        mHandler=new Handler(this);
        // The SDK is initialized here, so each instance prepares it before share or thirdLogin
        // run.
        ShareSDK.initSDK(mContext);
    }

    /**
     * Platform name strings. The QQ and Wechat fields share names with imported platform classes:
     * in expressions such as QQ.equals the String field is used, while new QQ(...) and type
     * declarations still resolve to the classes.
     */
    public static final String SinaWeibo_2 = "SinaWeibo";
    //QQ空间
    public static final String QZone = "QZone";
    //    腾讯微博
    public static final String TencentWeibo = "TencentWeibo";
    //    易信好友
    public static final String Yixin = "Yixin";
    //    人人
    public static final String Renren = "Renren";
    //    微信好友
    public static final String Wechat = "Wechat";
    //    qq
    public static final String QQ = "QQ";
    //    易信朋友圈
    public static final String YixinMoments = "YixinMoments";
    //    微信朋友圈
    public static final String WechatMoments = "WechatMoments";
    // 豆瓣
    public static final String Douban = "Douban";

    /**
     * 分享 好友
     *
     * @param titleUrl   qq空间标题
     * @param url        当在微信、易信、人人、Facebook、Twitter的sharing类型中进行分享时，可以增加这个字段为图片分享增加一个链接。当在Instagram的sharing类型中进行分享时，这个字段会被忽略
     */
    public void share(boolean silent, String name,
                      View v, String title, String text,
                      String titleUrl, String url) {
        // Each null argument is skipped, so only the supplied fields reach the share content; v
        // supplies a view to capture instead of an image file.
        OnekeyShare oks = new OnekeyShare();
        if (title != null) {
            oks.setTitle(title);
        }
        //封装用于分享的文本，此方法用于分享截图分享
        // 新浪微博不是，setUrl设置什么都显示什么( setText无用)
        //QQ空间
        if (titleUrl != null) {
            oks.setTitleUrl(titleUrl);
        }
        if (text != null) {
            oks.setText(text);
        }
        if (v != null) {
            oks.setViewToShare(v);
        }
        if (url != null) {
            oks.setUrl(url);
        }

        //是否直接分享（true则直接分享省略分享菜单 默认false，false来显示菜单）
        oks.setSilent(false);
        oks.setShareFromQQAuthSupport(false);
        // 指定分享平台，和slient一起使用可以直接分享指定平台
        if (name != null) {
            // name is a platform string such as the constants above or SinaWeibo.NAME.
            oks.setPlatform(name);
        }
        // 是否禁用SSO方式的授权，true禁用后将弹出授权页面，这个参数对微博不生效
        oks.disableSSOWhenAuthorize();
        // Results come back through OneKeyShareCallback and reach the app via mHandler.
        oks.setCallback(new OneKeyShareCallback());
        // 分享内容自定义接口
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        oks.show(mContext);

    }


    // 腾讯QQ好友、QQ空间、微信好友、微信朋友圈；人人网； Facebook好友、时间线、相册；
    // 新浪微博、腾讯微博 、邮件、信息、copy link等
    public void share(boolean silent, String name,
                      String imgPath, boolean isUrl, String qqTitle, String text,
                      String titleUrl, String url) {

        // Same flow as the view-based share, but the image comes from a path or URL and silent is
        // passed through.
        OnekeyShare oks = new OnekeyShare();
        if (qqTitle != null) {
            oks.setTitle(qqTitle);
        }
        //封装用于分享的文本，此方法用于分享截图分享
        // 新浪微博不是，setUrl设置什么都显示什么( setText无用)
        //QQ空间
        if (titleUrl != null) {
            oks.setTitleUrl(titleUrl);
        }
        if (text != null) {
            // For Sina Weibo the url is appended directly to the text with no separator, so text
            // Ride and url u give Rideu; other platforms get the text alone and the url through
            // setUrl.
            if(SinaWeibo.NAME.equals(name)){
                oks.setText(text+url);
            }else {
                oks.setText(text);
            }
        }
        if (imgPath != null) {
            // isUrl decides whether imgPath is a local file path or a remote image URL.
            if (!isUrl) {
                oks.setImagePath(imgPath);
            } else {
                oks.setImageUrl(imgPath);
            }
        }
        if (url != null) {
            oks.setUrl(url);
        }

        //是否直接分享（true则直接分享省略分享菜单 默认false，false来显示菜单）
        oks.setSilent(silent);
        oks.setShareFromQQAuthSupport(false);
        // 指定分享平台，和slient一起使用可以直接分享指定平台
        if (name != null) {
            oks.setPlatform(name);
        }
        oks.setDialogMode();
        // 是否禁用SSO方式的授权，true禁用后将弹出授权页面，这个参数对微博不生效
        oks.disableSSOWhenAuthorize();
        oks.setCallback(new OneKeyShareCallback());
        // 分享内容自定义接口
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        oks.show(mContext);

    }

    private class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            if (QQ.equals(platform.getName())) {

            } else if (SinaWeibo.NAME.equals(platform.getName())) {
            } else if (Wechat.equals(platform.getName())) {

            }
        }

    }


    /**
     * 分享点击监听
     */
    private class OneKeyShareCallback implements PlatformActionListener {
        @Override
        public void onComplete(Platform plat, int arg1,
                               HashMap<String, Object> arg2) {
            // arg2 holds the platform's result data and is only logged here; the app receives just
            // the platform name.
            LogUtil.d(OneKeyShareCallback.this.getClass().getSimpleName(), arg2.toString());
            // 成功后获取分享用户的相应数据
            LogUtil.e("", "--------------------分享成功---------------" + plat.getName());
            SharePlatform sp = new SharePlatform();
            sp.setPlatform(plat.getName());
            Message msg = new Message();
            msg.what = 1;
            msg.obj = sp;
            // sendMessage queues onto the handler's thread, so the app callback runs there
            // whichever thread the SDK reports on.
            mHandler.sendMessage(msg);
        }

        @Override
        public void onError(Platform plat, int action, Throwable t) {
            // Only the platform name is forwarded; the Throwable is printed and not passed on.
            t.printStackTrace();
            // 操作失败的处理代码
            LogUtil.e("", "--------------分享失败--------------" + plat.getName());
            SharePlatform sp = new SharePlatform();
            sp.setPlatform(plat.getName());
            Message msg = new Message();
            msg.what = -1;
            msg.obj = sp;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onCancel(Platform platform, int arg1) {
            // A cancel carries only the platform name, as errors do.
            SharePlatform sp = new SharePlatform();
            sp.setPlatform(platform.getName());
            Message msg = new Message();
            msg.what = -2;
            msg.obj = sp;
            mHandler.sendMessage(msg);
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Codes 1, -1 and -2 come from sharing and 2, -3 and -4 from login; unknown codes are
        // ignored.
        switch (msg.what) {
            case 1:
                if (mOnShareSDKCallBack != null) {
                    SharePlatform sp = (SharePlatform) msg.obj;
                    mOnShareSDKCallBack.onShareOK(sp);
                }
                break;
            case -1:
                if (mOnShareSDKCallBack != null) {
                    SharePlatform sp = (SharePlatform) msg.obj;
                    mOnShareSDKCallBack.onShareError(sp);
                }
                break;
            case -2:
                if (mOnShareSDKCallBack != null) {
                    SharePlatform sp = (SharePlatform) msg.obj;
                    mOnShareSDKCallBack.onShareCancel(sp);
                }
                break;
            case -3:
                if (mOnThridLoginCallBack != null) {
                    SharePlatform sp = (SharePlatform) msg.obj;
                    mOnThridLoginCallBack.onLoginCancel(sp);
                }
                break;
            case -4:
                if (mOnThridLoginCallBack != null) {
                    SharePlatform sp = (SharePlatform) msg.obj;
                    mOnThridLoginCallBack.onLoginError(sp);
                }break;
            case 2:
                if (mOnThridLoginCallBack != null) {
                    SharePlatform sp = (SharePlatform) msg.obj;
                    mOnThridLoginCallBack.onLoginOk(sp);
                }
                break;
        }
        // Returning false lets the Handler run its own handleMessage next; a plain Handler's does
        // nothing, so the message ends here.
        return false;
    }

    public onShareSDKCallBack getmOnShareSDKCallBack() {
        return mOnShareSDKCallBack;
    }

    /**
     * A new callback replaces the old one; messages already queued go to whichever callback is set
     * when they are handled.
     */
    public void setOnShareSDKCallBack(onShareSDKCallBack mOnShareSDKCallBack) {
        this.mOnShareSDKCallBack = mOnShareSDKCallBack;
    }

    public onThridLoginCallBack getmOnThridLoginCallBack() {
        return mOnThridLoginCallBack;
    }

    public void setOnThridLoginCallBack(onThridLoginCallBack mOnThridLoginCallBack) {
        this.mOnThridLoginCallBack = mOnThridLoginCallBack;
    }

    /**
     * 结果回调
     */
    public interface onShareSDKCallBack {
        void onShareCancel(SharePlatform sp);
        void onShareOK(SharePlatform sp);
        void onShareError(SharePlatform sp);

    }

    public interface onThridLoginCallBack{
        void onLoginOk(SharePlatform sp);
        void onLoginError(SharePlatform sp);
        void onLoginCancel(SharePlatform sp);
    }

    /**
     * Each case creates a fresh platform object with its own login listener and calls authorize,
     * which asks only for authorization and shares nothing; results arrive as codes 2, -3 or -4.
     */
    public void thirdLogin(int id) {
        switch (id) {
            case QQ_LOGIN:
                QQ qq = new QQ(mContext);
                qq.setPlatformActionListener(new mPlatformActionListener());
                qq.authorize();//单独授权
                break;
            case WECHAT_LOGIN:
                Wechat wechat = new Wechat(mContext);
                wechat.setPlatformActionListener(new mPlatformActionListener());
                wechat.authorize();
                break;
            case SINA_LOGIN:
                SinaWeibo sina = new SinaWeibo(mContext);
                sina.setPlatformActionListener(new mPlatformActionListener());
                sina.authorize();
                break;

        }
    }

    //三方登录结果回调
    private class mPlatformActionListener implements PlatformActionListener {
        @Override
        public void onCancel(Platform p, int flag) {
            LogUtil.e("", "--------------------取消登录---------------" + p.getName());
            Message msg=new Message();
            SharePlatform sp = new SharePlatform();
            sp.setPlatform(p.getName());
            msg.obj=sp;
            msg.what=-3;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onComplete(Platform p, int flag, HashMap<String, Object> map) {
            // On success, the platform's stored account data supplies the nickname, user id,
            // avatar, gender and token for the app.
            LogUtil.e("", "--------------------登录成功---------------" + p.getName());
            Message msg=new Message();
            SharePlatform sp = new SharePlatform();
            sp.setPlatform(p.getName());
            sp.setNickName(p.getDb().getUserName());
            sp.setUserID(p.getDb().getUserId());
            sp.setHeadPic(p.getDb().getUserIcon());
            sp.setSex(p.getDb().getUserGender());
            sp.setToken(p.getDb().getToken());
            msg.obj=sp;
            msg.what=2;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onError(Platform p, int flag, Throwable arg2) {
            LogUtil.e("", "--------------------登录失败---------------" + p.getName());
            Message msg=new Message();
            SharePlatform sp = new SharePlatform();
            sp.setPlatform(p.getName());
            msg.obj=sp;
            msg.what=-4;
            mHandler.sendMessage(msg);
        }
    }




}
