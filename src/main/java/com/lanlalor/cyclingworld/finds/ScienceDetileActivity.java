/*
 * Shows one article inside a WebView, using the id in the "ArtId" extra, and sets the title from
 * the "FLAG" key using the same four keys as the list screen. A progress bar tracks page loading
 * and is hidden once loading completes.
 */
package com.lanlalor.cyclingworld.finds;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseActivity;

/**
 * 详情
 */
public class ScienceDetileActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout close_rl;
    private String FLAG="",ArtId="";
    private TextView title_text;
    private WebView webView;
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_science_detile_layout);
        close_rl=(RelativeLayout)findViewById(R.id.close_rl);
        title_text=(TextView)findViewById(R.id.title_text);
        close_rl.setOnClickListener(this);
        FLAG=getIntent().getStringExtra("FLAG");
        ArtId=getIntent().getStringExtra("ArtId");
        // An unknown key leaves the layout's default title.
        if(FLAG.equals("science")){
            title_text.setText("骑行科普");
        }else if(FLAG.equals("strategy")){
            title_text.setText("旅行攻略");
        }else if(FLAG.equals("competition_news")){
            title_text.setText("竞赛新闻");
        }else if(FLAG.equals("competition_info")){
            title_text.setText("比赛信息");
        }
        webView=(WebView)findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page is addressed only by ArtId, placed as the articleId query value.
        webView.loadUrl("http://203.0.113.10:8080/bike/wapArticleController.do?detail&articleId=" + ArtId);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView and true is returned, so navigation
                // stays inside the screen.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress * 100);
                // Progress reaches 100 when loading finishes. The bar is then hidden and is not
                // shown again for later links.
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
                // Finishing returns to whichever screen opened this one, either the list or the
                // banner slider.
                finish();
                break;
            default:
                break;
        }
    }
}
