/*
 * Stand-in for the app's backend: favourites (keep/nokeep, mykeep list), likes (good/nogood) and
 * the watch history (plaied list). Types: 1 guide, 2 literature, 3 news, 4 course, 5 live/playback.
 */
package com.sysavex.stub;

import static com.sysavex.stub.StubServer.fail;
import static com.sysavex.stub.StubServer.obj;
import static com.sysavex.stub.StubServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sysavex.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MyCollections {
	private static final String[] KEYS = { "", "guide", "literature", "articel", "course", "live" };

	private final Store st;

	MyCollections(Store st) {
		this.st = st;
	}

	void routes(StubServer s) {
		s.onUser("apiv1_keep/index", r -> add(r, st.favourites, "收藏成功", "您已收藏"));
		s.onUser("apiv1_nokeep/index", r -> remove(r, st.favourites, "取消收藏成功", "您未收藏"));
		s.onUser("apiv1_good/index", r -> add(r, st.likes, "点赞成功", "您已点赞"));
		s.onUser("apiv1_nogood/index", r -> remove(r, st.likes, "取消点赞成功", "您未点赞"));
		s.onUser("apiv1_mykeep/list", this::mine);
		s.onUser("apiv1_plaied/list", this::history);
	}

	private Map<Integer, JSONObject> items(int type) {
		return switch (type) {
		case Information.GUIDE -> st.guides;
		case Information.LITERATURE -> st.literature;
		case Information.NEWS -> st.news;
		case Courses.COURSE -> st.courses;
		case Lives.LIVE -> st.lives;
		default -> null;
		};
	}

	private Object add(Req r, List<Store.Mark> marks, String done, String already) {
		int type = r.i("type", 0);
		int id = r.i("id", 0);
		Map<Integer, JSONObject> items = items(type);
		if (items == null || !items.containsKey(id)) {
			return fail("内容不存在");
		}
		if (st.marked(marks, r.user, type, id)) {
			return fail(already);
		}
		marks.add(new Store.Mark(r.user.uid, type, id, st.now()));
		return ok(done, obj("cnt", st.markCount(marks, type, id)));
	}

	private Object remove(Req r, List<Store.Mark> marks, String done, String missing) {
		int type = r.i("type", 0);
		int id = r.i("id", 0);
		if (!marks.removeIf(m -> m.uid() == r.user.uid && m.type() == type && m.id() == id)) {
			return fail(missing);
		}
		return ok(done, obj("cnt", st.markCount(marks, type, id)));
	}

	/** Object of arrays; only the asked type (all when type is absent/0), paged by item id. */
	private Object mine(Req r) {
		int want = r.i("type", 0);
		JSONObject d = new JSONObject(true);
		for (int type = 1; type <= 5; type++) {
			if (want != 0 && want != type) {
				continue;
			}
			List<Integer> ids = new ArrayList<>();
			for (Store.Mark m : st.favourites) {
				if (m.uid() == r.user.uid && m.type() == type && items(type).containsKey(m.id())) {
					ids.add(m.id());
				}
			}
			JSONArray a = new JSONArray();
			for (int id : StubServer.page(ids, x -> x, r, "id")) {
				a.add(item(r, type, items(type).get(id)));
			}
			d.put(KEYS[type], a);
		}
		return ok("获取成功", d);
	}

	private JSONObject item(Req r, int type, JSONObject i) {
		switch (type) {
		case Courses.COURSE: {
			JSONObject l = st.lecturer(i);
			return obj("id", i.getIntValue("course_id"), "title", i.getString("title"), "img", r.url(i.getString("img")),
					"lid", i.getString("lid"), "credit", i.getIntValue("credit"), "complete", st.learners(i), "name",
					l.getString("name"), "occupation", l.getString("occupation"), "hospital", l.getString("hospital"),
					"department", l.getString("department"), "course_type", i.getIntValue("course_type"));
		}
		case Lives.LIVE: {
			JSONObject l = st.lecturer(i);
			int id = i.getIntValue("id");
			return obj("id", id, "img", r.url(i.getString("img")), "title", i.getString("title"), "name",
					l.getString("name"), "occupation", l.getString("occupation"), "hospital", l.getString("hospital"),
					"department", l.getString("department"), "start_time", i.getLongValue("start_time"), "end_time",
					i.getLongValue("end_time"), "register", Lives.register(st, r.user, id), "playback_type",
					i.getIntValue("live_type"));
		}
		case Information.NEWS:
			return obj("id", i.getIntValue("aid"), "img", r.url(i.getString("head_img")), "title", i.getString("title"),
					"source", i.getString("source"), "tag", i.getString("tag"));
		default:
			return obj("id", i.getIntValue("id"), "img", r.url(i.getString("img")), "title", i.getString("title"),
					"source", i.getString("source"), "tag", i.getString("tag"));
		}
	}

	/** Watched courses, lives and playbacks (interviews too), most recent first, each once. */
	private Object history(Req r) {
		JSONArray course = new JSONArray();
		JSONArray live = new JSONArray();
		JSONArray interview = new JSONArray();
		Set<String> seen = new HashSet<>();
		for (int k = st.watches.size() - 1; k >= 0; k--) {
			Store.Watch w = st.watches.get(k);
			// a live and its later playback share one id and one row
			String kind = w.kind().equals("playback") ? "live" : w.kind();
			if (w.uid() != r.user.uid || !seen.add(kind + ":" + w.id())) {
				continue;
			}
			if (w.kind().equals("course") && st.courses.containsKey(w.id())) {
				JSONObject c = item(r, Courses.COURSE, st.courses.get(w.id()));
				c.put("cimg", c.getString("img"));
				course.add(c);
			} else if (kind.equals("live") && st.lives.containsKey(w.id())) {
				JSONObject v = st.lives.get(w.id());
				JSONObject l = item(r, Lives.LIVE, v);
				l.put("limg", l.getString("img"));
				l.put("live_type", v.getIntValue("live_type"));
				live.add(l);
			} else if (w.kind().equals("interview") && st.interviews.containsKey(w.id())) {
				JSONObject i = st.interviews.get(w.id());
				interview.add(obj("id", w.id(), "title", i.getString("title"), "img", r.url(i.getString("img"))));
			}
		}
		int size = r.i("size", 0);
		if (size > 0) {
			while (course.size() > size) {
				course.remove(course.size() - 1);
			}
			while (live.size() > size) {
				live.remove(live.size() - 1);
			}
		}
		return ok("获取成功", obj("course", course, "live", live, "interview", interview));
	}
}
