package com.lanlalor.cyclingworld.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.RideFixtures;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.cyclinglines.CyclingDetileMoodsActivity;
import com.lanlalor.cyclingworld.host.Host;
import com.lanlalor.cyclingworld.server.BackendServer.Member;
import com.lanlalor.cyclingworld.view.base.MyExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RideFeedJobsTest {

	/** Scrolls the feed to a ride (child -1) or one of its comments and gives that row. */
	static View row(Host host, ExpandableListView list, int group, int child) {
		long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child);
		int flat = list.getFlatListPosition(packed);
		list.setSelection(flat);
		host.idle();
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the view, types in the comment box that opens and sends it. */
	static void comment(Host host, View tap, String text) throws InterruptedException {
		tap.performClick();
		host.idle();
		Thread.sleep(300); // the screen puts the keyboard up 200 ms later
		PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.input_edit)).setText(text);
		popup.getContentView().findViewById(R.id.send_btn).performClick();
		host.settle();
	}

	static void pullDown(Host host, ExpandableListView list) {
		list.setSelection(0);
		host.idle();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 450, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 450, 0));
		host.settle();
	}

	@Test
	public void myRidesFeedPagesPraisesCommentsRepliesAndOpensARide() throws Exception {
		Host host = RideFixtures.start();
		Member me = RideFixtures.rider(host, "13900000001", "阿风");
		Member lin = RideFixtures.rider(host, "13900000002", "小林");
		for (int i = 1; i <= 12; i++)
			RideFixtures.ride(host.server, me, String.format("2016-05-%02d 08:00:00", i),
					String.format("2016-05-%02d 09:30:00", i), "10." + i, "第" + i + "次");
		String newest = host.server.rides.get(11).getString("rideId");
		RideFixtures.post(host, lin, "bikeriding/grade_ride.do", "bikeRecordId", newest, "content", "好快");
		RideFixtures.signIn(host, me);
		MainActivity main = host.current(MainActivity.class);
		main.findViewById(R.id.tab5_btn).performClick();
		host.settle();
		main.findViewById(R.id.my_cyclings_rl).performClick();
		host.settle();
		MyCyclingLinesActivity feed = host.current(MyCyclingLinesActivity.class);
		MyExpandableListView list = (MyExpandableListView) feed.findViewById(R.id.mood_list);
		assertEquals(10, list.getExpandableListAdapter().getGroupCount());
		list.setSelection(list.getCount() - 1); // down to the "load more" row
		host.idle();
		View footer = list.getChildAt(list.getChildCount() - 1);
		assertEquals(list.cMyListViewFooter, footer);
		footer.performClick();
		host.settle();
		assertEquals(12, list.getExpandableListAdapter().getGroupCount());

		View ride = row(host, list, 0, -1);
		assertEquals("第12次", text(ride, R.id.mood_text));
		ride.findViewById(R.id.like_text).performClick();
		host.settle();
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals("阿风", text(row(host, list, 0, -1), R.id.like_people_text));
		row(host, list, 0, -1).findViewById(R.id.like_text).performClick(); // once is enough
		host.settle();
		assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
		assertEquals("小林:", text(row(host, list, 0, 0), R.id.reply_text));

		comment(host, row(host, list, 0, 0).findViewById(R.id.reply_text), "谢谢");
		View reply = row(host, list, 0, 1);
		assertEquals("阿风 小林: 谢谢", text(reply, R.id.reply_text) + " " + text(reply, R.id.reply2_text) + " " + text(reply, R.id.content_text));
		comment(host, row(host, list, 0, -1).findViewById(R.id.comment_text), "再来"); // a plain comment after the reply
		View plain = row(host, list, 0, 2);
		assertEquals("阿风: 再来", text(plain, R.id.reply_text) + " " + text(plain, R.id.content_text));
		assertEquals(View.GONE, plain.findViewById(R.id.reply2_text).getVisibility());

		RideFixtures.ride(host.server, me, "2016-05-20 08:00:00", "2016-05-20 09:00:00", "5", "新的一次");
		pullDown(host, list);
		assertEquals("新的一次", text(row(host, list, 0, -1), R.id.mood_text));

		row(host, list, 1, -1).findViewById(R.id.img_rl).performClick();
		host.settle();
		assertEquals(newest, host.current(CyclingDetileMoodsActivity.class).getIntent().getStringExtra("bikeRecordId"));
		host.stop();
	}
}
