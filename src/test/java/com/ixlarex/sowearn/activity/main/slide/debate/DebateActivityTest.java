/*
 * Robolectric tests for the debate screen, opened by default on seeded topic 11 from the stub
 * server's Store. They cover voting and switching sides, commenting only on the side one supports,
 * liking comments, loading the next page of comments after a network failure, and a guest being
 * sent to log in. Vote counts are taken from the Store before the screen opens, so the expected
 * labels follow the seed.
 */
package com.ixlarex.sowearn.activity.main.slide.debate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlarex.sowearn.AppRunner;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.Loop;
import com.ixlarex.sowearn.NewUsers;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store;

@RunWith(AppRunner.class)
public class DebateActivityTest {

	private DebateActivity open() {
		return open("11");
	}

	private DebateActivity open(String newsId) {
		DebateActivity a = Robolectric.buildActivity(DebateActivity.class,
				new Intent().putExtra("newsId", newsId)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.vote_list_view);
		// The screen counts as loaded once the list has an adapter holding the topic and its
		// comments.
		assertTrue("topic and comments load", Loop.until(() -> list.getAdapter() != null));
		return a;
	}

	private static String text(DebateActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int votes(int side) {
		// Counts topic 11 votes whose value equals `side`; side 1 is shown by the obverse counter
		// and side 0 by the other counter.
		return (int) StubServer.store().topics.get(11L).votes.values().stream().filter(v -> v == side).count();
	}

	/** Opens the input bar by the side's counter, types and sends; true when the given toast shows. */
	private static boolean comment(DebateActivity a, int counter, String hint, String content, String toast) {
		a.findViewById(counter).performClick();
		EditText message = (EditText) a.findViewById(R.id.input_message);
		// Waits for the hint of the tapped side, so the message is typed into the bar opened for
		// that side.
		assertTrue(Loop.until(() -> hint.equals(String.valueOf(message.getHint()))));
		message.setText(content);
		a.findViewById(R.id.send).performClick();
		return Loop.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void userVotesSwitchesSidesAndCommentsOnHisSide() {
		Store.User me = StubServer.store().addUser("13900000601", "123456", "辩手", 0);
		BaseApplication.user.userId = String.valueOf(me.id);
		int yes = votes(1), no = votes(0);
		DebateActivity a = open();
		assertEquals(yes + "人顶", text(a, R.id.obversePraise_num));

		// A first vote for the obverse side adds one there.
		a.findViewById(R.id.obversePraise_like).performClick();
		assertTrue(Loop.until(() -> text(a, R.id.obversePraise_num).equals((yes + 1) + "人顶")));
		// Voting for the other side moves the vote, so the first counter goes back down and only
		// the second one rises.
		a.findViewById(R.id.notObversePraise_like).performClick();
		assertTrue("the vote moves to the other side", Loop.until(() -> text(a, R.id.obversePraise_num).equals(yes + "人顶")
				&& text(a, R.id.notObversePraise_num).equals((no + 1) + "人顶")));

		ListView list = (ListView) a.findViewById(R.id.vote_list_view);
		int rows = list.getAdapter().getCount();
		// The user now supports the non-obverse side, so a comment through the `opposing_num` bar
		// is accepted and adds one row.
		assertTrue(comment(a, R.id.opposing_num, "想对正方说些什么", "晚自习挺好", "发布成功"));
		assertEquals(rows + 1, list.getAdapter().getCount());
		assertTrue("the other side refuses", comment(a, R.id.square_num, "想对反方说些什么", "还是取消吧", "您已支持另一方"));
		EditText message = (EditText) a.findViewById(R.id.input_message);
		message.setText("  ");
		a.findViewById(R.id.send).performClick();
		assertEquals("a blank comment isn't sent", "请输入你的评价", ShadowToast.getTextOfLatestToast());
		message.setText("");
		// An empty field disables the send button, while text made only of spaces is sent and
		// rejected with a toast.
		assertFalse("an empty one can't be", a.findViewById(R.id.send).isEnabled());
		// Only the first comment reached the Store.
		assertEquals(1, StubServer.store().commentsOn(11).stream().filter(c -> c.userId == me.id).count());
	}

	@Test
	public void userLikesAndUnlikesAComment() {
		Store.User me = StubServer.store().addUser("13900000602", "123456", "看客", 0);
		BaseApplication.user.userId = String.valueOf(me.id);
		DebateActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.vote_list_view);
		Store.Comment first = StubServer.store().commentsOn(11).get(0);
		int praise = first.praises.size();
		// row 0 is the topic; row 1 the oldest comment
		list.getAdapter().getView(1, null, list).findViewById(R.id.content_text).performClick();
		assertTrue(Loop.until(() -> first.praises.size() == praise + 1));
		assertTrue("the row shows it", Loop.until(() -> ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.like_num)).getText().toString().equals(String.valueOf(praise + 1))));
		// A second tap on the same comment removes the like.
		list.getAdapter().getView(1, null, list).findViewById(R.id.content_text).performClick();
		assertTrue(Loop.until(() -> first.praises.size() == praise));
	}

	@Test
	public void aCommentPageLostToTheNetworkIsAskedForAgain() {
		String who = NewUsers.add("翻页者");
		Store s = StubServer.store();
		Store.Topic t;
		synchronized (s) {
			t = s.addTopic(0, 2, Long.parseLong(who), 0, "翻页", "", null);
			s.addOption(t, "是");
			s.addOption(t, "否");
			// 45 comments span three pages, so a second and a third page exist to be asked for.
			for (int i = 0; i < 45; i++) {
				s.addComment(t.id, Long.parseLong(who), 0, "第" + i + "条").side = 1;
			}
		}
		DebateActivity a = open(String.valueOf(t.id));
		ListView list = (ListView) a.findViewById(R.id.vote_list_view);
		// 21 rows means the topic row plus the first 20 comments.
		assertTrue(Loop.until(() -> list.getAdapter().getCount() == 21));
		// the list as it is when scrolled to its last row
		ListView atEnd = new ListView(a) {
			@Override
			public int getLastVisiblePosition() {
				return 0;
			}

			@Override
			public int getCount() {
				return 1;
			}
		};
		StubServer.down.add("searchCommentDebate.do");
		// Restored in finally so that a failed assertion cannot leave the endpoint down for later
		// tests.
		try {
			a.onScrollStateChanged(atEnd, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			assertTrue(Loop.until(() -> "请检查网络...".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			StubServer.down.remove("searchCommentDebate.do");
		}
		a.onScrollStateChanged(atEnd, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 41 rows is the topic plus 40 comments: the failed request must not have moved the page
		// number, so this retry loads page 2.
		assertTrue("page 2, not page 3", Loop.until(() -> list.getAdapter().getCount() == 41));
	}

	@Test
	public void guestIsSentToLogin() {
		DebateActivity a = open();
		a.findViewById(R.id.obversePraise_like).performClick();
		// No user is set in this test, so voting must start LoginActivity instead of sending a
		// vote.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
