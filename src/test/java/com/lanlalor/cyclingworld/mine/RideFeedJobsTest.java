/*
 * Robolectric tests of the signed-in rider's own ride feed in MyCyclingLinesActivity, built with
 * RideFixtures over the fake server. Rides and comments are seeded on host.server before sign-in,
 * and then the feed is opened from the mine tab. The first test pages the feed, likes a ride
 * twice, replies, comments, pulls to refresh and opens a ride. The second makes the ride-list
 * answer omit an empty array and checks that the feed keeps its first page.
 */
package com.lanlalor.cyclingworld.mine;

import static com.lanlalor.cyclingworld.RideFixtures.comment;
import static com.lanlalor.cyclingworld.RideFixtures.row;
import static com.lanlalor.cyclingworld.RideFixtures.text;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.RideFixtures;
import com.lanlalor.cyclingworld.cyclinglines.CyclingDetileMoodsActivity;
import com.lanlalor.cyclingworld.host.Host;
import com.lanlalor.cyclingworld.server.BackendServer.Member;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RideFeedJobsTest {

	@Test
	public void myRidesFeedPagesPraisesCommentsRepliesRefreshesAndOpensARide() throws Exception {
		Host host = RideFixtures.start();
		Member me = RideFixtures.rider(host, "13900000001", "阿风");
		Member lin = RideFixtures.rider(host, "13900000002", "小林");
		for (int i = 1; i <= 12; i++)
			RideFixtures.ride(host.server, me, String.format("2016-05-%02d 08:00:00", i),
					String.format("2016-05-%02d 09:30:00", i), "10." + i, "第" + i + "次");
		// Rides are added in date order, so index 11 is the twelfth ride, dated the 12th, which is
		// the newest. It receives lin's comment and is opened at the end.
		String newest = host.server.rides.get(11).getString("rideId");
		RideFixtures.post(host, lin, "bikeriding/grade_ride.do", "bikeRecordId", newest, "content", "好快");
		RideFixtures.signIn(host, me);
		RideFixtures.mine(host, R.id.my_cyclings_rl);
		ExpandableListView list = (ExpandableListView) host.current(MyCyclingLinesActivity.class).findViewById(R.id.mood_list);
		// The first page holds 10 rides, and loadMore fetches the remaining 2, giving 12.
		assertEquals(10, list.getExpandableListAdapter().getGroupCount());
		RideFixtures.loadMore(host, list);
		assertEquals(12, list.getExpandableListAdapter().getGroupCount());

		// In row, child -1 stands for the group's own ride row, and 0 and up stand for its comment
		// rows.
		View ride = row(host, list, 0, -1);
		// Worked value: ride 12 has distance "10.12" and runs from 08:00 to 09:30, which is 1.5
		// hours. It shows as "10.12km" and "1.50h" in group 0, because the newest ride is first.
		assertEquals("第12次 里程：10.12km 时长：1.50h", text(ride, R.id.mood_text) + " " + text(ride, R.id.length_text) + " "
				+ text(ride, R.id.duaring_text));
		ride.findViewById(R.id.like_text).performClick();
		host.settle();
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		// The row is fetched again after settle, because the list rebuilds its views when the data
		// changes.
		assertEquals("阿风", text(row(host, list, 0, -1), R.id.like_people_text));
		row(host, list, 0, -1).findViewById(R.id.like_text).performClick(); // once is enough
		host.settle();
		assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());

		// Lin's seeded comment is child 0 of the newest ride.
		assertEquals("小林:", text(row(host, list, 0, 0), R.id.reply_text));
		// Replying to that comment inserts child 1, which shows the replier, the person replied to
		// and the text.
		comment(host, row(host, list, 0, 0).findViewById(R.id.reply_text), "谢谢");
		View reply = row(host, list, 0, 1);
		assertEquals("阿风 小林: 谢谢", text(reply, R.id.reply_text) + " " + text(reply, R.id.reply2_text) + " " + text(reply, R.id.content_text));
		comment(host, row(host, list, 0, -1).findViewById(R.id.comment_text), "再来"); // a plain comment after the reply
		View plain = row(host, list, 0, 2);
		assertEquals("阿风: 再来", text(plain, R.id.reply_text) + " " + text(plain, R.id.content_text));
		assertEquals(View.GONE, plain.findViewById(R.id.reply2_text).getVisibility());

		// The new ride exists only on the server until the feed is refreshed.
		RideFixtures.ride(host.server, me, "2016-05-20 08:00:00", "2016-05-20 09:00:00", "5", "新的一次");
		// Scrolling to the top first makes the following drag a pull-to-refresh rather than a
		// scroll.
		list.setSelection(0);
		host.idle();
		long t = SystemClock.uptimeMillis(); // pull the list down
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// The pointer moves from y=50 to y=450, a 400-pixel downward drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 450, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 450, 0));
		host.settle();
		// After the refresh the new ride is group 0, which pushes the previous newest ride down to
		// group 1, the group opened next.
		assertEquals("新的一次", text(row(host, list, 0, -1), R.id.mood_text));

		row(host, list, 1, -1).findViewById(R.id.img_rl).performClick();
		host.settle();
		assertEquals(newest, host.current(CyclingDetileMoodsActivity.class).getIntent().getStringExtra("bikeRecordId"));
		host.stop();
	}

	@Test
	public void aLaterPageWithNoRideArrayKeepsTheFeed() throws Exception {
		Host host = RideFixtures.start();
		Member me = RideFixtures.rider(host, "13900000001", "阿风");
		for (int i = 1; i <= 10; i++)
			RideFixtures.ride(host.server, me, String.format("2016-05-%02d 08:00:00", i),
					String.format("2016-05-%02d 09:30:00", i), "10." + i, "第" + i + "次");
		RideFixtures.leftOut(host, "bikeriding/ride_list.do"); // an empty list is left out of the answer
		RideFixtures.signIn(host, me);
		RideFixtures.mine(host, R.id.my_cyclings_rl);
		ExpandableListView list = (ExpandableListView) host.current(MyCyclingLinesActivity.class).findViewById(R.id.mood_list);
		// Ten rides fill exactly one page, so the next request gets the answer with no ride array.
		RideFixtures.loadMore(host, list);
		// The list must stay visible and keep its 10 groups rather than being cleared or hidden.
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(10, list.getExpandableListAdapter().getGroupCount());
		host.stop();
	}
}
