/*
 * Home screen fragment for starting a ride and showing the signed-in user's totals. onResume hides
 * the totals panel when no access token is stored. Otherwise it first fills the panel from values
 * cached in the application's user data, then asks the server for fresh totals. The reply is
 * matched in onAfterUIRun by its action string, overwrites the cached values and redraws the panel
 * from them. The start button sends the start broadcast only when CyclingStateHelper reports no
 * ride in progress, and it opens the ride screen either way.
 */
package com.lanlalor.cyclingworld.cyclinglines;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseFragment;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.service.CyclingWorldService;
import com.lanlalor.cyclingworld.sqlite.CyclingStateHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 骑行页面（首页）：开始骑行、骑行统计
 */
public class CyclingLinesFragmentActvity extends BaseFragment implements View.OnClickListener {
    private TextView v_text;
    private Button start_btn;
    private RelativeLayout summary_rl;
    private TextView sumKm_text, sumH_text, avgSpeed_text, accup_text, accdown_text, sumNumber_text;

    public CyclingLinesFragmentActvity() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once; later calls reuse the same views and detach them from the previous parent,
        // because a view that still has a parent cannot be attached again.
        if (v == null) {
            v = inflater.inflate(R.layout.cyclinglines_layout, null);
            v_text = (TextView) v.findViewById(R.id.v_text);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                v_text.setVisibility(View.GONE);
            }
            start_btn = (Button) v.findViewById(R.id.start_btn);
            start_btn.setOnClickListener(this);
            summary_rl = (RelativeLayout) v.findViewById(R.id.summary_rl);
            summary_rl.setOnClickListener(this);
            sumKm_text = (TextView) v.findViewById(R.id.sumKm_text);
            sumH_text = (TextView) v.findViewById(R.id.sumH_text);
            avgSpeed_text = (TextView) v.findViewById(R.id.avgSpeed_text);
            accup_text = (TextView) v.findViewById(R.id.accup_text);
            accdown_text = (TextView) v.findViewById(R.id.accdown_text);
            sumNumber_text = (TextView) v.findViewById(R.id.sumNumber_text);
        } else {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_btn:
                // 正在骑行时直接进入骑行界面
                if (!new CyclingStateHelper(getActivity()).isCycling()) {
                    getActivity().sendBroadcast(new Intent(CyclingWorldService.ACTION_LOCATION_START));
                }
                startActivity(new Intent(getActivity(), CyclingDateActivity.class));
                break;
            case R.id.summary_rl:
                startActivity(new Intent(getActivity(), CyclingSummaryActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 骑行统计只对登录用户显示
        if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
            summary_rl.setVisibility(View.GONE);
        } else {
            summary_rl.setVisibility(View.VISIBLE);
            // Cached values go on screen first so the panel is not blank while stats() waits for
            // the server.
            setStats();
            stats();
        }
    }

    @Override
    public void onReLoad(String mark) {
        // Only requests the totals again; the mark argument is not used here.
        super.onReLoad(mark);
        stats();
    }

    /**
     * 骑行统计
     */
    private void stats() {
        // The request carries only the access token; the reply arrives in onAfterUIRun under the
        // action "HTTP_STATS".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl(Common.HTTP_STATS);
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_STATS");
        exchangeBase.start(this, exchangeBean);
    }

    /**
     * Each TextView shows the cached string as is. The keys here must match those written in
     * onAfterUIRun, where the average speed is stored as "avgSpeed".
     */
    private void setStats() {
        sumKm_text.setText(CyclingWorldApplication.getUserData("sumKm"));
        sumH_text.setText(CyclingWorldApplication.getUserData("sumH"));
        avgSpeed_text.setText(CyclingWorldApplication.getUserData("avgSpeed"));
        accup_text.setText(CyclingWorldApplication.getUserData("accUp"));
        accdown_text.setText(CyclingWorldApplication.getUserData("accDown"));
        sumNumber_text.setText(CyclingWorldApplication.getUserData("sumNumber"));
    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        // A null result or a null reply body leaves the cached totals and the screen untouched.
        if (result != null && result.getCallBackContent() != null) {
            try {
                JSONObject json = new JSONObject(result.getCallBackContent());
                // optString with "" as the default makes a missing code fail the check, so only
                // replies with code "1" for this request update anything.
                if (json.optString("code", "").equals("1") && result.getAction().equals("HTTP_STATS")) {
                    JSONObject datas = json.optJSONObject("datas");
                    // Without a datas object nothing is stored or redrawn.
                    if (datas != null) {
                        // A key missing from datas is stored as "", which blanks that figure until
                        // the next good reply.
                        CyclingWorldApplication.setUserData("sumKm", datas.optString("sumKm", ""));
                        CyclingWorldApplication.setUserData("sumH", datas.optString("sumH", ""));
                        CyclingWorldApplication.setUserData("accUp", datas.optString("accUp", ""));
                        CyclingWorldApplication.setUserData("accDown", datas.optString("accDown", ""));
                        CyclingWorldApplication.setUserData("avgSpeed", datas.optString("avgSpeed", ""));
                        CyclingWorldApplication.setUserData("sumNumber", datas.optString("sumNumber", ""));
                        // Redraws from the cache just written, so the screen and the stored totals
                        // show the same values.
                        setStats();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
