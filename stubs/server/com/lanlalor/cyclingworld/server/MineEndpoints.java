// Stand-in for the app's backend: the Mine tab's summary (with the member's QR code, drawn with zxing and stored as a
// file), the members' messages (left by the events' sign-ups and reviews) and the Mine tab's activity lists, read from
// the events' own activities and sign-ups (EventEndpoints).
package com.lanlalor.cyclingworld.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanlalor.cyclingworld.server.BackendServer.Member;
import com.lanlalor.cyclingworld.server.BackendServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.lanlalor.cyclingworld.server.BackendServer.json;

/**
 * Keeps members' messages in memory and registers the Mine tab's endpoints on the shared
 * BackendServer. It returns the one instance whose message, applied and examined methods leave
 * notices. The summary counts follows, unread messages and released activities, and attaches a QR
 * PNG that is drawn once with zxing and then kept in the server's files. The message list returns
 * copies, newest first, and marks the originals read, so a second call reports them read. The
 * activity lists read the event store, skip sign-ups whose activity is gone, and page with page 1
 * and pageSize 10 by default. Cancelling sets approveStatus "4" and refunds a nonzero paid fee as
 * a wallet recharge. It answers -3 when the status is "3" or "4" or the start time has been
 * reached, and -2 on the start day.
 */
public final class MineEndpoints {
	/** Messages, oldest first: {memberId, title, content, imgUrl, extras, createTime, read "0"/"1"}. */
	public final List<JSONObject> messages = new ArrayList<>();

	private final BackendServer s;

	private MineEndpoints(BackendServer s) {
		this.s = s;
	}

	/** Leaves a message for the member; it stays unread until the member opens the message list. */
	public void message(String memberId, String title, String content, String imgUrl, String extras) {
		synchronized (s) {
			messages.add(json("memberId", memberId, "title", title, "content", content, "imgUrl", imgUrl,
					"extras", extras, "createTime", s.time(), "read", "0"));
		}
	}

	/** A sign-up paid (free ones at once) is up for review: tells the activity's creator (an official one has none). */
	public void applied(JSONObject apply) throws JSONException {
		JSONObject a = activity(apply.getString("actId"));
		if (!a.getString("memberId").isEmpty())
			message(a.getString("memberId"), "新的报名", s.members.get(apply.getString("memberId")).name + "报名了您发起的活动“"
					+ a.getString("actName") + "”，请及时审核。", s.events.row(a).getString("actIcon"), a.getString("id"));
	}

	/** A sign-up reviewed by the creator: tells the applicant it passed, or was refused and why. */
	public void examined(JSONObject apply) throws JSONException {
		JSONObject a = activity(apply.getString("actId"));
		boolean passed = apply.getString("approveStatus").equals("2");
		String reasons = apply.optString("refusalReasons");
		message(apply.getString("memberId"), passed ? "报名审核通过" : "报名审核未通过", "您报名的活动“" + a.getString("actName")
				+ (passed ? "”已通过审核。" : "”未通过审核" + (reasons.isEmpty() ? "" : "：" + reasons) + "。"),
				s.events.row(a).getString("actIcon"), a.getString("id"));
	}

	static MineEndpoints register(final BackendServer s) {
		final MineEndpoints mine = new MineEndpoints(s);
		Map<String, BackendServer.Endpoint> e = s.endpoints;
		String v1 = "api/v1/";

		e.put(v1 + "bikemem/main_pageinfo.do", r -> {
			Member m = r.member();
			int atten = 0, fans = 0;
			for (String[] f : s.follows) {
				atten += f[0].equals(m.id) ? 1 : 0;
				fans += f[1].equals(m.id) ? 1 : 0;
			}
			boolean unread = false;
			for (JSONObject msg : mine.messages)
				unread |= msg.getString("memberId").equals(m.id) && msg.getString("read").equals("0");
			int released = 0;
			for (JSONObject a : s.events.activities)
				released += a.getString("memberId").equals(m.id) ? 1 : 0;
			String code = FindEndpoints.twoDimCode(s, m);
			return json("memberName", m.name, "headImgUrl", m.info.optString("headImgUrl"),
					"walletAmount", m.balance.setScale(2).toPlainString(), "sex", m.info.optString("sex"),
					"twoDimCode", code, "twoDimImageUrl", BackendServer.fileUrl(mine.qrImage(code)),
					"hasMessge", unread ? "1" : "2", "activityCount", String.valueOf(released),
					"attenCount", String.valueOf(atten), "beAttenCount", String.valueOf(fans));
		});
		e.put(v1 + "bikemsg/list.do", r -> {
			Member m = r.member();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject msg : mine.messages)
				if (msg.getString("memberId").equals(m.id)) {
					rows.add(new JSONObject(msg.toString()));
					msg.put("read", "1");
				}
			Collections.reverse(rows);
			return json("messages", page(r, rows));
		});

