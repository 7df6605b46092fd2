/*
 * Robolectric tests that drive the app's road-book screens against the in-process backend that
 * Host starts. start() writes a one-fix track file at A, marks the guide as seen and stores a
 * signed-in session. Road books come either from the map screen, by tapping start, way and end
 * points, or straight from route/add.do through post(), with their tracks placed in the server's
 * file store as JSON point arrays. Helpers find list rows past a header row, count rows without
 * the header and footer, read polylines off the Baidu map's overlays and return the latest popup.
 * Every test calls start() first, and stop() shuts the host down after each test.
 */
package com.lanlalor.cyclingworld.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.RideFixtures;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.cyclinglines.CyclingMapActivity;
import com.lanlalor.cyclingworld.events.AddActivity;
import com.lanlalor.cyclingworld.host.Host;
import com.lanlalor.cyclingworld.server.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Road books: make and save, my road books (paged, on the ride map, as a picker), search and copy, detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // four rows of a road-book list on screen
public class RoadBookJobsTest {
	/**
	 * Points 0.01 degree apart in both latitude and longitude; A is also the phone's fix. Tests
	 * compare point lists through toString(), so equal coordinates give equal strings.
	 */
	private static final LatLng A = new LatLng(30.27, 120.15), B = new LatLng(30.28, 120.16), C = new LatLng(30.29, 120.17);
	/**
	 * Set by start(); stop() checks it for null in case start() failed before the host came up.
	 */
	private Host host;
	/**
	 * Access token of the member start() signs in; addRoadBook uses it to make that member the
	 * owner.
	 */
	private String token;

	@After
	public void stop() {
		if (host != null)
			host.stop();
	}

	/** Starts the app past the guide, a member signed in (the sign-in is not under test), the phone at A. */
	private void start() throws Exception {
		// The fix file holds one line at A, and its path reaches the app through the
		// cyclingworld.track system property, set before Host.start().
		File fix = File.createTempFile("fix", ".txt");
		Files.write(fix.toPath(), (A.latitude + ", " + A.longitude + ", 10, 0\n").getBytes());
		System.setProperty("cyclingworld.track", fix.getPath());
		// Written and committed before the host starts, so the app opens past the guide.
		CyclingWorldApplication.sp.edit().putString("FIRST_INTO", "1").commit();
		host = Host.start();
		BackendServer.Member m = host.server.addMember("13800000001", "骑友甲", "abc123");
		JSONObject t = host.server.signIn(m);
		token = t.getString("access_token");
		// The session is stored the way the app keeps one, so it treats the member as signed in
		// without going through the login screen.
		CyclingWorldApplication.setUserData("access_token", token);
		CyclingWorldApplication.setUserData("refresh_token", t.getString("refresh_token"));
		CyclingWorldApplication.setUserData("expires_in", t.getString("expires_in"));
		CyclingWorldApplication.setUserData("memberId", m.id);
		CyclingWorldApplication.setUserData("Last_update_time", String.valueOf(System.currentTimeMillis()));
	}

	/** A road book of the token's member through route/add.do, its track file stored under key. */
	private void addRoadBook(String token, String name, String key, LatLng... line) throws Exception {
		// The comma goes only before the second and later points: A then B gives
		// {"data":[{"mLatitude":30.27,"mLongitude":120.15},{"mLatitude":30.28,"mLongitude":120.16}]},
		// and one point gives a one-element array.
		StringBuilder t = new StringBuilder();
		for (LatLng p : line)
			t.append(t.length() == 0 ? "" : ",").append("{\"mLatitude\":" + p.latitude + ",\"mLongitude\":" + p.longitude + "}");
		// The track is stored under key first, so the route's routeTrack names a file that already
		// exists.
		host.server.files.put(key, ("{\"data\":[" + t + "]}").getBytes("UTF-8"));
		// Every seeded book gets routeKm 3.5, which is why lists show "3.50km"; a code of "1"
		// means the server accepted it.
		assertEquals("1", post("route/add.do", "access_token=" + token + "&routeName=" + name + "&routeKm=3.5&thumbIcon=&routeTrack=" + key).getString("code"));
	}

