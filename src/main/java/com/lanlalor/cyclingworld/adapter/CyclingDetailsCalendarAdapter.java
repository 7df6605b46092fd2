/*
 * Lists every day of one month in a RecyclerView; each cell shows the day number, the weekday and,
 * when known, that day's riding distance. setDate must run first: it fills the list of
 * "yyyy-MM-dd" day strings and sets the item count. Until then getItemCount is 0, so nothing
 * binds. setMap supplies distances keyed by the same strings, and the click listener receives the
 * cell with its day string as the tag.
 */
package com.lanlalor.cyclingworld.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlalor.cyclingworld.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class CyclingDetailsCalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "CyclingDetailsCalendarAdapter";

    private String date;

    private int mItemCount;

    private ArrayList<String> mList;

    private HashMap<String, Double> map;

    private View.OnClickListener onClickListener;

    public CyclingDetailsCalendarAdapter() {

    }

    /**
     * One formatter both builds the day keys and parses them back, so map keys and list entries
     * must use exactly this pattern.
     */
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.calendar_item, null);
        return new CalendarHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        CalendarHolder holder = (CalendarHolder) h;
        // The day-string tag lets the shared listener learn which date was tapped.
        holder.itemView.setTag(mList.get(position));
        holder.itemView.setOnClickListener(onClickListener);
        // position + 1 equals the day of the month because setDate fills the list in order,
        // starting from day 1.
        holder.mDay.setText(String.valueOf(position + 1));
        // Text colour and background are reset on each bind because holders are recycled between
        // days.
        holder.mDay.setTextColor(Color.BLACK);
        if (map != null) {
            // A day found in the map shows its distance (a value of 12.5 shows "12.5km") on a
            // shaded background. Absent days hide the distance with INVISIBLE, which keeps its
            // space in the cell.
            if (map.containsKey(mList.get(position))) {
                holder.mTotalDistance.setVisibility(View.VISIBLE);
                System.out.println("=========mTotalDistance=====" + String.valueOf(map.get(mList.get(position))));
                holder.mTotalDistance.setText(String.valueOf(map.get(mList.get(position))) + "km");
                holder.mDay.setBackgroundResource(R.mipmap.databg_gy);
            } else {
                holder.mTotalDistance.setVisibility(View.INVISIBLE);
                holder.mDay.setBackgroundResource(0);
            }
        } else {
            holder.mTotalDistance.setVisibility(View.INVISIBLE);
        }
        Calendar calendar = Calendar.getInstance();
        // Today's cell is found by formatting the current time with the same pattern. It overrides
        // any shading with the highlight background and white text.
        if (mList.get(position).equals(format.format(calendar.getTime()))) {
            holder.mDay.setBackgroundResource(R.mipmap.databg_gn);
            holder.mDay.setTextColor(Color.WHITE);
        }
        try {
            // The calendar is then reused for this cell's own date to read its weekday. A parse
            // failure only leaves the weekday text unset.
            calendar.setTime(format.parse(mList.get(position)));
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            holder.mWeek.setText(getDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private String getDayOfWeek(int dayOfWeek) {
        String week = "";
        // Maps Calendar's weekday constants to one-character labels; any other value yields an
        // empty string.
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                week = "日";
                break;
            case Calendar.MONDAY:
                week = "一";
                break;
            case Calendar.TUESDAY:
                week = "二";
                break;
            case Calendar.WEDNESDAY:
                week = "三";
                break;
            case Calendar.THURSDAY:
                week = "四";
                break;
            case Calendar.FRIDAY:
                week = "五";
                break;
            case Calendar.SATURDAY:
                week = "六";
                break;
        }
        return week;
    }

    private class CalendarHolder extends RecyclerView.ViewHolder {
        public final TextView mWeek;
        public final TextView mDay;
        public final TextView mTotalDistance;

        public CalendarHolder(View itemView) {
            super(itemView);
            mWeek = (TextView) itemView.findViewById(R.id.mWeek);
            mDay = (TextView) itemView.findViewById(R.id.mDay);
            mTotalDistance = (TextView) itemView.findViewById(R.id.mTotalDistance);
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return mItemCount;
    }

    public void setDate(String date) {
        this.date = date;

        try {
            Calendar calendar = Calendar.getInstance();
            // Any day within the month can be passed in, since only its year and month are used. A
            // parse failure keeps the previous list and count.
            calendar.setTime(format.parse(date));
            //获取当月的天数
            mItemCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            mList = new ArrayList<String>();
            // Day 0 rolls back to the last day of the previous month under the lenient Calendar,
            // so the first increment lands on day 1. For a 30-day month the loop adds 30 strings,
            // day 01 through day 30.
            calendar.set(Calendar.DAY_OF_MONTH, 0);
            for (int i = 0; i < mItemCount; i++) {
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
                mList.add(format.format(calendar.getTime()));

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the adapter's own list rather than a copy; it is null until setDate succeeds.
     */
    public ArrayList<String> getDateList() {
        return mList;
    }

    /**
     * Kept by reference; the RecyclerView only rebinds with it after the caller notifies the
     * adapter of the change.
     */
    public void setMap(HashMap<String, Double> map) {
        this.map = map;
    }
}
