/*
 * Robolectric tests of logging in and of resetting a forgotten password, run against the stub
 * server. Login fills the mobile and password fields and checks toasts, BaseApplication.user and
 * the user saved through UserEntity. The reset path goes from LoginActivity's code request to
 * ResetPasswordActivity. Its result is fed back into LoginActivity, and the new password must then
 * work at login. The toast helper polls because the server's answers arrive later than the click.
 */
package com.ixlarex.sowearn.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixlarex.sowearn.AppRunner;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.Loop;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.domain.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(AppRunner.class)
public class LoginActivityTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static boolean toast(String text) {
		return Loop.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginRefusesEmptyAndWrongPasswordThenKeepsTheUser() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A seeded account, expected below to have password 123456 and name 阿花.
		type(a, R.id.login_et_mobile, "13800000002");
		a.findViewById(R.id.login_btn_login).performClick();
		// An empty password is refused before any request, so the toast is read without waiting.
		assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
		type(a, R.id.login_et_password, "1234567");
		a.findViewById(R.id.login_btn_login).performClick();
		assertTrue(toast("手机号或密码错误"));
		// After the wrong password no user may be logged in.
		assertFalse(BaseApplication.user.isLogin());

		type(a, R.id.login_et_password, "123456");
		a.findViewById(R.id.login_btn_login).performClick();
		assertTrue(Loop.until(a::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("阿花", BaseApplication.user.username);
		assertFalse(BaseApplication.user.gender);
		// what BaseApplication reads at the next start
		assertEquals("2", UserEntity.load(a).userId);
	}

	@Test
	public void forgottenPasswordIsResetWithTheCodeAndWorksAtLogin() {
		Store.User u;
		synchronized (StubServer.store()) {
			u = StubServer.store().addUser("13900000041", "123456", "忘了密码", 0);
		}
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.login_et_mobile, u.mobile);
		// Forget reveals the reset panel in the same activity.
		a.findViewById(R.id.login_tv_forget).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.login_ll_reset).getVisibility());
		a.findViewById(R.id.login_tv_code).performClick();
		// The stub keeps the sent code keyed by mobile, which lets the test type the real code.
		assertTrue(Loop.until(() -> StubServer.store().codes.containsKey(u.mobile)));
		type(a, R.id.login_et_code, StubServer.store().codes.get(u.mobile).code);
		a.findViewById(R.id.login_btn_next).performClick();
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(ResetPasswordActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(u.mobile, in.getStringExtra("mobile"));

		// a wrong code is refused with the server's info
		ResetPasswordActivity wrong = Robolectric.buildActivity(ResetPasswordActivity.class,
				new Intent(in).putExtra("code", "abcd")).setup().get();
		// Built from a copy of the intent whose code extra is replaced by abcd, so the server
		// refuses it.
		type(wrong, R.id.new_password, "654321");
		type(wrong, R.id.reset_password, "654321");
		wrong.findViewById(R.id.password_btn_nex).performClick();
		assertTrue(toast("验证码不正确"));

		ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class, in).setup().get();
		type(r, R.id.new_password, "654321");
		type(r, R.id.reset_password, "654321");
		r.findViewById(R.id.password_btn_nex).performClick();
		assertTrue(Loop.until(r::isFinishing));
		// Hands the reset's result back to LoginActivity as an activity result would be delivered.
		shadowOf(a).receiveResult(in, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());

		// The mobile field still holds u.mobile from earlier, so only the new password is typed.
		type(a, R.id.login_et_password, "654321");
		a.findViewById(R.id.login_btn_login).performClick();
		assertTrue(Loop.until(a::isFinishing));
		assertEquals(String.valueOf(u.id), BaseApplication.user.userId);
		// Each step of the flow is checked to have reached the server over TLS.
		assertTrue(StubServer.overTls.contains("getCode.do"));
		assertTrue(StubServer.overTls.contains("modifyPwd.do"));
		assertTrue(StubServer.overTls.contains("login.do"));
	}
}
