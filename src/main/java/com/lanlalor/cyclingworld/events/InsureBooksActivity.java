/*
 * Shows a title and a body text on a screen that the close button finishes. Both come from the
 * launching Intent's "title" and "description" extras. When the title is the disclaimer title, the
 * body is not shown directly: "description" is sent as the activity id in a disclaimer request
 * through the inherited exchangeBase. onAfterUIRun then reads the result's JSON and puts its
 * disclaimer text into the body view.
 */
package com.lanlalor.cyclingworld.events;

import android.os.Bundle;
import android.view.View;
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

/**
 * 显示标题与说明文字；标题为免责声明时从服务器获取内容
 */
public class InsureBooksActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout close_rl;
    private TextView context_text,title_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userbooks_layout);
        close_rl = (RelativeLayout) findViewById(R.id.close_rl);
        close_rl.setOnClickListener(this);
        context_text = (TextView) findViewById(R.id.context_text);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(getIntent().getStringExtra("title"));
        // The title is compared with the fixed disclaimer string; any other title makes
        // "description" the literal body text.
        if(getIntent().getStringExtra("title").equals("免责声明")){
            disclaimer();
        }else {
            context_text.setText(getIntent().getStringExtra("description"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_rl:
                finish();
                break;
        }
    }

    private void disclaimer(){
        HashMap<String ,String> map=new HashMap<>();
        // In this branch the "description" extra carries the activity id, not text to display.
        map.put("actId",getIntent().getStringExtra("description"));
        ExchangeBean exchangeBean=new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/activity/disclaimer.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_DISCLAIMER");
        HashMap<String ,String> maptype=new HashMap<>();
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
        // A missing result or empty callback content leaves the body text unchanged.
        if(result == null || result.getCallBackContent() == null){
            return;
        }
        try {
            JSONObject json = new JSONObject(result.getCallBackContent());
            String code = json.optString("code", "");
            // Only code "1" counts as success; then the text comes from datas.disclaimer, with an
            // empty string if that key is absent.
            if(code.equals("1")){
                if(result.getAction().equals("HTTP_DISCLAIMER")){
                    JSONObject datas = json.optJSONObject("datas");
                    if(datas == null){
                        return;
                    }
                    String disclaimer = datas.optString("disclaimer","");
                    context_text.setText(disclaimer);
                }
            }else{
                // Any other code shows the server's msg field as a toast; a missing msg gives an
                // empty toast.
                String msg = json.optString("msg","");
                ToastUtils.showTextToast(this, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
