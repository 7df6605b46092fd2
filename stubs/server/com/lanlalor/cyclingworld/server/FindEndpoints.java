// Stand-in for the app's backend: the Finds tab's endpoints (the banner, the article lists and the article page, the
// QR scan of a member's code). Banners and articles come from data.json ("banners", "articles").
package com.lanlalor.cyclingworld.server;

import com.lanlalor.cyclingworld.server.BackendServer.Endpoint;
import com.lanlalor.cyclingworld.server.BackendServer.Member;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Iterator;
import java.util.Map;

import static com.lanlalor.cyclingworld.server.BackendServer.fail;
import static com.lanlalor.cyclingworld.server.BackendServer.json;

public final class FindEndpoints {
	/** What a member's QR code holds (given once, kept in the member's info as twoDimCode); bike/scanning.do takes it back. */
	public static String twoDimCode(BackendServer s, Member m) throws JSONException {
		synchronized (s) {
			if (m.info.optString("twoDimCode").isEmpty())
				m.info.put("twoDimCode", "member:" + s.token());
			return m.info.optString("twoDimCode");
		}
	}

	static void register(final BackendServer s) throws JSONException {
		Map<String, Endpoint> e = s.endpoints;
		String v1 = "api/v1/";
		JSONObject art = s.data.getJSONObject("bannerFiles"); // the banners' pictures, stored as uploads are
		for (Iterator<String> keys = art.keys(); keys.hasNext(); ) {
			String key = keys.next();
			s.files.put(key, Base64.getDecoder().decode(art.getString(key)));
		}

		e.put(v1 + "banner/save_banner.do", r -> json("banners", s.data.getJSONArray("banners")));
		e.put(v1 + "member/getArticleList.do", r -> {
			int page = Integer.parseInt(r.need("page")), size = Integer.parseInt(r.need("pageSize"));
			JSONArray all = s.data.getJSONArray("articles"), list = new JSONArray();
			for (int i = 0, n = 0; i < all.length(); i++) {
				JSONObject a = all.getJSONObject(i);
				if (!r.p("ArticletypeId").isEmpty() && !r.p("ArticletypeId").equals(a.getString("articletypeId")))
					continue;
				if (n >= (page - 1) * size && n < page * size)
					list.put(a);
				n++;
			}
			return json("ArticleList", list);
		});
		e.put("wapArticleController.do", r -> {
			JSONArray all = s.data.getJSONArray("articles");
			for (int i = 0; i < all.length(); i++) {
				JSONObject a = all.getJSONObject(i);
				if (a.getString("id").equals(r.p("articleId")))
					return "<html><head><meta charset=\"utf-8\"><title>" + a.getString("articleTitle") + "</title></head><body><h3>"
							+ a.getString("articleTitle") + "</h3><p>" + a.getString("articleAuthor") + " " + a.getString("articleFrom")
							+ " " + a.getString("pubTime") + "</p>" + a.getString("content") + "</body></html>";
			}
			return "<html><head><meta charset=\"utf-8\"></head><body><p>文章不存在</p></body></html>";
		});
		e.put(v1 + "bike/scanning.do", r -> {
			r.member();
			String code = r.need("twoDimCode");
			for (Member m : s.members.values())
				if (code.equals(m.info.optString("twoDimCode")))
					return json("memberId", m.id);
			throw fail("无法识别的二维码");
		});
	}
}
