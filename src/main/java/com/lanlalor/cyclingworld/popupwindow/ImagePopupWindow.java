/*
 * Full-screen image popup with a semi-transparent backdrop. A caller shows either a ready Bitmap
 * through setImage or a remote image through setImageHttp, which loads it with Universal Image
 * Loader. Any touch that reaches the root view outside the content block dismisses the window.
 */
package com.lanlalor.cyclingworld.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanlalor.cyclingworld.R;

/**
 * 创建图片弹框
 */
public class ImagePopupWindow extends PopupWindow {

    private View mMenuView;
    private RelativeLayout rl;
    private ImageView image;
    private Context context;

    @SuppressWarnings("deprecation")
    public ImagePopupWindow(Activity context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popwindows_barcode_layout, null);
        image = (ImageView) mMenuView.findViewById(R.id.image);
        // Clipping is off so the full-screen window may extend past the screen edges.
        setClippingEnabled(false);

        rl = (RelativeLayout) mMenuView.findViewById(R.id.rl);

        // The empty listener makes the content block clickable, so taps on the image area are
        // consumed there and do not close the window.
        rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
        });
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation2);
        // 实例化一个ColorDrawable颜色为半透明
        final ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 触摸弹出框内容之外的区域时销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touches reaching the root view lie outside the content block, so they close the
                // window.
                dismiss();
                return true;
            }
        });

    }

    public void setImage(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    /**
     * Options are built on each call: a placeholder for an empty path or a failed load, caching in
     * memory and on disk, and corners rounded with a 30-pixel radius.
     */
    public void setImageHttp(String path) {
    	DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.img_none)
				.showImageOnFail(R.mipmap.img_none)
				.cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(30))
				.build();// 构建完成
        // Loading is asynchronous, so the picture may appear after the window is already shown.
        ImageLoader.getInstance().displayImage(path, image, options);
    }
}
