/*
 * One private request queue carries both calls, and both replies go through request() to show().
 * show() redraws the title, the picture, the options and the isVote flag from the returned vote
 * object. vote() decides locally before sending: a guest is sent to login, and a user already
 * marked as voted gets a Toast, so vote.do is sent only while isVote is false.
 */
package com.ixlarex.sowearn.activity.main.slide.debate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.user.LoginActivity;
import com.ixlarex.sowearn.api.GlobalConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one vote, picked by the newsId passed in the Intent: its title, picture and options with
 * their counts (searchVoteByKey.do). A logged-in user taps an option to vote, once (vote.do); the
 * reply carries the new counts. A guest is sent to the login screen.
 */
public class VoteActivity extends AppCompatActivity {

    /**
     * A queue of this activity's own, created in onCreate.
     */
    private RequestQueue mRequestQueue;
    //投票id
    private String newsId;
    private NetworkImageView image;
    private TextView title;
    private LinearLayout options;
    /**
     * True once this user has voted, from the last reply.
     */
    private boolean isVote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsId = getIntent().getStringExtra("newsId");
        setContentView(R.layout.activity_vote);
        image = (NetworkImageView) findViewById(R.id.vote_image);
        title = (TextView) findViewById(R.id.vote_title);
        options = (LinearLayout) findViewById(R.id.vote_options);
        mRequestQueue = Volley.newRequestQueue(this);

        Map<String, String> map = new HashMap<String, String>();
        map.put("newsId", newsId);
        // A guest is sent as loginId "0"; login is checked only when voting.
        map.put("loginId", BaseApplication.user.userId == null ? "0" : BaseApplication.user.userId);
        request("searchVoteByKey.do?", map);
    }

    //投票
    private void vote(String optionId) {
        // Login is judged by a null userId. The login screen opens without waiting for a result,
        // so the user taps again after signing in.
        if (BaseApplication.user.userId == null) {
            Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity.class));
        } else if (isVote) {
            Toast.makeText(getApplicationContext(), "你已经投过了喔！", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("newsId", newsId);
            map.put("loginId", BaseApplication.user.userId);
            map.put("optionId", optionId);
            request("vote.do?", map);
        }
    }

    /**
     * Both requests answer with the vote as it stands, which is then shown.
     */
    private void request(String path, Map<String, String> map) {
        mRequestQueue.add(new JsonObjectRequest(GlobalConfig.SERVER_ADDRESS + path, new JSONObject(map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // State 1 shows the vote. Any other state shows the server's info and
                            // keeps the screen as it was.
                            if (response.getInt("state") == 1) {
                                show(response.getJSONObject("vote"));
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

    private void show(JSONObject vote) throws JSONException {
        title.setText(vote.getString("title"));
        image.setImageUrl("http://app-host.example/" + vote.getString("url"), BaseApplication.defaultImageLoader);
        // 1 means voted; any other number means not yet.
        isVote = vote.getInt("isVote") == 1;
        // The user's chosen option id. getString throws if the field is absent, so the reply must
        // carry it even before voting.
        String mine = vote.getString("optionId");
        // Rows are rebuilt on every reply, so the counts after voting replace the old rows rather
        // than adding to them.
        options.removeAllViews();
        JSONArray optionList = vote.getJSONArray("optionList");
        for (int i = 0; i < optionList.length(); i++) {
            JSONObject o = optionList.getJSONObject(i);
            final String optionId = o.getString("optionId");
            View row = getLayoutInflater().inflate(R.layout.vote_option_item, options, false);
            TextView content = (TextView) row.findViewById(R.id.option_content);
            content.setText(o.getString("content"));
            // The option this user chose is shown in green.
            if (optionId.equals(mine)) {
                content.setTextColor(getResources().getColor(R.color.font_green));
            }
            ((TextView) row.findViewById(R.id.option_count)).setText(o.getInt("count") + "票");
            // Every row calls vote() with its own id; the login and already-voted checks happen
            // there.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vote(optionId);
                }
            });
            options.addView(row);
        }
    }
}
