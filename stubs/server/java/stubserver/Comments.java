// Stand-in server: comments and replies on posts and topics, reports, and the comment notices.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Store.Comment;
import stubserver.Store.User;

class Comments {

	static void register() {
		Store s = StubServer.store();

		StubServer.on("searchAccusationType.do", r -> StubServer.ok().put("typeList", new JSONArray(s.reportTypes)));

		// comments of one news item, newest first, each with its replies; also takes a report {typeId, content?}
		StubServer.on("searchComment.do", r -> {
			if (r.s("newsId") == null && r.s("typeId") != null) {
				int type = r.i("typeId", 0);
				if (type < 1 || type > s.reportTypes.size()) {
					return StubServer.no("请选择举报原因");
				}
				s.reports.add(new JSONObject(r.params.toString()));
				return StubServer.ok();
			}
			long newsId = r.l("newsId", -1);
			if (s.subject(newsId) == null) {
				return StubServer.no("该内容不存在");
			}
			long me = r.l("loginId", 0);
			List<Comment> top = new ArrayList<>();
			for (Comment c : s.commentsOn(newsId)) {
				if (c.parentId == 0) {
					top.add(0, c);
				}
			}
			JSONArray list = new JSONArray();
			for (Comment c : Store.page(top, r.i("index", 1), r.i("showCount", 20))) {
				List<JSONObject> replies = new ArrayList<>();
				for (Comment x : s.commentsOn(newsId)) {
					if (x.parentId == c.id) {
						replies.add(0, s.commentRow(x, me).put("commentId", c.id));
					}
				}
				// a comment without replies comes without commentList
				list.put(replies.isEmpty() ? s.commentRow(c, me) : s.commentRow(c, me).put("commentList", new JSONArray(replies)));
			}
			return StubServer.ok().put("commentList", list);
		});

		// target 2 a comment on the news item, 1 a reply to commentId
		StubServer.on("insertComment.do", r -> {
			User me = r.me();
			if (me == null) {
				return StubServer.no("请先登录");
			}
			String content = r.s("content");
			long newsId = r.l("newsId", -1);
			String[] subject = s.subject(newsId);
			if (content == null || content.trim().isEmpty()) {
				return StubServer.no("评论内容不能为空");
			}
			if (subject == null) {
				return StubServer.no("该内容不存在");
			}
			long parentId = 0;
			if (r.i("target", 2) == 1) {
				Comment parent = s.comments.get(r.l("commentId", -1));
				if (parent == null || parent.newsId != newsId) {
					return StubServer.no("评论不存在");
				}
				parentId = parent.parentId == 0 ? parent.id : parent.parentId;
				if (parent.userId != Long.parseLong(subject[2])) {
					s.notice(parent.userId, me.id, 1, newsId, parent.id, "1");
				}
			}
			Comment c = s.addComment(newsId, me.id, parentId, content);
			s.notice(Long.parseLong(subject[2]), me.id, 1, newsId, c.id, "1");
			Store.Topic t = s.topics.get(newsId);
			if (t != null) {
				s.topicNotice(t, me.id);
			}
			JSONObject row = s.commentRow(c, me.id);
			if (parentId != 0) {
				row.put("commentId", parentId);
			}
			return StubServer.ok().put("comment", row);
		});

		// type 3 the comments userId made, 2 the comments others made on userId's posts and comments
		StubServer.on("searchCommentNotice.do", r -> {
			User who = s.user(r.s("userId") == null ? r.s("loginId") : r.s("userId"));
			if (who == null) {
				return StubServer.no("请先登录");
			}
			boolean mine = r.i("type", 2) == 3;
			List<Comment> found = new ArrayList<>();
			for (Comment c : s.comments.values()) {
				String[] subject = s.subject(c.newsId);
				Comment parent = s.comments.get(c.parentId);
				boolean onMine = c.userId != who.id && (subject[2].equals(String.valueOf(who.id)) || parent != null && parent.userId == who.id);
				if (mine ? c.userId == who.id : onMine) {
					found.add(0, c);
				}
			}
			JSONArray list = new JSONArray();
			for (Comment c : Store.page(found, r.i("index", 1), r.i("showCount", 20))) {
				String[] subject = s.subject(c.newsId);
				list.put(s.commentRow(c, who.id).put("commentId", c.parentId).put("title", subject[0]).put("url", subject[1]));
			}
			return StubServer.ok().put("commentList", list);
		});
	}
}
