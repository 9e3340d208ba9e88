// Stand-in server: keyword search over posts and users.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Store.Post;
import stubserver.Store.User;

class Search {

	static void register() {
		Store s = StubServer.store();

		// posts whose title contains the keywords, newest first
		StubServer.on("searchNews.do", r -> {
			String key = words(r.s("keywords"));
			List<Post> found = new ArrayList<>();
			for (Post p : s.postsNewestFirst()) {
				if (!key.isEmpty() && p.title.toLowerCase().contains(key)) {
					found.add(p);
				}
			}
			JSONArray list = new JSONArray();
			for (Post p : Store.page(found, r.i("index", 1), r.i("showCount", 20))) {
				User u = s.users.get(p.userId);
				list.put(new JSONObject().put("locate", p.locate).put("timeStamp", p.time).put("url", p.images.get(0).path)
						.put("title", p.title).put("userFace", u.face).put("quantity", p.images.size()).put("userName", u.username)
						.put("newsId", p.id).put("userId", p.userId));
			}
			return StubServer.ok().put("newsList", list);
		});

		// users whose nickname contains the keywords; every key the app reads is present
		StubServer.on("searchUser.do", r -> {
			String key = words(r.s("keywords"));
			long me = r.l("loginId", 0);
			List<User> found = new ArrayList<>();
			for (User u : s.users.values()) {
				if (!key.isEmpty() && u.username.toLowerCase().contains(key)) {
					found.add(u);
				}
			}
			JSONArray list = new JSONArray();
			for (User u : Store.page(found, r.i("index", 1), r.i("showCount", 20))) {
				list.put(s.userRow(u, me).put("createTime", Store.fmt(u.created)).put("updateTime", Store.fmt(u.created))
						.put("baidu", "").put("email", "").put("weixin", "").put("weibo", "").put("qq", "")
						.put("remark2", "").put("remark3", "").put("isBlacklist", "0"));
			}
			return StubServer.ok().put("userList", list);
		});
	}

	private static String words(String keywords) {
		return keywords == null ? "" : keywords.trim().toLowerCase();
	}
}
