/*
 * Footer row whose inner content view holds the load-more hint and a progress bar. The list drives
 * it through setState and, during a pull, through the content's bottom margin.
 */
package com.lanlalor.cyclingworld.view.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlalor.cyclingworld.R;

/**
 * Load-more footer row of MyListView and MyExpandableListView; pulling up past the last row grows
 * its bottom margin.
 * States: 0 = 查看更多, 1 = 松开加载更多, 2 = 正在加载, 4 = nothing more to load (hidden until
 * showLoadMore).
 */
public class MyListViewFooter extends LinearLayout {

    private View cContentView;
    private ProgressBar cProgressBar;
    private TextView cTextViewHint;

    public MyListViewFooter(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.mylistview_footer, this);
        cContentView = findViewById(R.id.mylistview_footer_content);
        cProgressBar = (ProgressBar) findViewById(R.id.mylistview_footer_progressbar);
        cTextViewHint = (TextView) findViewById(R.id.mylistview_footer_hint);
    }

    public void setState(int state) {
        // The progress bar is hidden first, so it shows only in state 2. State 4 hides the whole
        // content, and no state shows it again; only showLoadMore does. Values other than 0, 1, 2
        // and 4 just hide the progress bar.
        cProgressBar.setVisibility(View.GONE);
        switch (state) {
            case 0:
                cTextViewHint.setText("查看更多");
                break;
            case 1:
                cTextViewHint.setText("松开加载更多");
                break;
            case 2:
                cProgressBar.setVisibility(View.VISIBLE);
                cTextViewHint.setText("正在加载...");
                break;
            case 4:
                cContentView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void showLoadMore() {
        cContentView.setVisibility(View.VISIBLE);
    }

    public void setBottomMargin(int height) {
        // A negative height is dropped and the old margin kept, so dragging back past zero leaves
        // the margin where it was.
        if (height < 0) {
            return;
        }
        // Relies on the content's params being LinearLayout.LayoutParams; setting them again
        // requests a new layout.
        LayoutParams lp = (LayoutParams) cContentView.getLayoutParams();
        lp.bottomMargin = height;
        cContentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        // Read from the layout params rather than from the drawn view, so successive moves add up
        // before a layout runs.
        return ((LayoutParams) cContentView.getLayoutParams()).bottomMargin;
    }
}
