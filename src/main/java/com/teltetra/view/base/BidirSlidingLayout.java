/*
 * A RelativeLayout whose third child slides over two menus by changing its margins. onMeasure
 * picks up the children and their layout params once and forces the content to the parent's width.
 * The four scroll methods go through slide, which refuses a slide while another is running,
 * anchors the content to the matching side and starts a margin task with a signed speed. The
 * package-level fields, together with onContentMoved, setSliding and sleep, are what code in this
 * package uses to move the content and to end a slide.
 */
package com.teltetra.view.base;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 双向滑动菜单.
 * 子View依次为左菜单、右菜单和内容，菜单须有固定宽度（px）。内容向左滑开左菜单（左菜单放在右侧），
 * 向右滑开右菜单（右菜单放在左侧）；滑动由LeftMarginSlideTask与RightMarginSlideTask完成。
 */
public class BidirSlidingLayout extends RelativeLayout {
    /** 每15毫秒滑动的像素. */
    private static final int SPEED = 30;

    View leftMenuLayout;

    View rightMenuLayout;

    View contentLayout;

    /**
     * These are cached on the first measure and are null until then, so the scroll methods need
     * the layout to have been measured first.
     */
    MarginLayoutParams leftMenuLayoutParams;

    MarginLayoutParams rightMenuLayoutParams;

    RelativeLayout.LayoutParams contentLayoutParams;

    boolean leftMenuVisible;

    boolean rightMenuVisible;

    /** 是否正在滑动，滑动中不接受新的滑动. */
    private boolean sliding;

    public BidirSlidingLayout(Context context) {
        super(context);
    }

    public BidirSlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The children are read once, on the first onMeasure. The layout needs at least three
        // children, in the order left menu, right menu, content.
        if (contentLayout == null) {
            leftMenuLayout = getChildAt(0);
            rightMenuLayout = getChildAt(1);
            contentLayout = getChildAt(2);
            leftMenuLayoutParams = (MarginLayoutParams) leftMenuLayout.getLayoutParams();
            rightMenuLayoutParams = (MarginLayoutParams) rightMenuLayout.getLayoutParams();
            contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        }
        // The content keeps the full width while its margins move it aside.
        contentLayoutParams.width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean isLeftLayoutVisible() {
        return leftMenuVisible;
    }

    public boolean isRightLayoutVisible() {
        return rightMenuVisible;
    }

    public void scrollToLeftMenu() {
        // A negative speed drives the left margin below 0, which onContentMoved treats as the left
        // menu showing.
        slide(new LeftMarginSlideTask(this), ALIGN_PARENT_LEFT, -SPEED);
    }

    public void scrollToContentFromLeftMenu() {
        // A positive speed brings the left margin back toward 0, which hides the left menu again.
        slide(new LeftMarginSlideTask(this), ALIGN_PARENT_LEFT, SPEED);
    }

    public void scrollToRightMenu() {
        // The same idea on the right margin: a negative right margin reveals the right menu.
        slide(new RightMarginSlideTask(this), ALIGN_PARENT_RIGHT, -SPEED);
    }

    public void scrollToContentFromRightMenu() {
        slide(new RightMarginSlideTask(this), ALIGN_PARENT_RIGHT, SPEED);
    }

    /**
     * The left margin moves the content only while it is aligned left, the right margin only while it is
     * aligned right.
     */
    private void slide(AsyncTask<Object, Object, Object> task, int align, int speed) {
        // A call made during a slide is ignored, not queued. setSliding(false) has to run when a
        // slide ends, or no later slide can start.
        if (sliding) {
            return;
        }
        sliding = true;
        // Passing 0 clears the opposite alignment rule, so only one side anchors the content.
        contentLayoutParams.addRule(align == ALIGN_PARENT_LEFT ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT, 0);
        contentLayoutParams.addRule(align);
        // The speed is boxed into an Integer array as the task's single parameter. SPEED 30 every
        // 15 ms works out to 2000 px per second.
        task.execute(new Integer[]{speed});
    }

    /**
     * 内容移动后只显示正在滑开的菜单.
     */
    void onContentMoved() {
        // Example: a leftMargin of -120 shows the left menu and hides the right one; at 0, both
        // menus are hidden. INVISIBLE still keeps their layout space.
        leftMenuLayout.setVisibility(contentLayoutParams.leftMargin < 0 ? VISIBLE : INVISIBLE);
        rightMenuLayout.setVisibility(contentLayoutParams.rightMargin < 0 ? VISIBLE : INVISIBLE);
    }

    void setSliding(boolean sliding) {
        this.sliding = sliding;
    }

    /**
     * Blocks the calling thread, so it belongs on a worker thread. An interrupt is printed and
     * ends the pause early.
     */
    void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
