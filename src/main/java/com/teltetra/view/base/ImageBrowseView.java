/*
 * A full-size CustomViewPager sits above a bottom row of indicator dots. loadData clears and
 * rebuilds one page per image: a drawable resource for type "1", otherwise an address handed to
 * ImageBrowseManageUtil. Loop mode adds wrap-around copies at both ends; without looping, an extra
 * navigation page can be appended. The navigation view, button attributes, click listeners and
 * selected item only affect pages built by a later loadData call. Auto sliding runs through
 * AutoChangeThread, ImageBrowseHandler message 2 and the countdown that ImageBrowsePageListener
 * resets.
 */
package com.teltetra.view.base;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teltetra.adapter.ImageBrowsePagerAdapter;
import com.teltetra.common.utils.WindowUtils;
import com.teltetra.utils.ImageBrowseManageUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览的View，extends RelativeLayout.
 */
public class ImageBrowseView extends RelativeLayout {

    /** 轮播倒计时. */
    int autoChangeCountdown;

    /** 是否正在倒计时中. */
    boolean autoChanging;

    /** 轮播循环跳转时间. */
    int autoChangeTime;

    /**
     * Adapter position of the current page, including the wrap-around copies in loop mode.
     */
    int currentIndex;

    /**
     * ImageBrowseHandler bound to this view; set in both constructors before initView runs.
     */
    Handler handler;

    ImageBrowsePagerAdapter pagerAdapter;

    /** 上下文. */
    private Context context;

    /** 页码布局. */
    private LinearLayout indicatorLayout;

    /**
     * Set to null by clearSpace, after which the methods that delegate to it must not be called.
     */
    ImageBrowseManageUtil imageManager;

    /** 最后一页的布局. */
    private View navigationLastView;

    /** 最后一页的按钮属性. */
    private NavigationButtonConfig navigationBtn;

    /** 最后一页的点击事件. */
    private View.OnClickListener navigationListener;

    /** 标记图片. */
    private int markResId;

    /** 是否循环轮播图片. */
    private boolean loopSlide;

    /**
     * 构造方法.
     * @param context 上下文
     */
    public ImageBrowseView(Context context) {
        super(context);

        // -1 leaves the dots without an image and makes updateIndicator do nothing.
        this.markResId   = -1;
        this.handler     = new ImageBrowseHandler(this);
        this.context     = context;

        initView();
    }

    /**
     * 构造方法.
     * @param context 上下文
     * @param attrs 属性列表
     */
    public ImageBrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.markResId   = -1;
        this.handler     = new ImageBrowseHandler(this);
        this.context     = context;

