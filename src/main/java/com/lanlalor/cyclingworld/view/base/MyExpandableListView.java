/*
 * Extends ExpandableListView with pull-down refresh and pull-up load-more. onTouchEvent turns
 * finger movement, scaled down by 1.8, into extra header height at the top or extra footer bottom
 * margin at the end. On release it fires the MyListViewListener callback with cLoadID or just
 * springs back. The spring-back is a Scroller animation that computeScroll applies, frame by
 * frame, to whichever view cScrollerPosition names. Callers end a refresh or load through the stop
 * methods or by sending a message to cHandler.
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
import android.widget.ExpandableListView;
import android.widget.ExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.lanlalor.cyclingworld.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyExpandableListView extends ExpandableListView implements
        AbsListView.OnScrollListener {

    /**
     * -1 means no previous pointer position is held; onTouchEvent records the raw Y when it sees
     * -1 and sets it back to -1 on any action other than down or move.
     */
    private float cLastY = -1; // save event y
    private Scroller cScroller; // used for scroll back
    private OnScrollListener cOnScrollListener; // user's scroll listener

    // the interface to trigger refresh and load more.
    private MyListViewListener cMyListViewListener;

    // -- header ,use to refresh
    private MyListViewHeader cMyListViewHeader;
    // header view content, use to adjust the cMyListViewHeaderHeight
    private RelativeLayout cRelativeLayoutHeader;
    // header view's height
    private int cMyListViewHeaderHeight;
    private int cHeaderViewHeight;

    // -- footer view
    public MyListViewFooter cMyListViewFooter;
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
    private boolean cIsPullRefreshing = false; // is refreashing.
    // -- footer view refresh state
    private boolean cIsPullLoading = false; // is loading more

    // divisor applied to the drag distance, used to calculate the scroll length.
    // default 1.8.
    private static final float MOVT_SCALE = 1.8f;
    // cScrollerPosition is used to judge what state of the scroll the Scroller
    // is. LISTVIEW_POSITION_HEADER is mean scrolling the header view. the other
    // is mean scrolling the footer view.
    private final int LISTVIEW_POSITION_HEADER = 0;
    private final int LISTVIEW_POSITION_FOOTER = 1;
    // scroll back duration
    private final int SCROLLER_DURATION_TIME = 400;
    /**
     * A second scroll listener, called after the one given to setOnScrollListener.
     */
    private OnMyScrollListener myScrollListener;
    /**
     * 用于区分加载位置
     */
    private int cLoadID;


    public MyExpandableListView(Context context) {
        super(context);
        init(context);
    }

    public MyExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called by every constructor. The header's full height is unknown until layout, so a one-time
     * global layout listener copies the header content's height into cMyListViewHeaderHeight;
     * until then it is 0, and any positive visible height counts as past the refresh threshold.
     */
    private void init(Context context) {
        // Registering through super bypasses this class's override, which would otherwise store
        // this view as the user's listener and leave the base class with none.
        super.setOnScrollListener(this);

        // init cScroller.
        cScroller = new Scroller(context, new DecelerateInterpolator());

        // init header view
        cMyListViewHeader = new MyListViewHeader(context);

        // init footer view
        cMyListViewFooter = new MyListViewFooter(context);

        // init header height
        cRelativeLayoutHeader = (RelativeLayout) cMyListViewHeader.findViewById(R.id.mylistview_header_layout);
        addHeaderView(cMyListViewHeader);
        cMyListViewHeader.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        cMyListViewHeaderHeight = cRelativeLayoutHeader.getHeight();
                        getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // make sure MyListViewFooter is the last footer view, and only add once.
        if (!cIsFooterReady) {
            // The flag is set even when the footer is null, so later adapters never add the footer
            // again.
            cIsFooterReady = true;
            if (cMyListViewFooter != null) {
                addFooterView(cMyListViewFooter);
            }
        }


    }


    /**
     * enable or disable pull down refresh feature.
     *
     * @param enable
     */
    public void setPullRefreshEnable(boolean enable) {
        cEnablePullRefresh = enable;
        if (cEnablePullRefresh) {
            cMyListViewHeader.setVisibility(View.VISIBLE);

        } else {
            cMyListViewHeader.setVisibility(View.GONE);
        }
    }

    /**
     * enable or disable pull up load more feature.
     *
     * @param enable
     */
    public void setPullLoadEnable(boolean enable) {
        // Enabling clears the loading flag, shows footer state 0 and makes a footer tap start a
        // load; disabling shows state 4, removes the tap handler and ends any running load through
        // stopLoadMore.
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
            cMyListViewFooter.setState(4);
            cMyListViewFooter.setEnabled(false);
            cMyListViewFooter.setOnClickListener(null);
            stopLoadMore();
        }
    }

    /**
     * 开始加载更多
     */
    public void startLoadMore() {
        // Setting the flag first stops updateMyListViewFooterHeight from changing the footer state
        // while the load runs; the callback gets the ID given to
        // setMyListViewListenerAndDownloadID, or 0 if none was set.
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
        // Acts only while a load is running, so repeated calls change nothing.
        if (cIsPullLoading) {
            cIsPullLoading = false;
            cMyListViewFooter.setState(4);
            cMyListViewFooter.setEnabled(false);
        }

    }

    /**
     * stop load more, reset footer view.
     */
    public void stopLoad() {
        // Unlike stopLoadMore, this leaves cIsPullLoading as it is and also disables the header
        // view.
        cMyListViewFooter.setState(4);
        cMyListViewFooter.setEnabled(false);
        cMyListViewHeader.setEnabled(false);
    }

    /**
     * stop refresh, reset header view.
     */
    public void stopRefresh() {
        // Acts only after a release started a refresh; clearing the flag first makes
        // resetMyListViewHeaderHeight scroll the header back to 0 instead of to its full height.
        if (cIsPullRefreshing == true) {
            cIsPullRefreshing = false;
            resetMyListViewHeaderHeight();
        }
    }

    /**
     * reset header view's height.
     */
    private void resetMyListViewHeaderHeight() {
        // Example with a full header height of 100: released at 150 while refreshing, the Scroller
        // runs from 150 by -50 and settles at 100; released at 150 without refreshing, or after
        // stopRefresh, it runs by -150 to 0; refreshing at 100 or less moves nothing.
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
        // Tells computeScroll to apply the animated value to the header rather than the footer.
        cScrollerPosition = LISTVIEW_POSITION_HEADER;
        // trigger computeScroll
        cScroller.startScroll(0, cCurrentHeight, 0, finalHeight - cCurrentHeight,
                SCROLLER_DURATION_TIME);
        // invalidate leads to a redraw that calls computeScroll, which steps the animation.
        invalidate();
    }

    private void resetMyListViewFooterHeight() {
        // Animates the footer's bottom margin from its current value back to 0; a margin of 0 or
        // less needs no animation.
        int bottomMargin = cMyListViewFooter.getBottomMargin();
        if (bottomMargin > 0) {
            cScrollerPosition = LISTVIEW_POSITION_FOOTER;
            cScroller.startScroll(0, bottomMargin, 0, -bottomMargin,
                    SCROLLER_DURATION_TIME);
            invalidate();
        }
    }

    public void setRefreshTime() {
        cMyListViewHeader.cTextViewTime.setText(getSystemTime());
    }

    @SuppressLint("SimpleDateFormat")
    private String getSystemTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd  HH:mm:ss");
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    private void updateMyListViewHeaderHeight(float delta) {
        // The header is resized only while its visible height is at most 1.5 times its full
        // height; with a full height of 100, once a move takes it past 150, later moves leave it
        // unchanged.
        if (cMyListViewHeader.getVisiableHeight() <= cMyListViewHeaderHeight * 1.5) {
            cMyListViewHeader.setVisiableHeight((int) delta
                    + cMyListViewHeader.getVisiableHeight());
        }
        // State 1 is shown past the full height and state 0 at or below it, matching the release
        // check in onTouchEvent; during a refresh the state set on release is kept.
        if (cEnablePullRefresh && !cIsPullRefreshing) {
            if (cMyListViewHeader.getVisiableHeight() > cMyListViewHeaderHeight) {
                cMyListViewHeader.setState(1);
            } else {
                cMyListViewHeader.setState(0);
            }
            // Keeps the list on its first row so the growing header stays in view.
            setSelection(0);
        }
    }

    /**
     * update footer height according the delta.
     *
     * @param delta
     */
    private void updateMyListViewFooterHeight(float delta) {
        // The footer's pull distance is kept as its bottom margin; for example a margin of 30 plus
        // a delta of 25 gives 55, which reaches the 50 threshold and shows state 1.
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

    /**
     * detect whether to send the footer's load-more message according the
     * footer's height.
     */

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event of a gesture, or any event after a reset, only records its position, so
        // its delta is 0.
        if (cLastY == -1) {
            cLastY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - cLastY;
                cLastY = ev.getRawY();
                // At the top, pulling down (positive delta) or any move while the header is open
                // resizes the header; at the last row, pulling up or any move while the footer has
                // margin resizes the footer, with the sign flipped so pulling up grows it.
                // Dividing by 1.8 makes a 90 px finger move change the height by 50 px.
                if (getFirstVisiblePosition() == 0
                        && (cMyListViewHeader.getVisiableHeight() > 0 || deltaY > 0)) {
                    updateMyListViewHeaderHeight(deltaY / MOVT_SCALE);
                } else if (getLastVisiblePosition() == cTotalItemCount - 1
                        && (cMyListViewFooter.getBottomMargin() > 0 || deltaY < 0)) {
                    updateMyListViewFooterHeight(-deltaY / MOVT_SCALE);
                }
                break;
            // Up, cancel and all other actions end the pull: the header or footer is checked
            // against its threshold and then animated back.
            default:
                cLastY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    // invoke refresh
                    if (cEnablePullRefresh
                            && cMyListViewHeader.getVisiableHeight() > cMyListViewHeaderHeight) {
                        // Setting the flag makes the following resetMyListViewHeaderHeight stop at
                        // the full header height, keeping the header open until stopRefresh.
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
        // The event still reaches the base list so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    private void invokeOnScrolling() {
        // Only a user listener that also implements OnMyListViewScrollListener is told about each
        // animation frame; a plain scroll listener is skipped.
        if (cOnScrollListener instanceof OnMyListViewScrollListener) {
            OnMyListViewScrollListener lsl = (OnMyListViewScrollListener) cOnScrollListener;
            lsl.onMyListViewScrolling(this);
        }
    }

    /**
     * 设置监听器和ID
     *
     * @param myListViewListener 监听者
     * @param loadID             ID
     */
    public void setMyListViewListenerAndDownloadID(MyListViewListener myListViewListener,
                                                   int loadID) {
        // cLoadID is passed back unchanged in onRefresh and onLoadMore, so one listener can tell
        // several lists apart.
        cMyListViewListener = myListViewListener;
        cLoadID = loadID;
    }

    /**
     * The total count is stored first because onTouchEvent compares the last visible position with
     * it to detect the end of the list; the base class counts the header and footer views in it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisiblePosition,
                         int visibleItemCount, int totalItemCount) {
        // send to user's listener
        cTotalItemCount = totalItemCount;
        if (cOnScrollListener != null) {
            cOnScrollListener.onScroll(view, firstVisiblePosition, visibleItemCount,
                    totalItemCount);
        }
        if (null != myScrollListener) {
            myScrollListener.onMyScroll(view, firstVisiblePosition, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Forwards state changes to both optional listeners in the same order as onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (cOnScrollListener != null) {
            cOnScrollListener.onScrollStateChanged(view, scrollState);
        }
        if (null != myScrollListener) {
            myScrollListener.onMyScrollStateChanged(view, scrollState);
        }
    }


    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // The base class keeps this view as its listener; the user's listener is called from onScroll.
        cOnScrollListener = l;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset returns false once the animation ends, which stops the chain of
        // postInvalidate calls; until then each frame copies the Scroller's current Y into the
        // header height or footer margin.
        if (cScroller.computeScrollOffset()) {
            if (cScrollerPosition == LISTVIEW_POSITION_HEADER) {
                cMyListViewHeader.setVisiableHeight(cScroller.getCurrY());
            } else if (cScrollerPosition == LISTVIEW_POSITION_FOOTER) {
                cMyListViewFooter.setBottomMargin(cScroller.getCurrY());
            }
            postInvalidate();
            invokeOnScrolling();
        }
    }

    /**
     * Receives the pull actions: onRefresh on releasing an opened header, onLoadMore on releasing
     * a pulled footer or tapping an enabled footer.
     */
    public interface MyListViewListener {
        void onRefresh(int loadID);

        void onLoadMore(int loadID);
    }

    public interface OnMyScrollListener {
        public void onMyScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        public void onMyScrollStateChanged(AbsListView view, int scrollState);
    }

    public void setMyScrollListener(OnMyScrollListener myScrollListener) {
        this.myScrollListener = myScrollListener;
    }

    /**
     * 用户自定义滚动监听接口
     */
    public interface OnMyListViewScrollListener extends OnScrollListener {
        void onMyListViewScrolling(View view);
    }


    /**
     * 最后一次执行的下拉刷新:不管是不是刷新都进入这一条
     */
    public final int REFRESH_COMPLETE = 0;
    /**
     * 最后一次执行的加载更多:不管是不是刷新都进入这一条
     */
    public final int DOWNLOAD_COMPLETE = 1;
    /**
     * 最后一次执行的加载:不管是不是刷新都进入这一条
     */
    public final int DOWNLOAD_NO = 2;
    /**
     * A Handler made with no looper binds to the thread that creates the view, so messages sent
     * from other threads run the stop methods on that thread; what values 0, 1 and 2 select
     * stopRefresh, stopLoadMore and stopLoad, and other values are ignored.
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
                case DOWNLOAD_NO:
                    stopLoad();// stopLoad
                    break;
                default:
                    break;
            }
        }

    };
}
