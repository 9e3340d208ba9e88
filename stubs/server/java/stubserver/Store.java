// Stand-in server: the in-memory data, loaded from seed.json, and the reply shapes that several areas share.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

	public static class User {
		public long id, created;
		public String mobile, password, username, face, gender = "1", remark1 = "";
	}

	public static class Image {
		public String path, title;
	}

	/** A post (news) with its pictures; praises and favorites map user id to the order of the action (Store.tick()). */
	public static class Post {
		public long id, userId, time;
		/** type: the kind of post (1.. as the app's menu lists them), 0 none. */
		public int display, browse, type;
		public String title = "", locate = "";
		public double locateX, locateY;
		public final List<Image> images = new ArrayList<>();
		public final Map<Long, Long> praises = new LinkedHashMap<>(), favorites = new LinkedHashMap<>();
	}

	/** A comment on a post, debate or vote; parentId 0 for a top-level one, side 0/1 for a debate comment. */
	public static class Comment {
		public long id, newsId, userId, parentId, time;
		public int side = -1;
		public String content;
		public final Set<Long> praises = new LinkedHashSet<>();
	}

	public static class Option {
		public long id;
		public int side;
		public String content;
	}

	/** A debate (type 2) or vote (type 3); votes map user id to the side (debate) or option id (vote). */
	public static class Topic {
		public long id, userId, newsId, time;
		public int type;
		public String title = "", content = "", url;
		public final List<Option> options = new ArrayList<>();
		public final Map<Long, Long> votes = new LinkedHashMap<>();
	}

	public static class Follow {
		public long from, to, time;
	}

	/** kind 1 comment, 2 like, 3 follow (message notices), 4 topic notice; topicType "1" news, "2" debate, "3" vote. */
	public static class Notice {
		public long to, from, newsId, commentId, time;
		public int kind;
		public String topicType = "1";
		public boolean read;
	}

	public static class Code {
		public String mobile, code;
	}

	public final Map<Long, User> users = new LinkedHashMap<>();
	public final Map<Long, Post> posts = new LinkedHashMap<>();
	public final Map<Long, Topic> topics = new LinkedHashMap<>();
	public final Map<Long, Comment> comments = new LinkedHashMap<>();
	public final List<Follow> follows = new ArrayList<>();
	public final List<Notice> notices = new ArrayList<>();
	/** Served files (images, the apk) by path without leading slash. */
	public final Map<String, byte[]> files = new HashMap<>();
	/** Device token -> the posted fields. */
	public final Map<String, JSONObject> deviceTokens = new LinkedHashMap<>();
	public final List<JSONObject> reports = new ArrayList<>();
	public final List<JSONObject> reportTypes = new ArrayList<>();
	/** SMS codes by session id and by mobile. */
	public final Map<String, Code> codes = new HashMap<>();
	public int threadTime, versionCode;
	public String versionName, apk;
	private long nextId = 1, ticks;
	private int hue;

	public static Store load(Path seed) throws IOException, JSONException {
		Store s = new Store();
		JSONObject j = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
		long now = now();
		s.threadTime = j.getInt("threadTime");
		JSONObject v = j.getJSONObject("version");
		s.versionCode = v.getInt("code");
		s.versionName = v.getString("name");
		s.apk = v.getString("apk");
		byte[] apk = new byte[32 * 1024];
		new Random(7).nextBytes(apk);
		s.files.put(s.apk, apk);
		for (int i = 0; i < j.getJSONArray("reportTypes").length(); i++) {
			s.reportTypes.add(new JSONObject().put("typeId", i + 1).put("typeName", j.getJSONArray("reportTypes").getString(i)));
		}
		for (JSONObject u : list(j, "users")) {
			User x = s.addUser(u.getString("mobile"), u.getString("password"), u.getString("username"), u.getLong("id"));
			x.gender = u.optString("gender", "1");
			x.remark1 = u.optString("remark1", "");
			x.created = now - 86400 * 30;
		}
		for (JSONArray f : arrays(j, "follows")) {
			s.follow(f.getLong(0), f.getLong(1), now - 86400);
		}
		for (JSONObject p : list(j, "posts")) {
			Post x = new Post();
			x.id = s.take(p.getLong("id"));
			x.userId = p.getLong("userId");
			x.time = now - p.getLong("ago");
			x.title = p.getString("title");
			x.locate = p.optString("locate", "未知空间");
			x.display = p.optInt("display", 1);
			x.type = p.optInt("type", 0);
			JSONArray titles = p.getJSONArray("images");
			for (int i = 0; i < titles.length(); i++) {
				s.addImage(x, "upload/news/" + x.id + "_" + i + ".png", titles.getString(i), s.png(480, 320));
			}
			s.posts.put(x.id, x);
		}
		for (JSONObject t : list(j, "topics")) {
			Topic x = s.addTopic(t.getLong("id"), t.getInt("type"), 0, 0, t.getString("title"), t.optString("content", ""), null);
			x.time = now - t.getLong("ago");
			JSONArray o = t.getJSONArray("options");
			for (int i = 0; i < o.length(); i++) {
				s.addOption(x, o.getString(i));
			}
			for (JSONArray b : arrays(t, "votes")) {
				x.votes.put(b.getLong(0), x.type == 2 ? b.getLong(1) : x.options.get(b.getInt(1)).id);
			}
		}
		List<Comment> made = new ArrayList<>();
		for (JSONObject c : list(j, "comments")) {
			long parent = c.has("replyTo") ? made.get(c.getInt("replyTo")).id : 0;
			Comment x = s.addComment(c.getLong("newsId"), c.getLong("userId"), parent, c.getString("content"));
			x.time = now - c.getLong("ago");
			x.side = c.optInt("side", -1);
			made.add(x);
		}
		for (JSONArray p : arrays(j, "praises")) {
			s.posts.get(p.getLong(1)).praises.put(p.getLong(0), s.tick());
		}
		return s;
	}

	private static List<JSONObject> list(JSONObject j, String key) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = j.getJSONArray(key);
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	private static List<JSONArray> arrays(JSONObject j, String key) throws JSONException {
		List<JSONArray> l = new ArrayList<>();
		JSONArray a = j.has(key) ? j.getJSONArray(key) : new JSONArray();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONArray(i));
		}
		return l;
	}

	// ---- ids, time, files

	/** A new id for posts, topics and comments alike, or the given one (seed) if > 0. */
	public long take(long id) {
		if (id <= 0) {
			id = nextId;
		}
		nextId = Math.max(nextId, id + 1);
		return id;
	}

	/** A rising number that orders actions made within the same second. */
	public long tick() {
		return ++ticks;
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public static String fmt(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date(seconds * 1000));
	}

	public static String span(long seconds) {
		long d = Math.max(0, now() - seconds);
		return d < 60 ? "刚刚" : d < 3600 ? d / 60 + "分钟前" : d < 86400 ? d / 3600 + "小时前" : d / 86400 + "天前";
	}

	/** A solid placeholder PNG, each one in the next distinct hue. */
	public byte[] png(int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((hue++ * 0.618034f) % 1f, 0.55f, 0.85f);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	public void addImage(Post p, String path, String title, byte[] data) {
		Image i = new Image();
		i.path = path;
		i.title = title == null ? "" : title;
		p.images.add(i);
		files.put(path, data);
	}

	// ---- records

	public User addUser(String mobile, String password, String username, long id) {
		User u = new User();
		u.id = id > 0 ? id : users.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
		u.mobile = mobile;
		u.password = password;
		u.username = username;
		u.created = now();
		u.face = "upload/face/u" + u.id + ".png";
		files.put(u.face, png(96, 96));
		users.put(u.id, u);
		return u;
	}

	public User user(String id) {
		try {
			return id == null ? null : users.get(Long.parseLong(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	public Topic addTopic(long id, int type, long userId, long newsId, String title, String content, String url) {
		Topic t = new Topic();
		t.id = take(id);
		t.type = type;
		t.userId = userId;
		t.newsId = newsId;
		t.title = title;
		t.content = content;
		t.time = now();
		if (url == null) {
			url = "upload/topic/" + t.id + ".png";
			files.put(url, png(480, 320));
		}
		t.url = url;
		topics.put(t.id, t);
		return t;
	}

	/** Debate options alternate: the first is side 1 (正方), the second side 0. */
	public void addOption(Topic t, String content) {
		Option o = new Option();
		o.id = take(0);
		o.side = t.options.size() == 0 ? 1 : 0;
		o.content = content;
		t.options.add(o);
	}

	public Comment addComment(long newsId, long userId, long parentId, String content) {
		Comment c = new Comment();
		c.id = take(0);
		c.newsId = newsId;
		c.userId = userId;
		c.parentId = parentId;
		c.content = content;
		c.time = now();
		comments.put(c.id, c);
		return c;
	}

	public List<Comment> commentsOn(long newsId) {
		List<Comment> l = new ArrayList<>();
		for (Comment c : comments.values()) {
			if (c.newsId == newsId) {
				l.add(c);
			}
		}
		return l;
	}

	/** Title, picture and author of whatever a newsId names (post or topic), or null. */
	public String[] subject(long newsId) {
		Post p = posts.get(newsId);
		if (p != null) {
			return new String[] {p.title, p.images.isEmpty() ? "" : p.images.get(0).path, String.valueOf(p.userId)};
		}
		Topic t = topics.get(newsId);
		return t == null ? null : new String[] {t.title, t.url, String.valueOf(t.userId)};
	}

	public boolean follows(long from, long to) {
		return followOf(from, to) != null;
	}

	public Follow followOf(long from, long to) {
		for (Follow f : follows) {
			if (f.from == from && f.to == to) {
				return f;
			}
		}
		return null;
	}

	public void follow(long from, long to, long time) {
		Follow f = new Follow();
		f.from = from;
		f.to = to;
		f.time = time;
		follows.add(f);
	}

	/** 0 none, 1 they follow me, 2 I follow them, 3 both. */
	public int relation(long me, long other) {
		return (follows(other, me) ? 1 : 0) + (follows(me, other) ? 2 : 0);
	}

	public void notice(long to, long from, int kind, long newsId, long commentId, String topicType) {
		if (to == from || to <= 0) {
			return;
		}
		Notice n = new Notice();
		n.to = to;
		n.from = from;
		n.kind = kind;
		n.newsId = newsId;
		n.commentId = commentId;
		n.topicType = topicType;
		n.time = now();
		notices.add(n);
	}

	public void unnotice(long to, long from, int kind, long newsId, long commentId) {
		notices.removeIf(n -> n.to == to && n.from == from && n.kind == kind && n.newsId == newsId && n.commentId == commentId);
	}

	/** A topic notice (one unread per topic) for everyone who took part in topic t (voted, commented or made it), except the actor. */
	public void topicNotice(Topic t, long actor) {
		Set<Long> who = new LinkedHashSet<>(t.votes.keySet());
		for (Comment c : commentsOn(t.id)) {
			who.add(c.userId);
		}
		who.add(t.userId);
		for (long to : who) {
			notices.removeIf(n -> n.kind == 4 && n.to == to && n.newsId == t.id && !n.read);
			notice(to, actor, 4, t.id, 0, String.valueOf(t.type));
		}
	}

	// ---- shared reply shapes

	public static <T> List<T> page(List<T> l, int index, int showCount) {
		int from = Math.max(0, (Math.max(index, 1) - 1) * showCount);
		return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + showCount));
	}

	public List<Post> postsNewestFirst() {
		List<Post> l = new ArrayList<>(posts.values());
		l.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.id, a.id));
		return l;
	}

	public int commentCount(long newsId) {
		return commentsOn(newsId).size();
	}

	/** The NewsDo keys of a post as seen by viewer (0 = nobody). */
	public JSONObject newsDo(Post p, long viewer) throws JSONException {
		User u = users.get(p.userId);
		int rel = relation(viewer, p.userId);
		return new JSONObject().put("newsId", p.id).put("userId", p.userId).put("comment", commentCount(p.id))
				.put("favorite", p.favorites.size()).put("isFavorite", p.favorites.containsKey(viewer))
				.put("praise", p.praises.size()).put("isPraise", p.praises.containsKey(viewer))
				.put("locate", p.locate).put("display", p.display).put("timeStamp", p.time).put("title", p.title)
				.put("url", p.images.isEmpty() ? "" : p.images.get(0).path).put("userFace", u.face)
				.put("userName", u.username).put("quantity", p.images.size()).put("browse", p.browse)
				.put("relation", rel).put("isFriend", rel == 3);
	}

	/** A user row as the follower / following / search lists read it, seen by viewer. */
	public JSONObject userRow(User u, long viewer) throws JSONException {
		return new JSONObject().put("userId", u.id).put("username", u.username).put("faceUrl", u.face)
				.put("mobile", u.mobile).put("loginName", u.mobile).put("remark1", u.remark1).put("gender", u.gender)
				.put("isAttention", String.valueOf(follows(viewer, u.id))).put("isFriend", String.valueOf(relation(viewer, u.id) == 3));
	}

	/** A comment row (content, author, time, praise). */
	public JSONObject commentRow(Comment c, long viewer) throws JSONException {
		User u = users.get(c.userId);
		return new JSONObject().put("seqId", c.id).put("newsId", c.newsId).put("userId", c.userId).put("content", c.content)
				.put("username", u.username).put("faceUrl", u.face).put("createTime", fmt(c.time)).put("timeStamp", c.time)
				.put("createStamp", c.time * 1000).put("timeSpan", span(c.time)).put("praise", c.praises.size())
				.put("isPraise", String.valueOf(c.praises.contains(viewer)));
	}
}
