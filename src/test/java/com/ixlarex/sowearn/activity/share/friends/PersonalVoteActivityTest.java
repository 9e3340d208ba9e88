/*
 * A Robolectric test of publishing a vote on a post: the activity is opened with a newsId extra,
 * options and a title are filled in, and the resulting topic is read from the stub store. The
 * helper votesBy counts the store's topics by author to show whether a vote was saved.
 */
package com.ixlarex.sowearn.activity.share.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixlarex.sowearn.AppRunner;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.Loop;
import com.ixlarex.sowearn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store;

@RunWith(AppRunner.class)
public class PersonalVoteActivityTest {

	private static long votesBy(long userId) {
		return StubServer.store().topics.values().stream().filter(t -> t.userId == userId).count();
	}

	@Test
	public void userMakesAVoteOnAPost() {
		Store.User me = StubServer.store().addUser("13900000604", "123456", "发起人", 0);
		BaseApplication.user.userId = String.valueOf(me.id);
		// as the feed card's include_item_text opens it
		PersonalVoteActivity a = Robolectric.buildActivity(PersonalVoteActivity.class,
				new Intent().putExtra("newsId", "4")).setup().get();
		// One click is expected to leave three EditText children in vote_options, filled in order
		// below.
		a.findViewById(R.id.add_option).performClick();
		LinearLayout options = (LinearLayout) a.findViewById(R.id.vote_options);
		String[] texts = {"橘猫", "狸花", "都喜欢"};
		for (int i = 0; i < texts.length; i++) {
			((EditText) options.getChildAt(i)).setText(texts[i]);
		}
		// With no title the release is refused by a toast and no topic reaches the store.
		a.findViewById(R.id.vote_release).performClick();
		assertEquals("an empty title is refused", "请输入投票标题", ShadowToast.getTextOfLatestToast());
		assertEquals(0, votesBy(me.id));

		((EditText) a.findViewById(R.id.vote_title)).setText("哪只猫更可爱？");
		a.findViewById(R.id.vote_release).performClick();
		// Publishing is asynchronous, so the loop waits for both the stored topic and the activity
		// finishing.
		assertTrue(Loop.until(() -> votesBy(me.id) == 1 && a.isFinishing()));
		Store.Topic vote = StubServer.store().topics.values().stream().filter(t -> t.userId == me.id).findFirst().get();
		// The newsId extra "4" is expected as the number 4 in the topic.
		assertEquals(4, vote.newsId);
		assertEquals("哪只猫更可爱？", vote.title);
		assertEquals(3, vote.options.size());
	}
}
