/*
 * Robolectric tests of the rider screens reached from the mine tab: the ranking, another rider's
 * page in HisCyclingsActivity, and the follows and fans lists. Each test seeds members, rides and
 * follow pairs on host.server, signs in as me, and then drives the screens through RideFixtures.
 * Each follow pair is stored as {follower, followed}. The ListViews carry a pull header and a
 * load-more footer, so counts subtract 2 and item positions start at 1. The last test removes
 * empty arrays from later pages and checks that the lists keep their rows, and that an empty
 * ranking shows the empty view.
 */
package com.lanlalor.cyclingworld.mine;

import static com.lanlalor.cyclingworld.RideFixtures.comment;
import static com.lanlalor.cyclingworld.RideFixtures.item;
import static com.lanlalor.cyclingworld.RideFixtures.loadMore;
import static com.lanlalor.cyclingworld.RideFixtures.mine;
import static com.lanlalor.cyclingworld.RideFixtures.row;
import static com.lanlalor.cyclingworld.RideFixtures.text;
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
import com.lanlalor.cyclingworld.server.BackendServer;
import com.lanlalor.cyclingworld.server.BackendServer.Member;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RidersJobsTest {

	@Test
	public void rankingShowsMyEntryInTheHeaderPagesAndOpensARider() throws Exception {
		Host host = RideFixtures.start();
		Member me = RideFixtures.rider(host, "13900000001", "阿风");
		me.info.put("areaName", "杭州");
		// With me at 25 km, the other riders ride i*3 km, from 3 to 36. Only i=9 to 12 (27 to 36
		// km) beat me, so my rank is 5.
		RideFixtures.ride(host.server, me, "2016-05-01 08:00:00", "2016-05-01 09:00:00", "25", "");
		for (int i = 1; i <= 12; i++)
			RideFixtures.ride(host.server, RideFixtures.rider(host, "1380000000" + i, "骑友" + i), "2016-05-02 08:00:00",
					"2016-05-02 09:00:00", String.valueOf(i * 3), "");
		RideFixtures.signIn(host, me);
		mine(host, R.id.ranking_rl);
		RankingActivity ranking = host.current(RankingActivity.class);
		// The header shows my own entry: 25 becomes "25.00km", the location comes from areaName,
		// and the rank is 5.
		assertEquals("25.00km 杭州 5", text(ranking, R.id.km_text) + " " + text(ranking, R.id.location_text) + " "
				+ text(ranking, R.id.no_text));
		ListView list = (ListView) ranking.findViewById(R.id.ranking_list);
		assertEquals(10, list.getAdapter().getCount() - 2); // rows besides the pull header and load-more footer
		loadMore(host, list);
		// There are 12 other riders plus me, so 13 entries after one load-more.
		assertEquals(13, list.getAdapter().getCount() - 2);
		View last = item(host, list, 13);
		// The last item at position 13 is the rider with the least distance, 3 km for i=1, ranked
		// 13.
		assertEquals("骑友1 3.00km 13", text(last, R.id.name_text) + " " + text(last, R.id.km_text) + " " + text(last, R.id.no_text));
		View first = item(host, list, 1);
		assertEquals("骑友12", text(first, R.id.name_text));
		// Position 1 is the first real row, because position 0 is the pull header.
		list.performItemClick(first, 1, list.getAdapter().getItemId(1));
		host.settle();
		HisCyclingsActivity his = host.current(HisCyclingsActivity.class);
		assertEquals("骑友12", text(row(host, (ExpandableListView) his.findViewById(R.id.mood_list), 0, -1), R.id.memberName_text));
		his.findViewById(R.id.back_text).performClick();
		host.idle();
		// My own entry opens the same rider page, but for me.
		ranking.findViewById(R.id.my_rl).performClick(); // my own entry: my page, without a follow button
		host.settle();
		View head = row(host, (ExpandableListView) host.current(HisCyclingsActivity.class).findViewById(R.id.mood_list), 0, -1);
		assertEquals("阿风", text(head, R.id.memberName_text));
		assertEquals(View.GONE, head.findViewById(R.id.attenstatus_text).getVisibility());
		host.stop();
	}

	@Test
	public void anotherRidersPageFollowsCommentsOpensARideAndTheirLists() throws Exception {
		Host host = RideFixtures.start();
		Member me = RideFixtures.rider(host, "13900000001", "阿风");
		Member lin = RideFixtures.rider(host, "13900000002", "小林");
		Member wang = RideFixtures.rider(host, "13900000003", "王五");
		lin.info.put("sex", "2");
		// Me and wang each follow lin, and lin follows wang. This gives lin 2 fans and 1 follow.
		host.server.follows.add(new String[] { me.id, lin.id });
		host.server.follows.add(new String[] { wang.id, lin.id });
		host.server.follows.add(new String[] { lin.id, wang.id });
		RideFixtures.ride(host.server, lin, "2016-05-01 08:00:00", "2016-05-01 09:00:00", "8", "");
		String ride = RideFixtures.ride(host.server, lin, "2016-05-02 08:00:00", "2016-05-02 09:00:00", "9", "山路")
				.getString("rideId");
		RideFixtures.post(host, wang, "bikeriding/grade_ride.do", "bikeRecordId", ride, "content", "厉害");
		// Lin's single seeded activity gives the publish count of 1 in the head row.
		host.server.events.add(BackendServer.json("memberId", lin.id, "actName", "周末环湖")); // an activity lin published
		RideFixtures.signIn(host, me);
		mine(host, R.id.attention_ll);
		ListView follows = (ListView) host.current(MyAttentionActivity.class).findViewById(R.id.attention_list);
		follows.performItemClick(item(host, follows, 1), 1, follows.getAdapter().getItemId(1));
		host.settle();

		HisCyclingsActivity his = host.current(HisCyclingsActivity.class);
		ExpandableListView feed = (ExpandableListView) his.findViewById(R.id.mood_list);
		View head = row(host, feed, 0, -1);
		// Worked value: lin follows 1, has 2 fans and 1 published activity, and "山路" is lin's
		// newest ride text.
		assertEquals("小林 1 2 1 山路", text(head, R.id.memberName_text) + " " + text(head, R.id.atten_text) + " "
				+ text(head, R.id.fans_text) + " " + text(head, R.id.publish_text) + " " + text(head, R.id.mood_text));
		// The follow button is selected because me follows lin. Unfollowing drops lin's fan count
		// from 2 to 1.
		assertTrue(head.findViewById(R.id.attenstatus_text).isSelected());
		head.findViewById(R.id.attenstatus_text).performClick(); // unfollow
		host.settle();
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		head = row(host, feed, 0, -1);
		assertEquals("1", text(head, R.id.fans_text));
		assertFalse(head.findViewById(R.id.attenstatus_text).isSelected());
		head.findViewById(R.id.attenstatus_text).performClick(); // and follow again
		host.settle();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

		// Wang's comment is child 0 of lin's newest ride, so the reply names wang as the person
		// replied to.
		comment(host, row(host, feed, 0, 0).findViewById(R.id.reply_text), "谢谢");
		View reply = row(host, feed, 0, 1);
		assertEquals("阿风 王五: 谢谢", text(reply, R.id.reply_text) + " " + text(reply, R.id.reply2_text) + " " + text(reply, R.id.content_text));
		comment(host, row(host, feed, 0, -1).findViewById(R.id.comment_text), "加油"); // a plain comment after the reply
		View plain = row(host, feed, 0, 2);
		assertEquals("阿风: 加油", text(plain, R.id.reply_text) + " " + text(plain, R.id.content_text));
		assertEquals(View.GONE, plain.findViewById(R.id.reply2_text).getVisibility());

		row(host, feed, 0, -1).findViewById(R.id.img_rl).performClick();
		host.settle();
		CyclingDetileMoodsActivity detail = host.current(CyclingDetileMoodsActivity.class);
		assertEquals("9.00", text(detail, R.id.all_km));
		detail.findViewById(R.id.more_text).performClick();
		host.idle();
		// The more menu's popup hides the delete action for a ride that belongs to someone else.
		assertEquals(View.GONE, shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.detele_roads_text).getVisibility());
		assertEquals("只能删除自己的骑行记录", RideFixtures.post(host, me, "bikeriding/del.do", "bikeRecordId", ride,
				"otherMemberId", lin.id).getString("msg")); // nor does the server let anyone else delete it
		detail.findViewById(R.id.back_text).performClick();
		host.idle();

		row(host, feed, 0, -1).findViewById(R.id.attention_ll).performClick();
		host.settle();
		MyAttentionActivity hisFollows = host.current(MyAttentionActivity.class);
		// Lin follows only wang, so wang fills position 1 of lin's follows list.
		assertEquals("TA的关注 王五", text(hisFollows, R.id.title_text) + " "
				+ text(item(host, (ListView) hisFollows.findViewById(R.id.attention_list), 1), R.id.name_text));
		hisFollows.findViewById(R.id.close_rl).performClick();
		host.idle();
		row(host, feed, 0, -1).findViewById(R.id.fans_ll).performClick();
		host.settle();
		MyFansActivity hisFans = host.current(MyFansActivity.class);
		View mine = item(host, (ListView) hisFans.findViewById(R.id.attention_list), 2);
		assertEquals("TA的粉丝 阿风", text(hisFans, R.id.title_text) + " " + text(mine, R.id.name_text));
		// My own row in lin's fans list hides its follow button.
		assertEquals(View.GONE, mine.findViewById(R.id.cancle_text).getVisibility()); // no follow button on my own row
		hisFans.findViewById(R.id.close_rl).performClick();
		host.idle();
		row(host, feed, 0, -1).findViewById(R.id.my_publish_ll).performClick();
		host.settle();
		assertEquals(lin.id, host.current(MyPublishActivity.class).getIntent().getStringExtra("memberId"));
		host.stop();
	}

	@Test
	public void myFollowsAndFansPageUnfollowAndFollowBack() throws Exception {
		Host host = RideFixtures.start();
		Member me = RideFixtures.rider(host, "13900000001", "阿风");
		Member lin = RideFixtures.rider(host, "13900000002", "小林");
		Member wang = RideFixtures.rider(host, "13900000003", "王五");
		// Me follows lin and wang, lin follows me back, and 11 more riders follow me. This gives
		// me 2 follows and 12 fans.
		host.server.follows.add(new String[] { me.id, lin.id });
		host.server.follows.add(new String[] { me.id, wang.id });
		host.server.follows.add(new String[] { lin.id, me.id });
		for (int i = 1; i <= 11; i++)
			host.server.follows.add(new String[] { RideFixtures.rider(host, "1380000000" + i, "粉丝" + i).id, me.id });
		RideFixtures.ride(host.server, lin, "2016-05-01 08:00:00", "2016-05-01 09:00:00", "12.5", "");
		RideFixtures.signIn(host, me);

		mine(host, R.id.attention_ll);
		MyAttentionActivity follows = host.current(MyAttentionActivity.class);
		ListView list = (ListView) follows.findViewById(R.id.attention_list);
		assertEquals("我的关注", text(follows, R.id.title_text));
		View row = item(host, list, 1);
		assertEquals("小林 12.50km 取消关注", text(row, R.id.name_text) + " " + text(row, R.id.km_text) + " " + text(row, R.id.cancle_text));
		item(host, list, 2).findViewById(R.id.cancle_text).performClick(); // unfollow 王五
		host.settle();
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		// Unfollowing wang at position 2 leaves lin as my only follow.
		assertEquals(1, list.getAdapter().getCount() - 2);
		follows.findViewById(R.id.close_rl).performClick();
		host.idle();

		host.current(MainActivity.class).findViewById(R.id.fans_ll).performClick();
		host.settle();
		MyFansActivity fans = host.current(MyFansActivity.class);
		list = (ListView) fans.findViewById(R.id.attention_list);
		assertEquals("我的粉丝", text(fans, R.id.title_text));
		// Twelve fans fill a first page of 10, and loadMore brings the other 2.
		assertEquals(10, list.getAdapter().getCount() - 2);
		loadMore(host, list);
		assertEquals(12, list.getAdapter().getCount() - 2);
		row = item(host, list, 1);
		assertEquals("小林 已关注", text(row, R.id.name_text) + " " + text(row, R.id.cancle_text));
		assertFalse(row.findViewById(R.id.cancle_text).isEnabled());
		row = item(host, list, 2);
		assertEquals("粉丝1 加关注", text(row, R.id.name_text) + " " + text(row, R.id.cancle_text));
		row.findViewById(R.id.cancle_text).performClick(); // follow back
		host.settle();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已关注", text(item(host, list, 2), R.id.cancle_text));
		host.stop();
	}

	@Test
	public void anEmptyPageAfterFullOnesLeftOutKeepsTheFansFollowsAndRanksShownAndNoRanksShowNone() throws Exception {
		Host host = RideFixtures.start();
		// Each of these endpoints omits an empty array from its answer.
		for (String path : new String[] { "bikemem/be_atten_list.do", "bikemem/atten_list.do", "rank/list.do" })
			RideFixtures.leftOut(host, path);
		Member me = RideFixtures.rider(host, "13900000001", "阿风");
		// Fans are i=1 to 10 and followed riders are i=10 to 19, so i=10 is in both. Each list
		// gets exactly 10 entries.
		for (int i = 1; i <= 19; i++) { // 10 fans, 10 followed, 20 riders ranked
			Member m = RideFixtures.rider(host, "138000001" + (10 + i), "骑友" + i);
			if (i <= 10)
				host.server.follows.add(new String[] { m.id, me.id });
			if (i >= 10)
				host.server.follows.add(new String[] { me.id, m.id });
		}
		RideFixtures.signIn(host, me);
		// The two arrays are read in parallel. The fans and follows screens share the
		// attention_list id.
		int[] entries = { R.id.fans_ll, R.id.attention_ll, R.id.ranking_rl }, lists = { R.id.attention_list, R.id.attention_list, R.id.ranking_list };
		for (int i = 0; i < 3; i++) {
			mine(host, entries[i]);
			ListView list = (ListView) host.current().findViewById(lists[i]);
			// Ten fans or follows fill one page, so one loadMore reaches the empty page. The 20
			// ranked riders fill two pages, so the ranking needs a second loadMore.
			loadMore(host, list);
			if (i == 2)
				loadMore(host, list);
			assertEquals(View.VISIBLE, list.getVisibility());
			assertEquals(i == 2 ? 20 : 10, list.getAdapter().getCount() - 2);
			host.current().findViewById(R.id.close_rl).performClick();
			host.idle();
		}
		// Replacing the rank endpoint makes even the first page empty, so the ranking should show
		// empty_rl.
		host.server.endpoints.put("api/v1/rank/list.do", r -> BackendServer.json("ranks", new JSONArray())); // nobody ranked, not even me
		mine(host, R.id.ranking_rl);
		assertEquals(View.VISIBLE, host.current(RankingActivity.class).findViewById(R.id.empty_rl).getVisibility());
		host.stop();
	}
}
