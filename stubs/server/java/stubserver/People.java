// Stand-in server: profiles, a user's posts, follows, the user's own profile edit, and the notice counts and lists.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Req;
import stubserver.Store.Follow;
import stubserver.Store.Notice;
import stubserver.Store.Post;
import stubserver.Store.User;

class People {

	private static Store s;

	static void register() {
		s = StubServer.store();

		// friends = followers, attentions = followed; newsList = the user's posts, newest first
		StubServer.on("searchUserByKey.do", r -> {
			User u = s.user(r.s("userId"));
			if (u == null) {
				return StubServer.no("用户不存在");
			}
			long me = r.l("loginId", 0);
			JSONArray list = new JSONArray();
			for (Post p : Store.page(postsOf(u.id), 1, 20)) {
				list.put(new JSONObject().put("newsId", p.id).put("quantity", p.images.size()).put("offset", p.id)
						.put("timeStamp", p.time).put("createTime", Store.fmt(p.time)).put("url", p.images.get(0).path)
						.put("createStamp", p.time * 1000));
			}
			return StubServer.ok().put("user", new JSONObject().put("userId", u.id).put("username", u.username)
					.put("friends", followers(u.id).size()).put("attentions", followed(u.id).size()).put("faceUrl", u.face)
					.put("gender", u.gender).put("remark1", u.remark1).put("relation", s.relation(me, u.id))).put("newsList", list);
		});

		// the user's posts newest first: those after offset (a newsId), or one page, or one month "yyyy-MM"
		StubServer.on("newsDynamic.do", r -> {
			User u = s.user(r.s("userId"));
			if (u == null) {
				return StubServer.no("用户不存在");
			}
			List<Post> all = postsOf(u.id);
			int count = r.i("showCount", 10);
			long offset = r.l("offset", 0);
			String month = r.s("month");
			List<Post> rows;
			if (month != null) {
				rows = new ArrayList<>();
				for (Post p : all) {
					if (Store.fmt(p.time).startsWith(month)) {
						rows.add(p);
					}
				}
			} else if (offset > 0) {
				int at = 0;
				while (at < all.size() && all.get(at).id != offset) {
					at++;
				}
				rows = all.subList(Math.min(at + 1, all.size()), Math.min(at + 1 + count, all.size()));
			} else {
				rows = Store.page(all, r.i("index", 1), count);
			}
			JSONArray list = new JSONArray();
			for (Post p : rows) {
				list.put(new JSONObject().put("createTime", Store.fmt(p.time)).put("timeStamp", p.time).put("url", p.images.get(0).path)
						.put("title", p.title).put("newsId", p.id).put("userId", u.id).put("userName", u.username)
						.put("userFace", u.face).put("offset", p.id).put("locate", p.locate));
			}
			return StubServer.ok().put("newsList", list);
		});

		StubServer.on("searchFriend.do", r -> users(r, true));
		StubServer.on("searchAttention.do", r -> users(r, false));

		StubServer.on("attentionAndCancel.do", r -> {
			User me = r.me();
			User other = s.user(r.s("userId"));
			if (me == null || other == null || me == other) {
				return StubServer.no(me == null ? "请先登录" : "不能关注该用户");
			}
			Follow f = s.followOf(me.id, other.id);
			if (f != null) {
				s.follows.remove(f);
				s.unnotice(other.id, me.id, 3, 0, 0);
			} else {
				s.follow(me.id, other.id, Store.now());
				s.notice(other.id, me.id, 3, 0, 0, "1");
			}
			return StubServer.ok().put("relation", (long) s.relation(me.id, other.id));
		});

		StubServer.on("searchPraiseNotice.do", r -> {
			User me = r.me();
			if (me == null) {
				return StubServer.no("请先登录");
			}
			JSONArray list = new JSONArray();
			for (Notice n : Store.page(notices(me.id, 2), r.i("index", 1), r.i("showCount", 20))) {
				String[] subject = s.subject(n.newsId);
				User from = s.users.get(n.from);
				list.put(new JSONObject().put("type", n.topicType).put("createTime", Store.fmt(n.time)).put("newsId", n.newsId)
						.put("timeStamp", n.time).put("userId", n.from).put("createStamp", n.time * 1000)
						.put("news", new JSONObject().put("createTime", Store.fmt(n.time)).put("timeStamp", n.time)
								.put("createStamp", n.time * 1000).put("url", subject[1]).put("title", subject[0]).put("newsId", n.newsId))
						.put("user", new JSONObject().put("createTime", Store.fmt(from.created)).put("username", from.username)
								.put("faceUrl", from.face).put("timeStamp", from.created).put("userId", from.id)));
			}
			return StubServer.ok().put("praiseList", list);
		});

		StubServer.on("countNewsNotice.do", r -> {
			User me = r.me();
			if (me == null) {
				return StubServer.no("请先登录");
			}
			int topics = 0, messages = 0;
			for (Notice n : s.notices) {
				if (n.to == me.id && !n.read) {
					topics += n.kind == 4 ? 1 : 0;
					messages += n.kind == 4 ? 0 : 1;
				}
			}
			return StubServer.ok().put("newsTotal", topics).put("noticeTotal", messages);
		});

		// the topics that changed, one row each, newest first; reading them clears newsTotal
		StubServer.on("searchNewsNotice.do", r -> {
			User me = r.me();
			if (me == null) {
				return StubServer.no("请先登录");
			}
			Map<Long, Notice> latest = new LinkedHashMap<>();
			for (Notice n : notices(me.id, 4)) {
				latest.putIfAbsent(n.newsId, n);
				n.read = true;
			}
			JSONArray list = new JSONArray();
			for (Notice n : latest.values()) {
				list.put(Debates.noticeRow(s.topics.get(n.newsId), n.time));
			}
			return StubServer.ok().put("newsList", list);
		});

		// type 1 comments, 2 likes, 3 followers read; a guest (loginId "0", a followers list seen
		// from someone's page) has none to mark
		StubServer.on("updateUserNotice.do", r -> {
			User me = r.me();
			int kind = r.i("type", 0);
			if (kind < 1 || kind > 3) {
				return StubServer.no("类型错误");
			}
			for (Notice n : me == null ? new ArrayList<Notice>() : notices(me.id, kind)) {
				n.read = true;
			}
			return StubServer.ok();
		});

		StubServer.on("modifyUser.do", r -> {
			User me = r.me();
			if (me == null) {
				return StubServer.no("请先登录");
			}
			String name = r.s("username"), gender = r.s("gender"), remark = r.s("remark1");
			if (name != null && name.trim().isEmpty()) {
				return StubServer.no("昵称不能为空");
			}
			me.username = name == null ? me.username : name.trim();
			me.gender = gender == null ? me.gender : gender;
			me.remark1 = remark == null ? me.remark1 : remark;
			return StubServer.ok();
		});
	}

