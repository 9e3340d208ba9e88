/*
 * Shows the signed-in user's "顶" (like) notices as a paged list and opens the related screen when
 * a row is tapped. `getJsonMessage` posts a page request through a Volley queue. Its response
 * parses each praise record into `list` and appends the page to `mjson`. `information` then either
 * builds a new `LikeMessListAdapter` or appends the page to the existing one, and
 * `updateUserNotice` tells the server the notices were seen. Load-more raises the page number
 * `num`; pull-to-refresh resets `num`, `data`, `mjson` and the adapter. Click positions from the
 * adapter are looked up in `mjson`, so both must grow page by page in the same order.
 */
package com.ixlarex.sowearn.activity.messages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.detail.DetailActivity;
import com.ixlarex.sowearn.activity.home.MyHome;
import com.ixlarex.sowearn.activity.main.slide.debate.DebateActivity;
import com.ixlarex.sowearn.activity.main.slide.debate.VoteActivity;
import com.ixlarex.sowearn.api.GlobalConfig;
import com.ixlarex.sowearn.domain.UserDos;
import com.ixlarex.sowearn.domain.newsVo;
import com.ixlarex.sowearn.domain.praiseListDo;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 顶（赞）消息页面
 */
public class LikeMessActivity extends AppCompatActivity implements LikeMessListAdapter.OnItemClickListener {

    private RequestQueue mRequestQueue;//网络请求对象
    private LikeMessListAdapter likeMessListAdapter;//展示赞适配器

