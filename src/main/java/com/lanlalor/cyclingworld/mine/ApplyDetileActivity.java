/*
 * Shows the details of one activity application and lets the user cancel it. The intent extras
 * supply the application id, the activity id and a title that is shown at once. onReLoad sends the
 * cancel request for the mark "apply_cancel" and the detail request for any other mark, both
 * through exchangeBase with this activity as the callback. onAfterUIRun branches on the action of
 * the reply: a detail reply fills the contact, fee, insurance and payment texts and recolours the
 * header by approval state, while a cancel reply switches to the cancelled state or shows a
 * reason. actSort, kept from the detail reply, later decides which activity screen name_rl opens.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.events.ActivityDetileActivity;
import com.lanlalor.cyclingworld.events.ActivityHotDetileActivity;
import com.lanlalor.cyclingworld.exchange.Common;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyDetileActivity extends BaseActivity implements View.OnClickListener{
    private TextView status_img,tips_text,insure_line,visible_line,act_name_text,moblie_text,urg_moblie_text
            ,urg_nametext,apply_name,card_id_text,insure_status_text,applyfree_text
            ,free_status_text,insure_text,cancle_text;
    private RelativeLayout close_rl,name_rl;
    /**
     * The application record id, sent as "id" in both requests; getStringExtra leaves it null when
     * the extra is missing.
     */
    private String ID="";
    private String ActId="";
    /**
     * actSort stays "" until a detail reply arrives, so a tap on the name row before then takes
     * the non-hot branch.
     */
    private String actName,actSort="";
    private LinearLayout title_ll,applyfee_ll,insure_ll;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myapply_detile_layout);
        ID=getIntent().getStringExtra("ID");
        ActId=getIntent().getStringExtra("actId");
        actName=getIntent().getStringExtra("actName");
        close_rl=(RelativeLayout)findViewById(R.id.close_rl);
        close_rl.setOnClickListener(this);
        name_rl=(RelativeLayout)findViewById(R.id.name_rl);
        name_rl.setOnClickListener(this);
        cancle_text =(TextView)findViewById(R.id.cancle_text);
        cancle_text.setOnClickListener(this);

        status_img=(TextView)findViewById(R.id.status_img);
        tips_text =(TextView)findViewById(R.id.tips_text);
        insure_line =(TextView)findViewById(R.id.insure_line);
        visible_line =(TextView)findViewById(R.id.visible_line);
        title_ll=(LinearLayout)findViewById(R.id.title_ll);
        applyfee_ll=(LinearLayout)findViewById(R.id.applyfee_ll);
        insure_ll=(LinearLayout)findViewById(R.id.insure_ll);
        act_name_text=(TextView)findViewById(R.id.act_name_text);
        urg_moblie_text=(TextView)findViewById(R.id.urg_moblie_text);
        urg_nametext=(TextView)findViewById(R.id.urg_nametext);
        moblie_text=(TextView)findViewById(R.id.moblie_text);
        card_id_text=(TextView)findViewById(R.id.card_id_text);
        apply_name=(TextView)findViewById(R.id.apply_name);
        insure_status_text=(TextView)findViewById(R.id.insure_status_text);
        applyfree_text=(TextView)findViewById(R.id.applyfree_text);
        free_status_text=(TextView)findViewById(R.id.free_status_text);
        insure_text=(TextView)findViewById(R.id.insure_text);
        // The title comes from the intent extra, so it shows before any network reply.
        act_name_text.setText(actName);
        // The initial load uses the empty mark, which onReLoad routes to apply_detail.
        if (validationToken("")) {
            onReLoad("");
        }
    }

    @Override
    public void onReLoad(String mark) {
        super.onReLoad(mark);
        // Any mark other than "apply_cancel", including the empty one, reloads the detail.
        if (mark.equals("apply_cancel")){
            apply_cancel();
        }else{
            apply_detail();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_rl:
                finish();
                break;
            case  R.id.name_rl:
                // actSort "2" opens ActivityHotDetileActivity, and every other value opens
                // ActivityDetileActivity; both receive the activity id under the key "id".
                if (actSort.equals("2")) {
                    Intent intent = new Intent(this, ActivityHotDetileActivity.class);
                    intent.putExtra("id", ActId);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(this, ActivityDetileActivity.class);
                    intent.putExtra("id", ActId);
                    startActivity(intent);
                }
                break;
            case R.id.cancle_text:
                // The same token check as the load, but its mark makes onReLoad route to
                // apply_cancel.
                if (validationToken("apply_cancel")) {
                    onReLoad("apply_cancel");
                }
                break;
        }
    }
    /**
     * Requests the detail of the application identified by ID; onAfterUIRun matches the reply by
     * the action HTTP_APPLY_DETAIL.
     */
    private void apply_detail(){
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        map.put("id",ID);
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/activity/apply_detail.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_APPLY_DETAIL");
        HashMap<String, String> maptype = new HashMap<String, String>();
        maptype.put("clientType","Android");
        exchangeBase.setOtherParameterMap(maptype);
        exchangeBase.start(this, exchangeBean);
    }
    /**
     * Unlike the detail request, also sends the activity id under the key "ActId"; the reply is
     * matched by the action HTTP_APPLY_CANCEL.
     */
    private void apply_cancel(){
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        map.put("id",ID);
        map.put("ActId",ActId);
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/activity/apply_cancel.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_APPLY_CANCEL");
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
        // Only code "1" goes on to the action branches; other codes show the server's msg, and a
        // JSON parse error is only printed.
        if(null!=result) {
            String callBackContent = result.getCallBackContent();
            try {
                if (callBackContent != null) {
                    JSONObject json = new JSONObject(result.getCallBackContent());
                    String code = json.optString("code","");
                    if (code.equals("1")) {
                        if (result.getAction().equals("HTTP_APPLY_DETAIL")) {
                            JSONObject datas=json.optJSONObject("datas");
                            if (datas!=null){
                                JSONObject applyDetail=datas.optJSONObject("applyDetail");
                                // Stored in the field rather than a local, so that the name row's
                                // click handler can read it later.
                                actSort=applyDetail.optString("actSort","");
                                String price=applyDetail.optString("price","");
                                String applyPrice=applyDetail.optString("applyPrice","");
                                String mobile=applyDetail.optString("mobile","");
                                String idcard=applyDetail.optString("idcard","");
                                String urgName=applyDetail.optString("urgName","");
                                String urgMobile=applyDetail.optString("urgMobile","");
                                String payStatus=applyDetail.optString("payStatus","");
                                String name=applyDetail.optString("name","");
                                String insName=applyDetail.optString("insName","");
                                String mealName=applyDetail.optString("mealName","");
                                urg_moblie_text.setText(urgMobile);
                                urg_nametext.setText(urgName);
                                moblie_text.setText(mobile);
                                card_id_text.setText(idcard);
                                apply_name.setText(name);
                                // actSort "1" hides the insurance row and labels the fee as
                                // including insurance, for example applyPrice "80" gives "[80元
                                // 含保险]".
                                if (actSort.equals("1")){
                                    insure_ll.setVisibility(View.GONE);
                                    insure_line.setVisibility(View.GONE);
                                    applyfree_text.setText("["+applyPrice+"元  含保险]");
                                }else {
                                    // For other sorts the fee row stays only when applyPrice
                                    // parses to a non-zero number; "0" or "0.00" hides the row and
                                    // its divider.
                                    if (applyPrice!=null && !TextUtils.isEmpty(applyPrice) && Double.parseDouble(applyPrice)!=0) {
                                        applyfree_text.setText("["+applyPrice+"元]");
                                    }else {
                                        applyfee_ll.setVisibility(View.GONE);
                                        visible_line.setVisibility(View.GONE);
                                    }
                                    // The insurance row stays only for a non-zero price, for
                                    // example mealName "A", insName "B" and price "20" give "[A B
                                    // 20元]".
                                    if (price!=null && !TextUtils.isEmpty(price) && Double.parseDouble(price)!=0) {
                                        insure_text.setText("["+mealName+" "+insName+" "+price+"元]");
                                    }else {
                                        insure_ll.setVisibility(View.GONE);
                                        insure_line.setVisibility(View.GONE);
                                    }
                                }
                                // payStatus 1, 2 and 3 set both status texts to pending payment,
                                // paid and refunded; any other value leaves the layout's text.
                                if (payStatus.equals("1")){
                                    insure_status_text.setText("待支付");
                                    free_status_text.setText("待支付");
                                }else if (payStatus.equals("2")){
                                    insure_status_text.setText("已支付");
                                    free_status_text.setText("已支付");
                                }else if (payStatus.equals("3")){
                                    insure_status_text.setText("已退款");
                                    free_status_text.setText("已退款");
                                }
                                // approveStatus sets the title bar colour, header background, icon
                                // and tip together. The values 3 (team full) and 4 (cancelled)
                                // also hide the cancel button, and an unknown value leaves the
                                // header as laid out.
                                String approveStatus=applyDetail.optString("approveStatus","");
                                if (approveStatus.equals("1")){//审核中
                                    setTitleBarType(R.color.text_green);
                                    title_ll.setBackgroundResource(R.color.text_green);
                                    status_img.setBackgroundResource(R.mipmap.hint_ing);
                                    tips_text.setText("报名已提交，正在审核中...");
                                }else if (approveStatus.equals("2")){//通过
                                    setTitleBarType(R.color.text_blue);
                                    title_ll.setBackgroundResource(R.color.text_blue);
                                    status_img.setBackgroundResource(R.mipmap.hint_ok_wh);
                                    tips_text.setText("恭喜，审核已通过！");
                                }else if (approveStatus.equals("3")){//满员
                                    setTitleBarType(R.color.text_orange);
                                    cancle_text.setVisibility(View.GONE);
                                    title_ll.setBackgroundResource(R.color.text_orange);
                                    status_img.setBackgroundResource(R.mipmap.hint_no);
                                    tips_text.setText("队伍已满员，审核未通过！");
                                }else if (approveStatus.equals("4")){//取消
                                    setTitleBarType(R.color.bg_gray_deep);
                                    cancle_text.setVisibility(View.GONE);
                                    title_ll.setBackgroundResource(R.color.bg_gray_deep);
                                    status_img.setBackgroundResource(R.mipmap.hint_no);
                                    tips_text.setText("您已取消报名！");
                                }
                            }
                        }else if (result.getAction().equals("HTTP_APPLY_CANCEL")) {
                            JSONObject datas=json.optJSONObject("datas");
                            if (datas!=null) {
                                String cancleStatus=datas.optString("cancelStatus","");
                                // Status "1" shows the same cancelled state as approveStatus 4 and
                                // also hides the insurance row.
                                if (cancleStatus.equals("1")){
                                    setTitleBarType(R.color.bg_gray_deep);
                                    insure_ll.setVisibility(View.GONE);
                                    cancle_text.setVisibility(View.GONE);
                                    title_ll.setBackgroundResource(R.color.bg_gray_deep);
                                    status_img.setBackgroundResource(R.mipmap.hint_no);
                                    tips_text.setText("您已取消报名！");
                                }else if (cancleStatus.equals("-1")){
                                    ToastUtils.showTextToast(this,"报名不存在");
                                }else if (cancleStatus.equals("-2")){
                                    ToastUtils.showTextToast(this,"开始当天不能取消报名");
                                }else if (cancleStatus.equals("-3")){
                                    ToastUtils.showTextToast(this,"不能取消报名");
                                }
                            }
                        }
                    }else {
                        String msg= json.optString("msg","");
                        ToastUtils.showTextToast(getApplicationContext(), msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
