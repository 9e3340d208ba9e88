/*
 * Shows one news item: its pictures in a swipeable pager, its author, date and title in the app
 * bar, and a comment box. onCreate takes the news id from the intent, either a parcelled NewsDo or
 * a numeric string, and sends a detail request; on success bind fills the views and attaches the
 * pager adapter. newsDo is the shared state that most handlers read, and it stays null until a
 * parcel or the detail response supplies it. Taps go through one onClick switch that leads to
 * liking, befriending, the more menu, the comment list or the author's home. Every toggle updates
 * newsDo locally after the server reports success.
 */
package com.ixlarex.sowearn.activity.detail;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.ixlarex.sowearn.activity.comment.newComment.ThemeView;
import com.ixlarex.sowearn.activity.detail.adapter.NewsPicAdapter;
import com.ixlarex.sowearn.activity.home.MyHome;
import com.ixlarex.sowearn.activity.user.LoginActivity;
import com.ixlarex.sowearn.api.FriendRequest;
import com.ixlarex.sowearn.api.GlobalConfig;
import com.ixlarex.sowearn.api.NewsDetailRequest;
import com.ixlarex.sowearn.api.Param.FriendParam;
import com.ixlarex.sowearn.api.Param.NewsParam;
import com.ixlarex.sowearn.api.PraiseRequest;
import com.ixlarex.sowearn.api.RemoteRequest;
import com.ixlarex.sowearn.domain.NewsDo;
import com.ixlarex.sowearn.domain.NewsImagesDo;
import com.ixlarex.sowearn.domain.ResultMessage;
import com.ixlarex.sowearn.listeners.ResponseListener;
import com.ixlarex.sowearn.net.VolleyUtil;
import com.ixlarex.sowearn.utils.DateUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*************************************************************
 * 　　全屏显示界面，左右滑动时改变图片的小标题文字
 *************************************************************/
