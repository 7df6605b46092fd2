/*
 * Builds the discovery screen: a scan entry that needs a login, four tiles that each open the
 * article list for one category, and an auto-cycling banner slider filled from the server. The
 * inflated view is kept in v and reused on later onCreateView calls. Each onResume empties the
 * slider and calls banner. onAfterUIRun then turns the reply into one slider page per banner,
 * storing each banner's bizNo and actSort in the page's bundle. onSliderClick reads those two
 * values back to pick the screen to open, and onStop halts the cycling.
 */
package com.lanlalor.cyclingworld.finds;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.base.BaseFragment;
import com.lanlalor.cyclingworld.bean.BannerBean;
import com.lanlalor.cyclingworld.events.ActivityDetileActivity;
import com.lanlalor.cyclingworld.events.ActivityHotDetileActivity;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.view.banner.BaseSliderView;
import com.lanlalor.cyclingworld.view.banner.DefaultSliderView;
import com.lanlalor.cyclingworld.view.banner.DescriptionAnimation;
import com.lanlalor.cyclingworld.view.banner.SliderLayout;
import com.lanlalor.cyclingworld.view.banner.ViewPagerEx;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现页面
 *
 */
public class FindsFragmentActvity extends BaseFragment implements View.OnClickListener, BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener{
    private RelativeLayout scan_rl,science_rl,strategy_rl,competition_rl,competition_info_rl;
    private SliderLayout mDemoSlider;
    private TextView v_text;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.scan_rl:
                //判断用户是否已登陆
                if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                    // A missing or empty access_token shows a toast and opens the login screen
                    // instead of the scanner.
                    ToastUtils.showTextToast(getActivity(), "您还尚未登录,请先登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent=new Intent(getActivity(),ScanActivity.class);
                    startActivity(intent);

                }
                break;
            case R.id.science_rl:
                // Every tile opens the same list screen; only the FLAG key differs, and
                // CyclingsScienceActivity turns that key into its title and article type.
                Intent intent=new Intent(getActivity(),CyclingsScienceActivity.class);
                intent.putExtra("FLAG","science");
                startActivity(intent);
                break;
            case R.id.strategy_rl:
                Intent strategyIntent=new Intent(getActivity(),CyclingsScienceActivity.class);
                strategyIntent.putExtra("FLAG","strategy");
                startActivity(strategyIntent);
                break;
            case R.id.competition_rl:
                Intent newsIntent=new Intent(getActivity(),CyclingsScienceActivity.class);
                newsIntent.putExtra("FLAG","competition_news");
                startActivity(newsIntent);
                break;
            case R.id.competition_info_rl:
                Intent infoIntent=new Intent(getActivity(),CyclingsScienceActivity.class);
                infoIntent.putExtra("FLAG","competition_info");
                startActivity(infoIntent);
                break;
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // v outlives this call, so the layout is inflated and wired only once and later calls
        // reuse it.
        if (v == null) {
            v = inflater.inflate(R.layout.finds_layout, null);
            v_text=(TextView)v.findViewById(R.id.v_text);
            // v_text is hidden below KitKat (API 19).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                v_text.setVisibility(View.GONE);
            }
            scan_rl=(RelativeLayout)v.findViewById(R.id.scan_rl);
            science_rl=(RelativeLayout)v.findViewById(R.id.science_rl);
            strategy_rl=(RelativeLayout)v.findViewById(R.id.strategy_rl);
            competition_rl=(RelativeLayout)v.findViewById(R.id.competition_rl);
            competition_info_rl=(RelativeLayout)v.findViewById(R.id.competition_info_rl);
            scan_rl.setOnClickListener(this);
            science_rl.setOnClickListener(this);
            competition_info_rl.setOnClickListener(this);
            strategy_rl.setOnClickListener(this);
            competition_rl.setOnClickListener(this);
            // Slider setup uses the default page transformer, a bottom-centre indicator, a
            // description animation and 4000 ms per page. onAfterUIRun adds the pages later.
            mDemoSlider = (SliderLayout)v.findViewById(R.id.mDemoSlider);
            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            mDemoSlider.setCustomAnimation(new DescriptionAnimation());
            mDemoSlider.setDuration(4000);
            mDemoSlider.addOnPageChangeListener(this);
        } else {
            // A reused view may still be attached to the container from an earlier call. It is
            // detached first because a view can have only one parent, and Android throws when
            // adding a view that already has one.
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
        return v;
    }

    @Override
    public void onStop() {
        // Cycling stops while the fragment is not visible; onAfterUIRun starts it again after
        // onResume reloads the banners.
        mDemoSlider.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // onAfterUIRun stored both values in the bundle, and "id" holds the banner's bizNo, not
        // its id.
        String id=slider.getBundle().getString("id");
        String actSort=slider.getBundle().getString("actSort");
        // actSort 1 to 4 opens the article detail with the same FLAG keys that the list screen
        // maps to types 1 to 4. Values 5 and 6 open the two event detail screens with the value
        // under "id". Any other value does nothing.
        if(actSort.equals("1")){
            Intent intent=new Intent(getActivity(),ScienceDetileActivity.class);
            intent.putExtra("FLAG","science");
            intent.putExtra("ArtId",id);
            startActivity(intent);
        }else if(actSort.equals("2")){
            Intent intent=new Intent(getActivity(),ScienceDetileActivity.class);
            intent.putExtra("FLAG","strategy");
            intent.putExtra("ArtId",id);
            startActivity(intent);
        }else if(actSort.equals("3")){
            Intent intent=new Intent(getActivity(),ScienceDetileActivity.class);
            intent.putExtra("FLAG","competition_news");
            intent.putExtra("ArtId",id);
            startActivity(intent);
        }else if(actSort.equals("4")){
            Intent intent=new Intent(getActivity(),ScienceDetileActivity.class);
            intent.putExtra("FLAG","competition_info");
            intent.putExtra("ArtId",id);
            startActivity(intent);
        }else if(actSort.equals("5")){//活动
            Intent intent=new Intent(getActivity(),ActivityDetileActivity.class);
            intent.putExtra("id",id);
            startActivity(intent);
        }else if(actSort.equals("6")){//活动
            Intent intent=new Intent(getActivity(), ActivityHotDetileActivity.class);
            intent.putExtra("id",id);
            startActivity(intent);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    /**
     * Index of the slider page last selected, updated by onPageSelected.
     */
    private int position=0;//默认第一张轮播图
    @Override
    public void onPageSelected(int position) {
        this.position=position;
        Log.d("Slider Demo", "Page Changed: " + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onResume() {
        super.onResume();
        // Sliders are cleared before each reload so that returning to the fragment does not
        // duplicate banner pages.
        mDemoSlider.removeAllSliders();
        banner();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    private ArrayList<BannerBean> list;
    private void banner(){
        // No parameters are sent; only the HTTP_BANNER action lets onAfterUIRun pick out the
        // reply.
        HashMap<String, String> map = new HashMap<String, String>();
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.10:8080/bike/api/v1/banner/save_banner.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_BANNER");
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
                // Only code "1" is handled as success. Any other code shows msg as a toast and
                // leaves the slider as it is.
                if (json.optString("code", "").equals("1")) {
                    if (result.getAction().equals("HTTP_BANNER") ) {
                        JSONObject datas= json.optJSONObject("datas");
                        if(datas!=null){
                            // A missing banners array raises JSONException, caught below, so no
                            // pages are added.
                            JSONArray banners = datas.getJSONArray("banners");
                            // list is rebuilt on every reply, so it only ever holds the latest
                            // banners.
                            list=new ArrayList<BannerBean>();
                            list.clear();
                            for(int i=0;i<banners.length();i++){
                                BannerBean bean=new BannerBean();
                                JSONObject Bean_obj=banners.getJSONObject(i);
                                // optString turns absent fields into empty strings, so every
                                // element becomes a BannerBean.
                                bean.setSkipType(Bean_obj.optString("skipType", ""));
                                bean.setSkipUrl(Bean_obj.optString("skipUrl", ""));
                                bean.setBannerImg(Bean_obj.optString("bannerImg", ""));
                                bean.setBannerDesc(Bean_obj.optString("bannerDesc", ""));
                                bean.setId(Bean_obj.optString("id", ""));
                                bean.setActSort(Bean_obj.optString("actSort", ""));
                                bean.setBizNo(Bean_obj.optString("bizNo", ""));
                                bean.setBizName(Bean_obj.optString("bizName", ""));
                                list.add(bean);
                            }
                        }else{
                            // Without datas the method returns before touching the slider, which
                            // stays empty because onResume cleared it.
                            return;
                        }
                        HashMap<String,String> url_maps = new HashMap<String, String>();
                        url_maps.clear();
                        for(int i=0;i<list.size();i++){
                            url_maps.put(list.get(i).getBizName(),list.get(i).getBannerImg());
                        }
                        if(list!=null) {
                            for (int i = 0; i < list.size(); i++) {
                                BannerBean bean = list.get(i);
                                DefaultSliderView sliderView = new DefaultSliderView(getActivity());
                                sliderView
                                        .image(bean.getBannerImg()).description(bean.getBannerDesc())
                                        .setOnSliderClickListener(FindsFragmentActvity.this);
                                // bizNo, not the banner id, goes under "id", and onSliderClick
                                // sends it on as the article or event id.
                                sliderView.getBundle().putString("id", bean.getBizNo());
                                sliderView.getBundle().putString("actSort", bean.getActSort());
                                mDemoSlider.addSlider(sliderView);
                            }
                            // These settings repeat the values set in onCreateView. startAutoCycle
                            // restarts the cycling that onStop halted.
                            mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                            mDemoSlider.setCustomAnimation(new DescriptionAnimation());
                            mDemoSlider.setDuration(4000);
                            mDemoSlider.startAutoCycle();
                        }
                    }
                } else {
                    String msg = json.optString("msg", "");
                    ToastUtils.showTextToast(getActivity(), msg);
                }
            } catch (JSONException e) {
                // Parse errors are only logged, and any pages already added stay in the slider.
                e.printStackTrace();
            }
        }

    }
}
