/*
 * Shows cycling records for one day under a horizontal date strip. The launching Intent supplies a
 * "date" string and a serializable map of date strings to doubles; these feed
 * CyclingDetailsCalendarAdapter. Tapping a strip item, whose tag holds its date, replaces the
 * content area with a MyCyclingLinesFragment for that date.
 */
package com.lanlalor.cyclingworld.cyclinglines;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltetra.fg.FGBaseFragmentActivity;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.adapter.CyclingDetailsCalendarAdapter;
import com.lanlalor.cyclingworld.mine.MyCyclingLinesFragment;

import java.util.HashMap;

public class CyclingDetailsActivity extends FGBaseFragmentActivity {
    private static final String TAG = "CyclingDetailsActivity";
    private CyclingDetailsCalendarAdapter adapter;
    LinearLayoutManager manager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cycling_details_layout);

        date = getIntent().getStringExtra("date");
        // Unchecked cast of the extra that the caller put under "data".
        datas = (HashMap<String, Double>) getIntent().getSerializableExtra("data");
        RecyclerView mDateList = (RecyclerView) this.findViewById(R.id.mDateList);
        manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mDateList.setLayoutManager(manager);
        adapter = new CyclingDetailsCalendarAdapter();
        adapter.setOnClickListener(onClickListener);
        mDateList.setAdapter(adapter);
        adapter.setMap(datas);
        adapter.setDate(date);
        adapter.notifyDataSetChanged();
        // 500 ms later, the strip scrolls to the first adapter entry equal to the starting date;
        // nothing scrolls if no entry matches.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < adapter.getDateList().size(); i++) {
                    if (date.equals(adapter.getDateList().get(i))) {
                        manager.scrollToPosition(i);
                        break;
                    }
                }
            }
        }, 500);

        findViewById(R.id.close_rl).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Loads the starting date's fragment before any tap.
        setFragment(date);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mCalendarView:
                    String date = (String) v.getTag();
                    setFragment(date);
                    break;

            }
        }
    };

    /**
     * Builds a fresh fragment each call; replace keeps only one fragment in R.id.content, and
     * commit applies it asynchronously.
     */
    private void setFragment(String date) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MyCyclingLinesFragment fragment = new MyCyclingLinesFragment();
        fragment.setDate(date);
        ft.replace(R.id.content, fragment);
        ft.commit();
    }

    /**
     * Declared at the end of the class but assigned in onCreate before any other use.
     */
    private String date;
    private HashMap<String, Double> datas;
}
