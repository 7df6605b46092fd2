/*
 * Collects an applicant's details for an event sign-up, optionally with one insurance package,
 * submits the order, and then shows a completion popup or opens PayActivity. The event id, price,
 * activity type and disclaimer come from intent extras, and the five form fields are prefilled
 * from stored user data. Both server requests go through validationToken and onReLoad using a mark
 * string; each reply returns to onAfterUIRun and is routed by its action string. The shared
 * TextWatcher turns commit_text's selected state on or off as a form-complete flag, which onClick
 * checks before validating. onItemClick keeps position, insMealId and the package rows' flags in
 * step with each other.
 */
package com.lanlalor.cyclingworld.events;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.adapter.InsureAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.bean.InsureBean;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.mine.InsureActivity;
import com.lanlalor.cyclingworld.popupwindow.LoginOutTipsPopupWindow;
import com.lanlalor.cyclingworld.until.MobileUtils;
import com.lanlalor.cyclingworld.view.base.NonScrollListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名信息
 */
public class ApplyInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ScrollView scrollview;
    private RelativeLayout close_rl, declaration_rl;
    private EditText name_text, idcard_text, mobile_text, urgName_text, urgMobile_text;
    private NonScrollListView insure_list;
    private InsureAdapter adapter;
    private ArrayList<InsureBean> list;
    private LinearLayout insure_ll;
    private TextView price_text, commit_text, pay_offline_text, officialtips_text, declaration_text, insure_text;
    /**
     * Holds the event id from the "id" extra; it is sent as "id" in the insurance query and as
     * "actId" in the order.
     */
    private String ID = "";
    private String Price = "";
    /**
     * Holds the chosen package's id, or "" when no package is chosen; it is sent in the order
     * either way.
     */
    private String insMealId = "";
    /**
     * onCreate overwrites this default with the "activityType" extra.
     */
    private String activityType = "private";
    /**
     * Holds the list index of the selected insurance package; -1 means none is selected.
     */
    private int position = -1;// 没有被选中
    /**
     * Filled from the insurance response and passed to InsureActivity; it stays null until that
     * response arrives.
     */
    private String description;
    private String disclaimer;
    /**
     * Handled in onClick under iknow_text, which dismisses the popup and closes the screen.
     */
    private LoginOutTipsPopupWindow popupWindow;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_applyinfo_layout);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        close_rl = (RelativeLayout) findViewById(R.id.close_rl);
        close_rl.setOnClickListener(this);
        declaration_rl = (RelativeLayout) findViewById(R.id.declaration_rl);
        declaration_rl.setOnClickListener(this);
        commit_text = (TextView) findViewById(R.id.commit_text);
        commit_text.setOnClickListener(this);
        pay_offline_text = (TextView) findViewById(R.id.pay_offline_text);
        insure_ll = (LinearLayout) findViewById(R.id.insure_ll);
        officialtips_text = (TextView) findViewById(R.id.officialtips_text);
        declaration_text = (TextView) findViewById(R.id.declaration_text);
        insure_text = (TextView) findViewById(R.id.insure_text);
        insure_text.setOnClickListener(this);
        Price = getIntent().getStringExtra("applyPrice");
        ID = getIntent().getStringExtra("id");
        activityType = getIntent().getStringExtra("activityType");
        disclaimer = getIntent().getStringExtra("disclaimer");
        declaration_text.setText(disclaimer);
        list = new ArrayList<InsureBean>();
        adapter = new InsureAdapter(this, this, list);
        insure_list = (NonScrollListView) findViewById(R.id.insure_list);
        insure_list.setAdapter(adapter);
        insure_list.setOnItemClickListener(this);
        name_text = (EditText) findViewById(R.id.name_text);
        idcard_text = (EditText) findViewById(R.id.idcard_text);
        mobile_text = (EditText) findViewById(R.id.mobile_text);
        urgName_text = (EditText) findViewById(R.id.urgName_text);
        urgMobile_text = (EditText) findViewById(R.id.urgMobile_text);
        // One watcher serves all five fields, so editing any of them re-checks whether all five
        // are filled.
        name_text.addTextChangedListener(textWatcher);
        idcard_text.addTextChangedListener(textWatcher);
        mobile_text.addTextChangedListener(textWatcher);
        urgName_text.addTextChangedListener(textWatcher);
        urgMobile_text.addTextChangedListener(textWatcher);
        popupWindow = new LoginOutTipsPopupWindow(this, this, "支付已经完成，您的申请已经提交成功  请耐心等待审核！");
        price_text = (TextView) findViewById(R.id.price_text);
        price_text.setText(Price);
        // setText fires the watcher, so the submit button already starts selected when all five
        // stored values are non-empty.
        name_text.setText(CyclingWorldApplication.getUserData("Realname"));
        idcard_text.setText(CyclingWorldApplication.getUserData("idcard"));
        mobile_text.setText(CyclingWorldApplication.getUserData("mobile"));
        urgName_text.setText(CyclingWorldApplication.getUserData("urgName"));
        urgMobile_text.setText(CyclingWorldApplication.getUserData("urgMobile"));
        // For the activity type "offical", the insurance picker is hidden and a tip is shown. Any
        // other non-empty type shows the picker and fill-in hints. An empty type leaves the layout
        // defaults.
        if (!TextUtils.isEmpty(activityType) && activityType != null) {
            if (activityType.equals("offical")) {
                officialtips_text.setVisibility(View.VISIBLE);
                insure_ll.setVisibility(View.GONE);
                pay_offline_text.setText("【含保险】");
            } else {
                officialtips_text.setVisibility(View.GONE);
                insure_ll.setVisibility(View.VISIBLE);
                name_text.setHint("请填写");
                mobile_text.setHint("请填写");
                idcard_text.setHint("请填写");
                urgName_text.setHint("请填写");
                urgMobile_text.setHint("请填写");
            }
        }

        // The mark passed here is the same string onReLoad uses to choose the request.
        if (validationToken("activity_details")) {
            onReLoad("activity_details");
        }
    }

    @Override
    public void onReLoad(String mark) {
        super.onReLoad(mark);
        // A mark it does not know reaches only the superclass call.
        if (mark.equals("activity_details")) {
            activity_details();
        } else if (mark.equals("save_activity_apply")) {
            save_activity_apply();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parameter shadows the field, so this.position is the previous selection. Example:
        // with nothing selected, tapping row 0 selects it and sets position to 0. Tapping row 2
        // then clears row 0, selects row 2 and sets position to 2. Tapping row 2 again clears it,
        // sets position back to -1 and empties insMealId.
        if (this.position == -1) {
            list.get(position).setIsSeleted("1");
            insMealId = list.get(position).getInsuranceMealId();
            this.position = position;
        } else if (list.get(position).getIsSeleted().equals("1")) {
            list.get(position).setIsSeleted("0");
            this.position = -1;
            insMealId = "";
        } else {
            list.get(this.position).setIsSeleted("0");
            list.get(position).setIsSeleted("1");
            insMealId = list.get(position).getInsuranceMealId();
            this.position = position;
        }
        // Refreshes the list so it shows the flags changed above.
        adapter.notifyDataSetChanged();
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // commit_text is selected only when all five fields are non-empty. The text is not
            // trimmed, so a field holding only spaces counts as filled.
            if (!TextUtils.isEmpty(name_text.getText().toString())) {
                if (!TextUtils.isEmpty(idcard_text.getText().toString())) {
                    if (!TextUtils.isEmpty(mobile_text.getText().toString())) {
                        if (!TextUtils.isEmpty(urgName_text.getText().toString())) {
                            if (!TextUtils.isEmpty(urgMobile_text.getText().toString())) {
                                commit_text.setSelected(true);
                            } else {
                                commit_text.setSelected(false);
                            }
                        } else {
                            commit_text.setSelected(false);
                        }
                    } else {
                        commit_text.setSelected(false);
                    }

                } else {
                    commit_text.setSelected(false);
                }
            } else {
                commit_text.setSelected(false);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };
    private Handler mHandler = new Handler();

    public void showKeyboard() {
        // Scrolls the form to its bottom after a 100 ms delay, posted on this activity's handler.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                scrollview.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_rl:
                finish();
                break;
            case R.id.insure_text:
                Intent insuresson_intent = new Intent(this, InsureActivity.class);
                insuresson_intent.putExtra("title", "保险详情");
                insuresson_intent.putExtra("description", description);
                startActivity(insuresson_intent);
                break;

            case R.id.declaration_rl:
                Intent declaration_intent = new Intent(this, InsureActivity.class);
                declaration_intent.putExtra("title", "免责声明");
                // The disclaimer page is given the event id as its description, not the disclaimer
                // text.
                declaration_intent.putExtra("description", ID);
                startActivity(declaration_intent);
                break;
            case R.id.commit_text:
                // A tap on an unselected button is ignored without a message. The checks run in
                // order and stop at the first failure: mobile format through MobileUtils, then an
                // emergency number of exactly 11 characters after trimming, then an ID card of at
                // least 18 characters (untrimmed), then both names at 2 to 10 characters. For
                // example, name "Li" passes, but an emergency number "1380013800" fails at 10
                // characters.
                if (commit_text.isSelected()) {
                    if (!MobileUtils.checkMobile(mobile_text.getText().toString().trim())) {
                        ToastUtils.showTextToast(getApplicationContext(), "联系电话格式错误，请重新输入");
                    } else if (TextUtils.isEmpty(urgMobile_text.getText().toString().trim())
                            || urgMobile_text.getText().toString().trim().length() != 11) {
                        ToastUtils.showTextToast(getApplicationContext(), "紧急联系错误，请重新输入");
                    } else if (idcard_text.getText().toString().length() < 18) {
                        ToastUtils.showTextToast(getApplicationContext(), "请输入正确格式的身份证");
                    } else if (name_text.getText().toString().length() < 2 || name_text.getText().toString().length() > 10) {
                        ToastUtils.showTextToast(getApplicationContext(), "请输入正确姓名");
                    } else if (urgName_text.getText().toString().length() < 2 || urgName_text.getText().toString().length() > 10) {
                        ToastUtils.showTextToast(getApplicationContext(), "请输入正确紧急联系人姓名");
                    } else {
                        // The order is sent only after all local checks pass, and only through the
                        // same token gate as the query.
                        if (validationToken("save_activity_apply")) {
                            onReLoad("save_activity_apply");
                        }
                    }
                }
                break;
            // This is reached from the completion popup that is shown for a free order.
            case R.id.iknow_text:
                popupWindow.dismiss();
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 查询保险接口
     */
    private void activity_details() {
        HashMap<String, String> map = new HashMap<String, String>();
        // The event id chooses which insurance and packages the server returns.
        map.put("id", ID);
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/insurance/query_insurances.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_QUERY_INSURANCES");
        HashMap<String, String> maptype = new HashMap<String, String>();
        maptype.put("clientType", "Android");
        exchangeBase.setOtherParameterMap(maptype);
        exchangeBase.start(this, exchangeBean);
    }

    /**
     * 保存赛事报名订单接口
     */
    private void save_activity_apply() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Sends the stored access token together with the trimmed form fields. insMealId is sent
        // as "" when no package is chosen.
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        map.put("actId", ID);// 赛事ID
        map.put("insMealId", insMealId);// 保险套餐ID
        map.put("name", name_text.getText().toString().trim());// 真实姓名
        map.put("mobile", mobile_text.getText().toString().trim());// 联系电话
        map.put("urgName", urgName_text.getText().toString().trim());// 紧急联系人
        map.put("urgMobile", urgMobile_text.getText().toString().trim());// 紧急联系人电话
        map.put("idcard", idcard_text.getText().toString().trim());// 身份证号
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/activity/save_activity_apply.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_SAVE_ACTIVITY_APPLY");
        HashMap<String, String> maptype = new HashMap<String, String>();
        maptype.put("clientType", "Android");
        exchangeBase.setOtherParameterMap(maptype);
        exchangeBase.start(this, exchangeBean);
    }

    @Override
    public void onParseDataRun(ExchangeBean baseBean) {
        super.onParseDataRun(baseBean);

    }

    @Override
    public void onAfterUIRun(ExchangeBean baseBean) {
        super.onAfterUIRun(baseBean);
        // If there is no response or it has no body, the screen is left unchanged.
        if (baseBean == null || baseBean.getCallBackContent() == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(baseBean.getCallBackContent());
            String code = json.optString("code", "");
            // Only code "1" counts as success; any other code, or a missing one, shows the
            // server's msg in a toast.
            if (code.equals("1")) {
                if (baseBean.getAction().equals("HTTP_QUERY_INSURANCES")) {
                    JSONObject datas = json.optJSONObject("datas");
                    if (datas != null) {
                        JSONObject insurances = datas.optJSONObject("insurances");
                        String insName = insurances.optString("insName", "");
                        String InsuranceId = insurances.optString("InsuranceId", "");
                        description = insurances.optString("description", "");
                        // Shows the insurance name underlined by wrapping it in HTML <u> tags; a
                        // tap on it opens the details using description.
                        insure_text.setText(Html.fromHtml("<u>" + insName + "</u>"));
                        JSONArray insuranceMeals = insurances.getJSONArray("insuranceMeals");
                        // Each package is appended with its price, name and id; a missing field
                        // becomes "".
                        for (int i = 0; i < insuranceMeals.length(); i++) {
                            InsureBean insureBean = new InsureBean();
                            JSONObject Bean_obj = insuranceMeals.getJSONObject(i);
                            insureBean.setPrice(Bean_obj.optString("price", ""));
                            insureBean.setMealName(Bean_obj.optString("mealName", ""));
                            insureBean.setInsuranceMealId(Bean_obj.optString("insuranceMealId", ""));
                            list.add(insureBean);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else if (baseBean.getAction().equals("HTTP_SAVE_ACTIVITY_APPLY")) {
                    JSONObject datas = json.optJSONObject("datas");
                    if (datas != null) {
                        JSONObject activityApply = datas.optJSONObject("activityApply");
                        // walletAmount, payPrice and the order id are read here so they can be
                        // passed to PayActivity when payment is needed.
                        String walletAmount = activityApply.optString("walletAmount", "");
                        String payPrice = activityApply.optString("payPrice", "");
                        String id = activityApply.optString("id", "");
                        // A pay price that parses to zero, such as "0.00", means nothing is owed,
                        // so only the completion popup is shown. A price such as "35.5" opens
                        // PayActivity with the wallet amount, price and order id, and this screen
                        // closes.
                        if (Double.parseDouble(payPrice) == 0) {
                            popupWindow.showAtLocation(close_rl, Gravity.CENTER, 0, 0);
                        } else {
                            Intent intent = new Intent(this, PayActivity.class);
                            intent.putExtra("walletAmount", walletAmount);
                            intent.putExtra("payPrice", payPrice);
                            intent.putExtra("id", id);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            } else {
                String msg = json.optString("msg", "");
                ToastUtils.showTextToast(this, msg);
            }
        } catch (JSONException e) {
            // A malformed response is only logged, and the form stays open as it was.
            e.printStackTrace();
        }
    }
}
