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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.lanlalor.cyclingworld.server.BackendServer.json;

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
			String code = mine.twoDimCode(m);
			return json("memberName", m.name, "headImgUrl", m.info.optString("headImgUrl"),
					"walletAmount", m.balance.setScale(2).toPlainString(), "sex", m.info.optString("sex"),
					"twoDimCode", code, "twoDimImageUrl", BackendServer.fileUrl(mine.qrImage(code)),
					"hasMessge", unread ? "1" : "2", "activityCount", "0",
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
		return mine;
	}

	/** What the member's QR code holds (given once, kept in the member's info); bike/scanning.do takes it back. */
	private String twoDimCode(Member m) throws JSONException {
		if (m.info.optString("twoDimCode").isEmpty())
			m.info.put("twoDimCode", "member:" + s.token());
		return m.info.getString("twoDimCode");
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
