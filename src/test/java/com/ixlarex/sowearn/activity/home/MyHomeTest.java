/*
 * Covers a user's home page. NewUsers adds fresh users and posts so that counts are known, open()
 * launches MyHome for a user id, and text, count and background read header views. The first test
 * walks through paging, the month and year filters, tapping a post, follow and unfollow, the fans
 * and follows links, and the guest redirect. The second pins the default time zone to check where
 * the today/yesterday label changes. remark() edits a self-description in the store, so a later
 * header reload can be told from an earlier one.
 */
package com.ixlarex.sowearn.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import com.ixlarex.sowearn.AppRunner;
import com.ixlarex.sowearn.Lists;
import com.ixlarex.sowearn.Loop;
import com.ixlarex.sowearn.NewUsers;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.detail.DetailActivity;
import com.ixlarex.sowearn.activity.messages.AttentionActivity;
import com.ixlarex.sowearn.activity.messages.FollowActivity;
import com.ixlarex.sowearn.activity.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class MyHomeTest {

	private static MyHome open(String userId) {
		// The "id" extra is empty, and the face URL is built from the user id.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MyHome.class)
				.putExtra("id", "").putExtra("userId", userId).putExtra("userFaceUrl", "upload/face/u" + userId + ".png");
		return Robolectric.buildActivity(MyHome.class, in).setup().get();
	}

	private static String text(MyHome home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** The number in one of the header's count boxes. */
	private static String count(MyHome home, int box) {
		// Each count box is a ViewGroup whose first child holds the number.
		return ((TextView) ((ViewGroup) home.findViewById(box)).getChildAt(0)).getText().toString();
	}

	/** Changes userId's self-description in the stand-in's data, so the next header load shows it. */
	private static void remark(String userId, String text) {
		// Locks the store, as NewUsers does whenever it changes the store's data.
		synchronized (StubServer.store()) {
			StubServer.store().users.get(Long.parseLong(userId)).remark1 = text;
		}
	}

	private static int background(Button button) {
		// Backgrounds are compared by the resource id they were created from, since the follow
		// button swaps drawables.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Test
	public void pageShowsHeaderPostsByPageAndMonthAndFollows() {
		String a = NewUsers.add("甲"), b = NewUsers.add("乙");
		// There are 23 recent posts, 60 to 82 seconds old, plus one 40 days old. Pages therefore
		// load as 10, 20 and then 24 rows, and this month's filter keeps the 23 recent ones. Ages
		// rise with i, so "近0" is the newest.
		for (int i = 0; i < 23; i++) {
			NewUsers.post(a, "近" + i, 60 + i);
		}
		NewUsers.post(a, "旧", 86400L * 40);
		// a follows b, so a's follow count is 1 and a has no followers; b then views a's page.
		NewUsers.follow(a, b);

		NewUsers.as(b);
		MyHome home = open(a);
		RecyclerView list = Lists.shown(home.findViewById(R.id.ultimate_recycler_view), 10);
		assertTrue(Loop.until(() -> text(home, R.id.mine_tv_user_name).equals("甲")));
		assertEquals("关注 shows whom 甲 follows", "1", count(home, R.id.follow));
		assertEquals("粉丝 shows 甲's followers", "0", count(home, R.id.fans));
		assertEquals("newest first", "近0", Lists.text(list, 0, R.id.theme_text));

		// Scrolling to the last loaded row makes the list ask for the next page.
		list.scrollToPosition(9);
		assertTrue("more at the end", Loop.until(() -> list.getAdapter().getItemCount() == 20));
		list.scrollToPosition(19);
		assertTrue("and the page after it", Loop.until(() -> list.getAdapter().getItemCount() == 24));

		home.findViewById(R.id.new_time).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		GridView months = (GridView) home.findViewById(R.id.month_view);
		// The month grid runs backwards with index 0 holding December, so the current month sits
		// at 12 − Month; e.g. in March (3) the tap goes to index 9.
		int at = 12 - MyHome.Month;
		months.performItemClick(months.getAdapter().getView(at, null, months), at, 0);
		// Changed after the tap, so the header that the month's answer reloads shows the new text,
		// proving that answer arrived.
		remark(a, "本月");
		assertTrue("only this month's", Loop.until(() -> list.getAdapter().getItemCount() == 23));
		// the month's answer reloads the header: its answer is waited for, so none comes late
		assertTrue(Loop.until(() -> text(home, R.id.personal_introduction).equals("本月")));

		// Laid out again because the filtered list replaced its rows.
		list.layout(0, 0, 720, 1280);
		list.getChildAt(0).findViewById(R.id.new_theme).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());

		// an earlier year, then a month: the shown posts stay tappable until the answer
		home.findViewById(R.id.new_time).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Spinner years = (Spinner) home.findViewById(R.id.choice_year);
		int offered = years.getCount();
		// Spinner position 0 is the earliest year offered, which the test expects to be 2015.
		years.setSelection(0);
		assertTrue(Loop.until(() -> MyHome.Year == 2015));
		months = (GridView) home.findViewById(R.id.month_view);
		months.performItemClick(months.getAdapter().getView(0, null, months), 0, 0);
		remark(a, "十二月");
		// Tapped before the month's answer, so the rows still hold the current posts and the
		// started detail carries the same NewsId as the first tap.
		list.getChildAt(0).findViewById(R.id.new_theme).performClick();
		assertEquals(detail.getStringExtra("NewsId"), shadowOf(home).getNextStartedActivity().getStringExtra("NewsId"));
		assertTrue(Loop.until(() -> text(home, R.id.personal_introduction).equals("十二月")));
		home.findViewById(R.id.new_time).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Spinner again = (Spinner) home.findViewById(R.id.choice_year);
		// Choosing an earlier year must not shrink the spinner's list of years.
		assertEquals("the later years are still offered", offered, again.getCount());
		assertEquals("2015", again.getSelectedItem());

		Button follow = (Button) home.findViewById(R.id.attention);
		follow.performClick();
		// The background changes only after the server answers; the store must then record b
		// following a.
		assertTrue("followed", Loop.until(() -> background(follow) == R.mipmap.he_selconcern_btn));
		assertTrue(StubServer.store().follows(Long.parseLong(b), Long.parseLong(a)));
		follow.performClick();
		assertTrue("unfollowed", Loop.until(() -> background(follow) == R.mipmap.he_concern_btn));

		home.findViewById(R.id.fans).performClick();
		Intent fans = shadowOf(home).getNextStartedActivity();
		assertEquals(AttentionActivity.class.getName(), fans.getComponent().getClassName());
		assertEquals(a, fans.getStringExtra("userId"));
		home.findViewById(R.id.follow).performClick();
		assertEquals(FollowActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// As a guest, the follow tap must open login and leave the follow unset in the store.
		NewUsers.as(null);
		follow.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertFalse(StubServer.store().follows(Long.parseLong(b), Long.parseLong(a)));
	}

	@Test
	public void todayAndYesterdayChangeAtLocalMidnight() {
		TimeZone zone = TimeZone.getDefault();
		// Seconds since UTC midnight, from 0 to 86399.
		long utc = System.currentTimeMillis() / 1000 % 86400;
		// a zone twelve hours from UTC, so its midnight is half a day from UTC's; a post six hours
		// after the earlier of the two midnights
		boolean morning = utc < 43200;
		// In the UTC morning the zone is +12 h, otherwise −12 h. The post is six hours after the
		// earlier of the two midnights. E.g. at UTC 10:00 the zone shows 22:00, and ago is 36000 +
		// 21600 s, placing the post at local 06:00 the same day, so "today". At UTC 14:00 the zone
		// shows 02:00, and the post lands at local 18:00 the day before, so "yesterday".
		TimeZone.setDefault(new SimpleTimeZone(morning ? 43200000 : -43200000, "far"));
		try {
			String a = NewUsers.add("丙");
			NewUsers.post(a, "六小时", (morning ? utc : utc - 43200) + 6 * 3600);
			RecyclerView list = Lists.shown(open(a).findViewById(R.id.ultimate_recycler_view), 1);
			assertEquals(morning ? "今天" : "昨天", Lists.text(list, 0, R.id.theme_time));
		} finally {
			// Restores the zone even when an assertion fails, because the default is JVM-wide.
			TimeZone.setDefault(zone);
		}
	}
}
