package com.lanlalor.cyclingworld.view.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlalor.cyclingworld.R;

/**
 * Pull-to-refresh header row of MyListView and MyExpandableListView. Its container starts 0 px
 * high; the list stretches it while the user pulls down.
 * States: 0 = 下拉刷新, 1 = 松开刷新, 2 = 正在刷新.
 */
public class MyListViewHeader extends LinearLayout {

    private LinearLayout cContainer;
    private ProgressBar cProgressBar;
    private TextView cTextViewHint;
    /**
     * Public because MyListView.setRefreshTime writes the time text into it.
     */
    public TextView cTextViewTime;
    private int cState = 0;

    public MyListViewHeader(Context context) {
        super(context);
        // Inflated with a null root, so the layout's own root params are dropped and replaced by
        // the 0-height params below.
        cContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mylistview_header, null);
        addView(cContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        cProgressBar = (ProgressBar) findViewById(R.id.mylistview_header_progressbar);
        cTextViewHint = (TextView) findViewById(R.id.mylistview_header_hint);
        cTextViewTime = (TextView) findViewById(R.id.mylistview_header_time);
    }

    public void setState(int state) {
        // Repeating the current state changes nothing. Since cState starts at 0, a first
        // setState(0) leaves the layout's own hint text in place.
        if (state == cState) {
            return;
        }
        switch (state) {
            case 0:
                cProgressBar.setVisibility(View.GONE);
                cTextViewHint.setText("下拉刷新");
                break;
            case 1:
                cProgressBar.setVisibility(View.GONE);
                cTextViewHint.setText("松开刷新");
                break;
            case 2:
                cProgressBar.setVisibility(View.VISIBLE);
                cTextViewHint.setText("正在刷新...");
                break;
            default:
                break;
        }
        // Unknown values are stored as well, and they change no views.
        cState = state;
    }

    public void setVisiableHeight(int height) {
        // A push past closed clamps the height to 0, so a negative height never reaches the layout
        // params.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) cContainer.getLayoutParams();
        lp.height = height;
        cContainer.setLayoutParams(lp);
    }

    /**
     * The height asked for, which is the shown height from the next layout on; read from the
     * layout params so that moves between two layouts add up.
     */
    public int getVisiableHeight() {
        return cContainer.getLayoutParams().height;
    }
}
