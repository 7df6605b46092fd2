/*
 * Drives whole rides through the app with Robolectric. Each test writes a track file of location
 * points, names it in a system property and starts the app through Host. It then clicks through
 * the cycling tab, the live dashboard, the map, the stop popup and the finish screen. Host
 * advances the looper and waits on conditions, while the tests check screen texts, SQLite rows,
 * files under the app's base path and what BackendServer received. State is shared through
 * CyclingWorldApplication's preferences and user data and through system properties, so each test
 * sets what it needs before Host.start.
 */
package com.lanlalor.cyclingworld.cyclinglines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.bean.CyclingFlag;
import com.lanlalor.cyclingworld.host.Host;
import com.lanlalor.cyclingworld.mine.SaveRoadsBookActivity;
import com.lanlalor.cyclingworld.server.BackendServer;
import com.lanlalor.cyclingworld.service.CyclingWorldService;
import com.lanlalor.cyclingworld.sqlite.CyclingStateHelper;
import com.lanlalor.cyclingworld.sqlite.SQLiteDataHelper;
import com.lanlalor.cyclingworld.until.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** Recording a ride, from the cycling tab to the upload, on tracks played by the location stand-in (a fix every 2 s). */
@RunWith(RobolectricTestRunner.class)
public class RideJobsTest {

