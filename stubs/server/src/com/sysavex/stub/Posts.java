/*
 * Stand-in for the app's backend: discussion posts (list, mine, detail, send, image upload) and
 * their comments.
 */
package com.sysavex.stub;

import static com.sysavex.stub.StubServer.fail;
import static com.sysavex.stub.StubServer.obj;
import static com.sysavex.stub.StubServer.ok;
import static com.sysavex.stub.StubServer.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sysavex.stub.StubServer.Part;
import com.sysavex.stub.StubServer.Req;

import java.util.ArrayList;
import java.util.List;

class Posts {
	private final Store st;

	Posts(Store st) {
		this.st = st;
	}

	void routes(StubServer s) {
		s.on("apiv1_posts/list", r -> ok("获取成功", rows(r, "posts_id", 0)));
		s.onUser("apiv1_posts/myposts", r -> ok("获取成功", rows(r, "id", r.user.uid)));
		s.on("apiv1_posts/detail", this::detail);
		s.onUser("apiv1_posts/postssend", this::send);
		s.on("apiv1_posts/upload", this::upload);
		Comments.routes(s, st, "post", "posts_id", "apiv1_posts/commentList", "apiv1_posts/commentSend",
				st.posts::containsKey);
	}

	/** PostParser rows; uid 0 = everybody's. */
	private JSONArray rows(Req r, String cursorKey, int uid) {
		List<Store.Post> list = new ArrayList<>();
		for (Store.Post p : st.posts.values()) {
			if ((uid == 0 || p.uid == uid) && StubServer.matches(r, p.title)) {
				list.add(p);
			}
		}
		JSONArray a = new JSONArray();
		for (Store.Post p : page(list, x -> x.id, r, cursorKey)) {
			Store.User u = st.users.get(p.uid);
			a.add(obj("id", p.id, "img", p.images.isEmpty() ? "" : r.url(p.images.get(0)), "descriptions",
					p.descriptions, "headimg", r.url(u == null ? "img/avatar.png" : u.headimg), "name",
					u == null ? "" : u.name, "title", p.title, "cnt", st.commentsOf("post", p.id).size(), "created",
					p.created));
		}
		return a;
	}

	private Object detail(Req r) {
		Store.Post p = st.posts.get(r.i("posts_id", 0));
		if (p == null) {
			return fail("帖子不存在");
		}
		Store.User u = st.users.get(p.uid);
		JSONArray imgs = new JSONArray();
		for (String i : p.images) {
			imgs.add(obj("imgurl", r.url(i)));
		}
		return ok("获取成功", obj("posts_id", p.id, "name", u == null ? "" : u.name, "headimg",
				r.url(u == null ? "img/avatar.png" : u.headimg), "title", p.title, "descriptions", p.descriptions,
				"created", String.valueOf(p.created), "cnt", st.commentsOf("post", p.id).size(), "imgurl", imgs));
	}

	private Object send(Req r) {
		if (r.s("title").trim().isEmpty()) {
			return fail("请输入标题!");
		}
		if (r.s("descriptions").trim().isEmpty()) {
			return fail("请输入问题描述!");
		}
		Store.Post p = new Store.Post();
		p.id = st.nextId();
		p.uid = r.user.uid;
		p.title = r.s("title").trim();
		p.descriptions = r.s("descriptions");
		p.created = st.now();
		st.posts.put(p.id, p);
		return ok("发表成功", obj("posts_id", String.valueOf(p.id)));
	}

	/** ?posts_id=: the multipart part "file" (any file part, or a raw body) becomes the post's next image. */
	private Object upload(Req r) {
		Store.Post p = st.posts.get(r.i("posts_id", 0));
		if (p == null) {
			return fail("帖子不存在");
		}
		Part f = r.files.isEmpty() ? null : r.files.getOrDefault("file", r.files.values().iterator().next());
		byte[] data = f != null ? f.data : r.body;
		if (data == null || data.length == 0) {
			return fail("请选择图片");
		}
		String rel = Media.keep(st, data, f != null ? f.type : "image/jpeg");
		p.images.add(rel);
		JSONObject d = obj("posts_id", String.valueOf(p.id), "imgurl", r.url(rel));
		return ok("上传成功", d);
	}
}
