/*
 * Robolectric tests of the search screen, run against the in-process StubServer and its shared
 * store. Each test opens SearchActivity with the intent the main screen's search button starts. It
 * runs a search on the posts tab (0) or the users tab (1) through the search helper. It then
 * checks rows of the resulting RecyclerView, the next activity the screen starts, or changes in
 * the store. The search helper counts a search as answered only once the list's adapter object has
 * been replaced. It then lays the window out so that rows exist as view holders for row and title
 * to read.
 */
package com.ixlarex.sowearn.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlarex.sowearn.AppRunner;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.Lists;
import com.ixlarex.sowearn.Loop;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.detail.DetailActivity;
import com.ixlarex.sowearn.activity.home.MyHome;
import com.ixlarex.sowearn.activity.main.MainActivity;
import com.ixlarex.sowearn.activity.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(AppRunner.class)
public class SearchActivityTest {

	/**
	 * Text of the single row either tab shows when nothing matches; the posts tab puts it in its
	 * title view and the users tab in its username view.
	 */
	private static final String EMPTY_ROW = "找不到相关内容...";

	@Test
	public void searchShowsMatchingPostsAndUsersAndOpensThem() {
		// Both users share the prefix 寻人八号 so the users search below returns exactly these two; a,
		// the id of 甲, is later expected as the userId extra.
		long a = StubServer.store().addUser("13900000801", "123456", "寻人八号甲", 0).id;
		StubServer.store().addUser("13900000802", "123456", "寻人八号乙", 0);
		SearchActivity search = open();

		RecyclerView posts = search(search, 0, "的");
		// Only a lower bound, since the seeded posts may hold more titles containing 的; the loop
		// then requires every row to contain it.
		assertTrue("the seed's titles with 的", posts.getAdapter().getItemCount() >= 2);
		for (int i = 0; i < posts.getAdapter().getItemCount(); i++) {
			assertTrue(title(posts, i, R.id.list_search_content_item_tv_title).contains("的"));
		}
		row(posts, 0).performClick();
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// The NewsId extra carries the post id as a string, so it is parsed back to look the post
		// up in the store.
		assertTrue(StubServer.store().posts.get(Long.parseLong(detail.getStringExtra("NewsId"))).title.contains("的"));

		RecyclerView users = search(search, 1, "寻人八号");
		assertEquals(2, users.getAdapter().getItemCount());
		// The first row is expected to be 甲, the user whose id a is checked in the MyHome intent.
		assertEquals("寻人八号甲", title(users, 0, R.id.list_search_user_item_tv_username));
		row(users, 0).findViewById(R.id.list_search_user_item_niv_image).performClick();
		Intent home = shadowOf(search).getNextStartedActivity();
		assertEquals(MyHome.class.getName(), home.getComponent().getClassName());
		assertEquals(String.valueOf(a), home.getStringExtra("userId"));

		// A search with no match gives one row holding EMPTY_ROW rather than an empty list, hence
		// a count of 1.
		users = search(search, 1, "没有这个人");
		assertEquals(1, users.getAdapter().getItemCount());
		assertEquals(EMPTY_ROW, title(users, 0, R.id.list_search_user_item_tv_username));
		posts = search(search, 0, "没有这个帖子");
		assertEquals(1, posts.getAdapter().getItemCount());
		assertEquals(EMPTY_ROW, title(posts, 0, R.id.list_search_content_item_tv_title));

		EditText text = (EditText) search.findViewById(R.id.search_bar_et_text);
		// Whitespace-only keywords are refused with a toast; it is read at once, with no waiting
		// loop.
		text.setText("  ");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addButtonFollowsAndUnfollows() {
		Store.User target = StubServer.store().addUser("13900000803", "123456", "寻友八号", 0);
		SearchActivity search = open();
		// Set after open, so the follow record is keyed by user 3 and target.id.
		BaseApplication.user.userId = "3";
		RecyclerView users = search(search, 1, "寻友八号");
		View add = row(users, 0).findViewById(R.id.list_search_user_item_iv_add);

		add.performClick();
		// Following completes asynchronously, so the store is polled; the second click on the same
		// view toggles the follow off.
		assertTrue("followed", Loop.until(() -> StubServer.store().followOf(3, target.id) != null));
		add.performClick();
		assertTrue("unfollowed", Loop.until(() -> StubServer.store().followOf(3, target.id) == null));
	}

	@Test
	public void guestIsSentToLoginAndSelfFollowIsRefused() {
		SearchActivity search = open();
		// The search term is the username of store user 3, so the first row is that user.
		RecyclerView users = search(search, 1, StubServer.store().users.get(3L).username);
		row(users, 0).findViewById(R.id.list_search_user_item_iv_add).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		// Now logged in as user 3, the user in that row, so the click is a self-follow: a toast,
		// and the follow count stays the same.
		BaseApplication.user.userId = "3";
		int follows = StubServer.store().follows.size();
		row(users, 0).findViewById(R.id.list_search_user_item_iv_add).performClick();
		assertEquals("不可以这样子的喔...", ShadowToast.getTextOfLatestToast());
		assertEquals(follows, StubServer.store().follows.size());
	}

	@Test
	public void leavingBeforeTheAnswerIsQuiet() {
		// Starts a search and destroys the activity before its answer can arrive. The test has no
		// assertion of its own and passes as long as nothing throws. The follow-up search on a
		// fresh screen waits for its own answer while the earlier one is still pending.
		ActivityController<SearchActivity> left = Robolectric.buildActivity(SearchActivity.class).setup();
		((EditText) left.get().findViewById(R.id.search_bar_et_text)).setText("没有这个帖子");
		left.get().findViewById(R.id.search_bar_iv_search).performClick();
		left.pause().stop().destroy();
		search(open(), 0, "没有这个帖子");
	}

	/** The search screen as the app's start opens it: SlideFragment's search button. */
	private static SearchActivity open() {
		// Goes through MainActivity's search button so the SearchActivity gets the same intent,
		// extras included, that the app sends.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.title_ib_search).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	/** Shows the tab, types the keywords, presses the search icon and waits for the new list. */
	private static RecyclerView search(SearchActivity activity, int tab, String keywords) {
		((TabLayout) activity.findViewById(R.id.search_list_tl_tab)).getTabAt(tab).select();
		Loop.until(() -> true);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.search_list_vp_viewpager);
		RecyclerView list = Lists.recycler(((SearchPagerAdapter) pager.getAdapter()).getItem(tab).getView());
		// An answer replaces the list's adapter, so this reference tells whether the answer has
		// arrived.
		RecyclerView.Adapter before = list.getAdapter();
		((EditText) activity.findViewById(R.id.search_bar_et_text)).setText(keywords);
		activity.findViewById(R.id.search_bar_iv_search).performClick();
		assertTrue("answered", Loop.until(() -> list.getAdapter() != before));
		// A measure and layout at 720x1280 makes the RecyclerView bind view holders; without it
		// findViewHolderForAdapterPosition gives null and row fails.
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		return list;
	}

	private static View row(RecyclerView list, int position) {
		// Works only for rows laid out inside the 720x1280 window that search measured.
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String title(RecyclerView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}
}
