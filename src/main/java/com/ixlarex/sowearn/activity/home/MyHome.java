/*
 * Shows one user's profile page: a header with avatar, name, gender, remark and follow counts,
 * above a paged list of that user's news posts. onCreate first works out whose page it is from the
 * intent, then binds views, wires listeners and asks for page one. networkRequest posts to
 * newsDynamic.do. A refresh answer replaces the list through information() and then fetches the
 * header with setUserByKey, while a load-more answer appends to the adapter. The fields data,
 * offset and num carry paging state between requests, and the static Year and Month feed the
 * calendar's month filter. The follow button runs attention(), which sends a FriendRequest and
 * sets the button image from the relation it returns.
 */
package com.ixlarex.sowearn.activity.home;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ixlarex.sowearn.activity.messages.AttentionActivity;
import com.ixlarex.sowearn.activity.messages.FollowActivity;
import com.ixlarex.sowearn.activity.user.LoginActivity;
import com.ixlarex.sowearn.api.FriendRequest;
import com.ixlarex.sowearn.api.GlobalConfig;
import com.ixlarex.sowearn.api.Param.FriendParam;
import com.ixlarex.sowearn.domain.NewsDo;
import com.ixlarex.sowearn.domain.ResultMessage;
import com.ixlarex.sowearn.domain.homeDo;
import com.ixlarex.sowearn.listeners.ResponseListener;
import com.ixlarex.sowearn.net.VolleyUtil;
import com.ixlarex.sowearn.utils.DateUtil;
import com.ixlarex.sowearn.widget.CircleNetworkImageView;
import com.marshalchen.ultimaterecyclerview.ObservableScrollState;
import com.marshalchen.ultimaterecyclerview.ObservableScrollViewCallbacks;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyHome extends AppCompatActivity implements HomeAdapter.OnItemClickListener{
    /**
     * Id of the user whose page is shown. getMessage sets it before finId and every request read
     * it.
     */
    private Long UserId;
    private UltimateRecyclerView recyclerView;
    private HomeAdapter homeAdapter;
    /**
     * Stays true while the server may hold more posts. networkRequest does nothing while it is
     * false, and only a pull refresh or a month pick sets it back to true.
     */
    private boolean data = true;
    /**
     * Paging cursor: the offset of the last loaded post, sent with the next load-more. It starts
     * as "0" and is written by information() and by the append loop.
     */
    private String offset = "0";
    /**
     * Posts behind the current adapter. A refresh or month pick swaps in a new list, and the
     * response swaps it again.
     */
    private List<homeDo> mjson = null;
    private CircleNetworkImageView icon;//头像
    private TextView UserName,//用户名称
            attentions,//关注数(他关注的人)
            friends;//粉丝数
    private LinearLayout follow,//关注
                        fans,//粉丝
                        pay_attention;//关注
    private Button chat,//私聊
                    attention_btn;//关注按钮
    private ImageView gender;//性别
    private TextView newtime;//图钉时间按钮
    private TextView remark;//个人简述
    /**
     * Page index sent as "index". It starts at 1, goes up once per load-more and returns to 1 on a
     * pull refresh.
     */
    private int num = 1;
    private NewsDo newsDo;//详情页面传回对象
    private String userFaceUrl;//详情页面传回的用户头像地址
    /**
     * Static year and month of the first post on the first filled page, written in information()
     * and read by the month-pick callback to build its filter.
     */
    public static int Month, Year;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before anything else and cleared again in onDestroy.
        BaseApplication.open = true;
        super.onCreate(savedInstanceState);
        // Must run before finId and action, which read UserId and userFaceUrl.
        getMessage();
        // Queue used only by setUserByKey; onDestroy stops it.
        mRequestQueue = Volley.newRequestQueue(this);
        mjson = new ArrayList<homeDo>();

        setContentView(R.layout.activity_my_home2);
        finId();
        action();
        // First load: offset "0", page 1, refresh true, so the answer fills the list and then the
        // header.
        networkRequest(offset, null, UserId,true, num);//启动时网络请求
    }
    //获取详情页面传来的新闻信息
    private void getMessage() {
        // Chooses the user to show. With no "id" extra, the choice falls back from the "userId"
        // extra to the poster of the passed news, and then to the logged-in user. When "id" is
        // present, "userId" must be present too, or parseLong fails on null.
        Intent in = getIntent();
        String id = in.getStringExtra("id");
        if(id == null) {
            newsDo = in.getParcelableExtra("newsDo");
            userFaceUrl = in.getStringExtra("userFaceUrl");
            if(in.getParcelableExtra("newsDo") == null && in.getStringExtra("userId") == null)//未传入新闻和用户id，使用当前登录用户id
                UserId = Long.parseLong(BaseApplication.user.userId);
            else if(in.getStringExtra("userId") == null) {
                // newsDo is non-null here, because the check above only reaches this branch when
                // "newsDo" was passed.
                UserId = newsDo.getUserId();//新闻发起者
            }
            else{
                UserId = Long.parseLong(in.getStringExtra("userId"));
            }
        }else {
            //直接传入的用户id
            userFaceUrl = in.getStringExtra("userFaceUrl");
            UserId = Long.parseLong(in.getStringExtra("userId"));
        }
    }

    private void finId() {
        newtime = (TextView) findViewById(R.id.new_time);
        recyclerView = (UltimateRecyclerView) findViewById(R.id.ultimate_recycler_view);

        icon = (CircleNetworkImageView) findViewById(R.id.mine_cniv_user_icon);//头像
        UserName = (TextView) findViewById(R.id.mine_tv_user_name);//用户名称
        attentions = (TextView) findViewById(R.id.my_attentions);//关注数
        friends = (TextView) findViewById(R.id.my_friends);//粉丝数
        follow = (LinearLayout) findViewById(R.id.follow);//关注
        fans = (LinearLayout) findViewById(R.id.fans);//粉丝
        remark = (TextView) findViewById(R.id.personal_introduction);//个人简述

        pay_attention = (LinearLayout) findViewById(R.id.pay_attention_to);//关注
        chat = (Button) findViewById(R.id.private_chat);//私聊
        attention_btn = (Button) findViewById(R.id.attention);//关注按钮

        gender = (ImageView) findViewById(R.id.mine_iv_user_gender);//性别
        // Compares the string form of the shown id with the logged-in id and hides the follow and
        // chat bar on one's own page.
        if(UserId.toString().equals(BaseApplication.user.getUserId()))
            pay_attention.setVisibility(View.GONE);
    }

    private void initCalendar() {//日历控件
        // One fragment instance is created here and reused on every tap of the pin button.
        contentFragment = new HomeTimeFragment();
        newtime.setOnClickListener(new View.OnClickListener() {//设置图钉按钮点击监听
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                //创建事务并加入返回栈，返回时回到上一层Fragment
                fm.beginTransaction().addToBackStack(null).replace(R.id.main_container, contentFragment).commit();

            }
        });
        // Runs when a month is picked. It clears the end-of-data flag and the list, then asks for
        // that month's posts as a refresh, so the answer replaces whatever was shown.
        contentFragment.setOnClickListener(new com.ixlarex.sowearn.activity.home.OnClickListener() {
            @Override
            public void onClick() {


                data = true;
                mjson = new ArrayList<homeDo>();

                String t;
                // Pads the month to two digits: Month 3 gives "-03", while Month 11 stays "-11".
                if(Month < 10)
                    t = Year + "-0" + Month;
                else
                     t = Year + "-" + Month;
                // A null offset and a non-null month mean the body carries "month" instead of
                // "index" and has no "offset".
                MyHome.this.networkRequest(null, t, UserId, true, 0);


            }
        });
    }
    /**
     * Fragment shown over main_container when the pin button is tapped. It is kept so the month
     * listener set in initCalendar stays attached.
     */
    private HomeTimeFragment contentFragment;  // 保存当前Fragment
    private RequestQueue mRequestQueue;

    private void action() {

        //设置头像
        icon.setImageUrl("http://app-server.example//"+userFaceUrl,BaseApplication.defaultImageLoader);

        // 235 of 255, so the follow bar is about 92% opaque.
        pay_attention.getBackground().setAlpha(235);//设置背景透明度

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.enableLoadmore();//开启上拉加载
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // The page number goes up before the request, so the first load-more asks for page
                // 2 and continues from the stored offset cursor.
                num++;
                //网络请求新的数据,是否是刷新,num:第几页
                networkRequest(offset, null, UserId, false, num);

            }
        });
        // Shows the refresh indicator while the first request from onCreate runs.
        recyclerView.setRefreshing(true);//通知加载进度
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {//下拉刷新
            @Override
            public void onRefresh() {
                // Resets paging state for a full reload. The "0" is passed only as the request
                // offset; the offset field keeps its old value until the answer arrives.
                data = true;
                mjson = new ArrayList<homeDo>();//清空数据数组
                num = 1;
                networkRequest("0", null, UserId, true, num);
            }
        });
        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }

            @Override
            public void onDownMotionEvent() {
            }

            @Override
            public void onUpOrCancelMotionEvent(ObservableScrollState observableScrollState) {

            }
        });
        //头像右侧,碎片管理器--图钉页面
        initCalendar();

        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ins = new Intent(MyHome.this,FollowActivity.class);
                // The shown user's id goes to the follow list as a string under "userId".
                ins.putExtra("userId", "" + String.valueOf(UserId));
                startActivity(ins);
            }
        });
        fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(MyHome.this, AttentionActivity.class);
                in.putExtra("userId", "" + String.valueOf(UserId));
                startActivity(in);
            }
        });
    }

    private void information() {
        // A new adapter is built on every refresh, so the list starts from its top.
        homeAdapter = new HomeAdapter(mjson,this);
        //点击监听
        homeAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(homeAdapter);
        //获取时间
        int[] time = DateUtil.YearMonthDayHour(mjson.get(0).getCreateTime());
        int year = time[0];
        int month = time[1];
        // This holds only while the offset field is still "0", that is on the first filled page.
        // After that the next line overwrites the field, so a later pull refresh leaves Year and
        // Month unchanged.
        if (offset.equals("0")) {
            Year = year;
            Month = month;
        }


        // The last post's offset becomes the cursor for the next load-more.
        offset = mjson.get(mjson.size() - 1).getOffset();


    }

    /**
     * The offset parameter shadows the field of the same name: the field is written only through
     * information() and MyHome.this.offset. A null month sends "index", and a non-null month sends
     * "month" instead.
     */
    private void networkRequest(String offset,String month, Long user,boolean refresh, int index) {
        // Once a short page has set data to false, any load-more is dropped here.
        if (data) {//服务器还有数据

            String REQUEST_URL = "newsDynamic.do?";
            String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
            /**
             * 请求参数
             */
            JSONObject jsonRequest = new JSONObject();

            try {
                /**
                 * 将要请求的参数，转于Json对象中
                 */
                if(month != null) {
                    jsonRequest.put("month", month);
                }else {
                    jsonRequest.put("index", index);
                }
                if (BaseApplication.user.userId != null) {
                    jsonRequest.put("loginId", Long.parseLong(BaseApplication.user.userId));
                }
                // A null offset leaves "offset" out of the body. A non-numeric offset or login id
                // throws, and the catch below drops the request without notice.
                if(offset != null)
                    jsonRequest.put("offset", Long.parseLong(offset));
                jsonRequest.put("userId", user);
                // Page size 10, matching the short-page check in the response.
                jsonRequest.put("showCount", Long.parseLong("10"));
            } catch (Exception e) {
                // Parse failures end the call quietly; no request is sent and no message is shown.
                return;
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonRequest,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getInt("state") == 1 && !response.isNull("newsList")){//请求成功，并且查询出了数据
                                    List<homeDo> json = new ArrayList<homeDo>();
                                    JSONArray newsList = response.getJSONArray("newsList");
                                    // Example: 7 posts come back, so data becomes false and later
                                    // load-mores send nothing until a refresh or month pick.
                                    if (newsList.length() < 10) {
                                        //小于检索的数据量
                                        data = false;
                                    }
                                    // With no posts the list stays as it was, and only the header
                                    // is fetched.
                                    if (newsList.length() == 0) {
                                        setUserByKey();
                                    } else {//新闻大于0
                                        for (int i = 0; i < newsList.length(); i++) {
                                            JSONObject j = newsList.getJSONObject(i);
                                            homeDo h = new homeDo();
                                            h.setCreateTime(j.getString("createTime"));
                                            h.setTimeStamp(j.getString("timeStamp"));
                                            h.setUrl(j.getString("url"));
                                            h.setTitle(j.getString("title"));
                                            h.setNewsId(j.getString("newsId"));
                                            h.setUserId(j.getString("userId"));
                                            h.setUserName(j.getString("userName"));
                                            h.setUserFace(j.getString("userFace"));
                                            h.setOffset(j.getString("offset"));
                                            h.setLocate(j.getString("locate"));
                                            json.add(h);
                                        }
                                        //是否刷新，刷新清空数据，进行日历标记
                                        if (refresh) {
                                            mjson = json;
                                            information();
                                            setUserByKey();//编写视图
                                        } else //加载则补充数据
                                            for (homeDo news : json) {
                                                // Load-more appends each item after the current last
                                                // one, and the next load-more continues after it.
                                                homeAdapter.insert(news, homeAdapter.getAdapterItemCount());
                                                MyHome.this.offset = news.getOffset();
                                            }
                                    }
                                }
                            } catch (Exception e) {
                                // A missing key in any post, or a state other than a number, lands
                                // here. A state other than 1 changes nothing and shows nothing.
                                Toast.makeText(getApplicationContext(), "解释失败", Toast.LENGTH_SHORT).show();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(getApplicationContext(), "网络故障", Toast.LENGTH_SHORT).show();
                        }
                    });


            // Goes through the shared VolleyUtil queue, tagged with this activity, not through
            // mRequestQueue.
            VolleyUtil.getInstance(this).add2RQ(jsonObjectRequest, this);

        }
    }

    //信息视图编写，通过解析器获取数据
    private void setUserByKey() {
        // Fetches the profile header for UserId on behalf of the logged-in user and fills the
        // name, counts, remark, gender icon and follow button.
        String REQUEST_URL = "searchUserByKey.do?";
        String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;

        //定义参数
        Map<String, String> map = new HashMap<String, String>();
        map.put("loginId", BaseApplication.user.userId);
        map.put("userId", "" + UserId);
        // Both ids are sent as strings, unlike the numbers in the news request.
        JSONObject params = new JSONObject(map);


        //使用JSON和POST方式实现请求
        JsonObjectRequest jor = new JsonObjectRequest(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        try {
                            if (obj.getInt("state") == 1 ) {
                                String name = obj.getJSONObject("user").getString("username");
                                String friend = obj.getJSONObject("user").getString("friends");
                                String attention = obj.getJSONObject("user").getString("attentions");
                                if(!obj.getJSONObject("user").isNull("remark1")) {
                                    String remark1 = obj.getJSONObject("user").getString("remark1");
                                    // A null or empty remark1 shows the same placeholder text.
                                    if (remark1.equals(""))
                                        remark.setText("这个人很懒什么都没有留下");
                                    else
                                        remark.setText(remark1);
                                }else
                                    remark.setText("这个人很懒什么都没有留下");

                                if(!obj.getJSONObject("user").isNull("gender")) {
                                    String sex = obj.getJSONObject("user").getString("gender");
                                    // A gender of "1" shows the male icon, and any other non-null
                                    // value shows the female icon.
                                    if (sex.equals("1"))
                                        gender.setImageResource(R.mipmap.mine_male_btn);
                                    else
                                        gender.setImageResource(R.mipmap.mine_female_btn);
                                }else
                                    Toast.makeText(getApplicationContext(),"user-gender",Toast.LENGTH_SHORT).show();
                                //获取关注状态，进行背景图设置
                                int relation = obj.getJSONObject("user").getInt("relation");
                                // The follow button is wired only when the bar is visible, which
                                // means only on another user's page. Each header fetch replaces
                                // the previous click listener.
                                if(pay_attention.getVisibility()!= View.GONE) {
                                    // Relation 2 or 3 shows the followed image; any other value
                                    // keeps the current background.
                                    if(relation == 2 || relation == 3)
                                        attention_btn.setBackgroundResource(R.mipmap.he_selconcern_btn);
                                    attention_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            attention();
                                        }
                                    });
                                }
                                UserName.setText(name);
                                friends.setText(friend);
                                attentions.setText(attention);
                            }


                        } catch (Exception e) {

                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "解析出错", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "请检查网络...", Toast.LENGTH_SHORT).show();
            }
        });


        // Sent on the activity's own queue, which onDestroy stops.
        mRequestQueue.add(jor);
    }

    /**
     * Sends a follow request for the shown user. A user who is not logged in gets a prompt and the
     * login screen instead.
     */
    private void attention() {
        if (BaseApplication.user.userId == null)
        {
            Toast.makeText(this,"请先登录...",Toast.LENGTH_LONG).show();
            Intent in = new Intent(this, LoginActivity.class);
            startActivity(in);
        }
        else {
            if (UserId.equals(BaseApplication.user.getUserId()))
                Toast.makeText(getApplicationContext(), "不可以这样子的喔！！", Toast.LENGTH_SHORT).show();
            else{
                FriendParam param = new FriendParam();
                param.setUserId(UserId);//将要关注的person
                // State 0 is sent with every request from this button.
                param.setState(Short.parseShort("0"));
                param.setLoginId(Long.parseLong(BaseApplication.user.userId));
                FriendRequest friendRequest = new FriendRequest(param, new ResponseListener() {
                    @Override
                    public void onResponse(ResultMessage message) {
                        // State 0 and state 2 report errors; any other state carries the new
                        // relation as a Long in the result.
                        if (message.getState() == 0) {
                            Toast.makeText(getApplicationContext(), "服务器出错...", Toast.LENGTH_LONG).show();
                        } else if (message.getState() == 2) {
                            Toast.makeText(getApplicationContext(), "请检查网络...", Toast.LENGTH_LONG).show();
                        } else {
                            Long relation = (Long) message.getResult();
                            // Relations 0 and 1 show the not-followed image, and relations 2 and 3
                            // show the followed image, matching the check made when the header
                            // loads.
                            if (relation == 0l)
                                attention_btn.setBackgroundResource(R.mipmap.he_concern_btn);
                            else if (relation == 2l)
                                attention_btn.setBackgroundResource(R.mipmap.he_selconcern_btn);
                             else if (relation == 3l)
                                attention_btn.setBackgroundResource(R.mipmap.he_selconcern_btn);
                            else if(relation == 1l)
                                attention_btn.setBackgroundResource(R.mipmap.he_concern_btn);

                        }
                    }
                });
                // send() only builds the request; the next line queues it.
                JsonObjectRequest friendJsonObject = friendRequest.send();
                VolleyUtil.getInstance(this).add2RQ(friendJsonObject, this);
            }
        }
    }

    @Override
    public void onClick(int position) {
        Intent in = new Intent(this,DetailActivity.class);
        // The extras use the keys "NewsId" and "UserId", capitalised unlike the "userId" extra
        // this page reads.
        // The item is read from the list the adapter shows: a refresh or a month pick replaces
        // mjson before its answer arrives.
        String NewsId = homeAdapter.getItem(position).getNewsId().toString();
        String UserId = homeAdapter.getItem(position).getUserId().toString();
        in.putExtra("NewsId",NewsId);
        in.putExtra("UserId",UserId);
        startActivity(in);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.open = false;
        // Stops only the header queue; the requests sent through VolleyUtil are not touched here.
        mRequestQueue.stop();
    }
}
