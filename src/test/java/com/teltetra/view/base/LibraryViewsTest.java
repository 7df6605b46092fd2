/*
 * Exercises three custom views inside a plain Robolectric activity: ImageBrowseView's looping
 * pager and its timed page change, ScrollViewLazy's reports of where a scroll stopped, and
 * BidirSlidingLayout's slides to either side menu and back. The views are never added to the
 * activity's content, so layout measures and places them by hand at exact sizes. waitUntil idles
 * the main looper while the views' timers and slides run.
 */
package com.teltetra.view.base;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryViewsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Tries up to 300 rounds of 20 ms, about 6 s, then returns and lets the assertion that
        // follows fail.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Exact measure specs give the view the given size, and it is laid out from the origin.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void imageBrowseViewWrapsTheItemsForLoopingAndAutoChanges() throws Exception {
        ImageBrowseView view = new ImageBrowseView(activity);
        view.setAutoChangeTime(1, -1, true);
        view.loadData("1", new int[]{android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_edit,
                android.R.drawable.ic_menu_delete});
        ViewPager pager = view.getViewPager();

        // last copy, the three items, first copy; the first item shows
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        view.startAutoChangeViewpager();
        // The timed change moves the pager from item 1 to item 2; stopping it keeps the pager
        // there.
        waitUntil(() -> pager.getCurrentItem() == 2);
        view.stopAutoChangeViewpager();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void scrollViewLazyReportsWhereTheScrollStopped() {
        ScrollViewLazy view = new ScrollViewLazy(activity);
        View content = new View(activity);
        // 2000 px of content in a 500 px view, so the furthest scroll is 1500.
        content.setMinimumHeight(2000);
        view.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout(view, 480, 500);
        view.getView();
        List<String> stops = new ArrayList<>();
        view.setOnScrollListener(new ScrollViewLazy_OnScrollListener() {
            @Override
            public void onTop() {
                stops.add("top");
            }

            @Override
            public void onBottom() {
                stops.add("bottom");
            }

            @Override
            public void onScroll() {
                stops.add("middle");
            }
        });

        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 240, 0));
        // The drag ran from y 300 to y 240, which gives 60.
        assertEquals(60f, view.getDistance(), 0f);

        // 1500 is the bottom, 0 the top and 700 lies between; each release followed by 500 ms of
        // idling lets the view report where the scroll stopped.
        for (int y : new int[]{1500, 0, 700}) {
            view.scrollTo(0, y);
            view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 240, 0));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(List.of("bottom", "top", "middle"), stops);
    }

    @Test
    public void bidirSlidingLayoutSlidesTheContentAsideAndBack() throws Exception {
        BidirSlidingLayout layout = new BidirSlidingLayout(activity);
        View content = new View(activity);
        // A left menu 200 px wide and a right menu 150 px wide, with the content filling the
        // layout.
        layout.addView(new View(activity), new RelativeLayout.LayoutParams(200, 800));
        layout.addView(new View(activity), new RelativeLayout.LayoutParams(150, 800));
        layout.addView(content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        layout(layout, 480, 800);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();

        layout.scrollToLeftMenu();
        waitUntil(() -> params.leftMargin == -200 && layout.isLeftLayoutVisible());
        // Laid out again so the changed margin shows up in getLeft.
        layout(layout, 480, 800);
        assertEquals(-200, content.getLeft());
        // The content keeps its full 480 px width while shifted by the left menu's 200 px.
        assertEquals(480, content.getWidth());

        layout.scrollToContentFromLeftMenu();
        waitUntil(() -> params.leftMargin == 0 && !layout.isLeftLayoutVisible());
        layout(layout, 480, 800);
        assertEquals(0, content.getLeft());
        assertFalse(layout.isLeftLayoutVisible());

        layout.scrollToRightMenu();
        waitUntil(() -> params.rightMargin == -150 && layout.isRightLayoutVisible());
        layout(layout, 480, 800);
        // Sliding to the right menu sets a right margin of -150 and moves the content's left edge
        // to 150.
        assertEquals(150, content.getLeft());
        assertTrue(layout.isRightLayoutVisible());
    }
}
