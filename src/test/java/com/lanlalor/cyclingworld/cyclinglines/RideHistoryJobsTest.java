package com.lanlalor.cyclingworld.cyclinglines;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.RideFixtures;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.host.Host;
import com.lanlalor.cyclingworld.server.BackendServer.Member;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RideHistoryJobsTest {

	static void dump(View v, String indent) {
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		System.out.println(indent + v.getClass().getSimpleName() + " " + id + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + (v.getVisibility() != View.VISIBLE ? " hidden" : ""));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
	}

	static java.util.List<TextView> texts(View v) {
		java.util.List<TextView> l = new java.util.ArrayList<>();
		if (v instanceof TextView) l.add((TextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				l.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return l;
	}

	@Test
	public void summaryCalendarAndADay() throws Exception {
		Host host = RideFixtures.start();
		Member me = RideFixtures.rider(host, "13900000001", "阿风");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		String lastMonth = new SimpleDateFormat("yyyy-MM").format(last.getTime()) + "-15";
		RideFixtures.ride(host.server, me, today + " 08:00:00", today + " 09:30:00", "12.5", "早骑");
		RideFixtures.ride(host.server, me, today + " 17:00:00", today + " 18:30:00", "7.25", "晚骑");
		RideFixtures.ride(host.server, me, lastMonth + " 08:00:00", lastMonth + " 10:00:00", "30", "");
		long t0 = System.currentTimeMillis();
		RideFixtures.signIn(host, me);
		System.out.println("T signin " + (System.currentTimeMillis() - t0));
		MainActivity main = host.current(MainActivity.class);
		main.findViewById(R.id.tab1_btn).performClick();
		host.settle();
		System.out.println("T tab " + (System.currentTimeMillis() - t0));
		System.out.println(((TextView) main.findViewById(R.id.sumKm_text)).getText() + " " + ((TextView) main.findViewById(R.id.avgSpeed_text)).getText()+ " " + ((TextView) main.findViewById(R.id.sumNumber_text)).getText());
		main.findViewById(R.id.summary_rl).performClick();
		host.settle();
		System.out.println("T summary " + (System.currentTimeMillis() - t0));
		CyclingSummaryActivity summary = host.current(CyclingSummaryActivity.class);
		System.out.println(((TextView) summary.findViewById(R.id.sumKm_text)).getText());
		ViewPager pager = (ViewPager) summary.findViewById(R.id.mCalendarPage);
		View page = pager.getChildAt(pager.getChildCount() - 1);
		View day = null;
		for (TextView t : texts(page))
			if (t.getTag() != null && t.getTag().equals(today)) day = t;
		System.out.println("day " + day + " " + ((View) day.getParent()).findViewById(R.id.mTotalDistance));
		day.performClick();
		host.settle();
		System.out.println("T day " + (System.currentTimeMillis() - t0));
		dump(host.current().getWindow().getDecorView(), "");
		host.stop();
	}
}