	/** A ride due north from 30.5, 114.3 at kmh, climbing 1 m a fix for the first half and descending after. */
	private static File track(int fixes, double kmh, String address) throws Exception {
		StringBuilder sb = new StringBuilder();
		double lat = 30.5;
		// Each line is "lat, 114.3, altitude, kmh", with an optional address column. The latitude
		// step is the metres covered in 2 s at kmh divided by 111195.08, so 30 km/h gives 30/3.6*2
		// = 16.67 m a point. The altitude 20 + min(i, fixes - i) rises 1 m a point to the middle
		// and falls after it: with 16 points it climbs from 20 to 28 at i = 8 and drops to 21 at i
		// = 15, giving 8 m up and 7 m down.
		for (int i = 0; i < fixes; i++, lat += kmh / 3.6 * 2 / 111195.08)
			sb.append(lat).append(", 114.3, ").append(20 + Math.min(i, fixes - i)).append(", ").append(kmh)
					.append(address == null ? "" : ", " + address).append('\n');
		// The file is temporary and deleted when the JVM exits; only its path is handed on.
		File f = File.createTempFile("track", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static Host start(File track) throws Exception {
		// Both the track property and FIRST_INTO are set before Host.start, and the tests expect
		// MainActivity to be current as soon as it returns.
		System.setProperty(LocationClient.TRACK_PROPERTY, track.getPath());
		CyclingWorldApplication.sp.edit().putString("FIRST_INTO", "1").commit();
		return Host.start();
	}

	/** Signed in as the app stores it after login (the sign-in itself is not under test here). */
	private static String signIn(Host host) {
		// The member is created and signed in on BackendServer directly; the member_id returned
		// here is the key later used to look up the member's CyclingFlag rows.
		JSONObject t = host.server.signIn(host.server.addMember("13800000009", "rider", "secret88"));
		CyclingWorldApplication.setUserData("access_token", t.optString("access_token"));
		CyclingWorldApplication.setUserData("refresh_token", t.optString("refresh_token"));
		CyclingWorldApplication.setUserData("memberId", t.optString("member_id"));
		return t.optString("member_id");
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Works on any view tree, so the same helper reads activity windows and popup content views.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Returns whichever PopupWindow Robolectric last recorded for the app, so it must be read
	 * right after the click that opens the wanted popup.
	 */
	private static PopupWindow popup(Host host) {
		return shadowOf(host.app).getLatestPopupWindow();
	}

	/**
	 * Idling after the click lets the work that the click queued run before the next check.
	 */
	private static void click(Host host, PopupWindow popup, int id) {
		popup.getContentView().findViewById(id).performClick();
		host.idle();
	}

	/**
	 * Overlays come back in the order they were added; the tests rely on the ride track being the
	 * first one.
	 */
	private static List<Overlay> overlays(Activity a) {
		return ((MapView) a.findViewById(R.id.mMapView)).getMap().getOverlays();
	}

	/** Rides from the tab for the given fixes, then stops on the dashboard: confirms the stop in its popup. */
	private static String rideAndStop(Host host, int fixes) {
		host.current(MainActivity.class).findViewById(R.id.start_btn).performClick();
		// Idling 2000*fixes - 1000 ms lets exactly that many points arrive, at 0, 2, ...
		// 2*(fixes-1) s, and stops 1 s before the next one. For 16 points that is 31 s, with the
		// last point at 30 s.
		host.idleFor(2000L * fixes - 1000);
		host.current(CyclingDateActivity.class).findViewById(R.id.stop_btn).performClick();
		host.idle();
		// The prompt text is read before OK closes the popup, so the caller can check which stop
		// prompt appeared.
		String tips = text(popup(host).getContentView(), R.id.tips_text);
		click(host, popup(host), R.id.ok_text);
		return tips;
	}

	@Test
	public void startWatchAndStopARideBelow300m() throws Exception {
		Host host = start(track(12, 30, null)); // 16.7 m a fix: 183 m in all
		signIn(host);
		// Each road book is a two-point JSON file on the server, linked from the user-data keys
		// mapline1 and mapline2. The second point shifts with i, so the two routes are distinct
		// lines.
		for (int i = 1; i <= 2; i++) { // the road books chosen in My road books
			host.server.files.put("roads/r" + i + ".json", ("{\"data\":[{\"mLatitude\":\"30.5\",\"mLongitude\":\"114.3\"},"
					+ "{\"mLatitude\":\"30.5" + i + "\",\"mLongitude\":\"114.3" + i + "\"}]}").getBytes());
			CyclingWorldApplication.setUserData("mapline" + i, BackendServer.fileUrl("roads/r" + i + ".json"));
		}
		// An orientation sensor is added so the map screen has one to listen to; its event is sent
		// near the end of the test.
		SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));

		host.current(MainActivity.class).findViewById(R.id.start_btn).performClick();
		host.idleFor(6000); // fixes at 0, 2, 4 and 6 s
		CyclingDateActivity date = host.current(CyclingDateActivity.class);
		// Four points leave three gaps of 16.67 m, which is 50.00 m. Their altitudes 20, 21, 22
		// and 23 give 3.00 up and nothing down.
		assertEquals("50.00m", text(date, R.id.totalDistance));
		assertEquals("30.00", text(date, R.id.realTimeSpeed));
		assertEquals("30.00", text(date, R.id.nowSpeed));
		assertEquals("30.00", text(date, R.id.maxSpeed));
		assertEquals("3.00", text(date, R.id.totalUp));
		assertEquals("0.00", text(date, R.id.totalDown));
		CyclingStateHelper state = new CyclingStateHelper(host.app);
		// The ride id kept by CyclingStateHelper keys the point rows in SQLiteDataHelper; each of
		// the four points so far has a row.
		long id = state.getLastCyclingId();
		SQLiteDataHelper db = new SQLiteDataHelper(host.app);
		assertEquals(4, db.queryCyclingData(id).size());
		Thread.sleep(1100); // the timer counts moving seconds on the clock
		host.idle();
		assertNotEquals("00:00:00", text(date, R.id.totalTime));

		date.findViewById(R.id.map_rl).performClick();
		host.idleFor(4000);
		CyclingMapActivity map = host.current(CyclingMapActivity.class);
		// The wait allows for the road-book downloads, which finish only after the map has opened.
		host.await(() -> overlays(map).size() == 7, 5000); // the track, and the two road books with their A and C markers
		List<Polyline> lines = new ArrayList<>();
		for (Overlay o : overlays(map))
			if (o instanceof Polyline)
				lines.add((Polyline) o);
		assertEquals(3, lines.size());
		// n is read from the service rather than fixed, because points keep arriving during the
		// waits; the track polyline must hold every one of them.
		int n = host.service(CyclingWorldService.class).getCyclingDatas().size(); // the road books came in a while later
		assertEquals(n, lines.get(0).getPoints().size());
		assertEquals(new HashSet<>(Arrays.asList(map.getResources().getColor(R.color.road_green),
				map.getResources().getColor(R.color.road_purple))), // the two downloads may come back in either order
				new HashSet<>(Arrays.asList(lines.get(1).getColor(), lines.get(2).getColor())));
		// The map distance is in kilometres: n points leave n - 1 gaps of 30/3.6*2 m. For example,
		// n = 6 gives 83.33 m, shown as 0.08.
		assertEquals(String.format("%.2f", (n - 1) * 30 / 3.6 * 2 / 1000), text(map, R.id.mDistance));
		BaiduMap baidu = ((MapView) map.findViewById(R.id.mMapView)).getMap();
		assertEquals(MyLocationConfiguration.LocationMode.FOLLOWING, baidu.getLocationConfigeration().locationMode);
		// In following mode the location data shown is the latest point, which is the last point
		// of the track line.
		LatLng last = lines.get(0).getPoints().get(n - 1);
		assertEquals(last.latitude, baidu.getLocationData().latitude, 1e-9);
		// The first value of an orientation event, 123, becomes the direction in the map's
		// location data.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] { 123, 0, 0 })
				.setTimestamp(1).build());
		assertEquals(123f, baidu.getLocationData().direction, 0f);

		map.findViewById(R.id.more_text).performClick();
		host.idle();
		click(host, popup(host), R.id.share_location_text);
		click(host, popup(host), R.id.wechat_text); // the share-URL answer opened the platforms
		host.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000);

