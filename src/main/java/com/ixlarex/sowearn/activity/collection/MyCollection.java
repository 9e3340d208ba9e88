/*
 * Lists the logged-in user's favorite news from searchFavorite.do, 20 per page. load(1) runs on
 * every resume and on pull-to-refresh, and it replaces the list. Scrolling to the end asks for
 * page num + 1 only when every page so far came back full. A successful reply appends the rows and
 * moves num forward. The list, the adapter and num are shared by all of these callbacks, and
 * tapping a row opens DetailActivity with that news id.
 */
package com.ixlarex.sowearn.activity.collection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.detail.DetailActivity;
import com.ixlarex.sowearn.activity.search.SearchNewsAdapter;
import com.ixlarex.sowearn.api.GlobalConfig;
import com.ixlarex.sowearn.domain.NewsDo;
import com.ixlarex.sowearn.net.VolleyUtil;
import com.ixlarex.sowearn.utils.JsonUtil;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏: 登录用户收藏的新闻, 最近收藏的在前, 点一条打开详情.
 * 每次回到这个界面都重新加载第一页, 在详情里取消收藏的就不再显示.
 */
public class MyCollection extends AppCompatActivity implements SearchNewsAdapter.OnItemClickListener {

    /**
     * Sent as showCount and also used to judge whether the last page was full, so the two uses
     * stay in step.
     */
    private static final int PAGE = 20;
    private UltimateRecyclerView recyclerView;
    private SearchNewsAdapter adapter;
    private List<NewsDo> list = new ArrayList<>();
    /**
     * 已经加载的页数
     */
    private int num = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 只有一个列表的布局(标题在ActionBar上)
        setContentView(R.layout.activity_assess);
        recyclerView = (UltimateRecyclerView) findViewById(R.id.concerned_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchNewsAdapter(list, this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.enableLoadmore();
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // 上一页是满的才可能还有下一页
                if (list.size() == num * PAGE) {
                    load(num + 1);
                }
            }
        });
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so this is the first load as well as the reload after
        // coming back from a detail screen.
        load(1);
    }

    /**
     * 加载一页收藏, 第一页替换列表, 以后的页追加
     */
    private void load(final int index) {
        String url = GlobalConfig.SERVER_ADDRESS + "searchFavorite.do?";
        Map<String, String> map = new HashMap<>();
        map.put("loginId", BaseApplication.user.userId);
        map.put("index", index + "");
        map.put("showCount", PAGE + "");
        JsonObjectRequest request = new JsonObjectRequest(url, new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The spinner is stopped before parsing, so it also stops when the reply reports
                // an error or cannot be parsed.
                recyclerView.setRefreshing(false);
                try {
                    // Any state other than 1 shows the server's info text and leaves both the list
                    // and num untouched.
                    if (response.getInt("state") != 1) {
                        Toast.makeText(getApplicationContext(), response.getString("info"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    List<NewsDo> page = JsonUtil.toList(response.getJSONArray("newsList"), NewsDo.class);
                    if (index == 1) {
                        list.clear();
                    }
                    list.addAll(page);
                    // num moves only after a page arrives, so a failed page is asked for again on
                    // the next scroll.
                    num = index;
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                recyclerView.setRefreshing(false);
                Toast.makeText(getApplicationContext(), "请检查网络...", Toast.LENGTH_SHORT).show();
            }
        });
        // Tagged with this activity so that onDestroy can cancel whatever is still pending.
        VolleyUtil.getInstance(this).add2RQ(request, this);
    }

    @Override
    public void onClick(int position, int type, int id) {
        Intent in = new Intent(this, DetailActivity.class);
        in.putExtra("NewsId", list.get(position).getNewsId().toString());
        startActivity(in);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VolleyUtil.getInstance(this).cancelAll4RQ(this);
    }
}
