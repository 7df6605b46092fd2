package com.lanlalor.cyclingworld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.host.Host;
import com.lanlalor.cyclingworld.server.BackendServer;
import com.lanlalor.cyclingworld.server.BackendServer.Member;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;

/** Riders, their rides (stored as bikeriding/save.do keeps them) and the steps the ride-feed tests repeat. */
public final class RideFixtures {
	/**
	 * Static, so ride ids keep counting across tests in one JVM and never repeat there; the first
	 * ride is 501.
	 */
	private static int nextRide = 500;

	/** The app started past its guide. */
	public static Host start() throws Exception {
		// Must be set before Host.start, else the guide screen opens first (see StartTest).
		CyclingWorldApplication.setUserData("FIRST_INTO", "1");
		return Host.start();
	}

	/** A rider registered on the server (password secret123). */
	public static Member rider(Host host, String mobile, String name) {
		return host.server.addMember(mobile, name, "secret123");
	}

	/** Signs in as the rider from the Mine tab, as a user would. */
	public static void signIn(Host host, Member m) {
		// When signed out, the Mine tab opens LoginActivity, which the next lines fill in.
		host.current(MainActivity.class).findViewById(R.id.tab5_btn).performClick();
		host.idle();
		LoginActivity login = host.current(LoginActivity.class);
		((EditText) login.findViewById(R.id.user_edittext)).setText(m.mobile);
		((EditText) login.findViewById(R.id.password_edittext)).setText("secret123");
		login.findViewById(R.id.login_button).performClick();
		host.settle();
		// Fails unless a successful sign-in closed the login screen.
		host.current(MainActivity.class);
	}

	/** Opens an entry of the Mine tab. */
	public static void mine(Host host, int entry) {
		MainActivity main = host.current(MainActivity.class);
		main.findViewById(R.id.tab5_btn).performClick();
		host.settle();
		main.findViewById(entry).performClick();
		host.settle();
	}

	/** A POST to api/v1/path with the member's token: the app's own when they are signed in here, else a sign-in on
	 *  another phone. Answers the JSON. */
	public static JSONObject post(Host host, Member m, String path, String... keyValues) throws Exception {
		// Reuses the app's own token when this member is signed in here. A server sign-in issues a
		// new token, which the app treats as a sign-in on another device (see SessionJobsTest).
		String token = m.id.equals(CyclingWorldApplication.getUserData("memberId"))
				? CyclingWorldApplication.getUserData("access_token") : host.server.signIn(m).getString("access_token");
		StringBuilder body = new StringBuilder("access_token=" + token);
		// keyValues alternate key and value; an odd count throws. Values go out as given, with no
		// URL encoding.
		for (int i = 0; i < keyValues.length; i += 2)
			body.append('&').append(keyValues[i]).append('=').append(keyValues[i + 1]);
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + host.server.port() + "/bike/api/v1/" + path)
				.openConnection(Proxy.NO_PROXY);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// The \A delimiter reads the whole body as one token; an empty body throws
			// NoSuchElementException.
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	/** A ride of the member from start to end ("yyyy-MM-dd HH:mm:ss"), its 3-point track file stored at brTrack. */
	public static JSONObject ride(BackendServer server, Member m, String start, String end, String km, String description,
			String... photoKeys) throws Exception {
		// For example, the first ride gets id 501 and the track key CyclingWorld_501_Cyclings.
		String id = String.valueOf(++nextRide), track = "CyclingWorld_" + id + "_Cyclings";
		JSONArray photos = new JSONArray();
		for (String key : photoKeys)
			photos.put(key);
		// createTime equals end. With no photos the field is an empty string, not "[]". bikeTime
		// takes month to minute from each end, so 2016-05-01 08:00:00 to 09:30:00 gives "05-01
		// 08:00-05-01 09:30".
		JSONObject ride = BackendServer.json("rideId", id, "memberId", m.id, "createTime", end, "startTime", start,
				"endTime", end, "sumKm", km, "sumH", "1.5", "bikeH", "0", "bikeSecond", "01:20:00", "avgSpeed", "15.0",
				"maxSpeed", "32.5", "accUp", "120.0", "accDown", "110.0", "bikePosition", "西湖区", "description", description,
				"thumbIcon", "CyclingWorld_" + id + "_CyclingsPhoto", "brTrack", track, "isGenRoute", "1",
				"photos", photos.length() == 0 ? "" : photos.toString(),
				"bikeTime", start.substring(5, 16) + "-" + end.substring(5, 16));
		// Always three points, which the detail test expects to see drawn as a 3-point polyline.
		server.files.put(track, ("{\"cyclingId\":" + id + ",\"data\":[{\"latitude\":30.25,\"longitude\":120.15},"
				+ "{\"latitude\":30.26,\"longitude\":120.16},{\"latitude\":30.27,\"longitude\":120.18}]}")
				.getBytes(StandardCharsets.UTF_8));
		server.rides.add(ride);
		return ride;
	}

	/** The text of a view on a screen (an Activity) or in a row. */
	public static String text(Object on, int id) {
		// Anything other than a View must be an Activity, else this throws ClassCastException.
		View v = on instanceof View ? (View) on : ((Activity) on).getWindow().getDecorView();
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Scrolls a feed to a ride (child -1) or one of its comments and gives that row. */
	public static View row(Host host, ExpandableListView list, int group, int child) {
		// The flat position counts the header and every expanded row above this one, so it depends
		// on which groups are expanded.
		int flat = list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child));
		return item(host, list, flat);
	}

	/** The list's row at position (the pull-down header is row 0), scrolled into view. */
	public static View item(Host host, ListView list, int position) {
		// setSelection only takes effect after layout, hence the idle. Children are indexed from
		// the first visible row.
		list.setSelection(position);
		host.idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Scrolls down to the "load more" row and taps it. */
	public static void loadMore(Host host, ListView list) {
		// The "load more" footer is always the last row of the list.
		View footer = item(host, list, list.getCount() - 1);
		footer.performClick();
		host.settle();
	}

	/** From now on the server leaves out of the answers of api/v1/path the named fields and any empty list. */
	public static void leftOut(Host host, String path, String... fields) {
		// Wraps the endpoint as currently registered, so calls stack. The path must already be
		// registered, and its answer must be a JSONObject.
		BackendServer.Endpoint e = host.server.endpoints.get("api/v1/" + path);
		host.server.endpoints.put("api/v1/" + path, r -> {
			JSONObject datas = (JSONObject) e.call(r);
			JSONArray names = datas.names();
			for (int i = 0; i < names.length(); i++) {
				String name = names.getString(i);
				// && binds tighter than ||: a field goes if it is named, or if it is an empty JSON
				// array.
				if (Arrays.asList(fields).contains(name) || datas.optJSONArray(name) != null && datas.getJSONArray(name).length() == 0)
					datas.remove(name);
			}
			return datas;
		});
	}

	/** Taps the view, types in the comment box that opens and sends it. */
	public static void comment(Host host, View tap, String text) throws InterruptedException {
		tap.performClick();
		host.idle();
		Thread.sleep(300); // the screen puts the keyboard up 200 ms later
		// The latest popup is the comment box that the tap opened.
		PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.input_edit)).setText(text);
		popup.getContentView().findViewById(R.id.send_btn).performClick();
		host.settle();
	}
}
