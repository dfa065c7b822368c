/*
 * Stand-in for the app's backend: information (banners, news, literature, guides), their detail
 * JSON and the detail web pages page/xtzx_xwxq.html (news) and page/xtzx_wxxq.html (literature or
 * guide; ids of news, literature and guides never overlap), plus the share pages.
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
import java.util.List;
import java.util.Map;

class Information {
	static final int GUIDE = 1;
	static final int LITERATURE = 2;
	static final int NEWS = 3;

	private final Store st;

	Information(Store st) {
		this.st = st;
	}

	void routes(StubServer s) {
		s.on("apiv1_banner", this::banners);
		s.on("apiv1_home/literatureGuide", this::home);
		s.on("apiv1_article/list", this::newsList);
		s.on("apiv1_literature/list", r -> ok("获取成功", list(r, st.literature, true)));
		s.on("apiv1_guide/list", r -> ok("获取成功", list(r, st.guides, false)));
		s.on("apiv1_article/detail", this::newsDetail);
		s.on("apiv1_Literature/detail", r -> detail(r, st.literature, LITERATURE));
		s.on("apiv1_guide/detail", r -> detail(r, st.guides, GUIDE));
		s.on("apiv1_article/relevant", r -> relevant(r, st.news, "aid"));
		s.on("apiv1_literature/relevant", r -> relevant(r, st.literature, "id"));
		s.on("apiv1_guide/relevant", r -> relevant(r, st.guides, "id"));
		Comments.routes(s, st, "literature", "id", "apiv1_literature/commentList", "apiv1_literature/commentSend",
				st.literature::containsKey);
		Comments.routes(s, st, "guide", "id", "apiv1_guide/commentList", "apiv1_guide/commentSend",
				st.guides::containsKey);
		s.on("page/xtzx_xwxq.html", r -> detailPage(st.news.get(r.i("id", 0))));
		s.on("page/xtzx_wxxq.html", r -> {
			int id = r.i("id", 0);
			JSONObject item = st.literature.containsKey(id) ? st.literature.get(id)
					: st.guides.containsKey(id) ? st.guides.get(id) : st.news.get(id);
			return detailPage(item);
		});
		s.on("page/share.html", this::share);
	}

	private Object banners(Req r) {
		JSONArray a = new JSONArray();
		for (JSONObject b : st.banners) {
			// type 0: a news page (the app takes the id after '='); type 1: a playback id
			String url = b.getIntValue("type") == 0 ? r.url("page/xtzx_xwxq.html?id=" + b.getIntValue("news"))
					: String.valueOf(b.getIntValue("playback"));
			a.add(obj("img", r.url(b.getString("img")), "url", url, "type", b.getIntValue("type"), "title",
					b.getString("title")));
		}
		return ok("获取成功", a);
	}

	/** The newest literature and guides, alternating (type 1 literature, 2 guide). */
	private Object home(Req r) {
		List<JSONObject> lit = newest(st.literature);
		List<JSONObject> gui = newest(st.guides);
		JSONArray a = new JSONArray();
		for (int k = 0; k < 3; k++) {
			for (JSONObject i : new JSONObject[] { k < lit.size() ? lit.get(k) : null, k < gui.size() ? gui.get(k) : null }) {
				if (i != null) {
					a.add(obj("id", i.getIntValue("id"), "title", i.getString("title"), "source", i.getString("source"),
							"img", r.url(i.getString("img")), "tag", i.getString("tag"), "type", st.literature.containsKey(i.getIntValue("id")) ? 1 : 2));
				}
			}
		}
		return ok("获取成功", a);
	}

	private static List<JSONObject> newest(Map<Integer, JSONObject> items) {
		List<JSONObject> all = new ArrayList<>(items.values());
		all.sort((a, b) -> Long.compare(b.getLongValue("created"), a.getLongValue("created")));
		return all;
	}

	private Object newsList(Req r) {
		if (!r.has("aid") && r.has("id")) {
			r.p.put("aid", r.s("id"));
		}
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject n : st.news.values()) {
			if (StubServer.matches(r, n.getString("title"))) {
				list.add(n);
			}
		}
		JSONArray a = new JSONArray();
		for (JSONObject n : page(list, x -> x.getIntValue("aid"), r, "aid")) {
			a.add(obj("aid", n.getIntValue("aid"), "id", n.getIntValue("aid"), "viewtotal", n.getIntValue("viewtotal"),
					"title", n.getString("title"), "descriptions", n.getString("descriptions"), "head_img",
					r.url(n.getString("head_img")), "created", n.getLongValue("created"), "source",
					n.getString("source")));
		}
		return ok("获取成功", a);
	}

	/** Literature (with tag) or guides (filtered by cate_id unless "0"). */
	private JSONArray list(Req r, Map<Integer, JSONObject> items, boolean literature) {
		int cate = r.i("cate_id", 0);
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject i : items.values()) {
			if ((literature || cate == 0 || i.getIntValue("cate_id") == cate)
					&& StubServer.matches(r, i.getString("title"))) {
				list.add(i);
			}
		}
		JSONArray a = new JSONArray();
		for (JSONObject i : page(list, x -> x.getIntValue("id"), r, "id")) {
			JSONObject row = obj("id", i.getIntValue("id"), "img", r.url(i.getString("img")), "title",
					i.getString("title"), "source", i.getString("source"), "tag", i.getString("tag"));
			if (!literature) {
				row.put("cate_id", i.getIntValue("cate_id"));
			}
			a.add(row);
		}
		return a;
	}

	private Object newsDetail(Req r) {
		JSONObject n = st.news.get(r.has("aid") ? r.i("aid", 0) : r.i("id", 0));
		if (n == null) {
			return fail("新闻不存在");
		}
		int id = n.getIntValue("aid");
		return ok("获取成功", obj("aid", id, "viewtotal", n.getIntValue("viewtotal"), "title", n.getString("title"),
				"descriptions", n.getString("descriptions"), "head_img", r.url(n.getString("head_img")), "created",
				String.valueOf(n.getLongValue("created")), "source", n.getString("source"), "view",
				String.valueOf(n.getIntValue("viewtotal")), "content", n.getString("content"), "kcnt",
				st.markCount(st.favourites, NEWS, id), "kstatus", st.marked(st.favourites, r.user, NEWS, id) ? 1 : 0));
	}

	private Object detail(Req r, Map<Integer, JSONObject> items, int type) {
		JSONObject i = items.get(r.i("id", 0));
		if (i == null) {
			return fail("内容不存在");
		}
		int id = i.getIntValue("id");
		return ok("获取成功", obj("id", id, "img", r.url(i.getString("img")), "title", i.getString("title"), "source",
				i.getString("source"), "tag", i.getString("tag"), "created", String.valueOf(i.getLongValue("created")),
				"descriptions", i.getString("descriptions"), "content", i.getString("content"), "view",
				i.getIntValue("viewtotal"), "kcnt", st.markCount(st.favourites, type, id), "kstatus",
				st.marked(st.favourites, r.user, type, id) ? 1 : 0, "url", r.url("page/xtzx_wxxq.html?id=" + id)));
	}

	private Object relevant(Req r, Map<Integer, JSONObject> items, String idKey) {
		int id = r.has(idKey) ? r.i(idKey, 0) : r.i("id", 0);
		JSONArray a = new JSONArray();
		for (JSONObject i : items.values()) {
			if (i.getIntValue(idKey) != id && a.size() < 3) {
				a.add(obj(idKey, i.getIntValue(idKey), "title", i.getString("title"), "source", i.getString("source"),
						"img", r.url(i.getString(i.containsKey("img") ? "img" : "head_img"))));
			}
		}
		return ok("获取成功", a);
	}

	/** A detail page from the item's own title and content; each view counts. */
	private Object detailPage(JSONObject item) {
		if (item == null) {
			return StubServer.Raw.text(404, "text/html; charset=utf-8",
					Media.htmlText("内容不存在", "<p>内容不存在或已删除</p>"));
		}
		item.put("viewtotal", item.getIntValue("viewtotal") + 1);
		StringBuilder body = new StringBuilder();
		body.append("<p class=\"src\">").append(Media.esc(item.getString("source"))).append("</p>");
		for (String para : item.getString("content").split("\n")) {
			body.append("<p>").append(Media.esc(para)).append("</p>");
		}
		return StubServer.Raw.text(200, "text/html; charset=utf-8", Media.htmlText(item.getString("title"), body.toString()));
	}

	private Object share(Req r) {
		int id = r.i("id", 0);
		JSONObject item = switch (r.s("type")) {
		case "course" -> st.courses.get(id);
		case "live" -> st.lives.get(id);
		default -> null;
		};
		if (item == null) {
			return StubServer.Raw.text(404, "text/html; charset=utf-8", Media.htmlText("内容不存在", "<p>内容不存在</p>"));
		}
		return Media.html(item.getString("title"), item.getString("descriptions"));
	}
}
