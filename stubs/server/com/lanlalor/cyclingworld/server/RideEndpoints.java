// Stand-in for the app's backend: the ride store's writing side (bikeriding/save.do). A saved ride goes into
// BackendServer.rides as the parameters sent (without the access token) plus rideId, memberId and createTime.
package com.lanlalor.cyclingworld.server;

import com.lanlalor.cyclingworld.server.BackendServer.Member;

import org.json.JSONObject;

import java.util.Map;

import static com.lanlalor.cyclingworld.server.BackendServer.fail;

final class RideEndpoints {
	private static int nextRideId = 1;

	static void register(final BackendServer s) {
		s.endpoints.put("api/v1/bikeriding/save.do", r -> {
			Member m = r.member();
			String track = r.need("brTrack");
			r.need("startTime");
			r.need("endTime");
			if (!s.files.containsKey(track))
				throw fail("轨迹文件未上传");
			JSONObject ride = new JSONObject();
			for (Map.Entry<String, String> p : r.params.entrySet())
				if (!p.getKey().equals("access_token"))
					ride.put(p.getKey(), p.getValue());
			ride.put("rideId", String.valueOf(nextRideId++));
			ride.put("memberId", m.id);
			ride.put("createTime", s.time());
			s.rides.add(ride);
			r.msg = "保存成功";
			return null;
		});
	}
}
