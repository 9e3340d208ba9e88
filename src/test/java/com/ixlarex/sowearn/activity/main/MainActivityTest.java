/*
 * Launches the main screen against the stub server. The first test checks that the push device
 * token is stored and that the feed shows at least five posts. The second recreates the screen
 * while the user's page is shown and checks that its feed reloads to show a just-added post. It
 * also checks that destroying the screen ends the timer threads it started, against a snapshot
 * taken before it opened.
 */
package com.ixlarex.sowearn.activity.main;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixlarex.sowearn.AppRunner;
import com.ixlarex.sowearn.Loop;
import com.ixlarex.sowearn.NewUsers;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.main.adapters.NewsListAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.umeng.message.UmengRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;
import java.util.stream.Collectors;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsFeedAndRegistersDeviceToken() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The token the push library reports for this context is the key the server must store.
		String token = UmengRegistrar.getRegistrationId(activity);
		assertTrue("device token stored",
				Loop.until(() -> StubServer.store().deviceTokens.containsKey(token)));
		UltimateRecyclerView feed = (UltimateRecyclerView) activity.findViewById(R.id.ultimate_recycler_view);
		assertTrue("feed shows the seed's posts",
				Loop.until(() -> feed.getAdapter().getItemCount() >= 5));
	}

	@Test
	public void aScreenRecreatedOnMyPageReloadsTheFeedItShowsAndLeavesNoTimerBehind() {
		Set<Thread> before = timers();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		UltimateRecyclerView feed = (UltimateRecyclerView) screen.get().findViewById(R.id.ultimate_recycler_view);
		assertTrue(Loop.until(() -> feed.getAdapter().getItemCount() > 0));
		screen.get().findViewById(R.id.btnMine).performClick();
		// Not asserted; it only gives the user's page time to appear before the screen is
		// recreated.
		Loop.until(() -> screen.get().findViewById(R.id.mine_tv_user_name) != null);
		screen.recreate();
		assertTrue(Loop.until(() -> screen.get().findViewById(R.id.ultimate_recycler_view) != null));
		UltimateRecyclerView shown = (UltimateRecyclerView) screen.get().findViewById(R.id.ultimate_recycler_view);
		// Added after recreation with age 0, so it is the newest post and must come first once the
		// feed reloads.
		Long newsId = Long.valueOf(NewUsers.post(NewUsers.add("重建"), "重建之后", 0));
		View home = screen.get().findViewById(R.id.btnHome);
		home.performClick();
		home.performClick();
		assertTrue("the feed on the screen reloads", Loop.until(() -> shown.getAdapter().getItemCount() > 0
				&& newsId.equals(((NewsListAdapter) shown.getAdapter()).getItem(0).getNewsId())));
		screen.pause().stop().destroy();
		// Passes once every "Timer-" thread alive now was already alive before the screen opened.
		assertTrue("the notice timers end with the screen", Loop.until(() -> before.containsAll(timers())));
	}

	private static Set<Thread> timers() {
		// Collects the live threads whose names start with "Timer-", the prefix java.util.Timer
		// gives threads it names itself.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
	}
}
