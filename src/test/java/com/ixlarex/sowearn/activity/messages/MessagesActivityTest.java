/*
 * Drives the message hub against the stub server, seeding data through the app's own code. like
 * sends a PraiseRequest on Volley's queue as a chosen user, and comment types and sends a comment
 * in ThemeView. open clicks a view and checks which screen it starts, and mark reads the resource
 * an ImageButton's drawable came from. The first test checks the main screen's unread mark, opens
 * each message screen from the hub, and clears the mark by handing the hub's result back. The
 * second test checks row recycling and paging in the list of votes taken part in.
 */
package com.ixlarex.sowearn.activity.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixlarex.sowearn.AppRunner;
import com.ixlarex.sowearn.Lists;
import com.ixlarex.sowearn.Loop;
import com.ixlarex.sowearn.NewUsers;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.comment.newComment.ThemeView;
import com.ixlarex.sowearn.activity.detail.DetailActivity;
import com.ixlarex.sowearn.activity.main.MainActivity;
import com.ixlarex.sowearn.activity.messages.Appraise.AppraiseActivity;
import com.ixlarex.sowearn.activity.messages.Appraise.AppraiseBeFragment;
import com.ixlarex.sowearn.activity.messages.Hot.DebateMessageActivity;
import com.ixlarex.sowearn.activity.messages.MyVote.MyVoteListActivity;
import com.ixlarex.sowearn.api.PraiseRequest;
import com.ixlarex.sowearn.api.Param.NewsParam;
import com.ixlarex.sowearn.net.VolleyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(AppRunner.class)
public class MessagesActivityTest {

	/**
	 * Logs in as who and likes author's post newsId, then waits for the response callback. done is
	 * a one-element array because the lambda can only write through an effectively final
	 * reference. The assert fails if the callback never runs within Loop.until's wait.
	 */
	private static void like(String who, String author, String newsId) {
		NewUsers.as(who);
		NewsParam param = new NewsParam();
		param.setLoginId(who);
		param.setNewsId(Long.parseLong(newsId));
		param.setUserId(Long.parseLong(author));
		param.setTarget(2);
		boolean[] done = {false};
		VolleyUtil.getInstance(RuntimeEnvironment.getApplication()).add2RQ(new PraiseRequest(param, m -> done[0] = true).send(), "like");
		assertTrue(Loop.until(() -> done[0]));
	}

	/**
	 * Opens author's post in ThemeView as who and sends content. It waits for the first page so
	 * the adapter exists before sending. It then polls the store for a comment with exactly this
	 * content, so each call needs text no other comment has.
	 */
	private static void comment(String who, String author, String newsId, String content) {
		NewUsers.as(who);
		Intent in = new Intent().putExtra("NewsId", newsId).putExtra("userId", author);
		ThemeView board = Robolectric.buildActivity(ThemeView.class, in).setup().get();
		ListView list = (ListView) board.findViewById(R.id.listview);
		assertTrue("first page shown", Loop.until(() -> list.getAdapter() != null));
		((EditText) board.findViewById(R.id.input_message)).setText(content);
		board.findViewById(R.id.send).performClick();
		Store s = StubServer.store();
		assertTrue(Loop.until(() -> s.comments.values().stream().anyMatch(c -> c.content.equals(content))));
	}

