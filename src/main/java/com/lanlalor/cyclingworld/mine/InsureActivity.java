/*
 * Shows a titled web page in a WebView. The Intent's description extra is normally the URL, but
 * when the title is the disclaimer title it is sent to the server as actId, and the URL from the
 * reply is loaded in onAfterUIRun. Links open inside the WebView, and a progress bar hides once
 * loading reaches 100.
 */
package com.lanlalor.cyclingworld.mine;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.exchange.Common;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InsureActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout close_rl;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView title_text;
    private String description = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_science_detile_layout);
        close_rl = (RelativeLayout) findViewById(R.id.close_rl);
        title_text = (TextView) findViewById(R.id.title_text);
        close_rl.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        webView.getSettings().setJavaScriptEnabled(true); //启用js
        description = getIntent().getStringExtra("description");
        title_text.setText(getIntent().getStringExtra("title"));
        // With the disclaimer title, description holds an activity id instead of a URL, so the
        // page URL is fetched first.
        if (getIntent().getStringExtra("title").equals("免责声明")) {
            disclaimer();
        } else {
            webView.loadUrl(description);
        }
        //覆盖WebView默认通过第三方或者是系统的浏览器打开网页的行为，使网页用WebView打开
        webView.setWebViewClient(new WebViewClient() {

            // Loading the URL in the same view and returning true keeps every followed link inside
            // this WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
        //顶部的进度条
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress * 100);
                // The bar is hidden at 100 and never shown again, so loads of later links show no
                // progress.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_rl:
                this.finish();
                break;
        }
    }

    /**
     * The actId is read again from the Intent, the same value as description; clientType "Android"
     * goes through exchangeBase as an extra parameter and not in the post body.
     */
    private void disclaimer() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("actId", getIntent().getStringExtra("description"));
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/activity/disclaimer.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_DISCLAIMER");
        HashMap<String, String> maptype = new HashMap<String, String>();
        maptype.put("clientType", "Android");
        exchangeBase.setOtherParameterMap(maptype);
        exchangeBase.start(this, exchangeBean);
    }

    @Override
    public void onParseDataRun(ExchangeBean result) {
        super.onParseDataRun(result);
    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        if (result != null && result.getCallBackContent() != null) {
            try {
                JSONObject json = new JSONObject(result.getCallBackContent());
                String code = json.optString("code", "");
                if (code.equals("1")) {
                    if (result.getAction().equals("HTTP_DISCLAIMER")) {
                        JSONObject datas = json.optJSONObject("datas");
                        if (datas != null) {
                            String disclaimer = datas.optString("disclaimer", "");
                            webView.loadUrl(disclaimer);
                        }
                    }
                } else {
                    String msg = json.optString("msg", "");
                    ToastUtils.showTextToast(this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
