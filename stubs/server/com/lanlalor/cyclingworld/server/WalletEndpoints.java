// Stand-in for the app's backend: the wallet (balance and sums, payout accounts, logs by type, WeChat recharge orders
// and WeChat Pay's payment notice, withdrawals), on each member's balance and log (BackendServer.walletEntry).
package com.lanlalor.cyclingworld.server;

import com.lanlalor.cyclingworld.server.BackendServer.Member;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import static com.lanlalor.cyclingworld.server.BackendServer.fail;
import static com.lanlalor.cyclingworld.server.BackendServer.json;

final class WalletEndpoints {
	/** Where WeChat Pay posts its notice (prepay_id, result_code) once an order is paid. */
	static final String NOTIFY = "api/v1/wallet/wxpay_notify.do";

	private final BackendServer s;
	/** Payout accounts by member id, then pay_type ("1" Alipay, "2" WeChat): {accountNo, accountName}. */
	private final Map<String, Map<String, String[]>> accounts = new HashMap<>();
	/** Recharge orders by prepay id: {order_no, member id, amount, paid "0"/"1"}. */
	private final Map<String, String[]> orders = new HashMap<>();
	private int nextOrder;

	private WalletEndpoints(BackendServer s) {
		this.s = s;
	}

	static void register(final BackendServer s) {
		final WalletEndpoints w = new WalletEndpoints(s);
		Map<String, BackendServer.Endpoint> e = s.endpoints;
		String v1 = "api/v1/wallet/";

		e.put(v1 + "walletinfo.do", r -> {
			Member m = r.member();
			String[] wx = w.account(m, "2"), ali = w.account(m, "1");
			return json("walletAmount", money(m.balance), "consumeSumMoney", w.sum(m, "CONSUME"),
					"rechargeSumMoney", w.sum(m, "RECHARGE"), "drawSumMoney", w.sum(m, "DRAW_CASH"),
					"isBindWx", wx == null ? "0" : "1", "weixinNo", wx == null ? "" : wx[0], "wxAccountName", wx == null ? "" : wx[1],
					"isBindAlipay", ali == null ? "0" : "1", "alipayNo", ali == null ? "" : ali[0], "aliAccountName", ali == null ? "" : ali[1]);
		});
		e.put(v1 + "bind_account.do", r -> {
			Member m = r.member();
			String type = r.need("pay_type");
			if (!type.equals("1") && !type.equals("2"))
				throw fail("不支持的账号类型");
			w.accounts.computeIfAbsent(m.id, k -> new HashMap<>()).put(type, new String[] { r.need("accountNo"), r.need("accountName") });
			r.msg = "绑定成功";
			return null;
		});
		e.put(v1 + "wallet_logs.do", r -> {
			Member m = r.member();
			String type = r.need("log_type_code");
			int page = Math.max(1, Integer.parseInt(r.need("page"))), size = Integer.parseInt(r.need("pageSize"));
			JSONArray logs = new JSONArray();
			int skip = (page - 1) * size;
			for (int i = m.walletLog.size() - 1; i >= 0 && logs.length() < size; i--) {
				JSONObject entry = m.walletLog.get(i);
				if (entry.getString("log_type_code").equals(type) && skip-- <= 0)
					logs.put(entry);
			}
			return json("TotalWallet", w.sum(m, type), "walletLogs", logs);
		});
		e.put(v1 + "genrecharge_order.do", r -> {
			Member m = r.member();
			if (!r.need("pay_type").equals("2"))
				throw fail("暂不支持该支付方式");
			BigDecimal amount = amount(r.need("trade_amount"));
			JSONObject pay = s.data.getJSONObject("wxpay");
			String orderNo = "CZ" + s.now() + (++w.nextOrder), prepayId = "wx" + s.token();
			w.orders.put(prepayId, new String[] { orderNo, m.id, amount.toPlainString(), "0" });
			// what the app hands to WeChat, signed as WeChat Pay asks: sorted k=v pairs, then &key=<API key>, MD5
			TreeMap<String, String> req = new TreeMap<>();
			req.put("appid", pay.getString("app_id"));
			req.put("partnerid", pay.getString("partner_id"));
			req.put("prepayid", prepayId);
			req.put("package", "Sign=WXPay");
			req.put("noncestr", s.token());
			req.put("timestamp", String.valueOf(s.now() / 1000));
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> p : req.entrySet())
				sb.append(p.getKey()).append('=').append(p.getValue()).append('&');
			sb.append("key=").append(pay.getString("api_key"));
			StringBuilder sign = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8)))
				sign.append(String.format("%02X", b));
			return json("order_no", orderNo, "app_id", req.get("appid"), "partner_id", req.get("partnerid"), "prepayId", prepayId,
					"packageName", req.get("package"), "noncestr", req.get("noncestr"), "timestamp", req.get("timestamp"),
					"sign", sign.toString(), "notify_url", "http://" + r.headers.getFirst("Host") + "/bike/" + NOTIFY);
		});
		// WeChat Pay's notice to this backend (never called by the app): the one place a recharge order becomes paid
		e.put(NOTIFY, r -> {
			// Unlike WeChat Pay's real notices, which arrive as signed XML naming the order by
			// out_trade_no, this stub finds the order by a prepay_id request parameter and checks
			// no signature before marking it paid.
			String[] order = w.orders.get(r.need("prepay_id"));
			if (order == null)
				throw fail("订单不存在");
			if (r.p("result_code").equals("SUCCESS") && order[3].equals("0")) {
				order[3] = "1";
				s.walletEntry(s.members.get(order[1]), "RECHARGE", new BigDecimal(order[2]), "微信充值").put("orderNo", order[0]);
			}
			return null;
		});
		e.put(v1 + "draw_apply.do", r -> {
			Member m = r.member();
			if (w.account(m, r.need("pay_type")) == null)
				throw fail("请先绑定提现账号");
			BigDecimal amount = amount(r.need("trade_amount"));
			r.msg = "提现申请已提交";
			return json("orderId", s.walletEntry(m, "DRAW_CASH", amount.negate(), "微信提现").getString("orderNo"));
		});
	}

	private String[] account(Member m, String type) {
		Map<String, String[]> mine = accounts.get(m.id);
		return mine == null ? null : mine.get(type);
	}

	/** The member's total of one log type. */
	private String sum(Member m, String type) throws Exception {
		BigDecimal sum = BigDecimal.ZERO;
		for (JSONObject entry : m.walletLog)
			if (entry.getString("log_type_code").equals(type))
				sum = sum.add(new BigDecimal(entry.getString("amount")));
		return money(sum);
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** A positive amount of at most two decimals. */
	private static BigDecimal amount(String text) throws BackendServer.Fail {
		BigDecimal v;
		try {
			v = new BigDecimal(text);
		} catch (NumberFormatException e) {
			throw fail("金额格式不正确");
		}
		if (v.signum() <= 0 || v.stripTrailingZeros().scale() > 2)
			throw fail("金额格式不正确");
		return v;
	}
}