		String act = v1 + "activity/";
		e.put(act + "activity_my_applies.do", r -> {
			Member m = r.member();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject p : s.events.applies) {
				JSONObject a = mine.activity(p.getString("actId"));
				if (p.getString("memberId").equals(m.id) && a != null)
					rows.add(0, s.events.row(a).put("id", p.getString("id")).put("actId", a.getString("id"))
							.put("actApplyCode", p.getString("actApplyCode")).put("approveStatus", p.getString("approveStatus")));
			}
			return json("activityMyApplies", page(r, rows));
		});
		e.put(act + "activity_parts.do", r -> { // the activities of a kind the member's sign-up passed for
			Member m = r.member();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject p : s.events.applies) {
				JSONObject a = mine.activity(p.getString("actId"));
				if (p.getString("memberId").equals(m.id) && p.getString("approveStatus").equals("2") && a != null
						&& a.getString("actSort").equals(r.need("actSort")))
					rows.add(0, s.events.row(a));
			}
			return json("activityParts", page(r, rows));
		});
		e.put(act + "activity_my_releases.do", r -> {
			r.member();
			String memberId = r.need("otherMemberId");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : s.events.activities)
				if (a.getString("memberId").equals(memberId))
					rows.add(0, s.events.row(a));
			return json("activityMyReleases", page(r, rows));
		});
		e.put(act + "apply_message.do", r -> { // my activities with sign-ups waiting for review, latest sign-up first
			Member m = r.member();
			List<JSONObject> rows = new ArrayList<>();
			for (int i = s.events.applies.size() - 1; i >= 0; i--) {
				JSONObject p = s.events.applies.get(i), a = mine.activity(p.getString("actId")), row = null;
				if (a == null || !a.getString("memberId").equals(m.id) || !p.getString("approveStatus").equals("1")
						|| !p.getString("payStatus").equals("2"))
					continue;
				for (JSONObject x : rows)
					row = x.getString("id").equals(a.getString("id")) ? x : row;
				String name = s.members.get(p.getString("memberId")).name;
				if (row == null)
					rows.add(json("id", a.getString("id"), "actName", a.getString("actName"), "startTime", a.getString("startTime"),
							"endTime", a.getString("endTime"), "assAddress", a.optString("assAddress"), "newestPeoples", name));
				else
					row.put("newestPeoples", row.getString("newestPeoples") + "、" + name);
			}
			return json("applyMessage", page(r, rows));
		});
		e.put(act + "apply_cancel.do", r -> {
			Member m = r.member();
			JSONObject p = null;
			for (JSONObject x : s.events.applies)
				if (x.getString("id").equals(r.p("id")) && x.getString("memberId").equals(m.id) && x.getString("actId").equals(r.p("ActId")))
					p = x;
			if (p == null)
				return json("cancelStatus", "-1");
			JSONObject a = mine.activity(p.getString("actId")); // gone once ended
			String start = a == null ? "" : a.getString("startTime"), now = s.time();
			if (p.getString("approveStatus").matches("[34]") || now.compareTo(start) >= 0)
				return json("cancelStatus", "-3");
			if (now.substring(0, 10).equals(start.substring(0, 10)))
				return json("cancelStatus", "-2");
			p.put("approveStatus", "4");
			if (p.getString("payStatus").equals("2") && new BigDecimal(p.getString("payPrice")).signum() > 0) {
				s.walletEntry(m, "RECHARGE", new BigDecimal(p.getString("payPrice")), "活动报名费退款");
				p.put("payStatus", "3");
			}
			r.msg = "取消报名成功";
			return json("cancelStatus", "1");
		});
		return mine;
	}

	/** The activity, or null once deleted. */
	private JSONObject activity(String id) throws JSONException {
		for (JSONObject a : s.events.activities)
			if (a.getString("id").equals(id))
				return a;
		return null;
	}

	/** The stored key of the code's QR image (a PNG drawn once). */
	private String qrImage(String code) throws Exception {
		String key = "qrcode_" + code.replace(':', '_') + ".png";
		if (!s.files.containsKey(key)) {
			BitMatrix bits = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 480, 480,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "utf-8"));
			BufferedImage image = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < bits.getHeight(); y++)
				for (int x = 0; x < bits.getWidth(); x++)
					image.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xffffff);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			s.files.put(key, png.toByteArray());
		}
		return key;
	}

	private static JSONArray page(Req r, List<JSONObject> rows) {
		int page = Math.max(1, Integer.parseInt(r.p("page").isEmpty() ? "1" : r.p("page")));
		int size = Integer.parseInt(r.p("pageSize").isEmpty() ? "10" : r.p("pageSize"));
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++)
			out.put(rows.get(i));
		return out;
	}
}
