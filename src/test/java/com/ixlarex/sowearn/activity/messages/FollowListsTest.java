/*
 * Checks a user's follower and following lists against follows seeded in the stub server. The
 * follower list is opened twice for the same user. With no one logged in it must still show both
 * rows. As the owner, showing it must mark that user's unread notices of kind 3 as read. Clicking
 * a row must start MyHome with that row's user id, and the following list is checked the same way.
 * unread reads the store directly to see what the app changed.
 */
package com.ixlarex.sowearn.activity.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.ixlarex.sowearn.AppRunner;
import com.ixlarex.sowearn.Lists;
import com.ixlarex.sowearn.Loop;
import com.ixlarex.sowearn.NewUsers;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.home.MyHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(AppRunner.class)
public class FollowListsTest {

	/**
	 * Counts notices of this kind addressed to userId that are still unread. userId is parsed to a
	 * long to compare with the notice's recipient. The count runs while holding the store's
	 * monitor, so it cannot interleave with other code that also synchronizes on the store.
	 */
	static int unread(String userId, int kind) {
		Store s = StubServer.store();
		synchronized (s) {
			return (int) s.notices.stream().filter(n -> n.to == Long.parseLong(userId) && n.kind == kind && !n.read).count();
		}
	}

	@Test
	public void followersAndFollowingListOpenPagesAndMarkFollowersRead() {
		// a gains two followers, b and then c, and follows both back, so each of a's two lists has
		// exactly two rows.
		String a = NewUsers.add("丙"), b = NewUsers.add("丁"), c = NewUsers.add("戊");
		NewUsers.follow(b, a);
		NewUsers.follow(c, a);
		NewUsers.follow(a, b);
		NewUsers.follow(a, c);

		// NewUsers.as(null) views a's follower list as a guest; the list must still show both
		// followers.
		NewUsers.as(null);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), AttentionActivity.class).putExtra("userId", a);
		AttentionActivity guests = Robolectric.buildActivity(AttentionActivity.class, in).setup().get();
		Lists.shown(guests.findViewById(R.id.concerned_list), 2);

		NewUsers.as(a);
		// The guest view left the two notices unread, so the owner's view is what must clear them.
		assertEquals(2, unread(a, 3));
		AttentionActivity fans = Robolectric.buildActivity(AttentionActivity.class, in).setup().get();
		RecyclerView list = Lists.shown(fans.findViewById(R.id.concerned_list), 2);
		// Rows follow the reverse order of following: c followed a after b, so c's name 戊 is row 0
		// and b's 丁 is row 1.
		assertEquals("戊", Lists.text(list, 0, R.id.user_name));
		assertEquals("丁", Lists.text(list, 1, R.id.user_name));
		// Notices are marked read asynchronously, so the count is polled rather than read once.
		assertTrue("followers read", Loop.until(() -> unread(a, 3) == 0));
		// Row 1 is b, so the profile screen must be started with b's id.
		list.getChildAt(1).performClick();
		Intent home = shadowOf(fans).getNextStartedActivity();
		assertEquals(MyHome.class.getName(), home.getComponent().getClassName());
		assertEquals(b, home.getStringExtra("userId"));

		in = new Intent(RuntimeEnvironment.getApplication(), FollowActivity.class).putExtra("userId", a);
		// Same extra as before, still viewed as a: a followed c after b, so c is row 0 here too.
		FollowActivity follows = Robolectric.buildActivity(FollowActivity.class, in).setup().get();
		list = Lists.shown(follows.findViewById(R.id.concerned_list), 2);
		assertEquals("戊", Lists.text(list, 0, R.id.user_name));
		list.getChildAt(0).performClick();
		assertEquals(c, shadowOf(follows).getNextStartedActivity().getStringExtra("userId"));

		// The guest activity built earlier must not have finished itself.
		assertFalse("a guest's list stays open", guests.isFinishing());
	}
}
