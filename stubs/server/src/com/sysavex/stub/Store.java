/*
 * Stand-in for the app's backend (and the live player platform): the in-memory state and the seed
 * content loaded from seed.json (classpath /seed.json, else stubs/server/data/seed.json).
 * Times in the seed are minutes relative to the server's start (keys ending in "_min").
 * All access is synchronized on the Store; the inspection methods return copies.
 */
package com.sysavex.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

public class Store {

	public static class User {
		public int uid;
		public String phone;
		public String ptxt;
		public String name = "";
		public String identity = "1";
		public String headimg = "img/avatar.png";
		public String medical_addr = "";
		public int integral;
		public int credit;
		public int user_type;
		public String did = "";
	}

	/** kind: course, live, playback, interview, post, literature, guide. */
	public record Comment(int id, String kind, int target, int uid, String content, long created) {
	}

	public static class Post {
		public int id;
		public int uid;
		public String title;
		public String descriptions;
		public long created;
		public final List<String> images = new ArrayList<>();
	}

	/** A like or favourite: type 1 guide, 2 literature, 3 news, 4 course, 5 live/playback. */
	public record Mark(int uid, int type, int id, long time) {
	}

	/** kind: course, playback, interview. */
	public record Watch(int uid, String kind, int id, long time) {
	}

	public record Attempt(int uid, int courseId, String option, int score, int credit, long time) {
	}

	public record Feedback(int uid, String phone, String content, long time) {
	}

	public record PushToken(int uid, String did, String cid) {
	}

	public record Question(int id, int courseId, int type, String title, List<String> options,
			List<String> right) {
	}

	public record ChatMsg(int id, String streamid, String data, String event, long time, String user_id,
			String user_name) {
	}

	public record Upload(String type, byte[] data) {
	}

	/** kind "train" (training, paid via wx/ali) or "course" (course buy). */
	public static class Order {
		public String out_trade_no;
		public String prepay_id;
		public int uid;
		public String kind;
		public int itemId;
		public String paytype;
		public boolean paid;
	}

	final long startedAt = System.currentTimeMillis() / 1000;
	boolean closed;
	private final SecureRandom random = new SecureRandom();
	private int nextId = 10000;

	// seeded content, keyed by id, iterated in id order
	final Map<Integer, JSONObject> courses = new TreeMap<>();
	final Map<Integer, JSONObject> lecturers = new TreeMap<>();
	final Map<Integer, JSONObject> series = new TreeMap<>();
	final Map<Integer, JSONObject> lives = new TreeMap<>();
	final Map<Integer, JSONObject> interviews = new TreeMap<>();
	final Map<Integer, JSONObject> news = new TreeMap<>();
	final Map<Integer, JSONObject> literature = new TreeMap<>();
	final Map<Integer, JSONObject> guides = new TreeMap<>();
	final Map<Integer, JSONObject> companies = new TreeMap<>();
	final Map<Integer, JSONObject> jobs = new TreeMap<>();
	final Map<Integer, JSONObject> trainings = new TreeMap<>();
	final List<JSONObject> banners = new ArrayList<>();
	final Map<Integer, Question> questions = new TreeMap<>();
	final JSONObject config;

	// state
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, Integer> tokens = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final List<Comment> comments = new ArrayList<>();
	final Map<Integer, Post> posts = new TreeMap<>();
	final List<Mark> likes = new ArrayList<>();
	final List<Mark> favourites = new ArrayList<>();
	final Map<Integer, Set<Integer>> bookings = new HashMap<>();
	final List<Watch> watches = new ArrayList<>();
	final List<Attempt> attempts = new ArrayList<>();
	final List<Feedback> feedback = new ArrayList<>();
	final Map<String, PushToken> pushTokens = new LinkedHashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Set<String> completions = new LinkedHashSet<>();
	final Map<String, Upload> uploads = new HashMap<>();
	final Map<Integer, Integer> docPages = new HashMap<>();
	final List<ChatMsg> chat = new ArrayList<>();

