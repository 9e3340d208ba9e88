/*
 * Vote-making screen: onCreate reads newsId, adds two option boxes and wires the add and release
 * buttons; release gathers the title and the non-empty options and, after its checks pass, posts
 * them to insertVote.do with the user's id. The option boxes are plain EditTexts added to the
 * options layout at run time, and release reads them back by index and casts each to EditText, so
 * that layout must hold only EditText children.
 */
package com.ixlarex.sowearn.activity.share.friends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.user.LoginActivity;
import com.ixlarex.sowearn.api.GlobalConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the user's own vote on the post named by the newsId passed in the Intent: a title and at
 * least two options that the user writes (insertVote.do, options joined by "|"). It starts with
 * two option boxes; "添加选项" adds one more.
 */
public class PersonalVoteActivity extends AppCompatActivity {

	/**
	 * Read once in onCreate and sent unchanged as the vote's newsId.
	 */
	private String newsId;
	private EditText title;
	private LinearLayout options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newsId = getIntent().getStringExtra("newsId");
		setContentView(R.layout.activity_personal_vote);
		title = (EditText) findViewById(R.id.vote_title);
		options = (LinearLayout) findViewById(R.id.vote_options);
		addOption();
		addOption();
		findViewById(R.id.add_option).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addOption();
			}
		});
		findViewById(R.id.vote_release).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				release();
			}
		});
	}

	private void addOption() {
		EditText option = new EditText(this);
		// The hint is numbered from the current child count, so the third box added reads 选项3.
		option.setHint("选项" + (options.getChildCount() + 1));
		options.addView(option);
	}

	//发布投票
	private void release() {
		String text = title.getText().toString().trim();
		// Empty boxes are skipped; "|" separates the options on the way.
		StringBuilder joined = new StringBuilder();
		// Counts only the non-empty options; it also decides whether a separator goes before the
		// next one.
		int count = 0;
		for (int i = 0; i < options.getChildCount(); i++) {
			String option = ((EditText) options.getChildAt(i)).getText().toString().trim();
			if (option.length() > 0) {
				// For boxes holding "A", "" and "B" this builds "A|B" with count 2, which passes
				// the two-option check.
				joined.append(count++ == 0 ? "" : "|").append(option);
			}
		}
		// Login is checked first, so a logged-out user is sent to LoginActivity before any check
		// on the title or options.
		if (BaseApplication.user.userId == null) {
			Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class));
		} else if (text.length() == 0) {
			Toast.makeText(getApplicationContext(), "请输入投票标题", Toast.LENGTH_SHORT).show();
		} else if (count < 2) {
			Toast.makeText(getApplicationContext(), "请至少填写两个选项", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("loginId", BaseApplication.user.userId);
			map.put("newsId", newsId);
			map.put("title", text);
			map.put("options", joined.toString());
			// A new request queue is built on each release tap; the non-null JSON body makes this
			// a POST.
			Volley.newRequestQueue(this).add(new JsonObjectRequest(GlobalConfig.SERVER_ADDRESS + "insertVote.do?",
					new JSONObject(map), new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if (response.getInt("state") == 1) {
									Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
									// Only a state of 1 closes the screen; otherwise the server's
									// info text is shown and the inputs stay for another try.
									finish();
								} else {
									Toast.makeText(getApplicationContext(), response.getString("info"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), "解析出错", Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(getApplicationContext(), "请检查网络...", Toast.LENGTH_SHORT).show();
						}
					}));
		}
	}
}
