/*
 * Shows the community site in a WebView inside a fragment and exposes a JavaScriptInterface to its
 * pages under the name obj. Every link a page follows goes through the WebView client, which adds
 * obj for addresses under the community path, removes it elsewhere, and then loads the page
 * itself. A RESULT_OK for JavaScriptInterface.CODE_COMMUNITY reloads the page.
 */
package com.lanlalor.cyclingworld.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseFragment;
import com.lanlalor.cyclingworld.bean.JavaScriptInterface;

/**
 * 社区页面（H5）
 */
public class CommunityFragmentActvity extends BaseFragment {
    /**
     * Starts with the prefix checked in shouldOverrideUrlLoading, so the first page gets obj too.
     */
    public static final String COMMUNITY_URL = "http://203.0.113.10:8080/bike/community.do";
    private TextView v_text;
    private WebView webView;
    private JavaScriptInterface javaScriptInterface;

    public CommunityFragmentActvity() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and WebView are built only once. Later calls reuse them and first detach the
        // layout from its old parent, because a view that still has a parent cannot be added to
        // another container.
        if (v == null) {
            v = inflater.inflate(R.layout.community_layout, null);
            v_text = (TextView) v.findViewById(R.id.v_text);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                v_text.setVisibility(View.GONE);
            }
            webView = (WebView) v.findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            // 登录要回到Activity，所以传入Activity
            javaScriptInterface = new JavaScriptInterface(getActivity());
            webView.addJavascriptInterface(javaScriptInterface, "obj");
            // Returning true after loadUrl keeps every navigation inside this WebView and lets obj
            // be added or removed first; a change to the interface set takes effect from the next
            // page load.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 仅在社区站点提供 obj 接口
                    if (url.startsWith("http://203.0.113.10:8080/bike/")) {
                        view.addJavascriptInterface(javaScriptInterface, "obj");
                    } else {
                        view.removeJavascriptInterface("obj");
                    }
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.loadUrl(COMMUNITY_URL);
        } else {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 登录成功后刷新社区页面
        if (requestCode == JavaScriptInterface.CODE_COMMUNITY && resultCode == Activity.RESULT_OK) {
            webView.reload();
        }
    }
}
