package com.lanlalor.cyclingworld.finds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.events.ActivityDetileActivity;
import com.lanlalor.cyclingworld.events.ActivityHotDetileActivity;
import com.lanlalor.cyclingworld.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindsJobsTest {
	private Host host;

	@Before
	public void start() throws Exception {
		CyclingWorldApplication.sp.edit().putString("FIRST_INTO", "1").commit();
		host = Host.start();
	}

	@After
	public void stop() {
		host.stop();
	}

	private void findsTab() {
		host.current(MainActivity.class).findViewById(R.id.tab3_btn).performClick();
		host.settle();
	}

	private ViewPager slider() {
		return (ViewPager) ((ViewGroup) host.current(MainActivity.class).findViewById(R.id.mDemoSlider)).getChildAt(0);
	}

	/** Swipes the banner to the page captioned desc and taps it. */
	private Activity tapBanner(int index, String desc) {
		ViewPager pager = slider();
		pager.setCurrentItem(index);
		host.idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView d = (TextView) pager.getChildAt(i).findViewById(R.id.slider_description);
			if (d.getText().toString().equals(desc))
				pager.getChildAt(i).performClick();
		}
		host.idle();
		return host.current();
	}

	@Test
	public void bannerFillsTheSliderCyclesAndATapOpensItsArticleOrActivity() {
		findsTab();
		ViewPager pager = slider();
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		host.idleFor(4000);
		assertEquals(1, pager.getCurrentItem());
		host.idleFor(8000);
		assertEquals(0, pager.getCurrentItem());

		ScienceDetileActivity article = (ScienceDetileActivity) tapBanner(0, "骑行前的热身");
		assertEquals("骑行科普", ((TextView) article.findViewById(R.id.title_text)).getText().toString());
		assertEquals("http://203.0.113.10:8080/bike/wapArticleController.do?detail&articleId=1",
				shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadedUrl());
		host.back();
		host.settle();
		assertEquals("1", ((ActivityDetileActivity) tapBanner(1, "周末环湖骑行")).getIntent().getStringExtra("id"));
		host.back();
		host.settle();
		assertEquals("2", ((ActivityHotDetileActivity) tapBanner(2, "城市夜骑")).getIntent().getStringExtra("id"));
	}
}
