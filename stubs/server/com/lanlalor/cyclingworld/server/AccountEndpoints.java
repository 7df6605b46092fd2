// Stand-in for the app's backend: the member's own profile (bikemem/get_personal.do, save_personal.do, kept in
// Member.info) and the update package that version/last_version.do points at (an APK-like zip stored at its url).
package com.lanlalor.cyclingworld.server;

import com.lanlalor.cyclingworld.server.BackendServer.Member;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.lanlalor.cyclingworld.server.BackendServer.fail;

final class AccountEndpoints {
	/** The profile fields MyInfoActivity sends and reads back (besides the mobile, which is the member's own). */
	static final String[] PERSONAL = { "sex", "Realname", "idcard", "urgName", "urgMobile" };

	static void register(final BackendServer s) throws IOException, JSONException {
		String v1 = "api/v1/";
		s.endpoints.put(v1 + "bikemem/get_personal.do", r -> {
			Member m = r.member();
			JSONObject datas = new JSONObject();
			for (String k : PERSONAL)
				datas.put(k, m.info.optString(k, k.equals("sex") ? "0" : ""));
			return datas.put("mobile", m.mobile);
		});
		s.endpoints.put(v1 + "bikemem/save_personal.do", r -> {
			Member m = r.member();
			if (!r.p("sex").matches("[012]?"))
				throw fail("性别错误");
			for (String k : PERSONAL) // the screen sends the whole form; an empty field is left out of its body
				m.info.put(k, r.p(k));
			r.msg = "保存成功";
			return null;
		});

		JSONObject version = s.data.getJSONObject("version");
		String url = version.getString("url");
		s.files.put(url.substring(url.indexOf(BackendServer.STORE_HOST) + BackendServer.STORE_HOST.length() + 1),
				apk(version));
	}

	/** A zip laid out as an APK: a manifest naming the version, and a payload of 48 KB. */
	private static byte[] apk(JSONObject version) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("<manifest package=\"com.lanlalor.cyclingworld\" android:versionCode=\""
					+ version.optString("versionCode") + "\" android:versionName=\"" + version.optString("versionName")
					+ "\"/>").getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("classes.dex"));
			byte[] payload = new byte[48 * 1024];
			new Random(1).nextBytes(payload);
			zip.write(payload);
		}
		return bytes.toByteArray();
	}
}
