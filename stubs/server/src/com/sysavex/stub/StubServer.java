/*
 * Stand-in for the app's backend and for the live player platform (recordinfo, doc files, slides,
 * socket.io page turns, long-poll chat). Routing, the {status,msg,data} envelope, start/stop/main.
 * Only for tests and the local start: binds 127.0.0.1.
 */
package com.sysavex.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToIntFunction;

public class StubServer {

	/** One endpoint: returns a JSON-able object (envelope, array, ...) or a Raw answer. */
	interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** A non-JSON answer: status, content type and bytes. */
	static final class Raw {
		final int code;
		final String type;
		final byte[] body;

		Raw(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		static Raw text(int code, String type, String s) {
			return new Raw(code, type, s.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** An uploaded multipart file. */
	static final class Part {
		final String filename;
		final String type;
		final byte[] data;

		Part(String filename, String type, byte[] data) {
			this.filename = filename;
			this.type = type;
			this.data = data;
		}
	}

	/** One request: path (lower case, no slashes at the ends), query + form fields, files, user. */
	static final class Req {
		final String method;
		final String path;
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, Part> files = new LinkedHashMap<>();
		byte[] body = new byte[0];
		Store.User user;
		final String base;

		Req(String method, String path, String base) {
			this.method = method;
			this.path = path;
			this.base = base;
		}

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		boolean has(String k) {
			return p.containsKey(k);
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** Absolute URL on this server for a stored relative path ("img/a.png"). */
		String url(String rel) {
			if (rel == null || rel.isEmpty() || rel.startsWith("http://") || rel.startsWith("https://")) {
				return rel == null ? "" : rel;
			}
			return base + (rel.startsWith("/") ? rel.substring(1) : rel);
		}
	}

	private final Map<String, Handler> exact = new HashMap<>();
	private final List<Object[]> prefixes = new ArrayList<>();
	private final Store store;
	private HttpServer http;
	private ExecutorService pool;
	private PlayerPlatform player;
	private String base;

	private StubServer(Store store) {
		this.store = store;
	}

	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(new Store());
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
			s.base = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/";
			s.pool = Executors.newFixedThreadPool(16, r -> {
				Thread t = new Thread(r, "stub-http");
				t.setDaemon(true);
				return t;
			});
			s.http.setExecutor(s.pool);
			s.http.createContext("/", s::serve);
			new Account(s.store).routes(s);
			new Courses(s.store).routes(s);
			new Lives(s.store).routes(s);
			new Information(s.store).routes(s);
			new Posts(s.store).routes(s);
			new Discover(s.store).routes(s);
			new MyCollections(s.store).routes(s);
			new Media(s.store).routes(s);
			s.player = new PlayerPlatform(s.store);
			s.player.routes(s);
			s.player.startSocket();
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	public String baseUrl() {
		return base;
	}

	public String playerDomain() {
		return base.substring(0, base.length() - 1);
	}

	public Store store() {
		return store;
	}

	public void stop() {
		synchronized (store) {
			store.closed = true;
			store.notifyAll();
		}
		http.stop(1); // held long-polls were just woken and answer at once
		pool.shutdownNow();
		player.stopSocket();
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("api.domain=" + s.baseUrl());
		System.out.println("player.domain=" + s.playerDomain());
	}

	// ---- routing

	/** Exact path, case-insensitive, without leading/trailing slash. */
	void on(String path, Handler h) {
		exact.put(norm(path), h);
	}

	/** Same, but the request needs a valid atk. */
	void onUser(String path, Handler h) {
		on(path, r -> r.user == null ? fail("请先登录") : h.handle(r));
	}

	/** Every path below the prefix ("img/"). */
	void onPrefix(String prefix, Handler h) {
		prefixes.add(new Object[] { norm(prefix) + "/", h });
	}

	static String norm(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		while (p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p;
	}

	private Handler find(String path) {
		Handler h = exact.get(path);
		if (h != null) {
			return h;
		}
		for (Object[] e : prefixes) {
			if (path.startsWith((String) e[0])) {
				return (Handler) e[1];
			}
		}
		return null;
	}

	private void serve(HttpExchange ex) throws IOException {
		Object out;
		try {
			String rawPath = ex.getRequestURI().getRawPath();
			Req r = new Req(ex.getRequestMethod(), norm(ex.getRequestURI().getPath()), base);
			Handler h = find(r.path);
			if (h == null) {
				out = Raw.text(404, "text/plain; charset=utf-8", "not found: " + rawPath);
			} else {
				readParams(ex, r);
				synchronized (store) {
					r.user = store.userByToken(r.s("atk"));
					out = h.handle(r);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = Raw.text(500, "text/plain; charset=utf-8", String.valueOf(e));
		}
		Raw raw = out instanceof Raw ? (Raw) out
				: Raw.text(200, "application/json; charset=utf-8", JSON.toJSONString(out));
		ex.getResponseHeaders().set("Content-Type", raw.type);
		ex.sendResponseHeaders(raw.code, raw.body.length == 0 ? -1 : raw.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(raw.body);
		}
	}

	private static void readParams(HttpExchange ex, Req r) throws IOException {
		parseForm(ex.getRequestURI().getRawQuery(), r.p);
		try (InputStream in = ex.getRequestBody()) {
			r.body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type;
		if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			Multipart.parse(r.body, type, r.p, r.files);
		} else if (type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")
				|| (type.isEmpty() && "POST".equals(r.method))) {
			parseForm(new String(r.body, StandardCharsets.UTF_8), r.p);
		}
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				k = URLDecoder.decode(k, "UTF-8");
				v = URLDecoder.decode(v, "UTF-8");
			} catch (IllegalArgumentException | IOException e) {
				// keep the raw text
			}
			// a later non-empty value wins (atk may come twice: auth param and explicit)
			if (!into.containsKey(k) || !v.isEmpty()) {
				into.put(k, v);
			}
		}
	}

	// ---- envelope

	static JSONObject ok(String msg, Object data) {
		JSONObject o = new JSONObject(true);
		o.put("status", 1);
		o.put("msg", msg);
		if (data != null) {
			o.put("data", data);
		}
		return o;
	}

	static JSONObject fail(String msg) {
		JSONObject o = new JSONObject(true);
		o.put("status", 0);
		o.put("msg", msg);
		return o;
	}

	/**
	 * Paging as the app does it: rows newest (highest id) first; opt=up with a cursor gives the ids
	 * below it, opt=down with a cursor the ids above it, cursor 0 the first page; size defaults to 10.
	 */
	static <T> List<T> page(List<T> rows, ToIntFunction<T> id, Req r, String cursorKey) {
		long cursor = r.i(cursorKey, 0);
		String opt = r.s("opt");
		long size = r.i("size", 10);
		size = size <= 0 ? 10 : size;
		List<T> sorted = new ArrayList<>(rows);
		sorted.sort((a, b) -> Integer.compare(id.applyAsInt(b), id.applyAsInt(a)));
		List<T> out = new ArrayList<>();
		for (T t : sorted) {
			int v = id.applyAsInt(t);
			if (cursor > 0 && ("up".equalsIgnoreCase(opt) ? v >= cursor : "down".equalsIgnoreCase(opt) && v <= cursor)) {
				continue;
			}
			if (out.size() >= size) {
				break;
			}
			out.add(t);
		}
		return out;
	}

	/** Keyword filter on a title: empty keyword keeps everything. */
	static boolean matches(Req r, String title) {
		String k = r.s("keyword").trim();
		return k.isEmpty() || (title != null && title.contains(k));
	}

	/** An ordered JSON object from key/value pairs. */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	/** Small multipart/form-data reader (fields into params, files into files). */
	static final class Multipart {
		static void parse(byte[] body, String type, Map<String, String> params, Map<String, Part> files) {
			int bi = type.toLowerCase(Locale.ROOT).indexOf("boundary=");
			if (bi < 0) {
				return;
			}
			String b = type.substring(bi + 9).split(";")[0].trim();
			if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
				b = b.substring(1, b.length() - 1);
			}
			byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break;
				}
				start += 2; // CRLF
				int next = indexOf(body, delim, start);
				if (next < 0) {
					break;
				}
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (headEnd < 0 || headEnd > next) {
					break;
				}
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int dataEnd = next - 2; // CRLF before the delimiter
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				data.write(body, headEnd + 4, Math.max(0, dataEnd - headEnd - 4));
				String name = attr(head, "name");
				String filename = attr(head, "filename");
				String ctype = "application/octet-stream";
				for (String line : head.split("\r\n")) {
					if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
						ctype = line.substring(13).trim();
					}
				}
				if (filename != null) {
					files.put(name, new Part(filename, ctype, data.toByteArray()));
				} else if (name != null) {
					params.put(name, new String(data.toByteArray(), StandardCharsets.UTF_8));
				}
				pos = next;
			}
		}

		private static String attr(String head, String key) {
			int i = head.indexOf(key + "=\"");
			if (i < 0 || (i > 0 && Character.isLetter(head.charAt(i - 1)))) {
				i = head.indexOf("; " + key + "=\"");
				if (i < 0) {
					return null;
				}
				i += 2;
			}
			int s = i + key.length() + 2;
			int e = head.indexOf('"', s);
			return e < 0 ? null : head.substring(s, e);
		}

		private static int indexOf(byte[] a, byte[] pat, int from) {
			outer: for (int i = Math.max(0, from); i <= a.length - pat.length; i++) {
				for (int j = 0; j < pat.length; j++) {
					if (a[i + j] != pat[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}
}