	private static List<Post> postsOf(long userId) {
		List<Post> l = new ArrayList<>();
		for (Post p : s.postsNewestFirst()) {
			if (p.userId == userId) {
				l.add(p);
			}
		}
		return l;
	}

	private static List<Follow> followers(long userId) {
		List<Follow> l = new ArrayList<>();
		for (Follow f : s.follows) {
			if (f.to == userId) {
				l.add(0, f);
			}
		}
		return l;
	}

	private static List<Follow> followed(long userId) {
		List<Follow> l = new ArrayList<>();
		for (Follow f : s.follows) {
			if (f.from == userId) {
				l.add(0, f);
			}
		}
		return l;
	}

	/** userId's followers (searchFriend) or the users userId follows (searchAttention), newest first. */
	private static JSONObject users(Req r, boolean followers) throws Exception {
		User u = s.user(r.s("userId"));
		if (u == null) {
			return StubServer.no("用户不存在");
		}
		long me = r.l("loginId", 0);
		JSONArray list = new JSONArray();
		for (Follow f : Store.page(followers ? followers(u.id) : followed(u.id), r.i("index", 1), r.i("showCount", 20))) {
			JSONObject row = s.userRow(s.users.get(followers ? f.from : f.to), me);
			if (!followers) {
				row.put("createTime", Store.fmt(f.time)).put("updateTime", Store.fmt(f.time)).put("timeStamp", f.time);
			}
			list.put(row);
		}
		return StubServer.ok().put("userList", list);
	}

	/** The notices of one kind for a user, newest first. */
	private static List<Notice> notices(long userId, int kind) {
		List<Notice> l = new ArrayList<>();
		for (Notice n : s.notices) {
			if (n.to == userId && n.kind == kind) {
				l.add(0, n);
			}
		}
		return l;
	}
}