        initView();
    }

    private void initView() {
        this.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //创建ViewPager
        viewPager = new CustomViewPager(context);
        viewPager.setLayoutParams(
                new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(viewPager);

        //创建页码指示图片
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = WindowUtils.dip2px(context, 20);
        indicatorLayout.setLayoutParams(layoutParams);
        this.addView(indicatorLayout);

        //创建容器和适配器
        views = new ArrayList<View>();
        imageManager = new ImageBrowseManageUtil(context);
        pagerAdapter = new ImageBrowsePagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        // The adapter shares the views list, so page changes in loadData reach the pager through
        // notifyDataSetChanged.
        viewPager.setOnPageChangeListener(new ImageBrowsePageListener(this));
    }

    final void updateIndicator(int focusItem) {
        // Dots are only toggled when a mark drawable is set. For example, focusItem 2 selects the
        // third dot and clears the rest, and an out-of-range index clears them all.
        if (markResId > 0) {
            for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);

                if (i == focusItem) {
                    imageView.setSelected(true);
                } else {
                    imageView.setSelected(false);
                }
            }
        }
    }

    /**
     * 增加页面.
     */
    private void addPage(String type, Object path, boolean isLast) {
        RelativeLayout rootView = new RelativeLayout(context);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //创建每个页面的图片ImageView
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        //设置ImageView的Id
        imageView.setId(100);

        // The click listener is attached only if setOnPagerListener ran before this page was
        // built.
        if (pagerListener != null) {
            imageView.setOnClickListener(new ImageClickListener(this));
        }

        rootView.addView(imageView);

        //判断是否开启按钮显示
        if (navigationLastView == null && isLast && navigationListener != null) {
            Button loginButton = new Button(context);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.bottomMargin = WindowUtils.dip2px(context, 35);
            loginButton.setLayoutParams(layoutParams);
            loginButton.setPadding(WindowUtils.dip2px(context, 10), 0, WindowUtils.dip2px(context, 10), 0);

            if (navigationBtn != null) {
                loginButton.setBackgroundResource(navigationBtn.backgroundResId);
                loginButton.setText(navigationBtn.text);
            } else {
                loginButton.setText("开始体验");
            }

            loginButton.setOnClickListener(navigationListener);
            rootView.addView(loginButton);
        }

        //设置默认图片
        if (type.equals("1")) {
            imageView.setImageResource(Integer.valueOf(path.toString()));
        } else {
            imageView.setTag(path.toString());
            imageManager.loadImage(imageView, type, path.toString());
        }

        views.add(rootView);
    }

    /**
    * 清理空间.
    */
    public void clearSpace() {
        imageManager.clearSpace();
        imageManager = null;
    }

    /**
    * 获取默认图片.
    *
    * @return int 默认图片在资源文件中的ID号
    */
    public int getDefaultImg() {
        return imageManager.getDefaultImg();
    }

    /**
    * 获取图片下载地址.
    *
    * @return String 图片路径
    */
    public String getImgPath() {
        return imageManager.getImgPath();
    }

    /**
     * 获取ViewPager的对象.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
    * 是否循环轮播.
    *
    * @return 是true 否false
    */
    public boolean isLoopSlide() {
        return loopSlide;
    }

    /**
    * 加载数据.
    *
    * @param type "1"时data为资源ID数组，否则为图片地址数组
    * @param data 图片数据
    */
    public void loadData(String type, Object data) {
        String items[];
        int length;

        // Resource IDs are turned into strings so both types share the items array. Any type other
        // than "1" requires a String[].
        if (type.equals("1")) {
            length = ((int[]) data).length;

            String resIds[] = new String[length];

            for (int i = 0; i < length; i++) {
                resIds[i] = String.valueOf(((int[]) data)[i]);
            }

            items = resIds;
        } else {
            length = ((String[]) data).length;
            items = (String[]) data;
        }

        //清除ViewPager的标记图片和容器里面的数据
        indicatorLayout.removeAllViews();
        views.clear();
        viewPager.removeAllViews();

        //清除图片容器内所有数据
        imageManager.clearSpace();

        //默认显示
        currentIndex = selectItem;

        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        //有最后停留页时多一个标记图片
        int indicatorCount = navigationLastView != null ? length + 1 : length;

        //设置标记图片
        for (int i = 0; i < indicatorCount; i++) {
            ImageView imageView = new ImageView(context);

            if (markResId <= 0) {
                imageView.setImageBitmap(null);
            } else {
                imageView.setImageResource(markResId);
            }

            imageView.setPadding(WindowUtils.dip2px(context, 2), 0, WindowUtils.dip2px(context, 2), 0);
            imageView.setLayoutParams(imageLayoutParams);

            indicatorLayout.addView(imageView);
        }

        updateIndicator(selectItem);

        // Builds [last, item 0..last, first], e.g. a,b,c becomes c,a,b,c,a. Only the real last
        // page is flagged. An empty array makes items[last] index -1 and throws.
        if (isLoopSlide()) {
            int last = length - 1;

            addPage(type, items[last], false);

            for (int i = 0; i < length; i++) {
                if (i == last) {
                    addPage(type, items[i], true);
                } else {
                    addPage(type, items[i], false);
                }
            }

            addPage(type, items[0], false);
        } else {
            for (int i = 0; i < length; i++) {
                // With a navigation page, it is appended after the images and takes over the role
                // of last page.
                if (i == length - 1 && navigationLastView == null) {
                    addPage(type, items[i], true);
                } else {
                    addPage(type, items[i], false);
                }
            }

            if (navigationLastView != null) {
                views.add(navigationLastView);
            }
        }

        pagerAdapter.notifyDataSetChanged();

        // selectItem 0 or -1 opens the first real page. setViewPagerCurrentItem adds the loop
        // offset.
        if (selectItem != 0 && selectItem != -1) {
            //设置默认选择页
        	setViewPagerCurrentItem(selectItem);
        } else {
        	setViewPagerCurrentItem(0);
        }
    }

    /**
     * 初始化方法.
     * @param localImgs 本地图片
     * @param defaultImage 默认图片资源ID
     */
    public void loadData(String[] localImgs, int defaultImage) {
    	// Shows the single default resource as a placeholder page, then hands the local list to
    	// UrlLoadThread on a plain thread.
    	loadData("1", new int[]{defaultImage});

    	Thread thread = new Thread(new UrlLoadThread(this, localImgs));
    	thread.start();
    }

    /**
     * 初始化方法.
     * @param localImgs 本地图片
     * @param networkImgs 网络图片
     */
    public void loadData(String localImgs[], String networkImgs[]) {
        // Builds pages from the network addresses first, then starts UrlLoadThread with the local
        // list.
        loadData("2", networkImgs);

        Thread thread = new Thread(new UrlLoadThread(this, localImgs));
        thread.start();
    }

    /**
    * 设置循环轮播时间.
    *
    */
    public void setAutoChangeTime(int autoChangeTime, int scrollerSpeed, boolean loopSlide) {
        // Setting the countdown too makes the first auto step wait a full interval.
        this.autoChangeTime = autoChangeTime;
        this.autoChangeCountdown = autoChangeTime;

        // -1 selects a 300 ms scroll duration.
        if (scrollerSpeed == -1) {
            setScrollSpeed(300);
        } else {
            setScrollSpeed(scrollerSpeed);
        }

        setLoopSlide(loopSlide);
    }

    /**
     * 设置默认图片.
     *
     * @param defaultImg Resoures资源文件里面的drawable图片
     */
    public void setDefaultImg(int defaultImg) {
        imageManager.setDefaultImg(defaultImg);
    }

    /**
     * 设置图片下载地址.
     * @param path 图片路径
     */
    public void setImgPath(String path) {
        imageManager.setImgPath(path);
    }

    /**
     * 是否可以手动滑动.
     * @param isSlide 是否可以手动滑动，true：可以 false：不可以
     */
    public void setIsSlide(boolean isSlide) {
        viewPager.setIsSlide(isSlide);
    }

    /**
     * 设置浏览的轮播状态.
     * @param loopable 轮播状态
     */
    public void setLoopSlide(boolean loopable) {
        this.loopSlide = loopable;
    }

    /**
     * 设置标记图片号.
     * @param resId 标记图片的资源ID
     */
    public void setMarkResId(int resId) {
        this.markResId = resId;
    }

    /**
     * 设置所有页面中最后一个页面的按钮属性.
     * @param btnTxt      按钮文字.
     * @param btnSrcId    按钮背景图片ID.
     */
    public void setNavigationBtnAttribute(String btnTxt, int btnSrcId) {
        this.navigationBtn = new NavigationButtonConfig();
        navigationBtn.text = btnTxt;
        navigationBtn.backgroundResId = btnSrcId;
    }

    /**
     * 设置新建一个最后停留的页.
     */
    public void setNavigationLastView(View view) {
        this.navigationLastView = view;
    }

    /**
     * 设置NavigationLastPage的点击监听器.
     */
    public void setNavigationListener(View.OnClickListener listener) {
        this.navigationListener = listener;
    }

    /**
     * 设置页面监听器.
     * @param listener 监听器
     */
    public void setOnPagerListener(ImageBrowseView_OnPageListener listener) {
        this.pagerListener = listener;
    }

    /**
     * 设置滑动时间.
     * @param time 滑动时间
     */
    public void setScrollSpeed(int time) {
        // Replaces ViewPager's private mScroller through reflection with a FixedSpeedScroller of
        // the given duration. If that fails, the stack trace is printed and the default scroller
        // stays.
        try {
            Field mScrollerField = ViewPager.class.getDeclaredField("mScroller");
            mScrollerField.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), new AccelerateInterpolator());
            scroller.setmDuration(time);
            mScrollerField.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置ViewPager选定的视图.
     */
    public void setSelectItem(int index) {
        this.selectItem = index;
    }

    /**
     * 设置ViewPager选择的view.
     * @param item 选定的View
     */
    public void setViewPagerCurrentItem(int item) {
        if (isLoopSlide()) {
            // Skips the leading wrap-around copy, so item 0 maps to adapter position 1.
            viewPager.setCurrentItem(item + 1);
        } else {
            viewPager.setCurrentItem(item);
        }
    }

    /**
     * 开始轮播线程.
     */
    public void startAutoChangeViewpager() {
        // Each call restarts the countdown, but the autoChanging flag lets only one
        // AutoChangeThread be started until stopAutoChangeViewpager clears it.
        autoChangeCountdown = autoChangeTime;

        if (!autoChanging) {
            autoChanging = true;
            new AutoChangeThread(this).start();
        }
    }

    /**
    * 停止轮播线程.
    */
    public void stopAutoChangeViewpager() {
        autoChanging = false;
    }

    /**
     * Created in initView; assigned when the constructors run initView.
     */
    CustomViewPager viewPager;

    /** 页面监听器. */
    ImageBrowseView_OnPageListener pagerListener;

    /** 视图容器. */
    List views;

    /** 当前选定视图. */
    private int selectItem;
}
