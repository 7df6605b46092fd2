/*
 * Shows a five-page first-run guide in a ViewPager and then hands over to MainActivity. Four pages
 * are plain images, and the last is an inflated layout whose button starts MainActivity, as the
 * back key also does. Five radio buttons track the current page. onStart records in shared
 * preferences that the guide was seen, and MainActivity checks that before showing its tabs.
 */
package com.lanlalor.cyclingworld.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.teltetra.utils.LogUtil;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.adapter.NaviagtionPagerAdapter;
import com.lanlalor.cyclingworld.base.BaseActivity;

import java.util.ArrayList;

public class NavigationActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

    private ViewPager navigation_viewpager;
	private NaviagtionPagerAdapter adapter;
	private ArrayList<View> list;

	/**
	 * Holds one indicator per page. onPageSelected indexes this array with the page position, so
	 * it needs as many entries as list has views (five).
	 */
	private RadioButton[] btnList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already in place while the base class's
		// onCreate runs.
		colorId = Color.WHITE;
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.navigation_layout);
		navigation_viewpager=(ViewPager) findViewById(R.id.navigation_viewpager);

		btnList=new RadioButton[5];
		btnList[0]=(RadioButton) findViewById(R.id.btn1);
		btnList[1]=(RadioButton) findViewById(R.id.btn2);
		btnList[2]=(RadioButton) findViewById(R.id.btn3);
		btnList[3]=(RadioButton) findViewById(R.id.btn4);
		btnList[4]=(RadioButton) findViewById(R.id.btn5);


		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption对象
		// 创建ViewPger界面集合
		list = new ArrayList<View>();
		// Pages are added in display order: guide_1 to guide_4, then the layout with the start
		// button as the fifth and last page.
		ImageView img=new ImageView(this);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(this).load(R.mipmap.guide_1).centerCrop().crossFade().clone().into(img);
		list.add(img);
		ImageView img1=new ImageView(this);
		img1.setScaleType(ImageView.ScaleType.FIT_XY);
         Glide.with(this).load(R.mipmap.guide_2).centerCrop().crossFade().into(img1);
		list.add(img1);
		ImageView img2=new ImageView(this);
		img2.setScaleType(ImageView.ScaleType.FIT_XY);
		Glide.with(this).load(R.mipmap.guide_3).centerCrop().crossFade().into(img2);
		list.add(img2);
		ImageView img3=new ImageView(this);
		img3.setScaleType(ImageView.ScaleType.FIT_XY);
		Glide.with(this).load(R.mipmap.guide_4).centerCrop().crossFade().into(img3);
		list.add(img3);
		View view = LayoutInflater.from(this).inflate(R.layout.navigation_item, null);
		ImageView navigation_img=(ImageView) view.findViewById(R.id.navigation_img);
		Glide.with(this).load(R.mipmap.guide_5).centerCrop().crossFade().into(navigation_img);
		// This button on the last page is the only in-guide way forward besides the back key.
		TextView start_btn=(TextView) view.findViewById(R.id.experience_btn);
		start_btn.setOnClickListener(new StartClickListener());
		list.add(view);
		adapter=new NaviagtionPagerAdapter(list);
		navigation_viewpager.setAdapter(adapter);
		navigation_viewpager.setOnPageChangeListener(this);
		// The first indicator is checked by hand because onPageSelected does not fire for the
		// initial page.
		btnList[0].setChecked(true);
	}
	private class StartClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Finishing the guide after starting the main screen keeps back from returning to it.
			Intent intent=new Intent(NavigationActivity.this,MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			NavigationActivity.this.finish();
		}
		
	}
	@Override
	protected void onDestroy() {
		// Drops the page views when the activity is destroyed.
		list.clear();
		list=null;
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the guide the same way the start button does. The method returns false for
		// every key, non-back keys included, without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent=new Intent(this,MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			finish();
		}
		return false;
	}
	@Override
	public void onPageScrollStateChanged(int state) {

	}
	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {

	}
	@Override
	public void onPageSelected(int position) {
		// position runs from 0 to 4 for the five pages, matching the btnList indices.
		btnList[position].setChecked(true);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not only the first. It writes FIRST_INTO="1", the value
		// MainActivity's onCreate checks, and ispush=true. commit writes synchronously, and its
		// result only decides which log line appears.
		SharedPreferences.Editor editor = CyclingWorldApplication.sp.edit();
		editor.putString("FIRST_INTO", "1");
		editor.putBoolean("ispush", true);
		if (editor.commit()) {
			LogUtil.d("shared_pref", "第一次进入软件保存数据成成功");
		} else {
			LogUtil.e("shared_pref", "第一次进入软件保存数据失败");
		}
	}
}
