/*
 * Shows the second tab's list of comment notices. The list is fetched page by page from
 * searchCommentNotice.do with type 2 and 20 items per page. Nothing loads until the host activity
 * calls setOnAction, which queues page 1 and installs the load-more and pull-to-refresh listeners.
 * Each successful page is parsed into commentListVo items, appended to list for click lookups,
 * shown through information, and followed by a call to updateUserNotice.do. The data flag stops
 * paging once a page comes back short, and num tracks the last page requested. A refresh resets
 * both and rebuilds the adapter from page 1.
 */
package com.ixlarex.sowearn.activity.messages.Appraise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixlarex.sowearn.api.GlobalConfig;
import com.ixlarex.sowearn.domain.commentListVo;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 被评论
 * <p/>
 * A simple {@link Fragment} subclass.
 * Use the {@link AppraiseBeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AppraiseBeFragment extends Fragment implements AssessListAdapter.OnItemClickListener {
    /**
     * Key under which newInstance stores the page position in the arguments Bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private View view;
    private Activity activity;
    /**
     * A new queue is made in each onCreateView and stopped in onDestroyView.
     */
    private RequestQueue mRequestQueue;
    /**
     * True while more pages may exist. A page with fewer than 20 items sets it false, which turns
     * getJsonMessage into a no-op until onRefresh sets it back.
     */
    private boolean data = true;
    private AssessListAdapter assessListAdapter;
    private UltimateRecyclerView recyclerView;
    /**
     * Holds every item shown so far, in adapter order, so an adapter position passed to onClick
     * finds the same comment here; it stays null until setOnAction runs.
     */
    private List<commentListVo> list = null;
    /**
     * The number of the last page requested, counting from 1; load-more raises it by one and a
     * failed request lowers it again.
     */
    int num = 1;
    /**
     * Holds only the most recent page's items; information hands them to the adapter.
     */
    private List<commentListVo> mjson = null;
    private boolean Refresh = false;

    public AppraiseBeFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Saves the page position under ARG_PARAM1 so the framework can rebuild the fragment through
     * the empty constructor with the same arguments.
     */
    public static AppraiseBeFragment newInstance(byte position) {
        AppraiseBeFragment fragment = new AppraiseBeFragment();
        Bundle args = new Bundle();
        args.putByte(ARG_PARAM1, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        view = inflater.inflate(R.layout.activity_assess, container, false);
        mRequestQueue = Volley.newRequestQueue(activity);
        // Only finds the list view; loading waits until the host activity calls setOnAction.
        finId();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRequestQueue.stop();
    }

    private void finId() {
        recyclerView = (UltimateRecyclerView) view.findViewById(R.id.concerned_list);
    }

    /**
     * Chooses between appending and starting over. With an adapter present and index above 1, the
     * page's items are added to the end one by one. For page 1, or when no adapter exists yet, a
     * new adapter is built on this page alone, which is how a refresh drops the old rows. Example:
     * page 3 with 20 items turns an adapter of 40 rows into 60.
     */
    private void information(int index) {
        if (recyclerView.getAdapter() != null && index != 1) {
            for (commentListVo news : mjson) {
                assessListAdapter.insert(news, assessListAdapter.getAdapterItemCount());
            }
        } else {
            assessListAdapter = new AssessListAdapter(mjson, activity);
            assessListAdapter.setOnItemClickListener(AppraiseBeFragment.this);
            recyclerView.setAdapter(assessListAdapter);
            Refresh = true;
        }
    }

    /**
     * Queues one page request, but only while data is true. Because the body is non-null, Volley's
     * JsonObjectRequest sends it by POST, so the parameters travel as a JSON object rather than in
     * the query string.
     */
    private void getJsonMessage(final int index, boolean isRefresh, int type) {
        if (data) {
            String REQUEST_URL = "searchCommentNotice.do?";
            String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
            Map<String, String> map = new HashMap<>();
            map.put("refreshTime", BaseApplication.newsRefreshTime + "");
            map.put("isRefresh", (isRefresh ? 1 : 0) + "");
            // When no user id is set, "0" is sent for both loginId and userId.
            map.put("loginId", BaseApplication.user.userId == null ? "0" : BaseApplication.user.userId);
            map.put("userId", BaseApplication.user.userId == null ? "0" : BaseApplication.user.userId);
            map.put("index", index + "");
            // The page size; it must match the 20 checked in onResponse, or a full page would be
            // taken for the last one.
            map.put("showCount", "20");
            map.put("type", type + "");
            JSONObject params = new JSONObject(map);
            mRequestQueue.add(new JsonObjectRequest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        int state = response.getInt("state");
                        if (state == 1) {
                            mjson = new ArrayList<>();
                            commentListVo cv;
                            JSONArray commentList = response.getJSONArray("commentList");
                            // A short page means the server has no more. Example: 13 items stops
                            // paging, while exactly 20 allows one more request, which may come
                            // back empty.
                            if (commentList.length() < 20) {
                                data = false;
                            }
                            // A missing key makes getString throw; the whole page then goes to the
                            // catch below before list or the adapter sees any of it.
                            for (int i = 0; i < commentList.length(); i++) {
                                JSONObject cl = commentList.getJSONObject(i);
                                cv = new commentListVo();
                                cv.setUsername(cl.getString("username"));
                                cv.setTimeStamp(cl.getString("timeStamp"));
                                cv.setCommentId(cl.getString("commentId"));
                                cv.setNewsId(cl.getString("newsId"));
                                cv.setUrl(cl.getString("url"));
                                cv.setTitle(cl.getString("title"));
                                cv.setUserId(cl.getString("userId"));
                                cv.setCreateTime(cl.getString("createTime"));
                                cv.setCreateStamp(cl.getString("createStamp"));
                                cv.setPraise(cl.getString("praise"));
                                cv.setSeqId(cl.getString("seqId"));
                                cv.setContent(cl.getString("content"));
                                cv.setFaceUrl(cl.getString("faceUrl"));
                                mjson.add(cv);
                            }
                            // Only a page parsed to its end joins the click list.
                            AppraiseBeFragment.this.list.addAll(mjson);
                            information(index);
                            // Runs after every successful page, load-more pages included.
                            updateUserNotice();
                        } else {
                            // Any state other than 1 shows the server's info text and closes the
                            // host activity.
                            Toast.makeText(activity, response.getString("info"), Toast.LENGTH_SHORT).show();
                            AppraiseBeFragment.this.activity.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "解析出错", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Undoes the raise made by loadMore, so the next load-more asks for the same
                    // page. Example: num goes to 3, the request fails, num drops back to 2, and
                    // the next scroll asks for page 3 again.
                    num--;
                    Toast.makeText(activity, "请检查网络...", Toast.LENGTH_SHORT).show();
                }
            })).setTag(this);
        }
    }

    /**
     * Only two theme/home pairs act. (1,0) opens the news detail for the item's newsId, and (0,1)
     * opens the commenter's MyHome page. (0,0) and any other pair do nothing.
     */
    @Override
    public void onClick(int position, int theme, int home) {
        if (theme == 0 && home == 0) {

        } else {
            if (theme == 1 && home == 0) {
                Intent in = new Intent(activity, DetailActivity.class);
                in.putExtra("NewsId", list.get(position).getNewsId());
                startActivity(in);
            } else if (theme == 0 && home == 1) {
                Intent in = new Intent(activity, MyHome.class);
                // MyHome gets an empty id here, alongside the user id and face URL.
                in.putExtra("id", "");
                in.putExtra("userId", list.get(position).getUserId());
                in.putExtra("userFaceUrl", list.get(position).getFaceUrl());
                startActivity(in);
            }
        }
    }

    /**
     * Sent after each loaded page with type 1 and the login id. A state other than 1 closes the
     * activity just as a failed list load does; success needs no further action.
     */
    private void updateUserNotice() {
        String REQUEST_URL = "updateUserNotice.do?";
        String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("loginId", BaseApplication.user.userId == null ? "0" : BaseApplication.user.userId);
        JSONObject params = new JSONObject(map);
        mRequestQueue.add(new JsonObjectRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int state = response.getInt("state");
                    if (state == 1) {

                    } else {
                        Toast.makeText(activity, response.getString("info"), Toast.LENGTH_SHORT).show();
                        AppraiseBeFragment.this.activity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "解析出错", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, "请检查网络...", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * Must be called only after onCreateView, since it uses activity, recyclerView and the request
     * queue set there.
     */
    public void setOnAction(int position) {
        // Only queues the request. Volley delivers the response on the main thread after this
        // method returns, so list is created below before onResponse appends to it.
        getJsonMessage(1, true, 2);
        list = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.enableLoadmore();
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // Raised before the request so num holds the page being asked for; the error
                // listener lowers it on failure.
                num += 1;
                Refresh = true;
                getJsonMessage(num, true, 2);
            }
        });
        // Shows the refresh indicator while page 1 loads.
        recyclerView.setRefreshing(true);
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the paging state and clears the click list, then asks for page 1 again.
                // Cancelling the tagged requests first stops a late page from the old sequence
                // from being added to the new list.
                data = true;
                list = null;
                mjson = null;
                num = 1;
                list = new ArrayList<>();
                mRequestQueue.cancelAll(AppraiseBeFragment.this);
                getJsonMessage(1, true, 2);
            }
        });
    }
}
