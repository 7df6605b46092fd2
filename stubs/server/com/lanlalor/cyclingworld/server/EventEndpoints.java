// Stand-in for the app's backend: events (activities). Official and riders' activities with their detail pages
// (served as HTML, calling the app's "obj" bridge), nearby search, comments, sign-ups paid from the shared wallet,
// the creator's review of participants, the disclaimer and insurance pages. Fixed data (activity types, insurance
// plans, refusal reasons, the platform disclaimer, the official activities) comes from data.json "events".
package com.lanlalor.cyclingworld.server;

import com.lanlalor.cyclingworld.server.BackendServer.Endpoint;
import com.lanlalor.cyclingworld.server.BackendServer.Member;
import com.lanlalor.cyclingworld.server.BackendServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.lanlalor.cyclingworld.server.BackendServer.fail;
import static com.lanlalor.cyclingworld.server.BackendServer.fileUrl;
import static com.lanlalor.cyclingworld.server.BackendServer.json;

public final class EventEndpoints {
	/** Where the pages are served (the host the app calls). */
	static final String PAGES = "http://203.0.113.10:8080/bike/";
	private static final String[] TIMES = { "applyStartTime", "applyEndTime", "startTime", "endTime" };

	/** Activities, oldest first: the save_activity.do fields as sent (actIcon a stored key, photos a JSONArray of
	 *  keys, times "yyyy-MM-dd HH:mm:ss") plus id, memberId (the creator; "" for an official one), actSort ("1"
	 *  official, "2" a rider's), routeName, shareNum, commentNum (activity_ext.do counts) and createTime. */
	public final List<JSONObject> activities = new ArrayList<>();
	/** Sign-ups, oldest first: {id, actId, memberId, name, mobile, idcard, urgName, urgMobile, insName, mealName,
	 *  price (insurance), applyPrice, payPrice, payStatus 1 unpaid / 2 paid / 3 refunded, approveStatus 1 pending /
	 *  2 passed / 3 refused / 4 cancelled, insMealPay "1" insured, refusalReasons, actApplyCode, actSort, createTime}. */
	public final List<JSONObject> applies = new ArrayList<>();
	/** Comments, oldest first: {id, actId, memberId, comment, createTime}. */
	public final List<JSONObject> comments = new ArrayList<>();

	private final BackendServer s;
	private final JSONObject data;
	private int nextId = 100;

	private EventEndpoints(BackendServer s) throws JSONException {
		this.s = s;
		data = s.data.getJSONObject("events");
		JSONArray official = data.getJSONArray("officialActivities");
		for (int i = 0; i < official.length(); i++)
			add(new JSONObject(official.getJSONObject(i).toString()));
	}

	/** Stores an activity: fills id, actSort, counts and createTime; "hours" [applyStart, applyEnd, start, end], if
	 *  given, sets the four times as hours from now (the official ones in data.json are given so). */
	public JSONObject add(JSONObject a) throws JSONException {
		synchronized (s) {
			return put(a);
		}
	}

	private JSONObject put(JSONObject a) throws JSONException {
		a.put("id", String.valueOf(++nextId));
		JSONArray hours = (JSONArray) a.remove("hours");
		for (int i = 0; hours != null && i < TIMES.length; i++)
			a.put(TIMES[i], time(s.now() + (long) (hours.getDouble(i) * 3600000)));
		a.put("memberId", a.optString("memberId"));
		a.put("actSort", a.getString("memberId").isEmpty() ? "1" : "2");
		a.put("shareNum", 0).put("commentNum", 0).put("createTime", s.time());
		if (!a.has("photos"))
			a.put("photos", new JSONArray());
		activities.add(a);
		return a;
	}

	/** 1 sign-up not open yet, 2 sign-up open, 3 sign-up closed, 4 under way, 5 ended (by the server's clock). */
	public String status(JSONObject a) throws JSONException {
		String now = s.time();
		for (int i = 0; i < TIMES.length; i++)
			if (now.compareTo(a.getString(TIMES[i])) < 0)
				return String.valueOf(i + 1);
		return "5";
	}

