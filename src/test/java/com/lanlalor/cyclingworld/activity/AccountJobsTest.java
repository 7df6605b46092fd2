package com.lanlalor.cyclingworld.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.host.Host;
import com.lanlalor.cyclingworld.sqlite.CyclingStateHelper;
import com.lanlalor.cyclingworld.until.NumberProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void skipGuide() {
		CyclingWorldApplication.sp.edit().putString("FIRST_INTO", "1").commit();
	}

	private static PopupWindow popup(Host host) {
		return shadowOf(host.app).getLatestPopupWindow();
	}

	private static void click(PopupWindow popup, int id) {
		popup.getContentView().findViewById(id).performClick();
	}

	@Test
	public void mainScreenOffersTheUpdateDownloadsItAndBackAsksToLeaveOrKeepRecording() throws Exception {
		Host host = Host.start(server -> server.data.getJSONObject("version").put("versionCode", "2"));
		host.settle();
		MainActivity main = host.current(MainActivity.class);
		PopupWindow offer = popup(host);
		assertEquals("检测到新版本，是否现在更新？", ((TextView) offer.getContentView().findViewById(R.id.tips_text)).getText());
		System.out.println("DBG outside " + host.outside + " t=" + System.currentTimeMillis());
		int before = host.outside.size();
		click(offer, R.id.ok_text);
		host.await(() -> host.outside.size() > before, 10000);
		System.out.println("DBG outside " + host.outside + " t=" + System.currentTimeMillis());
		NumberProgressBar bar = (NumberProgressBar) popup(host).getContentView().findViewById(R.id.numberbar);
		assertEquals(100, bar.getProgress());
		Intent install = host.outside.get(before);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(host.server.files.get("app-1.0.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		main.findViewById(R.id.tab5_btn).performClick(); // signed out: the Mine tab asks to sign in
		host.idle();
		assertEquals("您还尚未登录,请先登录", ShadowToast.getTextOfLatestToast());
		host.current(LoginActivity.class);
		host.back();
		assertTrue(host.current(MainActivity.class).findViewById(R.id.tab1_btn).isSelected());

		main.findViewById(R.id.start_btn).performClick(); // a ride starts, then back on the main screen
		host.idle();
		host.current().findViewById(R.id.close_rl).performClick();
		host.idle();
		host.back();
		click(popup(host), R.id.ok_text); // 后台: the ride goes on, the home screen shows
		host.idle();
		assertEquals(Intent.CATEGORY_HOME, host.outside.get(host.outside.size() - 1).getCategories().iterator().next());
		assertTrue(new CyclingStateHelper(main).isCycling());
		host.back();
		click(popup(host), R.id.cancle_text); // 退出: the ride is discarded and the app closes
		host.idle();
		assertFalse(new CyclingStateHelper(main).isCycling());
		assertTrue(main.isFinishing());
		host.stop();
	}
}
