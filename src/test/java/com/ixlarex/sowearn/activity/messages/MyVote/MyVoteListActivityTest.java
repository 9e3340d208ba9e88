/*
 * Checks the list of vote topics the current user created, seeding topics straight into the stub
 * store and setting BaseApplication.user.userId instead of logging in. The first test checks that
 * the later topic is listed first and that its check button opens Browser on a vote page URL. The
 * second seeds 21 topics, one past the 20-row first page, to check that a page that failed is
 * asked for again.
 */
package com.ixlarex.sowearn.activity.messages.MyVote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlarex.sowearn.AppRunner;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.Lists;
import com.ixlarex.sowearn.Loop;
import com.ixlarex.sowearn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.StubServer;
import stubserver.Store;

@RunWith(AppRunner.class)
public class MyVoteListActivityTest {

	@Test
	public void listsMyVotesAndOpensOneInTheBrowser() {
		Store store = StubServer.store();
		// A fresh user per test, so the list holds only the topics seeded here.
		Store.User me = store.addUser("13900000605", "123456", "投票多", 0);
		for (String title : new String[] {"早饭吃什么", "晚饭吃什么"}) {
			// Topics are owned by me, and me.face is used as the topic picture.
			Store.Topic t = store.addTopic(0, 3, me.id, 0, title, "", me.face);
			store.addOption(t, "面");
			store.addOption(t, "饭");
		}
		// The app reads the current user from this shared field, so setting it makes the activity
		// ask for me's votes.
		BaseApplication.user.userId = String.valueOf(me.id);
		MyVoteListActivity a = Robolectric.buildActivity(MyVoteListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.my_vote_list);
		assertTrue(Loop.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		ListAdapter adapter = list.getAdapter();
		// The later topic, 晚饭吃什么, is listed first.
		assertEquals("晚饭吃什么", ((TextView) adapter.getView(0, null, list).findViewById(R.id.content_txet)).getText().toString());

		// A freshly built row's check button must still start Browser.
		adapter.getView(0, null, list).findViewById(R.id.my_vote_check).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Browser.class.getName(), intent.getComponent().getClassName());
		Browser browser = Robolectric.buildActivity(Browser.class, intent).setup().get();
		String url = shadowOf((WebView) browser.findViewById(R.id.vote_web)).getLastLoadedUrl();
		// The URL must point at the stub's vote page, named by a numeric id.
		assertTrue(url, url.matches("http://sowearn\\.example/vote/\\d+\\.html"));
	}

	@Test
	public void aPageThatFailedOnTheNetworkIsAskedForAgain() {
		Store store = StubServer.store();
		Store.User me = store.addUser("13900000606", "123456", "投票更多", 0);
		for (int i = 0; i < 21; i++) {
			store.addTopic(0, 3, me.id, 0, "第" + i + "个", "", me.face);
		}
		BaseApplication.user.userId = String.valueOf(me.id);
		MyVoteListActivity a = Robolectric.buildActivity(MyVoteListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.my_vote_list);
		// Only the first 20 of the 21 topics arrive on the first page.
		assertTrue(Loop.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20));
		// The page asked for while searchUserVoteNotice.do is down fails, and reaching the end
		// again must request it a second time.
		Lists.stopAtEndWhileDown("searchUserVoteNotice.do", list, a);
		Lists.stopAtEnd(list, a);
		assertTrue("the 21st vote", Loop.until(() -> list.getAdapter().getCount() == 21));
	}
}
