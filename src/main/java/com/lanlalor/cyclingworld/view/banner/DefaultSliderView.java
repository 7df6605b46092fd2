/*
 * Concrete slider page that inflates its layout once, fills in or hides the description, and binds
 * the image and the click through the base class.
 */
package com.lanlalor.cyclingworld.view.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlalor.cyclingworld.R;

/**
 * A banner page: the picture, with the description along the bottom when there is one.
 */
public class DefaultSliderView extends BaseSliderView {

    private View mView;

    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // Built on the first call and cached, so later calls return the same view and a
        // description set afterwards is not shown.
        if (mView == null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.slider_default_layout, null);
            TextView description = (TextView) mView.findViewById(R.id.slider_description);
            if (TextUtils.isEmpty(getDescription())) {
                description.setVisibility(View.GONE);
            } else {
                description.setText(getDescription());
            }
            bindEventAndShow(mView, (ImageView) mView.findViewById(R.id.slider_image));
        }
        return mView;
    }
}
