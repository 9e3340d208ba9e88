/*
 * Robolectric tests for the page that MainActivity shows after a tap on btnMine, run against the
 * stub server's Store. Each test builds MainActivity, opens the page and drives it with clicks.
 * `open` checks which screen each click starts by reading the shadow's started-activity queue.
 * Screens the page started hand their answers back through `receiveResult`, as a real return
 * would. A login is done by copying a Store user into the static BaseApplication.user before
 * RESULT_OK is delivered, so what gets tested is the page's reload, not the login screen.
 */
package com.ixlarex.sowearn.activity.main.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.ixlarex.sowearn.AppRunner;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.Loop;
import com.ixlarex.sowearn.NewUsers;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.collection.MyCollection;
import com.ixlarex.sowearn.activity.detail.DetailActivity;
import com.ixlarex.sowearn.activity.home.MyHome;
import com.ixlarex.sowearn.activity.main.MainActivity;
import com.ixlarex.sowearn.activity.messages.AttentionActivity;
import com.ixlarex.sowearn.activity.messages.FollowActivity;
import com.ixlarex.sowearn.activity.messages.MessagesActivity;
import com.ixlarex.sowearn.activity.release.DraftBoxListActivity;
import com.ixlarex.sowearn.activity.settings.SettingsActivity;
import com.ixlarex.sowearn.activity.user.LoginActivity;
import com.ixlarex.sowearn.activity.user.UserInfoActivity;
import com.ixlarex.sowearn.domain.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(AppRunner.class)
public class MineFragmentTest {

	/**
	 * Set by `showMine` or directly by a test; `text` and `open` read views and started screens
	 * from it.
	 */
	private MainActivity main;

	private TextView text(int id) {
		return (TextView) main.findViewById(id);
	}

