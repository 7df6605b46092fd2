/*
 * Shows an about page fetched from the server. onCreate binds the views and, once
 * validationToken("") passes, calls onReLoad(""), which sends one HTTP_GETABOUT request through
 * the inherited exchangeBase with this activity as the callback. The reply arrives in
 * onAfterUIRun, which parses the JSON and fills the text views and the web view. Tapping the
 * hotline text starts a phone call to the number shown, and the close area finishes the activity.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.exchange.Common;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    private TextView url_text,hot_line_text,intro_text,email_text;
    private RelativeLayout close_rl;
    private ImageView logo_img;
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_layout);
        close_rl=(RelativeLayout)findViewById(R.id.close_rl);
        close_rl.setOnClickListener(this);
        url_text=(TextView)findViewById(R.id.url_text);
        hot_line_text=(TextView)findViewById(R.id.hot_line_text);
        hot_line_text.setOnClickListener(this);
        intro_text=(TextView)findViewById(R.id.intro_text);
        email_text=(TextView)findViewById(R.id.email_text);
        logo_img=(ImageView)findViewById(R.id.logo_img);
        webView=(WebView)findViewById(R.id.webview);
        // Matches the UTF-8 encoding passed when the intro HTML is loaded into the web view in
        // onAfterUIRun.
        webView.getSettings().setDefaultTextEncodingName("UTF-8") ;
        // The request is sent only when validationToken returns true for the empty mark, and that
        // mark is the one onReLoad answers.
        if (validationToken("")) {
            onReLoad("");
        }
    }

    @Override
    public void onReLoad(String mark) {
        super.onReLoad(mark);
        // The empty mark is the only one this screen handles; any other mark reaches only the
        // superclass.
        if (mark.equals("")) {
            getAbout();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_rl:
                finish();
                break;
            case R.id.hot_line_text:
                // The text shown comes from the about record's phone field, so an empty field
                // starts no call.
                if (hot_line_text.getText().toString()!=null && !TextUtils.isEmpty(hot_line_text.getText().toString())) {
                    // ACTION_CALL places the call directly rather than opening the dialer; for
                    // example, the text 4001234567 becomes the URI tel:4001234567.
                    Intent intent =new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+hot_line_text.getText().toString()));
                    startActivity(intent);
                }
                break;
        }
    }
    /**
     * Builds the post body from the stored access token, tags the request with an action name,
     * adds clientType=Android as an extra parameter and starts the exchange, which later reports
     * back to onAfterUIRun.
     */
    private void getAbout(){
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/member/getAbout.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        // onAfterUIRun compares against this exact action string to tell the reply apart.
        exchangeBean.setAction("HTTP_GETABOUT");
        HashMap<String, String> maptype = new HashMap<String, String>();
        maptype.put("clientType","Android");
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
        if (null != result) {
            String callBackContent = result.getCallBackContent();
            try {
                if (callBackContent != null) {
                    JSONObject json = new JSONObject(result.getCallBackContent());
                    String code = json.optString("code","");
                    // Only code "1" counts as success; any other code shows the server's msg, and
                    // a JSON parse error is only printed.
                    if (code.equals("1")) {
                        if (result.getAction().equals("HTTP_GETABOUT")) {
                            JSONObject datas=json.optJSONObject("datas");
                            if (datas !=null){
                                // Each field read here defaults to an empty string when the key is
                                // missing.
                                JSONObject about=datas.optJSONObject("about");
                                String fileControlId=about.optString("fileControlId","");
                                String serviceHotline=about.optString("serviceHotline","");
                                String serviceItem=about.optString("serviceItem","");
                                String email=about.optString("email","");
                                String url=about.optString("url","");
                                String phone=about.optString("phone","");
                                String intro=about.optString("intro","");
                                String copyright=about.optString("copyright","");
                                String id=about.optString("id","");
                                // Of the fields read, only url, phone, intro and email reach the
                                // screen; intro appears both as plain text and as rendered HTML.
                                url_text.setText(url);
                                hot_line_text.setText(phone);
                                intro_text.setText(intro);
                                email_text.setText(email);
                                // A null base URL with the text/html type renders the intro string
                                // as markup.
                                webView.loadDataWithBaseURL(null, intro, "text/html", "UTF-8", null);
                            }
                        }
                    }else {
                        String msg= json.optString("msg","");
                        ToastUtils.showTextToast(this, msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
