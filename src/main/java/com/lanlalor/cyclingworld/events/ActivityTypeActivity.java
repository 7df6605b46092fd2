/*
 * Fetches the list of event types from the server and shows them in a list, so the user can pick
 * one and have it returned to the caller. onCreate binds an empty list to the adapter and starts
 * the request through the inherited exchangeBase. The response arrives in onAfterUIRun, which
 * appends the parsed rows to that same list and refreshes the adapter. A tap on a row indexes into
 * the list by position, returns that row's id and name with RESULT_OK, and closes the screen.
 */
package com.lanlalor.cyclingworld.events;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.adapter.ActivityTypeAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;
import com.lanlalor.cyclingworld.bean.ActivityTypeBean;
import com.lanlalor.cyclingworld.exchange.Common;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动类型
 */
public class ActivityTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private RelativeLayout close_rl;
    private ListView type_list;
    /**
     * Starts empty and is filled only by onAfterUIRun; onItemClick reads rows from it by list
     * position.
     */
    private ArrayList<ActivityTypeBean> list;
    private ActivityTypeAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activitytype_layout);
        close_rl = (RelativeLayout) findViewById(R.id.close_rl);
        close_rl.setOnClickListener(this);
        type_list = (ListView) findViewById(R.id.type_list);
        list = new ArrayList<ActivityTypeBean>();
        adapter = new ActivityTypeAdapter(this, list);
        type_list.setAdapter(adapter);
        type_list.setOnItemClickListener(this);
        // The request is started after the adapter is attached, so the rows parsed from the
        // response can be shown straight away.
        activity_types();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_rl:
                // Closing here never calls setResult, so the caller gets Android's default
                // RESULT_CANCELED and no type extras.
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This is the only place a row's flag becomes "1"; parsing always sets it to "0".
        list.get(position).setIsSelected("1");
        adapter.notifyDataSetChanged();
        Intent intent = new Intent();
        intent.putExtra("type_id", list.get(position).getId());
        intent.putExtra("type_name", list.get(position).getTypeName());
        // The caller reads the choice from the "type_id" and "type_name" extras.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 查找所有赛事类型接口
     */
    private void activity_types() {
        // The map is left empty, so this request sends no business parameters.
        HashMap<String, String> map = new HashMap<String, String>();
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/activity/activity_types.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        // onAfterUIRun matches this action string to recognise the response.
        exchangeBean.setAction("HTTP_ACTIVITY_TYPES");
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
        // If there is no response or it has no body, nothing is parsed and the list stays as it
        // is.
        if (baseBean == null || baseBean.getCallBackContent() == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(baseBean.getCallBackContent());
            // A missing code becomes "", so it is treated as an error and the server's msg is
            // shown in a toast.
            String code = json.optString("code", "");
            if (code.equals("1")) {
                if (baseBean.getAction().equals("HTTP_ACTIVITY_TYPES")) {
                    JSONObject datas = json.optJSONObject("datas");
                    // optString turns a JSON null into the text "null", so this check skips the
                    // array when it is absent, null or empty.
                    if (datas != null && !datas.optString("activityTypes", "").equals("null") && !TextUtils.isEmpty(datas.optString("activityTypes", ""))) {
                        JSONArray activityTypes = datas.getJSONArray("activityTypes");
                        // Rows are appended rather than replacing old ones; each missing id or
                        // typeName becomes "".
                        for (int i = 0; i < activityTypes.length(); i++) {
                            ActivityTypeBean activityTypeBean = new ActivityTypeBean();
                            JSONObject Bean_obj = activityTypes.getJSONObject(i);
                            activityTypeBean.setId(Bean_obj.optString("id", ""));
                            activityTypeBean.setTypeName(Bean_obj.optString("typeName", ""));
                            activityTypeBean.setIsSelected("0");
                            list.add(activityTypeBean);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                String msg = json.optString("msg", "");
                ToastUtils.showTextToast(getApplicationContext(), msg);
            }
        } catch (JSONException e) {
            // A malformed body is only logged; no message is shown to the user.
            e.printStackTrace();
        }
    }
}
