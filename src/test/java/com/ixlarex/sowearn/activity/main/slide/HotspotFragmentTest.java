/*
 * Robolectric tests for the discussion tab of MainActivity: the hot list, the topic-notice entry
 * and badge, and the list of topics the user took part in. Expected values are computed from the
 * stub server's Store, so the tests follow its seeded data rather than fixed numbers. Rows are
 * built through the list adapter and tapped with `performItemClick`. The screen each tap starts is
 * read from the shadow's started-activity queue and checked by class name and the "newsId" extra.
 */
package com.ixlarex.sowearn.activity.main.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlarex.sowearn.AppRunner;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.Loop;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.main.MainActivity;
import com.ixlarex.sowearn.activity.main.slide.debate.DebateActivity;
import com.ixlarex.sowearn.activity.main.slide.debate.VoteActivity;
import com.ixlarex.sowearn.activity.messages.Hot.DebateMessageActivity;
import com.ixlarex.sowearn.activity.notice.NoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

import stubserver.Store;
import stubserver.StubServer;

/** The discussion tab: hot topics, topic notices and "my topics". */
@RunWith(AppRunner.class)
public class HotspotFragmentTest {

	/**
	 * Set by `discussTab`; each test builds a new MainActivity.
	 */
	private MainActivity activity;

	private void discussTab() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clicks the tab only after the hot list view exists.
		assertTrue(Loop.until(() -> activity.findViewById(R.id.hot_list) != null));
		activity.findViewById(R.id.discuss).performClick();
	}

	/** Taps row i of a list as the user would and returns the screen it opened. */
	private static Intent tapRow(Activity screen, ListView list, int i) {
		// Builds a new row view for position i and passes i as both position and id. The result is
		// null if the tap starts no screen.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theHotTabListsDebatesAndVotesWithCountsAndOpensThem() {
		discussTab();
		ListView list = (ListView) activity.findViewById(R.id.hot_list);
		// At least two rows are needed so the loop below can find both a debate and a vote.
		assertTrue(Loop.until(() -> list.getAdapter().getCount() >= 2));
		boolean debate = false, vote = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			Store.Topic t = null;
			for (Store.Topic x : StubServer.store().topics.values()) {
				// Finds the Store topic whose title matches the row; if several match, the last
				// one wins. If none matches, t stays null and the caption check fails.
				t = x.title.equals(text(row, R.id.content_txet)) ? x : t;
			}
			// The caption is the type label, the number of distinct participants and the number of
			// votes. For example, a type-2 topic with votes from users 1 and 2 and a comment by
			// user 5 reads as the debate label, 3 participants and 2 votes.
			assertEquals((t.type == 2 ? "吐吧" : "投吧") + " · " + participants(t) + "人参与 · " + t.votes.size() + "票",
					text(row, R.id.type_title));
			Intent opened = tapRow(activity, list, i);
			// Type 2 opens DebateActivity; any other type opens VoteActivity.
			assertEquals((t.type == 2 ? DebateActivity.class : VoteActivity.class).getName(), opened.getComponent().getClassName());
			assertEquals(String.valueOf(t.id), opened.getStringExtra("newsId"));
			debate |= t.type == 2;
			vote |= t.type == 3;
		}
		// Fails unless the hot list held at least one topic of type 2 and one of type 3.
		assertTrue(debate && vote);
	}

	/**
	 * Voters and commenters are put into one set, so someone who both votes and comments counts
	 * once. Votes from {1, 2} plus comments by 2 and 5 give {1, 2, 5}, which is 3.
	 */
	private static int participants(Store.Topic t) {
		Set<Long> who = new HashSet<>(t.votes.keySet());
		for (Store.Comment c : StubServer.store().commentsOn(t.id)) {
			who.add(c.userId);
		}
		return who.size();
	}

	@Test
	public void topicNoticesShowOnTheBadgeAndOpenFromTheHotTab() {
		Store s = StubServer.store();
		Store.Topic topic;
		synchronized (s) {
			Store.User me = s.addUser("13900000301", "123456", "通知测试", 0);
			// Type 3, which the hot list opens as a vote.
			topic = s.addTopic(0, 3, me.id, 0, "周末去哪儿", "", null);
			s.addOption(topic, "爬山");
			s.addOption(topic, "看展");
			// `votes` maps a voter id to the chosen option id; the author votes for the first
			// option.
			topic.votes.put(me.id, topic.options.get(0).id);
			// someone else votes: a topic notice for me; someone comments on my post: a message notice
			topic.votes.put(2L, topic.options.get(1).id);
			s.topicNotice(topic, 2);
			s.notice(me.id, 3, 1, 1, 0, "1");
			BaseApplication.user.userId = String.valueOf(me.id);
		}
		discussTab();
		TextView badge = (TextView) activity.findViewById(R.id.hint_num);
		// The badge may appear only after the notices are fetched, so the test waits for it before
		// checking the count.
		assertTrue(Loop.until(() -> badge.getVisibility() == View.VISIBLE));
		assertEquals("1", badge.getText().toString());
		ImageButton messages = (ImageButton) activity.findViewById(R.id.title_ib_info);
		assertEquals(R.mipmap.news_pt, shadowOf(messages.getDrawable()).getCreatedFromResId());

		View entry = activity.findViewById(R.id.hot_notice);
		assertEquals(View.VISIBLE, entry.getVisibility());
		entry.performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(NoticeActivity.class.getName(), open.getComponent().getClassName());

		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, open).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.listview_text);
		// Exactly one notice is expected in the list.
		assertTrue(Loop.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		Intent vote = tapRow(notices, list, 0);
		assertEquals(VoteActivity.class.getName(), vote.getComponent().getClassName());
		assertEquals(String.valueOf(topic.id), vote.getStringExtra("newsId"));
		// Opening the notice must leave no unread kind-4 notice for this topic addressed to its
		// author.
		assertTrue(s.notices.stream().noneMatch(n -> n.kind == 4 && n.newsId == topic.id && n.to == topic.userId && !n.read));

		// Once the notice screen returns RESULT_OK, both the badge and the notice entry must be
		// hidden.
		shadowOf(activity).receiveResult(open, Activity.RESULT_OK, new Intent());
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(View.GONE, entry.getVisibility());
	}

	@Test
	public void myTopicsListsTheDebatesITookPartInAndOpensThem() {
		// User 3 is set without logging in; the expected rows below come from the Store's seeded
		// topics.
		BaseApplication.user.userId = "3";
		discussTab();
		activity.findViewById(R.id.discuss).performClick();
		assertTrue(Loop.until(() -> activity.findViewById(R.id.debar_item) != null));
		activity.findViewById(R.id.debar_item).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(DebateMessageActivity.class.getName(), open.getComponent().getClassName());
		// The "hot" extra selects which kind of topic the list shows; "debate" here, "vote" in
		// VoteActivityTest.
		assertEquals("debate", open.getStringExtra("hot"));

		DebateMessageActivity mine = Robolectric.buildActivity(DebateMessageActivity.class, open).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.listview_text);
		assertTrue(Loop.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("该不该取消晚自习？", text(row, R.id.content_txet));
		row.findViewById(R.id.item_clikc).performClick();
		Intent debate = shadowOf(mine).getNextStartedActivity();
		assertEquals(DebateActivity.class.getName(), debate.getComponent().getClassName());
		// Tapping the row opens the debate screen for seeded topic 11.
		assertEquals("11", debate.getStringExtra("newsId"));
	}
}
