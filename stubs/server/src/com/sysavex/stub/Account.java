/*
 * Stand-in for the app's backend: account endpoints (captcha, register, login, user info and edits,
 * passwords, feedback, agreement page, upgrade check, push token).
 */
package com.sysavex.stub;

import static com.sysavex.stub.StubServer.fail;
import static com.sysavex.stub.StubServer.obj;
import static com.sysavex.stub.StubServer.ok;

import com.alibaba.fastjson.JSONObject;
import com.sysavex.stub.StubServer.Part;
import com.sysavex.stub.StubServer.Req;

class Account {
	private final Store st;

	Account(Store st) {
		this.st = st;
	}

	void routes(StubServer s) {
		s.on("Apiv1_code/authcode", this::authcode);
		s.on("Apiv1_code/ckauthcode", r -> codeOk(r, r.s("reqmode")) ? ok("验证码正确", null) : fail("验证码错误"));
		s.on("Apiv1_Reg", this::register);
		s.on("Apiv1_Login", this::login);
		s.onUser("apiv1_user/info", r -> ok("获取成功", info(r)));
		s.onUser("apiv1_user/edit", this::edit);
		s.onUser("apiv1_user/edithead", this::editHead);
		s.onUser("apiv1_editpwd", this::editPwd);
		s.on("apiv1_repwd", this::resetPwd);
		s.on("apiv1_feedback", this::feedback);
		s.on("apiv1_agreement", r -> Media.html("用户协议", st.config.getJSONObject("agreement").getString("content")));
		s.on("apiv1_cfg/upgrade", this::upgrade);
		s.on("apiv1_cfg/updateptk", this::pushToken);
	}

	private boolean codeOk(Req r, String reqmode) {
		String code = st.codes.get(r.s("phone") + "/" + reqmode);
		return code != null && code.equals(r.s("code"));
	}

	private Object authcode(Req r) {
		String phone = r.s("phone");
		String mode = r.s("reqmode");
		if (!phone.matches("1\\d{10}")) {
			return fail("请输入正确的手机号");
		}
		if ("1".equals(mode) && st.userByPhone(phone) != null) {
			return fail("该手机号已注册");
		}
		if ("2".equals(mode) && st.userByPhone(phone) == null) {
			return fail("该手机号未注册");
		}
		String code = st.randomCode();
		st.codes.put(phone + "/" + mode, code);
		return ok("验证码已发送", obj("code", code));
	}

	private Object register(Req r) {
		String phone = r.s("phone");
		if (!codeOk(r, "1")) {
			return fail("验证码错误");
		}
		if (st.userByPhone(phone) != null) {
			return fail("该手机号已注册");
		}
		if (r.s("ptxt").isEmpty()) {
			return fail("请输入密码");
		}
		Store.User u = new Store.User();
		u.uid = st.nextId();
		u.phone = phone;
		u.ptxt = r.s("ptxt");
		u.name = "用户" + phone.substring(Math.max(0, phone.length() - 4));
		u.identity = r.s("identity").matches("[1-5]") ? r.s("identity") : "1";
		u.did = r.s("did");
		st.users.put(u.uid, u);
		st.codes.remove(phone + "/1");
		return ok("注册成功", login(u));
	}

	private JSONObject login(Store.User u) {
		return obj("token", st.newToken(u), "user_type", u.user_type, "uid", u.uid, "ackout", 0);
	}

	private Object login(Req r) {
		Store.User u = st.userByPhone(r.s("phone"));
		if (u == null) {
			return fail("该手机号未注册");
		}
		if (!u.ptxt.equalsIgnoreCase(r.s("ptxt"))) {
			return fail("密码错误");
		}
		if (r.has("did")) {
			u.did = r.s("did");
		}
		return ok("登录成功", login(u));
	}

	private JSONObject info(Req r) {
		Store.User u = r.user;
		return obj("uid", u.uid, "name", u.name, "headimg", r.url(u.headimg), "phone", u.phone, "medical_addr",
				u.medical_addr, "integral", String.valueOf(u.integral), "identity", u.identity, "credit",
				String.valueOf(u.credit), "user_type", u.user_type);
	}

	private Object edit(Req r) {
		if (!r.has("name") && !r.has("identity")) {
			return fail("没有要修改的内容");
		}
		if (r.has("name")) {
			if (r.s("name").trim().isEmpty()) {
				return fail("姓名不能为空");
			}
			r.user.name = r.s("name").trim();
		}
		if (r.has("identity")) {
			if (!r.s("identity").matches("[1-5]")) {
				return fail("身份不正确");
			}
			r.user.identity = r.s("identity");
		}
		return ok("修改成功", info(r));
	}

	private Object editHead(Req r) {
		Part p = r.files.isEmpty() ? null : r.files.getOrDefault("file", r.files.values().iterator().next());
		byte[] data = p != null ? p.data : r.body;
		if (data == null || data.length == 0) {
			return fail("请选择图片");
		}
		r.user.headimg = Media.keep(st, data, p != null ? p.type : "image/jpeg");
		return ok("头像上传成功", obj("headimg", r.url(r.user.headimg)));
	}

	private Object editPwd(Req r) {
		if (!r.user.ptxt.equalsIgnoreCase(r.s("oldptxt"))) {
			return fail("原密码错误");
		}
		if (r.s("newptxt").isEmpty()) {
			return fail("请输入新密码");
		}
		r.user.ptxt = r.s("newptxt");
		return ok("密码修改成功", obj("uid", r.user.uid));
	}

	private Object resetPwd(Req r) {
		Store.User u = st.userByPhone(r.s("phone"));
		if (u == null) {
			return fail("该手机号未注册");
		}
		if (!codeOk(r, "2")) {
			return fail("验证码错误");
		}
		if (r.s("newptxt").isEmpty()) {
			return fail("请输入新密码");
		}
		u.ptxt = r.s("newptxt");
		st.codes.remove(u.phone + "/2");
		return ok("密码重置成功", null);
	}

	private Object feedback(Req r) {
		if (r.s("content").trim().isEmpty()) {
			return fail("请输入反馈内容");
		}
		st.feedback.add(new Store.Feedback(r.user == null ? 0 : r.user.uid, r.s("phone"), r.s("content"), st.now()));
		return ok("感谢您的反馈", null);
	}

	private Object upgrade(Req r) {
		JSONObject c = st.config.getJSONObject("upgrade");
		int current = c.getIntValue("version");
		String uptype = r.i("version", 0) >= current ? "3" : c.getBooleanValue("forced") ? "2" : "1";
		return ok(uptype.equals("3") ? "已是最新版本" : "有新版本", obj("newinver", c.getString("newinver"), "version",
				String.valueOf(current), "uptype", uptype, "download", r.url("download/" + c.getString("file")),
				"description", c.getString("description")));
	}

	private Object pushToken(Req r) {
		if (r.s("cid").isEmpty()) {
			return fail("cid为空");
		}
		st.pushTokens.put(r.s("did"), new Store.PushToken(r.user == null ? 0 : r.user.uid, r.s("did"), r.s("cid")));
		return ok("更新成功", null);
	}
}
