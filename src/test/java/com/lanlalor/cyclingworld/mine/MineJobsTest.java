/*
 * Robolectric tests of the mine tab and the screens it leads to, run against the Host harness and
 * its backend server. Each test calls start() to launch the host and add the member "me", then
 * seeds server state: wallet entries, follows, messages, activities and sign-ups. Part of that
 * state is written directly into server objects, and part is posted over HTTP with other members'
 * tokens, as a second phone would. The test then signs in through the login screen, walks the
 * screens, and checks both what the lists show and what the server holds afterwards. The helpers
 * create activities, fetch tokens, post calls, read list rows, sign in and click.
 */
package com.lanlalor.cyclingworld.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.RideFixtures;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.events.ActivityHotDetileActivity;
import com.lanlalor.cyclingworld.events.ManagePeopleActivity;
import com.lanlalor.cyclingworld.host.Host;
import com.lanlalor.cyclingworld.server.BackendServer;
import com.lanlalor.cyclingworld.server.BackendServer.Member;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
	/**
	 * Null until start() runs; a test that fails before then leaves it null, which stop() allows
	 * for.
	 */
	private Host host;
	/**
	 * The signed-in member added by start(); the tests build most of their data around this
	 * member.
	 */
	private Member me;

	@After
	public void stop() {
		if (host != null)
			host.stop();
	}

	@Test
	public void mineTabShowsTheSummaryAndTheQrCodeAndOpensEachRow() throws Exception {
		start();
		Member other = host.server.addMember("13800000002", "骑友乙", "secret2");
		// Sex "2" is expected to show the woman icon, and the head image URL points at a PNG the
		// server serves from its files map.
		me.info.put("sex", "2").put("headImgUrl", BackendServer.fileUrl("head.png"));
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", head);
		host.server.files.put("head.png", head.toByteArray());
		// A 12.5 recharge, shown on the tab as ¥12.50.
		host.server.walletEntry(me, "RECHARGE", new BigDecimal("12.5"), "微信充值");
		// A follow in each direction, so the attention and fan counts are both 1.
		host.server.follows.add(new String[] { me.id, other.id });
		host.server.follows.add(new String[] { other.id, me.id });
		// One unread message makes read_text visible; it is expected to be gone once the message
		// screen has been visited.
		host.server.mine.message(me.id, "标题", "内容", "", "");
		signIn();

		Activity tab = host.current(MainActivity.class);
		// Name, attention count, fan count, activity count and wallet are joined with '|' so a
		// single assertion shows every field at once.
		assertEquals("骑友甲|1|1|0|¥12.50", text(tab, R.id.memberName_text) + "|" + text(tab, R.id.attenCount_text) + "|"
				+ text(tab, R.id.beAttenCount_text) + "|" + text(tab, R.id.activityCount_text) + "|" + text(tab, R.id.wallet_num_text));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.read_text).getVisibility());
		assertEquals(R.mipmap.gender_woman, shadowOf(tab.findViewById(R.id.sex_text).getBackground()).getCreatedFromResId());

		ImageView avatar = (ImageView) tab.findViewById(R.id.user_head_img);
		// Waits until the avatar drawable has been replaced with the loaded image before the QR
		// popup is opened.
		host.await(() -> avatar.getDrawable() instanceof TransitionDrawable, 10000);
		click(tab, R.id.twoDimImageUrl_text);
		PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ImageView image = (ImageView) popup.getContentView().findViewById(R.id.image);
		// Waits for the rounded drawable the popup gets only when its QR image loads.
		host.await(() -> image.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable, 10000); // not the failure image
		// The server stores the code image as "qrcode_" plus twoDimCode with each ':' turned into
		// '_', plus ".png"; decoding that file must give twoDimCode back.
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(host.server.files.get("qrcode_" + me.info.getString("twoDimCode").replace(':', '_') + ".png")));
		int[] pixels = png.getRGB(0, 0, png.getWidth(), png.getHeight(), null, 0, png.getWidth());
		assertEquals(me.info.getString("twoDimCode"), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(png.getWidth(), png.getHeight(), pixels))), // a drawn code, not a photo of one
				java.util.Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
		popup.dismiss();

		// Parallel arrays: tapping rows[i] must open screens[i], so the two must keep the same
		// length and order.
		int[] rows = { R.id.attention_ll, R.id.fans_ll, R.id.my_publish_ll, R.id.user_head_img, R.id.setting_rl, R.id.my_activity_layout,
				R.id.my_roads_rl, R.id.my_message_rl, R.id.my_wallet_rl, R.id.my_cyclings_rl, R.id.ranking_rl };
		Class<?>[] screens = { MyAttentionActivity.class, MyFansActivity.class, MyPublishActivity.class, MyInfoActivity.class,
				SettingActivity.class, MyActivitiesActivity.class, MyRoadsActivity.class, MyMessageActivity.class, MyWalletActivity.class,
				MyCyclingLinesActivity.class, RankingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(host.current(MainActivity.class), rows[i]);
			host.settle();
			assertEquals(screens[i], host.current().getClass());
			host.back();
		}
		host.settle();
		assertEquals(View.GONE, host.current(MainActivity.class).findViewById(R.id.read_text).getVisibility()); // the messages were read
	}

	@Test
	public void mySignUpsListPagedOnceThenCancelledWithItsFeeBackAndTheActivitiesIJoinedOrPublished() throws Exception {
		start();
		Member other = host.server.addMember("13800000002", "骑友乙", "secret2");
		// With 100 recharged, the balances asserted later imply that the official fee is 50: 100 −
		// 50 − 20 = 30 after both payments, and 50 once the 20 is refunded.
		host.server.walletEntry(me, "RECHARGE", new BigDecimal("100"), "微信充值");
		String mine = token(me), others = token(other);
		JSONObject official = host.server.events.activities.get(0);
		// Twelve sign-ups, one over a page: index 0 is the official activity, 1 to 11 are the
		// other rider's, and only the 11th costs 20.
		for (int i = 0; i <= 11; i++) {
			String actId = i == 0 ? official.getString("id") : activity(other, "骑行" + i, i == 11 ? "20" : "0", 30).getString("id");
			post(mine, "activity/save_activity_apply.do", "actId", actId, "name", "张三", "mobile", me.mobile,
					"idcard", "110101199001011234", "urgName", "李四", "urgMobile", "13900000009");
		}
		// Sign-ups are kept in creation order, so index 11 is the paid 20 one and index 0 the
		// official one.
		JSONObject paid = host.server.events.applies.get(11);
		post(mine, "activity/apply_payment.do", "id", host.server.events.applies.get(0).getString("id"));
		post(mine, "activity/apply_payment.do", "id", paid.getString("id"));
		post(others, "activity/apply_exam.do", "id", host.server.events.applies.get(2).getString("actId"), "approveStatus", "2",
				"ids", "[\"" + me.id + "\"]");
		// My own activity makes the tab's activity count 1.
		activity(me, "我的活动", "0", 30);
		signIn();
		assertEquals("1", text(host.current(), R.id.activityCount_text));

		click(host.current(MainActivity.class), R.id.my_activity_layout);
		click(host.current(MyActivitiesActivity.class), R.id.activity_i_commit_rl);
		host.settle();
		Activity applies = host.current(MyApplysActivity.class);
		// The first page holds ten rows; onLoadMore fetches the remaining two.
		assertEquals(10, rows(applies, R.id.activity_list, R.id.activity_name_text).size());
		((MyApplysActivity) applies).onLoadMore(0);
		host.settle();
		List<String> names = rows(applies, R.id.activity_list, R.id.activity_name_text);
		assertEquals(12, names.size());
		// Newest first: 骑行11 at the top, and the official sign-up, made first, at index 11.
		assertEquals("骑行11|" + official.getString("actName"), names.get(0) + "|" + names.get(11));
		ListView list = (ListView) applies.findViewById(R.id.activity_list);
		// Position 1 is the first row after the list's header, here 骑行11.
		list.performItemClick(null, 1, 0);
		host.settle();
		Activity detail = host.current(ApplyDetileActivity.class);
		assertEquals("骑行11|张三|[20.00元]|已支付|报名已提交，正在审核中...", text(detail, R.id.act_name_text) + "|" + text(detail, R.id.apply_name)
				+ "|" + text(detail, R.id.applyfree_text) + "|" + text(detail, R.id.free_status_text) + "|" + text(detail, R.id.tips_text));
		// Both payments have been taken: 100 − 50 − 20.
		assertEquals("30.00", me.balance.toPlainString());
		click(detail, R.id.cancle_text);
		host.settle();
		assertEquals("您已取消报名！", text(detail, R.id.tips_text));
		assertEquals(View.GONE, detail.findViewById(R.id.cancle_text).getVisibility());
		// After cancelling, the server expects approveStatus 4, payStatus 3, and the 20 refunded:
		// 30 + 20 = 50.
		assertEquals("4 3 50.00", paid.getString("approveStatus") + " " + paid.getString("payStatus") + " " + me.balance);
		click(detail, R.id.close_rl);
		host.settle();
		// Closing the detail must refresh the list, so the cancelled row's state shows at once.
		assertEquals("已取消", rows(applies, R.id.activity_list, R.id.states_text).get(0));
		click(applies, R.id.close_rl);

		click(host.current(MyActivitiesActivity.class), R.id.activity_offical_rl);
		host.settle();
		assertEquals("[" + official.getString("actName") + "]", rows(host.current(MyOfficalActivitiesActivity.class), R.id.activity_list, R.id.activity_name_text).toString());
		host.back();
		click(host.current(MyActivitiesActivity.class), R.id.my_publish_rl);
		host.settle();
		Activity published = host.current(MyPublishActivity.class);
		// Only activities created by me are listed, under the "my published" title.
		assertEquals("我发布的活动|[我的活动]", text(published, R.id.title_text) + "|" + rows(published, R.id.activity_list, R.id.activity_name_text));
		host.back();
		click(host.current(MyActivitiesActivity.class), R.id.activity_inter_fri_rl);
		host.settle();
		Activity joined = host.current(MyPublishActivity.class);
		// Of the other rider's activities, only the one whose sign-up was approved counts as
		// joined.
		assertEquals("[骑行2]", rows(joined, R.id.activity_list, R.id.activity_name_text).toString());
		((ListView) joined.findViewById(R.id.activity_list)).performItemClick(null, 1, 0);
		host.settle();
		WebView web = (WebView) host.current(ActivityHotDetileActivity.class).findViewById(R.id.webview); // the creator on the page
		// The shadow WebView runs no page script, so the test fetches the served HTML and takes
		// the argument the page passes to obj.headImgUrl.
		Matcher call = Pattern.compile("obj\\.headImgUrl\\('([^']*)'\\)").matcher(new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8));
		assertTrue(call.find());
		Object page = shadowOf(web).getJavascriptInterface("obj");
		// Calls the page's registered "obj" interface with that argument, as tapping the creator's
		// head would; this opens the creator's page.
		page.getClass().getMethod("headImgUrl", String.class).invoke(page, call.group(1));
		host.idle();
		click(host.current(HisCyclingsActivity.class), R.id.my_publish_ll);
		host.settle();
		published = host.current(MyPublishActivity.class);
		// Another rider's publish list: the "TA" title and add_rl at 8, which is View.GONE.
		assertEquals("TA发布的活动|8", text(published, R.id.title_text) + "|" + published.findViewById(R.id.add_rl).getVisibility());
		assertEquals(10, rows(published, R.id.activity_list, R.id.activity_name_text).size());
		((MyPublishActivity) published).onLoadMore(0);
		host.settle();
		List<String> theirs = rows(published, R.id.activity_list, R.id.activity_name_text);
		// The other rider created 11 activities: ten on the first page, one more after load more;
		// newest first, 骑行11 opens the list and 骑行1 ends it.
		assertEquals("11 骑行11 骑行1", theirs.size() + " " + theirs.get(0) + " " + theirs.get(10));
	}

	@Test
	public void signUpsToMyActivityArriveAsMessagesAndLeadToTheirReviewWhoseOutcomeIsToldToEachRider() throws Exception {
		start();
		// Nine older system messages, so the two sign-up messages make eleven, one over a page.
		for (int i = 1; i <= 9; i++)
			host.server.mine.message(me.id, "系统消息", "第" + i + "条", "", "");
		Member ann = host.server.addMember("13800000002", "骑友乙", "secret2"), bob = host.server.addMember("13800000003", "骑友丙", "secret3");
		JSONObject ride = activity(me, "周末骑行", "0", 30), hill = activity(me, "山地骑行", "0", 30);
		// Ann signs up for the ride and Bob for the hill activity, both created by me; each
		// sign-up should send me a "new sign-up" message.
		for (Member m : new Member[] { ann, bob })
			post(token(m), "activity/save_activity_apply.do", "actId", (m == ann ? ride : hill).getString("id"), "name", m.name,
					"mobile", m.mobile, "idcard", "110101199001011234", "urgName", "李四", "urgMobile", "13900000009");
		signIn();
		click(host.current(MainActivity.class), R.id.my_message_rl);
		host.settle();
		Activity box = host.current(MyMessageActivity.class);
		List<String> contents = rows(box, R.id.message_list, R.id.content_text);
		// Newest first: Bob's sign-up, then Ann's, then the ninth system message.
		assertEquals("[新的报名, 新的报名, 系统消息]", rows(box, R.id.message_list, R.id.title_text).subList(0, 3).toString());
		assertEquals("[骑友丙报名了您发起的活动“山地骑行”，请及时审核。, 骑友乙报名了您发起的活动“周末骑行”，请及时审核。, 第9条]", contents.subList(0, 3).toString());
		assertEquals(10, contents.size());
		((MyMessageActivity) box).onLoadMore(0);
		host.settle();
		// Load more brings the eleventh and oldest message, 第1条, to index 10.
		assertEquals("第1条", rows(box, R.id.message_list, R.id.content_text).get(10));

		click(box, R.id.newmessage_rl);
		host.settle();
		Activity news = host.current(ApplyPassActivity.class);
		// Activities with sign-ups to review, the most recently signed-up first; each row names
		// its newest applicant.
		assertEquals("[山地骑行, 周末骑行]", rows(news, R.id.apply_list, R.id.name_text).toString());
		assertEquals("最新报名：骑友乙", rows(news, R.id.apply_list, R.id.people_text).get(1));
		((ListView) news.findViewById(R.id.apply_list)).performItemClick(null, 2, 1);
		host.settle();
		Activity review = host.current(ManagePeopleActivity.class);
		// Checks the listed rider and passes them through the review screen.
		click(review, R.id.set_check);
		click(review, R.id.pass_btn);
		host.settle();
		// Bob is refused over the API with the token the app stored at sign-in, together with a
		// reason that his message must carry.
		post(CyclingWorldApplication.getUserData("access_token"), "activity/apply_exam.do", "id", hill.getString("id"),
				"approveStatus", "3", "refusalReasons", "名额已满", "ids", "[\"" + bob.id + "\"]");
		List<String> told = new ArrayList<String>();
		// Only messages to other riders are kept, each as name, title and content, in the order
		// the server stored them.
		for (JSONObject m : host.server.mine.messages)
			if (!m.getString("memberId").equals(me.id))
				told.add(host.server.members.get(m.getString("memberId")).name + "|" + m.getString("title") + "|" + m.getString("content"));
		assertEquals("[骑友乙|报名审核通过|您报名的活动“周末骑行”已通过审核。, 骑友丙|报名审核未通过|您报名的活动“山地骑行”未通过审核：名额已满。]", told.toString());
	}

	@Test
	public void aSignUpCannotBeCancelledOnTheDayItStartsNorOnceStarted() throws Exception {
		start();
		// The server clock is moved to 08:00 today, so an activity 2 hours later starts the same
		// day and one 30 hours later starts tomorrow.
		Calendar eight = Calendar.getInstance();
		eight.set(Calendar.HOUR_OF_DAY, 8);
		host.server.clockOffset = eight.getTimeInMillis() - System.currentTimeMillis();
		Member other = host.server.addMember("13800000002", "骑友乙", "secret2");
		String mine = token(me);
		// The 2-hour activity's sign-up is made first, so it is applies.get(0) and the lower of
		// the two rows.
		for (double start : new double[] { 2, 30 })
			post(mine, "activity/save_activity_apply.do", "actId", activity(other, start + "小时后", "0", start).getString("id"), "name", "张三",
					"mobile", me.mobile, "idcard", "110101199001011234", "urgName", "李四", "urgMobile", "13900000009");
		signIn();
		click(host.current(MainActivity.class), R.id.my_activity_layout);
		click(host.current(MyActivitiesActivity.class), R.id.activity_i_commit_rl);
		host.settle();
		String[] toasts = { "开始当天不能取消报名", "不能取消报名" };
		for (int i = 0; i < 2; i++) {
			((ListView) host.current(MyApplysActivity.class).findViewById(R.id.activity_list)).performItemClick(null, 2 - i, 1 - i);
			host.settle();
			click(host.current(ApplyDetileActivity.class), R.id.cancle_text);
			host.settle();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals("1", host.server.events.applies.get(i).getString("approveStatus"));
			click(host.current(), R.id.close_rl);
			host.settle();
			// Moves the server clock on by 31 × 3600, 31 hours in seconds, so the 30-hour activity
			// has started before the second try.
			host.server.advance(31 * 3600);
		}
	}

	@Test
	public void anEmptyPageAfterAFullOneLeftOutKeepsMyActivitiesAndTheirSignUpsShown() throws Exception {
		start();
		// On each of these calls, an empty list is left out of the answer, as the server's clients
		// see it.
		for (String path : new String[] { "activity/activity_my_applies.do", "activity/activity_parts.do", "activity/activity_my_releases.do",
				"activity/apply_message.do" })
			RideFixtures.leftOut(host, path);
		Member other = host.server.addMember("13800000002", "骑友乙", "secret2");
		JSONObject official = host.server.events.activities.get(0);
		String[] who = { token(me), token(other) };
		for (int i = 0; i < 10; i++) { // 10 free official ones I joined, 10 of mine each with a sign-up to review
			String[] actIds = { host.server.events.add(new JSONObject(official.toString()).put("applyPrice", "0"))
					.getString("id"), activity(me, "骑行" + i, "0", 30).getString("id") };
			for (int j = 0; j < 2; j++)
				post(who[j], "activity/save_activity_apply.do", "actId", actIds[j], "name", "张三", "mobile", "13900000008",
						"idcard", "110101199001011234", "urgName", "李四", "urgMobile", "13900000009");
		}
		signIn();
		click(host.current(MainActivity.class), R.id.my_activity_layout);
		for (int row : new int[] { R.id.activity_i_commit_rl, R.id.activity_offical_rl, R.id.my_publish_rl }) {
			click(host.current(MyActivitiesActivity.class), row);
			host.settle();
			Activity screen = host.current();
			// Asks for the next page, which comes back empty; the ten rows must stay.
			RideFixtures.loadMore(host, (ListView) screen.findViewById(R.id.activity_list));
			assertEquals(screen.getClass().getSimpleName(), 10, rows(screen, R.id.activity_list, R.id.activity_name_text).size());
			host.back();
		}
		host.back();
		host.settle();
		click(host.current(MainActivity.class), R.id.my_message_rl);
		host.settle();
		click(host.current(MyMessageActivity.class), R.id.newmessage_rl);
		host.settle();
		Activity news = host.current(ApplyPassActivity.class);
		RideFixtures.loadMore(host, (ListView) news.findViewById(R.id.apply_list));
		assertEquals(10, rows(news, R.id.apply_list, R.id.name_text).size());
	}

	private void start() throws Exception {
		// Stored before the host starts, as in the other test class, so the app launches with
		// FIRST_INTO already set.
		CyclingWorldApplication.setUserData("FIRST_INTO", "1");
		host = Host.start();
		me = host.server.addMember("13800000001", "骑友甲", "secret1");
	}

	/** A rider's activity: sign-up open now, starting in the given hours. */
	private JSONObject activity(Member creator, String name, String price, double startHours) throws Exception {
		// The hours array holds four offsets from now: −1, one hour before the start, the start,
		// and four hours after it; maxPeople is 20.
		return host.server.events.add(new JSONObject().put("memberId", creator.id).put("actName", name).put("applyPrice", price)
				.put("maxPeople", "20").put("assAddress", "西湖").put("actLeader", creator.name).put("leaderMobile", creator.mobile)
				.put("content", "一起骑").put("disclaimer", "注意安全").put("hours", new JSONArray().put(-1).put(startHours - 1).put(startHours).put(startHours + 4)));
	}

	/** A token of the member's own client (another phone, or the app before it signs in). */
	private String token(Member m) throws Exception {
		// Each call signs the member in on the server, so every call returns a fresh session's
		// token.
		return host.server.signIn(m).getString("access_token");
	}

	/** What a client sends: the call under api/v1/, with the token. */
	private JSONObject post(String token, String path, String... kv) throws Exception {
		// Keys and values alternate in kv and are joined without URL encoding; an odd count makes
		// kv[i + 1] throw.
		StringBuilder body = new StringBuilder("access_token=" + token);
		for (int i = 0; i < kv.length; i += 2)
			body.append('&').append(kv[i]).append('=').append(kv[i + 1]);
		// Goes straight to the local server on its port, bypassing any proxy.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + host.server.port() + "/bike/api/v1/" + path).openConnection(Proxy.NO_PROXY);
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// A code other than "1" fails the test, with the full answer as the message.
		assertEquals(answer.toString(), "1", answer.getString("code"));
		return answer;
	}

	/** The rows' texts of one view id, as the list shows them. */
	private static List<String> rows(Activity a, int listId, int textId) {
		ListView list = (ListView) a.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		// Skips header and footer rows and returns an empty list when the list is not visible;
		// each row is built anew with getView, so rows scrolled out of view count too.
		for (int i = list.getHeaderViewsCount(); list.getVisibility() == View.VISIBLE && i < list.getCount() - list.getFooterViewsCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		return rows;
	}

	private void signIn() {
		// Tapping the mine tab while signed out is expected to open login; after signing in, the
		// tab is tapped again so the mine tab is shown and filled.
		click(host.current(MainActivity.class), R.id.tab5_btn);
		LoginActivity login = host.current(LoginActivity.class);
		((EditText) login.findViewById(R.id.user_edittext)).setText(me.mobile);
		((EditText) login.findViewById(R.id.password_edittext)).setText(me.password);
		click(login, R.id.login_button);
		host.settle();
		click(host.current(MainActivity.class), R.id.tab5_btn);
		host.settle();
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Only idles, unlike settle, so callers call settle themselves when the click starts
		// loading.
		host.idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
