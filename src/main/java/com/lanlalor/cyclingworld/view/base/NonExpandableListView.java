package com.lanlalor.cyclingworld.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView inside a scrolling layout: it measures all its rows and never scrolls itself.
 */
public class NonExpandableListView extends ExpandableListView {

    public NonExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 (536870911) fits the size field of a MeasureSpec. Paired with
        // AT_MOST, it lets the list measure every row at full height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
