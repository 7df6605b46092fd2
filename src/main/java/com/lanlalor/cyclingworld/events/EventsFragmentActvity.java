/*
 * Shows a paged list of cycling activities under three tabs: official, hot and nearby. Tapping a
 * tab sets actSort and page and starts a server request; the reply comes back asynchronously in
 * onAfterUIRun, which fills the one shared list, notifies the attached adapter and decides whether
 * pull-to-load-more stays on. A Baidu LocationClient started in onCreateView stores one position
 * fix in latlng, and the nearby tab and its requests need that fix. onResume, onRefresh and
 * onLoadMore pick the nearby request when near_text is selected and the category request
 * otherwise. Creating an activity or opening the user's own activities first needs an access
 * token, or the user is sent to login.
 */
package com.lanlalor.cyclingworld.events;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.adapter.ActivityHotAdapter;
import com.lanlalor.cyclingworld.adapter.ActivityOfficialAdapter;
import com.lanlalor.cyclingworld.base.BaseFragment;
import com.lanlalor.cyclingworld.bean.ActivityBean;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.mine.MyActivitiesActivity;
import com.lanlalor.cyclingworld.view.base.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsFragmentActvity extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, MyListView.MyListViewListener {
    /**
     * empty_rl is shown in place of activity_list whenever the first page comes back empty.
     */
    private RelativeLayout official_rl, hot_rl, near_rl, empty_rl;
    private TextView tab1_text, tab2_text, tab3_text, hot_text, near_text, my_activities_text, official_text, add_activity_text, v_text;
    private MyListView activity_list;
    /**
     * 1-based number of the next page to request. onAfterUIRun advances it only after a full page
     * of 10 arrives, so onLoadMore can reuse it unchanged.
     */
    private int page = 1;
    /**
     * Both adapters wrap this same list, so clearing or appending here is what either adapter
     * shows once it is notified.
     */
    private ArrayList<ActivityBean> list;
    private ActivityOfficialAdapter OfficalAdapter;
    private ActivityHotAdapter HotAdapter;
    /**
     * "1" means the official tab and "2" means the hot tab or the nearby tab. It picks which
     * detail screen a row opens and which branch of onAfterUIRun refreshes the list.
     */
    private String actSort = "1";

    public EventsFragmentActvity() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so the list, adapters and location client are
        // set up only once. A later call just detaches the kept view from its old parent, because
        // a view can have only one parent.
        if (v == null) {
            v = inflater.inflate(R.layout.events_layout, null);
            my_activities_text = (TextView) v.findViewById(R.id.my_activities_text);
            v_text = (TextView) v.findViewById(R.id.v_text);
            // v_text is hidden when the platform is older than API 19 (KITKAT).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                v_text.setVisibility(View.GONE);
            }
            official_text = (TextView) v.findViewById(R.id.official_text);
            // The official tab starts out selected, so the first onResume loads official
            // activities (actSort "1").
            official_text.setSelected(true);
            add_activity_text = (TextView) v.findViewById(R.id.add_activity_text);
            add_activity_text.setOnClickListener(this);
            tab1_text = (TextView) v.findViewById(R.id.tab1_text);
            hot_text = (TextView) v.findViewById(R.id.hot_text);

            tab2_text = (TextView) v.findViewById(R.id.tab2_text);
            near_text = (TextView) v.findViewById(R.id.near_text);
            tab3_text = (TextView) v.findViewById(R.id.tab3_text);

            empty_rl = (RelativeLayout) v.findViewById(R.id.empty_rl);
            official_rl = (RelativeLayout) v.findViewById(R.id.official_rl);
            hot_rl = (RelativeLayout) v.findViewById(R.id.hot_rl);
            near_rl = (RelativeLayout) v.findViewById(R.id.near_rl);
            my_activities_text.setOnClickListener(this);
            official_rl.setOnClickListener(this);
            hot_rl.setOnClickListener(this);
            near_rl.setOnClickListener(this);
            list = new ArrayList<ActivityBean>();
            activity_list = (MyListView) v.findViewById(R.id.activity_list);
            OfficalAdapter = new ActivityOfficialAdapter(getActivity(), this, list);
            HotAdapter = new ActivityHotAdapter(getActivity(), this, list);
            // The official adapter is attached first, matching the initial actSort of "1".
            activity_list.setAdapter(OfficalAdapter);
            activity_list.setOnItemClickListener(this);
            // 是否可以加载
            activity_list.setPullLoadEnable(false);
            activity_list.setPullRefreshEnable(true);
            // 初始化监听，和下载的类型
            activity_list.setMyListViewListenerAndDownloadID(this, 0);
            activity_list.setRefreshTime();
            // The client is a local variable and is started only here, so the location is
            // requested once for the life of the kept view.
            LocationClient mLocationClient = new LocationClient(getActivity());
            initLocation(mLocationClient);
            mLocationClient.registerLocationListener(new MyBDLocationListener());
            mLocationClient.start();
        } else {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }

        return v;
    }

    // 以下为百度地图定位需要
    private String city;
    private LatLng latlng;

    /**
     * Sets up a single high-accuracy fix (scan span 0) in bd09ll coordinates, with address info
     * but no POI list or location description.
     */
    private void initLocation(LocationClient mLocationClient) {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(com.baidu.location.LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式，高精度
        option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
        option.setScanSpan(0);// 仅定位一次
        option.setIsNeedAddress(true);// 需要地址信息
        option.setOpenGps(true);// 使用gps
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(false);// 不需要位置语义化结果
        option.setIsNeedLocationPoiList(false);// 不需要POI结果
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
    }

    /**
     * Receives the fix asked for in onCreateView and stores city and latlng for the nearby tab.
     * Any exception is caught and printed, so a bad fix never reaches the caller.
     */
    private class MyBDLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            try {
                // Only network, GPS and offline results count as a fix. Any other result type
                // leaves latlng as it was (null before the first fix) and shows a toast.
                if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation
                        || bdLocation.getLocType() == BDLocation.TypeGpsLocation
                        || bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
                    String loctionstring = bdLocation.getAddrStr();// 获取详细地址信息
                    city = bdLocation.getCity();
                    latlng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());

                } else {
                    Toast.makeText(getActivity(), "定位失败!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.official_rl:// 官方
                // Resets to page 1 and hides the list. The request goes out before the adapter is
                // swapped, and onAfterUIRun shows the list again once the reply has data.
                actSort = "1";
                page = 1;
                activity_list.setVisibility(View.GONE);
                query_activities();
                official_text.setSelected(true);
                hot_text.setSelected(false);
                near_text.setSelected(false);
                tab1_text.setVisibility(View.VISIBLE);
                tab2_text.setVisibility(View.GONE);
                tab3_text.setVisibility(View.GONE);
                // Shakes the tab underline sideways around its resting spot: 0 to 40 to 0 to -30
                // and so on, ending at 0 after 1000 ms.
                ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(tab1_text, "translationX",0f, 40f, 0f, -30f, 0f, 30f, 0f, -10f, 0f, 20f, 0f);
                // 设置该属性动画的执行时间。
                translationAnimator.setDuration(1000);
                // 开始播放属性动画效果。
                translationAnimator.start();
                // Every tab switches adapters, so the shared list is shown in the layout of the
                // chosen tab.
                activity_list.setAdapter(OfficalAdapter);
                break;

            case R.id.hot_rl:// 热门
                actSort = "2";
                page = 1;
                activity_list.setVisibility(View.GONE);
                query_activities();
                official_text.setSelected(false);
                hot_text.setSelected(true);
                near_text.setSelected(false);
                tab1_text.setVisibility(View.GONE);
                tab2_text.setVisibility(View.VISIBLE);
                tab3_text.setVisibility(View.GONE);
                ObjectAnimator translationAnimator1 = ObjectAnimator.ofFloat(tab2_text, "translationX",0f, 40f, 0f, -30f, 0f, 30f, 0f, -10f, 0f, 20f, 0f);
                // 设置该属性动画的执行时间。
                translationAnimator1.setDuration(1000);
                // 开始播放属性动画效果。
                translationAnimator1.start();
                activity_list.setAdapter(HotAdapter);
                break;

            case R.id.near_rl:// 附近
                // The nearby tab opens only after the location listener has stored a fix.
                // Otherwise the user just gets a toast and the current tab stays as it is.
                if (latlng != null && !TextUtils.isEmpty(latlng.latitude + "")
                        && !TextUtils.isEmpty(latlng.longitude + "")) {
                    // Nearby reuses actSort "2" and the hot adapter. Its rows therefore open the
                    // hot detail screen, and onAfterUIRun's nearby branch accepts the reply.
                    actSort = "2";
                    page = 1;
                    activity_list.setVisibility(View.GONE);
                    activity_nearbies();
                    official_text.setSelected(false);
                    hot_text.setSelected(false);
                    near_text.setSelected(true);
                    tab1_text.setVisibility(View.GONE);
                    tab2_text.setVisibility(View.GONE);
                    tab3_text.setVisibility(View.VISIBLE);
                    ObjectAnimator translationAnimator2 = ObjectAnimator.ofFloat(tab3_text, "translationX",0f, 40f, 0f, -30f, 0f, 30f, 0f, -10f, 0f, 20f, 0f);
                    // 设置该属性动画的执行时间。
                    translationAnimator2.setDuration(1000);
                    // 开始播放属性动画效果。
                    translationAnimator2.start();
                    activity_list.setAdapter(HotAdapter);
                } else {
                    ToastUtils.showTextToast(getActivity(), "当前位置获取失败！");
                }
                break;

            case R.id.my_activities_text:// 我参与的活动
                // An empty access_token counts as logged out, and the user is sent to
                // LoginActivity instead.
                if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                    ToastUtils.showTextToast(getActivity(), "您还尚未登录,请先登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MyActivitiesActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.add_activity_text:// 创建一个活动
                // Creating an activity uses the same login check as the entry above.
                if (TextUtils.isEmpty(CyclingWorldApplication.getUserData("access_token"))) {
                    ToastUtils.showTextToast(getActivity(), "您还尚未登录,请先登录");
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), AddActivity.class);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (near_text.isSelected()) {
            page = 1;
            activity_nearbies();
        } else {
            page = 1;
            query_activities();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's item id is used as the index into list, not the raw position. Rows whose id is
        // -1 are ignored.
        if (id != -1) {
            position = (int) id;
            // actSort "1" opens the official detail screen. Anything else, which means hot or
            // nearby, opens the hot detail screen. Both get the activity's id string as the "id"
            // extra.
            if (actSort.equals("1")) {
                Intent intent = new Intent(getActivity(), ActivityDetileActivity.class);
                intent.putExtra("id", list.get(position).getId());
                System.out.println("========id=======" + list.get(position).getId());
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), ActivityHotDetileActivity.class);
                intent.putExtra("id", list.get(position).getId());
                System.out.println("========id=======" + list.get(position).getId());
                startActivity(intent);
            }
        }
    }

    // 下拉刷新
    @Override
    public void onRefresh(int id) {
        // Pull-down refresh restarts at page 1, so onAfterUIRun clears the list before adding the
        // reply.
        if (near_text.isSelected()) {
            page = 1;
            activity_nearbies();
        } else {
            page = 1;
            query_activities();
        }
    }

    // 自动加载
    @Override
    public void onLoadMore(int id) {
        // Load-more keeps page as it is. The previous full reply already moved it to the next
        // page.
        if (near_text.isSelected()) {
            activity_nearbies();
        } else {
            query_activities();
        }
    }

    /**
     * 活动列表
     */
    private void query_activities() {
        // Sends actSort, page and a page size of 10. The 10 must match the page * 10 checks in
        // onAfterUIRun, or load-more would stop too soon or never stop.
        HashMap<String, String> map = new HashMap<>();
        map.put("actSort", actSort);
        map.put("page", page + "");
        map.put("pageSize", "10");
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.1:8080/bike/api/v1/activity/query_activities.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        // The action string is how onAfterUIRun tells this reply apart from the nearby reply.
        exchangeBean.setAction("HTTP_QUERY_ACTIVITIES");
        HashMap<String, String> maptype = new HashMap<String, String>();
        maptype.put("clientType", "Android");
        // Every request sets clientType "Android" as an extra parameter through exchangeBase and
        // then starts, with this fragment as the callback target.
        exchangeBase.setOtherParameterMap(maptype);
        exchangeBase.start(this, exchangeBean);
    }

    /**
     * 附近的活动
     */
    private void activity_nearbies() {
        // Reads latlng without a null check, so callers must have a stored fix. Coordinates are
        // sent as decimal strings with the same page and page size of 10.
        HashMap<String, String> map = new HashMap<>();
        map.put("longitude", latlng.longitude + "");
        map.put("latitude", latlng.latitude + "");
        System.out.println("====longitude===="+ latlng.longitude + "======latitude====="+latlng.latitude);
        map.put("page", page + "");
        map.put("pageSize", "10");
        ExchangeBean exchangeBean = new ExchangeBean();
        exchangeBean.setUrl("http://203.0.113.1:8080/bike/api/v1/activity/activity_nearbies.do?");
        exchangeBean.setPostContent(Common.getPostContent(map));
        exchangeBean.setAction("HTTP_ACTIVITY_NEARBIES");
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
        // 停止下拉刷新和加载更多
        activity_list.cHandler.sendEmptyMessage(activity_list.REFRESH_COMPLETE);
        activity_list.cHandler.sendEmptyMessage(activity_list.DOWNLOAD_COMPLETE);
        hideDialog();
        if (result != null && result.getCallBackContent() != null) {
            try {
                JSONObject json = new JSONObject(result.getCallBackContent());
                // Only code "1" counts as success. Any other code shows the server's msg as a
                // toast, and the list is left as it was.
                if (json.optString("code", "").equals("1")) {
                    if (result.getAction().equals("HTTP_QUERY_ACTIVITIES")) {
                        JSONObject datas = json.optJSONObject("datas");
                        if (datas != null) {
                            // Page 1 replaces the list and later pages append to it.
                            if (page == 1) {
                                list.clear();
                            }
                            // optString gives "" for a missing key and "null" for a JSON null.
                            // Both are treated as no data.
                            if (!datas.optString("queryActivities", "").equals("null") && !TextUtils.isEmpty(datas.optString("queryActivities", ""))) {
                                JSONArray queryActivities = datas.getJSONArray("queryActivities");
                                for (int i = 0; i < queryActivities.length(); i++) {
                                    ActivityBean bean = new ActivityBean();
                                    JSONObject Bean_obj = queryActivities.getJSONObject(i);
                                    bean.setEndTime(Bean_obj.optString("endTime", ""));
                                    bean.setStartTime(Bean_obj.optString("startTime", ""));
                                    bean.setActivityTypeName(Bean_obj.optString("activityTypeName", ""));
                                    bean.setHavePeople(Bean_obj.optString("havePeople", ""));
                                    bean.setActIcon(Bean_obj.optString("actIcon", ""));
                                    bean.setActName(Bean_obj.optString("actName", ""));
                                    bean.setMaxPeople(Bean_obj.optString("maxPeople", ""));
                                    bean.setId(Bean_obj.optString("id", ""));
                                    bean.setAssAddress(Bean_obj.optString("assAddress", ""));
                                    bean.setStatus(Bean_obj.optString("status", ""));
                                    list.add(bean);
                                }

                                if (actSort.equals("1")) {// 官方
                                    OfficalAdapter.notifyDataSetChanged();
                                    if (list.size() == 0) {
                                        empty_rl.setVisibility(View.VISIBLE);
                                        activity_list.setVisibility(View.GONE);
                                    } else {
                                        empty_rl.setVisibility(View.GONE);
                                        activity_list.setVisibility(View.VISIBLE);
                                    }
                                    // Worked example: page 1 returns 10 rows, so the count is 10,
                                    // which is not below 10; page becomes 2 and load-more is
                                    // enabled. Page 2 returns 4 rows, so the count is 14, which is
                                    // below 20; load-more is turned off.
                                    if (OfficalAdapter.getCount() < page * 10) {
                                        activity_list.setPullLoadEnable(false);
                                        activity_list.stopLoadMore();
                                    } else {
                                        page++;
                                        activity_list.setPullLoadEnable(true);
                                    }
                                } else if (actSort.equals("2")) {// 热门
                                    HotAdapter.notifyDataSetChanged();
                                    if (list.size() == 0) {
                                        empty_rl.setVisibility(View.VISIBLE);
                                        activity_list.setVisibility(View.GONE);
                                    } else {
                                        empty_rl.setVisibility(View.GONE);
                                        activity_list.setVisibility(View.VISIBLE);
                                    }
                                    if (HotAdapter.getCount() < page * 10) {
                                        activity_list.setPullLoadEnable(false);
                                        activity_list.stopLoadMore();
                                    } else {
                                        page++;
                                        activity_list.setPullLoadEnable(true);
                                    }
                                }
                            } else {
                                // With no array at all, page 1 shows the empty view and a later
                                // page only turns load-more off, so rows already shown stay.
                                if (page == 1) {
                                    empty_rl.setVisibility(View.VISIBLE);
                                    activity_list.setVisibility(View.GONE);
                                } else {
                                    activity_list.setPullLoadEnable(false);
                                    activity_list.stopLoadMore();
                                }
                            }
                        }
                    } else if (result.getAction().equals("HTTP_ACTIVITY_NEARBIES")) {
                        // The nearby reply is parsed with the same fields as the category reply.
                        JSONObject datas = json.optJSONObject("datas");
                        if (datas != null) {
                            if (page == 1) {
                                list.clear();
                            }
                            if (!datas.optString("queryActivities", "").equals("null") && !TextUtils.isEmpty(datas.optString("queryActivities", ""))) {
                                JSONArray queryActivities = datas.getJSONArray("queryActivities");
                                for (int i = 0; i < queryActivities.length(); i++) {
                                    ActivityBean bean = new ActivityBean();
                                    JSONObject Bean_obj = queryActivities
                                            .getJSONObject(i);
                                    bean.setEndTime(Bean_obj.optString("endTime", ""));
                                    bean.setStartTime(Bean_obj.optString(
                                            "startTime", ""));
                                    bean.setActivityTypeName(Bean_obj.optString(
                                            "activityTypeName", ""));
                                    bean.setHavePeople(Bean_obj.optString(
                                            "havePeople", ""));
                                    bean.setActIcon(Bean_obj.optString(
                                            "actIcon", ""));
                                    bean.setActName(Bean_obj.optString(
                                            "actName", ""));
                                    bean.setMaxPeople(Bean_obj.optString(
                                            "maxPeople", ""));
                                    bean.setId(Bean_obj.optString("id", ""));
                                    bean.setAssAddress(Bean_obj.optString(
                                            "assAddress", ""));
                                    bean.setStatus(Bean_obj.optString("status", ""));
                                    list.add(bean);
                                }

                                // The list is updated only while actSort is "2", which the nearby
                                // tab sets. Rows are still added to the shared list otherwise, but
                                // no adapter is notified.
                                if (actSort.equals("2")) {// 附近
                                    HotAdapter.notifyDataSetChanged();
                                    if (list.size() == 0) {
                                        empty_rl.setVisibility(View.VISIBLE);
                                        activity_list.setVisibility(View.GONE);
                                    } else {
                                        empty_rl.setVisibility(View.GONE);
                                        activity_list.setVisibility(View.VISIBLE);
                                    }
                                    // Same paging rule as the category reply: a count below page *
                                    // 10 means the last page was reached.
                                    if (HotAdapter.getCount() < page * 10) {
                                        activity_list.setPullLoadEnable(false);
                                        activity_list.stopLoadMore();
                                    } else {
                                        page++;
                                        activity_list.setPullLoadEnable(true);
                                    }
                                }
                            } else {
                                if (page == 1) {
                                    empty_rl.setVisibility(View.VISIBLE);
                                    activity_list.setVisibility(View.GONE);
                                } else {
                                    activity_list.setPullLoadEnable(false);
                                    activity_list.stopLoadMore();
                                }
                            }
                        }
                    }
                } else {
                    String msg = json.optString("msg", "");
                    ToastUtils.showTextToast(getActivity(), msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