	/** Sign-ups passed. */
	public int havePeople(String actId) throws JSONException {
		int n = 0;
		for (JSONObject p : applies)
			if (p.getString("actId").equals(actId) && p.getString("approveStatus").equals("2"))
				n++;
		return n;
	}

	/** A list row as query_activities.do (and the Mine tab's lists) give it. */
	public JSONObject row(JSONObject a) throws JSONException {
		return json("id", a.getString("id"), "actName", a.getString("actName"), "activityTypeName", typeName(a),
				"startTime", a.getString("startTime"), "endTime", a.getString("endTime"),
				"havePeople", String.valueOf(havePeople(a.getString("id"))), "maxPeople", a.getString("maxPeople"),
				"actIcon", url(a.optString("actIcon")), "assAddress", a.optString("assAddress"), "status", status(a));
	}

	JSONObject activity(String id) throws Exception {
		for (JSONObject a : activities)
			if (a.getString("id").equals(id))
				return a;
		throw fail("活动不存在");
	}

	private JSONObject apply(String id) throws Exception {
		for (JSONObject p : applies)
			if (p.getString("id").equals(id))
				return p;
		throw fail("报名不存在");
	}

	/** The member's sign-up to the activity that is not cancelled, or null. */
	private JSONObject applyOf(String actId, Member m) throws JSONException {
		for (JSONObject p : applies)
			if (p.getString("actId").equals(actId) && p.getString("memberId").equals(m.id)
					&& !p.getString("approveStatus").equals("4"))
				return p;
		return null;
	}

	private String typeName(JSONObject a) throws JSONException {
		JSONArray types = data.getJSONArray("activityTypes");
		for (int i = 0; i < types.length(); i++)
			if (types.getJSONObject(i).getString("id").equals(a.optString("actTypeId")))
				return types.getJSONObject(i).getString("typeName");
		return "";
	}

	private static String url(String key) {
		return key.isEmpty() || key.startsWith("http") ? key : fileUrl(key);
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	private static JSONArray page(Req r, List<JSONObject> rows) {
		int page = Math.max(1, Integer.parseInt(r.p("page").isEmpty() ? "1" : r.p("page")));
		int size = Integer.parseInt(r.p("pageSize").isEmpty() ? "10" : r.p("pageSize"));
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++)
			out.put(rows.get(i));
		return out;
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;")
				.replace("\"", "&quot;");
	}

