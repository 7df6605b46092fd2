/*
 * Robolectric tests drive the signed-in user's profile screen against the simulated backend in
 * Host. The @Before method marks the first launch as done, starts the host, registers member m,
 * signs in as m, and opens the profile screen from the fifth tab's head image. Each test then taps
 * and types into views by id and checks the results in three places: the shown text and toasts,
 * the server-side Member fields, and the locally stored user data. One test saves sex, mobile,
 * password and extra details and checks that they prefill an event sign-up form. The other test
 * checks the refusals.
 */
package com.lanlalor.cyclingworld.mine;

import static com.lanlalor.cyclingworld.activity.AccountJobsTest.click;
import static com.lanlalor.cyclingworld.activity.AccountJobsTest.popup;
import static com.lanlalor.cyclingworld.activity.AccountJobsTest.signIn;
import static com.lanlalor.cyclingworld.activity.AccountJobsTest.tap;
import static com.lanlalor.cyclingworld.activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.events.ApplyInfoActivity;
import com.lanlalor.cyclingworld.host.Host;
import com.lanlalor.cyclingworld.server.BackendServer.Member;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
	/**
	 * JUnit creates a new instance for each test, so every test gets a freshly started host and
	 * member from signedIn.
	 */
	private Host host;
	private Member m;

	@Before
	public void signedIn() throws Exception {
		// The preference is written before Host.start, so the app starts with the first-launch
		// flag already set.
		CyclingWorldApplication.sp.edit().putString("FIRST_INTO", "1").commit();
		host = Host.start();
		// This server-side Member object is the one the tests later read mobile, password and info
		// from, so server changes can be checked directly.
		m = host.server.addMember("13800000020", "小林", "pass1234");
		signIn(host, "小林", "pass1234");
		tap(host, R.id.tab5_btn);
		tap(host, R.id.user_head_img);
	}

	/**
	 * Reads from whichever activity host.current() returns, so the result depends on the screen in
	 * front. It throws ClassCastException if the id is not a TextView.
	 */
	private String text(int id) {
		return ((TextView) host.current().findViewById(id)).getText().toString();
	}

	@Test
	public void theProfileIsSavedWithSexMobileAndPasswordChangedAndPrefillsAnEventSignUp() throws Exception {
		// A fresh member has no sex stored, and the mobile shown is the one the member was
		// registered with.
		assertEquals("未设置", text(R.id.sex_text));
		assertEquals("13800000020", text(R.id.mobile_text));
		tap(host, R.id.sex_rl);
		tap(host, R.id.women_rl);
		assertEquals("女", text(R.id.sex_text));

		tap(host, R.id.mobile_rl);
		type(host, R.id.mobile_edittext, "13900000020");
		tap(host, R.id.getcode_button);
		assertEquals("60S后重新发送", text(R.id.getcode_button));
		// The code is taken from the SMS the fake server recorded for the new number, so the test
		// never needs to know how codes are generated.
		type(host, R.id.code_edittext, host.server.lastSms.get("13900000020"));
		tap(host, R.id.save_button);
		// Saving closes the mobile screen, and the profile screen is expected in front again
		// before its text is read.
		host.current(MyInfoActivity.class);
		assertEquals("13900000020", text(R.id.mobile_text));
		assertEquals("13900000020", m.mobile);

		tap(host, R.id.password_rl);
		type(host, R.id.before_edittext, "pass1234");
		type(host, R.id.new_edittext, "newpass99");
		type(host, R.id.sure_edittext, "newpass99");
		tap(host, R.id.save_button);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass99", m.password);
		// The new password must also be stored locally, because the silent re-login triggered by
		// the next save uses the stored value.
		assertEquals("newpass99", CyclingWorldApplication.getUserData("password"));

		type(host, R.id.realname_edit, "林小明");
		type(host, R.id.idcard_edit, "110101199001011234");
		type(host, R.id.urgname_edit, "林大明");
		type(host, R.id.urgmobile_edit, "13700000020");
		host.server.signIn(m); // signed in elsewhere: the silent re-login uses the changed password
		tap(host, R.id.save_button);
		// Saving the details opens a confirmation popup. Its ok_text must be clicked, and settle
		// lets the request and toast finish.
		click(popup(host), R.id.ok_text);
		host.settle();
		assertTrue(ShadowToast.showedToast("保存成功"));
		host.current(MainActivity.class);
		assertEquals("2", m.info.getString("sex"));
		assertEquals("林小明", m.info.getString("Realname"));
		assertEquals("13700000020", m.info.getString("urgMobile"));

		tap(host, R.id.user_head_img); // saved data comes back
		assertEquals("女", text(R.id.sex_text));
		assertEquals("林大明", text(R.id.urgname_edit));

		// The form is started with no extras, so its fields can only come from the saved profile.
		// The mobile field therefore shows the changed number.
		host.current().startActivity(new Intent(host.current(), ApplyInfoActivity.class)); // an event's sign-up form
		host.idle();
		ApplyInfoActivity form = host.current(ApplyInfoActivity.class);
		assertEquals("林小明", text(R.id.name_text));
		assertEquals("110101199001011234", text(R.id.idcard_text));
		assertEquals("13900000020", text(R.id.mobile_text));
		assertEquals("林大明", text(R.id.urgName_text));
		assertEquals("13700000020", text(R.id.urgMobile_text));
		host.stop();
	}

	@Test
	public void aWrongOrMismatchedPasswordAndABadMobileAreRefused() throws Exception {
		tap(host, R.id.password_rl);
		type(host, R.id.before_edittext, "pass1234");
		type(host, R.id.new_edittext, "newpass99");
		type(host, R.id.sure_edittext, "newpass98");
		tap(host, R.id.save_button);
		assertEquals("两次密码输入不相同！", ShadowToast.getTextOfLatestToast());
		type(host, R.id.before_edittext, "pass9999");
		type(host, R.id.sure_edittext, "newpass99");
		tap(host, R.id.save_button);
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		// After both refusals the locally stored password is still the original one.
		assertEquals("pass1234", CyclingWorldApplication.getUserData("password"));
		tap(host, R.id.close_rl);

		tap(host, R.id.mobile_rl);
		// A ten-digit number is refused locally before any code request.
		type(host, R.id.mobile_edittext, "1390000002");
		tap(host, R.id.getcode_button);
		assertEquals("手机号码格式错误，请重新输入", ShadowToast.getTextOfLatestToast());
		// The member's own current number counts as already bound. The send button stays enabled
		// and the server records no SMS for it.
		type(host, R.id.mobile_edittext, "13800000020");
		tap(host, R.id.getcode_button);
		assertEquals("该手机号已被绑定", ShadowToast.getTextOfLatestToast());
		assertTrue(host.current().findViewById(R.id.getcode_button).isEnabled());
		assertFalse(host.server.lastSms.containsKey("13800000020"));
		host.stop();
	}
}
