/*
 * Shows one tab of search results, either news items when the type is 0 or users for any other
 * type, chosen by the byte given to newInstance and read back in onCreate. A caller invokes search
 * with keywords, which posts a JSON request to the server. The response handler rebuilds the
 * matching list field, then information() wraps that list in a new adapter on the recycler view.
 * Taps come back from the adapters through onClick, which opens a news detail screen or a user's
 * home screen, or sends a follow request through attention(). search needs onCreateView to have
 * run first, because it uses the recycler view and request queue created there.
 */
package com.ixlarex.sowearn.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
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
import com.ixlarex.sowearn.activity.user.LoginActivity;
import com.ixlarex.sowearn.api.FriendRequest;
import com.ixlarex.sowearn.api.Param.FriendParam;
import com.ixlarex.sowearn.domain.NewsDo;
import com.ixlarex.sowearn.domain.ResultMessage;
import com.ixlarex.sowearn.domain.UserDo;
import com.ixlarex.sowearn.listeners.ResponseListener;
import com.ixlarex.sowearn.net.VolleyUtil;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPagerFragment extends Fragment implements SearchNewsAdapter.OnItemClickListener ,
        SearchUserAdapter.OnItemClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Type 0 selects the news search and news adapter, and every other value selects users; it
     * stays 0 when the fragment has no arguments.
     */
    private byte mType;
    private String mParam2;
    private UltimateRecyclerView uRecyclerView;
    //新闻数据
    private List<NewsDo> list = null;
    //用户数据
    private List<UserDo> user = null;
    private SearchNewsAdapter searchNewsAdapter;
    /**
     * Recreated on every successful user search by information(); attention() updates rows through
     * this field, so a user search must have completed before a follow reply arrives.
     */
    private SearchUserAdapter searchUserAdapter;
    private boolean back = false;
    /**
     * Queue for search requests only, created in onCreateView and stopped in onDestroyView, so a
     * new one is built each time the view is recreated.
     */
    private RequestQueue mRequestQueue;

    public SearchPagerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param position Parameter 1.
     * @return A new instance of fragment SearchPagerFragment.
     */
    public static SearchPagerFragment  newInstance(byte position ) {
        // The type goes into the arguments Bundle rather than a field, so it is still there when
        // the system recreates the fragment through the empty constructor.
        SearchPagerFragment  fragment = new SearchPagerFragment ();
        Bundle args = new Bundle();
        args.putByte(ARG_PARAM1, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fresh adapter each time instead of notifying the old one, because search() assigns
     * new ArrayList objects to list and user, and SearchUserAdapter keeps the list reference it
     * was given at construction.
     */
    private void information(){
        if(mType == 0 ) {
            searchNewsAdapter = new SearchNewsAdapter(list, getActivity());
            searchNewsAdapter.setOnItemClickListener(this);
            uRecyclerView.setAdapter(searchNewsAdapter);
        }else {
            searchUserAdapter = new SearchUserAdapter(user, getActivity());
            searchUserAdapter.setOnItemClickListener(this);
            uRecyclerView.setAdapter(searchUserAdapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getByte(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search_pager, container, false);
        uRecyclerView = (UltimateRecyclerView) rootView.findViewById(R.id.ultimate_recycler_view);
        mRequestQueue = Volley.newRequestQueue(getActivity());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRequestQueue.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets up the vertical layout, animator and divider when the view is created;
        // initRecyclerView repeats the same steps before each non-empty result is shown.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        uRecyclerView.setLayoutManager(layoutManager);
        uRecyclerView.setItemAnimator(new DefaultItemAnimator());
        uRecyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity()).build());
    }


    private void initRecyclerView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        uRecyclerView.setLayoutManager(layoutManager);
        uRecyclerView.setItemAnimator(new DefaultItemAnimator());
        uRecyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity()).build());
    }


    /**
     * Fetches the first page of results for keywords and replaces this tab's list. It always asks
     * for index 1 with showCount 20, so a new search replaces earlier results rather than adding
     * to them.
     */
    public void search(String keywords) {
        uRecyclerView.setRefreshing(true);
        String url;//请求地址
        Map<String, String> map = new HashMap<String,String>();//传入参数
        if(mType == 0) {
            String REQUEST_URL = "searchNews.do?";//请求 字符串
            url = "http://sowearn.example/" + REQUEST_URL;
            map.put("showCount", "20");
            map.put("index", "1");
            if (BaseApplication.user != null)
                map.put("loginId", BaseApplication.user.userId);
            map.put("isRefresh", "1");
            if (BaseApplication.newsRefreshTime != null)
                map.put("refreshTime", BaseApplication.newsRefreshTime.toString());
            map.put("keywords", keywords);

        }else{
            String REQUEST_URL = "searchUser.do?";
            url =  "http://sowearn.example/"  + REQUEST_URL;
            map.put("showCount", "20");
            map.put("index", "1");
            if (BaseApplication.user.userId != null)
                map.put("loginId", BaseApplication.user.userId);
            map.put("keywords", keywords);
        }

        // A non-null JSON body makes Volley send this as a POST with the map as a JSON object;
        // every value is a string, so showCount goes out as "20" rather than the number 20.
        JSONObject params = new JSONObject(map);
        /*创建一个请求对象*/
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply can arrive after the fragment is detached, when getContext()
                        // and getActivity() return null; returning here avoids toasts and view
                        // updates on a detached fragment.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            // Only state 1 is handled; any other state leaves the current lists
                            // and adapter unchanged.
                            if (response.getInt("state") == 1 ) {
                                if(mType == 0){
                                    JSONArray newsList = response.getJSONArray("newsList");
                                    // A new list object is assigned before parsing, and
                                    // information() later binds a new adapter to it.
                                    list = null;
                                    list = new ArrayList<>();
                                    // With no results, a single placeholder item that has only its
                                    // title set is shown so the list is not blank; the method
                                    // returns before initRecyclerView.
                                    if(newsList.length() <= 0 ) {
                                        Toast.makeText(getContext(), "找不到相关内容", Toast.LENGTH_SHORT).show();
                                        NewsDo nd = new NewsDo();
                                        nd.setTitle("找不到相关内容...");
                                        list.add(nd);
                                        information();
                                        return;
                                    }
                                    initRecyclerView();
                                    for (int i =0; i < newsList.length(); i++){
                                        // Every key read below must be present, because getString,
                                        // getLong and getInt throw JSONException on a missing key.
                                        // That jumps to the catch and skips information(), so the
                                        // screen keeps its old adapter while the field already
                                        // holds the partly filled new list.
                                        JSONObject nl = newsList.getJSONObject(i);
                                        NewsDo nd = new NewsDo();
                                        nd.setLocate(nl.getString("locate"));
                                        nd.setTimeStamp(nl.getLong("timeStamp"));
                                        nd.setUrl(nl.getString("url"));
                                        nd.setTitle(nl.getString("title"));
                                        nd.setUserFace(nl.getString("userFace"));
                                        nd.setQuantity(nl.getInt("quantity"));
                                        nd.setUserName(nl.getString("userName"));
                                        nd.setNewsId(nl.getLong("newsId"));
                                        nd.setUserId(nl.getLong("userId"));
                                        list.add(nd);
                                    }
                                }else{
                                    JSONArray userList = response.getJSONArray("userList");
                                    user = null;
                                    user = new ArrayList<>();
                                    // Same empty-result handling as for news: one placeholder
                                    // UserDo whose username is the placeholder text, which
                                    // SearchUserAdapter checks to ignore taps on that row.
                                    if(userList.length() <= 0 ) {
                                        Toast.makeText(getContext(), "找不到相关内容", Toast.LENGTH_SHORT).show();
                                        UserDo ud = new UserDo();
                                        ud.setUsername("找不到相关内容...");
                                        user.add(ud);
                                        information();
                                        return;
                                    }
                                    initRecyclerView();
                                    for (int i =0; i < userList.length(); i++){
                                        JSONObject ul = userList.getJSONObject(i);
                                        UserDo ud = new UserDo();
                                        ud.setBaidu(ul.getString("baidu"));
                                        ud.setFaceUrl(ul.getString("faceUrl"));
                                        ud.setEmail(ul.getString("email"));
                                        ud.setIsAttention(ul.getString("isAttention"));
                                        ud.setLoginName(ul.getString("loginName"));
                                        ud.setMobile(ul.getString("mobile"));
                                        ud.setRemark2(ul.getString("remark2") );
                                        ud.setWeixin(ul.getString("weixin"));
                                        // userId is stored as a string; attention() later converts
                                        // it with Long.parseLong and compares it as a string with
                                        // the logged-in id.
                                        ud.setUserId( ul.getString("userId"));
                                        ud.setCreateTime(ul.getString("createTime"));
                                        ud.setIsBlacklist(ul.getString("isBlacklist"));
                                        ud.setWeibo(ul.getString("weibo"));
                                        ud.setRemark1(ul.getString("remark1"));
                                        ud.setUsername( ul.getString("username"));
                                        ud.setQq(ul.getString("qq"));
                                        ud.setIsFriend(ul.getString("isFriend"));
                                        ud.setRemark3(ul.getString("remark3"));
                                        ud.setUpdateTime(ul.getString("updateTime"));
                                        user.add(ud);
                                    }
                                }
                                information();
                            }
                        }  catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                // Any Volley failure, such as a timeout or an error HTTP status, gets the same
                // network toast.
                Toast.makeText(getActivity(), "请检查网络...", Toast.LENGTH_SHORT).show();
            }
        });
        mRequestQueue.add(jsonRequest);
    }

    /**
     * friend and home say where the tap came from. friend 0 on the news tab opens the detail
     * screen for that news id. friend 1 on the user tab comes from SearchUserAdapter, where home
     * is 0 for the follow button and 1 for the avatar. Example: tapping the follow button on row 3
     * arrives as (3, 1, 0) and calls attention(3). Every other combination does nothing.
     */
    @Override
    public void onClick(int position , int friend , int home ) {
        if(mType == 0 && friend == 0) {
            Intent in = new Intent(getActivity(), DetailActivity.class);
            in.putExtra("NewsId", list.get(position).getNewsId().toString());
            startActivity(in);
        }else if(friend == 1 && mType != 0){
            if(home == 0)
                attention(position);
            else{
                // The userId and userFaceUrl extras identify the user whose home screen opens; the
                // id extra is passed as an empty string.
                Intent in = new Intent(getActivity(), MyHome.class);
                in.putExtra("id", "");
                in.putExtra("userId", user.get(position).getUserId());
                in.putExtra("userFaceUrl", user.get(position).getFaceUrl());
                startActivity(in);
            }
        }
    }

    /**
     * 关注/取消关注
     */
    private void attention(final   int position) {

        // Someone who is not logged in is sent to the login screen, and no request is sent.
        if(BaseApplication.user.userId == null) {
            Toast.makeText(getActivity(), "请先登录...", Toast.LENGTH_LONG).show();
            Intent in = new Intent(getActivity(), LoginActivity.class);
            startActivity(in);
            return;
        }
        // Following yourself is refused; the ids are compared as strings, so both must use the
        // same text form.
        if(user.get(position).getUserId().equals(BaseApplication.user.userId)) {
            Toast.makeText(getActivity(), "不可以这样子的喔...", Toast.LENGTH_LONG).show();
            return ;
        }

        //构建请求参数对象
        FriendParam param = new FriendParam();
        // Both ids are parsed to long here; a non-numeric id throws NumberFormatException before
        // any request is built.
        param.setUserId(Long.parseLong(user.get(position).getUserId()));
        param.setLoginId(Long.parseLong(BaseApplication.user.userId));
        // State 0 is sent on every call, whether or not the row is followed; the shown state is
        // only flipped locally when the reply comes back.
        param.setState(Short.parseShort("0"));
        FriendRequest friendRequest = new FriendRequest(param, new ResponseListener() {
            @Override
            public void onResponse(ResultMessage message) {
                if (!isAdded()) {
                    return;
                }
                //0失败，1成功，2网络错误。
                if (message.getState() == 0) {
                    Toast.makeText(getActivity(), "服务器出错...", Toast.LENGTH_LONG).show();
                } else if (message.getState() == 2) {
                    //通信异常
                    Toast.makeText(getActivity(), "请检查网络...", Toast.LENGTH_LONG).show();


                } else {
                    // parseBoolean treats only "true", ignoring case, as followed, so null or any
                    // other text becomes "true". notifyItemChanged rebinds only that row, so the
                    // adapter swaps the button image.
                    if (Boolean.parseBoolean(user.get(position).getIsAttention())) {
                        user.get(position).setIsAttention("false");
                        searchUserAdapter.notifyItemChanged(position);

                    } else {
                        user.get(position).setIsAttention("true");
                        searchUserAdapter.notifyItemChanged(position);
                    }
                }
            }
        });

        //发送请求
        JsonObjectRequest friendJsonObject = friendRequest.send();

        // The follow request goes through VolleyUtil's add2RQ, together with this fragment, rather
        // than through mRequestQueue.
        VolleyUtil.getInstance(getActivity())
                .add2RQ(friendJsonObject, this);
    }
}