	static EventEndpoints register(final BackendServer s) throws JSONException {
		final EventEndpoints ev = new EventEndpoints(s);
		Map<String, Endpoint> e = s.endpoints;
		String v1 = "api/v1/activity/";

		e.put(v1 + "query_activities.do", r -> {
			final String sort = r.need("actSort");
			List<JSONObject> rows = new ArrayList<>();
			for (int i = ev.activities.size() - 1; i >= 0; i--)
				if (ev.activities.get(i).getString("actSort").equals(sort))
					rows.add(ev.row(ev.activities.get(i)));
			if (sort.equals("2")) // hot: most people first
				rows.sort(Comparator.comparingInt((JSONObject o) -> -o.optInt("havePeople")));
			return json("queryActivities", page(r, rows));
		});
		e.put(v1 + "activity_nearbies.do", r -> {
			final double lat = Double.parseDouble(r.need("latitude")), lng = Double.parseDouble(r.need("longitude"));
			List<JSONObject> near = new ArrayList<>();
			for (JSONObject a : ev.activities)
				if (a.getString("actSort").equals("2") && !a.optString("latitude").isEmpty()
						&& km(lat, lng, a.getDouble("latitude"), a.getDouble("longitude")) <= 50)
					near.add(a);
			near.sort(Comparator.comparingDouble((JSONObject a) -> km(lat, lng, a.optDouble("latitude"),
					a.optDouble("longitude"))));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : near)
				rows.add(ev.row(a));
			return json("queryActivities", page(r, rows));
		});
		e.put(v1 + "activity_details.do", r -> {
			JSONObject a = ev.activity(r.need("id"));
			Member viewer = r.p("access_token").isEmpty() ? null : r.member();
			JSONObject mine = viewer == null ? null : ev.applyOf(a.getString("id"), viewer);
			JSONObject d = new JSONObject(a.toString());
			JSONArray photoUrls = new JSONArray();
			for (int i = 0; i < a.getJSONArray("photos").length(); i++)
				photoUrls.put(url(a.getJSONArray("photos").getString(i)));
			int sum = 0;
			for (JSONObject p : ev.applies)
				if (p.getString("actId").equals(a.getString("id")) && p.getString("payStatus").equals("2"))
					sum++;
			d.remove("photos");
			d.put("photoUrls", photoUrls).put("actIcon", url(a.optString("actIcon"))).put("status", ev.status(a))
					.put("typeId", a.optString("actTypeId")).put("typeName", ev.typeName(a))
					.put("havePeople", String.valueOf(ev.havePeople(a.getString("id")))).put("sum", String.valueOf(sum))
					.put("createStatus", a.getString("actSort").equals("1") ? "3"
							: viewer != null && viewer.id.equals(a.getString("memberId")) ? "1" : "2")
					.put("applyStatus", mine == null ? "0" : "1").put("applyId", mine == null ? "" : mine.getString("id"))
					.put("htmlAddress", PAGES + "activity/page.html?id=" + a.getString("id"));
			return json("activityDetails", d);
		});
		e.put("activity/page.html", r -> ev.page(ev.activity(r.need("id"))));
		e.put(v1 + "activity_ext.do", r -> {
			JSONObject a = ev.activity(r.need("actId"));
			String count = r.need("opType").equals("1") ? "shareNum" : "commentNum";
			a.put(count, a.getInt(count) + 1);
			return null;
		});
		e.put(v1 + "activity_comment.do", r -> {
			Member m = r.member();
			JSONObject a = ev.activity(r.need("actId"));
			JSONObject c = json("id", String.valueOf(++ev.nextId), "actId", a.getString("id"), "memberId", m.id,
					"comment", r.need("comment"), "createTime", s.time());
			ev.comments.add(c);
			r.msg = "评论成功";
			return json("activityComment", c);
		});
		e.put(v1 + "activity_comments.do", r -> {
			String actId = ev.activity(r.need("actId")).getString("id");
			JSONArray out = new JSONArray();
			for (int i = ev.comments.size() - 1; i >= 0; i--) {
				JSONObject c = ev.comments.get(i);
				Member m = s.members.get(c.getString("memberId"));
				if (c.getString("actId").equals(actId))
					out.put(new JSONObject(c.toString()).put("nickname", m.name)
							.put("headImgUrl", m.info.optString("headImgUrl")));
			}
			return json("activityComments", out);
		});
		e.put(v1 + "activity_delete.do", r -> {
			Member m = r.member();
			JSONObject a = ev.activity(r.need("actId"));
			if (!a.getString("memberId").equals(m.id))
				throw fail("只有发起人可以删除活动");
			if (!ev.status(a).equals("5"))
				throw fail("活动结束后才能删除");
			ev.activities.remove(a);
			r.msg = "删除成功";
			return null;
		});
		e.put(v1 + "activity_types.do", r -> json("activityTypes", ev.data.getJSONArray("activityTypes")));
		Endpoint save = r -> {
			Member m = r.member();
			JSONObject a;
			boolean update = r.path.endsWith("update_activity.do");
			if (update) {
				a = ev.activity(r.need("id"));
				if (!a.getString("memberId").equals(m.id))
					throw fail("只有发起人可以修改活动");
				if (ev.status(a).compareTo("3") > 0)
					throw fail("活动已开始，不能修改");
			} else {
				a = new JSONObject().put("memberId", m.id);
			}
			for (String k : new String[] { "actName", "actTypeId", "routeId", "startTime", "endTime", "applyStartTime",
					"applyEndTime", "applyPrice", "maxPeople", "actLeader", "leaderMobile", "content", "disclaimer" })
				a.put(k, r.need(k));
			for (String k : new String[] { "actIcon", "assAddress", "longitude", "latitude" })
				a.put(k, r.p(k));
			new BigDecimal(a.getString("applyPrice"));
			Integer.parseInt(a.getString("maxPeople"));
			a.put("photos", r.p("photos").isEmpty() ? new JSONArray() : new JSONArray(r.p("photos")));
			a.put("routeName", ev.routeName(r));
			if (!update)
				ev.add(a);
			r.msg = update ? "修改成功" : "保存成功";
			return json("id", a.getString("id"));
		};
		e.put(v1 + "save_activity.do", save);
		e.put(v1 + "update_activity.do", save);

