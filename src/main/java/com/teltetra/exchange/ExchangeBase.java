/*
 * Sends network requests for a caller and returns the results on the thread this Handler was
 * created on, which is usually the main thread. start() picks a Context and the listener from the
 * caller and posts message 1 with a clone of the bean. handleMessage then calls beforeThreadRun
 * and launches a MyThread. That thread performs the request chosen by requestType, calls
 * onParseDataRun on itself and posts message 3, which handleMessage hands to onAfterUIRun. The
 * running flag set by start() and cleared by stop() decides at both hand-offs whether the listener
 * gets the work or only onCancelLoad.
 */
package com.teltetra.exchange;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltetra.WWBaseActivity;
import com.teltetra.WWBaseAppCompatActivity;
import com.teltetra.WWBaseFragment;
import com.teltetra.WWBaseFragmentActivity;
import com.teltetra.WWBaseTabActivity;
import com.teltetra.broadcast.NetworkBroadcastReceiver;
import com.teltetra.common.utils.NetWorkUtils;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.utils.LogUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

/**
 * 智能发送和接收数据的基类
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class ExchangeBase extends Handler {
    /**
     * Counts requests begun by start() whose result message (what 3) has not yet been handled; it
     * rises in start() and falls only in handleMessage case 3, whether the request succeeded or
     * not.
     */
    private int connectCount;
    /**
     * One listener per instance: each successful start() replaces it, so results of earlier
     * requests still in flight are delivered to the newest caller.
     */
    IExchangeListener listener;
    /**
     * 上下文环境
     */
    private Context context;
    /**
     * 请求方式1.get 2.post 3.urlConnectionPost 4.fileform请求 5.https
     */
    String requestType = "";

    /**
     * 附加属性参数
     */
    HashMap otherParameterMap;
    /**
     * Checked both before the worker is started and when its result arrives, so after stop() the
     * listener gets onCancelLoad with the bean's action instead of the work or the data.
     */
    private boolean running;
    private String netPrompt = "当前网络不可用";

    public int getConnectCount() {
        return connectCount;
    }

    public String getRequestType() {
        return requestType;
    }

    public class MyThread extends Thread {
        private ExchangeBean bean = null;

        public MyThread(ExchangeBean bean) {
            this.bean = bean;
        }

        @Override
        public void run() {
            // A thread interrupted before its work begins returns at once, so it sends no result
            // message.
            if (Thread.currentThread().isInterrupted())
                return;
            if (bean != null) {
                try {

                    // The request kind is read from the shared requestType when the thread runs,
                    // not when start() was called, so a later setRequestType affects threads that
                    // have not yet reached this point.
                    if (requestType.equals("1")) {
                        // 1 请求方式 get
                        bean.setCallBackContent(NetWorkUtils
                                .requestByGet(bean.getUrl(),
                                        otherParameterMap));
                    } else if (requestType.equals("2")) {
                        // 2 请求方式post
                        bean.setCallBackContent(NetWorkUtils.requestByPost(
                                bean.getUrl(), bean.getPostContent(),
                                otherParameterMap));
                    } else if (requestType.equals("3")) {
                        // 3 请求方式URLConnectionPost
                        bean.setCallBackContent(NetWorkUtils
                                .requestURLConnectionPost(bean.getUrl(),
                                        bean.getPostContent(),
                                        otherParameterMap));
                    } else if (requestType.equals("4")) {
                        // 4 文件请求方式fileform
                        HashMap<String, String> paramMap = new HashMap<String, String>();
                        // For form uploads the post content travels as the single text field
                        // jsonStr, next to the files in the bean's fileMap.
                        paramMap.put("jsonStr", bean.getPostContent());
                        bean.setCallBackContent(NetWorkUtils.requestForm(
                                bean.getUrl(), paramMap, bean.getFileMap()));
                    } else if (requestType.equals("5")) {
                        // 5 https
                        bean.setCallBackContent(NetWorkUtils.requestHttps(bean
                                .getUrl()));
                    } else {
                        // Any unknown value, including the default empty string, marks the bean as
                        // failed (-1) without making a network call.
                        bean.setStatus(-1);
                        LogUtil.e("ExchangeBase", "error code:004");
                    }
                } catch (SocketTimeoutException e) {
                    bean.setStatus(-1);
                    e.printStackTrace();
                } catch (IOException e) {
                    bean.setStatus(-1);
                    e.printStackTrace();
                } catch (Exception e) {
                    bean.setStatus(-1);
                    e.printStackTrace();
                }
                // Called on this worker thread after both success and failure; the listener tells
                // them apart by getStatus() returning -1.
                listener.onParseDataRun(bean);
                // 交给主线程处理
                Message msg = new Message();
                msg.what = 3;
                msg.obj = bean;
                ExchangeBase.this.sendMessage(msg);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            ExchangeBean bean = (ExchangeBean) msg.obj;
            switch (msg.what) {
                // Message 1 is sent only by start(); it runs beforeThreadRun and falls through, so
                // the case 2 code launches the request. A message 2 on its own starts a request
                // without that callback.
                case 1:
                    // request data
                    listener.beforeThreadRun();
                    // fall through
                case 2:
                    // 用线程来向网络请求数据
                    if (running) {
                        new MyThread(bean).start();
                    } else {
                        listener.onCancelLoad(bean.getAction());
                    }
                    break;
                case 3:
                    connectCount--;
                    // 通知主程序
                    if (running) {
                        listener.onAfterUIRun(bean);
                    } else {
                        listener.onCancelLoad(bean.getAction());
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setNetPrompt(String netPrompt) {
        this.netPrompt = netPrompt;
    }

    public void setOtherParameterMap(HashMap otherParameterMap) {
        this.otherParameterMap = otherParameterMap;
    }

    /**
     * @param requestType
     *            请求方式1.get 2.post 3.urlConnectionPost 4.fileform请求
     */
    public void setRequestType(String requestType) {
        // A null argument keeps the previous request type.
        if (requestType != null) {
            this.requestType = requestType;
        }
    }

    /**
     * The first matching class gives the Context used for the no-network toast, a fragment
     * supplies its activity, and setContext is the fallback; with none of these the call only logs
     * error 001.
     */
    public void start(Object obj, ExchangeBean bean) {
        Context context;
        if (obj instanceof WWBaseActivity) {
            context = (WWBaseActivity) obj;
        } else if (obj instanceof WWBaseFragment) {
            context = ((WWBaseFragment) obj).getActivity();
        } else if (obj instanceof WWBaseFragmentActivity) {
            context = (WWBaseFragmentActivity) obj;
        } else if (obj instanceof WWBaseTabActivity) {
            context = (WWBaseTabActivity) obj;
        } else if (obj instanceof WWBaseAppCompatActivity) {
            context = (WWBaseAppCompatActivity) obj;
        } else if (this.context != null) {
            context = this.context;
        } else {
            LogUtil.e("ExchangeBase", "error code:001");
            return;
        }

        // NetworkBroadcastReceiver keeps the network state in a static string; while it reports no
        // network the request is dropped after the toast, and no listener method is called.
        if (NetworkBroadcastReceiver.NETWORK_STATE
                .equals("ACTION_NO_NETWORK")) {
            LogUtil.e("ExchangeBase", "error code:002");
            ToastUtils.showTextToast(context, netPrompt);
        } else if (!(obj instanceof IExchangeListener)) {
            LogUtil.e("ExchangeBase", "error code:003");
            return;
        } else {

            running = true;
            connectCount++;
            listener = (IExchangeListener) obj;
            bean.setContextObj(obj);
            Message msg = new Message();
            msg.what = 1;
            // The handler and the worker get a shallow copy made after contextObj is set, so
            // fields set on the result do not reach the caller's bean, although referenced objects
            // such as fileMap are shared.
            msg.obj = bean.clone();
            this.sendMessage(msg);
        }
    }

    public void stop() {
        running = false;
    }

}