public class DetailActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Static, so every instance shares it. It is rewritten just before the more menu opens: true
     * when the logged-in user's id equals the news author's id.
     */
    public static boolean ownNews = true;

    private TextView send;
    private EditText comment;
    private LinearLayout textViewList;
    private FrameLayout frameLayout;
    /**
     * The number shown on tvComment. bind sets it only when the news has comments, and each
     * successful post adds one; for example, with 4 comments a post changes the badge to "5".
     */
    private int commentNum = 0;

    private NewsPicAdapter newsPicAdapter;

    private ViewPager vpNewsPic;
    private LinearLayout linearLayout;
    /*****************
     * appbar
     ********************/
    private ImageButton btnBack, btnComment, btnLike;
    private NetworkImageView netIvUserIcon;
    RemoteRequest newsApi;
    private TextView tvUserName, tvNewsDate, tvTitle, tvComment;
    private ImageView hint;
    private Button btnFollow;
    private ImageButton btnMore;
    /**
     * IsFavorite holds this screen's news' favourite flag as text and is handed to the more menu.
     * It stays null until the detail request succeeds.
     */
    public static String faceUrl;
    public String IsFavorite;
    private RequestQueue mRequestQueue;
    private DetailFragment detailFragment;
    private NewsDo newsDo;
    /**
     * NewsId comes from the intent in onCreate; UserId is filled only when the detail request
     * succeeds.
     */
    private Long NewsId, UserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        finId();

        mRequestQueue = Volley.newRequestQueue(this);

        // The send button stays hidden until the text watcher sees non-empty input.
        send.setVisibility(View.GONE);

        action();

        linearLayout.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        vpNewsPic.addOnPageChangeListener(this);
        btnFollow.setOnClickListener(this);
        btnMore.setOnClickListener(this);

        // A single instance that showMoreMenu reuses, setting fresh arguments each time.
        detailFragment = new DetailFragment();

        Intent intent = getIntent();
        /*******************通过两个Activity的跳转,获取的跳转传递的值*****************************/
        if (intent.getParcelableExtra("news") == null) {
            // Without a parcel the caller must pass NewsId as a numeric string; Long.parseLong
            // throws on null or on non-digits.
            NewsId = Long.parseLong(intent.getStringExtra("NewsId"));
        } else {
            /*****获取一个新闻bean*****/
            newsDo = intent.getParcelableExtra("news");
            NewsId = newsDo.getNewsId();
        }

            NewsParam param = new NewsParam();
            // A logged-out user is sent as login id "0".
            param.setLoginId(BaseApplication.user.userId == null ? "0" : BaseApplication.user.userId);

            param.setNewsId(NewsId);

            newsApi = new NewsDetailRequest(param, new ResponseListener() {
                @Override
                public void onResponse(ResultMessage message) {

                    // State 0 means a server error and 2 a network error, and both close the
                    // screen. Any other state is treated as success.
                    if (message.getState() == 0) {
                        //服务器出错
                        Toast.makeText(DetailActivity.this, message.getInfo(), Toast.LENGTH_LONG).show();
                        finish();

                    } else if (message.getState() == 2) {
                        //网络请求错误
                        Toast.makeText(DetailActivity.this, message.getInfo(), Toast.LENGTH_LONG).show();
                        finish();

                    } else {
                        //操作成功
                        newsDo = (NewsDo) message.getResult();
                        UserId = newsDo.getUserId();
                        // Stored as text because it is handed to the more menu through a string
                        // bundle entry.
                        IsFavorite = newsDo.getIsFavorite() + "";
                        bind(newsDo);
                    }
                }
            });

        newsApi.isUrl = true;
        JsonObjectRequest newsRequest = newsApi.send();
        // The activity is passed along with the request, the same object later given to
        // cancelAll4RQ in onDestroy.
        VolleyUtil.getInstance(this).add2RQ(newsRequest, this);

    }

    /*****************************************
     * findId()方法映射
     * ************************************/
    private void finId() {
        /***********         ____获取AppBarFragment的布局        ****************/
        View view = getSupportFragmentManager().findFragmentById(R.id.appbar).getView();
        netIvUserIcon = (NetworkImageView) view.findViewById(R.id.iv_user_icon);
        tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
        tvNewsDate = (TextView) view.findViewById(R.id.tv_news_date);
        btnFollow = (Button) view.findViewById(R.id.btn_follow);
        // Hidden by default; bind shows it only to a logged-in user viewing someone else's news.
        btnFollow.setVisibility(View.GONE);
        btnMore = (ImageButton) view.findViewById(R.id.btn_more);
        linearLayout = (LinearLayout) findViewById(R.id.llf_vi);
        // Shown until the author's face image loads, or when it never loads.
        netIvUserIcon.setDefaultImageResId(R.mipmap.complete_head_bg);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        hint = (ImageView) findViewById(R.id.tv_hint);
        btnComment = (ImageButton) findViewById(R.id.btn_comment);
        tvComment = (TextView) findViewById(R.id.tv_comment);
        btnLike = (ImageButton) findViewById(R.id.btn_like);
        /**
         * body
         */
        vpNewsPic = (ViewPager) findViewById(R.id.vp_pic_news);
        /************************评论****************************/
        send = (TextView) findViewById(R.id.send_out);
        comment = (EditText) findViewById(R.id.et_comment);
        textViewList = (LinearLayout) findViewById(R.id.textView_list);
        frameLayout = (FrameLayout) findViewById(R.id.comment_btn_s);

    }

    /*****************************************
     * action();让输入文本时弹出发布按钮
     * ************************************/
    private void action() {
        comment.addTextChangedListener(mTextWatcher);
    }

    /*****************************************
     * 绑定数据
     * @param news
     * ************************************/
    private void bind(NewsDo news) {
        // The face path from the server is relative, so it is prefixed with the fixed media host
        // before loading.
        netIvUserIcon.setImageUrl("http://media.example/" + news.getUserFace(), BaseApplication.defaultImageLoader);
        netIvUserIcon.setOnClickListener(this);
        tvUserName.setText(news.getUserName());
        tvNewsDate.setText(DateUtil.dateFormat(news.getTimeStamp()));
        /**评论框的判断*/
        if (String.valueOf(news.getComment()).equals("0")) {
            tvComment.setVisibility(View.GONE);

        } else {
            tvComment.setVisibility(View.VISIBLE);
            commentNum = news.getComment();
            tvComment.setText(news.getComment() + "");
        }
        /**赞的判断*/
        if (news.getIsPraise()) {
            btnLike.setImageResource(R.mipmap.nesw_selgrt_btn);
        } else {
            btnLike.setImageResource(R.mipmap.nesw_grt_btn);
        }
        /**朋友关系的显示*/
        if (news.getRelation() == 2) {
            btnFollow.setText(getString(R.string.cancel_friend));
        } else if (news.getRelation() == 3) {
            btnFollow.setText(getString(R.string.my_friend));
        } else if (news.getRelation() == 1 || news.getRelation() == 0) {
            btnFollow.setText(getString(R.string.friend));
        }

        /**关注按钮*/
        if (BaseApplication.user.userId != null && !BaseApplication.user.userId.equals(news.getUserId().toString())) {
            btnFollow.setVisibility(View.VISIBLE);
        }
        /*****************************************
         * 标题的点击事件
         * ************************************/
        tvTitle.setText(news.getTitle());
        // The title starts collapsed to two lines with an ellipsis. The hint icon and the title
        // itself both switch it between 2 and 10000 lines; getMaxLines needs API 16, hence the
        // TargetApi annotation.
        tvTitle.setMaxLines(2);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        hint.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                int max = tvTitle.getMaxLines();
                // Only a limit of exactly 2 counts as collapsed; any other value is treated as
                // expanded and collapses the title.
                if (max == 2) {
                    hint.setImageResource(R.mipmap.nesw_down_pop);
                    tvTitle.setMaxLines(10000);
                } else {
                    hint.setImageResource(R.mipmap.nesw_up_pop);
                    tvTitle.setMaxLines(2);
                }
            }
        });

        tvTitle.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                int max = tvTitle.getMaxLines();
                if (max == 2) {
                    hint.setImageResource(R.mipmap.nesw_down_pop);
                    tvTitle.setMaxLines(10000);
                } else {
                    hint.setImageResource(R.mipmap.nesw_up_pop);
                    tvTitle.setMaxLines(2);
                }
            }
        });

        /*************************************
         * appbar listener
         * ************************************/
        btnLike.setOnClickListener(this);

        // The pager gets its adapter only once the data has arrived, so it stays empty until the
        // detail request succeeds.
        newsPicAdapter = new NewsPicAdapter(this, news);
        vpNewsPic.setAdapter(newsPicAdapter);
    }


    /********
     * 评论
     *****/
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Non-empty text swaps the comment-list button and the like button for the send
            // button. A new click listener is set on every edit and replaces the previous one.
            if (comment.getText().length() > 0) {
                send.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);
                btnLike.setVisibility(View.GONE);
                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        String content = comment.getText().toString();
                        // If newsDo is still null the tap does nothing, so a comment can be posted
                        // only after the news data is known.
                        if (content.equals("")) {
                            Toast.makeText(getApplicationContext(), "请输入你的评价", Toast.LENGTH_SHORT).show();
                        } else if (newsDo != null) {

                            // Passing a null comment id sends a top-level comment on the news,
                            // addressed to the news author's id.
                            setMessageAssess(content, null, newsDo.getNewsId().toString(), newsDo.getUserId().toString());
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
                        }
                    }
                });
            } else if (comment.getText().length() == 0) {
                send.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                btnLike.setVisibility(View.VISIBLE);
            }

        }
    };


    /*****************************************
     * 生命周期方法
     * ************************************/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this activity's own queue and cancels the requests tagged with it on the shared
        // VolleyUtil queue, so no response callback reaches views of a destroyed activity.
        mRequestQueue.stop();
        vpNewsPic.removeOnPageChangeListener(this);
        VolleyUtil.getInstance(this).cancelAll4RQ(this);
    }

    /**
     * ViewPager事件监听
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        /** 当前位置有图片时, 显示该图片的小标题*/
        if (newsDo.getImages() == null || newsDo.getImages().size() <= position) {
        } else {
            String title = newsDo.getImages().get(position).getTitle();

            // An image without a title clears the text and hides the caption area; a titled image
            // shows it.
            if (title == null) {
                tvTitle.setText("");
                textViewList.setVisibility(View.GONE);
            } else {

                textViewList.setVisibility(View.VISIBLE);
                tvTitle.setText(newsDo.getImages().get(position).getTitle());
            }

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_comment:
                // Ignored until newsDo exists. The comment screen receives the id, the first
                // image's URL, the title and the author id, all as strings.
                if (newsDo == null) {
                    break;
                }
                Intent intent = new Intent(getApplicationContext(), ThemeView.class);

                intent.putExtra("NewsId", "" + NewsId);
                intent.putExtra("newsUrl", "" + newsDo.getImages().get(0).getUrl());
                intent.putExtra("NewsTitle", newsDo.getTitle());
                intent.putExtra("userId", "" + newsDo.getUserId());
                startActivity(intent);
                break;
            case R.id.btn_like:
                likes();
                break;
            case R.id.btn_follow:
                attention();
                break;
            case R.id.btn_more:
                /*********************************************
                 * 未登录则跳转登录界面;
                 * 是本人的新闻则 ownNews 为 true
                 * ********************************************/
                if (BaseApplication.user.getUserId() != null) {
                    if (newsDo == null) {
                        break;
                    }
                    if (newsDo.getUserId() != Long.parseLong(BaseApplication.user.getUserId())) {
                        ownNews = false;
                    } else {
                        ownNews = true;
                    }

                    showMoreMenu();
                } else {
                    Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    Intent in = new Intent(this, LoginActivity.class);
                    startActivity(in);
                }
                break;
            case R.id.iv_user_icon:
                // When the flag is set the screen just closes; otherwise the author's home opens
                // with an empty id and the author's face path and id.
                if (BaseApplication.open) {
                    finish();
                } else {
                    Intent in = new Intent(this, MyHome.class);
                    in.putExtra("id", "");
                    in.putExtra("userFaceUrl", newsDo.getUserFace().toString());
                    in.putExtra("userId", newsDo.getUserId().toString());
                    startActivity(in);
                }
                break;
        }
    }

    /*******
     * 添加朋友的方法
     **********/
    private void attention() {

        /***
         * 未登录则跳转登录界面
         * ****/
        if (BaseApplication.user.userId == null) {
            Toast.makeText(this, "请先登录...", Toast.LENGTH_LONG).show();
            Intent in = new Intent(this, LoginActivity.class);
            startActivity(in);

        } else if (newsDo.getUserId().equals(BaseApplication.user.getUserId())) {
            Toast.makeText(getApplicationContext(), "不可以这样子的喔！！", Toast.LENGTH_SHORT).show();

        } else {

            // Sends state 0 together with the author as target and the logged-in user as login id;
            // the server answers with the new relation.
            FriendParam param = new FriendParam();
            param.setUserId(newsDo.getUserId());
            param.setState(Short.parseShort("0"));
            param.setLoginId(Long.parseLong(BaseApplication.user.userId));
            FriendRequest friendRequest = new FriendRequest(param, new ResponseListener() {
                @Override
                public void onResponse(ResultMessage message) {
                    if (message.getState() == 0) {
                        //服务器出错
                        Toast.makeText(DetailActivity.this, "服务器出错...", Toast.LENGTH_LONG).show();

                    } else if (message.getState() == 2) {
                        //网络请求错误
                        Toast.makeText(DetailActivity.this, "请检查网络...", Toast.LENGTH_LONG).show();
                    } else {
                        //操作成功
                        /********返回的响应数据是处于哪一种关系下*********/
                        Long relation = (Long) message.getResult();
                        if (relation == 0) {
                            newsDo.setRelation(0);
                            btnFollow.setText(getString(R.string.friend));
                        } else if (relation == 2) {
                            newsDo.setRelation(2);
                            btnFollow.setText(getString(R.string.cancel_friend));
                        } else if (relation == 3) {
                            newsDo.setRelation(3);
                            btnFollow.setText(getString(R.string.my_friend));
                        } else if (relation == 1) {
                            newsDo.setRelation(1);
                            btnFollow.setText(getString(R.string.friend));
                        }
                    }
                }
            });
            JsonObjectRequest friendJsonObject = friendRequest.send();
            VolleyUtil.getInstance(this).add2RQ(friendJsonObject, this);

        }
    }

    /********************
     * DetailFragment
     *************/
    private void showMoreMenu() {

        // Builds the menu's arguments: id, title, favourite text (null if the detail request has
        // not succeeded), and the first image's URL with the media host prefix.
        Bundle data = new Bundle();
        data.putString("NewsId", newsDo.getNewsId().toString());
        data.putString("NewsTitle", newsDo.getTitle().toString());
        /**收藏状态*/
        data.putString("IsFavorite", IsFavorite);
        data.putString("url", "http://media.example/" + newsDo.getImages().get(0).getUrl());
        detailFragment.setArguments(data);
        FragmentManager fm = getSupportFragmentManager();
        // Added to the back stack so Back pops the menu. commitAllowingStateLoss lets the commit
        // go through even after the state is saved, at the risk of the menu being lost on restore.
        fm.beginTransaction().addToBackStack(null).replace(R.id.main_container, detailFragment).commitAllowingStateLoss();

    }

    /************点赞****************/
    private void likes() {

        if (BaseApplication.user.userId == null) {
            Toast.makeText(this, "请先登录...", Toast.LENGTH_LONG).show();
            Intent in = new Intent(this, LoginActivity.class);
            startActivity(in);
        } else {


            // Target 2 and the author id go with the news id, the same target value that a posted
            // comment uses.
            NewsParam param = new NewsParam();
            param.setUserId(newsDo.getUserId());
            param.setNewsId(newsDo.getNewsId());

            param.setTarget(2);
            param.setLoginId(BaseApplication.user.userId);
            PraiseRequest praiseRequest = new PraiseRequest(param, new ResponseListener() {
                @Override
                public void onResponse(ResultMessage message) {
                    if (message.getState() == 0) {
                        //服务器出错
                        Toast.makeText(DetailActivity.this, "服务器出错...", Toast.LENGTH_LONG).show();

                    } else if (message.getState() == 2) {
                        //网络请求错误
                        Toast.makeText(DetailActivity.this, "请检查网络...", Toast.LENGTH_LONG).show();

                    } else {
                        //操作成功
                        if (!newsDo.getIsPraise()) {
                            btnLike.setImageResource(R.mipmap.nesw_selgrt_btn);
                            newsDo.setIsPraise(true);
                        } else {
                            btnLike.setImageResource(R.mipmap.nesw_grt_btn);
                            newsDo.setIsPraise(false);
                        }

                    }
                }
            });
            JsonObjectRequest praiseJsonObject = praiseRequest.send();
            VolleyUtil.getInstance(this).add2RQ(praiseJsonObject, this);
        }


    }


    /*******************************
     * 　　  发布评论
     ***********************************/
    private void setMessageAssess(String content, String commentId, String newsId, String userId) {

        String REQUEST_URL = "insertComment.do?";
        String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
        Map<String, String> map = new HashMap<>();
        map.put("newsId", newsId);
        if (commentId != null) {
            map.put("commentId", commentId);
        }
        // A logged-out user posts with login id "0".
        map.put("loginId", BaseApplication.user.userId == null ? "0" : BaseApplication.user.userId);

        map.put("newsId", newsId);
        map.put("userId", userId);
        map.put("content", content);
        map.put("target", "2");
        // All values are strings, and the JSON body makes Volley send the request as a POST.
        JSONObject params = new JSONObject(map);
        mRequestQueue.add(new JsonObjectRequest(url, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("state") == 1) {
                        // Clearing the text also triggers the text watcher's empty branch; the
                        // visibility changes that follow set the same state explicitly. The badge
                        // is forced visible, because for news that had no comments bind left it
                        // hidden.
                        comment.setText("");

                        send.setVisibility(View.GONE);
                        frameLayout.setVisibility(View.VISIBLE);
                        btnLike.setVisibility(View.VISIBLE);
                        tvComment.setVisibility(View.VISIBLE);
                        commentNum++;
                        tvComment.setText(commentNum+"");
                        Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), response.getString("info"), Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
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
