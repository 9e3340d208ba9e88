// Stand-in server: debates and votes (hot topics), their comments, sides and ballots, and the vote page.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Req;
import stubserver.Store.Comment;
import stubserver.Store.Option;
import stubserver.Store.Topic;
import stubserver.Store.User;

class Debates {

	private static Store s;

	static void register() {
		s = StubServer.store();

		StubServer.on("searchDebateByKey.do", r -> {
			Topic t = topic(r, 2);
			if (t == null) {
				return StubServer.no("该辩论不存在");
			}
			long me = r.l("loginId", 0);
			JSONArray options = new JSONArray();
			for (Option o : t.options) {
				options.put(new JSONObject().put("content", o.content).put("isObverse", String.valueOf(o.side)).put("optionId", o.id));
			}
			return StubServer.ok().put("debate", new JSONObject().put("optionId", t.options.get(0).id).put("content", t.content)
					.put("title", t.title).put("url", t.url).put("obverse", side(t, 1).size()).put("notObverse", side(t, 0).size())
					.put("obversePraise", votes(t, 1)).put("notObversePraise", votes(t, 0))
					.put("isObverse", t.votes.containsKey(me) ? t.votes.get(me).intValue() : 2).put("optionList", options));
		});

		// oldest first: the app appends a new comment at the end
		StubServer.on("searchCommentDebate.do", r -> {
			Topic t = topic(r, 2);
			if (t == null) {
				return StubServer.no("该辩论不存在");
			}
			JSONArray list = new JSONArray();
			for (Comment c : Store.page(s.commentsOn(t.id), r.i("index", 1), r.i("showCount", 20))) {
				list.put(s.commentRow(c, r.l("loginId", 0)).put("isObverse", String.valueOf(Math.max(c.side, 0))));
			}
			return StubServer.ok().put("commentList", list);
		});

		StubServer.on("debate.do", r -> {
			Topic t = topic(r, 2);
			User me = r.me();
			int pick = r.i("isObverse", -1);
			if (me == null || t == null) {
				return StubServer.no(me == null ? "请先登录" : "该辩论不存在");
			}
			String content = r.s("content");
			if (content == null || content.trim().isEmpty() || pick < 0 || pick > 1) {
				return StubServer.no("请填写评论并选择立场");
			}
			int now = sideOf(t, me.id);
			if (now >= 0 && now != pick) {
				return StubServer.no("你支持的是另一方");
			}
			Comment c = s.addComment(t.id, me.id, 0, content);
			c.side = pick;
			s.topicNotice(t, me.id);
			return StubServer.ok().put("comment", s.commentRow(c, me.id).put("isObverse", String.valueOf(pick)));
		});

		// vote for a side; voting the other side moves the vote (isCancel: a former vote was taken back)
		StubServer.on("praiseDebate.do", r -> {
			Topic t = topic(r, 2);
			User me = r.me();
			int pick = r.i("isObverse", -1);
			if (me == null || t == null || pick < 0 || pick > 1) {
				return StubServer.no(me == null ? "请先登录" : "参数错误");
			}
			Long before = t.votes.put(me.id, (long) pick);
			if (before == null || before != pick) {
				s.topicNotice(t, me.id);
			}
			return StubServer.ok().put("isCancel", before != null && before != pick).put("isObverse", pick)
					.put("obverse", votes(t, 1)).put("notObverse", votes(t, 0));
		});

		StubServer.on("praiseAndCancelDebate.do", r -> {
			User me = r.me();
			Comment c = s.comments.get(r.l("commentId", -1));
			if (me == null || c == null) {
				return StubServer.no(me == null ? "请先登录" : "评论不存在");
			}
			boolean cancel = !c.praises.add(me.id);
			if (cancel) {
				c.praises.remove(me.id);
				s.unnotice(c.userId, me.id, 2, c.newsId, c.id);
			} else {
				s.notice(c.userId, me.id, 2, c.newsId, c.id, "2");
			}
			return StubServer.ok().put("isCancel", cancel).put("praise", c.praises.size());
		});

		// the editors' debates and votes, newest first
		StubServer.on("searchHot.do", r -> {
			List<Topic> hot = new ArrayList<>();
			for (Topic t : s.topics.values()) {
				if (t.userId == 0) {
					hot.add(0, t);
				}
			}
			JSONArray list = new JSONArray();
			for (Topic t : Store.page(hot, r.i("index", 1), r.i("showCount", 20))) {
				list.put(row(t).put("participants", participants(t).size()).put("comment", s.commentCount(t.id))
						.put(t.type == 2 ? "debatePraise" : "votePraise", t.votes.size()));
			}
			return StubServer.ok().put("hotList", list);
		});

		StubServer.on("searchVoteByKey.do", r -> {
			Topic t = topic(r, 3);
			if (t == null) {
				return StubServer.no("该投票不存在");
			}
			return StubServer.ok().put("vote", vote(t, r.l("loginId", 0)));
		});

		// one ballot per user; the reply is the vote as it now stands
		StubServer.on("vote.do", r -> {
			Topic t = topic(r, 3);
			User me = r.me();
			if (me == null || t == null) {
				return StubServer.no(me == null ? "请先登录" : "该投票不存在");
			}
			long option = r.l("optionId", -1);
			if (t.options.stream().noneMatch(o -> o.id == option)) {
				return StubServer.no("选项不存在");
			}
			if (t.votes.containsKey(me.id)) {
				return StubServer.no("你已经投过票了");
			}
			t.votes.put(me.id, option);
			s.topicNotice(t, me.id);
			return StubServer.ok().put("vote", vote(t, me.id));
		});

		// a user's own vote, optionally on one of the posts; options "a|b|c"
		StubServer.on("insertVote.do", r -> {
			User me = r.me();
			if (me == null) {
				return StubServer.no("请先登录");
			}
			String title = r.s("title");
			List<String> options = new ArrayList<>();
			for (String o : String.valueOf(r.s("options")).split("\\|")) {
				if (!o.trim().isEmpty() && !o.equals("null")) {
					options.add(o.trim());
				}
			}
			Store.Post p = s.posts.get(r.l("newsId", -1));
			if (title == null || title.trim().isEmpty() || options.size() < 2) {
				return StubServer.no("请填写标题和至少两个选项");
			}
			if (r.s("newsId") != null && p == null) {
				return StubServer.no("该内容不存在");
			}
			Topic t = s.addTopic(0, 3, me.id, p == null ? 0 : p.id, title, "", p == null ? me.face : p.images.get(0).path);
			for (String o : options) {
				s.addOption(t, o);
			}
			return StubServer.ok().put("voteId", t.id);
		});

		StubServer.on("searchDebateNotice.do", r -> takenPart(r, 2));
		StubServer.on("searchVoteNotice.do", r -> takenPart(r, 3));

		StubServer.on("searchUserVoteNotice.do", r -> {
			User me = r.me();
			if (me == null) {
				return StubServer.no("请先登录");
			}
			List<Topic> mine = new ArrayList<>();
			for (Topic t : s.topics.values()) {
				if (t.type == 3 && t.userId == me.id) {
					mine.add(0, t);
				}
			}
			JSONArray list = new JSONArray();
			for (Topic t : Store.page(mine, r.i("index", 1), r.i("showCount", 20))) {
				JSONObject o = new JSONObject().put("voteId", t.id).put("title", t.title).put("url", t.url).put("userId", t.userId)
						.put("createTime", Store.fmt(t.time)).put("timeStamp", t.time).put("participant", t.votes.size())
						.put("comment", s.commentCount(t.id)).put("voteUrl", "http://sowearn.example/vote/" + t.id + ".html");
				if (t.newsId != 0) {
					o.put("newsId", t.newsId).put("content", s.posts.get(t.newsId).title);
				}
				list.put(o);
			}
			return StubServer.ok().put("voteList", list);
		});
	}

