/*
 * Exercises the post detail screen against the stub server. open() launches DetailActivity for a
 * NewsId and waits until the author's name is filled, the sign that the post's answer has been
 * applied. toast() waits for a given latest toast text. The tests cover a post with two pictures,
 * likes, follows, comments, the refusal for a guest, the more menu's favourite, report and share
 * actions, taps made before loading, and two open screens. Each toggle reads the store's current
 * state first and expects only a flip.
 */
package com.ixlarex.sowearn.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlarex.sowearn.AppRunner;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.Loop;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.comment.ReportActivity;
import com.ixlarex.sowearn.activity.comment.newComment.ThemeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Store;

@RunWith(AppRunner.class)
public class DetailActivityTest {

	private final Store s = StubServer.store();

	private static DetailActivity open(String newsId) {
		DetailActivity a = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("NewsId", newsId)).setup().get();
		TextView name = (TextView) a.findViewById(R.id.tv_user_name);
		// An empty name means the post's answer hasn't arrived; once filled, the title, pager and
		// counts are bound too.
		assertTrue("post loaded", Loop.until(() -> name.getText().length() > 0));
		return a;
	}

	private static boolean toast(String text) {
		return Loop.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void readLikeFollowAndComment() {
		BaseApplication.user.userId = "1";
		// Post 4 is opened as user 1; its author is user 2, the one followed below.
		DetailActivity a = open("4");
		assertEquals("阿花", ((TextView) a.findViewById(R.id.tv_user_name)).getText().toString());
		TextView title = (TextView) a.findViewById(R.id.tv_title);
		assertEquals("街角的猫", title.getText().toString());
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp_pic_news);
		assertEquals(2, pager.getAdapter().getCount());
		// Moving the pager to the second picture must change the title view to that picture's
		// caption.
		pager.setCurrentItem(1);
		assertEquals("打哈欠", title.getText().toString());

		Store.Post post = s.posts.get(4L);
		// Keyed by user id; like is a toggle, so only a change from this value is expected.
		boolean liked = post.praises.containsKey(1L);
		a.findViewById(R.id.btn_like).performClick();
		assertTrue("like toggled", Loop.until(() -> post.praises.containsKey(1L) != liked));

		boolean following = s.follows(1, 2);
		TextView follow = (TextView) a.findViewById(R.id.btn_follow);
		String before = follow.getText().toString();
		follow.performClick();
		// Both the store's relation and the button text must change; contentEquals compares with
		// the CharSequence without converting it.
		assertTrue("follow toggled", Loop.until(() -> s.follows(1, 2) != following && !before.contentEquals(follow.getText())));

		EditText comment = (EditText) a.findViewById(R.id.et_comment);
		TextView count = (TextView) a.findViewById(R.id.tv_comment);
		// An empty counter counts as zero; e.g. blank text gives shown 0, and the check below then
		// waits for "1".
		int shown = count.getText().length() == 0 ? 0 : Integer.parseInt(count.getText().toString());
		int stored = s.commentCount(4);
		// Two spaces must be refused as empty before the real comment is sent.
		comment.setText("  ");
		a.findViewById(R.id.send_out).performClick();
		assertTrue("empty comment refused", toast("评论内容不能为空"));
		comment.setText("橘猫好胖");
		a.findViewById(R.id.send_out).performClick();
		assertTrue("comment stored", Loop.until(() -> s.commentCount(4) == stored + 1));
		assertTrue("comment counted", Loop.until(() -> String.valueOf(shown + 1).contentEquals(count.getText())));
	}

	@Test
	public void guestCommentIsRefused() {
		// This test sets no user id, so the toast must carry the server's login message and the
		// store's comment count for post 2 must stay the same.
		DetailActivity a = open("2");
		int stored = s.commentCount(2);
		((EditText) a.findViewById(R.id.et_comment)).setText("路过");
		a.findViewById(R.id.send_out).performClick();
		assertTrue("server's info shown", toast("请先登录"));
		assertEquals(stored, s.commentCount(2));
	}

	@Test
	public void moreMenuFavouritesReportsAndShares() {
		BaseApplication.user.userId = "1";
		DetailActivity a = open("2");
		Store.Post post = s.posts.get(2L);
		boolean favourite = post.favorites.containsKey(1L);
		a.findViewById(R.id.btn_more).performClick();
		// The menu's views are only found while it is shown, so a null or non-null lookup tells
		// whether it is open.
		assertTrue("menu open", Loop.until(() -> a.findViewById(R.id.tv_favorite) != null));
		// The label must follow user 1's current favourite state for post 2.
		assertEquals(favourite ? "取消收藏" : "收藏", ((TextView) a.findViewById(R.id.tv_favorite)).getText().toString());
		a.findViewById(R.id.tv_favorite).performClick();
		assertTrue("favourite toggled", Loop.until(() -> post.favorites.containsKey(1L) != favourite));
		assertTrue("menu closed", Loop.until(() -> a.findViewById(R.id.tv_favorite) == null));

		a.findViewById(R.id.btn_more).performClick();
		// Reopening the menu must show the opposite label, proving the state was refreshed after
		// the toggle.
		assertTrue("menu shows the new state", Loop.until(() -> a.findViewById(R.id.tv_favorite) != null
				&& (favourite ? "收藏" : "取消收藏").contentEquals(((TextView) a.findViewById(R.id.tv_favorite)).getText())));
		a.findViewById(R.id.tv_report).performClick();
		assertEquals(ReportActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Starting ReportActivity closes the menu, so it is reopened to reach the share action.
		assertTrue(Loop.until(() -> a.findViewById(R.id.tv_share) == null));
		a.findViewById(R.id.btn_more).performClick();
		assertTrue(Loop.until(() -> a.findViewById(R.id.tv_share) != null));
		a.findViewById(R.id.tv_share).performClick();
		// The toast must report a failed share with code 503; the test only checks that sharing
		// was attempted.
		assertTrue("share tried", toast("分享失败 [503]"));
	}

	@Test
	public void buttonsTappedBeforeThePostLoads() {
		BaseApplication.user.userId = "1";
		// Only create() runs, so the buttons are tapped before the post's answer. Those taps must
		// not crash, and after loading the comment button must start ThemeView.
		DetailActivity a = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("NewsId", "4")).create().get();
		a.findViewById(R.id.btn_comment).performClick();
		a.findViewById(R.id.btn_more).performClick();
		TextView name = (TextView) a.findViewById(R.id.tv_user_name);
		assertTrue("post loaded", Loop.until(() -> name.getText().length() > 0));
		a.findViewById(R.id.btn_comment).performClick();
		assertEquals(ThemeView.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreMenuShowsItsOwnPostsFavourite() {
		BaseApplication.user.userId = "1";
		// Post 2 is favourited by user 1 and post 4 is not. A second screen opened on post 4 must
		// not leak its state into the first screen's menu, which must still show post 2 as
		// favourited.
		s.posts.get(2L).favorites.put(1L, 0L);
		s.posts.get(4L).favorites.remove(1L);
		DetailActivity a = open("2");
		open("4");
		a.findViewById(R.id.btn_more).performClick();
		assertTrue("menu open", Loop.until(() -> a.findViewById(R.id.tv_favorite) != null));
		assertEquals("取消收藏", ((TextView) a.findViewById(R.id.tv_favorite)).getText().toString());
	}
}