	Store() {
		JSONObject seed = JSON.parseObject(readSeed(), Feature.OrderedField);
		config = seed.getJSONObject("config");
		load(seed, "courses", "course_id", courses);
		load(seed, "lecturers", "lid", lecturers);
		load(seed, "series", "cs_id", series);
		load(seed, "lives", "id", lives);
		load(seed, "interviews", "id", interviews);
		load(seed, "news", "aid", news);
		load(seed, "literature", "id", literature);
		load(seed, "guides", "id", guides);
		load(seed, "companies", "cid", companies);
		load(seed, "jobs", "jid", jobs);
		load(seed, "trainings", "tid", trainings);
		for (Object o : seed.getJSONArray("banners")) {
			banners.add(times((JSONObject) o));
		}
		JSONObject banks = seed.getJSONObject("exam_banks");
		for (JSONObject c : courses.values()) {
			JSONArray bank = banks.getJSONArray(c.getString("exam"));
			for (int i = 0; i < bank.size(); i++) {
				JSONObject q = bank.getJSONObject(i);
				JSONArray opts = q.getJSONArray("options");
				List<String> right = new ArrayList<>();
				for (Object k : q.getJSONArray("right")) {
					right.add(opts.getString((Integer) k));
				}
				int id = c.getIntValue("course_id") * 100 + i + 1;
				questions.put(id, new Question(id, c.getIntValue("course_id"), q.getIntValue("type"),
						q.getString("title"), opts.toJavaList(String.class), right));
			}
		}
		for (Object o : seed.getJSONArray("users")) {
			JSONObject j = (JSONObject) o;
			User u = j.toJavaObject(User.class);
			users.put(u.uid, u);
		}
		for (Object o : seed.getJSONArray("posts")) {
			JSONObject j = times((JSONObject) o);
			Post p = new Post();
			p.id = j.getIntValue("id");
			p.uid = j.getIntValue("uid");
			p.title = j.getString("title");
			p.descriptions = j.getString("descriptions");
			p.created = j.getLongValue("created");
			p.images.addAll(j.getJSONArray("images").toJavaList(String.class));
			posts.put(p.id, p);
		}
		for (Object o : seed.getJSONArray("comments")) {
			JSONObject j = times((JSONObject) o);
			comments.add(new Comment(nextId(), j.getString("kind"), j.getIntValue("id"), j.getIntValue("uid"),
					j.getString("content"), j.getLongValue("created")));
		}
		for (JSONObject l : lives.values()) {
			docPages.put(l.getIntValue("id"), 1);
			JSONArray msgs = l.getJSONArray("chat");
			for (int i = 0; msgs != null && i < msgs.size(); i++) {
				JSONObject m = times(msgs.getJSONObject(i));
				chat.add(new ChatMsg(nextId(), l.getString("webinar_id"),
						obj("avatar", "", "text", m.getString("text")).toJSONString(), "msg", m.getLongValue("time"),
						m.getString("user_id"), m.getString("user_name")));
			}
		}
	}

