// Stand-in for the app's backend: road books (route/add, list, del, search, detail) and the share link
// (bike/address.do, answered here unless another area registered it first). The track files and thumbnails are
// stored through the Qiniu upload path (BackendServer.files); a road book keeps their keys and answers them as URLs.
package com.lanlalor.cyclingworld.server;

import com.lanlalor.cyclingworld.server.BackendServer.Endpoint;
import com.lanlalor.cyclingworld.server.BackendServer.Member;
import com.lanlalor.cyclingworld.server.BackendServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.lanlalor.cyclingworld.server.BackendServer.fail;
import static com.lanlalor.cyclingworld.server.BackendServer.json;

final class RouteEndpoints {
	static void register(final BackendServer s) {
		Map<String, Endpoint> e = s.endpoints;
		String v1 = "api/v1/";
		// Road books, oldest first: {id, memberId, routeCode, routeName, routeKm, thumbIcon, routeTrack, createTime}.
		final List<JSONObject> routes = new ArrayList<>();
		final int[] lastId = { 0 };

		e.put(v1 + "route/add.do", r -> {
			Member m = r.member();
			String name = r.need("routeName"), track = r.need("routeTrack");
			BigDecimal km;
			try {
				km = new BigDecimal(r.need("routeKm")).setScale(2, RoundingMode.HALF_UP);
			} catch (NumberFormatException x) {
				throw fail("参数错误：routeKm");
			}
			int id = ++lastId[0];
			routes.add(json("id", id, "memberId", m.id, "routeCode", String.valueOf(100000 + id), "routeName", name,
					"routeKm", km.toPlainString(), "thumbIcon", r.p("thumbIcon"), "routeTrack", track,
					"createTime", s.time()));
			r.msg = "保存成功";
			return null;
		});
		e.put(v1 + "route/list.do", r -> {
			Member m = r.member();
			List<JSONObject> mine = new ArrayList<>();
			for (int i = routes.size() - 1; i >= 0; i--)
				if (routes.get(i).getString("memberId").equals(m.id))
					mine.add(routes.get(i));
			return json("routeBookVOs", page(r, mine, m));
		});
		e.put(v1 + "route/search.do", r -> {
			Member m = r.member();
			String q = r.p("routeCodeOrName");
			List<JSONObject> found = new ArrayList<>();
			for (int i = routes.size() - 1; i >= 0; i--) {
				JSONObject o = routes.get(i);
				if (q.isEmpty() || o.getString("routeCode").equals(q) || o.getString("routeName").contains(q))
					found.add(o);
			}
			return json("routeBookVO", page(r, found, m));
		});
		e.put(v1 + "route/detail.do", r -> {
			Member m = r.p("access_token").isEmpty() ? null : r.member();
			return json("routeBookVO", vo(find(routes, r), m));
		});
		e.put(v1 + "route/del.do", r -> {
			Member m = r.member();
			JSONObject o = find(routes, r);
			if (!o.getString("memberId").equals(m.id))
				throw fail("只能删除自己的路书");
			routes.remove(o);
			r.msg = "删除成功";
			return null;
		});
		e.putIfAbsent(v1 + "bike/address.do",
				r -> json("Address", s.data.getJSONObject("route").getString("shareAddress")));
	}

	private static JSONObject find(List<JSONObject> routes, Req r) throws Exception {
		String id = r.need("routeId");
		for (JSONObject o : routes)
			if (String.valueOf(o.getInt("id")).equals(id))
				return o;
		throw fail("路书不存在");
	}

	private static JSONArray page(Req r, List<JSONObject> all, Member m) throws Exception {
		int page = Integer.parseInt(r.p("page").isEmpty() ? "1" : r.p("page"));
		int size = Integer.parseInt(r.p("pageSize").isEmpty() ? "10" : r.p("pageSize"));
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++)
			a.put(vo(all.get(i), m));
		return a;
	}

	/** A road book as the screens read it: files as URLs, isMyRoute "1" for the asking member's own. */
	private static JSONObject vo(JSONObject o, Member m) throws Exception {
		return json("id", String.valueOf(o.getInt("id")), "routeCode", o.getString("routeCode"),
				"routeName", o.getString("routeName"), "routeKm", o.getString("routeKm"),
				"thumbIcon", url(o.getString("thumbIcon")), "routeTrack", url(o.getString("routeTrack")),
				"isMyRoute", m != null && m.id.equals(o.getString("memberId")) ? "1" : "0");
	}

	private static String url(String key) {
		return key.isEmpty() ? "" : BackendServer.fileUrl(key);
	}
}