	private static JSONObject post(String path, String body) throws Exception {
		// Calls the backend's API directly, bypassing the app; setDoOutput makes the request a
		// POST, and getInputStream throws on an error status.
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:8080/bike/api/v1/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	private MyRoadsActivity openMyRoadBooks() {
		// The Mine tab, then its road-book entry, with the host settled after each tap so the next
		// screen is current.
		host.current(MainActivity.class).findViewById(R.id.tab5_btn).performClick();
		host.settle();
		host.current().findViewById(R.id.my_roads_rl).performClick();
		host.settle();
		return host.current(MyRoadsActivity.class);
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.roads_listview);
	}

	private static View row(Activity a, int i) {
		// getChildAt counts only laid-out rows, so i must be on screen; the tall h1200dp screen
		// keeps the rows these tests use laid out.
		return list(a).getChildAt(i + 1); // after the list's header row
	}

	private static int rows(Activity a) {
		// For example, ten road books give an adapter count of 12, so 10 rows.
		return list(a).getAdapter().getCount() - 2; // header and footer rows
	}

	private void tapRow(Activity a, int i) {
		// Passes the adapter position (i + 1, past the header) and its id, as a real tap on that
		// row would.
		list(a).performItemClick(row(a, i), i + 1, list(a).getAdapter().getItemId(i + 1));
		host.settle();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.mMapView)).getMap();
	}

	private static List<Polyline> lines(Activity a) {
		List<Polyline> l = new ArrayList<>();
		for (Overlay o : map(a).getOverlays())
			if (o instanceof Polyline)
				l.add((Polyline) o);
		return l;
	}

	private View popup() {
		PopupWindow p = shadowOf(host.app).getLatestPopupWindow();
		// Fails if the latest popup was already closed, so a stale one is never read.
		assertTrue(p.isShowing());
		return p.getContentView();
	}

	private void tapMap(Activity a, int button, LatLng p) {
		// The mode button picks which point the next map tap sets; the tap then goes straight to
		// the listener the activity registered.
		a.findViewById(button).performClick();
		map(a).getOnMapClickListener().onMapClick(p);
	}

	@Test
	public void makeAndSaveARoadBook() throws Exception {
		start();
		openMyRoadBooks().findViewById(R.id.add_rl).performClick();
		host.idle();
		MakeRoadsBookActivity make = host.current(MakeRoadsBookActivity.class);
		// The new map centres on the fix at A.
		assertEquals(A.toString(), map(make).getMapStatus().target.toString()); // located
		tapMap(make, R.id.mStart, A);
		tapMap(make, R.id.mWay, B);
		tapMap(make, R.id.mEnd, C);
		make.findViewById(R.id.mCreate).performClick();
		host.idleFor(500);
		// Each leg is planned on its own and they are joined end to end, so B, the way point,
		// appears twice in the one polyline.
		assertEquals(Arrays.asList(A, B, B, C).toString(), lines(make).get(0).getPoints().toString()); // two legs planned
		make.findViewById(R.id.save_text).performClick();
		host.settle();
		SaveRoadsBookActivity save = host.current(SaveRoadsBookActivity.class);
		assertEquals(Arrays.asList(A, B, B, C).toString(), lines(save).get(0).getPoints().toString());
		((EditText) save.findViewById(R.id.inputTitle)).setText("西湖一圈");
		save.findViewById(R.id.mSaveBook).performClick();
		// Saving uploads the track before returning to the list, hence the longer wait.
		host.await(() -> host.current() instanceof MyRoadsActivity, 20000);
		host.settle();
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		MyRoadsActivity roads = host.current(MyRoadsActivity.class);
		assertEquals(1, rows(roads));
		// The distance comes from the line drawn, not the 3.5 that addRoadBook posts.
		assertEquals("西湖一圈  2.94km", text(row(roads, 0), R.id.location_text));
		tapRow(roads, 0); // the track file of the stored road book is the line made
		RoadDetileActivity detail = host.current(RoadDetileActivity.class);
		host.await(() -> lines(detail).size() == 1, 10000);
		assertEquals(Arrays.asList(A, B, B, C).toString(), lines(detail).get(0).getPoints().toString());
	}

	@Test
	public void makingAndSavingRefusals() throws Exception {
		start();
		openMyRoadBooks().findViewById(R.id.add_rl).performClick();
		host.idle();
		MakeRoadsBookActivity make = host.current(MakeRoadsBookActivity.class);
		// Only an end point is set, so building is refused.
		tapMap(make, R.id.mEnd, C);
		make.findViewById(R.id.mCreate).performClick();
		host.idleFor(500);
		assertEquals("请选择开始地点!", ShadowToast.getTextOfLatestToast());
		tapMap(make, R.id.mStart, A);
		make.findViewById(R.id.mCreate).performClick();
		host.idleFor(500);
		// Deleting clears everything drawn, so saving next finds no track.
		make.findViewById(R.id.mDelete).performClick();
		assertTrue(map(make).getOverlays().isEmpty());
		make.findViewById(R.id.save_text).performClick();
		host.idle();
		assertEquals("还没有生成骑行轨迹哦!", ShadowToast.getTextOfLatestToast());
		tapMap(make, R.id.mStart, A);
		tapMap(make, R.id.mEnd, C);
		make.findViewById(R.id.mCreate).performClick();
		host.idleFor(500);
		String tokens = "api/v1/qiniu/get_uploadtoken.do";
		// The upload-token endpoint is replaced, so the next save gets a token that the upload
		// then refuses.
		host.server.endpoints.put(tokens, r -> BackendServer.json("upload_token", "expired")); // the upload host refuses it
		make.findViewById(R.id.save_text).performClick();
		host.settle();
		SaveRoadsBookActivity save = host.current(SaveRoadsBookActivity.class);
		// Baseline count of the server's stored files; a refused save must not add one.
		int files = host.server.files.size();
		save.findViewById(R.id.mSaveBook).performClick(); // no name: nothing happens
		host.idleFor(1000);
		assertEquals(save, host.current());
		assertEquals(files, host.server.files.size());
		((EditText) save.findViewById(R.id.inputTitle)).setText("西湖");
		save.findViewById(R.id.mSaveBook).performClick();
		host.await(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
		host.idle();
		// After the failed upload the waiting dialog is gone and the save screen stays usable.
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the screen is free to try again
		save.findViewById(R.id.close_rl).performClick();
		host.settle();
		// This time the token request itself fails.
		host.server.endpoints.put(tokens, r -> { throw BackendServer.fail("服务器繁忙"); }); // no upload token at all
		// The save screen was closed, so saving starts again from the make screen.
		make.findViewById(R.id.save_text).performClick();
		host.settle();
		save = host.current(SaveRoadsBookActivity.class);
		((EditText) save.findViewById(R.id.inputTitle)).setText("西湖");
		save.findViewById(R.id.mSaveBook).performClick();
		host.idleFor(1000);
		assertEquals("网络连接失败，请重试！", ShadowToast.getTextOfLatestToast()); // nothing is sent without one
		assertEquals(files, host.server.files.size());
	}

	@Test
	public void myRoadBooksPagedAndShownOnTheRideMap() throws Exception {
		start();
		// Even i ends at B and odd i ends at C, so 路书12 is A to B and 路书11 is A to C; twelve books
		// are more than one page of ten.
		for (int i = 1; i <= 12; i++)
			addRoadBook(token, "路书" + i, "track_" + i, A, i % 2 == 0 ? B : C);
		// The road-book list is opened from the ride map here, not from the Mine tab.
		host.current(MainActivity.class).findViewById(R.id.start_btn).performClick(); // a ride, then its map
		host.idle();
		host.current().findViewById(R.id.map_rl).performClick();
		host.idle();
		CyclingMapActivity ride = host.current(CyclingMapActivity.class);
		ride.findViewById(R.id.roadbook_rl).performClick();
		host.settle();
		MyRoadsActivity roads = host.current(MyRoadsActivity.class);
		assertEquals(10, rows(roads));
		// The newest book is listed first.
		assertEquals("路书12  3.50km", text(row(roads, 0), R.id.location_text));
		// Position 11 is the footer: header at 0, then ten rows at 1 to 10.
		list(roads).getAdapter().getView(11, null, list(roads)).performClick(); // the load-more row
		host.settle();
		assertEquals(12, rows(roads));
		row(roads, 0).findViewById(R.id.show_rl).performClick();
		row(roads, 1).findViewById(R.id.show_rl).performClick();
		row(roads, 2).findViewById(R.id.show_rl).performClick();
		host.idle();
		// Only two books can be on the map, so the third tap is refused.
		assertEquals("最多只能选择在地图上显示两个路书！", text(popup(), R.id.tips_text));
		// The two map slots hold the track URLs of rows 0 and 1, in the order they were tapped.
		assertEquals("http://files.example.com/track_12", CyclingWorldApplication.getUserData("mapline1"));
		assertEquals("http://files.example.com/track_11", CyclingWorldApplication.getUserData("mapline2"));
		assertFalse(row(roads, 2).findViewById(R.id.show_checkbox).isSelected());
		roads.findViewById(R.id.close_rl).performClick();
		host.idle();
		// Closing the list returns to the same ride-map instance, which then draws both chosen
		// tracks.
		assertSame(ride, host.current()); // the map already open comes back
		host.await(() -> lines(ride).size() == 2, 10000);
		List<String> shown = new ArrayList<>();
		for (Polyline l : lines(ride))
			shown.add(l.getPoints().toString());
		assertTrue(shown.containsAll(Arrays.asList(Arrays.asList(A, B).toString(), Arrays.asList(A, C).toString())));
		host.back();
		assertFalse(host.current() instanceof CyclingMapActivity);
	}

	@Test
	public void aLaterPageWithNoRoadBookArrayKeepsTheList() throws Exception {
		start();
		// Ten books fill exactly one page, so the list offers a next page.
		for (int i = 1; i <= 10; i++)
			addRoadBook(token, "环线" + i, "track_" + i, A, B);
		for (String path : new String[] { "route/list.do", "route/search.do" })
			RideFixtures.leftOut(host, path); // an empty list is left out of the answer
		MyRoadsActivity roads = openMyRoadBooks();
		list(roads).getAdapter().getView(11, null, list(roads)).performClick(); // the load-more row
		host.settle();
		// After a later page whose answer has no list, the list stays visible with its ten rows,
		// in both my road books and search.
		assertEquals(View.VISIBLE, list(roads).getVisibility());
		assertEquals(10, rows(roads));
		roads.findViewById(R.id.search_edittext).performClick();
		host.idle();
		RoadsResultActivity search = host.current(RoadsResultActivity.class);
		assertEquals(10, search(search, "环线", true));
		list(search).getAdapter().getView(11, null, list(search)).performClick();
		host.settle();
		assertEquals(View.VISIBLE, list(search).getVisibility());
		assertEquals(10, rows(search));
	}

	@Test
	public void deletingARoadBookShownOnTheMapFreesItsSlot() throws Exception {
		start();
		addRoadBook(token, "东线", "track_e", A, B);
		addRoadBook(token, "西线", "track_w", A, C);
		MyRoadsActivity roads = openMyRoadBooks();
		row(roads, 0).findViewById(R.id.show_rl).performClick();
		row(roads, 1).findViewById(R.id.show_rl).performClick();
		// Row 0 is 西线, the newer book, held in slot 1; 东线 is in slot 2.
		row(roads, 0).findViewById(R.id.detelde_text).performClick();
		host.idle();
		popup().findViewById(R.id.ok_text).performClick();
		host.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(roads));
		// Deleting frees only that book's slot; the other keeps its place and is not moved up.
		assertEquals("", CyclingWorldApplication.getUserData("mapline1"));
		assertEquals("http://files.example.com/track_e", CyclingWorldApplication.getUserData("mapline2"));
	}

	@Test
	public void pickARoadBookForAnEvent() throws Exception {
		start();
		addRoadBook(token, "东线", "track_e", A, B);
		host.current(MainActivity.class).findViewById(R.id.tab5_btn).performClick();
		host.settle();
		host.current().findViewById(R.id.my_publish_ll).performClick();
		host.settle();
		host.current().findViewById(R.id.add_rl).performClick();
		host.settle();
		host.current(AddActivity.class).findViewById(R.id.myroads_rl).performClick();
		host.settle();
		// Opened as a picker from the event form, a tapped row fills in the route name instead of
		// opening the detail.
		tapRow(host.current(MyRoadsActivity.class), 0);
		assertEquals("东线", ((TextView) host.current(AddActivity.class).findViewById(R.id.routename_text)).getText().toString());
	}

	@Test
	public void searchCopyAndOpenARoadBook() throws Exception {
		start();
		String other = host.server.signIn(host.server.addMember("13800000002", "骑友乙", "abc123")).getString("access_token");
		// Another member's road book, numbered 100001, is added before this member's own one.
		addRoadBook(other, "千岛湖环线", "track_q", A, B, C);
		addRoadBook(token, "千岛湖短线", "track_s", A, B);
		MyRoadsActivity roads = openMyRoadBooks();
		roads.findViewById(R.id.search_edittext).performClick();
		host.idle();
		RoadsResultActivity search = host.current(RoadsResultActivity.class);
		EditText what = search.findViewById(R.id.routecode_edit);
		what.setText("没有这条");
		search.findViewById(R.id.search_rl).performClick();
		host.settle();
		assertEquals(View.VISIBLE, search.findViewById(R.id.empty_rl).getVisibility());
		what.setText("千岛湖");
		search.findViewById(R.id.search_rl).performClick();
		host.settle();
		assertEquals(2, rows(search));
		// Row 0 is this member's newer 千岛湖短线, which cannot be copied; row 1 belongs to the other
		// member.
		assertEquals(View.GONE, row(search, 0).findViewById(R.id.save_text).getVisibility()); // mine
		assertEquals("编号：100001", text(row(search, 1), R.id.no_text));
		row(search, 1).findViewById(R.id.save_text).performClick();
		host.settle();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// Searching by the number finds just that book.
		what.setText("100001");
		search.findViewById(R.id.search_rl).performClick();
		host.settle();
		assertEquals(1, rows(search));
		tapRow(search, 0);
		RoadDetileActivity detail = host.current(RoadDetileActivity.class);
		host.await(() -> lines(detail).size() == 1, 10000);
		assertEquals("千岛湖环线  3.50km", text(detail.getWindow().getDecorView(), R.id.location_text));
		detail.findViewById(R.id.more_text).performClick(); // another's road book: copy it from here too
		host.idle();
		// On another member's road book the menu offers no delete, only copying.
		assertEquals(View.GONE, popup().findViewById(R.id.delete_roads_text).getVisibility());
		popup().findViewById(R.id.my_roads_text).performClick();
		host.settle();
		detail.findViewById(R.id.back_text).performClick();
		search.findViewById(R.id.close_rl).performClick();
		host.settle();
		// Two copies plus the member's own book; both copies are listed above it.
		assertEquals(3, rows(roads));
		for (int i = 0; i < 2; i++) { // both copies name the stored track
			assertEquals("千岛湖环线  3.50km", text(row(roads, i), R.id.location_text));
			row(roads, i).findViewById(R.id.show_rl).performClick();
		}
		// Showing both copies puts the other member's stored track into slot 1.
		assertEquals("http://files.example.com/track_q", CyclingWorldApplication.getUserData("mapline1"));
	}

	@Test
	public void aNewSearchStartsAtItsFirstPage() throws Exception {
		start();
		for (int i = 1; i <= 10; i++)
			addRoadBook(token, "环线" + i, "track_" + i, A, B);
		addRoadBook(token, "短线", "track_s", A, C);
		MyRoadsActivity roads = openMyRoadBooks();
		roads.findViewById(R.id.search_edittext).performClick();
		host.idle();
		RoadsResultActivity search = host.current(RoadsResultActivity.class);
		// a whole page of hits leaves the next page to load; another term starts again from its first page
		assertEquals(10, search(search, "环线", true));
		// A full first page of 环线 hits would otherwise carry a page number over to the next term;
		// each search here must show its own first page, whether started by key or button.
		assertEquals(1, search(search, "短线", false)); // the keyboard's search key
		assertEquals(10, search(search, "环线", false));
		assertEquals(1, search(search, "短线", true)); // the 搜索 button
	}

	private int search(RoadsResultActivity search, String term, boolean button) {
		EditText what = search.findViewById(R.id.routecode_edit);
		what.requestFocus(); // typed in (Robolectric's Activity.getCurrentFocus() answers only what it was told)
		shadowOf(search).setCurrentFocus(what);
		what.setText(term);
		if (button)
			search.findViewById(R.id.search_rl).performClick();
		else
			what.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.settle();
		// Rows counted after the results settle.
		return rows(search);
	}

	@Test
	public void roadBookDetail() throws Exception {
		start();
		// The track runs from B to C while the phone is at A.
		addRoadBook(token, "东线", "track_e", B, C);
		MyRoadsActivity roads = openMyRoadBooks();
		// Showing it on the ride map first lets the deletion at the end be checked against the map
		// slot.
		row(roads, 0).findViewById(R.id.show_rl).performClick();
		tapRow(roads, 0);
		RoadDetileActivity detail = host.current(RoadDetileActivity.class);
		host.await(() -> lines(detail).size() == 1, 10000);
		assertEquals(Arrays.asList(B, C).toString(), lines(detail).get(0).getPoints().toString());
		assertEquals("东线  3.50km", text(detail.getWindow().getDecorView(), R.id.location_text));
		detail.findViewById(R.id.more_text).performClick();
		host.idle();
		assertEquals("分享路书", text(popup(), R.id.share_location_text));
		popup().findViewById(R.id.share_location_text).performClick();
		host.idle();
		popup().findViewById(R.id.wechat_text).performClick();
		host.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		String shared = ShadowLog.getLogsForTag("OnekeyShare").get(0).msg;
		// The share text carries the book's number, and its link is the address the backend's
		// bike/address.do returns.
		assertTrue(shared, shared.contains("text=东线，编号：100001详情请登录骑行天下App搜索该路书编号")
				&& shared.contains("titleUrl=" + post("bike/address.do", "").getJSONObject("datas").getString("Address")));
		detail.findViewById(R.id.navigation).performClick();
		host.idle();
		popup().findViewById(R.id.ok_text).performClick();
		host.idle();
		Intent web = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// Navigation starts at the phone's position A and ends at the track's last point C, with
		// longitude before latitude.
		assertTrue(web.getDataString(), web.getDataString().startsWith("http://daohang.map.baidu.com/mobile/#navi/naving/start="
				+ A.longitude + "," + A.latitude + "&endp=" + C.longitude + "," + C.latitude));
		detail.findViewById(R.id.more_text).performClick();
		host.idle();
		popup().findViewById(R.id.delete_roads_text).performClick();
		host.idle();
		popup().findViewById(R.id.ok_text).performClick();
		host.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Deleting from the detail returns to the list, now empty.
		assertEquals(roads, host.current());
		assertEquals(View.VISIBLE, roads.findViewById(R.id.empty_rl).getVisibility());
		assertEquals("", CyclingWorldApplication.getUserData("mapline1")); // no longer on the ride map
	}

	@Test
	public void aRoadBookWhoseTrackIsGoneSaysSoAndKeepsNoFile() throws Exception {
		start();
		addRoadBook(token, "东线", "track_gone", A, B);
		// The route still names the file, but the store no longer has it.
		host.server.files.remove("track_gone"); // the store answers 404
		tapRow(openMyRoadBooks(), 0);
		host.await(() -> shadowOf(host.app).getLatestPopupWindow() != null, 10000);
		host.idle();
		assertTrue(popup().isAttachedToWindow()); // shown on the screen's thread
		assertEquals("网络连接失败，请重连！", text(popup(), R.id.tips_text));
		// The failed download leaves no file under the app's DATA folder.
		assertFalse(new File(CyclingWorldApplication.basePath + "/DATA", "track_gone").exists());
	}

	@Test
	public void noNavigationWithoutATrack() throws Exception {
		start();
		// A single point gives no line and no end point.
		addRoadBook(token, "单点", "track_1", A); // one point: no line to draw, no end to go to
		tapRow(openMyRoadBooks(), 0);
		RoadDetileActivity detail = host.current(RoadDetileActivity.class);
		host.await(() -> "路书标记点少于2！".equals(ShadowToast.getTextOfLatestToast()), 10000);
		int outside = host.outside.size();
		detail.findViewById(R.id.navigation).performClick();
		host.idle();
		popup().findViewById(R.id.ok_text).performClick();
		host.idle();
		assertSame(detail, host.current());
		// Confirming navigation opens nothing outside the app and leaves the detail in place.
		assertEquals(outside, host.outside.size());
	}
}
