/*
 * Shows the signed-in user's profile page: name, gender icon, avatar, friend and attention counts,
 * a short bio and a horizontal strip of post images. Taps on its rows open other screens.
 * onCreateView inflates and caches the layout once. onViewCreated wires the listeners and, when
 * logged in, fills the header from the shared BaseApplication.user and calls getMessage.
 * getMessage posts the user id through the fragment's Volley queue; a state of 1 updates the
 * shared user, the count fields and list, then sends message 1 to the handler, which redraws the
 * header and builds the adapter through setList. Results from login, settings and the follow, fans
 * and profile screens come back through onActivityResult, which fetches again; a settings result
 * first posts message 2 to reset the page to its signed-out look.
 */
package com.ixlarex.sowearn.activity.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.collection.MyCollection;
import com.ixlarex.sowearn.activity.detail.DetailActivity;
import com.ixlarex.sowearn.activity.home.MyHome;
import com.ixlarex.sowearn.activity.main.MainActivity;
import com.ixlarex.sowearn.activity.messages.AttentionActivity;
import com.ixlarex.sowearn.activity.messages.FollowActivity;
import com.ixlarex.sowearn.activity.messages.MessagesActivity;
import com.ixlarex.sowearn.activity.release.DraftBoxListActivity;
import com.ixlarex.sowearn.activity.settings.SettingsActivity;
import com.ixlarex.sowearn.activity.user.LoginActivity;
import com.ixlarex.sowearn.activity.user.UserInfoActivity;
import com.ixlarex.sowearn.api.GlobalConfig;
import com.ixlarex.sowearn.cache.MemoryLruImageCache;
import com.ixlarex.sowearn.domain.loginVo;
import com.ixlarex.sowearn.net.VolleyUtil;
import com.ixlarex.sowearn.widget.CircleNetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的 Fragment
 */
public class MineFragment extends Fragment implements View.OnClickListener, RecyclerViewAdapter.OnItemClickListener {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys under which newInstance stores its two string arguments.
     */
    private static final String ARG_PARAM2 = "param2";

    private ImageView ivUserGender;                 //用户性别
    private TextView tvUserName;                    //用户名字
    private CircleNetworkImageView cnivUserIcon;    //用户头像
    private LinearLayout llDraft;                   //草稿箱
    private LinearLayout llSettings;                //设置
    private LinearLayout llUserInfo;                //用户信息其实就是注册或登录
    /**
     * Request codes for startActivityForResult; onActivityResult matches them to decide whether to
     * fetch again or to reset the page first.
     */
    private static final int LOGIN_MESSAGE = 0;     //登录跳转
    private static final int OUT_LOGIN = 1;         //退出登录或登录
    private static final int EDIT_USER = 2;         //修改个人资料
    private LinearLayout collection;                //我的收藏
    private LinearLayout show;                      //我的动态
    private LinearLayout message;                   //我的消息
    private TextView Myfriends;                     //我的好友
    private TextView Myattentions;                  //我的关注
    private TextView personal;                      //个人简介


    /**
     * Inflated root kept across view destruction, so a later onCreateView hands back the same tree
     * whose child views were already found, instead of inflating again.
     */
    private View mView;
    private RequestQueue mRequestQueue;             // 定义一个请求队列
    /**
     * Posts parsed from the latest successful response. setList reads their urls, and onClick(int)
     * maps an adapter position back to a newsId, so the order must match the adapter's array.
     */
    private List<loginVo> list = null;
    private RecyclerView mRecyclerView;             //RecyclerView列表
    private RecyclerViewAdapter mAdapter;           //RecyclerView列表适配器
    private LinearLayout follow;                    //关注
    private LinearLayout fans;                      //粉丝
    /**
     * These hold the raw strings from the server. A null remark1 in the response clears it.
     */
    private String friend, attentions, remark1;     //好友，关注的数量

