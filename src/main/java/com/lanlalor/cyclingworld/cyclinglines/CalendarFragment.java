/*
 * Shows a six-row, Monday-first month grid for the Calendar passed to setCalendar, which must be
 * set before the view is created. onCreateView builds the cell holders once, and onResume fills
 * the dates and requests that month's statistics. onAfterUIRun sums the returned kilometres per
 * date into distances and repaints the grid. Days that have data become clickable and open
 * CyclingDetailsActivity with that date and the whole distances map. The yyyy-MM-dd formatter is
 * the single key format tying server dates, cell tags and map lookups together.
 */
package com.lanlalor.cyclingworld.cyclinglines;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.teltetra.utils.LogUtil;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseFragment;
import com.lanlalor.cyclingworld.exchange.Common;
import com.lanlalor.cyclingworld.until.MobileUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 骑行日期Fragment
 * 1：生成日历界面
 * 2.根据骑行app数据日期标签
 * 3.非本月日期置灰
 * 4.点击有数据的日期，返回当天的行车详情
 */

public class CalendarFragment extends BaseFragment {


    private static final String TAG = "CalendarFragment";
    private Month month;
    private Calendar calendar;
    /**
     * Produces the distances keys, each in-month cell's tag and the monthDate parameter, so server
     * recordDate strings must use this exact form to match a cell.
     */
    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Null until the first successful response, so the first initDate from onResume draws dates
     * with no distance marks.
     */
    private HashMap<String, Double> distances;


    /**
     * 创建页面视图
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The grid and its holders are built only on the first inflate; a reused root view keeps
        // its existing Month structure.
        if (v == null) {
            v = inflater.inflate(R.layout.calendar_layout, null);

            initCalendarView();//生成日历界面
        } else {
            // A reused view may still be attached to the previous container, and adding a view
            // that already has a parent throws IllegalStateException, so it is detached first.
            ViewGroup p = (ViewGroup) v.getParent();
            if (p != null) {
                p.removeView(v);
            }
        }
        return v;
    }

    /**
     * 根据月份请求数据
     * @param monthDate
     */
    public void getMonthData(String monthDate) {
        //设置参数
        HashMap<String, String> map = new HashMap<>();
        // The token is taken from the stored user data at call time, so a logged-out user sends a
        // null or empty token.
        map.put("access_token", CyclingWorldApplication.getUserData("access_token"));
        map.put("monthDate", monthDate);

        ExchangeBean bean = new ExchangeBean();
        // The action tag labels this request; onAfterUIRun never checks it, so every exchange that
        // finishes on this fragment is parsed as month statistics.
        bean.setUrl("http://203.0.113.10:8080/bike/api/v1/bikeriding/month_stats.do?");
        bean.setPostContent(Common.getPostContent(map));
        bean.setAction("HTTP_MONTH_STATS");

        HashMap<String, String> maptype = new HashMap<String, String>();
        maptype.put("clientType", "Android");
        exchangeBase.setOtherParameterMap(maptype);
        // The response arrives later through onAfterUIRun on this fragment, not as a return value.
        exchangeBase.start(this, bean);
    }


    /**
     * 生命周期
     */
    @Override
    public void onResume() {
        // Dates are drawn before the request, so the grid appears immediately, and the old
        // distances are reapplied until the new response repaints it.
        super.onResume();
        //显示日期
        initDate();
        //根据日期请求本月数据
        getMonthData(format.format(calendar.getTime()));
    }

