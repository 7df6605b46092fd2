/*
 * Robolectric tests that drive the app's finds tab through a Host harness and check the screens
 * against the data its backend server serves. Before each test, the FIRST_INTO preference is
 * stored as "1" and a fresh host is started; after each test, that host is stopped. Small helpers
 * do the gestures the tests share: opening the tab, finding and tapping banner pages by caption,
 * dragging a list, opening the scanner and feeding its camera a synthetic NV21 frame. The tests
 * cover banner paging and taps, article list paging and refresh, empty pages and types, and QR
 * scanning that leads to a member's page.
 */
package com.lanlalor.cyclingworld.finds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.RideFixtures;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.bean.ArtBean;
import com.lanlalor.cyclingworld.events.ActivityDetileActivity;
import com.lanlalor.cyclingworld.events.ActivityHotDetileActivity;
import com.lanlalor.cyclingworld.host.Host;
import com.lanlalor.cyclingworld.mine.HisCyclingsActivity;
import com.lanlalor.cyclingworld.server.BackendServer.Member;
import com.lanlalor.cyclingworld.server.FindEndpoints;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FindsJobsTest {
	/**
	 * Started fresh for each test and stopped after it; tests reach both the app's screens and the
	 * server's data through it.
	 */
	private Host host;

	@Before
	public void start() throws Exception {
		// Written before Host.start so the app already finds FIRST_INTO set to "1" when it
		// launches.
		CyclingWorldApplication.sp.edit().putString("FIRST_INTO", "1").commit();
		host = Host.start();
	}

	@After
	public void stop() {
		host.stop();
	}

	/**
	 * Every test begins here, so the finds tab's rows and banner are laid out before any of them
	 * is looked up.
	 */
	private void findsTab() {
		host.current(MainActivity.class).findViewById(R.id.tab3_btn).performClick();
		host.settle();
	}

	private ViewPager slider() {
		// The slider wraps its pager as the first child of mDemoSlider, so the pager is reached by
		// position rather than by id.
		return (ViewPager) ((ViewGroup) host.current(MainActivity.class).findViewById(R.id.mDemoSlider)).getChildAt(0);
	}

	/** Swipes the banner to the page captioned desc and taps it. */
	private Activity tapBanner(int index, String desc) {
		ViewPager pager = slider();
		pager.setCurrentItem(index);
		host.idle();
		// A pager keeps the current page and its neighbours as children in no fixed order, so the
		// page is found by its caption, not by child index; if no caption matches, nothing is
		// tapped and the returned screen is still the main one.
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
		// Three banner entries; the assertions expect automatic paging to reach page 1 after 4
		// seconds and, after 8 more, to have passed page 2 and wrapped back to page 0.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		host.idleFor(4000);
		assertEquals(1, pager.getCurrentItem());
		host.idleFor(8000);
		assertEquals(0, pager.getCurrentItem());

		// Page 0 is an article and opens the article screen on its web page; pages 1 and 2 open
		// two kinds of activity detail, each given the banner's id as the "id" extra.
		ScienceDetileActivity article = (ScienceDetileActivity) tapBanner(0, "骑行前的热身");
		assertEquals("骑行科普", ((TextView) article.findViewById(R.id.title_text)).getText().toString());
		assertEquals("http://203.0.113.10:8080/bike/wapArticleController.do?detail&articleId=1",
				shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadedUrl());
		// Back and settle bring MainActivity to the top again, since tapBanner reads the slider
		// from it.
		host.back();
		host.settle();
		assertEquals("1", ((ActivityDetileActivity) tapBanner(1, "周末环湖骑行")).getIntent().getStringExtra("id"));
		host.back();
		host.settle();
		assertEquals("2", ((ActivityHotDetileActivity) tapBanner(2, "城市夜骑")).getIntent().getStringExtra("id"));
	}

	/**
	 * Reads the whole response as UTF-8, so a test can check what the server really serves at a
	 * URL the WebView was given.
	 */
	private static String get(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	/**
	 * Sends a vertical drag at x = 10: a down at fromY, a move every 50 px up to toY, then an up
	 * at toY; 100 to 700 gives 13 moves. Every event has time 0.
	 */
	private static void drag(View v, float fromY, float toY) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		for (float y = fromY; y <= toY; y += 50)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void anArticleListPagesRefreshesAndARowOpensTheArticleThatTheServerServes() throws Exception {
		findsTab();
		host.current().findViewById(R.id.science_rl).performClick();
		host.settle();
		CyclingsScienceActivity screen = host.current(CyclingsScienceActivity.class);
		assertEquals("骑行科普", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.science_list);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// One full first page of ten; the footer tap asks for the next page, which adds two rows
		// for 12, the last at index 11.
		assertEquals(10, rows.getWrappedAdapter().getCount());
		rows.getView(rows.getCount() - 1, null, list).performClick(); // the footer: load more
		host.settle();
		assertEquals(12, rows.getWrappedAdapter().getCount());
		assertEquals("骑行后的拉伸", ((ArtBean) rows.getWrappedAdapter().getItem(11)).getArticleTitle());

		drag(list, 100, 700); // pull down: back to the first page
		host.settle();
		// Refreshing replaces the rows rather than adding to them, so the count drops from 12 back
		// to 10.
		assertEquals(10, rows.getWrappedAdapter().getCount());

		// View, position and id are all passed, so the list's item-click listener sees a real tap;
		// row 3 opens articleId 3, whose page is then fetched.
		list.performItemClick(list.getChildAt(3), 3, rows.getItemId(3));
		host.idle();
		ScienceDetileActivity article = host.current(ScienceDetileActivity.class);
		String url = shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("http://203.0.113.10:8080/bike/wapArticleController.do?detail&articleId=3", url);
		assertTrue(get(url).contains("<h3>长途骑行的补给</h3>"));
	}

	@Test
	public void loadMoreOfAnEmptyLaterPageKeepsTheArticles() throws Exception {
		for (int i = 0; i < 8; i++) // with data.json's two: ten travel guides
			host.server.data.getJSONArray("articles").put(new JSONObject().put("id", "9" + i).put("articletypeId", "2"));
		RideFixtures.leftOut(host, "member/getArticleList.do"); // an empty list is left out of the answer
		findsTab();
		host.current().findViewById(R.id.strategy_rl).performClick();
		host.settle();
		CyclingsScienceActivity screen = host.current(CyclingsScienceActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.science_list);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// Exactly one full page, so the screen offers load more; the next page comes back with its
		// empty list left out of the answer.
		assertEquals(10, rows.getWrappedAdapter().getCount());
		rows.getView(rows.getCount() - 1, null, list).performClick(); // load more: nothing further
		host.settle();
		// An empty later page must not be taken for an empty type: the list stays shown and the
		// empty view stays hidden.
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.empty_rl).getVisibility());
	}

	/** The screen's camera shows a QR code of text: a frame in NV21 (luminance, then the colour plane at grey). */
	private static void showCode(ScanActivity scan, String text) throws Exception {
		// The screen's camera is a private field, so it is read by reflection; its preview size
		// sets both the frame size and the size of the drawn code.
		Field f = ScanActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(scan);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds width × height luminance bytes followed by half as many colour bytes; for
		// example 640 × 480 gives 307200 + 153600 = 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 is the grey midpoint for the colour bytes; the luminance part is overwritten below.
		Arrays.fill(frame, (byte) 128);
		// A null text draws no code, which leaves an all-white frame.
		BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = (byte) (code != null && code.get(x, y) ? 0 : 255);
		// The shadow camera hands the frame to the preview callback the screen registered.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void scanningAFriendsCodeOpensTheFriendsPage() throws Exception {
		// One member signs in; the other is the friend whose code is scanned.
		host.server.addMember("13800000001", "rider", "secret1");
		Member friend = host.server.addMember("13800000002", "friend", "secret2");
		findsTab();
		// Tapping scan while signed out is expected to land on the login screen first.
		host.current().findViewById(R.id.scan_rl).performClick();
		host.idle();
		LoginActivity login = host.current(LoginActivity.class);
		((EditText) login.findViewById(R.id.user_edittext)).setText("13800000001");
		((EditText) login.findViewById(R.id.password_edittext)).setText("secret1");
		login.findViewById(R.id.login_button).performClick();
		host.settle();
		// Now signed in, openScan taps scan again and reaches the scanner; the friend's code comes
		// from the server fixture.
		showCode(openScan(), FindEndpoints.twoDimCode(host.server, friend));
		// Waits, for up to 10000, until the scan result has opened the friend's page.
		host.await(() -> host.current() instanceof HisCyclingsActivity, 10000);
		HisCyclingsActivity page = host.current(HisCyclingsActivity.class);
		assertEquals(friend.id, page.getIntent().getStringExtra("memberId"));
	}

	private ScanActivity openScan() {
		// Expects the main screen on top and a signed-in user; otherwise the tap leads to login
		// and the ScanActivity lookup does not match.
		host.current(MainActivity.class).findViewById(R.id.scan_rl).performClick();
		host.idle();
		ScanActivity scan = host.current(ScanActivity.class);
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
		// Each callback registered on the fake surface holder is called by hand.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(preview.getHolder()); // the surface comes up: the screen opens the camera
		return scan;
	}

	@Test
	public void anEmptyTypeShowsItsEmptyViewAndScanningGoesOnPastFramesWithoutAMembersCode() throws Exception {
		findsTab();
		// The competition info type gets no rows here, so its screen shows the empty view and
		// hides the list.
		host.current().findViewById(R.id.competition_info_rl).performClick();
		host.settle();
		CyclingsScienceActivity none = host.current(CyclingsScienceActivity.class);
		assertEquals(View.VISIBLE, none.findViewById(R.id.empty_rl).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.science_list).getVisibility());
		host.back();

		// Signs in by writing a server session's token, expiry and update time straight into the
		// app's user data, skipping the login screen so that scan opens the scanner at once.
		Member friend = host.server.addMember("13800000002", "friend", "secret2");
		JSONObject session = host.server.signIn(host.server.addMember("13800000001", "rider", "secret1"));
		CyclingWorldApplication.setUserData("access_token", session.getString("access_token"));
		CyclingWorldApplication.setUserData("expires_in", session.getString("expires_in"));
		CyclingWorldApplication.setUserData("Last_update_time", String.valueOf(System.currentTimeMillis()));
		ScanActivity scan = openScan();
		// A blank frame finds no code and shows no toast; a code that is not a member's shows the
		// unrecognised toast; scanning carries on past both, as the friend's code after them opens
		// the friend's page.
		showCode(scan, null); // no code in sight
		host.settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		showCode(scan, "http://www.example.com/");
		host.settle();
		assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
		showCode(scan, FindEndpoints.twoDimCode(host.server, friend));
		host.await(() -> host.current() instanceof HisCyclingsActivity, 10000);
		assertEquals(friend.id, host.current(HisCyclingsActivity.class).getIntent().getStringExtra("memberId"));
	}
}
