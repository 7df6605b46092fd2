/*
 * Shows the wallet balance and leads to the spending, recharge and withdrawal lists, the recharge
 * and withdraw screens and the pay-account screen. After validationToken passes, onCreate and
 * onResume call onReLoad(""), which requests the wallet info. onAfterUIRun parses the reply into
 * the balance and three total fields and saves the WeChat account number and name to user data. It
 * then shows the balance with two decimals. The click handlers forward these fields, so they carry
 * whatever the latest reply set, or null before any reply.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.exchange.Common;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout close_rl;
    private LinearLayout consumption_ll,recharge_ll,withdraw_ll;
    private TextView my_payaccount_text,remaining_text;
    private Button recharge_button,withdraw_button;
    /**
     * All four values are kept as the server's strings and passed unchanged to the next screens.
     */
    private String  walletAmount;//余额
    private String rechargeSumMoney;//充值总金额
    private String consumeSumMoney;//消费总金额
    private String drawSumMoney;//提现总金额
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_layout);
        close_rl=(RelativeLayout)findViewById(R.id.close_rl);
        close_rl.setOnClickListener(this);
        consumption_ll=(LinearLayout)findViewById(R.id.consumption_ll);
        consumption_ll.setOnClickListener(this);
        recharge_ll=(LinearLayout)findViewById(R.id.recharge_ll);
        recharge_ll.setOnClickListener(this);
        withdraw_ll=(LinearLayout)findViewById(R.id.withdraw_ll);
        withdraw_ll.setOnClickListener(this);
        my_payaccount_text=(TextView)findViewById(R.id.my_payaccount_text);
        my_payaccount_text.setOnClickListener(this);
        recharge_button=(Button)findViewById(R.id.recharge_button);
        recharge_button.setOnClickListener(this);
        withdraw_button=(Button)findViewById(R.id.withdraw_button);
        withdraw_button.setOnClickListener(this);
        remaining_text=(TextView)findViewById(R.id.remaining_text);
        // onResume runs right after onCreate and loads again, so the balance is also refreshed
        // each time the user returns to this screen.
        if (validationToken("")) {
            this.onReLoad("");
        }
    }
    @Override
    public void onReLoad(String mark) {
        super.onReLoad(mark);
        // Only the empty mark triggers the wallet request; other marks do nothing here.
        if(mark.equals("")){
            walletinfo();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        if (validationToken("")) {
            this.onReLoad("");
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_rl:
                finish();
                break;
            case R.id.my_payaccount_text:
                Intent intent=new Intent(this,PayAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.consumption_ll:
                // Each of the three list rows opens WalletListActivity with FLAG naming the record
                // kind and Money set to the matching total.
                Intent consumption_intent=new Intent(this,WalletListActivity.class);
                consumption_intent.putExtra("FLAG","consumption");
                consumption_intent.putExtra("Money",consumeSumMoney);
                startActivity(consumption_intent);
                break;
            case R.id.recharge_ll:
                Intent recharge_intent=new Intent(this,WalletListActivity.class);
                recharge_intent.putExtra("FLAG","recharge");
                recharge_intent.putExtra("Money",rechargeSumMoney);
                startActivity(recharge_intent);
                break;
            case R.id.withdraw_ll:
                Intent withdraw_intent=new Intent(this,WalletListActivity.class);
                withdraw_intent.putExtra("FLAG","withdraw");
                withdraw_intent.putExtra("Money",drawSumMoney);
                startActivity(withdraw_intent);
                break;
            case R.id.recharge_button:
                Intent recharge=new Intent(this,RechargeActivity.class);
                recharge.putExtra("remaining",walletAmount);
                startActivity(recharge);
                break;
            case R.id.withdraw_button:
                // Withdrawal needs a bound account. accountNo in user data is checked, which
                // onAfterUIRun fills from weixinNo.
                if(TextUtils.isEmpty(CyclingWorldApplication.getUserData("accountNo"))){
                    ToastUtils.showTextToast(this,"您还没有绑定支付账号，无法提现，请到“我的支付账号”去绑定！");
                }else{
                    Intent withdraw=new Intent(this,WithdrawActivity.class);
                    withdraw.putExtra("remaining",walletAmount);
                    startActivity(withdraw);
                }

                break;
            default:
                break;
        }
    }
    /**
     * Wallet info needs only the access token. The "HTTP_WALLETINFO" action tag lets onAfterUIRun
     * recognise the reply.
     */
    private void walletinfo() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/wallet/walletinfo.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_WALLETINFO");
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
        if (result != null&&result.getCallBackContent()!=null) {
            try {
                JSONObject json = new JSONObject(result.getCallBackContent());
                // A code other than "1" shows the server's msg text and leaves the fields
                // unchanged.
                if (!json.optString("code", "").equals("1")) {
                    String msg = json.optString("msg", "");
                    ToastUtils.showTextToast(this, msg);
                } else {
                    if (result.getAction().equals("HTTP_WALLETINFO")) {
                        JSONObject datas = json.optJSONObject("datas");
                        if (datas != null) {
                            String isBindWx= datas.optString("isBindWx", "");
                            String isBindAlipay= datas.optString("isBindAlipay", "");
                            walletAmount= datas.optString("walletAmount", "");
                            String wxAccountName=  datas.optString("wxAccountName", "");
                            String weixinNo=  datas.optString("weixinNo", "");
                            String alipayNo= datas.optString("alipayNo", "");
                            String aliAccountName = datas.optString("aliAccountName", "");
                            // Only the WeChat number and name are written to user data as the
                            // payout account. An empty weixinNo therefore blocks the withdraw
                            // button.
                            CyclingWorldApplication.setUserData("accountNo",weixinNo);
                            CyclingWorldApplication.setUserData("accountName",wxAccountName);
                            consumeSumMoney= datas.optString("consumeSumMoney", "");
                            rechargeSumMoney= datas.optString("rechargeSumMoney", "");
                            drawSumMoney= datas.optString("drawSumMoney", "");
                            // "#0.00" keeps two decimals and at least one integer digit, so "12.5"
                            // shows as "12.50" and ".5" as "0.50".
                            DecimalFormat df = new DecimalFormat("#0.00");
                            remaining_text.setText(df.format(Double.parseDouble(walletAmount)));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