		// The track holds at most 12 points, so 11 gaps of 16.67 m, which is 183 m and under 300
		// m. Stopping therefore offers to end without saving, and confirming deletes the point
		// rows and leaves no flag.
		map.findViewById(R.id.stop_btn).performClick();
		host.idle();
		assertEquals("骑行距离太短，无法保存记录，是否确定结束骑行？", text(popup(host).getContentView(), R.id.tips_text));
		click(host, popup(host), R.id.ok_text);
		host.current(MainActivity.class);
		assertFalse(state.isCycling());
		assertEquals(0, db.queryCyclingData(id).size());
		assertEquals(null, db.queryCyclingFlag(id));
		host.stop();
	}

	@Test
	public void aRoadBookPointWithoutLatitudeDrawsNoRoute() throws Exception {
		// The second road-book point has no mLatitude, which leaves fewer than two usable points,
		// so the map shows a toast naming the user-data key instead of drawing a route.
		Host host = start(track(12, 30, null));
		host.server.files.put("roads/r1.json", "{\"data\":[{\"mLatitude\":\"30.5\",\"mLongitude\":\"114.3\"},{\"mLongitude\":\"114.31\"}]}".getBytes());
		CyclingWorldApplication.setUserData("mapline1", BackendServer.fileUrl("roads/r1.json"));
		host.current(MainActivity.class).findViewById(R.id.start_btn).performClick();
		host.idleFor(2000);
		host.current(CyclingDateActivity.class).findViewById(R.id.map_rl).performClick();
		host.await(() -> "mapline1路书标记点少于2！".equals(ShadowToast.getTextOfLatestToast()), 5000);
		host.stop();
	}

	@Test
	public void aRideSpeedingUpKeepsEveryFixWithoutPacing() throws Exception {
		StringBuilder sb = new StringBuilder();
		double lat = 30.5;
		// Each latitude is advanced by that point's own speed before it is written, so the first
		// line is already one step north of 30.5.
		for (double kmh : new double[] { 18.5, 20, 21.5, 23 }) // 0.2 m/s² at a fix every 2 s: no fix is too sudden
			sb.append(lat += kmh / 3.6 * 2 / 111195.08).append(", 114.3, 20, ").append(kmh).append('\n');
		File f = File.createTempFile("track", ".txt");
		Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		Host host = start(f);
		host.current(MainActivity.class).findViewById(R.id.start_btn).performClick();
		host.idleFor(6000); // the looper's clock alone
		assertEquals(4, new SQLiteDataHelper(host.app).queryCyclingData(new CyclingStateHelper(host.app).getLastCyclingId()).size());
		// All four points are kept as rows. The 20.75 shown equals the mean of the four reported
		// speeds, (18.5+20+21.5+23)/4.
		assertEquals("20.75", text(host.current(CyclingDateActivity.class), R.id.nowSpeed));
		host.stop();
	}

	private static File gallery(int images) throws Exception {
		// Writes blank 60x40 PNGs named p0.png, p1.png and so on, and names the directory in the
		// picker's property; the tests below get these files back from the picker as its defaults.
		File dir = Files.createTempDirectory("gallery").toFile();
		for (int i = 0; i < images; i++)
			ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "p" + i + ".png"));
		System.setProperty(MultiImageSelectorActivity.GALLERY_PROPERTY, dir.getPath());
		return dir;
	}

	@Test
	public void stopAndFinishARide() throws Exception {
		// 16 points at 40 km/h leave 15 gaps of 22.22 m, about 333 m, which is past the 300 m
		// needed to save. The address column becomes the finish screen's location text.
		Host host = start(track(16, 40, "光谷广场")); // 22.2 m a fix: 333 m
		File photos = gallery(2);
		assertEquals("您确定要结束本段骑行记录？", rideAndStop(host, 16));
		host.await(() -> host.current() instanceof FinishCyclingActivity, 5000);
		FinishCyclingActivity finish = host.current(FinishCyclingActivity.class);
		host.idle();
		// 333.3 m is shown as 0.33 km. The altitude profile gives 8 m up and 7 m down.
		assertEquals("0.33", text(finish, R.id.mDistance));
		assertEquals("40.00", text(finish, R.id.mSpeed));
		assertEquals("40.00", text(finish, R.id.mMaxSpeed));
		assertEquals("8.00", text(finish, R.id.mUp));
		assertEquals("7.00", text(finish, R.id.mDown));
		assertTrue(text(finish, R.id.timeduring_text).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("光谷广场", text(finish, R.id.location_text));
		// All 16 points form the finish map's track, which is drawn before its A and C markers.
		assertEquals(16, ((Polyline) overlays(finish).get(0)).getPoints().size());
		assertEquals(3, overlays(finish).size()); // the track with its A and C markers
		// The ride data is written as a single CYC_DATA_ file under DATA in the base path.
		File[] files = new File(CyclingWorldApplication.basePath, "DATA").listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().startsWith("CYC_DATA_"));
		// The map snapshot is saved as a jpg in tmp about 3 s after the track is drawn, hence 3.1
		// s of looper time.
		host.idleFor(3100);
		assertEquals(1, new File(CyclingWorldApplication.basePath, "tmp").listFiles((d, n) -> n.endsWith(".jpg")).length);

		// signed out: the mood is locked and sign-in is offered
		assertFalse(((EditText) finish.findViewById(R.id.input_edit)).isEnabled());
		// Signing in from the finish screen: the member is added only once the login screen is
		// open. settle then lets the login complete and the same FinishCyclingActivity return with
		// the mood field enabled.
		finish.findViewById(R.id.login_button).performClick();
		host.idle();
		host.server.addMember("13800000009", "rider", "secret88");
		LoginActivity login = host.current(LoginActivity.class);
		((EditText) login.findViewById(R.id.user_edittext)).setText("13800000009");
		((EditText) login.findViewById(R.id.password_edittext)).setText("secret88");
		login.findViewById(R.id.login_button).performClick();
		host.settle();
		assertTrue(host.current(FinishCyclingActivity.class) == finish);
		EditText mood = (EditText) finish.findViewById(R.id.input_edit);
		assertTrue(mood.isEnabled());
		mood.setText("好天气");
		AdapterView<?> grid = (AdapterView<?>) finish.findViewById(R.id.img_grid);
		// On an empty grid the only cell is the add cell at position 0. The picker returns both
		// gallery images, so the adapter holds two photos plus the add cell.
		grid.performItemClick(null, 0, 0); // the add cell
		host.idle();
		assertEquals(3, grid.getAdapter().getCount());
		// Position 2 is the add cell once two photos are in. Choosing the same two again keeps the
		// count at 3, with no duplicates.
		grid.performItemClick(null, 2, 2); // again: the picker comes back with the same two, its defaults
		host.idle();
		assertEquals(3, grid.getAdapter().getCount());
		finish.findViewById(R.id.ok_button).performClick();
		host.idle();

		String memberId = CyclingWorldApplication.getUserData("memberId");
		SQLiteDataHelper db = new SQLiteDataHelper(host.app);
		// Flags are looked up by the member id saved at login, which ties the saved ride to that
		// member.
		List<CyclingFlag> flags = db.queryCyclingFlags(memberId);
		assertEquals(1, flags.size());
		java.util.HashMap<String, String> row = db.queryCyclingMood(memberId, flags.get(0).mCyclingId);
		assertEquals("好天气", row.get("mood"));
		// image_path joins the chosen paths, each followed by a comma, so the stored string ends
		// with one.
		assertEquals(new File(photos, "p0.png").getPath() + "," + new File(photos, "p1.png").getPath() + ",", row.get("image_path"));
		assertTrue(new File(row.get("thumb")).isFile());
		// Accepting the road-book offer opens SaveRoadsBookActivity with all 16 points in the line
		// extra.
		click(host, popup(host), R.id.roadok_text);
		SaveRoadsBookActivity book = host.current(SaveRoadsBookActivity.class);
		assertEquals(16, book.getIntent().getParcelableArrayListExtra("line").size());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld()); // the stop let the CPU sleep
		assertTrue(shadowOf(host.service(CyclingWorldService.GrayInnerService.class)).isStoppedBySelf());
		host.stop();
	}

	@Test
	public void backgroundKeepsTheRideAndExitDiscardsIt() throws Exception {
		// 30 points keep positions arriving while the app is in the background.
		Host host = start(track(30, 30, null));
		host.current(MainActivity.class).findViewById(R.id.start_btn).performClick();
		host.idleFor(6000);
		host.current(CyclingDateActivity.class).findViewById(R.id.close_rl).performClick();
		host.idle();
		// Back, after the dashboard is closed, opens the exit-or-background popup. OK keeps
		// recording and sends a home intent, which shows up last in host.outside.
		host.back();
		assertEquals("是否选择退出？选择退出将停止记录，选择后台将持续记录。", text(popup(host).getContentView(), R.id.tips_text));
		click(host, popup(host), R.id.ok_text); // 后台
		assertEquals(Intent.CATEGORY_HOME, host.outside.get(host.outside.size() - 1).getCategories().iterator().next());
		// Three more points arrive, at 8, 10 and 12 s, seven in all: six gaps of 16.67 m make the
		// 100.00 m checked after coming back.
		host.idleFor(6000);
		CyclingWorldService service = host.service(CyclingWorldService.class);
		// The content intent of the foreground notification brings the dashboard back.
		shadowOf(service).getLastForegroundNotification().contentIntent.send(); // the user comes back through "骑行进行中"
		host.idle();
		assertEquals("100.00m", text(host.current(CyclingDateActivity.class), R.id.totalDistance));
		long id = new CyclingStateHelper(host.app).getLastCyclingId();
		assertEquals(7, new SQLiteDataHelper(host.app).queryCyclingData(id).size());

		Thread.sleep(2100); // the timer counts these seconds
		host.idle();
		String counted = text(host.current(CyclingDateActivity.class), R.id.totalTime);
		host.current(CyclingDateActivity.class).findViewById(R.id.close_rl).performClick();
		host.idle();
		host.back();
		// Cancel exits: the activity stack empties, the ride state is cleared, and the ride's rows
		// and flag are deleted.
		click(host, popup(host), R.id.cancle_text); // 退出
		assertEquals(null, host.current());
		assertFalse(new CyclingStateHelper(host.app).isCycling());
		assertEquals(0, new SQLiteDataHelper(host.app).queryCyclingData(id).size());
		assertEquals(null, new SQLiteDataHelper(host.app).queryCyclingFlag(id));

		host.launcher(); // the next ride counts its own time
		host.current(MainActivity.class).findViewById(R.id.start_btn).performClick();
		host.idle();
		// Both times are fixed-width HH:mm:ss strings, so string order is time order. A new ride
		// shows less than the counted time because its timer starts over.
		assertTrue(text(host.current(CyclingDateActivity.class), R.id.totalTime).compareTo(counted) < 0);
		host.current(CyclingDateActivity.class).findViewById(R.id.stop_btn).performClick();
		host.idle();
		// The new ride is stopped and confirmed so it does not outlive the test.
		click(host, popup(host), R.id.ok_text);
		host.stop();
	}

	@Test
	public void aServiceCreatedAgainResumesTheRideAndAStopWithoutARideDoesNothing() throws Exception {
		Host host = start(track(30, 30, null));
		// The stop broadcast arrives before any ride exists, and the ride started right after it
		// still records.
		host.app.sendBroadcast(new Intent(CyclingWorldService.ACTION_LOCATION_STOP)); // no ride yet
		host.idle();
		host.current(MainActivity.class).findViewById(R.id.start_btn).performClick();
		host.idleFor(6000);
		// A second service instance built from scratch reads back the four points of the ongoing
		// ride, as a restarted service would.
		ServiceController<CyclingWorldService> again = Robolectric.buildService(CyclingWorldService.class).create(); // as after a kill
		assertEquals(4, again.get().getCyclingDatas().size());
		again.destroy();
		host.stop();
	}

	/** Rides and stops at 300 m or more; on the finish screen the mood, then OK, leaving the road-book offer. */
	private static FinishCyclingActivity finishRide(Host host, String mood, boolean snapshot, boolean photo, boolean roadBook)
			throws InterruptedException {
		// Each call rides the next 16 points of the track, so a 34-point track is enough for two
		// such rides.
		rideAndStop(host, 16);
		host.await(() -> host.current() instanceof FinishCyclingActivity, 5000);
		FinishCyclingActivity finish = host.current(FinishCyclingActivity.class);
		File tmp = new File(CyclingWorldApplication.basePath, "tmp");
		// With snapshot true, this waits in 100 ms looper steps with short real sleeps, for at
		// most 100 rounds, until a jpg appears in tmp. With false, OK is pressed before any
		// snapshot exists.
		for (int i = 0; snapshot && i < 100 && tmp.list((dir, name) -> name.endsWith(".jpg")).length == 0; i++) {
			host.idleFor(100); // the snapshot is taken 3 s after the track is drawn, which a loaded machine may delay
			Thread.sleep(10);
		}
		((EditText) finish.findViewById(R.id.input_edit)).setText(mood);
		// On an empty grid position 0 is the add cell, and the picker returns the single gallery
		// image.
		if (photo)
			((AdapterView<?>) finish.findViewById(R.id.img_grid)).performItemClick(null, 0, 0);
		if (roadBook)
			finish.findViewById(R.id.roadbook_check).performClick();
		host.idle();
		finish.findViewById(R.id.ok_button).performClick();
		host.idle();
		// Declining the road-book offer is the last step on the finish screen.
		click(host, popup(host), R.id.roadcancle_text); // back on the main screen, which starts the upload
		return finish;
	}

	@Test
	public void uploadGivesEachRideToTheMember() throws Exception {
		Host host = start(track(34, 40, null));
		String memberId = signIn(host);
		gallery(1);
		SQLiteDataHelper db = new SQLiteDataHelper(host.app);
		host.server.advance(7200); // the sign-in has expired: the upload is refused and the ride stays on the phone
		finishRide(host, "第一段", true, true, false);
		Thread.sleep(300);
		host.settle();
		assertEquals(0, host.server.rides.size());
		assertEquals(1, db.queryCyclingFlags(memberId).size());
		// The flag's file path points at the ride JSON still on the phone; it is read now so it
		// can be compared with what is uploaded later.
		File file = new File(db.queryCyclingFlags(memberId).get(0).mFilePath);
		JSONObject local = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		// Moving the server clock back makes the tokens valid again. Both rides then reach the
		// server, including the first one that stayed on the phone, and the local flags empty out.
		host.server.advance(-7200);
		finishRide(host, "第二段", false, false, true); // OK before the map snapshot, no photos, a road book wanted
		host.await(() -> host.server.rides.size() == 2, 10000);
		host.await(() -> db.queryCyclingFlags(memberId).isEmpty(), 5000);

		JSONObject first = host.server.rides.get(0), second = host.server.rides.get(1);
		assertEquals(memberId, first.getString("memberId"));
		assertEquals("第一段", first.getString("description"));
		assertEquals(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
				new String(host.server.files.get(first.getString("brTrack")), StandardCharsets.UTF_8));
		assertTrue(host.server.files.containsKey(first.getString("thumbIcon")));
		JSONArray photos = new JSONArray(first.getString("photos"));
		assertEquals(1, photos.length());
		assertTrue(host.server.files.containsKey(photos.getString(0)));
		// bikeH is the ride's seconds divided by 3600, passed through BigDecimal of the double;
		// for example, 3600 s gives "1". sumKm is metres divided by 1000 in the same way, and
		// bikeSecond is the TimeUtils format of the seconds.
		assertEquals(new java.math.BigDecimal(local.getLong("time") / 3600.0).toString(), first.getString("bikeH"));
		assertEquals(TimeUtils.formatTime(local.getLong("time")), first.getString("bikeSecond"));
		assertEquals(new java.math.BigDecimal(local.getDouble("totalDistance") / 1000.0).toString(), first.getString("sumKm"));
		assertTrue(local.getDouble("totalDistance") >= 300);
		// isGenRoute is 2 when no road book was wanted and 1 when the box was ticked, as the
		// second ride shows.
		assertEquals("2", first.getString("isGenRoute"));

		assertEquals("第二段", second.getString("description"));
		assertFalse(second.has("photos"));
		// The second ride, whose OK came before any snapshot, carries this fixed icon name.
		assertEquals("1461374321.png", second.getString("thumbIcon"));
		assertEquals("1", second.getString("isGenRoute"));
		host.stop();
	}
}
