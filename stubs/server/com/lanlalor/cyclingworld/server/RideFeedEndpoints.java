// Stand-in for the app's backend: the ride feed (totals, month and day lists, a ride's detail, praise, comments and
// replies, delete), riders' pages, following and fans, the distance ranking and the community page. Computed from the
// stored rides (BackendServer.rides), members and follows; praises and comments are kept here.
package com.lanlalor.cyclingworld.server;

import com.lanlalor.cyclingworld.server.BackendServer.Member;
import com.lanlalor.cyclingworld.server.BackendServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.lanlalor.cyclingworld.server.BackendServer.fail;
import static com.lanlalor.cyclingworld.server.BackendServer.fileUrl;
import static com.lanlalor.cyclingworld.server.BackendServer.json;

final class RideFeedEndpoints {
	private static final String[] SUMS = { "sumKm", "sumH", "accUp", "accDown" };

	private final BackendServer s;
	/** Comments, each {id, bikeRecordId, memberId, beMemberId ("" for a comment, else the member replied to), comment, createTime}. */
	private final List<JSONObject> comments = new ArrayList<>();
	/** Praises, each {ride id, member id}. */
	private final List<String[]> praises = new ArrayList<>();
	private int nextComment;

	private RideFeedEndpoints(BackendServer s) {
		this.s = s;
	}

	static void register(final BackendServer s) {
		final RideFeedEndpoints f = new RideFeedEndpoints(s);
		Map<String, BackendServer.Endpoint> e = s.endpoints;
		String v1 = "api/v1/";

		e.put(v1 + "bikeriding/stats.do", r -> {
			JSONObject t = f.totals(f.ridesOf(r.member().id, ""));
			BigDecimal h = new BigDecimal(t.getString("sumH"));
			t.put("avgSpeed", h.signum() == 0 ? "0.00" : two(new BigDecimal(t.getString("sumKm")).divide(h, 2, RoundingMode.HALF_UP)));
			return t;
		});
		e.put(v1 + "bikeriding/month_stats.do", r -> {
			Member m = r.member();
			String month = r.need("monthDate").substring(0, 7);
			JSONArray a = new JSONArray();
			for (JSONObject ride : f.ridesOf(m.id, month))
				a.put(json("id", ride.optString("rideId"), "recordDate", ride.optString("startTime").substring(0, 10),
						"sumKm", two(num(ride, "sumKm"))));
			return json("recordStatVOs", a);
		});
		e.put(v1 + "bikeriding/ride_list.do", r -> {
			Member viewer = r.member();
			return json("recordVOs", f.records(f.page(f.ridesOf(r.need("otherMemberId"), r.p("day")), r), viewer));
		});
		e.put(v1 + "bikeriding/detail.do", r -> {
			Member viewer = r.member();
			JSONObject ride = f.ride(r.need("bikeRecordId"));
			if (!ride.optString("memberId").equals(r.p("otherMemberId")))
				throw fail("骑行记录不存在");
			JSONObject vo = f.record(ride, viewer);
			JSONArray photos = new JSONArray();
			String keys = ride.optString("photos");
			if (!keys.isEmpty()) {
				JSONArray a = new JSONArray(keys);
				for (int i = 0; i < a.length(); i++)
					photos.put(fileUrl(a.getString(i)));
			}
			vo.put("photoUrls", photos);
			return json("bikeRecordVO", vo);
		});
		e.put(v1 + "bikeriding/praise.do", r -> {
			Member m = r.member();
			JSONObject ride = f.ride(r.need("bikeRecordId"));
			if (f.praised(ride, m))
				throw fail("您已经赞过了");
			f.praises.add(new String[] { ride.optString("rideId"), m.id });
			r.msg = "点赞成功";
			return null;
		});
		e.put(v1 + "bikeriding/grade_ride.do", r -> {
			Member m = r.member();
			JSONObject ride = f.ride(r.need("bikeRecordId"));
			String content = r.need("content"), be = r.p("beMemberId");
			if (!be.isEmpty() && !s.members.containsKey(be))
				throw fail("回复的用户不存在");
			f.comments.add(json("id", String.valueOf(++f.nextComment), "bikeRecordId", ride.optString("rideId"),
					"memberId", m.id, "beMemberId", be, "comment", content, "createTime", s.time()));
			r.msg = "评论成功";
			return null;
		});
		e.put(v1 + "bikeriding/del.do", r -> {
			Member m = r.member();
			JSONObject ride = f.ride(r.need("bikeRecordId"));
			if (!ride.optString("memberId").equals(m.id))
				throw fail("只能删除自己的骑行记录");
			String id = ride.optString("rideId");
			s.rides.remove(ride);
			f.comments.removeIf(c -> c.optString("bikeRecordId").equals(id));
			f.praises.removeIf(p -> p[0].equals(id));
			r.msg = "删除成功";
			return null;
		});
		e.put(v1 + "bike/address.do", r -> json("Address", s.data.getJSONObject("rideFeed").getString("shareAddress")));

		e.put(v1 + "bikemem/other_page.do", r -> {
			Member viewer = r.member();
			Member m = f.member(r.need("otherMemberId"));
			int published = 0;
			for (JSONObject a : s.events.activities)
				if (a.optString("memberId").equals(m.id))
					published++;
			JSONObject page = json("memberId", m.id, "memberName", m.name, "sex", m.info.optString("sex"),
					"headImgUrl", m.info.optString("headImgUrl"), "activityCount", String.valueOf(published),
					"attenCount", String.valueOf(f.followed(m.id).size()), "beAttenCount", String.valueOf(f.fans(m.id).size()),
					"attenStatus", f.follows(viewer.id, m.id) ? "1" : "2");
			return json("otherPage", page, "recordVOs", f.records(f.page(f.ridesOf(m.id, ""), r), viewer));
		});
		e.put(v1 + "bikemem/atten.do", r -> {
			Member m = r.member();
			Member other = f.member(r.need("memberId"));
			if (other == m)
				throw fail("不能关注自己");
			boolean was = s.follows.removeIf(x -> x[0].equals(m.id) && x[1].equals(other.id));
			if (!was)
				s.follows.add(new String[] { m.id, other.id });
			r.msg = was ? "取消关注成功" : "关注成功";
			return json("attenStatus", was ? "2" : "1");
		});
		e.put(v1 + "bikemem/atten_list.do", r -> {
			Member viewer = r.member();
			return json("attentions", f.people(f.page(f.followed(f.member(r.need("otherMemberId")).id), r), viewer, "beMemberId"));
		});
		e.put(v1 + "bikemem/be_atten_list.do", r -> {
			Member viewer = r.member();
			return json("fans", f.people(f.page(f.fans(f.member(r.need("otherMemberId")).id), r), viewer, "attMemberId"));
		});
		e.put(v1 + "rank/list.do", r -> {
			Member viewer = r.member();
			List<Member> all = new ArrayList<>(s.members.values());
			all.sort(Comparator.comparing((Member x) -> new BigDecimal(f.km(x.id))).reversed());
			JSONArray ranks = new JSONArray();
			if (r.p("page").equals("1"))
				ranks.put(f.rank(viewer, all));
			for (Member x : f.page(all, r))
				ranks.put(f.rank(x, all));
			return json("ranks", ranks);
		});

		e.put("community.do", r -> f.community());
	}

