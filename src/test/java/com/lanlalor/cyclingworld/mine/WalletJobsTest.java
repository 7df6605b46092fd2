/*
 * Drives the wallet screens end to end under Robolectric against an in-process Host whose server
 * holds the member's wallet log and balance. Each test first calls signIn, which seeds the log
 * before the app starts and signs in from the Mine tab. It then walks the screens by clicking
 * views, lets host.settle run the queued work and reads labels and list rows back through text and
 * rows. The tests cover the paged log lists and their totals, a withdrawal to a bound account
 * while the balance changes on the server, a recharge that stays unpaid until the pay answer is a
 * success, and answers with fields left out. The host is stopped after every test.
 */
package com.lanlalor.cyclingworld.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.RideFixtures;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.host.Host;
import com.lanlalor.cyclingworld.server.BackendServer.Member;
import com.lanlalor.cyclingworld.until.Utils;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
	/**
	 * Started by signIn, so it stays null if a test fails before then; stop checks for that.
	 */
	private Host host;
	/**
	 * The member signIn adds; its walletLog and balance are the server-side state the assertions
	 * compare against.
	 */
	private Member me;

	@After
	public void stop() {
		if (host != null)
			host.stop();
	}

	@Test
	public void walletShowsTheBalanceAndEachLogPagedWithItsTotal() throws Exception {
		// The seeded balance is 100 - 30.5 - 20 = 49.5, and the eleven further recharges of 1
		// raise it to the 60.50 the wallet screen shows once the log closes.
		signIn("RECHARGE 100", "CONSUME -30.5", "DRAW_CASH -20");
		for (int i = 0; i < 11; i++)
			host.server.walletEntry(me, "RECHARGE", BigDecimal.ONE, "微信充值");
		// Both clicks run while the lock is held, and host.settle only runs after the lock is
		// released.
		synchronized (host.server) { // the wallet's sums have not arrived when the log row is tapped
			click(host.current(), R.id.my_wallet_rl);
			click(host.current(MyWalletActivity.class), R.id.consumption_ll);
		}
		host.settle();
		Activity logs = host.current(WalletListActivity.class);
		assertEquals("消费流水", text(logs, R.id.title_text));
		// The single CONSUME entry of -30.5 gives this total, shown without its sign and with two
		// decimals.
		assertEquals("累计：30.50元", text(logs, R.id.all_text));
		// Entries are stored in the order given, so index 1 is the seeded CONSUME entry, and it is
		// the only row in this list.
		assertEquals("[" + me.walletLog.get(1).getString("orderNo") + "|" + me.walletLog.get(1).getString("tradeTime")
				+ "  活动报名费|30.50元]", rows(logs).toString());
		click(logs, R.id.close_rl);
		host.settle();
		assertEquals("60.50", text(host.current(MyWalletActivity.class), R.id.remaining_text));

		click(host.current(), R.id.recharge_ll);
		host.settle();
		logs = host.current(WalletListActivity.class);
		// 100 from the seed plus eleven recharges of 1.00 gives 111.00.
		assertEquals("累计：111.00元", text(logs, R.id.all_text));
		// The first page holds ten of the twelve recharge rows; onLoadMore brings in the remaining
		// two.
		assertEquals(10, rows(logs).size());
		((WalletListActivity) logs).onLoadMore(0); // pulled up
		host.settle();
		List<String> rows = rows(logs);
		assertEquals(12, rows.size());
		// The list runs newest first: row 0 is one of the later 1.00 recharges and the last row is
		// the seeded 100.00.
		assertTrue(rows.get(0).endsWith("微信充值|1.00元") && rows.get(11).endsWith("微信充值|100.00元"));
		click(logs, R.id.close_rl);

		click(host.current(MyWalletActivity.class), R.id.withdraw_ll);
		host.settle();
		// The withdraw list holds just the seeded DRAW_CASH entry of -20, shown without its sign.
		assertEquals("累计：20.00元", text(host.current(), R.id.all_text));
		assertTrue(rows(host.current()).get(0).endsWith("微信提现|20.00元"));
	}

	@Test
	public void boundWechatAccountTakesAWithdrawalOffTheBalance() throws Exception {
		signIn("RECHARGE 100");
		click(host.current(), R.id.my_wallet_rl);
		host.settle();
		click(host.current(MyWalletActivity.class), R.id.withdraw_button);
		// With no pay account bound, the withdraw button only shows this toast and opens no
		// screen.
		assertEquals("您还没有绑定支付账号，无法提现，请到“我的支付账号”去绑定！", ShadowToast.getTextOfLatestToast());

		click(host.current(), R.id.my_payaccount_text);
		// Binding the Alipay row leaves the WeChat row unbound, and the WeChat bind screen starts
		// with an empty account field.
		bind(R.id.alipay_rl, "rider@example.com");
		assertEquals("未绑定", text(host.current(PayAccountActivity.class), R.id.bind_status)); // the WeChat row
		click(host.current(), R.id.wechat_rl);
		assertEquals("", text(host.current(BindAccountActivity.class), R.id.accountNo));
		click(host.current(), R.id.close_rl);
		bind(R.id.wechat_rl, "wx_rider");
		assertEquals("已绑定", text(host.current(PayAccountActivity.class), R.id.bind_status));
		click(host.current(), R.id.close_rl);
		host.settle();

		click(host.current(MyWalletActivity.class), R.id.withdraw_button);
		Activity withdraw = host.current(WithdrawActivity.class);
		assertEquals("微信账号：wx_rider", text(withdraw, R.id.wechat_accout_text));
		assertEquals("当前余额：100.00元", text(withdraw, R.id.remaining_text));
		// 100.01 is over the shown 100.00, so it is refused on the screen before any request is
		// sent.
		type(withdraw, R.id.money_edittext, "100.01");
		click(withdraw, R.id.withdraw_button);
		assertEquals("提现金额不能大于当前余额！请重新输入！", ShadowToast.getTextOfLatestToast());
		// The server balance drops to 10 while the screen still shows 100.00, so a withdrawal of
		// 20 passes the screen's check and is refused by the server.
		host.server.walletEntry(me, "CONSUME", new BigDecimal("-90"), "活动报名费"); // meanwhile, an event's fee
		type(withdraw, R.id.money_edittext, "20");
		click(withdraw, R.id.withdraw_button);
		host.settle();
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		// A third decimal is cut off by the field, not rounded: 8.456 becomes 8.45.
		type(withdraw, R.id.money_edittext, "8.456");
		assertEquals("8.45", text(withdraw, R.id.money_edittext));
		click(withdraw, R.id.withdraw_button);
		host.settle();
		JSONObject entry = me.walletLog.get(2);
		// Index 2 is the withdrawal, after the seeded recharge and the -90 fee, and 10 - 8.45 =
		// 1.55 remains.
		assertEquals("DRAW_CASH 8.45 1.55", entry.getString("log_type_code") + " " + entry.getString("amount") + " " + me.balance);
		// The success popup shows the new entry's order number, and once it is dismissed the
		// wallet screen shows the reduced balance.
		View popup = shadowOf(host.app).getLatestPopupWindow().getContentView();
		assertEquals("订单号  " + entry.getString("orderNo"), ((TextView) popup.findViewById(R.id.tipsno_text)).getText().toString());
		popup.findViewById(R.id.iknow_text).performClick();
		host.settle();
		assertEquals("1.55", text(host.current(MyWalletActivity.class), R.id.remaining_text));
	}

	@Test
	public void rechargeIsUnpaidUntilWechatPaysThenTheBalanceRises() throws Exception {
		signIn();
		click(host.current(), R.id.my_wallet_rl);
		host.settle();
		click(host.current(MyWalletActivity.class), R.id.recharge_button);
		Activity recharge = host.current(RechargeActivity.class);
		assertEquals("当前余额：0.00元", text(recharge, R.id.remaining_text));
		type(recharge, R.id.money_text, "12.345");
		assertEquals("12.34", text(recharge, R.id.money_text));
		// No pay answer has been set up for this click, so the pay is cancelled and nothing is
		// recorded on the server.
		click(recharge, R.id.recharge_button);
		host.settle();
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
		assertEquals(0, me.balance.signum());
		assertTrue(me.walletLog.isEmpty());

		// Answer code 0 for the next pay is what lets this recharge go through and be recorded.
		WXAPIFactory.answerNextPay(0);
		click(recharge, R.id.recharge_button);
		host.settle();
		// The amount recharged is the truncated 12.34, not the typed 12.345.
		assertEquals("12.34", me.balance.toPlainString());
		View popup = shadowOf(host.app).getLatestPopupWindow().getContentView();
		assertEquals("订单号  " + me.walletLog.get(0).getString("orderNo"),
				((TextView) popup.findViewById(R.id.tipsno_text)).getText().toString());
		popup.findViewById(R.id.iknow_text).performClick();
		host.settle();
		assertEquals("12.34", text(host.current(MyWalletActivity.class), R.id.remaining_text));
	}

	@Test
	public void aBalanceOrAnEmptyLogPageLeftOutOfTheAnswersBreaksNothing() throws Exception {
		// Ten entries exactly fill the first page, so pulling up asks for a page with nothing in
		// it.
		String[] entries = new String[10];
		Arrays.fill(entries, "RECHARGE 1");
		signIn(entries);
		// With the balance field missing from both answers, the wallet screen keeps the 0.00 its
		// layout starts with, not the real 10.00.
		RideFixtures.leftOut(host, "bikemem/main_pageinfo.do", "walletAmount");
		RideFixtures.leftOut(host, "wallet/walletinfo.do", "walletAmount");
		RideFixtures.leftOut(host, "wallet/wallet_logs.do");
		click(host.current(), R.id.my_wallet_rl);
		host.settle();
		assertEquals("0.00", text(host.current(MyWalletActivity.class), R.id.remaining_text)); // the layout's
		click(host.current(), R.id.recharge_ll);
		host.settle();
		Activity logs = host.current(WalletListActivity.class);
		((WalletListActivity) logs).onLoadMore(0); // pulled up: no 11th entry
		host.settle();
		assertEquals(10, rows(logs).size());
		click(logs, R.id.close_rl);
		// The new message should show as unread once the Mine tab reloads, which proves the tab
		// still works after the left-out answers.
		host.server.mine.message(me.id, "标题", "内容", "", "");
		click(host.current(MyWalletActivity.class), R.id.close_rl);
		host.settle(); // the Mine tab loads again
		assertEquals(View.VISIBLE, host.current(MainActivity.class).findViewById(R.id.read_text).getVisibility());
	}

	@Test
	public void amountsTakeAtMostTwoDecimals() {
		// At most two decimals are accepted, and a trailing dot with no decimals counts; an empty
		// string, a lone dot and letters are refused.
		for (String ok : new String[] { "0", "12", "12.", "12.3", "12.34" })
			assertTrue(ok, Utils.isAmountMoney(ok));
		for (String bad : new String[] { "12.345", "", ".", "1a" })
			assertFalse(bad, Utils.isAmountMoney(bad));
	}

	/** Starts the app with a member whose log holds the given "TYPE amount" entries, signs in from the Mine tab and
	 *  shows it. */
	private void signIn(String... entries) throws Exception {
		CyclingWorldApplication.setUserData("FIRST_INTO", "1");
		host = Host.start();
		me = host.server.addMember("13800000001", "骑友甲", "secret1");
		for (String entry : entries) {
			// Each entry is split on one space into type and amount; any type other than CONSUME
			// or RECHARGE gets the withdrawal description.
			String[] e = entry.split(" ");
			host.server.walletEntry(me, e[0], new BigDecimal(e[1]), e[0].equals("CONSUME") ? "活动报名费" : e[0].equals("RECHARGE") ? "微信充值" : "微信提现");
		}
		// While signed out this first tab click opens LoginActivity; after the login a second
		// click is needed to show the Mine tab.
		click(host.current(MainActivity.class), R.id.tab5_btn);
		LoginActivity login = host.current(LoginActivity.class);
		type(login, R.id.user_edittext, me.mobile);
		type(login, R.id.password_edittext, me.password);
		click(login, R.id.login_button);
		host.settle();
		click(host.current(MainActivity.class), R.id.tab5_btn);
	}

	/** From PayAccountActivity: binds the row's account and comes back. */
	private void bind(int row, String accountNo) {
		click(host.current(PayAccountActivity.class), row);
		Activity bind = host.current(BindAccountActivity.class);
		type(bind, R.id.accountNo, accountNo);
		type(bind, R.id.accountName, "张三");
		click(bind, R.id.bind_button);
		host.settle();
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
	}

	private void click(Activity a, int id) {
		// host.idle runs only what the click queued; tests add host.settle where a server answer
		// has to arrive first.
		a.findViewById(id).performClick();
		host.idle();
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		host.idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The log rows as shown: order number|time and pay type|amount. */
	private static List<String> rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.wallet_list);
		List<String> rows = new ArrayList<String>();
		// Header and footer rows are skipped, and a hidden list gives no rows at all; each row
		// view is built fresh from the adapter instead of being read off the screen.
		for (int i = list.getHeaderViewsCount(); list.getVisibility() == View.VISIBLE && i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.no_text)).getText() + "|" + ((TextView) row.findViewById(R.id.time_text)).getText()
					+ "|" + ((TextView) row.findViewById(R.id.money_text)).getText());
		}
		return rows;
	}
}
