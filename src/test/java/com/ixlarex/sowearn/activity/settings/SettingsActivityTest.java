/*
 * Robolectric tests of the settings paths: changing the password, downloading a newer app version,
 * and reporting that the app is current. Each test drives an activity or service and then polls
 * until the stub server's answer shows up in a toast, a notification or the store. The store
 * user's password field, StubServer.overTls and the store's apk bytes show what reached the server
 * and how.
 */
package com.ixlarex.sowearn.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.ixlarex.sowearn.AppRunner;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.Loop;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.main.MainActivity;
import com.ixlarex.sowearn.activity.user.ModifyPassword;
import com.ixlarex.sowearn.services.UpdateService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(AppRunner.class)
public class SettingsActivityTest {

	/**
	 * Enters the old password and the same new password in both new fields, then submits; the
	 * activity is returned so callers can watch it finish.
	 */
	private static ModifyPassword modify(Intent in, String old, String password) {
		ModifyPassword m = Robolectric.buildActivity(ModifyPassword.class, in).setup().get();
		((EditText) m.findViewById(R.id.register_et_old_password)).setText(old);
		((EditText) m.findViewById(R.id.register_et_new_password)).setText(password);
		((EditText) m.findViewById(R.id.register_et_confirm_password)).setText(password);
		m.findViewById(R.id.register_btn_password_modify).performClick();
		return m;
	}

	@Test
	public void changePasswordChecksTheOldOne() {
		Store.User u;
		synchronized (StubServer.store()) {
			u = StubServer.store().addUser("13900000044", "123456", "改密码", 0);
		}
		// Logs the app in as the new user, with its phone, so the password change applies to that
		// account.
		BaseApplication.user.userId = String.valueOf(u.id);
		BaseApplication.user.phone = u.mobile;
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		s.findViewById(R.id.settings_tv_password).performClick();
		Intent in = shadowOf(s).getNextStartedActivity();
		assertEquals(ModifyPassword.class.getName(), in.getComponent().getClassName());

		// A wrong old password is answered with the 修改失败 toast and leaves the stored password at
		// 123456.
		modify(in, "1234567", "abcdef");
		assertTrue(Loop.until(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("123456", u.password);
		// The same intent builds a fresh ModifyPassword; on success it finishes with RESULT_OK and
		// the store holds the new password.
		ModifyPassword m = modify(in, "123456", "abcdef");
		assertTrue(Loop.until(m::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		assertEquals("abcdef", u.password);
		assertTrue(StubServer.overTls.contains("modifyPassword.do"));
	}

	@Test
	public void newerVersionFromTheStartIsDownloadedWithNotifications() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Starting MainActivity alone is expected to start UpdateService, because the store
		// advertises a newer version.
		assertTrue(Loop.until(() -> shadowOf(app).peekNextStartedService() != null));
		Intent in = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), in.getComponent().getClassName());

		Robolectric.buildService(UpdateService.class, in).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Loop.until(() -> {
			// Notification id 2222 is polled until its title reads 下载完成.
			Notification n = shadowOf(nm).getNotification(2222);
			return n != null && "下载完成".equals(n.extras.getString(Notification.EXTRA_TITLE));
		}));
		// The download lands under Downloads/SowEarn/ with the store's apk name, and its size must
		// equal the stored bytes.
		File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"SowEarn/" + StubServer.store().apk);
		assertEquals(StubServer.store().files.get(StubServer.store().apk).length, apk.length());
		assertTrue(StubServer.overTls.contains(StubServer.store().apk));
	}

	@Test
	public void currentVersionIsSaidSoInTheSettings() {
		Application app = RuntimeEnvironment.getApplication();
		// Makes the installed versionCode equal the store's, so the update check finds nothing
		// newer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode =
				StubServer.store().versionCode;
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		s.findViewById(R.id.settings_tv_update).performClick();
		assertTrue(Loop.until(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
		// No UpdateService may have been started when the app is current.
		assertNull(shadowOf(app).peekNextStartedService());
	}
}