    public MineFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MineFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static MineFragment newInstance(String param1, String param2) {
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page restored with a recreated activity comes here before the activity has its bar.
        if (((MainActivity) getActivity()).floatBar != null) {
            ((MainActivity) getActivity()).floatBar.hide(2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs before the cached-view check, so every onCreateView creates a new queue, and
        // getMessage always uses the latest one; onDestroyView stops it.
        mRequestQueue = Volley.newRequestQueue(getActivity());
        // Inflate the layout for this fragment
        if (mView != null) {
            // The cached tree is returned as it is, so the widget fields keep their earlier
            // references; onViewCreated still runs on it and sets the listeners and data again.
            return mView;
        } else {
            // Inflated without attaching, because the fragment manager adds the returned view to
            // container itself.
            mView = inflater.inflate(R.layout.fragment_mine, container, false);
            //用户信息栏目
            llUserInfo = (LinearLayout) mView.findViewById(R.id.mine_ll_user_info);
            tvUserName = (TextView) mView.findViewById(R.id.mine_tv_user_name);
            ivUserGender = (ImageView) mView.findViewById(R.id.mine_iv_user_gender);
            cnivUserIcon = (CircleNetworkImageView) mView.findViewById(R.id.mine_cniv_user_icon);
            // Shown while the avatar loads or when no URL has been set on the view.
            cnivUserIcon.setDefaultImageResId(R.mipmap.complete_head_bg);

            //用户控制栏目
            llSettings = (LinearLayout) mView.findViewById(R.id.mine_ll_settings);
            llDraft = (LinearLayout) mView.findViewById(R.id.mine_ll_draft);
            mRecyclerView = (RecyclerView) mView.findViewById(R.id.my_recycler_view);

            collection = (LinearLayout) mView.findViewById(R.id.my_collection);
            show = (LinearLayout) mView.findViewById(R.id.my_show);

            Myfriends = (TextView) mView.findViewById(R.id.my_friends);
            Myattentions = (TextView) mView.findViewById(R.id.my_attentions);
            personal = (TextView) mView.findViewById(R.id.personal_introduction);

            follow = (LinearLayout) mView.findViewById(R.id.follow);
            fans = (LinearLayout) mView.findViewById(R.id.fans);
            message = (LinearLayout) mView.findViewById(R.id.my_message);

            return mView;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Halts the dispatcher threads of the queue made in onCreateView; the next onCreateView
        // makes a new one.
        mRequestQueue.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //设置监听器
        llSettings.setOnClickListener(this);
        llUserInfo.setOnClickListener(this);
        cnivUserIcon.setOnClickListener(this);//头像
        collection.setOnClickListener(this);
        show.setOnClickListener(this);
        follow.setOnClickListener(this);
        fans.setOnClickListener(this);
        message.setOnClickListener(this);
        llDraft.setOnClickListener(this);
        // Horizontal image strip. The adapter is attached only later by the handler, so the strip
        // stays empty until a fetch succeeds or the page is reset.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        //设置数据
        if (BaseApplication.user.isLogin()) {
            // The header is drawn first from the values already cached in BaseApplication.user,
            // and getMessage then refreshes them from the server. This avatar uses its own
            // ImageLoader over the VolleyUtil queue with a MemoryLruImageCache of 1024; the
            // handler later reloads it through BaseApplication.defaultImageLoader.
            cnivUserIcon.setImageUrl("http://media.example//" + BaseApplication.user.faceUrl,
                    new ImageLoader(VolleyUtil.getInstance(getActivity())
                            .getRequestQueue(), new MemoryLruImageCache(1024)));
            tvUserName.setText(BaseApplication.user.username);
            if (BaseApplication.user.gender) {
                ivUserGender.setImageResource(R.mipmap.mine_male_btn);
            } else {
                ivUserGender.setImageResource(R.mipmap.mine_female_btn);
            }
            if (BaseApplication.user != null) {
                getMessage();
            }
        } else {
            // When signed out, only the name text is changed here.
            tvUserName.setText("请先登录");
        }

    }

    //设置监听器
    @Override
    public void onClick(View v) {
        // Some rows check isLogin() and others check for a non-null getUserId(); in both cases a
        // signed-out user gets a toast and LoginActivity. Only the user-info row waits for the
        // login result, so only that path fetches again when login returns.
        switch (v.getId()) {
            case R.id.mine_ll_user_info:  //设置用户个人信息

                if (!BaseApplication.user.isLogin()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // Started for a result so that onActivityResult can call getMessage once login
                    // comes back with RESULT_OK.
                    startActivityForResult(intent, LOGIN_MESSAGE);
                } else {
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    // Passes the bio from the last fetch, which is null if the server sent none or
                    // no fetch has succeeded yet.
                    intent.putExtra("remark1", remark1);
                    startActivityForResult(intent, EDIT_USER);
                }
                break;

            //头像打开
            case R.id.mine_cniv_user_icon:
                if (BaseApplication.user.isLogin()) {
                    Intent in = new Intent(getActivity(), MyHome.class);
                    in.putExtra("userId", BaseApplication.user.getUserId());
                    in.putExtra("userFaceUrl", BaseApplication.user.faceUrl);
                    startActivity(in);
                } else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                }
                break;
            //关注
            case R.id.follow:
                if (BaseApplication.user.getUserId() != null) {
                    Intent ins = new Intent(getActivity(), FollowActivity.class);
                    ins.putExtra("userId", BaseApplication.user.getUserId());
                    // Reuses EDIT_USER, so coming back with RESULT_OK fetches the counts again,
                    // since they may have changed on that screen.
                    startActivityForResult(ins, EDIT_USER);
                } else {
                    Toast.makeText(getContext(), "请先登录...", Toast.LENGTH_SHORT).show();
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                }
                break;
            //粉丝
            case R.id.fans:
                if (BaseApplication.user.getUserId() != null) {
                    Intent in = new Intent(getActivity(), AttentionActivity.class);
                    // The id is concatenated into a String here, while the follow row passes
                    // getUserId() as it is.
                    in.putExtra("userId", "" + BaseApplication.user.getUserId());
                    startActivityForResult(in, EDIT_USER);
                } else {
                    Toast.makeText(getContext(), "请先登录...", Toast.LENGTH_SHORT).show();
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                }
                break;

            //我的动态跳转全部动态
            case R.id.my_show:
                if (BaseApplication.user.isLogin()) {
                    Intent ins = new Intent(getActivity(), MyHome.class);
                    ins.putExtra("userId", BaseApplication.user.getUserId());
                    ins.putExtra("userFaceUrl", BaseApplication.user.faceUrl);
                    startActivity(ins);
                } else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                }
                break;

            //我的收藏
            case R.id.my_collection:
                if (BaseApplication.user.isLogin()) {
                    Intent ins = new Intent(getActivity(), MyCollection.class);
                    startActivity(ins);
                } else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                }
                break;

            //我的消息跳转到消息页面
            case R.id.my_message:
                if (BaseApplication.user.getUserId() != null) {
                    Intent intent = new Intent(getActivity(), MessagesActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                }
                break;
            case R.id.mine_ll_draft:
                //草稿箱
                if (BaseApplication.user.isLogin()) {
                    Intent intent = new Intent(getActivity(), DraftBoxListActivity.class);
                    startActivity(intent);
                } else {

                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    Intent in = new Intent(getActivity(), LoginActivity.class);
                    startActivity(in);
                }
                break;
            case R.id.mine_ll_settings:
                //进入设置界面
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                // Settings opens even when signed out. Its RESULT_OK is handled under OUT_LOGIN,
                // which resets the page and then fetches again if a user id is still present.
                startActivityForResult(intent, OUT_LOGIN);
                break;
            default:
                break;
        }
    }

    /**
     * 获取用户登录信息
     */
    private void getMessage() {
        // Without a user id no request is sent; the user only sees a toast.
        if (BaseApplication.user.userId == null) {
            Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
        } else {
            String REQUEST_URL = "searchUserByKey.do?";
            String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
            /* 请求参数 */
            /**
             * searchUserByKey.do?
             * @param userId 登录用户Id
             * @param loginId 访问用户Id
             * @return
             */
            Map<String, String> map = new HashMap<>();
            // The same id fills both the visiting and the visited user, so the lookup is of the
            // user's own profile.
            map.put("loginId", BaseApplication.user.userId);
            map.put("userId", BaseApplication.user.userId);
            // Because a JSON body is given, JsonObjectRequest sends a POST with this map as its
            // JSON content.
            JSONObject params = new JSONObject(map);
            //构造请求队列
            mRequestQueue.add(new JsonObjectRequest(url, params, new Response.Listener<JSONObject>() {
                //如果请求成功
                @Override
                public void onResponse(JSONObject obj) {
                    // Nothing is shown once the page has been left before the answer came.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        // Any state other than 1 is ignored without a message. A missing key or
                        // wrong type throws and lands in the catch below, which shows the
                        // parse-error toast.
                        int state = obj.getInt("state");
                        if (state == 1) {
                            // TODO 获取用户的头像与用户名
                            list = null;
                            // Replaced rather than cleared, and filled before message 1 is sent,
                            // because setList reads it when the handler runs.
                            list = new ArrayList<loginVo>();

                            friend = obj.getJSONObject("user").getString("friends");
                            attentions = obj.getJSONObject("user").getString("attentions");
                            // These writes go into the shared BaseApplication.user, so any later
                            // reader of it sees the refreshed avatar, gender and name.
                            BaseApplication.user.faceUrl = obj.getJSONObject("user").getString("faceUrl");
                            if (!obj.getJSONObject("user").isNull("remark1")) {
                                remark1 = obj.getJSONObject("user").getString("remark1");
                            } else {
                                remark1 = null;
                            }
                            //获取性别
                            if (obj.getJSONObject("user").getString("gender").equals("1")) {
                                // Only the string "1" counts as male; any other gender value sets
                                // false, and the female icon is shown.
                                BaseApplication.user.gender = true;
                            } else {
                                BaseApplication.user.gender = false;
                            }
                            BaseApplication.user.username = obj.getJSONObject("user").getString("username");
                            //获取热帖列表

                            JSONArray newsList = obj.getJSONArray("newsList");
                            // If newsList is missing, getJSONArray has already thrown into the
                            // catch. The view is then not updated, though the fields read above
                            // are already changed.
                            for (int i = 0; i < newsList.length(); i++) {
                                JSONObject nl = newsList.getJSONObject(i);
                                loginVo lv = new loginVo();

                                lv.setNewsId(nl.getString("newsId"));
                                lv.setQuantity(nl.getString("quantity"));
                                lv.setOffset(nl.getString("offset"));
                                // Only the first post gets createStamp; the others leave it unset.
                                if (i == 0) {
                                    lv.setCreateStamp(nl.getString("createStamp"));
                                }
                                lv.setTimeStamp(nl.getString("timeStamp"));
                                lv.setCreateTime(nl.getString("createTime"));
                                lv.setUrl(nl.getString("url"));

                                list.add(lv);
                            }

                            // The counts are set directly because Volley delivers this callback on
                            // the main thread; the rest of the redraw goes through the handler
                            // with what=1.
                            synchronized (getActivity()) {
                                Myfriends.setText(friend);
                                Myattentions.setText(attentions);
                                Message msg = Message.obtain();
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "解析出错", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                //如果请求失败
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Skips the toast once the fragment is detached, since getActivity() then
                    // returns null.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "请检查网络...", Toast.LENGTH_SHORT).show();
                    }
                }
            }));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login the view already exists, so the header is filled by this fetch
        // and not by onViewCreated.
        if (requestCode == LOGIN_MESSAGE && resultCode == getActivity().RESULT_OK) {
            getMessage();
        }
        // For a settings result, the page is reset to the signed-out look first; if a user id
        // remains, the fetch then redraws it for that account.
        if(requestCode == OUT_LOGIN && resultCode == getActivity().RESULT_OK) {
            //重新初始化list
            list = null;
            list = new ArrayList<loginVo>();

            synchronized (getActivity()) {
                Message msg = Message.obtain();
                msg.what = 2;
                handler.sendMessage(msg);
            }
            if (BaseApplication.user.getUserId() != null) {
                getMessage();
            }
        }
        if (requestCode == EDIT_USER && resultCode == getActivity().RESULT_OK) {
            if (BaseApplication.user.getUserId() != null) {
                getMessage();
            }
        }
    }
    /**
     * Created on the thread that builds the fragment, which for fragments is the main thread, so
     * its messages run on the UI thread. what=1 shows fetched data, and what=2 shows the
     * signed-out state.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://登录成功
                    // remark1 may be null, which leaves the bio view with no text.
                    personal.setText(remark1);
                    tvUserName.setText(BaseApplication.user.username);
                    ivUserGender.setImageResource(BaseApplication.user.gender ? R.mipmap.mine_male_btn : R.mipmap.mine_female_btn);
                    cnivUserIcon.setImageUrl("http://media.example/" + BaseApplication.user.faceUrl,
                            BaseApplication.defaultImageLoader);
                    // setList rebuilds mAdapter from list, and only then is it attached to the
                    // strip.
                    setList();
                    mRecyclerView.setAdapter(mAdapter);

                    break;
                case 2://退出登录
                    //设置数据
                    String[] urls = new String[0];
                    // An empty array gives an adapter with no items, which clears the strip; no
                    // click listener is set on it.
                    mAdapter = new RecyclerViewAdapter(urls);
                    cnivUserIcon.setImageResource(R.mipmap.complete_head_bg);
                    ivUserGender.setImageDrawable(null);
                    mRecyclerView.setAdapter(mAdapter);
                    Myfriends.setText("0");
                    Myattentions.setText("0");
                    tvUserName.setText("请先登录");
                    personal.setText("添加个人简介");
                    break;
            }
        }
    };
    // TODO 设置列表数据
    private void setList() {
        // Copies each post's url to the same index. For example, three posts give a three-element
        // array whose index 1 holds the second post's url, which onClick(int) maps back through
        // list.
        String[] urls = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            urls[i] = list.get(i).getUrl();
        }
        mAdapter = new RecyclerViewAdapter(urls);
        mAdapter.setOnItemClickListener(this);
    }

    //列表监听器
    @Override
    public void onClick(int position) {
        // The adapter position is the index into list, so the tapped image opens its own post by
        // newsId.
        Intent in = new Intent(getActivity(), DetailActivity.class);
        in.putExtra("NewsId", list.get(position).getNewsId());
        startActivity(in);
    }
}