	/**
	 * Robolectric only records started activities, so this returns the recorded intent after
	 * checking its target class, and callers build the screen from it.
	 */
	private static Intent open(Activity from, int view, Class<?> screen) {
		from.findViewById(view).performClick();
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), in.getComponent().getClassName());
		return in;
	}

	/**
	 * The drawable's source resource id is how the tests tell the unread icon from the read one.
	 */
	private static int mark(ImageButton button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void hubOpensEachKindOfMessageAndTheMarkClearsOnceAllAreRead() {
		// a owns both posts. b likes and comments on p1, c likes and comments on p2, and a then
		// replies on each.
		String a = NewUsers.add("己"), b = NewUsers.add("庚"), c = NewUsers.add("辛");
		String p1 = NewUsers.post(a, "帖一", 120), p2 = NewUsers.post(a, "帖二", 60);
		NewUsers.follow(b, a);
		NewUsers.follow(c, a);
		like(b, a, p1);
		like(c, a, p2);
		comment(b, a, p1, "好看");
		comment(c, a, p2, "不错");
		comment(a, a, p1, "谢谢");
		comment(a, a, p2, "多谢");

		NewUsers.as(a);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageButton button = (ImageButton) main.findViewById(R.id.title_ib_info);
		// The unread icon news_pt may appear only after the main screen's request answers, so it
		// is polled.
		assertTrue("unread mark", Loop.until(() -> mark(button) == R.mipmap.news_pt));
		// hubIntent is kept because receiveResult at the end must be given the intent the main
		// screen started.
		Intent hubIntent = open(main, R.id.title_ib_info, MessagesActivity.class);
		MessagesActivity hub = Robolectric.buildActivity(MessagesActivity.class, hubIntent).setup().get();

		// Kept as a controller so the same activity can be recreated below.
		ActivityController<AppraiseActivity> board = Robolectric.buildActivity(AppraiseActivity.class,
				open(hub, R.id.message_comment, AppraiseActivity.class)).setup();
		AppraiseActivity comments = board.get();
		RecyclerView mine = Lists.shown(comments.findViewById(R.id.concerned_list), 2);
		// The first tab lists a's own two comments, with the later one, 多谢, on top.
		assertEquals("多谢", Lists.text(mine, 0, R.id.friend_message));
		((ViewPager) comments.findViewById(R.id.search_list_vp_viewpager)).setCurrentItem(1);
		// The fragment manager holds the fragment of every tab, so the second tab's fragment is
		// found by its type.
		Fragment onMine = comments.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof AppraiseBeFragment).findFirst().get();
		RecyclerView others = Lists.shown(onMine.getView().findViewById(R.id.concerned_list), 2);
		// Comments by others on a's posts: c's 不错 came after b's 好看, so it leads.
		assertEquals("不错", Lists.text(others, 0, R.id.friend_message));
		// turned while on the second tab: the tab the pager restores loads into the restored fragment
		onMine = board.recreate().get().getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof AppraiseBeFragment).findFirst().get();
		// The fragment comes from the recreated activity's manager, and it must still fill with
		// both rows.
		Lists.shown(onMine.getView().findViewById(R.id.concerned_list), 2);

		LikeMessActivity likes = Robolectric.buildActivity(LikeMessActivity.class,
				open(hub, R.id.message_like, LikeMessActivity.class)).setup().get();
		RecyclerView liked = Lists.shown(likes.findViewById(R.id.concerned_list), 2);
		// c liked after b, so c's name 辛 is row 0.
		assertEquals("辛", Lists.text(liked, 0, R.id.user_name));
		// Tapping the theme view in c's row must open DetailActivity for p2, the post c liked.
		liked.getChildAt(0).findViewById(R.id.theme).performClick();
		Intent post = shadowOf(likes).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(p2, post.getStringExtra("NewsId"));

		AttentionActivity fans = Robolectric.buildActivity(AttentionActivity.class,
				open(hub, R.id.message_fans, AttentionActivity.class)).setup().get();
		RecyclerView followers = Lists.shown(fans.findViewById(R.id.concerned_list), 2);
		// Row 1 of the follower list carries the follow text in friend_gaze.
		assertEquals("关注了你", Lists.text(followers, 1, R.id.friend_gaze));

		// The vote screen is only checked to be started from the hub.
		open(hub, R.id.message_vote, MyVoteListActivity.class);

		// Hands the main screen RESULT_OK for the hub's intent, as when the hub returns. Every
		// kind of message has now been opened, so the icon must go back to nav_news_btn.
		shadowOf(main).receiveResult(hubIntent, Activity.RESULT_OK, null);
		assertTrue("mark cleared", Loop.until(() -> mark(button) == R.mipmap.nav_news_btn));
	}

	@Test
	public void votesTakenPartInShowNoStalePictureAndAskAgainForAPageThatFailed() {
		// 21 voted topics: the first page holds 20, which leaves one for a second page.
		String me = NewUsers.add("壬");
		Store s = StubServer.store();
		synchronized (s) {
			Store.Topic t = null;
			for (int i = 0; i < 21; i++) {
				// Each topic gets one option, and me's vote on it is recorded directly in the
				// store.
				t = s.addTopic(0, 3, 1, 0, "投" + i, "", "upload/topic/" + i + ".png");
				s.addOption(t, "是");
				t.votes.put(Long.parseLong(me), t.options.get(0).id);
			}
			// t is the 21st topic, which is left with no picture.
			t.url = null;
		}
		NewUsers.as(me);
		DebateMessageActivity votes = Robolectric.buildActivity(DebateMessageActivity.class, new Intent().putExtra("hot", "vote")).setup().get();
		ListView list = (ListView) votes.findViewById(R.id.listview_text);
		// Only the first page of 20 is loaded at first.
		assertTrue(Loop.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20));
		// A row built for position 1, which has a picture, is then reused for position 0. The
		// pictureless topic lands in row 0, and the reused row must clear position 1's URL instead
		// of keeping it.
		View row = list.getAdapter().getView(1, null, list);
		list.getAdapter().getView(0, row, list);
		assertNull(((NetworkImageView) row.findViewById(R.id.theme_img)).getImageURL());

		// Per the test's name, the page asked for under stopAtEndWhileDown fails; reaching the end
		// again must ask for it anew and bring in the 21st vote.
		Lists.stopAtEndWhileDown("searchVoteNotice.do", list, votes);
		Lists.stopAtEnd(list, votes);
		assertTrue("the 21st vote", Loop.until(() -> list.getAdapter().getCount() == 21));
	}
}
