/*
 * Runs phone-number sign-up in two server steps. Tapping the validate text checks the number and
 * posts it to checkMobile.do; a state-1 reply stores the returned sessionId in
 * BaseApplication.user and starts a 60-second countdown on that text. Tapping register checks
 * phone, password, a four-character code and the nickname, then posts them to userRegister.do with
 * a JSESSIONID cookie built from that stored sessionId. The random-nickname link fills the
 * username field from the server. Every request goes through VolleyUtil tagged with this activity
 * and is cancelled in onStop.
 */
package com.ixlarex.sowearn.activity.user;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.user.utils.TimeCount;
import com.ixlarex.sowearn.dialog.ConfirmDialogFragment;
import com.ixlarex.sowearn.net.JsonObjectPostRequest;
import com.ixlarex.sowearn.net.VolleyUtil;
import com.ixlarex.sowearn.utils.ValidateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements
		ConfirmDialogFragment.ReturnListener, View.OnClickListener {

	// 申明控件
	private EditText txtPhone, txtCode, txtUsername, txtPassword, txtConfirm;
	private Button btnRegister;
	// 验证码
	private TextView tvValidate;
	// 随机生成昵称
	private TextView tvRandom;
	// 注册成功后，对话框消失时才关闭
	private boolean registered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// 初始化
		initViews();
		// 设置监听
		initEvents();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels everything queued with this activity as tag, so no reply is handled after the
		// screen stops, including a pending registration.
		VolleyUtil.getInstance(this).cancelAll4RQ(this);
	}

	/**
	 * 初始化
	 */
	protected void initViews() {
		txtPhone = (EditText) findViewById(R.id.register_et_phone);
		txtCode = (EditText) findViewById(R.id.register_et_code);
		txtUsername = (EditText) findViewById(R.id.register_et_username);
		btnRegister = (Button) findViewById(R.id.register_btn_register);
		tvValidate = (TextView) findViewById(R.id.register_tv_validate);
		tvRandom = (TextView) findViewById(R.id.register_tv_random);
		txtPassword = (EditText) findViewById(R.id.register_et_password);
		txtConfirm = (EditText) findViewById(R.id.register_et_confirm);

	}

	/**
	 * 监听事件
	 */
	protected void initEvents() {
		btnRegister.setOnClickListener(this);
		tvValidate.setOnClickListener(this);
		tvRandom.setOnClickListener(this);
		// 设置下划线
		tvRandom.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// 抗锯齿
		tvRandom.getPaint().setAntiAlias(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_tv_validate:// 验证
			requestServer();
			break;
		case R.id.register_tv_random:// 随机生成昵称
			randomUserName();
			break;
		case R.id.register_btn_register:// 注册
			requestRegister();
			break;

		default:
			break;
		}

	}

	/**
	 * 随机生成昵称
	 */
	private void randomUserName() {

		String url = "https://api.example//randNickname.do";
		// A null body makes this a GET; the reply's nickname replaces the username text, and a
		// reply without that key leaves the field unchanged.
		JsonObjectRequest objRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						try {
							txtUsername.setText(obj.getString("nickname"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are otherwise ignored, and the username field keeps its text.
						error.getMessage();

					}
				});
		VolleyUtil.getInstance(this).add2RQ(objRequest, this);
	}

	/**
	 * 填充是否正确的验证。
	 */
	public boolean validate() {
		// Only the phone number is checked: an empty number toasts and focuses the field, while a
		// nonempty one that fails ValidateUtil.validatePhone toasts without moving focus.
		boolean valid = false;
		// 得到手机号码。
		String mobile = txtPhone.getText().toString().trim();

		// 判断手机号码是否为空
		if (mobile.length() == 0) {
			Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
			txtPhone.requestFocus();
		} else if (!ValidateUtil.validatePhone(mobile)) {
			Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 密码验证
	 */
	public boolean validatePassword() {
		// The trimmed password needs at least six characters and must equal the trimmed
		// confirmation; for example, "abc123" with confirmation "abc124" passes the length check
		// but fails the match and focuses the confirmation field.
		boolean valid = false;
		// 获得密码
		String password = txtPassword.getText().toString().trim();
		String confirm = txtConfirm.getText().toString().trim();
		if (password.length() < 6) {
			Toast.makeText(this, "密码不能小于6位", Toast.LENGTH_SHORT).show();
		} else if (!password.equals(confirm)) {
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			txtConfirm.requestFocus();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 显示对话框
	 */
	private void showDialog(String text) {
		// The tag is null; dismissal reaches onReturn.
		ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(text,
				(byte) 0);
		dialog.show(getSupportFragmentManager(), null);
	}

	public void requestServer() {
		// Requesting a code needs only a valid phone number; password and nickname are checked
		// later in requestRegister.
		if (!validate())
			return;

		// 请求键值对。
		JSONObject jsonRequest = new JSONObject();
		try {
			String mobile = txtPhone.getText().toString().trim();
			jsonRequest.put("mobile", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 拼接完毕。
		String url = "https://api.example//checkMobile.do?" + Math.random();
		// Math.random() appended to the URL gives each call a distinct query string, such as
		// checkMobile.do?0.7315.
		JsonObjectPostRequest objectPostRequest = new JsonObjectPostRequest(url,
				jsonRequest, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						try {
							int code = obj.getInt("state");
							// State 1 lets the number proceed; any other state is reported as
							// already registered.
							if (code == 1) {
								// 保存会话id。
								BaseApplication.user.sessionId = obj.getString("sessionId");

								// 60000 ms in total with a 1000 ms tick, shown on tvValidate.
								TimeCount time = new TimeCount(60000, 1000,
										tvValidate);// 构造CountDownTimer对象
								time.start();// 开始计时
							} else {
								Toast.makeText(getApplicationContext(),
										"此号码已注册", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached after success, after a non-1 state and after a JSON error alike,
						// so the text never stays disabled once a reply arrives.
						tvValidate.setClickable(true);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						Toast.makeText(getApplicationContext(), "请检查网络",
								Toast.LENGTH_SHORT).show();
						tvValidate.setClickable(true);
					}
				});
		// Disabled before queuing so a second tap cannot send another check while this one is
		// pending; both listeners turn it back on.
		tvValidate.setClickable(false);// 防止重复提交

		VolleyUtil.getInstance(this).add2RQ(objectPostRequest, this);

	}

	/**
	 * Checks run in order and stop at the first failure: phone, the password pair, a code of
	 * exactly four characters ("123" and "12345" are both rejected), then a nonempty nickname.
	 */
	public void requestRegister() {
		// 验证
		if (!validate())
			return;
		// 判断密码
		if (!validatePassword())
			return;

		// 判断验证码
		String code = txtCode.getText().toString().trim();
		if (code.length() != 4) {
			Toast.makeText(this, "验证码不正确，请重新输入", Toast.LENGTH_SHORT).show();
			return;
		}
		// 用户名判断
		String username = txtUsername.getText().toString().trim();
		if (username.length() == 0) {
			Toast.makeText(getApplicationContext(), "请填写昵称！", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// 请求键值对。
		JSONObject jsonRequest = new JSONObject();

		String mobile = txtPhone.getText().toString().trim();
		try {

			jsonRequest.put("mobile", mobile);
			jsonRequest.put("code", code);
			jsonRequest.put("password", txtPassword.getText().toString().trim());
			jsonRequest.put("username", txtUsername.getText().toString().trim());
		} catch (JSONException e1) {
			// A JSON error aborts registration without any message.
			return;
		}

		// 拼接完毕。
		String url = "https://api.example//userRegister.do?" + Math.random();

		// Uses the same random query suffix as the check request.
		JsonObjectPostRequest objectPostRequest = new JsonObjectPostRequest(url,
				jsonRequest, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						try {
							// On state 1, only the mobile from the reply's user object is copied
							// into BaseApplication.user before saving; a reply lacking user or
							// mobile throws, is caught, and shows no dialog.
							if (obj.getInt("state") == 1) {
								// 服务器返回的用户信息赋值
								JSONObject jsonObject = obj
										.getJSONObject("user");
								BaseApplication.user.phone = jsonObject
										.getString("mobile");
								BaseApplication.user.save(RegisterActivity.this);
								// Set before the dialog is shown, so the later onReturn sees it.
								registered = true;
								showDialog("注册成功!");
								Toast.makeText(getApplicationContext(), "注册成功!",
										Toast.LENGTH_SHORT).show();
							} else {
								showDialog("注册失败!");
								Toast.makeText(getApplicationContext(), "注册失败!",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		// The cookie carries whatever sessionId BaseApplication.user holds, normally the one a
		// successful requestServer stored.
		objectPostRequest.setSendCookie("JSESSIONID="
				+ BaseApplication.user.sessionId);
		VolleyUtil.getInstance(this).add2RQ(objectPostRequest, this);
	}

	/**
	 * 对话框消失时
	 */
	@Override
	public void onReturn(Fragment fragment, boolean result) {
		// Called when a dialog returns; only after a successful registration does this close the
		// screen.
		if (registered) {
			finish();
		}
	}

}