	/** A vote as viewer sees it: isVote 1 once voted, optionId the option chosen (0 = none), each option's count. */
	private static JSONObject vote(Topic t, long viewer) throws Exception {
		JSONArray options = new JSONArray();
		for (Option o : t.options) {
			options.put(new JSONObject().put("optionId", o.id).put("content", o.content).put("count", votes(t, o.id)));
		}
		Long mine = t.votes.get(viewer);
		return new JSONObject().put("newsId", t.id).put("title", t.title).put("url", t.url).put("isVote", mine == null ? 0 : 1)
				.put("optionId", mine == null ? 0 : mine).put("optionList", options);
	}

	/** The HTML page of vote/<id>.html, or null if path is no such page. */
	static String votePage(String path) {
		if (!path.matches("vote/\\d+\\.html")) {
			return null;
		}
		Topic t = s.topics.get(Long.parseLong(path.replaceAll("\\D", "")));
		if (t == null || t.type != 3) {
			return null;
		}
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(esc(t.title)).append("</title></head><body><h1>").append(esc(t.title)).append("</h1><ul>");
		for (Option o : t.options) {
			b.append("<li>").append(esc(o.content)).append(": ").append(votes(t, o.id)).append("</li>");
		}
		return b.append("</ul></body></html>").toString();
	}

