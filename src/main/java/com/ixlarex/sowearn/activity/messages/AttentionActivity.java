/*
 * Shows a paged list of users for the user id in the launching intent, titled 粉丝, or 通知 when an
 * "sms" extra is present. onCreate wires the app-bar views and requests page 1. The recycler's
 * load-more callback asks for the next page, and pull-to-refresh starts again from page 1. Each
 * parsed response fills mjson, appends it to list, goes to information() to build or extend the
 * adapter, and then triggers updateUserNotice. Paging stops after a page of fewer than 20 rows,
 * and a tapped row is looked up in list to open that user's home.
 */
package com.ixlarex.sowearn.activity.messages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.ixlarex.sowearn.activity.home.MyHome;
import com.ixlarex.sowearn.api.GlobalConfig;
import com.ixlarex.sowearn.domain.UserDos;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttentionActivity extends AppCompatActivity implements AttentionListAdapter.OnItemClickListener{
    /**
     * Read once from the "userId" extra and sent with every page request.
     */
    private String userId;
    private TextView bar_title; //粉丝、通知
    /**
     * More-pages flag: getJsonMessage sends nothing while it is false; a short page sets it false
     * and refresh sets it true again.
     */
    private boolean data = true;
    private static final String FACE_URL = "FACE_URL";
    private static final String USER_NAME = "USER_NAME";
    private static final String TIME_OUT = "TIME_OUT";
    private static final String FRIEND_GAZE = "FRIEND_GAZE";
    private UltimateRecyclerView recyclerView;
    private AttentionListAdapter attentionListAdapter;
    private RequestQueue mRequestQueue;
    /**
     * Only the most recently parsed page; the adapter built for page 1 keeps that first list
     * object, so rows inserted later land in it rather than in a later mjson.
     */
    private List<UserDos> mjson = null;
    /**
     * Every loaded row in arrival order, mirroring the adapter's rows so onClick can index it by
     * adapter position.
     */
    private List<UserDos> list = null;
    /**
     * Page last asked for, starting at 1; load-more raises it before the request and a network
     * error lowers it again, so a failed page 2 leaves it at 1 and the next load-more retries page
     * 2.
     */
    private int num = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readUserId();
        setContentView(R.layout.activity_attention_);
        // Runs after setContentView so the views exist, and before any response, because
        // information() reads the title set here.
        finId();
        mRequestQueue = Volley.newRequestQueue(this);
        list = new ArrayList<>();
        // Volley delivers responses on the main thread, so this response cannot arrive before the
        // layout manager and listeners below are in place.
        getJsonMessage(1,userId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.enableLoadmore();

        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                num++;
                getJsonMessage(num,userId);
            }
        });
        recyclerView.setRefreshing(true);
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                data = true;
                list = null;
                Refresh = true;
                num =1;
                // A fresh empty list drops the rows of earlier pages; the new page 1 then rebuilds
                // the adapter in information().
                list = new ArrayList<>();
                // Page requests are tagged with this activity, so any still in flight are dropped
                // and cannot append old rows to the new list; notice updates carry no tag and keep
                // running.
                mRequestQueue.cancelAll(AttentionActivity.this);
                getJsonMessage(1,userId);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue belongs to this activity, made in onCreate, and its dispatchers stop when the
        // activity is destroyed.
        mRequestQueue.stop();
    }

    private void readUserId() {
        Intent in = getIntent();
        userId = in.getStringExtra("userId");
    }

    private Bitmap bitmap(String imgUrl, ImageView itemImg) {
        ((NetworkImageView) itemImg).setImageUrl("http://img.example/" +imgUrl, BaseApplication.defaultImageLoader);
        return null;
    }

    private void finId() {
        recyclerView = (UltimateRecyclerView)findViewById(R.id.concerned_list);
        // The title view lives inside the fragment with id appbar, not directly in the activity
        // layout.
        bar_title=(TextView)getSupportFragmentManager().findFragmentById(R.id.appbar).getView().findViewById(R.id.bar_title);
        String sms = getIntent().getStringExtra("sms");
        // The "sms" extra only chooses the title, but information() later compares the title text,
        // so the title also picks the adapter's display mode.
        if (sms == null){
            bar_title.setText("粉丝");
        }else {
            bar_title.setText("通知");
        }
        Fragment fs=getSupportFragmentManager().findFragmentById(R.id.appbar);
        ImageButton btn_back=(ImageButton)fs.getView().findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回上一层界面
                Intent in = getIntent();
                // The launching intent goes back as the result data.
                AttentionActivity.this.setResult(RESULT_OK, in);
                AttentionActivity.this.finish();
            }
        });
    }

    private void information(int index){
        // A page-1 response, or no adapter yet, builds a new adapter around the current mjson; any
        // other page is appended at the end, so with 20 rows shown a second page of 20 fills
        // positions 20 to 39.
        if(recyclerView.getAdapter()== null || index == 1){
            int p = 0;
            // With the title 通知 the adapter gets mode 1 and shows a fixed line instead of each
            // user's remark.
            if (bar_title.getText().equals("通知")){
                p = 1;
            }
            attentionListAdapter = new AttentionListAdapter(mjson,this, p);
            attentionListAdapter.setOnItemClickListener(this);
            recyclerView.setAdapter(attentionListAdapter);
            Refresh = false;
        }else {
            for (UserDos news : mjson) {
                attentionListAdapter.insert(news, attentionListAdapter.getAdapterItemCount());
            }
        }
    }

    /**
     * Posts type "3" with the login id; state 1 needs nothing more, any other state shows the
     * server's "info" text and closes this screen, and a bad response only shows a toast.
     */
    private void updateUserNotice(){
        String REQUEST_URL = "updateUserNotice.do?";
        String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
        Map<String, String> map = new HashMap<>();
        map.put("type", "3");
        // Sends "0" when the logged-in user has no id.
        map.put("loginId", BaseApplication.user.userId == null ? "0" : BaseApplication.user.userId);
        JSONObject params = new JSONObject(map);
        mRequestQueue.add(new JsonObjectRequest(url,params,
                new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("state") == 1){

                            }else {
                                Toast.makeText(getApplicationContext(),response.getString("info"),Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"解析出错",Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(),"请检查网络...",Toast.LENGTH_SHORT).show();
                    }
                }));
    }
    private boolean Refresh = false;
    /**
     * Asks for one page of at most 20 users, with index as the page number; it does nothing once
     * data is false, until refresh sets it true again.
     */
    private void getJsonMessage(final int num, String userId) {
        if (data) {
            String REQUEST_URL = "searchFriend.do?";
            String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
            Map<String, String> map = new HashMap<>();
            map.put("loginId", BaseApplication.user.getUserId());
            map.put("userId", userId);
            map.put("index", num+"");
            map.put("showCount", "20");
            map.put("state","1");
            JSONObject params = new JSONObject(map);
            mRequestQueue.add(new JsonObjectRequest(url, params,
                    new Response.Listener<JSONObject>() {
                        public void onResponse(JSONObject response) {
                            try {
                                // Rows are handled only when state is 1; any other state is
                                // ignored without a message.
                                if (response.getInt("state") == 1) {
                                    mjson = new ArrayList<>();
                                    JSONArray userList = response.getJSONArray("userList");
                                    // A page shorter than 20 is taken as the last: 13 rows sets
                                    // data false, and later load-more calls send nothing.
                                    if (userList.length() < 20){
                                        data = false;
                                    }
                                    // getString throws on a missing key, which jumps to the catch
                                    // before list or the adapter see this page.
                                    for (int i = 0; i < userList.length(); i++) {
                                        JSONObject u = userList.getJSONObject(i);
                                        UserDos us = new UserDos();
                                        us.setIsAttention(u.getString("isAttention"));
                                        us.setIsFriend(u.getString("isFriend"));
                                        us.setUsername(u.getString("username"));
                                        us.setFaceUrl(u.getString("faceUrl"));
                                        us.setUserId(u.getString("userId"));
                                        us.setMobile(u.getString("mobile"));
                                        us.setLoginName(u.getString("loginName"));
                                        // A null remark1 and an empty one both get the same
                                        // placeholder text.
                                        if (!u.isNull("remark1")) {
                                            if (!u.getString("remark1").equals(""))
                                                us.setRemark1(u.getString("remark1"));
                                            else{
                                                us.setRemark1("这个人很懒什么都没有留下");
                                            }
                                        }else{
                                            us.setRemark1("这个人很懒什么都没有留下");
                                        }
                                        mjson.add(us);
                                    }
                                    // Only a page parsed to its end joins list, in the same
                                    // order, so adapter positions match indexes in list.
                                    list.addAll(mjson);
                                    // Uses the page number this request was sent with, not the
                                    // field, so a page-1 response rebuilds the adapter even if num
                                    // has moved on.
                                    information(num);
                                    updateUserNotice();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "解析出错...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Lowers the field num, not this request's parameter, undoing the
                            // increment made by load-more.
                            AttentionActivity.this.num--;
                            Toast.makeText(getApplicationContext(), "请检查网络...", Toast.LENGTH_SHORT).show();
                        }
                    })).setTag(this);

        }
    }


    @Override
    public void onClick(int position) {
        Intent in = new Intent(this, MyHome.class);
        in.putExtra("userId",list.get(position).getUserId());
        in.putExtra("userFaceUrl", list.get(position).getFaceUrl());
        startActivity(in);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret=false;
        //监听返回按钮
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent in = getIntent();
            AttentionActivity.this.setResult(RESULT_OK, in);
            AttentionActivity.this.finish();
            ret = true;
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
