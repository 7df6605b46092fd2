/*
 * Shows a fresh MyCyclingLinesFragment in the R.id.content container. A close control finishes the
 * activity.
 */
package com.lanlalor.cyclingworld.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.base.BaseActivity;

public class MyCyclingLinesActivity extends BaseActivity {

	private static final String TAG = "MyCyclingLinesActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_cycling_lines_layout);
		findViewById(R.id.close_rl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace also swaps out any fragment already in the container, so only one stays there.
		ft.replace(R.id.content,new MyCyclingLinesFragment());
		ft.commit();
	}
}
