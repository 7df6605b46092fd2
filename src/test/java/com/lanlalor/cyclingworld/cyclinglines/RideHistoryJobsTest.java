/*
 * Covers the ride history screens with rides seeded into the test backend through RideFixtures:
 * the cycling tab's totals, the summary's month calendar, one day's ride list, and a ride's detail
 * with photos, track map, sharing, road book and deletion. day walks a view tree depth first for
 * the view whose tag equals a date string, which is how calendar cells are found. Seeded dates are
 * computed from today, so the rides fall in the current month and the one before.
 */
package com.lanlalor.cyclingworld.cyclinglines;

import static com.lanlalor.cyclingworld.RideFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.RideFixtures;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.host.Host;
import com.lanlalor.cyclingworld.mine.MyCyclingLinesActivity;
import com.lanlalor.cyclingworld.mine.SaveRoadsBookActivity;
import com.lanlalor.cyclingworld.server.BackendServer.Member;
import com.teltetra.view.base.ImageBrowseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RideHistoryJobsTest {

	/** The day cell of a calendar page whose tag is the date. */
	static View day(View v, String date) {
		if (date.equals(v.getTag()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = day(((ViewGroup) v).getChildAt(i), date);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void summaryShowsTotalsAMonthCalendarAndADaysRides() throws Exception {
		Host host = RideFixtures.start();
		Member me = RideFixtures.rider(host, "13900000001", "阿风");
		Calendar now = Calendar.getInstance();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
		now.set(Calendar.DAY_OF_MONTH, 1);
		now.add(Calendar.MONTH, -1);
		// The 15th of the previous month, e.g. in May this gives April 15; setting day 1 first
		// keeps the month step from landing on a day the shorter month lacks.
		String lastMonth = new SimpleDateFormat("yyyy-MM").format(now.getTime()) + "-15";
		RideFixtures.ride(host.server, me, today + " 08:00:00", today + " 09:30:00", "12.5", "早骑");
		RideFixtures.ride(host.server, me, today + " 17:00:00", today + " 18:30:00", "7.25", "晚骑");
		RideFixtures.ride(host.server, me, lastMonth + " 08:00:00", lastMonth + " 10:00:00", "30", "");
		RideFixtures.signIn(host, me); // back on the cycling tab, which asks for the totals

		MainActivity main = host.current(MainActivity.class);
		// 12.5 + 7.25 + 30 = 49.75 km; each seeded ride stores sumH 1.5, so 3 × 1.5 = 4.50 h; 3
		// rides; 49.75 / 4.50 = 11.055…, shown as 11.06.
		assertEquals("49.75 4.50 3 11.06", text(main, R.id.sumKm_text) + " " + text(main, R.id.sumH_text) + " "
				+ text(main, R.id.sumNumber_text) + " " + text(main, R.id.avgSpeed_text));
		main.findViewById(R.id.summary_rl).performClick();
		host.settle();
		CyclingSummaryActivity summary = host.current(CyclingSummaryActivity.class);
		assertEquals("49.75", text(summary, R.id.sumKm_text));
		// Each seeded ride stores accUp 120.0, so 3 × 120 = 360.00.
		assertEquals("360.00", text(summary, R.id.accup_text));
		ViewPager pager = (ViewPager) summary.findViewById(R.id.mCalendarPage);
		// The last two pager pages are taken as this month and the month before.
		View thisMonth = pager.getChildAt(pager.getChildCount() - 1), before = pager.getChildAt(pager.getChildCount() - 2);
		assertEquals("30.00km", text((View) day(before, lastMonth).getParent(), R.id.mTotalDistance));
		View cell = day(thisMonth, today);
		// Today's cell sums only today's two rides: 12.5 + 7.25 = 19.75.
		assertEquals("19.75km", text((View) cell.getParent(), R.id.mTotalDistance));
		summary.recreate(); // the phone is turned
		host.settle();
		pager = (ViewPager) host.current(CyclingSummaryActivity.class).findViewById(R.id.mCalendarPage);
		thisMonth = pager.getChildAt(pager.getChildCount() - 1);
		cell = day(thisMonth, today);
		assertEquals("19.75km", text((View) cell.getParent(), R.id.mTotalDistance));

		cell.performClick();
		host.settle();
		ExpandableListView rides = (ExpandableListView) host.current(CyclingDetailsActivity.class).findViewById(R.id.mood_list);
		// One group per ride on the tapped day, which here is the morning ride and the evening
		// ride.
		assertEquals(2, rides.getExpandableListAdapter().getGroupCount());
		host.stop();
	}

	@Test
	public void aRideShowsItsTotalsPhotosAndTrackSharesMakesARoadBookAndIsDeleted() throws Exception {
		Host host = RideFixtures.start();
		Member me = RideFixtures.rider(host, "13900000001", "阿风");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 8×8 PNG is served under both photo keys, so the images can be decoded.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		host.server.files.put("add_1.jpg", png.toByteArray());
		host.server.files.put("add_2.jpg", png.toByteArray());
		String id = RideFixtures.ride(host.server, me, "2016-05-01 08:00:00", "2016-05-01 09:30:00", "10.5", "西湖一圈",
				"add_1.jpg", "add_2.jpg").getString("rideId");
		RideFixtures.signIn(host, me);
		RideFixtures.mine(host, R.id.my_cyclings_rl);
		host.current(MyCyclingLinesActivity.class).findViewById(R.id.img_rl).performClick();
		host.settle();

		CyclingDetileMoodsActivity detail = host.current(CyclingDetileMoodsActivity.class);
		// bikeTime was built from the start and end times with characters 5 to 16 of each, giving
		// 05-01 08:00-05-01 09:30; the distance 10.5 shows as 10.50 and maxSpeed 32.5 as 32.50.
		assertEquals("10.50 05-01 08:00-05-01 09:30 01:20:00 32.50 西湖一圈", text(detail, R.id.all_km) + " "
				+ text(detail, R.id.time_text) + " " + text(detail, R.id.all_times_text) + " "
				+ text(detail, R.id.maxspeed_text) + " " + text(detail, R.id.description_text));
		BaiduMap map = ((MapView) detail.findViewById(R.id.mMapView)).getMap();
		// Polls the map's overlays until a Polyline with the fixture track's three points appears.
		host.await(() -> {
			for (Overlay o : map.getOverlays())
				if (o instanceof Polyline)
					return ((Polyline) o).getPoints().size() == 3;
			return false;
		}, 10000); // the track file is downloaded, read and drawn

		GridView photos = (GridView) detail.findViewById(R.id.mood_img_grid);
		assertEquals(2, photos.getAdapter().getCount());
		// Tapping the second photo opens the browser with both photos in its pager.
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		host.idle();
		ImageActivity image = host.current(ImageActivity.class);
		assertEquals(2, ((ImageBrowseView) image.findViewById(R.id.image_browse)).getViewPager().getAdapter().getCount());
		image.findViewById(R.id.close_rl).performClick();
		host.idle();

		detail.findViewById(R.id.more_text).performClick();
		host.idle();
		// The menu's content view is kept and reused for the later entries, since the test goes
		// back to the same detail screen each time.
		View menu = shadowOf(host.app).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.share_location_text).performClick();
		host.idleFor(200); // the map's snapshot is taken
		shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.wechat_text).performClick();
		host.await(() -> !ShadowLog.getLogsForTag("OnekeyShare").isEmpty(), 10000);
		assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(0).msg.contains("url=http://www.example.com/download.html"));

		menu.findViewById(R.id.my_roads_text).performClick(); // 生成路书
		host.idle();
		SaveRoadsBookActivity roadBook = host.current(SaveRoadsBookActivity.class);
		// The road book receives the ride's track as its "line" extra: the three fixture points.
		assertEquals(3, roadBook.getIntent().getParcelableArrayListExtra("line").size());
		roadBook.findViewById(R.id.close_rl).performClick();
		host.idle();

		menu.findViewById(R.id.detele_roads_text).performClick();
		host.idle();
		PopupWindow confirm = shadowOf(host.app).getLatestPopupWindow();
		assertEquals("您确定要删除本段骑行记录？", text(confirm.getContentView(), R.id.tips_text));
		confirm.getContentView().findViewById(R.id.ok_text).performClick();
		host.settle();
		host.current(MyCyclingLinesActivity.class);
		// The deleted ride's rideId no longer appears in the server's list of rides.
		assertFalse(host.server.rides.toString().contains("\"rideId\":\"" + id + "\""));
		host.stop();
	}
}
