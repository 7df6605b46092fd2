package com.lanlalor.cyclingworld.mine;

import static com.lanlalor.cyclingworld.mine.RideFeedJobsTest.comment;
import static com.lanlalor.cyclingworld.mine.RideFeedJobsTest.row;
import static com.lanlalor.cyclingworld.mine.RideFeedJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.RideFixtures;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.cyclinglines.CyclingDetileMoodsActivity;
import com.lanlalor.cyclingworld.host.Host;
import com.lanlalor.cyclingworld.server.BackendServer.Member;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RidersJobsTest {

	/** Opens an entry of the Mine tab. */
	static void mine(Host host, int entry) {
		MainActivity main = host.current(MainActivity.class);
		main.findViewById(R.id.tab5_btn).performClick();
		host.settle();
		main.findViewById(entry).performClick();
		host.settle();
	}

	/** The list's row at position (header rows counted), scrolled into view. */
	static View item(Host host, ListView list, int position) {
		list.setSelection(position);
		host.idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void loadMore(Host host, ListView list) {
		View footer = item(host, list, list.getCount() - 1);
		footer.performClick();
		host.settle();
	}

	@Test
	public void rankingShowsMyEntryInTheHeaderPagesAndOpensARider() throws Exception {
		Host host = RideFixtures.start();
		Member me = RideFixtures.rider(host, "13900000001", "阿风");
		me.info.put("areaName", "杭州");
		RideFixtures.ride(host.server, me, "2016-05-01 08:00:00", "2016-05-01 09:00:00", "25", "");
		for (int i = 1; i <= 12; i++)
			RideFixtures.ride(host.server, RideFixtures.rider(host, "1380000000" + i, "骑友" + i), "2016-05-02 08:00:00",
					"2016-05-02 09:00:00", String.valueOf(i * 3), "");
		RideFixtures.signIn(host, me);
		mine(host, R.id.ranking_rl);
		RankingActivity ranking = host.current(RankingActivity.class);
		assertEquals("25.00km 杭州 5", text(ranking.getWindow().getDecorView(), R.id.km_text) + " "
				+ text(ranking.getWindow().getDecorView(), R.id.location_text) + " " + text(ranking.getWindow().getDecorView(), R.id.no_text));
		ListView list = (ListView) ranking.findViewById(R.id.ranking_list);
		assertEquals(10, list.getAdapter().getCount() - 2); // rows besides the pull header and load-more footer
		loadMore(host, list);
		assertEquals(13, list.getAdapter().getCount() - 2);
		View last = item(host, list, 13);
		assertEquals("骑友1 3.00km 13", text(last, R.id.name_text) + " " + text(last, R.id.km_text) + " " + text(last, R.id.no_text));
		View first = item(host, list, 1);
		assertEquals("骑友12", text(first, R.id.name_text));
		list.performItemClick(first, 1, list.getAdapter().getItemId(1));
		host.settle();
		HisCyclingsActivity his = host.current(HisCyclingsActivity.class);
		assertEquals("骑友12", text(row(host, (ExpandableListView) his.findViewById(R.id.mood_list), 0, -1), R.id.memberName_text));
		host.stop();
	}
}
