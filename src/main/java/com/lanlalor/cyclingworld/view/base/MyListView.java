/*
 * Pull-to-refresh list. Moves at the top stretch the header row, and moves at the bottom grow the
 * footer's bottom margin, both scaled down by MOVT_SCALE. On release the list either starts a
 * refresh or a load through MyListViewListener, tagged with cLoadID, or just springs back. The
 * spring-back is a Scroller read on each draw in computeScroll, with cScrollerPosition telling
 * which row it drives. Callers end a refresh or a load by sending REFRESH_COMPLETE or
 * DOWNLOAD_COMPLETE to cHandler.
 */
package com.lanlalor.cyclingworld.view.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.lanlalor.cyclingworld.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-down refresh header and a pull-up load-more footer, both animated back by a
 * Scroller: MyExpandableListView's behaviour on a plain ListView. The header and footer rows report
 * id -1 to item clicks.
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * -1 means no gesture is running; onTouchEvent stores the first raw y it sees and sets -1
     * again when the gesture ends.
     */
    private float cLastY = -1; // save event y
    private Scroller cScroller; // used for scroll back

    // the interface to trigger refresh and load more.
    private MyListViewListener cMyListViewListener;

    // -- header ,use to refresh
    private MyListViewHeader cMyListViewHeader;
    // header view content, use to adjust the cMyListViewHeaderHeight
    private RelativeLayout cRelativeLayoutHeader;
    // header view's height
    private int cMyListViewHeaderHeight;

    // -- footer view
    private MyListViewFooter cMyListViewFooter;
    // total list items, used to detect is at the bottom of listview.
    private int cTotalItemCount;
    private boolean cIsFooterReady = false;

    // for cScroller, scroll back from header or footer.
    private int cScrollerPosition;

    // load more, when pulling up past 50
    private static final int LOADMORE_BOTTOM_DISTANCE = 50;

    private boolean cEnablePullRefresh = true;
    private boolean cEnablePullLoad = true;
    // -- header view refresh state
    private boolean cIsPullRefreshing = false;
    // -- footer view refresh state
    private boolean cIsPullLoading = false;

    // divisor applied to the drag distance
    private static final float MOVT_SCALE = 1.8f;
    /**
     * Values for cScrollerPosition: they choose whether computeScroll applies the Scroller's y to
     * the header height or to the footer's bottom margin.
     */
    private final int LISTVIEW_POSITION_HEADER = 0;
    private final int LISTVIEW_POSITION_FOOTER = 1;
    // scroll back duration
    private final int SCROLLER_DURATION_TIME = 400;
    /**
     * 用于区分加载位置
     */
    private int cLoadID;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The list is its own scroll listener so that onScroll keeps cTotalItemCount up to date
        // for the bottom-of-list checks; a caller's later setOnScrollListener call would replace
        // it.
        super.setOnScrollListener(this);
        cScroller = new Scroller(context, new DecelerateInterpolator());
        cMyListViewHeader = new MyListViewHeader(context);
        cMyListViewFooter = new MyListViewFooter(context);

        cRelativeLayoutHeader = (RelativeLayout) cMyListViewHeader.findViewById(R.id.mylistview_header_layout);
        addHeaderView(cMyListViewHeader);
        // cMyListViewHeaderHeight is 0 until the first layout pass. The listener reads the inner
        // layout's height once and then unregisters, so later layouts do not change the threshold.
        cMyListViewHeader.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        cMyListViewHeaderHeight = cRelativeLayoutHeader.getHeight();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // make sure MyListViewFooter is the last footer view, and only add once.
        if (!cIsFooterReady) {
            cIsFooterReady = true;
            addFooterView(cMyListViewFooter);
        }
    }

    /**
     * enable or disable pull down refresh feature.
     */
    public void setPullRefreshEnable(boolean enable) {
        // The flag gates the header's hint states and the start of a refresh on release; here the
        // header row is only shown or hidden.
        cEnablePullRefresh = enable;
        if (cEnablePullRefresh) {
            cMyListViewHeader.setVisibility(View.VISIBLE);
        } else {
            cMyListViewHeader.setVisibility(View.GONE);
        }
    }

    /**
     * enable or disable pull up load more feature.
     */
    public void setPullLoadEnable(boolean enable) {
        // Turning loading on clears the loading flag and puts the footer back in state 0, with a
        // tap that starts loading. This is also the only way to show the footer again after state
        // 4 has hidden it.
        cEnablePullLoad = enable;
        if (cEnablePullLoad) {
            cMyListViewFooter.showLoadMore();
            cIsPullLoading = false;
            cMyListViewFooter.setState(0);
            cMyListViewFooter.setEnabled(true);
            cMyListViewFooter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        } else {
            // State 4: no more data; the footer is disabled so taps and pulls do not load.
            cMyListViewFooter.setState(4);
            cMyListViewFooter.setEnabled(false);
            cMyListViewFooter.setOnClickListener(null);
            // stopLoadMore acts only while a load is running.
            stopLoadMore();
        }
    }

    /**
     * 开始加载更多
     */
    private void startLoadMore() {
        // The loading flag freezes the footer's pull hints in updateMyListViewFooterHeight until
        // stopLoadMore or setPullLoadEnable(true) clears it.
        cIsPullLoading = true;
        cMyListViewFooter.setState(2);
        if (cMyListViewListener != null) {
            cMyListViewListener.onLoadMore(cLoadID);
        }
    }

    /**
     * 没有更多。
     */
    public void stopLoadMore() {
        // After a load ends, the footer is hidden and disabled with state 4. The isEnabled check
        // in onTouchEvent then blocks pulls until setPullLoadEnable(true) runs again.
        if (cIsPullLoading) {
            cIsPullLoading = false;
            cMyListViewFooter.setState(4);
            cMyListViewFooter.setEnabled(false);
        }
    }

    /**
     * stop refresh, reset header view.
     */
    private void stopRefresh() {
        // Reached only through cHandler's REFRESH_COMPLETE. Once the flag is cleared, the reset
        // below scrolls the header all the way back to 0.
        if (cIsPullRefreshing) {
            cIsPullRefreshing = false;
            resetMyListViewHeaderHeight();
        }
    }

    /**
     * reset header view's height.
     */
    private void resetMyListViewHeaderHeight() {
        // Example with a 60 px header: released at 150 px while refreshing, it scrolls from 150 to
        // 60 over 400 ms. Released at 150 px with no refresh, or after stopRefresh, it scrolls to
        // 0. At 40 px while refreshing it stays where it is.
        int cCurrentHeight = cMyListViewHeader.getVisiableHeight();
        if (cCurrentHeight <= 0) // not visible.
            return;
        // refreshing and header isn't shown fully. do nothing.
        if (cIsPullRefreshing && cCurrentHeight <= cMyListViewHeaderHeight) {
            return;
        }
        int finalHeight = 0; // default: scroll back to dismiss header.
        // is refreshing, just scroll back to show all the header.
        if (cIsPullRefreshing && cCurrentHeight > cMyListViewHeaderHeight) {
            finalHeight = cMyListViewHeaderHeight;
        }
        cScrollerPosition = LISTVIEW_POSITION_HEADER;
        cScroller.startScroll(0, cCurrentHeight, 0, finalHeight - cCurrentHeight,
                SCROLLER_DURATION_TIME);
        invalidate();
    }

    private void resetMyListViewFooterHeight() {
        // Example: a margin of 80 px scrolls by -80 to 0 over 400 ms; a margin of 0 starts
        // nothing.
        int bottomMargin = cMyListViewFooter.getBottomMargin();
        if (bottomMargin > 0) {
            cScrollerPosition = LISTVIEW_POSITION_FOOTER;
            cScroller.startScroll(0, bottomMargin, 0, -bottomMargin,
                    SCROLLER_DURATION_TIME);
            invalidate();
        }
    }

    public void setRefreshTime() {
        // Writes the current time into the header's time label. The list never calls this itself,
        // so callers decide when to stamp it.
        cMyListViewHeader.cTextViewTime.setText(getSystemTime());
    }

    @SuppressLint("SimpleDateFormat")
    private String getSystemTime() {
        // A new formatter is made on each call with the default locale, and the pattern puts two
        // spaces between the date and the time.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd  HH:mm:ss");
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    private void updateMyListViewHeaderHeight(float delta) {
        // The check runs before adding, so the header grows while it is at most 1.5 times its
        // measured height and the last step can end above that. With a 60 px header, growth
        // continues up to 90 px. A 90 px raw drag arrives here as a delta of 50; negative deltas
        // shrink the header, and setVisiableHeight clamps it at 0.
        if (cMyListViewHeader.getVisiableHeight() <= cMyListViewHeaderHeight * 1.5) {
            cMyListViewHeader.setVisiableHeight((int) delta
                    + cMyListViewHeader.getVisiableHeight());
        }
        if (cEnablePullRefresh && !cIsPullRefreshing) {
            if (cMyListViewHeader.getVisiableHeight() > cMyListViewHeaderHeight) {
                cMyListViewHeader.setState(1);
            } else {
                cMyListViewHeader.setState(0);
            }
            // Pins the list at position 0, the header row, while the header is being stretched.
            setSelection(0);
        }
    }

    private void updateMyListViewFooterHeight(float delta) {
        // Example: a margin of 30 plus a delta of 25 gives 55, which is at least
        // LOADMORE_BOTTOM_DISTANCE, so the hint switches to state 1. A negative sum still sets
        // state 0, but setBottomMargin ignores it and keeps the old margin.
        int height = cMyListViewFooter.getBottomMargin() + (int) delta;
        if (cEnablePullLoad && !cIsPullLoading) {
            if (height >= LOADMORE_BOTTOM_DISTANCE) {
                cMyListViewFooter.setState(1);
            } else {
                cMyListViewFooter.setState(0);
            }
        }
        cMyListViewFooter.setBottomMargin(height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (cLastY == -1) {
            cLastY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen y is used, so the delta does not shift when the list moves under the
                // finger.
                final float deltaY = ev.getRawY() - cLastY;
                cLastY = ev.getRawY();
                // The header branch wins when both apply, for example on a list short enough to
                // show its first and last rows at once.
                if (getFirstVisiblePosition() == 0
                        && (cMyListViewHeader.getVisiableHeight() > 0 || deltaY > 0)) {
                    updateMyListViewHeaderHeight(deltaY / MOVT_SCALE);
                } else if (getLastVisiblePosition() == cTotalItemCount - 1
                        && (cMyListViewFooter.getBottomMargin() > 0 || deltaY < 0)) {
                    // The sign is flipped so that dragging upward, a negative deltaY, grows the
                    // footer margin.
                    updateMyListViewFooterHeight(-deltaY / MOVT_SCALE);
                }
                break;
            default:
                // Any action other than down or move, such as up or cancel, ends the gesture. A
                // refresh starts only past the measured header height, and a load only past
                // LOADMORE_BOTTOM_DISTANCE with the footer enabled; either way the row then
                // springs back.
                cLastY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    // invoke refresh
                    if (cEnablePullRefresh
                            && cMyListViewHeader.getVisiableHeight() > cMyListViewHeaderHeight) {
                        // The flag is set before the reset below, so the header settles at its
                        // full height instead of closing.
                        cIsPullRefreshing = true;
                        cMyListViewHeader.setState(2);
                        if (cMyListViewListener != null) {
                            cMyListViewListener.onRefresh(cLoadID);
                        }
                    }
                    resetMyListViewHeaderHeight();
                } else if (getLastVisiblePosition() == cTotalItemCount - 1) {
                    // invoke load more.
                    if (cEnablePullLoad
                            && cMyListViewFooter.getBottomMargin() > LOADMORE_BOTTOM_DISTANCE
                            && cMyListViewFooter.isEnabled()) {
                        startLoadMore();
                    }
                    resetMyListViewFooterHeight();
                }
                break;
        }
        // Every event also reaches ListView, so normal scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    /**
     * 设置监听器和ID
     *
     * @param myListViewListener 监听者
     * @param loadID             ID
     */
    public void setMyListViewListenerAndDownloadID(MyListViewListener myListViewListener,
                                                   int loadID) {
        // The same loadID goes to both onRefresh and onLoadMore, so one listener can tell several
        // lists apart.
        cMyListViewListener = myListViewListener;
        cLoadID = loadID;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisiblePosition,
                         int visibleItemCount, int totalItemCount) {
        // totalItemCount counts the header and footer rows too, so cTotalItemCount - 1 is the
        // footer's position.
        cTotalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScroll runs on each draw. While the Scroller is running, its current y is applied
        // and postInvalidate asks for another frame; this ends when computeScrollOffset returns
        // false.
        if (cScroller.computeScrollOffset()) {
            if (cScrollerPosition == LISTVIEW_POSITION_HEADER) {
                cMyListViewHeader.setVisiableHeight(cScroller.getCurrY());
            } else if (cScrollerPosition == LISTVIEW_POSITION_FOOTER) {
                cMyListViewFooter.setBottomMargin(cScroller.getCurrY());
            }
            postInvalidate();
        }
    }

    public interface MyListViewListener {
        void onRefresh(int loadID);

        void onLoadMore(int loadID);
    }

    /**
     * 下拉刷新完成
     */
    public final int REFRESH_COMPLETE = 0;
    /**
     * 加载更多完成
     */
    public final int DOWNLOAD_COMPLETE = 1;
    /**
     * A Handler made without a looper binds to the thread that builds the list. Sending
     * REFRESH_COMPLETE or DOWNLOAD_COMPLETE from elsewhere therefore runs the stop methods on that
     * thread; any other what value is ignored.
     */
    public Handler cHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    stopRefresh();// 下拉刷新完成
                    break;
                case DOWNLOAD_COMPLETE:
                    stopLoadMore();// 加载更多完成
                    break;
                default:
                    break;
            }
        }
    };
}