		e.put("api/v1/insurance/query_insurances.do", r -> {
			ev.activity(r.need("id"));
			JSONObject ins = new JSONObject(ev.data.getJSONObject("insurance").toString());
			ins.put("description", PAGES + "activity/insurance.html");
			return json("insurances", ins);
		});
		e.put("activity/insurance.html", r -> {
			JSONObject ins = ev.data.getJSONObject("insurance");
			return "<html><body><h3>" + esc(ins.getString("insName")) + "</h3><p>" + esc(ins.getString("description"))
					+ "</p></body></html>";
		});
		e.put(v1 + "disclaimer.do", r -> json("disclaimer",
				PAGES + "activity/disclaimer.html?actId=" + ev.activity(r.need("actId")).getString("id")));
		e.put("activity/disclaimer.html", r -> "<html><body><h3>免责声明</h3><p>"
				+ esc(ev.activity(r.need("actId")).getString("disclaimer")) + "</p><p>"
				+ esc(ev.data.getString("disclaimer")) + "</p></body></html>");

		e.put(v1 + "save_activity_apply.do", r -> {
			Member m = r.member();
			JSONObject a = ev.activity(r.need("actId"));
			String actId = a.getString("id");
			if (!ev.status(a).equals("2"))
				throw fail("当前不在报名时间内");
			if (a.getString("memberId").equals(m.id))
				throw fail("不能报名自己发起的活动");
			if (ev.applyOf(actId, m) != null)
				throw fail("您已报名此活动");
			if (ev.havePeople(actId) >= a.getInt("maxPeople"))
				throw fail("活动人数已满");
			JSONObject ins = ev.data.getJSONObject("insurance"), meal = null;
			JSONArray meals = ins.getJSONArray("insuranceMeals");
			for (int i = 0; i < meals.length(); i++)
				if (meals.getJSONObject(i).getString("insuranceMealId").equals(r.p("insMealId")))
					meal = meals.getJSONObject(i);
			BigDecimal applyPrice = new BigDecimal(a.getString("applyPrice")).setScale(2);
			BigDecimal price = meal == null ? BigDecimal.ZERO.setScale(2) : new BigDecimal(meal.getString("price"));
			BigDecimal payPrice = applyPrice.add(price);
			String id = String.valueOf(++ev.nextId);
			JSONObject p = json("id", id, "actId", actId, "memberId", m.id, "name", r.need("name"),
					"mobile", r.need("mobile"), "idcard", r.need("idcard"), "urgName", r.need("urgName"),
					"urgMobile", r.need("urgMobile"), "insName", meal == null ? "" : ins.getString("insName"),
					"mealName", meal == null ? "" : meal.getString("mealName"), "price", price.toPlainString(),
					"applyPrice", applyPrice.toPlainString(), "payPrice", payPrice.toPlainString(), "payStatus", "1",
					"approveStatus", "1", "insMealPay", a.getString("actSort").equals("1") || meal != null ? "1" : "0",
					"refusalReasons", "", "actApplyCode", "BM" + id, "actSort", a.getString("actSort"),
					"createTime", s.time());
			ev.applies.add(p);
			if (payPrice.signum() == 0)
				ev.paid(p);
			r.msg = "报名成功";
			return json("activityApply", json("id", id, "payPrice", payPrice.toPlainString(),
					"walletAmount", m.balance.setScale(2).toPlainString()));
		});
		e.put("api/v1/activity/apply_payment.do", r -> {
			Member m = r.member();
			JSONObject p = ev.apply(r.need("id"));
			if (!p.getString("memberId").equals(m.id))
				throw fail("报名不存在");
			if (!p.getString("payStatus").equals("1"))
				throw fail("该报名已支付");
			s.walletEntry(m, "CONSUME", new BigDecimal(p.getString("payPrice")).negate(), "活动报名费");
			ev.paid(p);
			r.msg = "支付成功";
			return null;
		});

