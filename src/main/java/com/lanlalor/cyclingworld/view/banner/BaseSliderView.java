package com.lanlalor.cyclingworld.view.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * One page of a SliderLayout: a picture loaded from a URL, an optional description, a bundle the
 * host fills, and a click listener that receives this slider.
 */
public abstract class BaseSliderView {

    protected Context mContext;
    private Bundle mBundle;
    private String mUrl;
    private String mDescription;
    private OnSliderClickListener mOnSliderClickListener;

    protected BaseSliderView(Context context) {
        mContext = context;
        // Each slider gets its own empty bundle, which the host can fill and read back in the
        // click listener.
        mBundle = new Bundle();
    }

    /**
     * The setters return this so that calls can be chained.
     */
    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView description(String description) {
        mDescription = description;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener l) {
        mOnSliderClickListener = l;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    protected String getDescription() {
        return mDescription;
    }

    /**
     * The page's view; SliderLayout adds it to the pager.
     */
    public abstract View getView();

    /**
     * Sends taps on the page to the listener and loads the picture into target.
     */
    protected void bindEventAndShow(View v, ImageView target) {
        // The listener is looked up at tap time, so setting it after the view is built still takes
        // effect.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        // mUrl is read here, so image() must be called before the view is first built.
        Glide.with(mContext).load(mUrl).centerCrop().into(target);
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }
}
