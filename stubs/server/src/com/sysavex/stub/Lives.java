/*
 * Stand-in for the app's backend: lives and playbacks. A playback is a live that is over (same id),
 * so a collected live opens as a playback once its end time has passed.
 */
package com.sysavex.stub;

import static com.sysavex.stub.StubServer.fail;
import static com.sysavex.stub.StubServer.obj;
import static com.sysavex.stub.StubServer.ok;
import static com.sysavex.stub.StubServer.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sysavex.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class Lives {
	static final int LIVE = 5; // like/favourite type of lives and playbacks

	private final Store st;

	Lives(Store st) {
		this.st = st;
	}

	void routes(StubServer s) {
		s.on("apiv1_live/trailer", this::trailer);
		s.on("apiv1_Playback/past", this::past);
		s.onUser("apiv1_live/register", this::register);
		s.on("apiv1_live/detail", r -> detail(r, false));
		s.on("apiv1_Playback/detail", r -> detail(r, true));
		s.on("apiv1_live/introduce", this::introduce);
		s.on("apiv1_playback/introduce", this::introduce);
		Comments.routes(s, st, "live", "live_id", "apiv1_live/commentList", "apiv1_live/commentSend",
				st.lives::containsKey);
		Comments.routes(s, st, "playback", "live_id", "apiv1_playback/commentList", "apiv1_playback/commentSend",
				st.lives::containsKey);
	}

	/** register / is_register for the user: the live's head count once the user booked it, else 0. */
	static int register(Store st, Store.User u, int liveId) {
		Set<Integer> b = st.bookings.get(liveId);
		return u != null && b != null && b.contains(u.uid) ? b.size() : 0;
	}

	static boolean over(Store st, JSONObject l) {
		return l.getLongValue("end_time") < st.now();
	}

	/** The fields every live row shares (AdvancePlayParser / OldPlayParser). */
	private JSONObject row(Req r, JSONObject l) {
		JSONObject lec = st.lecturer(l);
		return obj("id", l.getIntValue("id"), "live_img", r.url(l.getString("img")), "title", l.getString("title"),
				"lecturer_name", lec.getString("name"), "occupation", lec.getString("occupation"), "hospital",
				lec.getString("hospital"), "department", lec.getString("department"), "start_time",
				l.getLongValue("start_time"), "end_time", l.getLongValue("end_time"));
	}

	private Object trailer(Req r) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject l : st.lives.values()) {
			if (!over(st, l) && StubServer.matches(r, l.getString("title"))) {
				list.add(l);
			}
		}
		list.sort((a, b) -> Long.compare(a.getLongValue("start_time"), b.getLongValue("start_time")));
		JSONArray a = new JSONArray();
		for (JSONObject l : list) {
			JSONObject row = row(r, l);
			row.put("register", register(st, r.user, l.getIntValue("id")));
			row.put("live_type", l.getIntValue("live_type"));
			a.add(row);
		}
		return ok("获取成功", a);
	}

	private Object past(Req r) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject l : st.lives.values()) {
			if (over(st, l) && StubServer.matches(r, l.getString("title"))) {
				list.add(l);
			}
		}
		JSONArray a = new JSONArray();
		for (JSONObject l : page(list, x -> x.getIntValue("id"), r, "id")) {
			JSONObject row = row(r, l);
			row.put("playback_type", l.getIntValue("live_type"));
			a.add(row);
		}
		return ok("获取成功", a);
	}

	private Object register(Req r) {
		JSONObject l = st.lives.get(r.i("id", 0));
		if (l == null) {
			return fail("直播不存在");
		}
		Set<Integer> b = st.bookings.computeIfAbsent(l.getIntValue("id"), k -> new LinkedHashSet<>());
		if (!b.add(r.user.uid)) {
			return fail("您已经报名");
		}
		return ok("报名成功", obj("register", b.size()));
	}

	private Object detail(Req r, boolean playback) {
		JSONObject l = st.lives.get(r.i("live_id", 0));
		if (l == null) {
			return fail(playback ? "回放不存在" : "直播不存在");
		}
		int id = l.getIntValue("id");
		st.watched(r.user, playback ? "playback" : "live", id); // watch history: lives and playbacks opened
		JSONObject lec = st.lecturer(l);
		return ok("获取成功", obj("id", id, "title", l.getString("title"), "start_time", l.getLongValue("start_time"),
				"end_time", l.getLongValue("end_time"), "lecturer_id", l.getString("lid"), "lecturer_name",
				lec.getString("name"), "occupation", lec.getString("occupation"), "hospital", lec.getString("hospital"),
				"department", lec.getString("department"), "webinar_id", l.getString("webinar_id"), "vall_token",
				l.getString("vall_token"), "is_register", register(st, r.user, id), "kcnt",
				st.markCount(st.favourites, LIVE, id), "gcnt", st.markCount(st.likes, LIVE, id), "kstatus",
				st.marked(st.favourites, r.user, LIVE, id) ? 1 : 0, "gstatus", st.marked(st.likes, r.user, LIVE, id) ? 1 : 0,
				"url", r.url("page/share.html?type=live&id=" + id), "img", r.url(l.getString("img")), "fileurl",
				r.url(l.getString("fileurl")), "descriptions", l.getString("descriptions"), "live_type",
				l.getIntValue("live_type"), "playback_type", l.getIntValue("live_type"), "course_type",
				l.getIntValue("live_type")));
	}

	private Object introduce(Req r) {
		JSONObject l = st.lives.get(r.i("live_id", 0));
		if (l == null) {
			return fail("直播不存在");
		}
		JSONObject lec = st.lecturer(l);
		return ok("获取成功", obj("descriptions", l.getString("descriptions"), "lecturer_name", lec.getString("name"),
				"occupation", lec.getString("occupation"), "hospital", lec.getString("hospital"), "department",
				lec.getString("department"), "lecturer_descriptions", lec.getString("descriptions"), "lecturer_headimg",
				r.url(lec.getString("headimg"))));
	}
}
