/*
 * Shows a rider's cycling totals and a swipeable calendar with one page per month, from January
 * 2016 through the current month. onCreate fills the totals from application user data and calls
 * initCalendar, which builds two parallel lists, month fragments and their Calendar values, that
 * the inner adapter serves to the ViewPager. When a result with JSON content reaches onAfterUIRun,
 * its per-day distances are handed to every month page. A date-picker dialog jumps to a chosen
 * month, and tapping the date label returns to the current month.
 */
package com.lanlalor.cyclingworld.cyclinglines;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseFragmentActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the close button, the date label and the calendar icon, and as
 * the change listener for the dialog's DatePicker.
 */
public class CyclingSummaryActivity extends BaseFragmentActivity implements View.OnClickListener, DatePicker.OnDateChangedListener {

    private static final String TAG = CyclingSummaryActivity.class.getSimpleName();
    private RelativeLayout close_rl;
    private ViewPager mCalendarPage;
    private RelativeLayout calendar_icon_rl;
    private ArrayList<CalendarFragment> fragments;
    private TextView mDate;
    private CalendarFragmentAdapter adapter;
    /**
     * Holds at each index the month of the fragment at the same index in fragments, so the adapter
     * can give a page its month again when that page is re-created.
     */
    private ArrayList<Calendar> calendars;
    private TextView sumKm_text, sumH_text, avgSpeed_text, accdown_text, accup_text, sumNumber_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        colorId = 0;
        // The month pages are built anew below: fragments the system kept from before a rotation
        // would be found by the pager in their place, without their month.
        super.onCreate(null);
        setContentView(R.layout.activity_cycling_summary_layout);
        close_rl = (RelativeLayout) findViewById(R.id.close_rl);
        mDate = (TextView) findViewById(R.id.mDate);
        sumKm_text = (TextView) findViewById(R.id.sumKm_text);
        sumH_text = (TextView) findViewById(R.id.sumH_text);
        avgSpeed_text = (TextView) findViewById(R.id.avgSpeed_text);
        accdown_text = (TextView) findViewById(R.id.accdown_text);
        accup_text = (TextView) findViewById(R.id.accup_text);
        sumNumber_text = (TextView) findViewById(R.id.sumNumber_text);
        sumKm_text.setText(CyclingWorldApplication.getUserData("sumKm"));
        sumH_text.setText(CyclingWorldApplication.getUserData("sumH"));
        accup_text.setText(CyclingWorldApplication.getUserData("accUp"));
        accdown_text.setText(CyclingWorldApplication.getUserData("accDown"));
        avgSpeed_text.setText(CyclingWorldApplication.getUserData("avgSpeed"));
        sumNumber_text.setText(CyclingWorldApplication.getUserData("sumNumber"));
        calendar_icon_rl = (RelativeLayout) findViewById(R.id.calendar_icon_rl);
        calendar_icon_rl.setOnClickListener(this);
        close_rl.setOnClickListener(this);
        mCalendarPage = (ViewPager) findViewById(R.id.mCalendarPage);
        adapter = new CalendarFragmentAdapter();
        fragments = new ArrayList<>();
        calendars = new ArrayList<>();
        mCalendarPage.setAdapter(adapter);
        // The same pattern formats today's date for the label and for initCalendar's end bound, so
        // the last page is the current month.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        mDate.setText(df.format(Calendar.getInstance().getTime()));
        mDate.setOnClickListener(this);
        try {
            initCalendar("2016-01-01", df.format(Calendar.getInstance().getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void initCalendar(@NonNull String begin, @NonNull String end) throws ParseException {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar c = Calendar.getInstance();
        Date b = df.parse(begin);
        Date e = df.parse(end);
        c.setTime(b);
        // Moving to day 1 makes every step land on a month's first day, so the end date's own
        // month is still included: with end 2016-03-15, March 1 is not after it and gets a page.
        c.set(Calendar.DAY_OF_MONTH, 1);
        // the first month is added as is, every later step advances one month
        for (int i = 0; true; ) {
            // Calendar is lenient by default, so month 12 rolls over to January of the next year
            // instead of failing.
            c.set(Calendar.MONTH, c.get(Calendar.MONTH) + i);
            if (c.getTime().after(e)) {
                break;
            } else {
                CalendarFragment mCalendarFragment = new CalendarFragment();
                mCalendarFragment.setCalendar((Calendar) c.clone());
                calendars.add((Calendar) c.clone());
                fragments.add(mCalendarFragment);
                if (i == 0) {
                    i++;
                }
            }
        }
        // Both lists were filled after the adapter was attached, so the pager must be told to
        // re-read its count.
        adapter.notifyDataSetChanged();
        // Opens on the newest month, which is the current one.
        mCalendarPage.setCurrentItem(fragments.size() - 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_rl:
                finish();
                break;
            case R.id.mDate:
                // The last page is always the current month, so this returns there from any other
                // month.
                mCalendarPage.setCurrentItem(fragments.size() - 1);
                break;
            case R.id.calendar_icon_rl:
                dateTimePicKDialogText();
                break;
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        if (result != null && result.getCallBackContent() != null) {
            String json = result.getCallBackContent();
            try {
                JSONObject object = new JSONObject(json);
                object.optString("code");
                object.optString("msg");
                JSONObject datas = object.optJSONObject("datas");
                if (datas != null) {
                    JSONArray array = datas.optJSONArray("recordStatVOs");
                    if (array != null) {
                        // Keyed by the recordDate string. A repeated date keeps the last value
                        // read, and org.json's optDouble gives NaN when sumKm is missing.
                        HashMap<String, Double> distances = new HashMap<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.optJSONObject(i);

                            String date = o.optString("recordDate");
                            Double sum = o.optDouble("sumKm");
                            o.optString("id");
                            distances.put(date, sum);
                        }
                        if (fragments != null) {
                            for (CalendarFragment cf : fragments) {
                                // All pages get the same map holding every date, not only the
                                // dates of their own month.
                                cf.setDistances(distances);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private TextView data_ok_text;
    private DatePicker datePicker;
    private AlertDialog ad;
    /**
     * Last picked date as yyyy-MM-dd. onDateChanged writes it and the OK handler reads it.
     */
    private String dateTime;


    public AlertDialog dateTimePicKDialogText() {

        LinearLayout dateTimeLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.common_datetime, null);
        datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
        Calendar calendar = Calendar.getInstance();
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
        data_ok_text = (TextView) dateTimeLayout. findViewById(R.id.data_ok_text);
        data_ok_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                DateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
                Calendar c = Calendar.getInstance();
                try {
                    // If parsing fails, c keeps the current time, so the jump falls back to the
                    // current month.
                    c.setTime(df.parse(dateTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The picked day is cut down to its month and compared with each fragment's
                // getDate. If no page matches, the pager stays where it is, but the dialog still
                // closes.
                String date = monthFormat.format(c.getTime());
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i).getDate().equals(date)) {
                        mCalendarPage.setCurrentItem(i);
                        break;
                    }
                }
                ad.dismiss();
            }
        });
        ad = new AlertDialog.Builder(this).setView(dateTimeLayout).show();
        // This must run after ad is assigned, because onDateChanged sets ad's title. It also seeds
        // dateTime with today's date, so pressing OK before touching the picker still works.
        onDateChanged(null, 0, 0, 0);
        return ad;
    }

    @Override
    public void onDateChanged(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The arguments are ignored and the values are read from the picker itself, which is why
        // the null and zero call above is valid.
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(),
                datePicker.getDayOfMonth());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        dateTime = sdf.format(calendar.getTime());
        ad.setTitle(dateTime);
    }

    /**
     * Serves pages straight from the activity's fragments list, so that list's order defines the
     * page order.
     */
    private class CalendarFragmentAdapter extends FragmentPagerAdapter {
        public CalendarFragmentAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            CalendarFragment fragment = (CalendarFragment) super.instantiateItem(container, position);
            // super may return a fragment the manager already holds rather than the one in the
            // list, so the month is set again from the parallel list.
            fragment.setCalendar(calendars.get(position));
            return fragment;
        }


        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged drop and re-instantiate all
            // pages, so each page is given its month again through instantiateItem.
            return PagerAdapter.POSITION_NONE;
        }
    }

}
