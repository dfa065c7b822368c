/*
 * Stand-in for the app's backend: online courses (lists, detail, completion, purchase), series,
 * exams (questions, scoring, attempts) and interviews.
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

class Courses {
	static final int COURSE = 4; // like/favourite type

	private final Store st;

	Courses(Store st) {
		this.st = st;
	}

	void routes(StubServer s) {
		s.on("apiv1_Course/list", this::list);
		s.on("apiv1_Course/recommend", r -> ok("获取成功", rows(r, filter(c -> c.getBooleanValue("recommend")))));
		s.on("apiv1_course/detail", this::detail);
		Comments.routes(s, st, "course", "course_id", "apiv1_course/commentList", "apiv1_course/commentSend",
				st.courses::containsKey);
		s.onUser("apiv1_course/complete", this::complete);
		s.onUser("apiv1_course/buy", this::buy);
		s.onUser("apiv1_user/coursebuy", this::bought);
		s.on("apiv1_topic/kaoshibtn", this::examButton);
		s.on("apiv1_topic/kaoshi", this::exam);
		s.onUser("apiv1_topic/result", this::result);
		s.on("apiv1_series/list", this::seriesList);
		s.on("apiv1_series/courselist", this::seriesCourses);
		s.on("apiv1_interview/list", this::interviews);
		s.on("apiv1_interview/detail", this::interview);
		Comments.routes(s, st, "interview", "interview_id", "apiv1_interview/commentlist",
				"apiv1_interview/commentsend", st.interviews::containsKey);
	}

	interface Test {
		boolean ok(JSONObject c);
	}

	private List<JSONObject> filter(Test t) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : st.courses.values()) {
			if (t.ok(c)) {
				out.add(c);
			}
		}
		out.sort((a, b) -> Integer.compare(b.getIntValue("course_id"), a.getIntValue("course_id")));
		return out;
	}

	/** A course row (OnlineCourseParser). */
	JSONObject row(Req r, JSONObject c) {
		JSONObject l = st.lecturer(c);
		return obj("course_id", c.getIntValue("course_id"), "cate_id", c.getIntValue("cate_id"), "title",
				c.getString("title"), "img", r.url(c.getString("img")), "lecturer_id", c.getString("lid"), "credit",
				c.getIntValue("credit"), "complete", st.learners(c), "lecturer_name", l.getString("name"),
				"occupation", l.getString("occupation"), "hospital", l.getString("hospital"), "department",
				l.getString("department"), "course_type", c.getIntValue("course_type"));
	}

	private JSONArray rows(Req r, List<JSONObject> list) {
		JSONArray a = new JSONArray();
		for (JSONObject c : list) {
			a.add(row(r, c));
		}
		return a;
	}

	private Object list(Req r) {
		int cate = r.i("cate_id", 0);
		List<JSONObject> all = filter(c -> (cate == 0 || c.getIntValue("cate_id") == cate)
				&& StubServer.matches(r, c.getString("title")));
		return ok("获取成功", rows(r, page(all, c -> c.getIntValue("course_id"), r, "id")));
	}

	private Object detail(Req r) {
		JSONObject c = st.courses.get(r.i("course_id", 0));
		if (c == null) {
			return fail("课程不存在");
		}
		int id = c.getIntValue("course_id");
		JSONObject l = st.lecturer(c);
		JSONArray video = new JSONArray();
		for (Object o : c.getJSONArray("videos")) {
			JSONObject v = (JSONObject) o;
			video.add(obj("title", v.getString("title"), "timestr", v.getString("timestr"), "fileurl",
					r.url(v.getString("fileurl"))));
		}
		st.watched(r.user, "course", id);
		boolean done = r.user != null && st.completions.contains(r.user.uid + ":" + id);
		return ok("获取成功", obj("course_id", id, "title", c.getString("title"), "credit", c.getIntValue("credit"),
				"complete", st.learners(c), "fileurl", video.isEmpty() ? "" : video.getJSONObject(0).getString("fileurl"),
				"descriptions", c.getString("descriptions"), "lecturer_id", c.getIntValue("lid"), "lecturer_name",
				l.getString("name"), "occupation", l.getString("occupation"), "hospital", l.getString("hospital"),
				"department", l.getString("department"), "lecturer_descriptions", l.getString("descriptions"),
				"lecturer_headimg", r.url(l.getString("headimg")), "play_complete", done ? 1 : 0, "img",
				r.url(c.getString("img")), "video", video, "kcnt", st.markCount(st.favourites, COURSE, id), "gcnt",
				st.markCount(st.likes, COURSE, id), "kstatus", st.marked(st.favourites, r.user, COURSE, id) ? 1 : 0,
				"gstatus", st.marked(st.likes, r.user, COURSE, id) ? 1 : 0, "url",
				r.url("page/share.html?type=course&id=" + id), "course_type", c.getIntValue("course_type")));
	}

	private Object complete(Req r) {
		int id = r.i("course_id", 0);
		if (!st.courses.containsKey(id)) {
			return fail("课程不存在");
		}
		st.completions.add(r.user.uid + ":" + id);
		return ok("课程完成", null);
	}

	private Object buy(Req r) {
		int id = r.i("course_id", 0);
		if (!st.courses.containsKey(id)) {
			return fail("课程不存在");
		}
		if (st.paid(r.user, "course", id)) {
			return fail("您已购买该课程");
		}
		Store.Order o = Discover.order(st, r.user, "course", id, r.s("platform"));
		return ok("订单已创建", obj("out_trade_no", o.out_trade_no));
	}

	private Object bought(Req r) {
		List<JSONObject> mine = filter(c -> st.paid(r.user, "course", c.getIntValue("course_id")));
		return ok("获取成功", rows(r, page(mine, c -> c.getIntValue("course_id"), r, "id")));
	}

	private Object examButton(Req r) {
		int id = r.i("course_id", 0);
		if (!st.courses.containsKey(id)) {
			return fail("课程不存在");
		}
		boolean done = r.user != null && st.completions.contains(r.user.uid + ":" + id);
		return done ? ok("可以参加考试", obj("exam", 1)) : fail("请先完成课程学习");
	}

	private Object exam(Req r) {
		JSONObject c = st.courses.get(r.i("course_id", 0));
		JSONArray a = new JSONArray();
		if (c == null) {
			return ok("无考题", a);
		}
		for (Store.Question q : st.questions.values()) {
			if (q.courseId() == c.getIntValue("course_id")) {
				JSONArray opts = new JSONArray();
				for (String o : q.options()) {
					opts.add(obj("name", o));
				}
				a.add(obj("id", q.id(), "type", q.type(), "title", q.title(), "course_title", c.getString("title"),
						"topic_option", opts));
			}
		}
		return ok("获取成功", a);
	}

	/**
	 * option = "id-type-NAMES|..." (CourseController.examResult): single choice names are
	 * concatenated, multiple choice names joined by ','. Score = right answers out of 100.
	 */
	private Object result(Req r) {
		Map<Integer, String> answers = new HashMap<>();
		for (String part : r.s("option").split("\\|")) {
			String[] f = part.split("-", 3);
			try {
				answers.put(Integer.parseInt(f[0].trim()), f.length > 2 ? f[2] : "");
			} catch (NumberFormatException e) {
				// not an answer
			}
		}
		int courseId = 0;
		for (Integer qid : answers.keySet()) {
			Store.Question q = st.questions.get(qid);
			if (q != null) {
				courseId = q.courseId();
				break;
			}
		}
		JSONObject c = st.courses.get(courseId);
		if (c == null) {
			return fail("考题不存在");
		}
		int total = 0;
		int right = 0;
		for (Store.Question q : st.questions.values()) {
			if (q.courseId() != courseId) {
				continue;
			}
			total++;
			String a = answers.get(q.id());
			if (a == null) {
				continue;
			}
			boolean good = q.type() == 1 ? a.equals(String.join("", q.right()))
					: new HashSet<>(Arrays.asList(a.split(","))).equals(new HashSet<>(q.right()));
			right += good ? 1 : 0;
		}
		int score = total == 0 ? 0 : right * 100 / total;
		final int cid = courseId;
		boolean passedBefore = st.attempts.stream()
				.anyMatch(t -> t.uid() == r.user.uid && t.courseId() == cid && t.score() >= 80);
		int credit = score >= 80 ? c.getIntValue("credit") : 0;
		if (credit > 0 && !passedBefore) {
			r.user.credit += credit;
		}
		st.attempts.add(new Store.Attempt(r.user.uid, courseId, r.s("option"), score, credit, st.now()));
		long count = st.attempts.stream().filter(t -> t.uid() == r.user.uid && t.courseId() == cid).count();
		return ok(score >= 80 ? "考试通过" : "考试未通过", obj("course_id", courseId, "tcount", score, "tccount", count,
				"credit", credit));
	}

	private Object seriesList(Req r) {
		JSONArray a = new JSONArray();
		for (JSONObject s : page(new ArrayList<>(st.series.values()), x -> x.getIntValue("cs_id"), r, "id")) {
			List<Integer> ids = s.getJSONArray("courses").toJavaList(Integer.class);
			int learners = 0;
			for (int id : ids) {
				learners += st.courses.containsKey(id) ? st.learners(st.courses.get(id)) : 0;
			}
			a.add(obj("cs_id", s.getIntValue("cs_id"), "title", s.getString("title"), "img", r.url(s.getString("img")),
					"source", s.getString("source"), "cnt", ids.size(), "complete", learners, "course_id",
					ids.isEmpty() ? 0 : ids.get(0), "updated", s.getLongValue("updated")));
		}
		return ok("获取成功", a);
	}

	private Object seriesCourses(Req r) {
		JSONObject s = st.series.get(r.i("cs_id", 0));
		JSONArray a = new JSONArray();
		if (s == null) {
			return ok("获取成功", a);
		}
		List<JSONObject> list = filter(c -> s.getJSONArray("courses").contains(c.getIntValue("course_id")));
		for (JSONObject c : page(list, c -> c.getIntValue("course_id"), r, "course_id")) {
			JSONObject row = row(r, c);
			row.put("name", row.getString("lecturer_name"));
			row.put("cs_id", s.getIntValue("cs_id"));
			a.add(row);
		}
		return ok("获取成功", a);
	}

	private Object interviews(Req r) {
		JSONArray a = new JSONArray();
		for (JSONObject i : page(new ArrayList<>(st.interviews.values()), x -> x.getIntValue("id"), r, "id")) {
			a.add(obj("id", i.getIntValue("id"), "title", i.getString("title"), "descriptions",
					i.getString("descriptions"), "headimg", r.url(i.getString("img")), "created",
					i.getLongValue("created")));
		}
		return ok("获取成功", a);
	}

	private Object interview(Req r) {
		JSONObject i = st.interviews.get(r.i("id", 0));
		if (i == null) {
			return fail("访谈不存在");
		}
		st.watched(r.user, "interview", i.getIntValue("id"));
		return ok("获取成功", obj("id", i.getIntValue("id"), "title", i.getString("title"), "fileurl",
				r.url(i.getString("fileurl")), "img", r.url(i.getString("img")), "icreated", i.getLongValue("created"),
				"descriptions", i.getString("descriptions")));
	}
}