		e.put(v1 + "query_apply_personnels.do", r -> {
			r.member();
			String actId = ev.activity(r.need("actId")).getString("id"), want = r.need("approveStatus");
			int[] sums = new int[4];
			List<JSONObject> rows = new ArrayList<>();
			for (int i = ev.applies.size() - 1; i >= 0; i--) {
				JSONObject p = ev.applies.get(i);
				if (!p.getString("actId").equals(actId) || !p.getString("payStatus").matches("[23]"))
					continue;
				int st = Integer.parseInt(p.getString("approveStatus"));
				if (st < 4)
					sums[st]++;
				if (p.getString("approveStatus").equals(want)) {
					Member m = s.members.get(p.getString("memberId"));
					rows.add(new JSONObject(p.toString()).put("nickname", m.name)
							.put("headImgUrl", m.info.optString("headImgUrl")));
				}
			}
			return json("sum", String.valueOf(sums[1]), "passsum", String.valueOf(sums[2]),
					"nopasssum", String.valueOf(sums[3]), "applyPersonnels", page(r, rows));
		});
		e.put(v1 + "apply_exam.do", r -> {
			Member m = r.member();
			JSONObject a = ev.activity(r.need("id"));
			if (!a.getString("memberId").equals(m.id))
				throw fail("只有发起人可以审核");
			String to = r.need("approveStatus");
			JSONArray ids = new JSONArray(r.need("ids"));
			List<JSONObject> chosen = new ArrayList<>();
			for (int i = 0; i < ids.length(); i++) {
				JSONObject p = ev.applyOf(a.getString("id"), s.members.get(ids.getString(i)));
				if (p != null && p.getString("approveStatus").equals("1") && p.getString("payStatus").equals("2"))
					chosen.add(p);
			}
			if (to.equals("2") && ev.havePeople(a.getString("id")) + chosen.size() > a.getInt("maxPeople"))
				throw fail("超出活动人数上限");
			for (JSONObject p : chosen) {
				p.put("approveStatus", to);
				if (to.equals("3")) {
					p.put("refusalReasons", r.p("refusalReasons"));
					BigDecimal fee = new BigDecimal(p.getString("payPrice"));
					if (fee.signum() > 0) {
						s.walletEntry(s.members.get(p.getString("memberId")), "RECHARGE", fee, "活动报名费退款");
						p.put("payStatus", "3");
					}
				}
			}
			r.msg = "审核成功";
			return null;
		});
		e.put(v1 + "activity_reasons.do", r -> {
			r.member();
			return json("reasons", ev.data.getJSONArray("reasons"));
		});
		e.put(v1 + "apply_detail.do", r -> {
			Member m = r.member();
			JSONObject p = ev.apply(r.need("id"));
			if (!p.getString("memberId").equals(m.id)
					&& !ev.activity(p.getString("actId")).getString("memberId").equals(m.id))
				throw fail("报名不存在");
			return json("applyDetail", p);
		});
		return ev;
	}

	/** A paid sign-up; an official activity takes it at once while places remain (it has no creator to review). */
	private void paid(JSONObject p) throws Exception {
		p.put("payStatus", "2");
		JSONObject a = activity(p.getString("actId"));
		if (a.getString("actSort").equals("1") && havePeople(a.getString("id")) < a.getInt("maxPeople"))
			p.put("approveStatus", "2");
	}

	/** The road book's name, asked of the road books' own route/detail.do with the same request (routeId,
	 *  access_token); "" when there is none. */
	private String routeName(Req r) {
		try {
			return ((JSONObject) s.endpoints.get("api/v1/route/detail.do").call(r)).getJSONObject("routeBookVO")
					.getString("routeName");
		} catch (Exception x) {
			return "";
		}
	}

	/** The activity's page: what the screens do not show themselves, with the calls into the app's bridge. */
	String page(JSONObject a) throws Exception {
		String id = a.getString("id");
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(esc(a.getString("actName"))).append("</title></head><body>");
		h.append("<img src=\"").append(esc(url(a.optString("actIcon")))).append("\"><h2>")
				.append(esc(a.getString("actName"))).append("</h2>");
		Member creator = s.members.get(a.getString("memberId"));
		if (creator != null)
			h.append("<p onclick=\"obj.headImgUrl('").append(creator.id).append("')\"><img src=\"")
					.append(esc(creator.info.optString("headImgUrl"))).append("\">发起人：").append(esc(creator.name))
					.append("</p>");
		h.append("<p>类型：").append(esc(typeName(a))).append("</p><p>报名时间：").append(a.getString("applyStartTime"))
				.append(" 至 ").append(a.getString("applyEndTime")).append("</p><p>活动时间：")
				.append(a.getString("startTime")).append(" 至 ").append(a.getString("endTime"))
				.append("</p><p>集合地点：").append(esc(a.optString("assAddress"))).append("</p><p>领队：")
				.append(esc(a.getString("actLeader"))).append(" ").append(esc(a.getString("leaderMobile")))
				.append("</p><p>费用：").append(a.getString("applyPrice")).append("元</p>");
		h.append("<p onclick=\"obj.havePeople('").append(id).append("')\">已报名：").append(havePeople(id)).append("/")
				.append(a.getString("maxPeople")).append("人</p>");
		if (!a.optString("routeId").isEmpty())
			h.append("<p onclick=\"obj.routeBook('").append(esc(a.getString("routeId"))).append("')\">路书：")
					.append(esc(a.optString("routeName"))).append("</p>");
		h.append("<div>").append(esc(a.getString("content"))).append("</div>");
		for (int i = 0; i < a.getJSONArray("photos").length(); i++)
			h.append("<img src=\"").append(esc(url(a.getJSONArray("photos").getString(i)))).append("\">");
		h.append("<p onclick=\"obj.disclaimer('").append(id).append("')\">免责声明</p>");
		int n = 0;
		StringBuilder latest = new StringBuilder();
		for (int i = comments.size() - 1; i >= 0; i--) {
			JSONObject c = comments.get(i);
			if (!c.getString("actId").equals(id) || n++ >= 3)
				continue;
			Member m = s.members.get(c.getString("memberId"));
			latest.append("<p onclick=\"obj.headImgUrl('").append(m.id).append("')\">").append(esc(m.name))
					.append("：").append(esc(c.getString("comment"))).append("</p>");
		}
		h.append("<p onclick=\"obj.activityComment('").append(id).append("')\">评论（").append(n).append("）</p>")
				.append(latest).append("<p>分享 ").append(a.getInt("shareNum")).append("</p></body></html>");
		return h.toString();
	}
}
