/*
 * Shows the signed-in user's vote notices in a pull-to-refresh list, fetched from the server
 * twenty at a time with Volley JSON requests. Page 1 loads on create and on each refresh. When
 * scrolling stops with the last row visible, the next page is requested and its items are appended
 * to the adapter. The fields num, run and loading are shared by the scroll handler, the refresh
 * and the response callbacks: num is the page asked for, run turns false once a page comes back
 * short, and loading blocks a second request while one is out. Tapping a row's check area opens
 * Browser with that vote's URL.
 */
package com.ixlarex.sowearn.activity.messages.MyVote;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.ixlarex.sowearn.api.GlobalConfig;
import com.ixlarex.sowearn.domain.voteListVo;
import com.ixlarex.sowearn.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVoteListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter myAdapter;
    private ListView listView;
    /**
     * Page number last requested, starting at 1; it is the value sent as the index parameter.
     */
    private int num = 1;
    /**
     * Stays true while more pages may exist; it is set false when a page returns fewer than 20
     * items, and only a refresh sets it back to true.
     */
    private boolean run = true;
    /**
     * True while a page request is out, so stopping at the end again asks for no second page.
     */
    private boolean loading = false;
    /**
     * Queue owned by this activity. Every request is tagged with the activity so that a refresh
     * can cancel it, and the queue is stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vote_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setText("个人投票列表");
        toolbar.setTitleTextColor(getResources().getColor(R.color.font_grey));
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.appbar_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRequestQueue = Volley.newRequestQueue(this);
        finId();
        swipeRefreshLayout.setOnRefreshListener(this);//设置刷新监听事件
        swipeRefreshLayout.setColorSchemeResources(R.color.font_green);
        listView.setOnScrollListener(this);

        // Initial load of page 1; run is still true here, so this request is always sent.
        getListMessage(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRequestQueue.stop();
    }

    private void finId() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip);
        listView = (ListView) findViewById(R.id.my_vote_list);
    }

    @Override
    public void onRefresh() {
        // Resets paging so the refresh starts again from page 1, with more pages assumed.
        num = 1;
        run = true;
        // Dropping the adapter makes the next successful response build a new adapter and replace
        // the rows, instead of appending to the old ones.
        myAdapter = null;
        // Cancels any page request still out, so a late answer for an older page cannot land in
        // the rebuilt list; Volley delivers no callback for a cancelled request.
        mRequestQueue.cancelAll(this);
        getListMessage(1);
        // The spinner is hidden at once rather than after the response; the success path hides it
        // again.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Fires only when scrolling has come to rest on the last row and no request is
                // pending. For example, with 20 rows the last visible position 19 equals count
                // minus 1.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && !loading) {
                    if (run) {
                        // num advances before the request; a failed request steps it back, and an
                        // empty response leaves it on the new page.
                        num++;
                        getListMessage(num);
                    } else if (num > 1) {
                        // No further page is requested once run is false. The message is skipped
                        // while num is 1, so a short first page stays silent.
                        Toast.makeText(getApplicationContext(), "没有更多了...", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                finish();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts one page request and fills the list from the answer. The parameter num is the page to
     * fetch and shadows the field; only the error handler touches the field. When run is false, no
     * request is sent.
     */
    private void getListMessage(int num) {
        if (run) {
            String REQUEST_URL = "searchUserVoteNotice.do?";
            String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
            Map<String, String> map = new HashMap<String, String>();
            // A missing user id is sent as the string 0.
            map.put("loginId", BaseApplication.user.userId == null ? "0" : BaseApplication.user.userId);
            map.put("index", num + "");
            // Page size 20 must match the short-page check in the response handler.
            map.put("showCount", "20");
            JSONObject param = new JSONObject(map);
            // Set before queueing; both the success callback and the error callback clear it.
            loading = true;
            mRequestQueue.add(new JsonObjectRequest(url, param, new Response.Listener<JSONObject>() {

                public void onResponse(JSONObject response) {
                    loading = false;
                    try {
                        int state = response.getInt("state");
                        if (state == 1) {
                            swipeRefreshLayout.setRefreshing(false);
                            List<voteListVo> list = new ArrayList<voteListVo>();
                            JSONArray jsonArray = response.getJSONArray("voteList");
                            // A page shorter than 20 means the end was reached. With 45 items,
                            // pages 1 and 2 carry 20 each and page 3 carries 5, so run becomes
                            // false; with exactly 40, page 3 comes back empty and does the same.
                            if (jsonArray.length() < 20) {
                                run = false;
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                voteListVo dv = new voteListVo();
                                // content, newsId and userId may be null and are then left unset.
                                // The other keys are read with getString, which throws if a key is
                                // absent; the catch below then drops the whole page.
                                if (!object.isNull("content")) {
                                    dv.setContent(object.getString("content"));
                                }
                                dv.setCreateTime(object.getString("createTime"));
                                dv.setTitle(object.getString("title"));
                                if (!object.isNull("newsId")) {
                                    dv.setNewsId(object.getString("newsId"));
                                }
                                dv.setTimeStamp(object.getString("timeStamp"));

                                if (!object.isNull("userId")) {
                                    dv.setUserId(object.getString("userId"));
                                }
                                dv.setParticipant(object.getString("participant"));
                                dv.setComment(object.getString("comment"));
                                dv.setUrl(object.getString("url"));
                                dv.setVoteId(object.getString("voteId"));
                                dv.setVoteUrl(object.getString("voteUrl"));
                                list.add(dv);
                            }
                            // First page after create or refresh: the parsed list becomes the
                            // adapter's backing list.
                            if (myAdapter == null) {
                                myAdapter = new MyAdapter(MyVoteListActivity.this, list);
                                listView.setAdapter(myAdapter);
                                listView.setDividerHeight(1);
                            } else {
                                // Later pages are appended one by one at the end, and each insert
                                // triggers a redraw.
                                for (voteListVo dv : list) {
                                    myAdapter.insert(dv, myAdapter.getCount());
                                }
                            }
                        } else {
                            // Any state other than 1 shows the server's info text and leaves
                            // paging state unchanged.
                            Toast.makeText(getApplicationContext(), response.getString("info"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    loading = false;
                    // Steps the page field back, so the next stop at the end retries the same
                    // page.
                    MyVoteListActivity.this.num--;
                    Toast.makeText(getApplicationContext(), "请检查网络...", Toast.LENGTH_SHORT).show();
                }
            })).setTag(this);
        } else {
            // Reached only when run is false; it shows the same end-of-list message as the scroll
            // handler.
            if (num > 1) {
                Toast.makeText(getApplicationContext(), "没有更多了...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * ArrayAdapter whose count and insertions go through the list it was built with, so appended
     * items appear after notifyDataSetChanged.
     */
    private class MyAdapter extends ArrayAdapter<voteListVo> {
        private ViewHolder mViewHolder;
        List<voteListVo> list;

        public MyAdapter(Context context, List<voteListVo> objects) {
            super(context, 0, objects);
            list = objects;
        }

        @Override
        public void insert(voteListVo object, int index) {
            // Delegates to the generic insert with the backing list; index is where the item
            // lands, and passing getCount() appends it.
            insert(list, object, index);
        }

        public <T> void insert(List<T> list, T object, int index) {
            list.add(index, object);
            if (this.list != null) {
                index++;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The count comes straight from the backing list, matching what insert adds.
            return list.size();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and caches the row's views only for a fresh row; recycled rows reuse the
            // holder kept in the tag.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = View.inflate(MyVoteListActivity.this, R.layout.my_vote_list_item, null);
                mViewHolder.networkImageView = (NetworkImageView) convertView.findViewById(R.id.theme_img);
                mViewHolder.title = (TextView) convertView.findViewById(R.id.type_title);
                mViewHolder.content = (TextView) convertView.findViewById(R.id.content_txet);
                mViewHolder.item_clikc = (LinearLayout) convertView.findViewById(R.id.item_clikc);
                mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
                mViewHolder.check = (LinearLayout) convertView.findViewById(R.id.my_vote_check);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            final voteListVo dv = getItem(position);
            // The image is loaded only when the item has a url.
            if (dv.getUrl() != null) {
                bitmap(dv.getUrl(), mViewHolder.networkImageView);
            }
            // Rows without content get the self-built vote label; rows with content get the
            // forwarded-article label.
            if (dv.getContent() == null) {
                mViewHolder.title.setText("自建投票");
            } else {
                mViewHolder.title.setText("原文转发投票");
            }
            mViewHolder.content.setText(dv.getTitle());
            // timeStamp must be a numeric string; otherwise Long.parseLong throws
            // NumberFormatException.
            String time = DateUtil.dateFormatVote(Long.parseLong(dv.getTimeStamp()));
            mViewHolder.time.setText(time);

            // A new listener is set on every bind, so a recycled row opens the item it now shows,
            // not the one it first held.
            mViewHolder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(MyVoteListActivity.this, Browser.class);
                    in.putExtra("url", dv.getVoteUrl());
                    in.putExtra("content", dv.getContent());
                    startActivity(in);
                }
            });
            return convertView;
        }

        /**
         * Prefixes the relative url with the media host and hands loading and caching to the
         * shared image loader; the return value is always null.
         */
        private Bitmap bitmap(String url, ImageView imageView) {
            ((NetworkImageView) imageView).setImageUrl("http://media.example/" + url, BaseApplication.defaultImageLoader);
            return null;
        }

        private class ViewHolder {
            public NetworkImageView networkImageView;
            public TextView title;
            public TextView content;
            public LinearLayout check;
            public TextView time;
            public LinearLayout item_clikc;
        }
    }
}
