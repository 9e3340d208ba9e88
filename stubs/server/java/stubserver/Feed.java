// Stand-in server: start-up config, device tokens, the feed, post detail, likes, favourites and the picture upload.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Req;
import stubserver.Store.Post;
import stubserver.Store.User;

class Feed {

	static void register() {
		Store s = StubServer.store();

		StubServer.on("config.do", r -> StubServer.ok().put("threadTime", s.threadTime));

		StubServer.on("insertDeviceToken.do", r -> {
			String token = r.s("deviceToken");
			if (token == null || token.isEmpty()) {
				return StubServer.no("缺少设备号");
			}
			s.deviceTokens.put(token, new JSONObject(r.params.toString()));
			return StubServer.ok();
		});

		// type: only posts of that kind (absent: all)
		StubServer.on("searchNewsByType.do", r -> {
			long me = r.l("loginId", 0);
			int type = r.i("type", 0);
			List<Post> posts = s.postsNewestFirst();
			posts.removeIf(p -> type != 0 && p.type != type);
			JSONArray list = new JSONArray();
			for (Post p : Store.page(posts, r.i("index", 1), r.i("showCount", 10))) {
				list.put(s.newsDo(p, me));
			}
			return StubServer.ok().put("refreshTime", Store.now()).put("newsList", list);
		});

		StubServer.on("searchNewsByKey.do", r -> {
			Post p = s.posts.get(r.l("newsId", -1));
			if (p == null) {
				return StubServer.no("该内容不存在");
			}
			p.browse++;
			JSONArray images = new JSONArray();
			for (Store.Image i : p.images) {
				images.put(new JSONObject().put("url", i.path).put("title", i.title));
			}
			return StubServer.ok().put("news", s.newsDo(p, r.l("loginId", 0)).put("images", images));
		});

		StubServer.on("praiseAndCancel.do", r -> {
			User me = r.me();
			if (me == null) {
				return StubServer.no("请先登录");
			}
			long newsId = r.l("newsId", -1);
			if (r.i("target", 2) == 1) {
				Store.Comment c = s.comments.get(r.l("commentId", -1));
				if (c == null) {
					return StubServer.no("评论不存在");
				}
				boolean cancel = !c.praises.add(me.id);
				if (cancel) {
					c.praises.remove(me.id);
					s.unnotice(c.userId, me.id, 2, c.newsId, c.id);
				} else {
					s.notice(c.userId, me.id, 2, c.newsId, c.id, "1");
				}
				return StubServer.ok().put("isCancel", cancel).put("praise", c.praises.size());
			}
			Post p = s.posts.get(newsId);
			if (p == null) {
				return StubServer.no("该内容不存在");
			}
			boolean cancel = p.praises.remove(me.id) != null;
			if (cancel) {
				s.unnotice(p.userId, me.id, 2, p.id, 0);
			} else {
				p.praises.put(me.id, s.tick());
				s.notice(p.userId, me.id, 2, p.id, 0, "1");
			}
			return StubServer.ok().put("isCancel", cancel).put("praise", p.praises.size());
		});

		StubServer.on("favoriteAndCancel.do", r -> {
			User me = r.me();
			Post p = s.posts.get(r.l("newsId", -1));
			if (me == null || p == null) {
				return StubServer.no(me == null ? "请先登录" : "该内容不存在");
			}
			if (p.favorites.remove(me.id) == null) {
				p.favorites.put(me.id, s.tick());
			}
			return StubServer.ok().put("favorite", p.favorites.size());
		});

		StubServer.on("searchFavorite.do", r -> {
			User me = r.me();
			if (me == null) {
				return StubServer.no("请先登录");
			}
			List<Post> mine = new ArrayList<>();
			for (Post p : s.posts.values()) {
				if (p.favorites.containsKey(me.id)) {
					mine.add(p);
				}
			}
			mine.sort((a, b) -> Long.compare(b.favorites.get(me.id), a.favorites.get(me.id)));
			JSONArray list = new JSONArray();
			for (Post p : Store.page(mine, r.i("index", 1), r.i("showCount", 20))) {
				list.put(s.newsDo(p, me.id));
			}
			return StubServer.ok().put("newsList", list);
		});

		// multipart: image_i (jpeg), title_i, loginId, display, locate, locateX, locateY
		StubServer.on("insertNews.do", r -> {
			User me = r.me();
			if (me == null) {
				return StubServer.no("请先登录");
			}
			if (r.files.isEmpty()) {
				return StubServer.no("请选择图片");
			}
			Post p = new Post();
			p.id = s.take(0);
			p.userId = me.id;
			p.time = Store.now();
			p.display = r.i("display", 0);
			p.locate = r.s("locate") == null ? "未知空间" : r.s("locate");
			p.locateX = Double.parseDouble(r.params.optString("locateX", "0"));
			p.locateY = Double.parseDouble(r.params.optString("locateY", "0"));
			for (int i = 0; r.files.containsKey("image_" + i); i++) {
				String title = r.s("title_" + i);
				s.addImage(p, "upload/news/" + p.id + "_" + i + ".jpg", title, r.files.get("image_" + i));
				if (p.title.isEmpty() && title != null) {
					p.title = title;
				}
			}
			s.posts.put(p.id, p);
			return StubServer.ok().put("newsId", p.id);
		});
	}
}
