/*
 * Drives account and start-up flows through the UI against the in-process host and backend: update
 * offers, sign-up, sign-in, password reset and form checks. The static helpers type, tap, signIn,
 * popup and click are shared with other test classes. tap settles the host after each click so the
 * next screen is current, while type only sets text ahead of the tap that submits it. Every test
 * starts its own Host and stops it at the end, and skipGuide marks the guide as seen first so the
 * app opens on the main screen.
 */
package com.lanlalor.cyclingworld.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.host.Host;
import com.lanlalor.cyclingworld.server.BackendServer.Member;
import com.lanlalor.cyclingworld.sqlite.CyclingStateHelper;
import com.lanlalor.cyclingworld.until.NumberProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void skipGuide() {
		// commit() writes synchronously, so the flag is already stored when Host.start reads it.
		CyclingWorldApplication.sp.edit().putString("FIRST_INTO", "1").commit();
	}

	/**
	 * Only sets the text and does not settle, because nothing runs until a later tap submits the
	 * form.
	 */
	public static void type(Host host, int id, String text) {
		((TextView) host.current().findViewById(id)).setText(text);
	}

	/**
	 * Settling after the click lets requests and screen changes finish, so the next host.current()
	 * lookup finds the screen that the click leads to.
	 */
	public static void tap(Host host, int id) {
		host.current().findViewById(id).performClick();
		host.settle();
	}

	/** Signs in through the Mine tab's LoginActivity, as a user would. */
	public static void signIn(Host host, String loginName, String password) {
		// Expects to be signed out, so that the Mine tab opens LoginActivity. It does not check
		// the outcome; callers assert success or failure themselves.
		tap(host, R.id.tab5_btn);
		type(host, R.id.user_edittext, loginName);
		type(host, R.id.password_edittext, password);
		tap(host, R.id.login_button);
	}

	public static PopupWindow popup(Host host) {
		// The most recent popup the application showed, as recorded by Robolectric; update offers,
		// progress and confirmations are all read this way.
		return shadowOf(host.app).getLatestPopupWindow();
	}

	public static void click(PopupWindow popup, int id) {
		popup.getContentView().findViewById(id).performClick();
	}

	@Test
	public void mainScreenOffersTheUpdateDownloadsItAndBackAsksToLeaveOrKeepRecording() throws Exception {
		// Raising the served versionCode to 2 before start makes the app find a newer version and
		// show the update offer.
		Host host = Host.start(server -> server.data.getJSONObject("version").put("versionCode", "2"));
		host.settle();
		MainActivity main = host.current(MainActivity.class);
		PopupWindow offer = popup(host);
		assertEquals("检测到新版本，是否现在更新？", ((TextView) offer.getContentView().findViewById(R.id.tips_text)).getText());
		// The number of outside intents before accepting, so the install intent is the one at
		// index before once the download ends.
		int before = host.outside.size();
		click(offer, R.id.ok_text);
		host.await(() -> host.outside.size() > before, 10000);
		NumberProgressBar bar = (NumberProgressBar) popup(host).getContentView().findViewById(R.id.numberbar);
		assertEquals(100, bar.getProgress());
		Intent install = host.outside.get(before);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file named in the install intent must match, byte for byte, the apk that the server
		// serves.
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
		// Keeping the ride sends a HOME-category intent out of the app instead of finishing it.
		assertEquals(Intent.CATEGORY_HOME, host.outside.get(host.outside.size() - 1).getCategories().iterator().next());
		assertTrue(new CyclingStateHelper(main).isCycling());
		host.back();
		click(popup(host), R.id.cancle_text); // 退出: the ride is discarded and the app closes
		host.idle();
		assertFalse(new CyclingStateHelper(main).isCycling());
		// Choosing to quit both clears the cycling state and finishes MainActivity.
		assertTrue(main.isFinishing());
		host.stop();
	}

	@Test
	public void signUpReadsTheAgreementCountsDownTheCodeAndSignsTheNewMemberIn() throws Exception {
		Host host = Host.start();
		tap(host, R.id.tab5_btn);
		tap(host, R.id.register_text);
		tap(host, R.id.user_books_text);
		WebView page = (WebView) host.current(UserBooksActivity.class).findViewById(R.id.webview);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("用户协议"));
		host.back();
		type(host, R.id.mobile_edittext, "13800000001");
		tap(host, R.id.getcode_button);
		TextView getcode = (TextView) host.current(RegisterActivity.class).findViewById(R.id.getcode_button);
		// The countdown starts at 60 seconds and disables the button; idling 61000 ms runs it past
		// zero, so the button reads 重发验证码.
		assertEquals("60S后重新发送", getcode.getText());
		assertFalse(getcode.isEnabled());
		host.idleFor(61000);
		assertEquals("重发验证码", getcode.getText());
		type(host, R.id.username_edittext, "骑手小王");
		// The code is read from the server's record of the last SMS sent to this number, so only a
		// code the server really issued is used.
		type(host, R.id.code_edittext, host.server.lastSms.get("13800000001"));
		type(host, R.id.password_edittext, "ride2016");
		tap(host, R.id.register_button);
		assertTrue(ShadowToast.showedToast("注册成功"));
		host.current(MainActivity.class);
		Member m = host.server.byMobile("13800000001");
		assertEquals("骑手小王", m.name);
		assertEquals(m.id, CyclingWorldApplication.getUserData("memberId"));
		assertEquals("骑手小王", CyclingWorldApplication.getUserData("loginName"));
		// The stored access token resolves on the server to the new member, which proves that the
		// session belongs to them.
		assertEquals(m.id, host.server.memberOf(CyclingWorldApplication.getUserData("access_token")).id);
		host.stop();
	}

	@Test
	public void signInByNameStoresTheSessionAndClosesBackToTheMainScreen() throws Exception {
		Host host = Host.start();
		Member m = host.server.addMember("13800000002", "老张", "pass1234");
		// With the wrong password the app shows an error and stays on the login screen, so the
		// next type and tap work on the same form.
		signIn(host, "老张", "wrong123");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		type(host, R.id.password_edittext, "pass1234");
		tap(host, R.id.login_button);
		host.current(MainActivity.class);
		assertEquals(m.id, CyclingWorldApplication.getUserData("memberId"));
		assertEquals("老张", CyclingWorldApplication.getUserData("loginName"));
		assertEquals("pass1234", CyclingWorldApplication.getUserData("password"));
		assertEquals(m.id, host.server.memberOf(CyclingWorldApplication.getUserData("access_token")).id);
		// Sign-in also registers a push alias; the first JPushHelper log line records whether it
		// succeeded.
		assertTrue(ShadowLog.getLogsForTag("JPushHelper").get(0).msg.contains("alias success"));
		host.stop();
	}

	@Test
	public void aForcedUpdateHasOnlyItsUpdateButtonAndNoCancel() throws Exception {
		// With levelType also set to 2, the offer demands the update and has only iknow_text to
		// accept it.
		Host host = Host.start(server -> server.data.getJSONObject("version").put("versionCode", "2").put("levelType", "2"));
		host.settle();
		PopupWindow must = popup(host);
		assertEquals("检测到新版本，如需正常使用，请立即更新！", ((TextView) must.getContentView().findViewById(R.id.tips_text)).getText());
		click(must, R.id.iknow_text);
		assertEquals(View.GONE, popup(host).getContentView().findViewById(R.id.cancel_btn).getVisibility());
		// Waits up to 10000 ms for an outgoing intent that carries a MIME type, which here means
		// the install intent after the download.
		host.await(() -> !host.outside.isEmpty() && host.outside.get(host.outside.size() - 1).getType() != null, 10000);
		host.stop();
	}

	@Test
	public void aForgottenPasswordIsResetByCodeAndTheMobileIsFilledInToSignIn() throws Exception {
		Host host = Host.start();
		Member m = host.server.addMember("13800000003", "阿梅", "old12345");
		tap(host, R.id.tab5_btn);
		tap(host, R.id.forget_password_text);
		type(host, R.id.mobile_edittext, "13800000003");
		tap(host, R.id.getcode_button);
		type(host, R.id.code_edittext, host.server.lastSms.get("13800000003"));
		type(host, R.id.password_edittext, "new12345");
		tap(host, R.id.save_button);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		// The reset changes the password held by the server-side member object itself.
		assertEquals("new12345", m.password);
		LoginActivity login = host.current(LoginActivity.class);
		// After the reset, LoginActivity opens with the mobile number already filled in.
		assertEquals("13800000003", ((TextView) login.findViewById(R.id.user_edittext)).getText().toString());
		type(host, R.id.password_edittext, "new12345");
		tap(host, R.id.login_button);
		host.current(MainActivity.class);
		assertEquals(m.id, CyclingWorldApplication.getUserData("memberId"));
		host.stop();
	}

	@Test
	public void aBadFormIsStoppedBeforeAnyRequestAndAWrongCodeIsRefused() throws Exception {
		Host host = Host.start();
		tap(host, R.id.tab5_btn);
		tap(host, R.id.register_text);
		// Ten digits fail the format check, so no code is requested.
		type(host, R.id.mobile_edittext, "1380000000");
		tap(host, R.id.getcode_button);
		assertEquals("手机号码格式错误，请重新输入", ShadowToast.getTextOfLatestToast());
		type(host, R.id.mobile_edittext, "13800000004");
		type(host, R.id.code_edittext, "123456");
		// Each row holds a name, a password and the toast it must give. The first four fail on
		// name length, password length or a password that is not both letters and digits; the last
		// passes those checks and is refused for its code, which the server never issued.
		String[][] forms = { { "王", "ride2016", "用户名不能少于2个字符！" }, { "小王", "ride201", "密码不能少于8个字符！" },
				{ "小王", "ridewell", "密码必须为数字和字母组合！" }, { "小王", "20162016", "密码必须为数字和字母组合！" },
				{ "小王", "ride2016", "验证码错误" } };
		for (String[] form : forms) {
			type(host, R.id.username_edittext, form[0]);
			type(host, R.id.password_edittext, form[1]);
			tap(host, R.id.register_button);
			assertEquals(form[2], ShadowToast.getTextOfLatestToast());
		}
		// No SMS was sent and no member was created, so every rejection stopped before
		// registration.
		assertTrue(host.server.lastSms.isEmpty());
		assertTrue(host.server.members.isEmpty());
		host.current(RegisterActivity.class);
		host.stop();
	}
}
