/*
 * Login screen that also hosts the forgotten-password flow: login posts the mobile and password
 * and, on success, copies the returned user into BaseApplication.user and saves it; the forget
 * link reveals a reset row where the user requests a code and then moves to ResetPasswordActivity.
 * Every request goes through the static post helper, which unwraps the server's state and info
 * fields and is also used by UserInfoActivity. The code request stores the returned sessionId in
 * BaseApplication.user before the reset step.
 */
package com.ixlarex.sowearn.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.user.utils.TimeCount;
import com.ixlarex.sowearn.api.GlobalConfig;
import com.ixlarex.sowearn.domain.UserEntity;
import com.ixlarex.sowearn.net.VolleyUtil;
import com.ixlarex.sowearn.utils.ValidateUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：手机号和密码登录成功后保存用户并返回RESULT_OK；可去注册，或给手机号发验证码后重置密码。
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

	// 重置密码界面的请求码
	private static final int RESET_PASSWORD = 1;

	private EditText txtMobile, txtPassword, txtCode;
	// 获取验证码
	private TextView tvCode;
	// 忘记密码一栏
	private View llReset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		txtMobile = (EditText) findViewById(R.id.login_et_mobile);
		txtPassword = (EditText) findViewById(R.id.login_et_password);
		txtCode = (EditText) findViewById(R.id.login_et_code);
		tvCode = (TextView) findViewById(R.id.login_tv_code);
		llReset = findViewById(R.id.login_ll_reset);
		tvCode.setOnClickListener(this);
		findViewById(R.id.login_btn_login).setOnClickListener(this);
		findViewById(R.id.login_btn_next).setOnClickListener(this);
		findViewById(R.id.login_tv_register).setOnClickListener(this);
		findViewById(R.id.login_tv_forget).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册成功后带上刚注册的号码
		if (txtMobile.length() == 0 && BaseApplication.user.phone != null) {
			txtMobile.setText(BaseApplication.user.phone);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		VolleyUtil.getInstance(this).cancelAll4RQ(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login:// 登录
			login();
			break;
		case R.id.login_tv_register:// 注册
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.login_tv_forget:// 忘记密码
			llReset.setVisibility(View.VISIBLE);
			break;
		case R.id.login_tv_code:// 获取验证码
			requestCode();
			break;
		case R.id.login_btn_next:// 去重置密码
			String code = txtCode.getText().toString().trim();
			// Only the code's length, four characters, is checked here; the mobile number passed
			// on is taken as typed, without the format check requestCode applies.
			if (code.length() != 4) {
				Toast.makeText(this, "验证码不正确，请重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent in = new Intent(this, ResetPasswordActivity.class);
			in.putExtra("code", code);
			in.putExtra("mobile", txtMobile.getText().toString().trim());
			startActivityForResult(in, RESET_PASSWORD);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 密码已重置，用新密码登录
		if (requestCode == RESET_PASSWORD && resultCode == RESULT_OK) {
			// Hides the reset row and clears the code and old password so the user can type the
			// new one.
			llReset.setVisibility(View.GONE);
			txtCode.setText("");
			txtPassword.setText("");
			txtPassword.requestFocus();
		}
	}

	/**
	 * 登录：成功后填好并保存当前用户。
	 */
	private void login() {
		String mobile = txtMobile.getText().toString().trim();
		String password = txtPassword.getText().toString().trim();
		// The password is trimmed like the mobile, so one made only of spaces counts as empty.
		if (mobile.length() == 0) {
			Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
			txtMobile.requestFocus();
			return;
		}
		if (password.length() == 0) {
			Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
			txtPassword.requestFocus();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		map.put("password", password);
		post(this, "login.do?", map, new Success() {
			@Override
			public void onSuccess(JSONObject obj) throws JSONException {
				JSONObject u = obj.getJSONObject("user");
				UserEntity user = BaseApplication.user;
				user.userId = u.getString("userId");
				user.username = u.getString("username");
				user.faceUrl = u.getString("faceUrl");
				user.phone = u.getString("mobile");
				user.loginName = user.phone;
				// Gender is stored as a boolean: "1" gives true, any other value false.
				user.gender = u.getString("gender").equals("1");
				// Saving happens before the result is set, so the stored user is already filled
				// when the caller sees RESULT_OK.
				user.save(LoginActivity.this);
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});
	}

	/**
	 * 找回密码：给已注册的号码发验证码，并保存会话id。
	 */
	private void requestCode() {
		String mobile = txtMobile.getText().toString().trim();
		// Unlike login, the code request validates the number's format with ValidateUtil before
		// sending.
		if (!ValidateUtil.validatePhone(mobile)) {
			Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
			txtMobile.requestFocus();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		post(this, "getCode.do?", map, new Success() {
			@Override
			public void onSuccess(JSONObject obj) throws JSONException {
				BaseApplication.user.sessionId = obj.getString("sessionId");
				// Starts a TimeCount on tvCode with 60000 and 1000 only after the server accepted
				// the request.
				new TimeCount(60000, 1000, tvCode).start();
			}
		});
	}

	/**
	 * 请求成功（state为1）时的处理。
	 */
	interface Success {
		/**
		 * May throw JSONException; post catches it and shows the same parse-error toast as for a
		 * malformed reply.
		 */
		void onSuccess(JSONObject obj) throws JSONException;
	}

	/**
	 * 发请求：state为1时交给success，否则提示服务器的info。
	 */
	static void post(final Activity activity, String path, Map<String, String> map, final Success success) {
		// Toasts use the application context, so they can still show after the activity has
		// finished.
		final Context context = activity.getApplicationContext();
		// The map becomes the JSON body, making this a POST to SERVER_ADDRESS plus path.
		JsonObjectRequest request = new JsonObjectRequest(GlobalConfig.SERVER_ADDRESS + path, new JSONObject(map),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						try {
							if (obj.getInt("state") == 1) {
								success.onSuccess(obj);
							} else {
								Toast.makeText(context, obj.getString("info"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "解析出错", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, "请检查网络...", Toast.LENGTH_SHORT).show();
					}
				});
		// The request is queued with the activity, the same object each caller hands to
		// cancelAll4RQ in its onStop.
		VolleyUtil.getInstance(activity).add2RQ(request, activity);
	}
}
