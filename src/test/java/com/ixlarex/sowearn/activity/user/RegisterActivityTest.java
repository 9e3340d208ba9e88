/*
 * Robolectric tests of registration against the stub server. They walk the form through its local
 * checks (phone format, password match) and its server checks (number taken, wrong code). They
 * finish with a successful registration. A second test makes checkMobile.do fail and expects the
 * code button to be usable again. clickShows clicks a view and polls until the expected toast
 * appears.
 */
package com.ixlarex.sowearn.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixlarex.sowearn.AppRunner;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.Loop;
import com.ixlarex.sowearn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(AppRunner.class)
public class RegisterActivityTest {

	/**
	 * Set at the start of each test; field and clickShows read from it.
	 */
	private RegisterActivity a;

	private EditText field(int id) {
		return (EditText) a.findViewById(id);
	}

	private boolean clickShows(int id, String toast) {
		a.findViewById(id).performClick();
		return Loop.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registersAFreeNumberWithItsCodeAndRefusesTheRest() {
		String mobile = "13900000042";
		a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The random nickname is filled in asynchronously, hence the wait for a non-empty field.
		a.findViewById(R.id.register_tv_random).performClick();
		assertTrue(Loop.until(() -> field(R.id.register_et_username).length() > 0));
		String nickname = field(R.id.register_et_username).getText().toString();

		// Ten digits: refused by the format check.
		field(R.id.register_et_phone).setText("1390000004");
		assertTrue(clickShows(R.id.register_tv_validate, "手机号码格式不正确"));
		// A number that is already registered in the store.
		field(R.id.register_et_phone).setText("13800000001");
		assertTrue(clickShows(R.id.register_tv_validate, "此号码已注册"));
		field(R.id.register_et_phone).setText(mobile);
		a.findViewById(R.id.register_tv_validate).performClick();
		assertTrue(Loop.until(() -> StubServer.store().codes.containsKey(mobile)));

		field(R.id.register_et_password).setText("abcdef");
		field(R.id.register_et_confirm).setText("abcdeg");
		// The confirmation differs by one letter and the code is wrong; only the password mismatch
		// is reported first.
		field(R.id.register_et_code).setText("abcd");
		assertTrue(clickShows(R.id.register_btn_register, "两次输入的密码不一致"));
		field(R.id.register_et_confirm).setText("abcdef");
		// With matching passwords the wrong code reaches the server, which gives 注册失败! and a
		// dialog.
		assertTrue(clickShows(R.id.register_btn_register, "注册失败!"));
		// the failure dialog's 确定 leaves the form open for a corrected code
		assertTrue(Loop.until(() -> ShadowDialog.getLatestDialog() != null));
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		assertFalse(a.isFinishing());
		field(R.id.register_et_code).setText(StubServer.store().codes.get(mobile).code);
		assertTrue(clickShows(R.id.register_btn_register, "注册成功!"));
		// The server keeps the random nickname generated at the start.
		assertEquals(nickname, StubServer.store().byMobile(mobile).username);
		assertEquals(mobile, BaseApplication.user.phone);
		assertTrue(StubServer.overTls.contains("checkMobile.do"));
		assertTrue(StubServer.overTls.contains("userRegister.do"));
	}

	@Test
	public void aCodeCanBeAskedForAgainAfterANetworkError() throws Exception {
		a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		field(R.id.register_et_phone).setText("13900000043");
		// Marks the endpoint as down in the stub; finally restores it so later tests are not
		// affected.
		StubServer.down.add("checkMobile.do");
		try {
			assertTrue(clickShows(R.id.register_tv_validate, "请检查网络"));
		} finally {
			StubServer.down.remove("checkMobile.do");
		}
		// After the failure the code button must accept clicks again.
		assertTrue(a.findViewById(R.id.register_tv_validate).isClickable());
	}
}
