/*
 * Robolectric tests for the home feed in MainActivity: the buttons on a card, the type menu that
 * filters the feed, and reloading by tapping home twice. `start` builds a new activity and waits
 * for the first card. `tap` clicks the first view with a given id in the feed, which is on the top
 * card. Expected results are read back from the stub server's Store, both what the card sends and
 * what a later reload shows. A type picked from the menu is kept in static state, so it is reset
 * after every test.
 */
package com.ixlarex.sowearn.activity.main.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlarex.sowearn.AppRunner;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.Lists;
import com.ixlarex.sowearn.Loop;
import com.ixlarex.sowearn.NewUsers;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.comment.newComment.ThemeView;
import com.ixlarex.sowearn.activity.detail.DetailActivity;
import com.ixlarex.sowearn.activity.home.MyHome;
import com.ixlarex.sowearn.activity.main.MainActivity;
import com.ixlarex.sowearn.activity.main.adapters.NewsListAdapter;
import com.ixlarex.sowearn.activity.main.fragments.MainMenuFragment;
import com.ixlarex.sowearn.activity.share.friends.PersonalVoteActivity;
import com.ixlarex.sowearn.activity.user.LoginActivity;
import com.ixlarex.sowearn.domain.NewsDo;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

/** The home feed's card taps, the type menu and the double tap on home. */
@RunWith(AppRunner.class)
public class NewsListFragmentTest {

	/**
	 * Changed by `start` and sometimes reassigned by a test, so `tap` and `next` act on whichever
	 * screen is current.
	 */
	private MainActivity activity;
	private UltimateRecyclerView feed;

	/**
	 * MainMenuFragment.type is static; leaving a chosen type in place would filter the feed in
	 * every later test.
	 */
	@After
	public void allTypes() {
		MainMenuFragment.type = null;
	}