    /**
     * Cleared when a page returns fewer than 20 items; while false, getJsonMessage sends nothing
     * until a pull-to-refresh sets it again.
     */
    private boolean data = true;//是否有数据开关
    private UltimateRecyclerView recyclerView;//recyclerView
    private List<praiseListDo> list = null;//赞数据传输
    private List<praiseListDo> mjson = null;//赞数据集合
    int num = 1;//数据刷新次数
    private boolean Refresh = false;//下拉刷新开关

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no further queued page or notice requests run once the
        // screen is gone.
        mRequestQueue.stop();
    }

    /**
     * 初始化界面、列表和首次请求
     */
    private void init() {
        setContentView(R.layout.activity_attention_);
        finId();
        //初始化网络请求框架
        mRequestQueue = Volley.newRequestQueue(this);
        mjson = new ArrayList<>();
        // The first page is requested before the layout manager and adapter are attached; Volley
        // delivers the response later on the main thread, so `information` always finds the list
        // view fully set up.
        getJsonMessage(num);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.enableLoadmore();
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // `num` is the 1-based page index sent as "index"; each load-more asks for the
                // next page, e.g. after pages 1 and 2 it sends 3.
                num += 1;
                getJsonMessage(num);
            }
        });
        recyclerView.setRefreshing(true);
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over: it reopens loading, restarts at page 1 with an empty
                // `mjson`, and sets `Refresh` so the next response replaces the adapter instead of
                // appending.
                data = true;
                list = null;
                mjson = null;
                num = 1;
                Refresh = true;
                mjson = new ArrayList<>();
                // Drops every request tagged with this activity (page requests only), so a
                // response to an older page cannot be appended after the reset.
                mRequestQueue.cancelAll(LikeMessActivity.this);
                getJsonMessage(num);
            }
        });
    }

    private void setMessage() {
        information();
    }

    /**
     * id
     */
    private void finId() {

        recyclerView = (UltimateRecyclerView) findViewById(R.id.concerned_list);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.appbar);
        // Relies on the `appbar` fragment having its view created by the time `setContentView`
        // returns; the title and back button both live in that fragment's layout.
        TextView bar_title = (TextView) fragment.getView().findViewById(R.id.bar_title);
        bar_title.setText("顶");

        Fragment fragments = getSupportFragmentManager().findFragmentById(R.id.appbar);
        //toolbar按钮返回点击
        ImageButton imageButton = (ImageButton) fragments.getView().findViewById(R.id.btn_back);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = getIntent();
                // The launching intent is returned as the result.
                setResult(RESULT_OK, in);
                finish();
            }
        });
    }

    /**
     * 显示赞信息：首次或刷新时新建适配器，否则追加数据
     */
    private void information() {
        // A new adapter is built with the current page's list when there is none yet or a refresh
        // just happened. That list object then becomes the adapter's backing list, and later pages
        // are inserted into it.
        if (recyclerView.getAdapter() == null || Refresh == true) {
            likeMessListAdapter = new LikeMessListAdapter(list, this);
            likeMessListAdapter.setOnItemClickListener( this);
            recyclerView.setAdapter(likeMessListAdapter);
            // Clearing the flag here makes every later page of the same session take the append
            // branch.
            Refresh = false;
        } else {
            // Each item is inserted at the current end (`getAdapterItemCount`), so a 20-item
            // adapter receives the next page at positions 20, 21, and so on, matching the indices
            // the same items get in `mjson`.
            for (praiseListDo news : list)
                likeMessListAdapter.insert(news, likeMessListAdapter.getAdapterItemCount());
        }
    }

    /**
     * 间接和网络交互获取数据
     */
    private void getJsonMessage(int num) {
        // When the last page has already arrived, load-more calls do nothing, but `num` was still
        // incremented by the caller.
        if (data) {
            String REQUEST_URL = "searchPraiseNotice.do?";
            String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
            Map<String, String> map = new HashMap<String, String>();
            // A missing user id is sent as "0" rather than omitted.
            map.put("loginId", BaseApplication.user.userId == null ? "0" : BaseApplication.user.userId);
            map.put("index", num + "");
            // The page size of 20 must match the `< 20` check below that detects the last page.
            map.put("showCount", "20");
            JSONObject params = new JSONObject(map);
            JsonObjectRequest request = new JsonObjectRequest(url, params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                int stat = response.getInt("state");

                                if (stat == 1) {
                                    JSONArray jsonArray = response.getJSONArray("praiseList");
                                    // A short page marks the end: 20 items keeps loading open, 7
                                    // items closes it.
                                    if (jsonArray.length() < 20) {
                                        data = false;
                                    }
                                    list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jp = jsonArray.getJSONObject(i);
                                        praiseListDo pd = new praiseListDo();
                                        pd.setType(jp.getString("type"));
                                        pd.setCreateTime(jp.getString("createTime"));
                                        pd.setNewsId(jp.getString("newsId"));
                                        pd.setTimeStamp(jp.getString("timeStamp"));
                                        pd.setUserId(jp.getString("userId"));
                                        pd.setCreateStamp(jp.getString("createStamp"));

                                        JSONObject news = jp.getJSONObject("news");
                                        newsVo nd = new newsVo();

                                        nd.setCreateTime(news.getString("createTime"));
                                        nd.setTimeStamp(news.getString("timeStamp"));
                                        nd.setCreateStamp(news.getString("createStamp"));
                                        nd.setUrl(news.getString("url"));
                                        nd.setTitle(news.getString("title"));
                                        nd.setNewsId(news.getString("newsId"));

                                        pd.setNews(nd);


                                        JSONObject u = jp.getJSONObject("user");
                                        UserDos us = new UserDos();
                                        us.setCreateTime(u.getString("createTime"));
                                        us.setUsername(u.getString("username"));
                                        us.setFaceUrl(u.getString("faceUrl"));
                                        us.setTimeStamp(u.getString("timeStamp"));
                                        us.setUserId(u.getString("userId"));

                                        pd.setUser(us);

                                        list.add(pd);
                                    }
                                    // Only a page parsed to its end joins the click list.
                                    mjson.addAll(list);
                                    setMessage();

                                    // Each successfully parsed page also triggers a separate
                                    // mark-as-read request.
                                    updateUserNotice();
                                } else {
                                    // Any state other than 1 shows the server's `info` text and
                                    // closes the screen.
                                    Toast.makeText(getApplicationContext(), response.getString("info"), Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A parse failure leaves the page out of both the adapter and
                                // `mjson`, but `num` keeps its incremented value.
                                Toast.makeText(getApplicationContext(), "解析出错", Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure undoes the increment so the next load-more asks
                            // for the same page again, e.g. page 3 fails → `num` goes back to 2 →
                            // the next load-more requests 3.
                            LikeMessActivity.this.num--;
                            Toast.makeText(getApplicationContext(), "请检查网络...", Toast.LENGTH_SHORT).show();
                        }
                    }
            );

            // The tag is what lets the refresh listener cancel outstanding page requests.
            request.setTag(this);
            mRequestQueue.add(request);
        }
    }


    /**
     * 设置服务器通知已读
     */
    private void updateUserNotice() {
        String REQUEST_URL = "updateUserNotice.do?";
        String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
        Map<String, String> map = new HashMap<String, String>();
        // Sent with fixed type "2" and the same loginId fallback as the page request.
        map.put("type", "2");
        map.put("loginId", BaseApplication.user.userId == null ? "0" : BaseApplication.user.userId);
        JSONObject params = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int stat = response.getInt("state");
                            if (stat != 1) {
                                Toast.makeText(getApplicationContext(), response.getString("info"), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "解析出错", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "请检查网络...", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        // This request is not tagged, so a refresh does not cancel it.
        mRequestQueue.add(request);
    }

    /**
     *  item点击事件
     * @param position
     * @param open
     */
    @Override
    public void onClick(int position, int open) {
        // `open` is 1 when the news image was tapped and 0 when the avatar was tapped. `position`
        // indexes `mjson`, which holds the same items in the same order as the adapter. A
        // news-image tap whose type is not "1", "2" or "3" opens nothing.
        if (open == 1) {
            String type = mjson.get(position).getType();
            if (type.equals("1")) {//调到新闻详情
                Intent in = new Intent(this, DetailActivity.class);
                in.putExtra("NewsId", mjson.get(position).getNews().getNewsId());
                startActivity(in);
            } else if (type.equals("2")) {//调到新闻辩论
                Intent in = new Intent(this, DebateActivity.class);
                in.putExtra("newsId", mjson.get(position).getNews().getNewsId());
                startActivity(in);
            } else if (type.equals("3")) {//调到新闻投票
                Intent in = new Intent(this, VoteActivity.class);
                in.putExtra("newsId", mjson.get(position).getNews().getNewsId());
                startActivity(in);
            }
        } else if (open == 0) {
            Intent in = new Intent(this, MyHome.class);//调到我的主页
            // `MyHome` gets an empty "id" plus the liker's user id and face URL.
            in.putExtra("id", "");
            in.putExtra("userId", mjson.get(position).getUser().getUserId());
            in.putExtra("userFaceUrl", mjson.get(position).getUser().getFaceUrl());
            startActivity(in);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode , KeyEvent event){
        boolean isTrue = false;
        // The hardware back key behaves like the toolbar back button, returning the launching
        // intent with RESULT_OK. Returning true consumes the key so the default back handling does
        // not also run.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            Intent in = getIntent();
            setResult(RESULT_OK, in);
            finish();
            isTrue = true;
        }else {
            isTrue = super.onKeyDown(keyCode, event);
        }
        return isTrue;
    }

}
