/*
 * Stand-in for the app's backend: the comment list/send pair every commentable item shares
 * (courses, lives, playbacks, interviews, posts, literature, guides).
 */
package com.sysavex.stub;

import static com.sysavex.stub.StubServer.fail;
import static com.sysavex.stub.StubServer.obj;
import static com.sysavex.stub.StubServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.sysavex.stub.StubServer.Req;

import java.util.function.IntPredicate;

final class Comments {
	private Comments() {
	}

	/**
	 * listPath: target in field key, cursor "id"; sendPath (user only): key + content. A new
	 * comment gets the highest id, so it comes first in the next list.
	 */
	static void routes(StubServer s, Store st, String kind, String key, String listPath, String sendPath,
			IntPredicate exists) {
		s.on(listPath, r -> {
			JSONArray a = new JSONArray();
			for (Store.Comment c : StubServer.page(st.commentsOf(kind, r.i(key, 0)), Store.Comment::id, r, "id")) {
				a.add(json(st, r, c));
			}
			return ok("获取成功", a);
		});
		s.onUser(sendPath, r -> {
			int target = r.i(key, 0);
			if (!exists.test(target)) {
				return fail("内容不存在");
			}
			String content = r.s("content").trim();
			if (content.isEmpty()) {
				return fail("评论内容不能为空");
			}
			Store.Comment c = new Store.Comment(st.nextId(), kind, target, r.user.uid, content, st.now());
			st.comments.add(c);
			return ok("评论成功", json(st, r, c));
		});
	}

	static Object json(Store st, Req r, Store.Comment c) {
		Store.User u = st.users.get(c.uid());
		return obj("id", c.id(), "uid", c.uid(), "name", u == null ? "" : u.name, "created", c.created(), "content",
				c.content(), "headimg", r.url(u == null ? "img/avatar.png" : u.headimg));
	}
}
