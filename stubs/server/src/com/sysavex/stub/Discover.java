/*
 * Stand-in for the app's backend: talent exchange (jobs, companies), lecturers, trainings and their
 * payment orders. WeChat/Alipay order endpoints only create unpaid orders; an order becomes paid
 * only through apiv1_notifyzfb/index, which the payment provider (in tests: the test) calls with
 * out_trade_no and trade_status=TRADE_SUCCESS.
 */
package com.sysavex.stub;

import static com.sysavex.stub.StubServer.fail;
import static com.sysavex.stub.StubServer.obj;
import static com.sysavex.stub.StubServer.ok;
import static com.sysavex.stub.StubServer.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sysavex.stub.StubServer.Raw;
import com.sysavex.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class Discover {
	private final Store st;

	Discover(Store st) {
		this.st = st;
	}

	void routes(StubServer s) {
		s.on("apiv1_job/list", this::jobs);
		s.on("apiv1_job/jobdetail", this::job);
		s.on("apiv1_job/companydetail", this::company);
		s.on("apiv1_lecturer/list", this::lecturers);
		s.on("apiv1_lecturer/course", this::lecturer);
		s.on("apiv1_train/list", this::trainings);
		s.on("apiv1_train/detail", this::training);
		s.onUser("apiv1_wxpay/index", r -> pay(r, "1"));
		s.onUser("apiv1_zfbpay/index", r -> pay(r, "0"));
		s.on("apiv1_notifyzfb/index", this::notifyPaid);
	}

	private JSONObject jobRow(Req r, JSONObject j) {
		JSONObject c = st.companies.get(j.getIntValue("cid"));
		return obj("jid", j.getIntValue("jid"), "cid", j.getIntValue("cid"), "pic",
				r.url(c == null ? "img/company.png" : c.getString("pic")), "jobname", j.getString("jobname"), "company",
				c == null ? "" : c.getString("companyname"), "place", j.getString("place"), "experience_start",
				j.getIntValue("experience_start"), "experience_end", j.getIntValue("experience_end"), "introduced_time",
				j.getLongValue("introduced_time"), "pay_small", j.getIntValue("pay_small"), "pay_big",
				j.getIntValue("pay_big"));
	}

	private Object jobs(Req r) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject j : st.jobs.values()) {
			if (StubServer.matches(r, j.getString("jobname"))) {
				list.add(j);
			}
		}
		JSONArray a = new JSONArray();
		for (JSONObject j : page(list, x -> x.getIntValue("jid"), r, "jid")) {
			a.add(jobRow(r, j));
		}
		return ok("获取成功", a);
	}

	private Object job(Req r) {
		JSONObject j = st.jobs.get(r.i("jid", 0));
		if (j == null) {
			return fail("职位不存在");
		}
		JSONObject d = jobRow(r, j);
		for (String k : new String[] { "qualifications", "email", "address", "responsibilities", "eligibility" }) {
			d.put(k, j.getString(k));
		}
		d.put("recruitment", j.getIntValue("recruitment"));
		return ok("获取成功", d);
	}

	private Object company(Req r) {
		JSONObject c = st.companies.get(r.i("cid", 0));
		if (c == null) {
			return fail("企业不存在");
		}
		JSONArray jobs = new JSONArray();
		for (JSONObject j : st.jobs.values()) {
			if (j.getIntValue("cid") == c.getIntValue("cid")) {
				jobs.add(0, jobRow(r, j));
			}
		}
		return ok("获取成功", obj("cid", c.getIntValue("cid"), "companyname", c.getString("companyname"), "type",
				c.getString("type"), "grades", c.getString("grades"), "introduce", c.getString("introduce"), "address",
				c.getString("address"), "pic", r.url(c.getString("pic")), "job", jobs));
	}

	private JSONObject lecturerRow(Req r, JSONObject l) {
		return obj("lid", String.valueOf(l.getIntValue("lid")), "headimg", r.url(l.getString("headimg")), "name",
				l.getString("name"), "occupation", l.getString("occupation"), "hospital", l.getString("hospital"),
				"department", l.getString("department"), "descriptions", l.getString("descriptions"));
	}

	private Object lecturers(Req r) {
		JSONArray a = new JSONArray();
		for (JSONObject l : page(new ArrayList<>(st.lecturers.values()), x -> x.getIntValue("lid"), r, "lid")) {
			a.add(lecturerRow(r, l));
		}
		return ok("获取成功", a);
	}

	private Object lecturer(Req r) {
		JSONObject l = st.lecturers.get(r.i("lid", 0));
		if (l == null) {
			return fail("讲师不存在");
		}
		int lid = l.getIntValue("lid");
		JSONArray courses = new JSONArray();
		for (JSONObject c : st.courses.values()) {
			if (c.getIntValue("lid") == lid) {
				courses.add(0, obj("cid", c.getIntValue("course_id"), "title", c.getString("title"), "img",
						r.url(c.getString("img")), "credit", c.getIntValue("credit"), "complete", st.learners(c),
						"course_type", c.getIntValue("course_type")));
			}
		}
		JSONArray lives = new JSONArray();
		for (JSONObject v : st.lives.values()) {
			if (v.getIntValue("lid") == lid) {
				lives.add(0, obj("liveID", v.getIntValue("id"), "limg", r.url(v.getString("img")), "ltitle",
						v.getString("title"), "lstart_time", v.getLongValue("start_time"), "lend_time",
						v.getLongValue("end_time"), "register", Lives.register(st, r.user, v.getIntValue("id")),
						"live_type", v.getIntValue("live_type")));
			}
		}
		JSONObject d = lecturerRow(r, l);
		d.put("course", courses);
		d.put("live", lives);
		return ok("获取成功", d);
	}

	private Object trainings(Req r) {
		JSONArray a = new JSONArray();
		for (JSONObject t : page(new ArrayList<>(st.trainings.values()), x -> x.getIntValue("tid"), r, "tid")) {
			a.add(obj("tid", String.valueOf(t.getIntValue("tid")), "img", r.url(t.getString("img")), "title",
					t.getString("title"), "team", t.getString("team"), "address", t.getString("address"), "start_time",
					t.getLongValue("start_time"), "cost", t.getString("cost")));
		}
		return ok("获取成功", a);
	}

	private Object training(Req r) {
		JSONObject t = st.trainings.get(r.i("tid", 0));
		if (t == null) {
			return fail("培训不存在");
		}
		int tid = t.getIntValue("tid");
		long buyers = st.orders.values().stream().filter(o -> o.paid && o.kind.equals("train") && o.itemId == tid)
				.count();
		JSONObject d = obj("tid", String.valueOf(tid), "img", r.url(t.getString("img")), "train_status",
				t.getLongValue("end_time") < st.now() ? 1 : 0, "buy_status", st.paid(r.user, "train", tid) ? 1 : 0,
				"total", String.valueOf(t.getIntValue("total") + buyers), "start_time", t.getLongValue("start_time"),
				"end_time", t.getLongValue("end_time"));
		// as model/Train.java: total = signed up (seeded + paid orders), number = the cap
		for (String k : new String[] { "name", "title", "hospital", "team", "address", "number", "cost", "introduce",
				"team_introduce", "notice" }) {
			d.put(k, t.getString(k));
		}
		return ok("获取成功", d);
	}

	static Store.Order order(Store st, Store.User u, String kind, int itemId, String paytype) {
		Store.Order o = new Store.Order();
		o.out_trade_no = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
		o.prepay_id = "wx" + UUID.randomUUID().toString().replace("-", "");
		o.uid = u.uid;
		o.kind = kind;
		o.itemId = itemId;
		o.paytype = paytype;
		st.orders.put(o.out_trade_no, o);
		return o;
	}

	/** paytype "1" WeChat (prepay_id), "0" Alipay (out_trade_no); id = training tid. */
	private Object pay(Req r, String paytype) {
		JSONObject t = st.trainings.get(r.i("id", 0));
		if (t == null) {
			return fail("培训不存在");
		}
		if (t.getLongValue("end_time") < st.now()) {
			return fail("培训已结束");
		}
		if (st.paid(r.user, "train", t.getIntValue("tid"))) {
			return fail("您已购买");
		}
		Store.Order o = order(st, r.user, "train", t.getIntValue("tid"), paytype);
		return ok("下单成功", "1".equals(paytype) ? obj("prepay_id", o.prepay_id, "out_trade_no", o.out_trade_no)
				: obj("out_trade_no", o.out_trade_no));
	}

	/** The payment provider's notify: answers "success" or "fail" as plain text. */
	private Object notifyPaid(Req r) {
		Store.Order o = st.orders.get(r.s("out_trade_no"));
		String status = r.s("trade_status");
		if (o == null || !("TRADE_SUCCESS".equals(status) || "TRADE_FINISHED".equals(status))) {
			return Raw.text(200, "text/plain; charset=utf-8", "fail");
		}
		o.paid = true;
		return Raw.text(200, "text/plain; charset=utf-8", "success");
	}
}
