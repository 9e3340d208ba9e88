/*
 * Robolectric tests for the vote screen opened on seeded topic 12 from the stub server's Store.
 * `open` waits until the three options and the title appear. One test checks that a user votes
 * only once, that the vote is stored for the first option and that it then shows in the user's
 * vote topics. The other checks that a guest is sent to log in. Counts are taken from the Store
 * before the screen opens.
 */
package com.ixlarex.sowearn.activity.main.slide.debate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlarex.sowearn.AppRunner;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.Loop;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.messages.Hot.DebateMessageActivity;
import com.ixlarex.sowearn.activity.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store;

@RunWith(AppRunner.class)
public class VoteActivityTest {

	private VoteActivity open() {
		VoteActivity a = Robolectric.buildActivity(VoteActivity.class, new Intent().putExtra("newsId", "12")).setup().get();
		LinearLayout options = (LinearLayout) a.findViewById(R.id.vote_options);
		// Loaded once all three option rows of topic 12 are present.
		assertTrue("the vote loads", Loop.until(() -> options.getChildCount() == 3));
		assertEquals("你最喜欢的出行方式", ((TextView) a.findViewById(R.id.vote_title)).getText().toString());
		return a;
	}

	@Test
	public void userVotesOnceAndTheVoteShowsInMyTopics() {
		Store.User me = StubServer.store().addUser("13900000603", "123456", "投票者", 0);
		BaseApplication.user.userId = String.valueOf(me.id);
		Store.Topic vote = StubServer.store().topics.get(12L);
		long first = vote.options.get(0).id;
		// Counts the votes already held by the first option, so the expected label follows the
		// seed.
		int before = (int) vote.votes.values().stream().filter(v -> v == first).count();
		VoteActivity a = open();
		LinearLayout options = (LinearLayout) a.findViewById(R.id.vote_options);
		TextView count = (TextView) options.getChildAt(0).findViewById(R.id.option_count);
		assertEquals(before + "票", count.getText().toString());

		options.getChildAt(0).performClick();
		assertTrue("the count moves", Loop.until(() -> ((TextView) options.getChildAt(0).findViewById(R.id.option_count))
				.getText().toString().equals((before + 1) + "票")));
		// A second vote is refused with a toast, and the stored vote stays on the first option.
		options.getChildAt(1).performClick();
		assertEquals("你已经投过了喔！", ShadowToast.getTextOfLatestToast());
		assertEquals(Long.valueOf(first), vote.votes.get(me.id));

		// With "hot" set to "vote", the list must hold exactly one topic for this new user: the
		// vote just cast.
		DebateMessageActivity mine = Robolectric.buildActivity(DebateMessageActivity.class,
				new Intent().putExtra("hot", "vote")).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.listview_text);
		assertTrue("the vote shows in my topics", Loop.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
	}

	@Test
	public void guestIsSentToLogin() {
		VoteActivity a = open();
		((LinearLayout) a.findViewById(R.id.vote_options)).getChildAt(0).performClick();
		// No user is set in this test, so tapping an option must start LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
