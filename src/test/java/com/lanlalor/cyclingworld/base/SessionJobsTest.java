/*
 * Checks how screens react to session failures from the test backend: an expired token (401), a
 * session taken over on another device (403), a logged-out token (402) and an expired refresh (404
 * or 401). Setup wraps the login, refresh and Mine-page endpoints so each call is recorded, with
 * login and refresh names going to calls and Mine-page requests to pages. It then registers and
 * signs in one member and clears calls. The tests compare these lists to prove how many refreshes
 * and re-logins happened and in what order.
 */
package com.lanlalor.cyclingworld.base;

import static com.lanlalor.cyclingworld.activity.AccountJobsTest.click;
import static com.lanlalor.cyclingworld.activity.AccountJobsTest.popup;
import static com.lanlalor.cyclingworld.activity.AccountJobsTest.signIn;
import static com.lanlalor.cyclingworld.activity.AccountJobsTest.tap;
import static com.lanlalor.cyclingworld.activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.host.Host;
import com.lanlalor.cyclingworld.mine.MyInfoActivity;
import com.lanlalor.cyclingworld.server.BackendServer;
import com.lanlalor.cyclingworld.server.BackendServer.Member;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
	private Host host;
	private Member m;
	/**
	 * calls holds the endpoint names login.do and token.do in the order they were requested; pages
	 * holds one entry per Mine-page request.
	 */
	private final List<String> calls = new ArrayList<>(), pages = new ArrayList<>();

	@Before
	public void signedIn() throws Exception {
		CyclingWorldApplication.sp.edit().putString("FIRST_INTO", "1").commit();
		host = Host.start(server -> {
			// the Mine tab's own request: when no other part of the backend answers it, the member check alone, then
			// a refusal (its page data would reach Glide.with(Fragment), which needs a newer support library)
			server.endpoints.putIfAbsent("api/v1/bikemem/main_pageinfo.do", r -> {
				r.member();
				throw BackendServer.fail("");
			});
			// Each endpoint is replaced by a lambda that records the name after the last '/' and
			// then delegates to the previous endpoint e, so answers are unchanged. Because
			// putIfAbsent runs first, main_pageinfo.do always has an endpoint to wrap.
			for (String path : new String[] { "api/v1/bikemem/login.do", "api/v1/refresh/token.do", "api/v1/bikemem/main_pageinfo.do" }) {
				BackendServer.Endpoint e = server.endpoints.get(path);
				server.endpoints.put(path, r -> {
					(path.endsWith("main_pageinfo.do") ? pages : calls).add(path.substring(path.lastIndexOf('/') + 1));
					return e.call(r);
				});
			}
		});
		m = host.server.addMember("13800000010", "阿杰", "pass1234");
		signIn(host, "13800000010", "pass1234");
		// Clearing drops the login.do from this setup sign-in; pages is not cleared here.
		calls.clear();
	}

	@Test
	public void aScreenRefreshesAnExpiredTokenAndSignsInAgainAfterAnotherDevice() throws Exception {
		tap(host, R.id.tab5_btn);
		tap(host, R.id.user_head_img);
		host.current(MyInfoActivity.class);
		String token = CyclingWorldApplication.getUserData("access_token");
		// Moving the server clock forward by expiresIn makes the app's current access token
		// expire.
		host.server.advance(host.server.expiresIn); // 401: refreshed, then the save runs again
		type(host, R.id.realname_edit, "王杰");
		tap(host, R.id.save_button);
		// Exactly one refresh and no login means the app recovered from 401 by refreshing alone.
		assertEquals("[token.do]", calls.toString());
		assertNotEquals(token, CyclingWorldApplication.getUserData("access_token"));
		assertEquals("王杰", m.info.getString("Realname"));
		host.current(MainActivity.class);

		tap(host, R.id.user_head_img);
		// A server-side sign-in for the same member supersedes the app's token, so its next
		// request gets 403.
		host.server.signIn(m); // 403: signed in on another device
		type(host, R.id.idcard_edit, "110101199001011234");
		tap(host, R.id.save_button);
		PopupWindow notice = popup(host);
		assertTrue(notice.isShowing());
		assertTrue(((TextView) notice.getContentView().findViewById(R.id.tips_text)).getText().toString().startsWith("下线通知"));
		click(notice, R.id.ok_text); // 重新登录 with the stored credentials, then the save runs again
		host.settle();
		// login.do is added after token.do because re-login uses the stored credentials.
		assertEquals("[token.do, login.do]", calls.toString());
		assertEquals("110101199001011234", m.info.getString("idcard"));
		host.current(MainActivity.class);

		tap(host, R.id.user_head_img);
		host.server.signIn(m);
		tap(host, R.id.save_button);
		click(popup(host), R.id.cancle_text); // 退出: signed out here too
		host.idle();
		// Quitting from the notice empties both the stored token and the stored password.
		assertEquals("", CyclingWorldApplication.getUserData("access_token"));
		assertEquals("", CyclingWorldApplication.getUserData("password"));
		host.current(LoginActivity.class);
		host.stop();
	}

	@Test
	public void aSignedOutOrExpiredSessionLeadsToSignInWhoseCloseSignsOutLocally() throws Exception {
		tap(host, R.id.tab5_btn);
		tap(host, R.id.user_head_img);
		host.server.logout(CyclingWorldApplication.getUserData("access_token")); // 402
		tap(host, R.id.save_button);
		// Closing the sign-in screen that the 402 opened signs out locally: token and memberId
		// become empty and the main screen returns to its first tab.
		tap(host, R.id.close_rl);
		assertEquals("", CyclingWorldApplication.getUserData("access_token"));
		assertEquals("", CyclingWorldApplication.getUserData("memberId"));
		assertTrue(host.current(MainActivity.class).findViewById(R.id.tab1_btn).isSelected());

		signIn(host, "13800000010", "pass1234");
		tap(host, R.id.tab5_btn);
		tap(host, R.id.user_head_img);
		// Advancing by refreshExpiresIn expires the refresh token as well, so the refresh that
		// follows the 401 fails.
		host.server.advance(host.server.refreshExpiresIn); // 401, then the refresh answers 404
		tap(host, R.id.save_button);
		// login.do comes from this test's second sign-in, which happened after the setup cleared
		// calls.
		assertEquals("[login.do, token.do]", calls.toString());
		assertTrue(ShadowToast.showedToast("帐号已过期，请重新登录"));
		host.current(LoginActivity.class);
		host.stop();
	}

	@Test
	public void theMineTabRefreshesAnExpiredTokenOnceAndSignsInAgainAfterAnotherDevice() throws Exception {
		tap(host, R.id.tab5_btn);
		assertEquals(1, pages.size());
		host.server.advance(host.server.expiresIn); // 401: one refresh, then the tab's request again
		tap(host, R.id.tab3_btn); // away to a tab that asks nothing of the member (the cycling tab asks for the totals)
		tap(host, R.id.tab5_btn);
		assertEquals("[token.do]", calls.toString());
		// Three page requests: the first opening, the one refused with 401, and its retry after
		// the refresh.
		assertEquals(3, pages.size());
		host.server.signIn(m); // 403
		tap(host, R.id.tab3_btn);
		tap(host, R.id.tab5_btn);
		click(popup(host), R.id.ok_text); // 重新登录
		host.settle();
		assertEquals("[token.do, login.do]", calls.toString());
		// Two more page requests: the one refused with 403 and its retry after re-login.
		assertEquals(5, pages.size());
		assertEquals(m.id, host.server.memberOf(CyclingWorldApplication.getUserData("access_token")).id);
		host.current(MainActivity.class);
		host.stop();
	}
	@Test
	public void aRefreshRefusedAsExpiredLeadsToSignInWithoutAnotherRefresh() throws Exception {
		// The refresh endpoint now answers 401 itself; a single token.do in calls shows that the
		// app goes to sign-in instead of refreshing again.
		host.server.endpoints.put("api/v1/refresh/token.do", r -> {
			calls.add("token.do");
			throw new BackendServer.Fail("401", "登录已过期");
		});
		tap(host, R.id.tab5_btn);
		tap(host, R.id.user_head_img);
		host.server.advance(host.server.expiresIn); // 401, and the refresh answers 401 too
		tap(host, R.id.save_button);
		assertEquals("[token.do]", calls.toString());
		host.current(LoginActivity.class);
		host.stop();
	}
}
