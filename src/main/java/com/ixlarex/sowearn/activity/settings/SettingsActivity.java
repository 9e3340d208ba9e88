/*
 * Settings screen whose rows either start another screen or act at once: password opens
 * ModifyPassword for a result and toasts on RESULT_OK, update runs the version check, and logout
 * clears and saves BaseApplication.user before finishing. The version check is a static helper
 * that needs only a Context, so the public checkUpdate(Context) can be called from elsewhere with
 * its prompts turned off.
 */
package com.ixlarex.sowearn.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.user.ModifyPassword;
import com.ixlarex.sowearn.api.GlobalConfig;
import com.ixlarex.sowearn.net.VolleyUtil;
import com.ixlarex.sowearn.services.UpdateService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置：修改密码、检查更新、退出登录（返回RESULT_OK）。
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

	// 修改密码界面的请求码
	private static final int MODIFY_PASSWORD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		View password = findViewById(R.id.settings_tv_password);
		View logout = findViewById(R.id.settings_btn_logout);
		password.setOnClickListener(this);
		logout.setOnClickListener(this);
		findViewById(R.id.settings_tv_update).setOnClickListener(this);
		// 未登录时没有密码可改，也无需退出
		if (!BaseApplication.user.isLogin()) {
			password.setVisibility(View.GONE);
			logout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Passes this activity to cancelAll4RQ when the screen stops; requests from checkUpdate
		// are queued with the same context through add2RQ.
		VolleyUtil.getInstance(this).cancelAll4RQ(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_tv_password:// 修改密码
			startActivityForResult(new Intent(this, ModifyPassword.class), MODIFY_PASSWORD);
			break;
		case R.id.settings_tv_update:// 检查更新
			checkUpdate(this, true);
			break;
		case R.id.settings_btn_logout:// 退出登录，清除保存的用户
			BaseApplication.user.logout();
			BaseApplication.user.save(this);
			// The caller gets RESULT_OK with an empty Intent as the sign that the user logged out.
			setResult(RESULT_OK, new Intent());
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MODIFY_PASSWORD && resultCode == RESULT_OK) {
			Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 启动时检查更新：有新版本就下载，否则不提示。只用传入的context，本Activity不必已创建。
	 */
	public void checkUpdate(Context context) {
		checkUpdate(context, false);
	}

	/**
	 * 向服务器要最新版本，比本应用的versionCode新时交给UpdateService下载。
	 *
	 * @param tell 已是最新版本或网络出错时是否提示
	 */
	private static void checkUpdate(final Context context, final boolean tell) {
		// The request body is null, so Volley's JsonObjectRequest sends it as a GET.
		String url = GlobalConfig.SERVER_ADDRESS + "checkVersion.do?";
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						try {
							// Compares against the installed versionCode; e.g. server versionCode
							// 12 with installed 11 starts a download, while 11 or lower only
							// toasts when tell is true.
							int current = context.getPackageManager()
									.getPackageInfo(context.getPackageName(), 0).versionCode;
							// A state other than 1 is treated like no update.
							if (obj.getInt("state") == 1 && obj.getInt("versionCode") > current) {
								Toast.makeText(context, "发现新版本" + obj.getString("versionName") + "，正在下载",
										Toast.LENGTH_SHORT).show();
								UpdateService.versionUpdate(context, obj.getString("url"),
										obj.getString("versionName"));
							} else if (tell) {
								Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException | PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (tell) {
							Toast.makeText(context, "请检查网络...", Toast.LENGTH_SHORT).show();
						}
					}
				});
		VolleyUtil.getInstance(context).add2RQ(request, context);
	}
}
