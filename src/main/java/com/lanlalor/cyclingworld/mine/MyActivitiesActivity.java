/*
 * Menu screen that lists the member's activity categories and opens the matching screen for each
 * row. onCreate binds five rows to this activity as their click listener, and onClick switches on
 * the tapped view's id. Close finishes the screen, the applications row opens MyApplysActivity,
 * and the official row opens MyOfficalActivitiesActivity. Two rows open MyPublishActivity, with
 * FLAG set to "publish" or "join", so one screen serves both lists.
 */
package com.lanlalor.cyclingworld.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseActivity;

public class MyActivitiesActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout close_rl, activity_inter_fri_rl, activity_i_commit_rl, my_publish_rl, activity_offical_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_activities_layout);
        close_rl = (RelativeLayout) findViewById(R.id.close_rl);
        close_rl.setOnClickListener(this);
        activity_i_commit_rl = (RelativeLayout) findViewById(R.id.activity_i_commit_rl);
        activity_i_commit_rl.setOnClickListener(this);
        my_publish_rl = (RelativeLayout) findViewById(R.id.my_publish_rl);
        my_publish_rl.setOnClickListener(this);
        activity_offical_rl = (RelativeLayout) findViewById(R.id.activity_offical_rl);
        activity_offical_rl.setOnClickListener(this);
        activity_inter_fri_rl = (RelativeLayout) findViewById(R.id.activity_inter_fri_rl);
        activity_inter_fri_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_rl:
                // Closing only pops this screen; nothing is returned to the caller.
                finish();
                break;
            case R.id.activity_i_commit_rl:
                Intent appliesIntent = new Intent(MyActivitiesActivity.this, MyApplysActivity.class);
                startActivity(appliesIntent);
                break;
            case R.id.my_publish_rl:
                Intent publishIntent = new Intent(MyActivitiesActivity.this, MyPublishActivity.class);
                publishIntent.putExtra("FLAG", "publish");
                startActivity(publishIntent);
                break;
            case R.id.activity_offical_rl:
                Intent officialIntent = new Intent(MyActivitiesActivity.this, MyOfficalActivitiesActivity.class);
                startActivity(officialIntent);
                break;
            case R.id.activity_inter_fri_rl:
                // This row reuses the publish screen and differs only in the FLAG extra.
                Intent joinIntent = new Intent(MyActivitiesActivity.this, MyPublishActivity.class);
                joinIntent.putExtra("FLAG", "join");
                startActivity(joinIntent);
                break;
            default:
                break;
        }
    }
}
