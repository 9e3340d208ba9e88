/*
 * Checks the favourites screen against the stub server's store. favourite() puts user 3's
 * favourite flag on a post into a wanted state through the app's own FavoriteRequest, then waits
 * on the store's map. The test then opens MyCollection and reads rows by binding them by hand.
 * Finally it taps a row and drops one favourite, checking the list after the next load.
 */
package com.ixlarex.sowearn.activity.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlarex.sowearn.AppRunner;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.Loop;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.detail.DetailActivity;
import com.ixlarex.sowearn.api.FavoriteRequest;
import com.ixlarex.sowearn.api.Param.NewsParam;
import com.ixlarex.sowearn.net.VolleyUtil;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class MyCollectionTest {

	/** Brings user 3's favourite of a post to the given state through the app's FavoriteRequest. */
	private static void favourite(long newsId, boolean on) {
		// The same map object is polled in the wait below, so the server's change is seen without
		// another lookup; its keys are user ids.
		Map<Long, Long> favorites = StubServer.store().posts.get(newsId).favorites;
		// A request goes out only when the flag differs from the wanted state, because the request
		// flips it; e.g. on=true with user 3 already present sends nothing.
		if (favorites.containsKey(3L) != on) {
			NewsParam param = new NewsParam();
			param.setLoginId("3");
			param.setNewsId(newsId);
			// The listener does nothing; completion is judged from the store instead.
			VolleyUtil.getInstance(RuntimeEnvironment.getApplication()).add2RQ(new FavoriteRequest(param, m -> { }).send(), "test");
			assertTrue(Loop.until(() -> favorites.containsKey(3L) == on));
		}
	}

	/** The row at position, bound as the list binds it. */
	private static RecyclerView.ViewHolder row(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, MyCollection a, int position) {
		// Rows are created against a detached FrameLayout parent and bound directly, so titles can
		// be read without laying out the RecyclerView; view type 0 is passed for every row.
		RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(a), 0);
		adapter.bindViewHolder(holder, position);
		return holder;
	}

	private static String title(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, MyCollection a, int position) {
		return ((TextView) row(adapter, a, position).itemView.findViewById(R.id.list_search_content_item_tv_title)).getText().toString();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void listsFavouritesNewestFirstAndDropsUnfavourited() {
		// Clearing both favourites and then adding 1 before 2 gives post 2 the later favourite, so
		// newest-first order puts post 2 at row 0 and post 1 at row 1.
		BaseApplication.user.userId = "3";
		favourite(1, false);
		favourite(2, false);
		favourite(1, true);
		favourite(2, true);
		ActivityController<MyCollection> c = Robolectric.buildActivity(MyCollection.class).setup();
		MyCollection a = c.get();
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = ((UltimateRecyclerView) a.findViewById(R.id.concerned_list)).getAdapter();
		// Waits for at least two rows, so further favourites of user 3 don't fail the wait; only
		// the first two positions are checked.
		assertTrue("favourites listed", Loop.until(() -> adapter.getItemCount() >= 2));
		assertEquals("新开的咖啡馆", title(adapter, a, 0));
		assertEquals("西湖边的早晨", title(adapter, a, 1));

		// Tapping the top row must start the detail screen for post 2, with its id as the NewsId
		// string extra.
		row(adapter, a, 0).itemView.performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("NewsId"));

		// The count is taken before unfavouriting, so the reload can be checked as exactly one row
		// fewer.
		int count = adapter.getItemCount();
		favourite(1, false);
		// Pausing and resuming makes the screen load its list again; the held adapter reference
		// must then show the new count.
		c.pause().resume();
		assertTrue("unfavourited one gone at the next load", Loop.until(() -> adapter.getItemCount() == count - 1));
		assertEquals("新开的咖啡馆", title(adapter, a, 0));
	}
}
