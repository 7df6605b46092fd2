// Stand-in for the WeChat SDK's WXAPIFactory and the WeChat app behind it (a billing service). The stand-in WeChat is
// installed; sendReq(PayReq) answers UNPAID (the user cancelled, errCode -2) the way the WeChat app does: it starts
// the app's <package>.wxapi.WXPayEntryActivity with the answer in the Intent, and IWXAPI.handleIntent there hands it
// to the handler's onResp as a PayResp.
// TEST HOOK: WXAPIFactory.answerNextPay(0) makes the next PayReq (only that one) answer paid; nothing else does.
// A paid answer is also WeChat Pay's notice to the merchant's backend: before answering the app, the stand-in posts
// prepay_id and result_code=SUCCESS to the URL in system property cyclingworld.wxpay.notify (when set).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

    private static Integer nextPayAnswer;

    /** For a test's own call only: the errCode the next PayReq answers with (0 = paid). */
    public static void answerNextPay(int errCode) {
        nextPayAnswer = errCode;
    }

    private static void notifyPaid(String prepayId) {
        String url = System.getProperty("cyclingworld.wxpay.notify");
        if (url == null)
            return;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("prepay_id=" + prepayId + "&result_code=SUCCESS").getBytes("UTF-8"));
            c.getInputStream().close();
        } catch (IOException e) {
            e.printStackTrace(); // the backend hears nothing, as when WeChat's notice does not arrive
        }
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Only a PayReq is handled here; any other request gives false, unlike the SDK,
                // which passes it on to WeChat.
                if (!(req instanceof PayReq))
                    return false;
                int errCode = nextPayAnswer != null ? nextPayAnswer : BaseResp.ErrCode.ERR_USER_CANCEL;
                nextPayAnswer = null;
                if (errCode == BaseResp.ErrCode.ERR_OK)
                    notifyPaid(((PayReq) req).prepayId);
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_ERR_CODE, errCode);
                intent.putExtra(EXTRA_ERR_STR, errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "用户取消" : null);
                intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
                if (!(context instanceof Activity))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE))
                    return false;
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
