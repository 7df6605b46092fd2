/*
 * Checks the community tab's web page end to end. The URL the WebView loaded is fetched over HTTP
 * to check the rendered ride line and the obj.login() hook. Then the JavaScript interface
 * registered as "obj" is called directly, as the page would call it. Signed out, getUserInfo and
 * isLogin both answer empty strings and isLogin opens LoginActivity. After sign-in the page
 * reloads once and getUserInfo gives the name GBK URL-encoded and the MD5 hash of the password.
 */
package com.lanlalor.cyclingworld.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.RideFixtures;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.bean.JavaScriptInterface;
import com.lanlalor.cyclingworld.host.Host;
import com.lanlalor.cyclingworld.server.BackendServer.Member;
import com.lanlalor.cyclingworld.until.DataUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

	@Test
	public void theCommunityPageIsServedAsksWhoIsSignedInOpensSignInAndReloadsAfterIt() throws Exception {
		Host host = RideFixtures.start();
		Member lin = RideFixtures.rider(host, "13900000002", "小林");
		RideFixtures.ride(host.server, lin, "2016-05-01 08:00:00", "2016-05-01 09:30:00", "21.5", "环湖");
		MainActivity main = host.current(MainActivity.class);
		main.findViewById(R.id.tab2_btn).performClick();
		host.idle();
		WebView page = (WebView) main.findViewById(R.id.webview);
		String url = shadowOf(page).getLastLoadedUrl();
		// Reading the loaded URL directly gives the HTML as served, since the web view itself
		// renders nothing under the test runner.
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) { // the page as the web view gets it
			String html = in.useDelimiter("\\A").next();
			// The line holds the name, the start time, the distance with two decimals (21.5
			// becomes 21.50km) and the description.
			assertTrue(html, html.contains("小林 2016-05-01 08:00:00 21.50km 环湖") && html.contains("obj.login()"));
		}

		JavaScriptInterface obj = (JavaScriptInterface) shadowOf(page).getJavascriptInterface("obj");
		assertEquals("", obj.getUserInfo());
		assertEquals("", obj.isLogin()); // not signed in: the page's call opens sign-in
		host.idle();
		LoginActivity login = host.current(LoginActivity.class);
		((EditText) login.findViewById(R.id.user_edittext)).setText("13900000002");
		((EditText) login.findViewById(R.id.password_edittext)).setText("secret123");
		login.findViewById(R.id.login_button).performClick();
		host.settle();
		host.current(MainActivity.class);
		// Exactly one reload shows that signing in refreshes the page so it can see the new
		// session.
		assertEquals(1, shadowOf(page).getReloadInvocations());
		JSONObject user = new JSONObject(obj.getUserInfo());
		assertEquals("小林", java.net.URLDecoder.decode(user.getString("username"), "GBK"));
		assertEquals(DataUtils.getMD5Hash("secret123"), user.getString("password"));
		host.stop();
	}
}