    /**
     * 初始化日历控件
     */
    private void initCalendarView() {

        // Builds six rows of seven cells to match the layout's fixed grid; rows the month doesn't
        // need are hidden below.
        month = new Month();
        month.weeks = new Week[6];
        //赋值
        for (int i = 0; i < month.weeks.length; i++) {
            month.weeks[i] = new Week();
            month.weeks[i].days = new Day[7];
            // Resolves ids by name, mWeek0 to mWeek5 and mDay0 to mDay6, so the layout must define
            // each of them; a missing name yields id 0 and the lookup chain fails.
            month.weeks[i].mWeek = v.findViewById(getResources().getIdentifier("mWeek" + i, "id", getActivity().getApplication().getPackageName()));
            for (int j = 0; j < month.weeks[i].days.length; j++) {
                month.weeks[i].days[j] = new Day();
                month.weeks[i].days[j].dayNumber = (TextView) month.weeks[i].mWeek.findViewById(getResources().getIdentifier("mDay" + j, "id", getActivity().getApplication().getPackageName())).findViewById(R.id.mDay);
                month.weeks[i].days[j].totalDistance = (TextView) month.weeks[i].mWeek.findViewById(getResources().getIdentifier("mDay" + j, "id", getActivity().getApplication().getPackageName())).findViewById(R.id.mTotalDistance);
                month.weeks[i].days[j].week = i;
            }
        }
        //显示最大行
        if (calendar != null) {
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
        }
        // Counts Monday-first rows. For example, if a single day may form the first week, a 31-day
        // month starting on a Sunday needs six rows and a 28-day month starting on a Monday needs
        // four.
        int maxWeek = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
        LogUtil.e(TAG, "maxWeek===>" + maxWeek);
        for (int i = 0; i < month.weeks.length; i++) {
            if (i < maxWeek) {
                month.weeks[i].mWeek.setVisibility(View.VISIBLE);
            } else {
                month.weeks[i].mWeek.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 日期赋值
     */
    public void initDate() {
        //获取当前日历对象
        Calendar currentCalendar = Calendar.getInstance();

        // Works on a clone, because the set calls below move the date across month boundaries and
        // would otherwise shift the fragment's displayed month.
        Calendar calendar = (Calendar) this.calendar.clone();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // Captured before the loop, since the clone wanders into neighbouring months while cells
        // are filled.
        int month = calendar.get(Calendar.MONTH);

        //数据 循环可用
        for (int i = 0; i < this.month.weeks.length; i++) {
            // The lenient Calendar resolves row and weekday to a real date, so if a month starts
            // on a Wednesday, row 0's Monday and Tuesday land in the previous month.
            calendar.set(Calendar.WEEK_OF_MONTH, i + 1);
            //初始化日期
            for (int j = 0; j < 7; j++) {
                switch (j) {
                    case 0:
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        break;
                    case 1:
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                        break;
                    case 2:
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                        break;
                    case 3:
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                        break;
                    case 4:
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                        break;
                    case 5:
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                        break;
                    case 6:
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                        break;
                }

                // Every cell shows a day number, including the neighbouring-month days that are
                // greyed below.
                String dayNumber = String.valueOf(calendar.get(Calendar.DATE));
                this.month.weeks[i].days[j].dayNumber.setText(dayNumber);

                //判断当前月显示月份的日期
                if (calendar.get(Calendar.MONTH) == month) {
                    // Only in-month cells get a date tag, which the click handler later reads as
                    // the date to open.
                    this.month.weeks[i].days[j].dayNumber.setVisibility(View.VISIBLE);
                    this.month.weeks[i].days[j].totalDistance.setVisibility(View.VISIBLE);
                    //加入tag
                    this.month.weeks[i].days[j].dayNumber.setTag(format.format(calendar.getTime()));


                    //通过标签获取数据
                    if (distances != null) {
                        //有数据的日期设置背景和点击事件
                        if (distances.containsKey(format.format(calendar.getTime()))) {
                            // The listener is attached only to dates found in distances, so a day
                            // with no riding stays unclickable.
                            this.month.weeks[i].days[j].dayNumber.setOnClickListener(onClickListener);
                            // Two fixed decimals: a total of 19.755 would show as "19.76km", and a
                            // total of 0 as "0.00km".
                            DecimalFormat df = new DecimalFormat("######0.00");
                            this.month.weeks[i].days[j].totalDistance.setText(df.format(distances.get(format.format(calendar.getTime()))) + "km");
                            this.month.weeks[i].days[j].dayNumber.setBackgroundResource(R.mipmap.databg_gy);
                        } else {
                            this.month.weeks[i].days[j].dayNumber.setBackgroundResource(0);
                            this.month.weeks[i].days[j].dayNumber.setOnClickListener(null);
                        }

                    } else {
                        this.month.weeks[i].days[j].dayNumber.setBackgroundResource(0);
                    }
                    //标记今天
                    if (format.format(calendar.getTime()).equals(format.format(currentCalendar.getTime()))) {
                        // Runs after the distance branch, so today's highlight replaces the data
                        // background while the click listener is kept.
                        this.month.weeks[i].days[j].dayNumber.setBackgroundResource(R.mipmap.databg_gn);
                        this.month.weeks[i].days[j].dayNumber.setTextColor(Color.WHITE);
                    }
                } else {
                    // Out-of-month days are drawn in an opaque light grey, and the distance is
                    // hidden with INVISIBLE so the cell keeps its height.
                    this.month.weeks[i].days[j].dayNumber.setTextColor(0xFFBBBBBB);
                    this.month.weeks[i].days[j].dayNumber.setBackgroundResource(0);
                    this.month.weeks[i].days[j].dayNumber.setVisibility(View.VISIBLE);
                    this.month.weeks[i].days[j].totalDistance.setVisibility(View.INVISIBLE);
                }

            }
        }
    }

    /**
     * 通过传递进来的Calendar实例来生成日历对象<br/>
     * 注意：该Calendar实例的月份会做为显示的月份
     *
     * @param calendar
     */
    public void setCalendar(@NonNull Calendar calendar) {
        // Keeps the caller's instance rather than a copy, so later changes the caller makes to it
        // shift the month this fragment shows.
        this.calendar = calendar;
    }

    /**
     * 获取当前月份
     *
     * @return
     */
    public String getDate() {
        // Stays null when no Calendar has been set; otherwise it holds the displayed month in
        // yyyy-MM form.
        String monthTime = null;
        if (calendar != null) {
            //判断当前月份
            Format sf = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
            monthTime = sf.format(calendar.getTime());
        }
        return monthTime;
    }

    /**
     * 设置里程数据
     *
     * @param distances
     */
    public void setDistances(HashMap<String, Double> distances) {
        this.distances = distances;
    }

    /**
     * 请求数据成功回调
     *
     * @param bean
     */
    @Override
    public void onAfterUIRun(ExchangeBean bean) {
        super.onAfterUIRun(bean);
        // A null bean or null response body leaves the existing distances and grid untouched.
        if (bean != null) {
            //获取数据
            if (bean.getCallBackContent() != null) {

                String json = bean.getCallBackContent();

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("msg");
                    JSONObject datasObject = jsonObject.optJSONObject("datas");
                    //recordStatVOs
                    if (datasObject != null) {
                        // Without a datas object or a recordStatVOs array, nothing is replaced and
                        // no repaint happens.
                        JSONArray recordStatVOs = datasObject.optJSONArray("recordStatVOs");
                        if (recordStatVOs != null) {
                            HashMap<String, Double> datas = new HashMap<>();
                            for (int i = 0; i < recordStatVOs.length(); i++) {
                                JSONObject record = recordStatVOs.optJSONObject(i);
                                String recordDate = record.optString("recordDate");
                                // Records sharing a date are summed, so 12.5 and 7.25 on the same
                                // day give 19.75. A record lacking sumKm yields NaN from
                                // optDouble, which carries into that day's total.
                                if (datas.containsKey(recordDate)) {
                                    datas.put(recordDate, datas.get(recordDate) + record.optDouble("sumKm"));
                                } else {
                                    datas.put(recordDate, record.optDouble("sumKm"));
                                }

                            }
                            //赋值设置
                            setDistances(datas);

                            //加载数据
                            initDate();

                        }

                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the grid keeps its previous distances.
                    e.printStackTrace();
                }

            }

        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mDay:
                    // Checks the network first, so with no connection the user sees a toast and
                    // the detail screen is not opened.
                    if (MobileUtils.isNetworkAvailable(getActivity())) {
                        // This is the yyyy-MM-dd tag set in initDate; only in-month days with data
                        // reach this handler.
                        String tag = (String) v.getTag();
                        Intent intent = new Intent(getActivity(), CyclingDetailsActivity.class);
                        intent.putExtra("date", tag);
                        // Passes the whole month's map, which is a Serializable HashMap, not just
                        // the clicked day's value.
                        intent.putExtra("data", distances);

                        startActivity(intent);
                    } else {
                        ToastUtils.showTextToast(getActivity(), "当前网络不可用！");
                    }
                    break;
            }
        }
    };

    /**
     * 定义数据结构体
     */
    private class Month {
        public Week[] weeks;
    }

    private class Week {
        public View mWeek;
        public Day[] days;
    }

    private class Day {
        /**
         * Records the row index, from 0 to 5, set when the grid is built.
         */
        public int week;
        public TextView dayNumber;
        public TextView totalDistance;

    }

}
