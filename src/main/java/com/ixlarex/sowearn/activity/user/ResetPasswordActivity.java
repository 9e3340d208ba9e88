/*
 * Sets a new password for a phone number. The verification code and mobile arrive as Intent
 * extras, and the user types the new password twice. Once the password passes RegularVerification
 * and both entries match, the code, password and mobile are posted to modifyPwd.do with the
 * session cookie. A state-1 reply returns RESULT_OK and finishes; otherwise the server's info text
 * is toasted and the screen stays open. Requests use a queue owned by this activity and stopped in
 * onDestroy.
 */
package com.ixlarex.sowearn.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.api.GlobalConfig;
import com.ixlarex.sowearn.dialog.ConfirmDialogFragment;
import com.ixlarex.sowearn.net.JsonObjectPostRequest;
import com.ixlarex.sowearn.regular.RegularVerification;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity implements
		View.OnClickListener {
	private Button ok;
	private EditText password, reset;
	private String code, mobile;

	// Volley请求
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Only fills the code and mobile fields, so calling it before setContentView touches no
		// views.
		getMessage();

		setContentView(R.layout.activity_reset_password);
		mRequestQueue = Volley.newRequestQueue(this);

		finId();

		ok.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRequestQueue.stop();
	}

	/** 获得传递过来的信息。 */
	private void getMessage() {
		Intent in = getIntent();
		// Either extra may be null; onClick then refuses to send.
		code = in.getStringExtra("code");
		mobile = in.getStringExtra("mobile");
	}

	/** 查找资源。 */
	private void finId() {
		ok = (Button) findViewById(R.id.password_btn_nex);
		password = (EditText) findViewById(R.id.new_password);
		reset = (EditText) findViewById(R.id.reset_password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_btn_nex:
			String mPassword = password.getText().toString().trim();
			String mReset = reset.getText().toString().trim();
			// 判断密码格式是否正确
			boolean mp = RegularVerification.TextVerification(null, null, null,
					mPassword, null);

			// The password is the only non-null argument to TextVerification; a false result shows
			// a dialog before the two entries are compared.
			if (mp) {
				if (mPassword.equals(mReset)) {
					String code = this.code;
					// code和mobile来自传入的Intent
					if (code == null || mobile == null) {
						// Returns silently when either extra is missing.
						return;
					}
					setModifyPwd(code, mPassword, mobile);
				} else {
					showDialog("密码不一致");
				}
			} else {
				showDialog("密码类型错误");
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 重置密码。
	 */
	private void setModifyPwd(String mVC, String mPwd, String mMobile) {

		// 请求URL。
		String REQUEST_URL = "modifyPwd.do?";

		// 请求键值对。
		String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
		// Its keys are code, password and mobile, sent as a JSON POST body.
		Map<String, String> map = new HashMap<String, String>();

		map.put("code", mVC);
		map.put("password", mPwd);
		map.put("mobile", mMobile);

		JSONObject params = new JSONObject(map);
		// 拼接完毕。
		JsonObjectPostRequest objectPostRequest = new JsonObjectPostRequest(
				url, params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {
							// 如果成功
							if (response.getInt("state") == 1) {
								Toast.makeText(getApplicationContext(),
										"密码重置成功", Toast.LENGTH_SHORT).show();
								// 返回上一个界面
								setResult(RESULT_OK, new Intent());
								// Closes after RESULT_OK is set, so the previous screen receives
								// that result.
								finish();
							} else {
								// The server's info string is shown; if info is absent, getString
								// throws and the catch shows a parse-error toast instead.
								Toast.makeText(getApplicationContext(),
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {

							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "解析出错",
									Toast.LENGTH_SHORT).show();
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						Toast.makeText(getApplicationContext(), "请检查网络...",
								Toast.LENGTH_SHORT).show();
					}
				});
		// 添加cookie
		objectPostRequest.setSendCookie("JSESSIONID="
				+ BaseApplication.user.sessionId);

		// Sent with JSESSIONID taken from BaseApplication.user.sessionId, the same field
		// RegisterActivity fills after a phone check.
		mRequestQueue.add(objectPostRequest);

	}

	/**
	 * 显示对话框。
	 */
	public void showDialog(String text) {
		// This activity does not implement ConfirmDialogFragment.ReturnListener, and no code here
		// closes the screen when a dialog is dismissed.
		ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(text,
				(byte) 0);
		dialog.show(getSupportFragmentManager(), "");
	}

}
