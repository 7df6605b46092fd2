// Stand-in for android.support.v7.widget.LinearLayoutManager (recyclerview-v7, not served): the scrolling row or
// column in which the RecyclerView stand-in places its items.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class LinearLayoutManager {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;

    final FrameLayout scroller;
    final LinearLayout list;
    private final int orientation;

    /** reverseLayout is not supported: items always run from the start. */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
        list = new LinearLayout(context);
        list.setOrientation(orientation);
        scroller = orientation == HORIZONTAL ? new HorizontalScrollView(context) : new ScrollView(context);
        scroller.addView(list);
    }

    /**
     * Before layout, this scrolls nowhere; the library keeps the position and applies it at the
     * next layout.
     */
    public void scrollToPosition(int position) {
        View item = list.getChildAt(position);
        if (item != null) {
            if (orientation == HORIZONTAL) {
                scroller.scrollTo(item.getLeft(), 0);
            } else {
                scroller.scrollTo(0, item.getTop());
            }
        }
    }
}