	private static String esc(String x) {
		return x.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The debates (type 2) or votes (3) that loginId voted or commented in, newest first. */
	private static JSONObject takenPart(Req r, int type) throws Exception {
		User me = r.me();
		if (me == null) {
			return StubServer.no("请先登录");
		}
		List<Topic> found = new ArrayList<>();
		for (Topic t : s.topics.values()) {
			if (t.type == type && participants(t).contains(me.id)) {
				found.add(0, t);
			}
		}
		JSONArray list = new JSONArray();
		for (Topic t : Store.page(found, r.i("index", 1), r.i("showCount", 20))) {
			Long vote = t.votes.get(me.id);
			JSONObject o = new JSONObject().put("title", t.title).put("newsId", t.id).put("url", t.url);
			if (type == 2) {
				int side = Math.max(sideOf(t, me.id), 0);
				o.put("isObverse", String.valueOf(side)).put("optionId", t.options.get(side == 1 ? 0 : 1).id);
			} else {
				o.put("optionId", vote == null ? 0 : vote);
			}
			list.put(o);
		}
		return StubServer.ok().put("newsList", list);
	}

	private static JSONObject row(Topic t) throws Exception {
		return new JSONObject().put("newsId", t.id).put("title", t.title).put("url", t.url).put("type", String.valueOf(t.type))
				.put("createTime", Store.fmt(t.time)).put("timeStamp", t.time);
	}

	/** Used by the topic notice list. */
	static JSONObject noticeRow(Topic t, long time) throws Exception {
		return row(t).put("typeName", t.type == 2 ? "辩论" : "投票").put("participants", participants(t).size())
				.put("createTime", Store.fmt(time)).put("createStamp", time * 1000);
	}

	private static Topic topic(Req r, int type) {
		Topic t = s.topics.get(r.l("newsId", -1));
		return t != null && t.type == type ? t : null;
	}

	/** The debate side a user is on: the vote, else the latest comment's side, else -1. */
	private static int sideOf(Topic t, long user) {
		int side = t.votes.containsKey(user) ? t.votes.get(user).intValue() : -1;
		for (Comment c : s.commentsOn(t.id)) {
			side = !t.votes.containsKey(user) && c.userId == user && c.side >= 0 ? c.side : side;
		}
		return side;
	}

	/** Votes for a debate side or a vote option. */
	private static int votes(Topic t, long value) {
		int n = 0;
		for (long v : t.votes.values()) {
			n += v == value ? 1 : 0;
		}
		return n;
	}

	/** Users on one debate side: by their vote, else by their latest comment. */
	private static Set<Long> side(Topic t, int sideOf) {
		Set<Long> who = new LinkedHashSet<>();
		for (long u : participants(t)) {
			if (sideOf(t, u) == sideOf) {
				who.add(u);
			}
		}
		return who;
	}

	static Set<Long> participants(Topic t) {
		Set<Long> who = new LinkedHashSet<>(t.votes.keySet());
		for (Comment c : s.commentsOn(t.id)) {
			who.add(c.userId);
		}
		return who;
	}
}