	/** Clicks a view of the page and returns the screen it started. */
	private Intent open(View v, Class<?> screen) {
		// If the click starts nothing, `getNextStartedActivity` returns null and the test fails on
		// `getComponent` below.
		v.performClick();
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), in.getComponent().getClassName());
		return in;
	}

	private void showMine() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnMine).performClick();
		// Its assertion result is not used, so this only waits for the name view to exist.
		Loop.until(() -> text(R.id.mine_tv_user_name) != null);
	}

	/**
	 * Fills the shared user in place with no network call, so whatever runs next sees a logged-in
	 * user. The gender flag is true only for the string "1": a stub gender of "0" or null gives
	 * false.
	 */
	private static void logIn(Store.User u) {
		BaseApplication.user.userId = String.valueOf(u.id);
		BaseApplication.user.username = u.username;
		BaseApplication.user.phone = u.mobile;
		BaseApplication.user.faceUrl = u.face;
		BaseApplication.user.gender = "1".equals(u.gender);
	}

	@Test
	public void logInFromThePageShowsTheUserAndTheEntriesOpenTheirScreens() {
		showMine();
		// A guest sees the log-in prompt in place of a name.
		assertEquals("请先登录", text(R.id.mine_tv_user_name).getText().toString());
		ImageView face = (ImageView) main.findViewById(R.id.mine_cniv_user_icon);
		// Waits for layout so the avatar's drawable has been set before its source resource is
		// checked.
		assertTrue("avatar laid out", Loop.until(face::isLaidOut));
		assertEquals(R.mipmap.complete_head_bg, shadowOf(face.getDrawable()).getCreatedFromResId());
		Intent login = open(main.findViewById(R.id.mine_ll_user_info), LoginActivity.class);
		Store.User u = StubServer.store().users.get(1L);
		logIn(u);
		// Stands in for the login screen returning RESULT_OK, which triggers the page to reload
		// the profile and posts of the user set just above.
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
		RecyclerView strip = (RecyclerView) main.findViewById(R.id.my_recycler_view);
		assertTrue("the strip shows the posts", Loop.until(() -> strip.getChildCount() > 0));
		assertEquals(u.username, text(R.id.mine_tv_user_name).getText().toString());
		assertEquals(u.remark1, text(R.id.personal_introduction).getText().toString());

		// The first post in the strip must open the detail screen and carry the post id under
		// "NewsId".
		assertTrue(open(strip.getChildAt(0).findViewById(R.id.recycler_img), DetailActivity.class).hasExtra("NewsId"));
		open(main.findViewById(R.id.my_show), MyHome.class);
		open(main.findViewById(R.id.follow), FollowActivity.class);
		open(main.findViewById(R.id.fans), AttentionActivity.class);
		open(main.findViewById(R.id.my_collection), MyCollection.class);
		open(main.findViewById(R.id.my_message), MessagesActivity.class);
		open(main.findViewById(R.id.mine_ll_draft), DraftBoxListActivity.class);
		Intent settings = open(main.findViewById(R.id.mine_ll_settings), SettingsActivity.class);

		// log out in the settings
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		s.findViewById(R.id.settings_btn_logout).performClick();
		// Logging out clears the user id that is stored on the device, not just the copy in
		// memory.
		assertNull(UserEntity.load(s).userId);
		shadowOf(main).receiveResult(settings, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertTrue(Loop.until(() -> "请先登录".equals(text(R.id.mine_tv_user_name).getText().toString())));
		// After logout the strip's adapter is emptied, not just hidden.
		assertEquals(0, strip.getAdapter().getItemCount());

		// another user, who never wrote an introduction, logs in from the page
		Store.User v = StubServer.store().users.get(Long.parseLong(NewUsers.add("无简介")));
		// Cleared in the Store so that the profile answer has no introduction at all.
		v.remark1 = null;
		login = open(main.findViewById(R.id.mine_ll_user_info), LoginActivity.class);
		logIn(v);
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
		assertTrue(Loop.until(() -> "无简介".equals(text(R.id.mine_tv_user_name).getText().toString())));
		// A missing introduction is shown as empty text, not as the string "null".
		assertEquals("", text(R.id.personal_introduction).getText().toString());
		// With someone logged in, the same block opens the profile editor instead of login, and it
		// passes no "remark1" extra when there is no introduction.
		assertNull(open(main.findViewById(R.id.mine_ll_user_info), UserInfoActivity.class).getStringExtra("remark1"));
	}

	@Test
	public void leavingThePageBeforeItsAnswerCrashesNothingAndStopsItsThreads() throws InterruptedException {
		// Logged in before the activity is built, so opening the page sends a profile request.
		logIn(StubServer.store().users.get(2L));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Baseline count of Volley dispatcher threads, taken before this page starts any.
		long before = dispatchers();
		synchronized (StubServer.store()) {
			main.findViewById(R.id.btnMine).performClick();
			// Runs the queued main-thread work so the page is created and sends its request while
			// the Store lock is still held.
			shadowOf(Looper.getMainLooper()).idle();
			// the page has asked for the profile, and is left before the server answers
			Thread.sleep(500);
			main.getSupportFragmentManager().popBackStackImmediate();
		}
		// Runs after the lock is released, so the late answer can arrive; the following idle then
		// delivers any callbacks to the page that has already gone.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowToast.showedToast("解析出错"));
		// Passes only if the page's request queue threads end, bringing the count back to the
		// baseline or lower.
		assertTrue(Loop.until(() -> dispatchers() <= before));
	}

	private static long dispatchers() {
		// Counts every live thread that is a Volley NetworkDispatcher, from any request queue.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	@Test
	public void editedProfileIsStoredAndShown() {
		Store.User u;
		synchronized (StubServer.store()) {
			// Holds the Store lock while adding the user, as the other Store writes in these tests
			// do.
			u = StubServer.store().addUser("13900000043", "123456", "编辑前", 0);
		}
		logIn(u);
		showMine();
		Intent edit = open(main.findViewById(R.id.mine_ll_user_info), UserInfoActivity.class);
		UserInfoActivity ui = Robolectric.buildActivity(UserInfoActivity.class, edit).setup().get();
		EditText name = (EditText) ui.findViewById(R.id.userinfo_et_name);
		assertEquals("编辑前", name.getText().toString());
		// A name made only of a space counts as empty, so saving must be refused with a toast.
		name.setText(" ");
		ui.findViewById(R.id.userinfo_btn_save).performClick();
		assertTrue(Loop.until(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast())));

		name.setText("编辑后");
		((RadioButton) ui.findViewById(R.id.userinfo_rb_female)).setChecked(true);
		((EditText) ui.findViewById(R.id.userinfo_et_remark)).setText("喜欢爬山");
		ui.findViewById(R.id.userinfo_btn_save).performClick();
		// A valid save finishes the editor; the Store fields below show what the server received.
		assertTrue(Loop.until(ui::isFinishing));
		assertEquals("编辑后", u.username);
		// Checking the female button stores gender "0".
		assertEquals("0", u.gender);
		assertEquals("喜欢爬山", u.remark1);

		// Passes the editor's own result back so the page refreshes from it.
		shadowOf(main).receiveResult(edit, shadowOf(ui).getResultCode(), shadowOf(ui).getResultIntent());
		assertTrue(Loop.until(() -> "喜欢爬山".equals(text(R.id.personal_introduction).getText().toString())));
		assertEquals("编辑后", text(R.id.mine_tv_user_name).getText().toString());
		ImageView gender = (ImageView) main.findViewById(R.id.mine_iv_user_gender);
		assertEquals(R.mipmap.mine_female_btn, shadowOf(gender.getDrawable()).getCreatedFromResId());
	}
}