	// ---- rides

	/** The member's rides whose start time begins with prefix (a day, a month or ""), newest first. */
	private List<JSONObject> ridesOf(String memberId, String prefix) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject ride : s.rides)
			if (ride.optString("memberId").equals(memberId) && ride.optString("startTime").startsWith(prefix))
				list.add(ride);
		list.sort(Comparator.comparing((JSONObject x) -> x.optString("startTime")).reversed());
		return list;
	}

	private JSONObject ride(String id) throws BackendServer.Fail {
		for (JSONObject ride : s.rides)
			if (ride.optString("rideId").equals(id))
				return ride;
		throw fail("骑行记录不存在");
	}

	private JSONObject totals(List<JSONObject> rides) throws JSONException {
		JSONObject t = json("sumNumber", String.valueOf(rides.size()));
		for (String k : SUMS)
			t.put(k, two(sum(rides, k)));
		return t;
	}

	private static BigDecimal sum(List<JSONObject> rides, String key) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JSONObject ride : rides)
			sum = sum.add(num(ride, key));
		return sum;
	}

	private String km(String memberId) {
		return two(sum(ridesOf(memberId, ""), "sumKm"));
	}

	private boolean praised(JSONObject ride, Member m) {
		for (String[] p : praises)
			if (p[0].equals(ride.optString("rideId")) && p[1].equals(m.id))
				return true;
		return false;
	}

	private JSONArray records(List<JSONObject> rides, Member viewer) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject ride : rides)
			a.put(record(ride, viewer));
		return a;
	}

	/** A ride as the feeds read it, with its comments and praises. */
	private JSONObject record(JSONObject ride, Member viewer) throws JSONException {
		Member owner = s.members.get(ride.optString("memberId"));
		String id = ride.optString("rideId");
		JSONObject vo = json("id", id, "memberName", owner.name, "headImgUrl", owner.info.optString("headImgUrl"),
				"startTime", ride.optString("startTime"), "endTime", ride.optString("endTime"),
				"createTime", ride.optString("createTime"), "bikeH", ride.optString("bikeH"),
				"bikeSecond", ride.optString("bikeSecond"), "avgSpeed", two(num(ride, "avgSpeed")),
				"maxSpeed", two(num(ride, "maxSpeed")), "bikePosition", ride.optString("bikePosition"),
				"description", ride.optString("description"), "isGenRoute", ride.optString("isGenRoute"),
				"thumbIcon", fileUrl(ride.optString("thumbIcon")), "brTrack", fileUrl(ride.optString("brTrack")),
				"praiseStatus", praised(ride, viewer) ? "1" : "0");
		for (String k : SUMS)
			vo.put(k, two(num(ride, k)));
		JSONArray cs = new JSONArray(), ps = new JSONArray();
		for (JSONObject c : comments)
			if (c.optString("bikeRecordId").equals(id)) {
				Member be = s.members.get(c.optString("beMemberId"));
				cs.put(json("id", c.optString("id"), "memberId", c.optString("memberId"),
						"memberName", s.members.get(c.optString("memberId")).name, "beMemberId", c.optString("beMemberId"),
						"beMemberName", be == null ? "" : be.name, "comment", c.optString("comment"),
						"createTime", c.optString("createTime")));
			}
		for (String[] p : praises)
			if (p[0].equals(id))
				ps.put(json("memberId", p[1], "nickname", s.members.get(p[1]).name));
		vo.put("bikeCommentVOs", cs);
		vo.put("bikePraiseVOs", ps);
		return vo;
	}

	// ---- members and follows

	private Member member(String id) throws BackendServer.Fail {
		Member m = s.members.get(id);
		if (m == null)
			throw fail("用户不存在");
		return m;
	}

	private boolean follows(String follower, String followed) {
		for (String[] x : s.follows)
			if (x[0].equals(follower) && x[1].equals(followed))
				return true;
		return false;
	}

	/** Whom the member follows, in the order followed. */
	private List<Member> followed(String id) {
		List<Member> list = new ArrayList<>();
		for (String[] x : s.follows)
			if (x[0].equals(id))
				list.add(s.members.get(x[1]));
		return list;
	}

	private List<Member> fans(String id) {
		List<Member> list = new ArrayList<>();
		for (String[] x : s.follows)
			if (x[1].equals(id))
				list.add(s.members.get(x[0]));
		return list;
	}

	/** Rows of a follow list: the member under idKey, and attenState "1" when the viewer follows them, else "2". */
	private JSONArray people(List<Member> members, Member viewer, String idKey) throws JSONException {
		JSONArray a = new JSONArray();
		for (Member m : members)
			a.put(json(idKey, m.id, "memberName", m.name, "headImgUrl", m.info.optString("headImgUrl"),
					"sumKm", km(m.id), "areaName", m.info.optString("areaName"),
					"attenState", follows(viewer.id, m.id) ? "1" : "2"));
		return a;
	}

	private JSONObject rank(Member m, List<Member> ranked) throws JSONException {
		return json("memberId", m.id, "memberName", m.name, "headImgUrl", m.info.optString("headImgUrl"),
				"localPlaceName", m.info.optString("areaName"), "sumKm", km(m.id),
				"ranking", String.valueOf(ranked.indexOf(m) + 1));
	}

	// ---- the community page

	/** The community page: the newest rides of every rider; its script asks the app (window.obj) who is signed in. */
	private String community() throws JSONException {
		List<JSONObject> all = new ArrayList<>(s.rides);
		all.sort(Comparator.comparing((JSONObject x) -> x.optString("startTime")).reversed());
		StringBuilder li = new StringBuilder();
		for (JSONObject ride : all.subList(0, Math.min(20, all.size())))
			li.append("<li>").append(esc(s.members.get(ride.optString("memberId")).name)).append(" ")
					.append(esc(ride.optString("startTime"))).append(" ").append(two(num(ride, "sumKm"))).append("km ")
					.append(esc(ride.optString("description"))).append("</li>");
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>社区</title></head><body>"
				+ "<div id=\"me\"><a href=\"javascript:obj.login()\">登录</a></div><ul>" + li + "</ul>"
				+ "<script>var u = window.obj ? obj.getUserInfo() : '';"
				+ "if (u) document.getElementById('me').innerHTML = '已登录';</script>"
				+ "</body></html>";
	}

	private static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- paging and numbers

	private <T> List<T> page(List<T> list, Req r) {
		int size = r.p("pageSize").isEmpty() ? 10 : Integer.parseInt(r.p("pageSize"));
		int from = (Math.max(1, r.p("page").isEmpty() ? 1 : Integer.parseInt(r.p("page"))) - 1) * size;
		return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
	}

	private static BigDecimal num(JSONObject ride, String key) {
		try {
			return new BigDecimal(ride.optString(key));
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	private static String two(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
