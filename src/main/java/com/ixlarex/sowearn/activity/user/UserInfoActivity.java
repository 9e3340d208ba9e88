/*
 * Profile editor: onCreate fills the name and gender from BaseApplication.user and the
 * introduction from the remark1 extra, and the save button sends all three through
 * LoginActivity.post to modifyUser.do. Only after the server accepts does it copy the name and
 * gender into the shared user and save it; the introduction is sent but not kept locally.
 */
package com.ixlarex.sowearn.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.domain.UserEntity;
import com.ixlarex.sowearn.net.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人资料：修改昵称、性别和个人简介（extra "remark1"），保存到服务器后返回RESULT_OK。
 */
public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {

	private EditText txtName, txtRemark;
	private RadioGroup rgGender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		txtName = (EditText) findViewById(R.id.userinfo_et_name);
		txtRemark = (EditText) findViewById(R.id.userinfo_et_remark);
		rgGender = (RadioGroup) findViewById(R.id.userinfo_rg_gender);
		txtName.setText(BaseApplication.user.username);
		txtRemark.setText(getIntent().getStringExtra("remark1"));
		((RadioButton) findViewById(BaseApplication.user.gender ? R.id.userinfo_rb_male
				: R.id.userinfo_rb_female)).setChecked(true);
		findViewById(R.id.userinfo_btn_save).setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		VolleyUtil.getInstance(this).cancelAll4RQ(this);
	}

	@Override
	public void onClick(View v) {
		// Values are read at click time and made final so the success callback stores exactly what
		// was sent.
		final String username = txtName.getText().toString().trim();
		final boolean male = rgGender.getCheckedRadioButtonId() == R.id.userinfo_rb_male;
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginId", BaseApplication.user.userId);
		map.put("username", username);
		map.put("gender", male ? "1" : "0");
		map.put("remark1", txtRemark.getText().toString().trim());
		LoginActivity.post(this, "modifyUser.do?", map, new LoginActivity.Success() {
			@Override
			public void onSuccess(JSONObject obj) {
				UserEntity user = BaseApplication.user;
				user.username = username;
				user.gender = male;
				user.save(UserInfoActivity.this);
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});
	}
}