	private static String readSeed() {
		try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
			if (in != null) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			for (String p : new String[] { "stubs/server/data/seed.json", "data/seed.json", "seed.json" }) {
				Path f = Paths.get(p);
				if (Files.isRegularFile(f)) {
					return Files.readString(f);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("seed.json not found (classpath /seed.json or stubs/server/data/seed.json)");
	}

	private void load(JSONObject seed, String key, String idKey, Map<Integer, JSONObject> into) {
		for (Object o : seed.getJSONArray(key)) {
			JSONObject j = times((JSONObject) o);
			into.put(j.getIntValue(idKey), j);
		}
	}

	/** "start_time_min": -30 becomes "start_time": start - 30 min (epoch seconds). */
	private JSONObject times(JSONObject j) {
		for (String k : new ArrayList<>(j.keySet())) {
			if (k.endsWith("_min")) {
				j.put(k.substring(0, k.length() - 4), startedAt + j.getLongValue(k) * 60);
				j.remove(k);
			}
		}
		return j;
	}

	static JSONObject obj(Object... kv) {
		return StubServer.obj(kv);
	}

	// ---- helpers for the endpoint classes (called under the Store lock)

	long now() {
		return System.currentTimeMillis() / 1000;
	}

	int nextId() {
		return ++nextId;
	}

	String randomCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	String newToken(User u) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		tokens.put(sb.toString(), u.uid);
		return sb.toString();
	}

	User userByToken(String token) {
		Integer uid = token == null || token.isEmpty() ? null : tokens.get(token);
		return uid == null ? null : users.get(uid);
	}

	User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	JSONObject lecturer(JSONObject item) {
		JSONObject l = lecturers.get(item.getIntValue("lid"));
		return l == null ? new JSONObject() : l;
	}

	JSONObject liveByStream(String streamid) {
		for (JSONObject l : lives.values()) {
			if (l.getString("webinar_id").equals(streamid)) {
				return l;
			}
		}
		return null;
	}

	JSONObject liveByToken(String token) {
		for (JSONObject l : lives.values()) {
			if (l.getString("vall_token").equals(token)) {
				return l;
			}
		}
		return null;
	}

	boolean marked(List<Mark> marks, User u, int type, int id) {
		return u != null && marks.stream().anyMatch(m -> m.uid() == u.uid && m.type() == type && m.id() == id);
	}

	int markCount(List<Mark> marks, int type, int id) {
		return (int) marks.stream().filter(m -> m.type() == type && m.id() == id).count();
	}

	List<Comment> commentsOf(String kind, int target) {
		List<Comment> out = new ArrayList<>();
		for (Comment c : comments) {
			if (c.kind().equals(kind) && c.target() == target) {
				out.add(c);
			}
		}
		out.sort((a, b) -> Integer.compare(b.id(), a.id()));
		return out;
	}

	/** Learners of a course: the seeded count plus users who completed it here. */
	int learners(JSONObject course) {
		int id = course.getIntValue("course_id");
		return course.getIntValue("complete")
				+ (int) completions.stream().filter(k -> k.endsWith(":" + id)).count();
	}

	boolean paid(User u, String kind, int itemId) {
		return u != null && orders.values().stream()
				.anyMatch(o -> o.paid && o.uid == u.uid && o.kind.equals(kind) && o.itemId == itemId);
	}

	void watched(User u, String kind, int id) {
		if (u != null) {
			watches.add(new Watch(u.uid, kind, id, now()));
		}
	}

	// ---- inspection for tests (copies)

	public synchronized List<User> users() {
		return new ArrayList<>(users.values());
	}

	public synchronized User user(String phone) {
		return userByPhone(phone);
	}

	/** The user a token belongs to, or null. */
	public synchronized User userOfToken(String token) {
		return userByToken(token);
	}

	/** The last captcha issued for (phone, reqmode "1" register / "2" reset), or null. */
	public synchronized String code(String phone, String reqmode) {
		return codes.get(phone + "/" + reqmode);
	}

	/** Comments of one item, newest first; kind: course, live, playback, interview, post, literature, guide. */
	public synchronized List<Comment> comments(String kind, int id) {
		return commentsOf(kind, id);
	}

	public synchronized List<Comment> comments() {
		return new ArrayList<>(comments);
	}

	public synchronized List<Post> posts() {
		return new ArrayList<>(posts.values());
	}

	public synchronized Post post(int id) {
		return posts.get(id);
	}

	/** uids booked on a live, in booking order. */
	public synchronized List<Integer> bookings(int liveId) {
		return new ArrayList<>(bookings.getOrDefault(liveId, Set.of()));
	}

	public synchronized List<Mark> likes() {
		return new ArrayList<>(likes);
	}

	public synchronized List<Mark> favourites() {
		return new ArrayList<>(favourites);
	}

	public synchronized List<Watch> watchRecords(int uid) {
		return filter(watches, w -> w.uid() == uid);
	}

	public synchronized List<Attempt> examAttempts() {
		return new ArrayList<>(attempts);
	}

	public synchronized List<Attempt> examAttempts(int uid, int courseId) {
		return filter(attempts, a -> a.uid() == uid && a.courseId() == courseId);
	}

	/** Questions of a course with their right option names. */
	public synchronized List<Question> questions(int courseId) {
		return filter(new ArrayList<>(questions.values()), q -> q.courseId() == courseId);
	}

	public synchronized List<Feedback> feedback() {
		return new ArrayList<>(feedback);
	}

	/** Push tokens by device id. */
	public synchronized Map<String, PushToken> pushTokens() {
		return new LinkedHashMap<>(pushTokens);
	}

	/** For tests only: the upgrade the stand-in offers (the seed's version 1 is the app's own). */
	public synchronized void offerUpgrade(int version, boolean forced) {
		config.getJSONObject("upgrade").fluentPut("version", version).put("forced", forced);
	}

	public synchronized List<Order> orders() {
		return new ArrayList<>(orders.values());
	}

	/** "uid:courseId" of every course completion. */
	public synchronized List<String> completions() {
		return new ArrayList<>(completions);
	}

	public synchronized List<ChatMsg> chat(String streamid) {
		return filter(chat, m -> m.streamid().equals(streamid));
	}

	/** Current document page of a live (by webinar_id). */
	public synchronized int docPage(String streamid) {
		JSONObject l = liveByStream(streamid);
		return l == null ? 0 : docPages.get(l.getIntValue("id"));
	}

	/** Seeded live/playback rows (times already absolute), by id. */
	public synchronized List<JSONObject> lives() {
		return new ArrayList<>(lives.values());
	}

	public synchronized List<JSONObject> courses() {
		return new ArrayList<>(courses.values());
	}

	public synchronized List<JSONObject> trainings() {
		return new ArrayList<>(trainings.values());
	}

	public synchronized long startedAt() {
		return startedAt;
	}

	private static <T> List<T> filter(List<T> in, Predicate<T> p) {
		List<T> out = new ArrayList<>();
		for (T t : in) {
			if (p.test(t)) {
				out.add(t);
			}
		}
		return out;
	}
}
