/*
 * Lets a signed-in user change their password. Tapping the modify button reads the old and new
 * fields and hands them to modifyPassword, which first runs validate(); the first failed check
 * shows a ConfirmDialogFragment. When all checks pass, a JSON body with the old password, the new
 * password and BaseApplication.user.userId goes out on the activity's own Volley queue. A reply
 * with state 1 returns RESULT_OK and closes the screen; any other state shows a toast and closes
 * it without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.ixlarex.sowearn.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.api.GlobalConfig;
import com.ixlarex.sowearn.dialog.ConfirmDialogFragment;
import com.ixlarex.sowearn.domain.UserEntity;
import com.ixlarex.sowearn.net.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码。
 */
public class ModifyPassword extends AppCompatActivity implements
		View.OnClickListener, ConfirmDialogFragment.ReturnListener {

	/**
	 * All three values are trimmed before use, so leading or trailing spaces never count toward
	 * the six-character minimum.
	 */
	private EditText txtConfirm, txtNew, txtOld;
	// 确认按钮
	private Button btnModify;
	private String pwd = null;
	private String rePwd = null;
	// 控制返回
	private boolean chk;
	private ConfirmDialogFragment dialog = null;
	private Context mContext;
	// Volley请求
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_password);
		// The queue belongs to this activity alone and is stopped in onDestroy.
		mRequestQueue = Volley.newRequestQueue(this);
		initViews();
		initEvents();

	}

	@Override
	protected void onStop() {
		super.onStop();
		VolleyUtil.getInstance(this).cancelAll4RQ(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRequestQueue.stop();
	}

	/*
	 * 初始化控件。
	 */
	protected void initViews() {
		txtConfirm = (EditText) findViewById(R.id.register_et_confirm_password);
		txtNew = (EditText) findViewById(R.id.register_et_new_password);
		txtOld = (EditText) findViewById(R.id.register_et_old_password);
		btnModify = (Button) findViewById(R.id.register_btn_password_modify);
		mContext = getApplicationContext();
		chk = false;
	}

	/**
	 * 设置监听事件。
	 */
	protected void initEvents() {
		// 设置子项的监听。

		btnModify.setOnClickListener(this);

	}

	/**
	 * Both arguments arrive from onClick already trimmed; validate() rereads the fields itself,
	 * and the confirmation field is only checked, never sent.
	 */
	protected void modifyPassword(String oldPassword, String password) {

		if (validate()) {

			// 请求URL。
			String REQUEST_URL = "modifyPassword.do?";

			// 请求键值对。
			String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
			// Its keys are oldPassword, loginId and password; because the resulting JSONObject
			// body is non-null, Volley's JsonObjectRequest sends it as a POST.
			Map<String, String> map = new HashMap<String, String>();

			map.put("oldPassword", oldPassword);

			map.put("loginId", BaseApplication.user.userId);
			map.put("password", password);
			JSONObject params = new JSONObject(map);
			// 拼接完毕。
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,
					params, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							// getInt throws if state is missing or not numeric; the catch then
							// shows a parse-error toast and, unlike the non-1 branch, keeps the
							// screen open.
							try {
								// 如果修改成功
								if (response.getInt("state") == 1) {

									// 初始化一个变量，保存id 密码
									UserEntity userInfo = new UserEntity();
									userInfo.setOldPassword(txtOld.getText()
											.toString().trim());

									userInfo.setUserId(BaseApplication.user.userId);
									
									// The empty Intent carries no data; the caller learns of
									// success only through RESULT_OK.
									setResult(RESULT_OK, new Intent());
									finish();

								} else {
									Toast.makeText(getApplicationContext(),
											"修改失败",
											Toast.LENGTH_SHORT).show();
									// A state other than 1 still closes the screen, so retrying
									// means reopening it.
									finish();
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

							// Network failures only toast, and the filled form stays for another
							// attempt.
							Toast.makeText(getApplicationContext(), "请检查网络...",
									Toast.LENGTH_SHORT).show();
						}
					});
			mRequestQueue.add(jsonObjectRequest);
		}

	}

	private void showDialog(String text) {
		// The dialog's tag is empty; its dismissal is reported to onReturn.
		dialog = ConfirmDialogFragment.newInstance(text, (byte) 0);
		dialog.show(getSupportFragmentManager(), "");
	}

	/**
	 * 填充是否正确的验证。
	 */
	public boolean validate() {
		// Checks run in a fixed order and stop at the first failure, which shows a dialog and
		// focuses that field: empty old password, then a new password under six characters
		// ("abc12" has 5 and is rejected), then a confirmation mismatch.
		boolean valid = false;
		// 得到EditText的信息。
		String oldPassword = txtOld.getText().toString().trim();
		String newPassword = txtNew.getText().toString().trim();
		String confirmPassword = txtConfirm.getText().toString().trim();
		// 判断旧密码是否为空
		if (oldPassword.length() == 0) {
			showDialog("旧密码不能为空");
			txtOld.requestFocus();
		} else if (newPassword.length() < 6) {
			showDialog("请输入6位及以上的密码");
			txtNew.requestFocus();
		} else if (!confirmPassword.equals(newPassword)) {
			showDialog("两次输入的密码不一致,请重新输入!");
			txtConfirm.requestFocus();
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	public void onReturn(Fragment fragment, boolean result) {
		if (this.chk) {
			finish();
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Reads the fields here, but the request is only sent if validate() passes inside
		// modifyPassword.
		case R.id.register_btn_password_modify:
			String oldPassword = txtOld.getText().toString().trim();
			String newPassword = txtNew.getText().toString().trim();
			modifyPassword(oldPassword, newPassword);
			break;
		}
	}

}
