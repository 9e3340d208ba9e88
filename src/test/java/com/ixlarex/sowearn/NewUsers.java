package com.ixlarex.sowearn;

import static org.junit.Assert.assertTrue;

import com.ixlarex.sowearn.api.FriendRequest;
import com.ixlarex.sowearn.api.Param.FriendParam;
import com.ixlarex.sowearn.net.VolleyUtil;

import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

/**
 * New users, and posts of theirs, that only the calling test touches (added to the stand-in's data,
 * as a registration and a publication would), and acting as one of them.
 */
public final class NewUsers {

	private NewUsers() {
	}

	/** A new user; returns its id. */
	public static String add(String name) {
		Store s = StubServer.store();
		synchronized (s) {
			Store.User u = s.addUser("", "123456", name, 0);
			u.mobile = String.valueOf(13900000000L + u.id);
			return String.valueOf(u.id);
		}
	}

	/** A post of userId with one picture, made ago seconds before now; returns its id. */
	public static String post(String userId, String title, long ago) {
		Store s = StubServer.store();
		synchronized (s) {
			Store.Post p = new Store.Post();
			p.id = s.take(0);
			p.userId = Long.parseLong(userId);
			p.time = Store.now() - ago;
			p.title = title;
			s.addImage(p, "upload/news/" + p.id + "_0.png", title, s.png(48, 32));
			s.posts.put(p.id, p);
			return String.valueOf(p.id);
		}
	}

	/** From now on the app acts as userId, as the login screen leaves it (null: a guest). */
	public static void as(String userId) {
		BaseApplication.user.userId = userId;
		BaseApplication.user.username = userId == null ? null : "user" + userId;
	}

	/** who follows (or, if already following, unfollows) whom, through the app's FriendRequest. */
	public static void follow(String who, String whom) {
		as(who);
		FriendParam param = new FriendParam();
		param.setUserId(Long.parseLong(whom));
		param.setState((short) 0);
		param.setLoginId(Long.parseLong(who));
		boolean[] done = {false};
		VolleyUtil.getInstance(RuntimeEnvironment.getApplication())
				.add2RQ(new FriendRequest(param, m -> done[0] = true).send(), NewUsers.class);
		assertTrue(Loop.until(() -> done[0]));
	}
}
