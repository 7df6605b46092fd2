/*
 * Drives the events tab end to end on Robolectric against BackendServer. It covers listing
 * official, hot and nearby activities, the web detail pages and the JavaScript bridge calls they
 * make, and creating, editing and deleting an activity. It also covers signing up with form
 * checks, insurance plans and wallet payment, the creator's approval screen, and comments. Helpers
 * seed the server directly (members, activities, and posts made as other members) and write user
 * data to sign in. The tests then click views and call Host.settle after each click before
 * checking screens or server records. Nearby lists need a location, given as a one-line track file
 * named by a system property set before the app starts.
 */
package com.lanlalor.cyclingworld.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.RideFixtures;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.bean.ActivityBean;
import com.lanlalor.cyclingworld.host.Host;
import com.lanlalor.cyclingworld.mine.HisCyclingsActivity;
import com.lanlalor.cyclingworld.mine.InsureActivity;
import com.lanlalor.cyclingworld.mine.RechargeActivity;
import com.lanlalor.cyclingworld.mine.RoadDetileActivity;
import com.lanlalor.cyclingworld.server.BackendServer.Member;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {
	/**
	 * The entries line up by index with APPLY_FIELDS: name, mobile, urgent contact name, urgent
	 * contact mobile, then ID card. Form checks replace a single entry to make one field wrong.
	 */
	static final String[] FORM = { "张三丰", "13912341234", "李四", "13912345678", "330102199001011234" };
	static final int[] APPLY_FIELDS = { R.id.name_text, R.id.mobile_text, R.id.urgName_text, R.id.urgMobile_text, R.id.idcard_text };
	/**
	 * The order fill expects for activity values: name, maximum people, price, leader, leader
	 * mobile, content, disclaimer.
	 */
	static final int[] ACT_FIELDS = { R.id.actName_edit, R.id.maxPeople, R.id.applyPrice, R.id.actLeader, R.id.leaderMobile,
			R.id.content_edit, R.id.disclaimer };

	static Host start() throws Exception {
		CyclingWorldApplication.sp.edit().putString("FIRST_INTO", "1").commit();
		return Host.start();
	}

	/** The location stand-in's one fix. */
	static void track(String fix) throws Exception {
		// The line holds the given latitude and longitude, then 10 and 0. Tests call this before
		// start; the test that wants no location clears the property instead.
		File f = File.createTempFile("track", ".txt");
		Files.write(f.toPath(), (fix + ", 10, 0\n").getBytes());
		System.setProperty("cyclingworld.track", f.getPath());
	}

	static Member member(Host h, String name) {
		// The mobile is 138 followed by the server's member count plus one, zero-padded to eight
		// digits, so members added one after another get distinct numbers. All of them share one
		// password.
		return h.server.addMember(String.format("138%08d", h.server.members.size() + 1), name, "pass1234");
	}

	/** A member, signed in: the user data the app keeps after signing in. */
	static Member signedIn(Host h, Member m) throws Exception {
		// Besides the tokens this copies expires_in and stamps Last_update_time with the current
		// time, so the app sees a fresh sign-in without its login screen being used.
		JSONObject t = h.server.signIn(m);
		for (String k : new String[] { "access_token", "refresh_token", "expires_in" })
			CyclingWorldApplication.setUserData(k, t.getString(k));
		CyclingWorldApplication.setUserData("memberId", m.id);
		CyclingWorldApplication.setUserData("Last_update_time", System.currentTimeMillis() + "");
		return m;
	}

	/** An activity open for sign-up (official when creator is null), starting in three days. */
	static JSONObject act(Host h, Member creator, String name, String price, String lat, String lng) throws Exception {
		// An empty memberId marks an official activity. Latitude and longitude are left empty
		// unless the nearby list is being tested. Later checks read counters such as commentNum
		// and shareNum from the returned object.
		return h.server.events.add(new JSONObject().put("actName", name).put("memberId", creator == null ? "" : creator.id)
				.put("actTypeId", "1").put("hours", new JSONArray("[-1,48,72,80]")).put("applyPrice", price)
				.put("maxPeople", "10").put("actLeader", "李明").put("leaderMobile", "13900000000").put("content", "沿湖骑行")
				.put("disclaimer", "责任自负").put("assAddress", "断桥").put("latitude", lat).put("longitude", lng));
	}

	/** What another member's phone sends (data for the screen under test). */
	static void post(Host h, Member m, String path, String body) throws Exception {
		// Posts a form body to the API path with a token freshly issued for m, bypassing the app's
		// screens; the reply must begin with code 1.
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:8080/bike/api/v1/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("access_token=" + h.server.signIn(m).getString("access_token") + "&" + body).getBytes("UTF-8"));
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").startsWith("{\"code\":\"1\""));
	}

	static MainActivity eventsTab(Host h) {
		MainActivity main = h.current(MainActivity.class);
		click(h, main.findViewById(R.id.tab4_btn));
		return main;
	}

	/** Events tab, then the row of the given tab's list. */
	static Activity open(Host h, int tab, int row) {
		MainActivity main = eventsTab(h);
		click(h, main.findViewById(tab));
		tap(h, (ListView) main.findViewById(R.id.activity_list), row);
		return h.current();
	}

	static void back(Host h) {
		h.back();
		h.settle();
	}

	static void click(Host h, View v) {
		v.performClick();
		h.settle();
	}

	static void tap(Host h, ListView l, int position) {
		// ListView children exist only for visible rows, so the adapter position is shifted by the
		// first visible position to find the child view; the item id comes from the adapter.
		l.performItemClick(l.getChildAt(position - l.getFirstVisiblePosition()), position, l.getAdapter().getItemId(position));
		h.settle();
	}

	static TextView text(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	/** The texts of the views, joined with "|". */
	static String shown(Activity a, int... ids) {
		StringBuilder sb = new StringBuilder();
		// A separator is added only before the second and later texts, giving "a|b|c".
		for (int id : ids)
			sb.append(sb.length() > 0 ? "|" : "").append(text(a, id).getText());
		return sb.toString();
	}

	static String fields(JSONObject o, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String k : keys)
			sb.append(sb.length() > 0 ? "|" : "").append(o.optString(k));
		return sb.toString();
	}

	static void fill(Activity a, int[] ids, String... values) {
		// Values are paired with ids by index, so there must be at least as many values as ids.
		for (int i = 0; i < ids.length; i++)
			text(a, ids[i]).setText(values[i]);
	}

	static List<String> names(ListView l) {
		List<String> out = new ArrayList<>();
		// Null items are skipped, so only rows that hold an ActivityBean are counted.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) != null)
				out.add(((ActivityBean) l.getAdapter().getItem(i)).getActName());
		return out;
	}

	static String page(WebView web) throws Exception {
		// Fetches the URL the WebView last loaded again, so checks see the HTML that was served.
		return new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
	}

	/** Does what the page does: finds its call obj.method('arg') and makes it through the object the screen registered. */
	static void pageCalls(Host h, Activity a, String method) throws Exception {
		WebView web = (WebView) a.findViewById(R.id.webview);
		// Captures the quoted argument of the first obj.method('...') call on the page; for
		// example, obj.havePeople('7') yields 7. The same-named one-String method is then invoked
		// by reflection on the object registered as obj, as the page's script would do.
		Matcher m = Pattern.compile("obj\\." + method + "\\('([^']*)'\\)").matcher(page(web));
		assertTrue(method + " not on the page", m.find());
		Object obj = shadowOf(web).getJavascriptInterface("obj");
		obj.getClass().getMethod(method, String.class).invoke(obj, m.group(1));
		h.settle();
	}

	static View popup(Host h, int id) {
		return shadowOf(h.app).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Sets a date and time in the picker dialog the row opens and confirms it. */
	static String pick(Host h, Activity a, int row, int days, int hour) {
		// The dialog's view is a LinearLayout holding the DatePicker first and the TimePicker
		// second; the date is set to today plus days and the time to hour:30.
		click(h, a.findViewById(row));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout v = (LinearLayout) shadowOf(dialog).getView();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) v.getChildAt(0)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		((TimePicker) v.getChildAt(1)).setHour(hour);
		((TimePicker) v.getChildAt(1)).setMinute(30);
		click(h, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		// Returns the value the server is expected to store. For example, days 1 and hour 8 give
		// tomorrow's date then 08:30:00; the pattern's trailing space separates date from time.
		return new SimpleDateFormat("yyyy-MM-dd ").format(c.getTime()) + String.format("%02d:30:00", hour);
	}

	@Test
	public void browseOfficialHotAndNearbyListsPageRefreshAndOpenDetails() throws Exception {
		// The location 30.26, 120.16 is close to the activity at 30.27, 120.17 and far from the
		// one at 31.23, 121.47, which is what separates the nearby list from the hot one.
		track("30.2600, 120.1600");
		Host h = start();
		for (int i = 0; i < 9; i++)
			act(h, null, "官方" + i, "0", "", ""); // with data.json's three: 12 official activities
		Member bob = member(h, "bob");
		String near = act(h, bob, "湖边骑", "0", "30.27", "120.17").getString("id");
		act(h, bob, "远方骑", "0", "31.23", "121.47");
		MainActivity main = eventsTab(h);
		ListView list = (ListView) main.findViewById(R.id.activity_list);
		List<String> first = names(list);
		assertEquals(10, first.size()); // page 1 once (it was loaded on create and again on the first resume)
		// Rows are newest first: 官方8, the last one added, heads page 1, and the tenth row is one
		// of the seeded activities.
		assertEquals("官方8|千岛湖长途拉练", first.get(0) + "|" + first.get(9));
		// The adapter's last view is the load-more row; clicking it appends page 2's remaining two
		// rows.
		click(h, list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)); // load more
		assertEquals(12, names(list).size());
		assertEquals("环湖骑行嘉年华", names(list).get(11));

		act(h, null, "新官方", "0", "", "");
		long t = SystemClock.uptimeMillis();
		// Each event is at x 10, with y going 10, 600, 600: a 590-pixel pull down the list. It
		// reloads page 1, so the activity added since comes first and the list is back to 10 rows.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } })
			list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0)); // pulled down
		h.settle();
		assertEquals(10, names(list).size());
		assertEquals("新官方", names(list).get(0));

		// Hot shows bob's two activities and none of the official ones; nearby keeps only the one
		// close to the location.
		click(h, main.findViewById(R.id.hot_rl));
		assertEquals("[远方骑, 湖边骑]", names(list).toString());
		click(h, main.findViewById(R.id.near_rl));
		assertEquals("[湖边骑]", names(list).toString());
		// Position 1 opens the nearby activity, and its id travels to ActivityHotDetileActivity in
		// the id extra.
		tap(h, list, 1);
		assertEquals(near, h.current(ActivityHotDetileActivity.class).getIntent().getStringExtra("id"));
		h.stop();
	}

	@Test
	public void nearbyLoadMoreOfAnEmptyLaterPageKeepsTheRows() throws Exception {
		track("30.2600, 120.1600");
		Host h = start();
		// The server omits the list from answers where it would be empty. Ten nearby activities
		// fill page 1 exactly, so load more asks for a page 2 that has nothing.
		RideFixtures.leftOut(h, "activity/activity_nearbies.do"); // an empty list is left out of the answer
		Member bob = member(h, "bob");
		for (int i = 0; i < 10; i++)
			act(h, bob, "湖边骑" + i, "0", "30.27", "120.17");
		MainActivity main = eventsTab(h);
		ListView list = (ListView) main.findViewById(R.id.activity_list);
		click(h, main.findViewById(R.id.near_rl));
		assertEquals(10, names(list).size());
		click(h, list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)); // load more: nothing further
		assertEquals(10, names(list).size());
		// The ten rows remain, the list stays visible and the empty view stays hidden.
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.empty_rl).getVisibility());
		h.stop();
	}

	@Test
	public void nearbyWithoutALocationFixChangesNothing() throws Exception {
		// With the property cleared there is no location: nearby fails with a toast and the
		// official list stays on screen, where row 1 still opens an official detail.
		System.clearProperty("cyclingworld.track"); // no fix
		Host h = start();
		act(h, member(h, "bob"), "湖边骑", "0", "30.27", "120.17");
		MainActivity main = eventsTab(h);
		ListView list = (ListView) main.findViewById(R.id.activity_list);
		List<String> official = names(list);
		click(h, main.findViewById(R.id.near_rl));
		assertEquals("当前位置获取失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, list.getVisibility());
		tap(h, list, 1);
		h.current(ActivityDetileActivity.class); // an official one
		back(h);
		assertEquals(official, names(list)); // the official list again on coming back
		h.stop();
	}

	@Test
	public void officialDetailPageWithItsBridgeCallsCommentAndShare() throws Exception {
		Host h = start();
		Member ann = signedIn(h, member(h, "ann"));
		// a is the first seeded official activity; row 3 of the official list opens it, as the id
		// extra check confirms.
		JSONObject a = h.server.events.activities.get(0);
		Activity d = open(h, R.id.official_rl, 3);
		WebView web = (WebView) d.findViewById(R.id.webview);
		assertEquals(a.getString("id"), d.getIntent().getStringExtra("id"));
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("page.html?id=" + a.getString("id") + "&mobile_type=android"));
		// A signed-in member who has not applied sees the sign-up label.
		assertEquals("我要报名", shown(d, R.id.apply_to_text));

		// The comment popup sends the text with the signed-in member's id; the server then counts
		// it on the activity, and the reloaded page shows the count.
		click(h, d.findViewById(R.id.comment_rl));
		((TextView) popup(h, R.id.input_edit)).setText("一起骑！");
		click(h, popup(h, R.id.send_btn));
		assertEquals("一起骑！|" + ann.id, fields(h.server.events.comments.get(0), "comment", "memberId"));
		assertEquals(1, a.getInt("commentNum"));
		assertTrue(page(web).contains("评论（1）"));

		click(h, d.findViewById(R.id.more_text));
		click(h, popup(h, R.id.wechat_text));
		// The share counter is raised after the share completes, hence the wait.
		h.await(() -> a.optInt("shareNum") == 1, 5000);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// Each bridge call uses the argument found on the page: havePeople opens the applicant
		// list for this id, disclaimer opens the disclaimer page, and headImgUrl opens the latest
		// comment writer's page.
		pageCalls(h, d, "havePeople");
		assertEquals(a.getString("id"), h.current(ApplyPeopleActivity.class).getIntent().getStringExtra("id"));
		back(h);
		pageCalls(h, d, "disclaimer");
		assertTrue(page((WebView) h.current(InsureActivity.class).findViewById(R.id.webview)).contains("请量力而行，全程佩戴头盔。"));
		back(h);
		pageCalls(h, d, "headImgUrl"); // the latest comment's writer
		assertEquals(ann.id, h.current(HisCyclingsActivity.class).getIntent().getStringExtra("memberId"));
		h.stop();
	}

	@Test
	public void riderDetailCreatorManagesEditsAndDeletesAfterTheEnd() throws Exception {
		Host h = start();
		Member bob = member(h, "bob");
		// The road book is added through the API first; the activity is then given routeId 1 and
		// that road book's name.
		post(h, bob, "route/add.do", "routeName=环湖路书&routeKm=12.5&routeTrack=track.txt");
		JSONObject a = act(h, signedIn(h, bob), "周末环湖", "30", "", "").put("routeId", "1").put("routeName", "环湖路书");
		// bob is both signed in and the creator, so the detail shows the edit button and the label
		// for viewing sign-ups.
		Activity d = open(h, R.id.hot_rl, 1);
		WebView web = (WebView) d.findViewById(R.id.webview);
		assertEquals(View.VISIBLE, d.findViewById(R.id.edit_text).getVisibility());
		assertEquals("查看报名信息", shown(d, R.id.apply_to_text));
		// routeBook passes the activity's routeId on to the road-book detail.
		pageCalls(h, d, "routeBook");
		assertEquals("1", h.current(RoadDetileActivity.class).getIntent().getStringExtra("routeId"));
		back(h);

		click(h, d.findViewById(R.id.edit_text));
		AddActivity edit = h.current(AddActivity.class);
		// The edit form is titled for editing and filled from the activity. The apply start shows
		// the first 16 characters of the stored time: the date with hours and minutes.
		assertEquals("编辑活动|周末环湖|环湖路书|" + a.getString("applyStartTime").substring(0, 16),
				shown(edit, R.id.title_text, R.id.actName_edit, R.id.routename_text, R.id.apply_start_edit));
		text(edit, R.id.actName_edit).setText("周末环湖二");
		click(h, edit.findViewById(R.id.save_button));
		assertEquals("活动修改成功！", ShadowToast.getTextOfLatestToast());
		// Only the name was changed; price and road book keep their stored values after the save.
		assertEquals("周末环湖二|30|环湖路书", fields(a, "actName", "applyPrice", "routeName"));

		// 100 hours is 360000 s of server time. Afterwards the same havePeople bridge call opens
		// the creator's manage screen.
		h.server.advance(100 * 3600); // the activity is over
		pageCalls(h, d, "havePeople");
		h.current(ManagePeopleActivity.class);
		back(h);

		// a page that fails to load gives way to the app's own missing-page page
		WebResourceRequest failed = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { WebResourceRequest.class }, (p, m, args) -> m.getName().equals("isForMainFrame") ? true
						: m.getName().equals("getUrl") ? Uri.parse(shadowOf(web).getLastLoadedUrl()) : null);
		// The proxy request reports a main-frame load of the last URL and returns null from every
		// other method. -2 is WebViewClient.ERROR_HOST_LOOKUP, after which the view loads the
		// bundled 404 page.
		shadowOf(web).getWebViewClient().onReceivedError(web, failed, new WebResourceError() {
			public int getErrorCode() {
				return -2;
			}

			public CharSequence getDescription() {
				return "net::ERR_NAME_NOT_RESOLVED";
			}
		});
		h.idle();
		assertEquals("file:///android_asset/404.html", shadowOf(web).getLastLoadedUrl());

		// Once the activity has ended, the edit button offers deletion in a popup. Confirming
		// removes the activity from the server and returns to MainActivity.
		click(h, d.findViewById(R.id.edit_text));
		click(h, popup(h, R.id.ok_text));
		assertEquals("活动删除成功!", ShadowToast.getTextOfLatestToast());
		assertFalse(h.server.events.activities.contains(a));
		h.current(MainActivity.class);
		h.stop();
	}

	@Test
	public void createActivityWithTypePlaceRoadBookDatesCoverAndPhotosOneRemoved() throws Exception {
		File gallery = Files.createTempDirectory("gallery").toFile();
		// Three PNGs in the gallery directory are what the picker returns, and the cover picker
		// takes the first.
		for (String n : new String[] { "a.png", "b.png", "c.png" })
			ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", new File(gallery, n));
		System.setProperty("cyclingworld.gallery", gallery.getPath());
		track("30.2600, 120.1600");
		Host h = start();
		Member bob = member(h, "bob");
		post(h, bob, "route/add.do", "routeName=环湖路书&routeKm=12.5&routeTrack=track.txt");
		signedIn(h, bob);
		click(h, eventsTab(h).findViewById(R.id.add_activity_text));
		AddActivity add = h.current(AddActivity.class);
		assertEquals("新增活动", shown(add, R.id.title_text));

		// Type row 1 sets 长途拉练, which is saved as actTypeId 2.
		click(h, add.findViewById(R.id.type_rl));
		tap(h, (ListView) h.current(ActivityTypeActivity.class).findViewById(R.id.type_list), 1);
		// The place screen starts at the located point, so the saved longitude and latitude are
		// 120.16 and 30.26.
		click(h, add.findViewById(R.id.activity_loca_rl)); // at the located point
		Activity place = h.current();
		text(place, R.id.address_edit).setText("断桥集合");
		click(h, place.findViewById(R.id.ok_text));
		click(h, add.findViewById(R.id.myroads_rl)); // the member's road books
		tap(h, (ListView) h.current().findViewById(R.id.roads_listview), 1);
		assertEquals("长途拉练|断桥集合|环湖路书", shown(add, R.id.type_edit, R.id.activity_loca_edit, R.id.routename_text));
		// Apply start is tomorrow at 08:30 and apply end the day after. The activity begins and
		// ends three days on, at 08:30 and 18:30, so each time is later than the one before.
		String times = pick(h, add, R.id.apply_start_rl, 1, 8) + "|" + pick(h, add, R.id.apply_end_rl, 2, 8) + "|"
				+ pick(h, add, R.id.activity_begin_rl, 3, 8) + "|" + pick(h, add, R.id.activity_end_rl, 3, 18);

		click(h, add.findViewById(R.id.set_pictrue_rl)); // the gallery's first image, then the crop app's answer
		// The cover goes to the crop app as an outside intent; its answer here is a 200x200 bitmap
		// in the data extra.
		Intent crop = h.outside.get(h.outside.size() - 1);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(add).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		h.settle();
		GridView grid = (GridView) add.findViewById(R.id.img_grid);
		// Item 0 is the add cell on the empty grid. The three photos arrive, making four cells
		// together with the add cell.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		h.settle();
		grid.performItemClick(grid.getChildAt(3), 3, 3); // more photos: the picker gets the three as its defaults
		h.settle();
		assertEquals(4, grid.getAdapter().getCount()); // not added twice
		grid.getChildAt(1).findViewById(R.id.detele_text).performClick(); // the second photo's ×
		h.settle();
		assertEquals(3, grid.getAdapter().getCount()); // two photos and the add cell
		// In ACT_FIELDS order, 20 is the maximum number of people and 30 the price, matching the
		// saved maxPeople and applyPrice.
		fill(add, ACT_FIELDS, "周末环湖", "20", "30", "老王", "13900000009", "一起环湖", "自负安全责任");
		click(h, add.findViewById(R.id.save_button));

		assertEquals("活动保存成功！", ShadowToast.getTextOfLatestToast());
		h.current(MainActivity.class);
		// Index 3 is the new activity, after the three seeded ones.
		JSONObject a = h.server.events.activities.get(3);
		assertEquals(bob.id + "|周末环湖|2|1|环湖路书|断桥集合|120.16|30.26|20|30", fields(a, "memberId", "actName", "actTypeId",
				"routeId", "routeName", "assAddress", "longitude", "latitude", "maxPeople", "applyPrice"));
		assertEquals(times, fields(a, "applyStartTime", "applyEndTime", "startTime", "endTime"));
		assertTrue(h.server.files.containsKey(a.getString("actIcon"))); // the icon named no upload (two clock reads)
		assertEquals(2, a.getJSONArray("photos").length());
		for (int i = 0; i < 2; i++)
			assertTrue(h.server.files.containsKey(a.getJSONArray("photos").getString(i)));
		h.stop();
	}

	@Test
	public void aCoverTheCropAppGivesAsAFileIsUploaded() throws Exception {
		File cover = new File(Files.createTempDirectory("gallery").toFile(), "a.png");
		ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", cover);
		System.setProperty("cyclingworld.gallery", cover.getParent());
		Host h = start();
		signedIn(h, member(h, "bob"));
		click(h, eventsTab(h).findViewById(R.id.add_activity_text));
		AddActivity add = h.current(AddActivity.class);
		click(h, add.findViewById(R.id.set_pictrue_rl));
		int files = h.server.files.size();
		// This time the crop answer names a file instead of carrying a bitmap, and the upload
		// shows up as one more file on the server.
		shadowOf(add).receiveResult(h.outside.get(h.outside.size() - 1), Activity.RESULT_OK,
				new Intent().putExtra("filePath", cover.getPath()));
		h.await(() -> h.server.files.size() == files + 1, 5000);
		h.stop();
	}

	@Test
	public void createActivityChecksDateOrderAgainstServerTimeAndFields() throws Exception {
		Host h = start();
		signedIn(h, member(h, "bob"));
		h.server.advance(48 * 3600); // the server's clock, not the phone's, is "now"
		click(h, eventsTab(h).findViewById(R.id.add_activity_text));
		AddActivity add = h.current(AddActivity.class);
		int[] dates = { R.id.apply_start_edit, R.id.apply_end_edit, R.id.activity_begin_edit, R.id.activity_end_edit };
		// In each row, the first four values are hours added to the phone clock for the four
		// dates, then come maximum people, leader and the expected toast. Row 1's dates fall
		// before the server's now, which is 48 h ahead. Row 2 ends sign-up before it starts, and
		// rows 3 and 4 use equal times where a later one is needed. Row 5 has zero people and row
		// 6 a one-character leader. Row 7 passes every check, but no road book was chosen.
		String[][] cases = { { "1", "2", "3", "4", "20", "老王", "报名开始时间应大于当前时间！" },
				{ "51", "50", "53", "54", "20", "老王", "报名结束时间应大于报名开始时间！" },
				{ "51", "52", "52", "54", "20", "老王", "活动开始时间应大于报名结束时间！" },
				{ "51", "52", "53", "53", "20", "老王", "活动结束时间应大于活动开始时间！" },
				{ "51", "52", "53", "54", "0", "老王", "参与人数至少1人！" },
				{ "51", "52", "53", "54", "20", "王", "活动领队长度2至10位！" },
				{ "51", "52", "53", "54", "20", "老王", "请选择路书！" } };
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (String[] c : cases) {
			fill(add, ACT_FIELDS, "周末环湖", c[4], "0", c[5], "13900000009", "一起环湖", "自负安全责任");
			for (int i = 0; i < 4; i++)
				text(add, dates[i]).setText(f.format(new Date(System.currentTimeMillis() + Long.parseLong(c[i]) * 3600000)));
			click(h, add.findViewById(R.id.save_button));
			assertEquals(c[6], ShadowToast.getTextOfLatestToast());
		}
		// With a field left empty, no toast appears and no activity is added: the server still
		// holds only the three seeded ones.
		text(add, R.id.disclaimer).setText(""); // a field left empty: the button does nothing
		ShadowToast.reset();
		click(h, add.findViewById(R.id.save_button));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(3, h.server.events.activities.size());
		h.stop();
	}

	@Test
	public void signUpForAPaidActivityAndPayFromTheWalletAfterTopUp() throws Exception {
		Host h = start();
		Member ann = signedIn(h, member(h, "ann"));
		// Row 3 of the official list is a paid activity priced at 50 with insurance included, so
		// the insurance plans are hidden.
		Activity d = open(h, R.id.official_rl, 3);
		click(h, d.findViewById(R.id.apply_to_text));
		ApplyInfoActivity info = h.current(ApplyInfoActivity.class);
		assertEquals("50|请量力而行，全程佩戴头盔。|【含保险】", shown(info, R.id.price_text, R.id.declaration_text, R.id.pay_offline_text));
		assertEquals(View.GONE, info.findViewById(R.id.insure_ll).getVisibility()); // insurance included
		click(h, info.findViewById(R.id.declaration_rl));
		assertEquals("免责声明", shown(h.current(InsureActivity.class), R.id.title_text));
		back(h);
		fill(info, APPLY_FIELDS, FORM);
		// Submitting stores the apply with payStatus 1, as not yet paid, and opens the pay screen.
		click(h, info.findViewById(R.id.commit_text));

		PayActivity pay = h.current(PayActivity.class);
		// The wallet holds 0.00, so the button reads as insufficient balance and refuses to pay.
		assertEquals("50.00|0.00|余额不足", shown(pay, R.id.payPrice_text, R.id.walletamount_text, R.id.pay_button));
		click(h, pay.findViewById(R.id.pay_button));
		assertEquals("余额不足请充值！", ShadowToast.getTextOfLatestToast());
		JSONObject p = h.server.events.applies.get(0);
		assertEquals("1", p.getString("payStatus"));
		click(h, pay.findViewById(R.id.my_payaccount_text));
		assertEquals("0.00", h.current(RechargeActivity.class).getIntent().getStringExtra("remaining"));
		// A recharge of 80 is written straight into the wallet; coming back to the pay screen
		// shows the new balance.
		h.server.walletEntry(ann, "RECHARGE", new BigDecimal("80"), "微信支付");
		back(h);
		assertEquals("80.00|立即支付", shown(pay, R.id.walletamount_text, R.id.pay_button));
		click(h, pay.findViewById(R.id.pay_button));
		assertTrue(shadowOf(h.app).getLatestPopupWindow().isShowing());
		// 80 - 50 leaves 30.00. Wallet log entry 1 is the consume, after the recharge at entry 0,
		// and the apply moves to payStatus 2 and approveStatus 2.
		assertEquals("30.00", ann.balance.toPlainString());
		assertEquals("CONSUME|50.00|活动报名费", fields(ann.walletLog.get(1), "log_type_code", "amount", "payTypeName"));
		assertEquals("2|2", fields(p, "payStatus", "approveStatus"));
		click(h, popup(h, R.id.iknow_text));

		assertEquals("查看我的报名详情", shown(h.current(ActivityDetileActivity.class), R.id.apply_to_text));
		click(h, d.findViewById(R.id.apply_to_text));
		// The applicant's own details appear in full.
		assertEquals("张三丰|330102199001011234|13912341234",
				shown(h.current(InfoOtherActivity.class), R.id.name_text, R.id.card_id_text, R.id.mobile_text));
		h.stop();
	}

	@Test
	public void riderActivitySignUpOffersInsurancePlansAddedToTheFee() throws Exception {
		Host h = start();
		act(h, member(h, "bob"), "周末环湖", "20", "", "");
		signedIn(h, member(h, "ann"));
		click(h, open(h, R.id.hot_rl, 1).findViewById(R.id.apply_to_text));
		ApplyInfoActivity info = h.current(ApplyInfoActivity.class);
		// A member's activity priced at 20 shows the insurance plan list.
		assertEquals(View.VISIBLE, info.findViewById(R.id.insure_ll).getVisibility()); // it was hidden here too
		ListView plans = (ListView) info.findViewById(R.id.insure_list);
		assertEquals("基础套餐  5.00元", ((TextView) plans.getChildAt(0).findViewById(R.id.insure_text)).getText().toString());
		assertEquals("骑行意外险", shown(info, R.id.insure_text));
		click(h, info.findViewById(R.id.insure_text));
		assertTrue(page((WebView) h.current(InsureActivity.class).findViewById(R.id.webview)).contains("意外身故及伤残最高赔付10万元"));
		back(h);
		// Tapping plan 0 and then plan 1 leaves only plan 1 selected. Its 10.00 is added to the
		// fee, 20 + 10 = 30.00, and the apply stores the plan name, price and insMealPay 1.
		tap(h, plans, 0);
		tap(h, plans, 1);
		assertTrue(plans.getChildAt(1).findViewById(R.id.gou_text).isSelected());
		assertFalse(plans.getChildAt(0).findViewById(R.id.gou_text).isSelected());
		fill(info, APPLY_FIELDS, FORM);
		click(h, info.findViewById(R.id.commit_text));
		assertEquals("30.00", shown(h.current(PayActivity.class), R.id.payPrice_text));
		assertEquals("全面套餐|10.00|1", fields(h.server.events.applies.get(0), "mealName", "price", "insMealPay"));
		h.stop();
	}

	@Test
	public void signUpFormChecksAndAFreeActivityEndsAtTheSuccessPopup() throws Exception {
		Host h = start();
		signedIn(h, member(h, "ann"));
		click(h, open(h, R.id.official_rl, 2).findViewById(R.id.apply_to_text)); // 城市夜骑, free
		ApplyInfoActivity info = h.current(ApplyInfoActivity.class);
		// Each case pairs with an index in wrong: a 10-digit mobile, a 10-digit urgent mobile, a
		// 17-character ID card, then a one-character name and urgent name.
		String[][] cases = { { "1391234123", "联系电话格式错误，请重新输入" }, { "1391234567", "紧急联系错误，请重新输入" },
				{ "33010219900101123", "请输入正确格式的身份证" }, { "张", "请输入正确姓名" }, { "李", "请输入正确紧急联系人姓名" } };
		int[] wrong = { 1, 3, 4, 0, 2 };
		for (int i = 0; i < cases.length; i++) {
			// FORM is cloned so each case breaks one field of an otherwise valid form.
			String[] form = FORM.clone();
			form[wrong[i]] = cases[i][0];
			fill(info, APPLY_FIELDS, form);
			click(h, info.findViewById(R.id.commit_text));
			assertEquals(cases[i][1], ShadowToast.getTextOfLatestToast());
		}
		assertTrue(h.server.events.applies.isEmpty());
		fill(info, APPLY_FIELDS, FORM);
		click(h, info.findViewById(R.id.commit_text));
		// A free activity skips payment: the success popup appears and the apply is stored with
		// payStatus 2.
		assertEquals("支付已经完成，您的申请已经提交成功  请耐心等待审核！", ((TextView) popup(h, R.id.tips_text)).getText().toString());
		assertEquals("2", h.server.events.applies.get(0).getString("payStatus"));
		// A second submit is refused with the already-applied toast, leaving a single apply.
		click(h, info.findViewById(R.id.commit_text)); // sent again
		assertEquals("您已报名此活动", ShadowToast.getTextOfLatestToast());
		assertEquals(1, h.server.events.applies.size());
		click(h, popup(h, R.id.iknow_text));
		assertEquals("查看我的报名详情", shown(h.current(ActivityDetileActivity.class), R.id.apply_to_text));
		h.stop();
	}

	@Test
	public void creatorPassesAndRefusesApplicantsAndOthersSeeThoseApproved() throws Exception {
		Host h = start();
		Member bob = member(h, "bob");
		JSONObject a = act(h, bob, "周末环湖", "0", "", "");
		List<Member> riders = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			riders.add(member(h, "rider" + i));
			// Three riders apply through the API, so the creator's screen starts with three
			// pending applicants.
			post(h, riders.get(i), "activity/save_activity_apply.do", "actId=" + a.getString("id") + "&name=" + FORM[0] + "&mobile="
					+ FORM[1] + "&urgName=" + FORM[2] + "&urgMobile=" + FORM[3] + "&idcard=" + FORM[4]);
		}
		signedIn(h, bob);
		click(h, open(h, R.id.hot_rl, 1).findViewById(R.id.apply_to_text));
		ManagePeopleActivity m = h.current(ManagePeopleActivity.class);
		ListView people = (ListView) m.findViewById(R.id.people_list);
		int[] counts = { R.id.num_text, R.id.hotnum_text, R.id.nearnum_text };
		// The three counts go from 3|0|0 to 2|1|0 after one pass, then to 0|1|2 after the rest are
		// refused.
		assertEquals("3|0|0", shown(m, counts));
		// Child 1 is the newest applicant, so apply 2 is the one passed (approveStatus 2), while
		// the refused ones get 3 and the chosen reason.
		click(h, people.getChildAt(1).findViewById(R.id.single_set_check)); // the latest applicant
		click(h, m.findViewById(R.id.pass_btn));
		assertEquals("2|1|0", shown(m, counts));
		// set_check selects all remaining applicants for the refusal.
		click(h, m.findViewById(R.id.set_check));
		click(h, m.findViewById(R.id.not_pass_btn));
		ListView reasons = (ListView) popup(h, R.id.reasons_list);
		reasons.performItemClick(reasons.getChildAt(0), 0, 0);
		click(h, popup(h, R.id.ok_text));
		assertEquals("0|1|2", shown(m, counts));
		List<JSONObject> applies = h.server.events.applies;
		assertEquals("3|3|2", applies.get(0).get("approveStatus") + "|" + applies.get(1).get("approveStatus") + "|"
				+ applies.get(2).get("approveStatus"));
		assertEquals("报名信息不完整", applies.get(0).getString("refusalReasons"));
		click(h, m.findViewById(R.id.near_rl));
		assertEquals(2 + 2, people.getAdapter().getCount()); // rows with header and footer
		click(h, m.findViewById(R.id.hot_rl));
		tap(h, people, 1);
		// For other members the details are masked. Names keep their first character followed by
		// two stars, the ID card shows only its eight middle digits, 19900101, and mobiles keep
		// their first three and last four digits.
		assertEquals("张**|******19900101****|139****1234|李**|139****5678", shown(h.current(InfoOtherActivity.class),
				R.id.name_text, R.id.card_id_text, R.id.mobile_text, R.id.urg_name_text, R.id.urg_moblie_text));
		// The three backs leave the info, manage and detail screens.
		back(h);
		back(h);
		back(h);

		// rider0's apply was refused: the detail shows no edit button, and the applicant list has
		// one approved row plus header and footer.
		signedIn(h, riders.get(0)); // a refused applicant sees the one approved
		Activity d = open(h, R.id.hot_rl, 1);
		assertEquals(View.GONE, d.findViewById(R.id.edit_text).getVisibility());
		pageCalls(h, d, "havePeople");
		assertEquals(1 + 2, ((ListView) h.current(ApplyPeopleActivity.class).findViewById(R.id.people_list)).getAdapter().getCount());
		h.stop();
	}

	@Test
	public void commentsListNewestFirstAndARowOpensTheWritersPage() throws Exception {
		Host h = start();
		Member ann = member(h, "ann"), bob = member(h, "bob");
		String id = h.server.events.activities.get(0).getString("id");
		// Two comments are posted through the API, bob's after ann's.
		post(h, ann, "activity/activity_comment.do", "actId=" + id + "&comment=报名了");
		post(h, bob, "activity/activity_comment.do", "actId=" + id + "&comment=见面聊");
		signedIn(h, ann);
		// The activityComment bridge call opens the comments list.
		pageCalls(h, open(h, R.id.official_rl, 3), "activityComment");
		CommentsActivity c = h.current(CommentsActivity.class);
		assertEquals("评论（2）", shown(c, R.id.title_text));
		ListView rows = (ListView) c.findViewById(R.id.attention_list);
		// Comments are newest first: bob's is child 0, and position 1 is ann's, which opens her
		// page.
		assertEquals("bob|见面聊", ((TextView) rows.getChildAt(0).findViewById(R.id.name_text)).getText() + "|"
				+ ((TextView) rows.getChildAt(0).findViewById(R.id.content_text)).getText());
		tap(h, rows, 1);
		assertEquals(ann.id, h.current(HisCyclingsActivity.class).getIntent().getStringExtra("memberId"));
		h.stop();
	}
}
