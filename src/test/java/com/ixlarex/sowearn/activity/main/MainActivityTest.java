package com.ixlarex.sowearn.activity.main;

import static org.junit.Assert.assertTrue;

import com.ixlarex.sowearn.AppRunner;
import com.ixlarex.sowearn.Loop;
import com.ixlarex.sowearn.R;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.umeng.message.UmengRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsFeedAndRegistersDeviceToken() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String token = UmengRegistrar.getRegistrationId(activity);
		assertTrue("device token stored",
				Loop.until(() -> StubServer.store().deviceTokens.containsKey(token)));
		UltimateRecyclerView feed = (UltimateRecyclerView) activity.findViewById(R.id.ultimate_recycler_view);
		assertTrue("feed shows the seed's posts",
				Loop.until(() -> feed.getAdapter().getItemCount() >= 5));
	}
}
