/*
 * Full-screen viewer that takes the image address list passed in the "list" extra and shows it in
 * an ImageBrowseView; tapping the close area finishes the activity.
 */
package com.lanlalor.cyclingworld.cyclinglines;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltetra.view.base.ImageBrowseView;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseActivity;

import java.util.ArrayList;

/**
 * 查看骑行心情图片
 */
public class ImageActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout close_rl;
    private ImageBrowseView image_browse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_layout);
        close_rl = (RelativeLayout) findViewById(R.id.close_rl);
        close_rl.setOnClickListener(this);
        image_browse = (ImageBrowseView) findViewById(R.id.image_browse);
        // A missing or empty list leaves the viewer without data rather than loading an empty
        // array.
        ArrayList<String> list = getIntent().getStringArrayListExtra("list");
        if (list != null && list.size() > 0) {
            // "3"：网络图片地址
            image_browse.loadData("3", list.toArray(new String[list.size()]));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_rl:
                finish();
                break;
            default:
                break;
        }
    }
}
