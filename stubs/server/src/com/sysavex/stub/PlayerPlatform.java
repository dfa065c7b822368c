/*
 * Stand-in for the live player platform: recordinfo, HLS playlists, the recorded doc file (cue
 * points), slides, page turns over socket.io (netty-socketio on its own 127.0.0.1 port, event
 * "flashMsg" with one string argument), the long-poll chat (<chatserver>/lp/) and pub.php.
 */
package com.sysavex.stub;

import static com.sysavex.stub.StubServer.obj;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.sysavex.stub.StubServer.Raw;
import com.sysavex.stub.StubServer.Req;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class PlayerPlatform {
	/** How long /lp/ holds a request when there is nothing new. */
	static final long POLL_MILLIS = 15000;

	private final Store st;
	private SocketIOServer socket;
	private int socketPort;

	PlayerPlatform(Store st) {
		this.st = st;
	}

	void routes(StubServer s) {
		s.on("api/playerapi/v1/attendee/recordinfo", this::recordinfo);
		s.on("api/playerapi/v1/doc/turn", this::turn);
		s.onPrefix("player/doc", this::docFile);
		s.onPrefix("slides", this::slide);
		s.onPrefix("hls", this::hls);
		s.on("chat/lp", this::poll);
		s.on("chat/pub.php", this::publish);
	}

	void startSocket() throws IOException {
		try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			socketPort = probe.getLocalPort();
		}
		Configuration c = new Configuration();
		c.setHostname("127.0.0.1");
		c.setPort(socketPort);
		c.getSocketConfig().setReuseAddress(true);
		socket = new SocketIOServer(c);
		socket.addConnectListener(client -> {
			String token = client.getHandshakeData().getSingleUrlParam("token");
			String page;
			synchronized (st) {
				JSONObject live = token == null ? null : st.liveByToken(token);
				page = live == null ? null : page(live);
			}
			if (page == null) {
				client.disconnect();
			} else {
				client.joinRoom(token);
				client.sendEvent("flashMsg", page);
			}
		});
		socket.start();
	}

	/** netty's graceful shutdown takes seconds; it finishes on its own thread. */
	void stopSocket() {
		Thread t = new Thread(socket::stop, "stub-socketio-stop");
		t.setDaemon(true);
		t.start();
	}

	private static JSONObject answer(boolean state, String msg, Object data) {
		return obj("state", state, "msg", msg, "data", data);
	}

	/** The current page message {"doc":..,"page":n} of a live. */
	private String page(JSONObject live) {
		return obj("doc", live.getJSONObject("doc").getString("name"), "page",
				st.docPages.get(live.getIntValue("id"))).toJSONString();
	}

	private Object recordinfo(Req r) {
		JSONObject l = st.liveByStream(r.s("streamid"));
		if (l == null || !l.getString("vall_token").equals(r.s("token"))) {
			return answer(false, "直播不存在或token无效", null);
		}
		String wid = l.getString("webinar_id");
		JSONArray urls = new JSONArray();
		urls.add(r.url("hls/" + wid + "/index.m3u8"));
		return answer(true, "", obj("videourl", urls, "status", Lives.over(st, l) ? 1 : 0, "docurl",
				r.url("player/doc/" + wid + ".json"), "host", r.url("slides"), "msgserver",
				"http://127.0.0.1:" + socketPort, "chatserver", r.url("chat")));
	}

	/** The presenter turns the page: form token, page; every client of that live gets flashMsg. */
	private Object turn(Req r) {
		JSONObject l = st.liveByToken(r.s("token"));
		if (l == null) {
			return answer(false, "token无效", null);
		}
		int page = r.i("page", 0);
		if (page < 1 || page > l.getJSONObject("doc").getIntValue("pages")) {
			return answer(false, "页码无效", null);
		}
		st.docPages.put(l.getIntValue("id"), page);
		String msg = page(l);
		socket.getRoomOperations(l.getString("vall_token")).sendEvent("flashMsg", msg);
		return answer(true, "", JSONObject.parseObject(msg));
	}

	/** Cue points: one flashMsg per document page spread over the live, plus its chat messages. */
	private Object docFile(Req r) {
		String name = Media.last(r.path);
		JSONObject l = name.endsWith(".json") ? st.liveByStream(name.substring(0, name.length() - 5)) : null;
		if (l == null) {
			return Media.notFound();
		}
		JSONObject doc = l.getJSONObject("doc");
		JSONObject lec = st.lecturer(l);
		long start = l.getLongValue("start_time");
		long span = Math.max(60, l.getLongValue("end_time") - start);
		int pages = doc.getIntValue("pages");
		List<JSONObject> cues = new ArrayList<>();
		for (int p = 1; p <= pages; p++) {
			long at = span * (p - 1) / pages;
			cues.add(obj("event", "flashMsg", "content", obj("doc", doc.getString("name"), "page", p).toJSONString(),
					"created_at", at * 1000, "room", l.getString("webinar_id"), "updated_at", start + at, "user_id",
					l.getString("lid"), "user_name", lec.getString("name")));
		}
		for (Store.ChatMsg m : st.chat) {
			if (m.streamid().equals(l.getString("webinar_id"))) {
				cues.add(obj("event", m.event(), "content", m.data(), "created_at", Math.max(0, m.time() - start) * 1000,
						"room", m.streamid(), "updated_at", m.time(), "user_id", m.user_id(), "user_name",
						m.user_name()));
			}
		}
		cues.sort((a, b) -> Long.compare(a.getLongValue("created_at"), b.getLongValue("created_at")));
		return Raw.text(200, "application/json; charset=utf-8", obj("cuepoint", cues).toJSONString());
	}

	/** slides/<doc>/<page>.jpg */
	private Object slide(Req r) {
		String[] f = r.path.split("/");
		if (f.length != 3 || !f[2].endsWith(".jpg")) {
			return Media.notFound();
		}
		int page;
		try {
			page = Integer.parseInt(f[2].substring(0, f[2].length() - 4));
		} catch (NumberFormatException e) {
			return Media.notFound();
		}
		for (JSONObject l : st.lives.values()) {
			JSONObject doc = l.getJSONObject("doc");
			if (doc.getString("name").equalsIgnoreCase(f[1]) && page >= 1 && page <= doc.getIntValue("pages")) {
				return new Raw(200, "image/jpeg", Media.slide(f[1], page));
			}
		}
		return Media.notFound();
	}

	/** hls/<webinar_id>/index.m3u8 (ENDLIST once the live is over) and its .ts segments. */
	private Object hls(Req r) {
		String[] f = r.path.split("/");
		JSONObject l = f.length == 3 ? st.liveByStream(f[1]) : null;
		if (l == null) {
			return Media.notFound();
		}
		if (f[2].endsWith(".ts")) {
			return new Raw(200, "video/mp2t", Media.bytes("ts/" + f[1] + "/" + f[2], 1880));
		}
		if (!f[2].equals("index.m3u8")) {
			return Media.notFound();
		}
		StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
		for (int i = 0; i < 3; i++) {
			m.append("#EXTINF:10.0,\n").append(i).append(".ts\n");
		}
		if (Lives.over(st, l)) {
			m.append("#EXT-X-ENDLIST\n");
		}
		return Raw.text(200, "application/vnd.apple.mpegurl", m.toString());
	}

	/** GET chat/lp/?streamid=&since=: messages with id > since, held up to POLL_MILLIS when none. */
	private Object poll(Req r) throws InterruptedException {
		String stream = r.s("streamid");
		int since = r.i("since", 0);
		long deadline = System.currentTimeMillis() + POLL_MILLIS;
		JSONArray a = new JSONArray();
		while (true) {
			for (Store.ChatMsg m : st.chat) {
				if (m.streamid().equals(stream) && m.id() > since) {
					JSONObject info = obj("data", m.data(), "event", m.event(), "room", m.streamid(), "time", m.time(),
							"user_id", m.user_id(), "user_name", m.user_name());
					a.add(obj("id", m.id(), "text", URLEncoder.encode(info.toJSONString(), StandardCharsets.UTF_8)));
				}
			}
			long left = deadline - System.currentTimeMillis();
			if (!a.isEmpty() || left <= 0 || st.closed || st.liveByStream(stream) == null) {
				return a;
			}
			st.wait(left); // releases the Store lock while waiting
		}
	}

	/** POST chat/pub.php form event, token, data (JSON {avatar,text}); optional atk names the sender. */
	private Object publish(Req r) {
		JSONObject l = st.liveByToken(r.s("token"));
		if (l == null) {
			return obj("status", 0, "msg", "token无效");
		}
		if (r.s("data").isEmpty()) {
			return obj("status", 0, "msg", "消息为空");
		}
		String event = r.s("event").isEmpty() ? "msg" : r.s("event");
		String uid = r.user == null ? "0" : String.valueOf(r.user.uid);
		String name = r.user == null ? "游客" : r.user.name;
		st.chat.add(new Store.ChatMsg(st.nextId(), l.getString("webinar_id"), r.s("data"), event, st.now(), uid, name));
		st.notifyAll();
		return obj("status", 1, "msg", "ok");
	}
}