	private NewsListAdapter start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		feed = (UltimateRecyclerView) activity.findViewById(R.id.ultimate_recycler_view);
		// Waits until items are loaded and at least one card has been laid out, so `tap` can find
		// views in it.
		assertTrue(Loop.until(() -> feed.getAdapter().getItemCount() > 0 && feed.findViewById(R.id.card_view) != null));
		return (NewsListAdapter) feed.getAdapter();
	}

	private void tap(int id) {
		// `findViewById` returns the first match in the feed's view tree, so this targets the top
		// card.
		feed.findViewById(id).performClick();
	}

	@Test
	public void likeAndFavouriteToggleAndAReloadShowsThem() {
		BaseApplication.user.userId = "1";
		NewsListAdapter adapter = start();
		NewsDo news = adapter.getItem(0);
		Store.Post post = StubServer.store().posts.get(news.getNewsId());
		// Captures the starting state, so the test works whichever way the seeded post starts.
		boolean liked = news.getIsPraise(), kept = news.getIsFavorite();
		int likes = news.getPraise(), favorites = news.getFavorite();

		tap(R.id.main_item_bar_like);
		tap(R.id.main_item_bar_favorite);
		// Waits until the like flag and the favourite count have both changed on the adapter's
		// item, meaning both server calls have answered.
		assertTrue(Loop.until(() -> adapter.getItem(0).getIsPraise() != liked && adapter.getItem(0).getFavorite() != favorites));
		assertEquals(!liked, post.praises.containsKey(1L));
		assertEquals(!kept, post.favorites.containsKey(1L));
		// One like is removed if the post was already liked, otherwise one is added.
		int nowLikes = likes + (liked ? -1 : 1);
		// A count of zero shows the placeholder label instead of a number. With 0 likes, not yet
		// liked, the label reads "1"; with 1 like, already liked, it falls back to the
		// placeholder.
		assertTrue(Loop.until(() -> ((TextView) feed.findViewById(R.id.main_item_bar_txt_like)).getText()
				.toString().equals(nowLikes > 0 ? "" + nowLikes : "顶")));
		ImageView icon = (ImageView) feed.findViewById(R.id.main_item_bar_img_like);
		assertEquals(liked ? R.mipmap.grt_btn : R.mipmap.sel_grt_btn, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(favorites + (kept ? -1 : 1), adapter.getItem(0).getFavorite());

		MainActivity first = activity;
		// A second, fresh MainActivity loads the feed again from the Store, so the toggles must
		// have been saved there.
		NewsListAdapter reloaded = start();
		NewsDo again = reloaded.getItem(0);
		assertEquals(news.getNewsId(), again.getNewsId());
		assertEquals(!liked, again.getIsPraise());
		assertEquals(!kept, again.getIsFavorite());

		// a second tap on the first screen undoes both
		activity = first;
		feed = (UltimateRecyclerView) first.findViewById(R.id.ultimate_recycler_view);
		tap(R.id.main_item_bar_like);
		tap(R.id.main_item_bar_favorite);
		// A second tap on both buttons restores the flags, counts and Store entries captured at
		// the start.
		assertTrue(Loop.until(() -> adapter.getItem(0).getIsPraise() == liked && adapter.getItem(0).getFavorite() == favorites));
		assertEquals(likes, adapter.getItem(0).getPraise());
		assertEquals(liked, post.praises.containsKey(1L));
		assertEquals(kept, post.favorites.containsKey(1L));
	}

	@Test
	public void cardTapsOpenWhatTheyNameAndAGuestIsSentToLogin() {
		// No user id is set in this test, so the like tap below is the one made as a guest.
		NewsDo news = start().getItem(0);
		String id = news.getNewsId().toString();

		tap(R.id.main_item_bar_like);
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		tap(R.id.card_view);
		assertEquals(id, next(DetailActivity.class).getStringExtra("NewsId"));
		tap(R.id.main_item_user_icon);
		assertEquals(news.getUserId().toString(), next(MyHome.class).getStringExtra("userId"));
		tap(R.id.main_item_bar_comment);
		assertEquals(id, next(ThemeView.class).getStringExtra("NewsId"));
		tap(R.id.include_item_text);
		assertEquals(id, next(PersonalVoteActivity.class).getStringExtra("newsId"));

		tap(R.id.main_item_bar_forward);
		// Sharing shows a choice dialog; picking its first entry must end in a failure toast that
		// includes the status code.
		AlertDialog panel = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(panel.isShowing());
		panel.getListView().performItemClick(null, 0, 0);
		assertEquals("分享失败 [503]", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anOpenedCardPanelStaysWithItsCardWhenTheViewIsReused() {
		String a = NewUsers.add("滑动");
		// Six extra posts make the feed long enough to scroll, so card views get recycled.
		for (int i = 0; i < 6; i++) {
			NewUsers.post(a, "滑" + i, 30 + i);
		}
		start();
		RecyclerView list = Lists.recycler(feed);
		View card = list.getChildAt(0);
		// Opens the card's news panel; the test checks below that it does not follow the view when
		// the view is reused.
		card.findViewById(R.id.include_item_img).performClick();
		assertTrue(Loop.until(() -> card.findViewById(R.id.include_item_news).getVisibility() == View.VISIBLE));
		// Scrolls in 200-pixel steps, up to 40 times, until this same view is attached again for
		// an item after position 0, which means it was recycled.
		for (int i = 0; i < 40 && !(card.getParent() == list && list.getChildAdapterPosition(card) > 0); i++) {
			list.scrollBy(0, 200);
		}
		assertTrue("the view shows another item", list.getChildAdapterPosition(card) > 0);
		// After reuse, the view must show the panel closed and the share panel visible again.
		assertEquals(View.GONE, card.findViewById(R.id.include_item_news).getVisibility());
		assertEquals(View.VISIBLE, card.findViewById(R.id.include_item_share).getVisibility());
	}

	private Intent next() {
		// Null when nothing has been started since the last read.
		return shadowOf(activity).getNextStartedActivity();
	}

	private Intent next(Class<?> screen) {
		Intent intent = next();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void theTypeMenuReloadsTheFeedWithOnlyThatKind() {
		NewsListAdapter adapter = start();
		// Opens the type menu; the test waits for its list before reading its entries.
		activity.findViewById(R.id.hot_spot).performClick();
		assertTrue(Loop.until(() -> activity.findViewById(R.id.menu_list) != null));
		List<Long> scenery = new ArrayList<>();
		// Expected result: the ids of type-1 posts, newest first, which is the order the filtered
		// feed must follow.
		for (Store.Post p : StubServer.store().postsNewestFirst()) {
			if (p.type == 1) {
				scenery.add(p.id);
			}
		}
		ViewGroup menu = (ViewGroup) activity.findViewById(R.id.menu_list);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (((TextView) menu.getChildAt(i)).getText().toString().equals("风景")) {
				menu.getChildAt(i).performClick();
			}
		}
		// The menu must close, and the feed must hold exactly the type-1 posts.
		assertTrue(Loop.until(() -> adapter.getItemCount() == scenery.size() && activity.findViewById(R.id.menu_list) == null));
		for (int i = 0; i < scenery.size(); i++) {
			assertEquals(scenery.get(i), adapter.getItem(i).getNewsId());
		}
		// With at least two matching posts and fewer than all posts, the check shows both the
		// order and that other types were filtered out.
		assertTrue(scenery.size() >= 2);
		assertNotEquals(StubServer.store().posts.size(), scenery.size());
	}

	@Test
	public void twoTapsOnHomeReloadTheFeed() {
		NewsListAdapter adapter = start();
		Store s = StubServer.store();
		long newsId;
		synchronized (s) {
			Store.User author = s.addUser("13900000300", "123456", "刷新测试", 0);
			Store.Post p = new Store.Post();
			// `take(0)` provides the new post's id, which the reload must then show first.
			p.id = newsId = s.take(0);
			p.userId = author.id;
			p.time = Store.now();
			p.title = "刚发的";
			s.addImage(p, "upload/news/" + p.id + "_0.png", "", s.png(48, 32));
			s.posts.put(p.id, p);
		}
		View home = activity.findViewById(R.id.btnHome);
		// One tap on home is not enough; only the second tap should start a reload that puts the
		// new post at the top.
		home.performClick();
		home.performClick();
		assertTrue(Loop.until(() -> adapter.getItem(0).getNewsId() == newsId));
	}
}
