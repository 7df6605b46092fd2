/*
 * Robolectric tests of the settings screen against the in-process backend from Host, which each
 * test starts after marking the guide as seen. settings() signs a member in through the login
 * screen, as a user would, and then opens settings; the popup helpers read the tips text of the
 * latest popup. The first test goes through offline maps, the version check with no update and
 * then with a downloaded update, feedback, about us and sign-out, checking the server's side where
 * it changes. The second signs in by storing a session and checks an older server version, empty
 * feedback and the 500-character cap.
 */
package com.lanlalor.cyclingworld.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.host.Host;
import com.lanlalor.cyclingworld.server.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	private Host host;

	@Before
	public void start() throws Exception {
		// Committed before the host starts, so the app opens past the guide.
		CyclingWorldApplication.sp.edit().putString("FIRST_INTO", "1").commit();
		host = Host.start();
	}

	@After
	public void stop() {
		host.stop();
	}

	/** Signs in from the Mine tab as a user would and opens the settings. */
	private SettingActivity settings() {
		// The member must exist on the server before the login screen submits these credentials.
		host.server.addMember("13800000001", "rider", "secret1");
		host.current(MainActivity.class).findViewById(R.id.tab5_btn).performClick();
		host.idle();
		LoginActivity login = host.current(LoginActivity.class);
		((EditText) login.findViewById(R.id.user_edittext)).setText("13800000001");
		((EditText) login.findViewById(R.id.password_edittext)).setText("secret1");
		login.findViewById(R.id.login_button).performClick();
		host.settle();
		// Login returns to the main screen, so the Mine tab is tapped again to reach its settings
		// entry.
		host.current(MainActivity.class).findViewById(R.id.tab5_btn).performClick();
		host.settle();
		host.current().findViewById(R.id.setting_rl).performClick();
		host.idle();
		return host.current(SettingActivity.class);
	}

	private PopupWindow popup() {
		return shadowOf(host.app).getLatestPopupWindow();
	}

	private String popupText() {
		return ((TextView) popup().getContentView().findViewById(R.id.tips_text)).getText().toString();
	}

	@Test
	public void settingsOfflineMapsVersionFeedbackAboutUsAndSignOut() throws Exception {
		SettingActivity settings = settings();
		settings.findViewById(R.id.offline_map_rl).performClick();
		host.idle();
		ListView cities = (ListView) host.current(OfflineDemo.class).findViewById(R.id.city_list);
		assertEquals(5, cities.getAdapter().getCount());
		// Tapping the first of the five cities starts its download and says so.
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		assertEquals("开始下载离线地图：北京市", ShadowToast.getTextOfLatestToast());
		host.back();

		settings.findViewById(R.id.check_new_version_rl).performClick();
		host.settle();
		assertEquals("未检测到新版本！", popupText());
		popup().getContentView().findViewById(R.id.iknow_text).performClick();
		host.idle();
		assertFalse(popup().isShowing());

		// Raising the server's version code above the app's makes the check offer an update whose
		// download URL points to the file stored next.
		host.server.data.getJSONObject("version").put("versionCode", "2").put("versionName", "1.1")
				.put("url", BackendServer.fileUrl("app-1.1.apk"));
		// A 40000-byte file with a set first byte, so the byte-for-byte check below can tell a
		// full download from a partial or empty one.
		byte[] apk = new byte[40000];
		apk[0] = 'P';
		host.server.files.put("app-1.1.apk", apk);
		settings.findViewById(R.id.check_new_version_rl).performClick();
		host.settle();
		assertEquals("检测到新版本，是否现在更新？", popupText());
		popup().getContentView().findViewById(R.id.ok_text).performClick();
		// Counted after the confirm tap; the download runs in the background, and the install
		// intent is the first one sent out after this point.
		int before = host.outside.size();
		host.await(() -> host.outside.size() > before, 10000);
		Intent install = host.outside.get(before);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		settings.findViewById(R.id.feedback_rl).performClick();
		host.idle();
		FeedbackActivity feedback = host.current(FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.content_edittext)).setText("希望能显示海拔曲线");
		// The counter shows typed characters against the 500 limit; the text has 9.
		assertEquals("9/500", ((TextView) feedback.findViewById(R.id.num_text)).getText().toString());
		feedback.findViewById(R.id.commit_button).performClick();
		host.settle();
		assertEquals("您的反馈已提交成功，感谢你的宝贵意见！", ShadowToast.getTextOfLatestToast());
		// Entry [1] of a stored suggestion holds its text.
		assertEquals("希望能显示海拔曲线", host.server.suggestions.get(0)[1]);

		host.current(SettingActivity.class).findViewById(R.id.about_us_rl).performClick();
		host.settle();
		AboutUsActivity about = host.current(AboutUsActivity.class);
		assertEquals("4000000000", ((TextView) about.findViewById(R.id.hot_line_text)).getText().toString());
		assertEquals("service@example.com", ((TextView) about.findViewById(R.id.email_text)).getText().toString());
		host.back();

		// Kept so that, after signing out, the server can be asked about the old token.
		String token = CyclingWorldApplication.getUserData("access_token");
		settings.findViewById(R.id.login_out_rl).performClick();
		assertEquals("是否要退出登录？", popupText());
		popup().getContentView().findViewById(R.id.ok_text).performClick();
		host.settle();
		assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("", CyclingWorldApplication.getUserData("access_token"));
		MainActivity main = host.current(MainActivity.class);
		// Signing out returns to the first tab, whose tag is "0".
		assertTrue(main.findViewById(R.id.tab1_btn).isSelected());
		assertEquals("0", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		try {
			// The server must reject the old token with code 402.
			host.server.memberOf(token);
			throw new AssertionError("the server still takes the signed-out token");
		} catch (BackendServer.Fail f) {
			assertEquals("402", f.code);
		}
	}

	@Test
	public void anOlderServerVersionIsNoUpdateAndFeedbackNeedsTextAndStopsAt500() throws Exception {
		// Signs in by storing the session directly instead of using the login screen.
		JSONObject session = host.server.signIn(host.server.addMember("13800000001", "rider", "secret1"));
		CyclingWorldApplication.setUserData("access_token", session.getString("access_token"));
		CyclingWorldApplication.setUserData("expires_in", session.getString("expires_in"));
		CyclingWorldApplication.setUserData("Last_update_time", String.valueOf(System.currentTimeMillis()));
		host.current(MainActivity.class).findViewById(R.id.tab5_btn).performClick();
		host.settle();
		host.current().findViewById(R.id.setting_rl).performClick();
		host.idle();
		// A server version code below the app's counts as no update.
		host.server.data.getJSONObject("version").put("versionCode", "0");
		host.current(SettingActivity.class).findViewById(R.id.check_new_version_rl).performClick();
		host.settle();
		assertEquals("未检测到新版本！", popupText());
		popup().getContentView().findViewById(R.id.iknow_text).performClick();

		host.current().findViewById(R.id.feedback_rl).performClick();
		host.idle();
		FeedbackActivity feedback = host.current(FeedbackActivity.class);
		// With nothing typed, nothing reaches the server.
		feedback.findViewById(R.id.commit_button).performClick(); // nothing typed
		host.settle();
		assertTrue(host.server.suggestions.isEmpty());
		char[] text = new char[600];
		Arrays.fill(text, '好');
		((EditText) feedback.findViewById(R.id.content_edittext)).setText(new String(text));
		assertEquals("500/500", ((TextView) feedback.findViewById(R.id.num_text)).getText().toString());
		feedback.findViewById(R.id.commit_button).performClick();
		host.settle();
		assertEquals(500, host.server.suggestions.get(0)[1].length());
	}
}
