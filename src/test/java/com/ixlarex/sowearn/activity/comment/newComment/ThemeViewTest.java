/*
 * Exercises the comment thread screen for post 1. open() builds it with the extras it reads, and
 * position() finds a comment by its text in the list adapter. The tests cover listing with nested
 * replies, refusing an empty comment, posting a comment and a reply, toggling praise and sending a
 * guest to login. Results are checked both on the app's adapter objects and in the stub server's
 * store, with Loop.until waiting for each answer.
 */
package com.ixlarex.sowearn.activity.comment.newComment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixlarex.sowearn.AppRunner;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.Loop;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.user.LoginActivity;
import com.ixlarex.sowearn.domain.commentDo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store;

@RunWith(AppRunner.class)
public class ThemeViewTest {

	/**
	 * The stub server's store, whose comment map and praise sets are compared with what the screen
	 * shows.
	 */
	private final Store s = StubServer.store();

	private static ThemeView open() {
		Intent in = new Intent().putExtra("NewsId", "1").putExtra("newsUrl", "upload/news/1_0.png")
				.putExtra("NewsTitle", "西湖边的早晨").putExtra("userId", "1");
		return Robolectric.buildActivity(ThemeView.class, in).setup().get();
	}

	/**
	 * Returns the first index whose comment content equals the text, or -1 when none does, as
	 * before the list has loaded.
	 */
	private static int position(ListAdapter adapter, String content) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (content.equals(((commentDo) adapter.getItem(i)).getContent())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void listCommentReplyAndPraise() {
		BaseApplication.user.userId = "3";
		ThemeView a = open();
		ListView list = (ListView) a.findViewById(R.id.listview);
		assertTrue("comments listed", Loop.until(() -> list.getAdapter() != null && position(list.getAdapter(), "雾气好美！") >= 0));
		int seed = position(list.getAdapter(), "雾气好美！");
		// Builds the row view fresh from the adapter instead of the laid-out list, so its nested
		// reply list can be inspected without layout.
		View row = list.getAdapter().getView(seed, null, list);
		ListViewInScroll replies = (ListViewInScroll) row.findViewById(R.id.commentList);
		assertTrue("replies shown in the row", replies.getAdapter().getCount() >= 1);

		EditText message = (EditText) a.findViewById(R.id.input_message);
		View send = a.findViewById(R.id.send);
		// A single space must count as empty, so the screen has to trim before checking.
		message.setText(" ");
		send.performClick();
		assertTrue("empty comment refused", Loop.until(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast())));

		// Baseline size, so the check needs exactly one new stored comment.
		int before = s.comments.size();
		message.setText("我也去过");
		send.performClick();
		assertTrue("comment stored", Loop.until(() -> s.comments.size() == before + 1));
		assertTrue("comment shown first", Loop.until(() -> position(list.getAdapter(), "我也去过") == 0));

		// Looked up again because the new comment at index 0 moved the seed comment down by one.
		int parent = position(list.getAdapter(), "雾气好美！");
		commentDo seedComment = (commentDo) list.getAdapter().getItem(parent);
		// Tapping the comment's text makes it the reply target, so the next send goes under it
		// rather than becoming a new comment.
		list.getAdapter().getView(parent, null, list).findViewById(R.id.context_txt).performClick();
		message.setText("同感");
		send.performClick();
		// The reply is checked as the first reply on the same commentDo object, and its face URL
		// must equal user 3's face in the store.
		assertTrue("reply shown under its comment", Loop.until(() -> "同感".equals(seedComment.getCommentList().get(0).getContent())));
		assertEquals(s.users.get(3L).face, seedComment.getCommentList().get(0).getFaceUrl());

		Store.Comment stored = s.comments.get(seedComment.getSeqId());
		// Praise is a toggle, so the current state is read first and only a flip is expected, both
		// in the store's set and in the item's isPraise string ("true" or "false").
		boolean praised = stored.praises.contains(3L);
		list.getAdapter().getView(parent, null, list).findViewById(R.id.like_click).performClick();
		assertTrue("praise toggled", Loop.until(() -> stored.praises.contains(3L) != praised
				&& String.valueOf(!praised).equals(seedComment.getIsPraise())));
	}

	@Test
	public void guestGoesToLogin() {
		// This test sets no user id before sending and expects the send tap to start LoginActivity
		// instead of posting.
		ThemeView a = open();
		((EditText) a.findViewById(R.id.input_message)).setText("路过");
		a.findViewById(R.id.send).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void commentWithoutRepliesIsListed() {
		// Added straight to the store before the screen opens, so the first load must list a
		// comment that has no replies.
		s.addComment(1, 2, 0, "还没有人回复");
		ListView list = (ListView) open().findViewById(R.id.listview);
		assertTrue(Loop.until(() -> list.getAdapter() != null && position(list.getAdapter(), "还没有人回复") >= 0));
	}
}
