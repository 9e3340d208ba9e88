/*
 * Shows one debate topic and its comments, and lets the user vote for a side, post a comment for a
 * side and praise individual comments. onCreate reads newsId from the intent, then getMessage
 * loads the topic fields, vote state and options, and only on success calls getHotMess(1), which
 * creates the adapter whose row 0 is a header built from those topic fields. Later pages are
 * appended by scrolling to the bottom, and pull-to-refresh restarts the whole chain from page 1.
 * The bottom area switches between the vote bar and the comment input bar through paired down/up
 * animations. All requests share one Volley queue, and every response updates views on the main
 * thread.
 */
package com.ixlarex.sowearn.activity.main.slide.debate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import com.ixlarex.sowearn.activity.home.MyHome;
import com.ixlarex.sowearn.activity.user.LoginActivity;
import com.ixlarex.sowearn.api.GlobalConfig;
import com.ixlarex.sowearn.domain.HotListVo;
import com.ixlarex.sowearn.domain.optionListDo;
import com.ixlarex.sowearn.widget.CircleNetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own scroll and refresh listener: scroll state changes hide the input bar and
 * drive paging, and refresh reloads the topic and then page 1.
 */
public class DebateActivity extends AppCompatActivity implements AbsListView.OnScrollListener ,SwipeRefreshLayout.OnRefreshListener{

    //数据
    private List<HotListVo> list;
    /**
     * Option texts for the header row, rebuilt by each successful getMessage. Each entry's
     * isObverse string ("1" or "0") decides which header label shows it.
     */
    private List<optionListDo> options;
    //适配器
    private ListViewAdapter mAdapter;
    //请求
    private RequestQueue mRequestQueue;
    //事件id
    private String newsId;
    //组件
    private ListView listView;
    /**
     * square and opposing show the participant counts of the two sides and open the input bar for
     * sides 1 and 0. Praise and notPraise show the vote counts.
     */
    private TextView square;
    private TextView opposing;
    private TextView Praise;
    private TextView notPraise;
    /**
     * Vote icons for side 0 (no_like) and side 1 (square_like). getMessage and Like switch them
     * between the selected and unselected images according to votedSide.
     */
    private ImageView no_like;
    private ImageView square_like;
    /**
     * The vote bar and the comment input bar share the bottom area. The animation handlers hide
     * one before showing the other.
     */
    private LinearLayout like_linearlayout;
    private LinearLayout EditText_View;

    /**
     * Used to hide the keyboard before the input bar slides away, and to toggle it on once the
     * input bar has finished sliding in.
     */
    private InputMethodManager imm;

    //辩论主题信息
    private String optionId;
    private String content;
    private String title;
    private String obversePraise;
    private String obverse;
    private String notObversePraise;
    private String newsIdUrl;
    private String notObverse;


    /**
     * Floating count labels that Like shows with the R.anim.mian animation and hides again when
     * the animation ends. Their text is switched between "-1" and "+1" while a vote moves from one
     * side to the other.
     */
    private TextView run_obverse;
    private TextView run_notobverse;

    /**
     * Tap targets for voting for side 1 (obversePraise_like) and side 0 (notObversePraise_like).
     * Their listeners are set in action().
     */
    private LinearLayout obversePraise_like;
    private LinearLayout notObversePraise_like;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The user's vote side, loaded from the topic reply and updated by Like(). Values 1 and 0 are
     * the two sides; 2 sends Like() down its first-vote path. A topic reply with a null isObverse
     * (no vote yet) sets 2. This is a separate field from isObverse below.
     */
    private int votedSide;

    private TextView send;
    private EditText message;
    /**
     * Side of the comment being written, sent as isObverse with it. It is set to 1 when the square
     * counter or the positive option opens the input bar, and to 0 for the opposing ones. It is
     * separate from votedSide, which tracks the vote.
     */
    private int isObverse;

    /**
     * Paging flag: true while more comment pages are expected. It becomes false once a page
     * returns fewer than 20 comments and is set back to true by onRefresh.
     */
    private boolean run = true;
    /**
     * Last requested comment page, 1-based; stepped back when that request fails.
     */
    private int num = 1;

    /**
     * Resets paging to page 1 and reloads the topic. The comment list is rebuilt only later, when
     * getMessage succeeds and calls getHotMess(1). The spinner is stopped right away here and
     * again when the topic response arrives.
     */
    @Override
    public void onRefresh() {
        num=1;
        run = true;
        // Fresh empty lists replace the old ones, but the adapter keeps showing its old rows until
        // the page-1 response builds a new adapter.
        list=null;
        options =null;
        list = new ArrayList<HotListVo>();
        options = new ArrayList<optionListDo>();
        getMessage();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Left empty because paging is decided only when scrolling stops, in onScrollStateChanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){

    }
    /**
     * A fling or a touch scroll closes the input bar if it is open: the keyboard is hidden first,
     * then the input bar slides down, and when that ends the vote bar is shown and slides up. When
     * scrolling stops with the last row visible, the next page is requested. For example, with num
     * 1 and run true, reaching the bottom sets num to 2 and calls getHotMess(2). With run false
     * and num above 1, only a toast is shown.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState){
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                // Acts only while the input bar is shown, so scrolling with the vote bar already
                // visible does not replay the animations.
                if(EditText_View.getVisibility()==View.VISIBLE) {
                    imm.hideSoftInputFromWindow(message.getWindowToken(), 0); //强制隐藏键盘
                    Animation a = AnimationUtils.loadAnimation(this, R.anim.down);
                    a.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            EditText_View.setVisibility(View.GONE);
                            like_linearlayout.setVisibility(View.VISIBLE);
                            Animation a = AnimationUtils.loadAnimation(DebateActivity.this, R.anim.up);
                            like_linearlayout.startAnimation(a);
                        }
                    });
                    EditText_View.startAnimation(a);
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if(EditText_View.getVisibility()==View.VISIBLE) {
                    imm.hideSoftInputFromWindow(message.getWindowToken(), 0); //强制隐藏键盘
                    Animation a = AnimationUtils.loadAnimation(this, R.anim.down);
                    a.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            EditText_View.setVisibility(View.GONE);
                            like_linearlayout.setVisibility(View.VISIBLE);
                            Animation a = AnimationUtils.loadAnimation(DebateActivity.this, R.anim.up);
                            like_linearlayout.startAnimation(a);
                        }
                    });
                    EditText_View.startAnimation(a);
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 当不滚动时
                // 判断滚动到底部
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // When num is 1 and run is already false (a single short first page), nothing
                    // happens and no toast is shown.
                    if (run) {
                        num++;
                        getHotMess(num);
                    } else if (num > 1) {
                        Toast.makeText(getApplicationContext(), "没有更多了...", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
    //获取上个界面的数据
    private void getIntentMessage(){
        newsId = getIntent().getStringExtra("newsId");
    }

    /**
     * The layout must be set before finId looks up views, and the queue must exist before action()
     * queues the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before action(), because getMessage() sends newsId.
        getIntentMessage();
        setContentView(R.layout.activity_debate);
        mRequestQueue = Volley.newRequestQueue(this);

        finId();
        action();
    }

    /**
     * Stopping the queue halts its dispatchers, so requests still queued are not processed after
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRequestQueue.stop();
    }
    //查询id
    private void finId(){
        listView = (ListView)findViewById(R.id.vote_list_view);

        square = (TextView)findViewById(R.id.square_num);
        opposing = (TextView)findViewById(R.id.opposing_num);

        Praise = (TextView)findViewById(R.id.obversePraise_num);
        notPraise = (TextView)findViewById(R.id.notObversePraise_num);

        run_obverse = (TextView)findViewById(R.id.run_obverse);
        run_notobverse = (TextView)findViewById(R.id.run_notobverse);

        obversePraise_like = (LinearLayout)findViewById(R.id.obversePraise_like);
        notObversePraise_like = (LinearLayout)findViewById(R.id.notObversePraise_like);
        no_like = (ImageView)findViewById(R.id.no_like);
        square_like = (ImageView)findViewById(R.id.square_like);

        EditText_View = (LinearLayout)findViewById(R.id.EditText_View);
        like_linearlayout = (LinearLayout)findViewById(R.id.like_linearlayout);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        message = (EditText)findViewById(R.id.input_message);
        send = (TextView)findViewById(R.id.send);

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swip);

    }
    //数据赋值
    private void action(){
        getMessage();
        obversePraise_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voting for side 1 when votedSide is already 1 only shows a toast. Side 0 is
                // handled the same way below.
                if(votedSide == 1){
                    Toast.makeText(getApplicationContext(), "你已经投过了喔！", Toast.LENGTH_SHORT).show();
                }else{
                    Like(1);
                }
            }
        });
        notObversePraise_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(votedSide == 0){
                    Toast.makeText(getApplicationContext(), "你已经投过了喔！", Toast.LENGTH_SHORT).show();
                }else{
                    Like(0);
                }
            }
        });
        // Scroll events drive both closing the input bar and paging, and swipe-down triggers
        // onRefresh.
        listView.setOnScrollListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.font_green);

        // Opens the input bar for side 1. The keyboard is hidden, the vote bar slides down, the
        // input bar is shown and slides up, and only when that second animation ends are the hint,
        // the text watcher, the comment side, the keyboard and the focus set.
        square.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(message.getWindowToken(), 0); //强制隐藏键盘
                Animation a = AnimationUtils.loadAnimation(DebateActivity.this, R.anim.down);
                a.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        like_linearlayout.setVisibility(View.GONE);

                        EditText_View.setVisibility(View.VISIBLE);
                        Animation a = AnimationUtils.loadAnimation(DebateActivity.this, R.anim.up);
                        a.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                message.setHint("想对反方说些什么");
                                message.addTextChangedListener(mTextWatcher);
                                // The side is set only when the input bar opens, so a posted
                                // comment carries the side of whichever control opened the bar
                                // last.
                                isObverse = 1;
                                // With no show flags, toggleSoftInput shows the keyboard if it is
                                // hidden. HIDE_NOT_ALWAYS lets it be hidden again if it was shown
                                // this way.
                                imm.toggleSoftInput(0 ,InputMethodManager.HIDE_NOT_ALWAYS);
                                message.setFocusable(true);
                                message.setFocusableInTouchMode(true);
                                message.requestFocus();
                            }
                        });
                        EditText_View.startAnimation(a);
                    }
                });
                like_linearlayout.startAnimation(a);
            }
        });
        // Same sequence as the square counter, but the comment side becomes 0 and the hint
        // addresses the other side.
        opposing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(message.getWindowToken(), 0); //强制隐藏键盘
                Animation a = AnimationUtils.loadAnimation(DebateActivity.this, R.anim.down);
                a.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        like_linearlayout.setVisibility(View.GONE);

                        EditText_View.setVisibility(View.VISIBLE);
                        Animation a = AnimationUtils.loadAnimation(DebateActivity.this, R.anim.up);
                        a.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                message.setHint("想对正方说些什么");
                                message.addTextChangedListener(mTextWatcher);
                                isObverse = 0;
                                imm.toggleSoftInput(0 ,InputMethodManager.HIDE_NOT_ALWAYS);
                                message.setFocusable(true);
                                message.setFocusableInTouchMode(true);
                                message.requestFocus();
                            }
                        });
                        EditText_View.startAnimation(a);
                    }
                });
                like_linearlayout.startAnimation(a);
            }
        });
    }
    //评论发表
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
            // The length counts spaces, so text that is only spaces enables send. The trim check
            // in the click handler then shows a toast instead of posting, and send stays disabled
            // until the text changes again.
            if (message.getText().length()>0) {
                send.setEnabled(true);
                send.setTextColor(getResources().getColor(R.color.font_green));
                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled before the text is checked, so a whitespace-only tap also
                        // leaves send disabled until the next edit.
                        send.setEnabled(false);
                        String text = message.getText().toString();
                        if(text.trim().equals("")){
                            Toast.makeText(getApplicationContext(),"请输入你的评价",Toast.LENGTH_SHORT).show();
                        }else {
                            setMessageAssess(text, isObverse);
                        }
                    }
                });
            } else
            if (message.getText().length()==0){
                send.setEnabled(false);
               send.setTextColor(getResources().getColor(R.color.font_grey));
            }
        }
    };
    //发布评论
    private void setMessageAssess(String content,int isObverse){
        if (BaseApplication.user.userId == null) {
            Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
            Intent in = new Intent(this, LoginActivity.class);
            startActivity(in);
        } else {
            String REQUEST_URL = "debate.do?";
            final String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
            Map<String, String> map = new HashMap<>();
            map.put("newsId", newsId);
            map.put("loginId", BaseApplication.user.userId);
            map.put("content",content);
            // Sent as the string "1" or "0", taken from the field that was set when the input bar
            // was opened.
            map.put("isObverse",isObverse+"");

            JSONObject params = new JSONObject(map);
            JsonObjectRequest request = new JsonObjectRequest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        int state = response.getInt("state");
                        if(state == 1){
                            // Clearing the input runs mTextWatcher with empty text, which disables
                            // send and greys it.
                            message.setText("");
                            // Guards the append on list having been assigned, which first happens
                            // when a comment page arrives or on refresh.
                            if(list!=null) {
                                HotListVo hv = new HotListVo();
                                JSONObject h = response.getJSONObject("comment");
                                hv.setContent(h.getString("content"));
                                hv.setCreateTime(h.getString("createTime"));
                                hv.setUsername(h.getString("username"));
                                hv.setNewsId(h.getString("newsId"));
                                hv.setFaceUrl(h.getString("faceUrl"));
                                hv.setTimeStamp(h.getString("timeStamp"));
                                hv.setTimeSpan(h.getString("timeSpan"));
                                hv.setIsObverse(h.getString("isObverse"));
                                hv.setUserId(h.getString("isObverse"));
                                hv.setCreateStamp(h.getString("createStamp"));
                                hv.setSeqId(h.getString("seqId"));

                                // The new row gets the logged-in user's id, a praise count of "0"
                                // and isPraise "false", because nobody has praised a comment that
                                // was just posted.
                                hv.setUserId(BaseApplication.user.userId);
                                hv.setPraise("0");
                                hv.setIsPraise("false");
                                // Inserting at getCount() appends the row after the header and all
                                // loaded comments.
                                mAdapter.insert(hv, mAdapter.getCount());
                                send.setEnabled(true);
                            }
                            imm.hideSoftInputFromWindow(message.getWindowToken(), 0); //强制隐藏键盘
                            Animation a = AnimationUtils.loadAnimation(DebateActivity.this, R.anim.down);
                            a.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {

                                }
                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    EditText_View.setVisibility(View.GONE);
                                    like_linearlayout.setVisibility(View.VISIBLE);
                                    Animation a = AnimationUtils.loadAnimation(DebateActivity.this, R.anim.up);
                                    like_linearlayout.startAnimation(a);
                                }
                            });
                            EditText_View.startAnimation(a);
                            Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
                        }else if(state == 0) {
                            send.setEnabled(true);
                            Toast.makeText(getApplicationContext(), "您已支持另一方", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "解析出错", Toast.LENGTH_SHORT).show();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    send.setEnabled(true);
                    Toast.makeText(getApplicationContext(), "请检查网络...", Toast.LENGTH_SHORT).show();
                }
            });
            mRequestQueue.add(request);
        }
    }
    //获取辩论主题信息
    private void getMessage(){
        String REQUEST_URL = "searchDebateByKey.do?";
        final String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
        Map<String, String> map = new HashMap<>();
        map.put("newsId",newsId);
        map.put("loginId",BaseApplication.user.userId == null ? "0" : BaseApplication.user.userId);
        JSONObject params = new JSONObject(map);


        JsonObjectRequest request = new JsonObjectRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Stops the refresh spinner as soon as any reply is received, before the state
                    // is checked.
                    swipeRefreshLayout.setRefreshing(false);
                    int state = response.getInt("state");
                    if(state == 1){
                        JSONObject debate = response.getJSONObject("debate");

                        optionId = debate.getString("optionId");
                        content = debate.getString("content");
                        title = debate.getString("title");
                        obversePraise = debate.getString("obversePraise");
                        obverse = debate.getString("obverse");
                        notObversePraise = debate.getString("notObversePraise");
                        newsIdUrl = debate.getString("url");
                        notObverse = debate.getString("notObverse");
                        // A null isObverse means this user has not voted.
                        if(!debate.isNull("isObverse")) {
                            votedSide = debate.getInt("isObverse");
                        } else {
                            votedSide = 2;
                        }

                        // Only the voted side's icon is switched to the selected image. When
                        // votedSide is 2, both icons keep their current images.
                        if(votedSide == 0){
                            no_like.setImageResource(R.mipmap.debate_selgrt_btn);
                        }else if(votedSide == 1){
                            square_like.setImageResource(R.mipmap.debate_selgrt_btn);
                        }

                        // Participant counts come from obverse/notObverse and vote counts from
                        // obversePraise/notObversePraise. They are shown as received, each
                        // followed by a fixed suffix.
                        square.setText(obverse+"人参与");
                        opposing.setText(notObverse+"人参与");

                        Praise.setText(obversePraise+"人顶");
                        notPraise.setText(notObversePraise+"人顶");

                        // Rebuilt from scratch, so options from an earlier load do not carry over
                        // into the header.
                        options = new ArrayList<optionListDo>();
                        JSONArray optionList = debate.getJSONArray("optionList");
                        for(int i = 0;i<optionList.length();i++){
                            JSONObject ol = optionList.getJSONObject(i);
                            optionListDo optionListDo = new optionListDo();
                            optionListDo.setContent(ol.getString("content"));
                            optionListDo.setIsObverse(ol.getString("isObverse"));
                            optionListDo.setOptionId(ol.getString("optionId"));
                            options.add(optionListDo);
                        }
                        // Comments load only after the topic fields are filled. The header row at
                        // position 0 reads title, content, newsIdUrl and options when it is drawn.
                        getHotMess(1);
                    }else if(state == 0){
                        Toast.makeText(getApplicationContext(), "服务器很忙!!",Toast.LENGTH_SHORT).show();
                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "解析出错", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(), "请检查网络...",Toast.LENGTH_SHORT).show();
            }
        });
        mRequestQueue.add(request);
    }
    //分页获取评论
    private void getHotMess(final int index){
        if (!run) {
            if(index>1) {
                Toast.makeText(getApplicationContext(), "没有数据了", Toast.LENGTH_SHORT).show();
            }
        }else {
            String REQUEST_URL = "searchCommentDebate.do?";
            final String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
            Map<String, String> map = new HashMap<>();
            map.put("newsId",newsId);
            map.put("loginId", BaseApplication.user.userId == null ? "0" : BaseApplication.user.userId);
            map.put("index",index+"");
            map.put("showCount","20");

            JSONObject params = new JSONObject(map);
            JsonObjectRequest request = new JsonObjectRequest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        int state = response.getInt("state");
                        if (state == 1) {
                            // A new list is built for every page, so this field ends up holding
                            // only the rows of the last page received.
                            list = new ArrayList<HotListVo>();
                            if(index == 1){
                                // This row's fields stay unset. getView draws position 0 from the
                                // activity's topic fields and never reads this item.
                                HotListVo h = new HotListVo();
                                list.add(h);
                            }
                            JSONArray commentList = response.getJSONArray("commentList");

                            // A full page of exactly 20 keeps run true, so one more (possibly
                            // empty) page is requested before paging stops.
                            if(commentList.length()<20){
                                run = false;
                            }
                            for(int i = 0; i < commentList.length(); i++){
                                JSONObject cl = commentList.getJSONObject(i);
                                HotListVo h = new HotListVo();
                                h.setContent(cl.getString("content"));
                                h.setCreateTime(cl.getString("createTime"));
                                // username and isObverse are skipped when the JSON value is null,
                                // leaving whatever the new HotListVo holds by default.
                                if(!cl.isNull("username")) {
                                    h.setUsername(cl.getString("username"));
                                }
                                h.setIsPraise(cl.getString("isPraise"));
                                h.setNewsId(cl.getString("newsId"));
                                h.setFaceUrl(cl.getString("faceUrl"));
                                h.setTimeStamp(cl.getString("timeStamp"));
                                h.setTimeSpan(cl.getString("timeSpan"));
                                if(!cl.isNull("isObverse")) {
                                    h.setIsObverse(cl.getString("isObverse"));
                                }
                                h.setUserId(cl.getString("userId"));
                                h.setCreateStamp(cl.getString("createStamp"));
                                h.setPraise(cl.getString("praise"));
                                h.setSeqId(cl.getString("seqId"));

                                list.add(h);
                            }
                            // Page 1 gives the adapter this list as its backing list. Later pages
                            // are inserted one by one into that page-1 list, which the adapter
                            // reads for getCount and getItem.
                            if(list!=null&&index == 1) {

                                mAdapter = new ListViewAdapter(DebateActivity.this, list);
                                listView.setAdapter(mAdapter);
                            }else{
                                for(HotListVo cd : list){
                                    mAdapter.insert(cd,mAdapter.getCount());
                                }

                            }
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "解析出错", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The page was not loaded, so the next scroll asks for it again.
                    num--;
                    Toast.makeText(getApplicationContext(), "请检查网络...",Toast.LENGTH_SHORT).show();
                }
            });
            mRequestQueue.add(request);
        }
    }
    //投票支持一方
    private void Like(final int isObverse){
        if (BaseApplication.user.userId == null) {
            Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
            Intent in = new Intent(this, LoginActivity.class);
            startActivity(in);
        } else {
            String REQUEST_URL = "praiseDebate.do?";
            final String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
            Map<String, String> map = new HashMap<>();
            map.put("loginId", BaseApplication.user.userId);
            map.put("newsId",newsId);
            map.put("isObverse",isObverse+"");

            JSONObject params = new JSONObject(map);

            JsonObjectRequest request = new JsonObjectRequest(url, params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(final JSONObject response) {
                    try {
                        int state = response.getInt("state");

                        if(state == 1){
                            // getBoolean and getInt throw JSONException when the key is missing,
                            // which jumps to the catch and skips every view update below.
                            boolean isCancel = response.getBoolean("isCancel");
                            response.getInt("isObverse");
                            // First vote: only the chosen side gains, so no "-1" animation is
                            // needed. Both counts are written at once from the reply.
                            if(votedSide == 2){
                                if(isObverse==1){
                                    votedSide = 1;
                                    square_like.setImageResource(R.mipmap.debate_selgrt_btn);
                                    run_obverse.setVisibility(View.VISIBLE);
                                    Animation a = AnimationUtils.loadAnimation(DebateActivity.this, R.anim.mian);
                                    a.setAnimationListener(new Animation.AnimationListener() {

                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }
                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            run_obverse.setVisibility(View.GONE);

                                        }
                                    });
                                    run_obverse.startAnimation(a);
                                    Praise.setText(response.getString("obverse")+"人顶");
                                    notPraise.setText(response.getString("notObverse")+"人顶");
                                }else if(isObverse==0){
                                    votedSide = 0;
                                    no_like.setImageResource(R.mipmap.debate_selgrt_btn);
                                    run_notobverse.setVisibility(View.VISIBLE);
                                    Animation a = AnimationUtils.loadAnimation(DebateActivity.this, R.anim.mian);
                                    a.setAnimationListener(new Animation.AnimationListener() {

                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }
                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            run_notobverse.setVisibility(View.GONE);
                                        }
                                    });
                                    run_notobverse.startAnimation(a);
                                    Praise.setText(response.getString("obverse")+"人顶");
                                    notPraise.setText(response.getString("notObverse")+"人顶");
                                }
                                Praise.setText(response.getString("obverse")+"人顶");
                                notPraise.setText(response.getString("notObverse")+"人顶");
                            }
                            else if(isObverse ==1){
                                no_like.setImageResource(R.mipmap.debate_grt_btn);
                                square_like.setImageResource(R.mipmap.debate_selgrt_btn);
                                // The swap animation is skipped when votedSide is already 1.
                                if(votedSide!=1) {
                                    // The label views are reused. This one shows "-1" for the side
                                    // being left, and its text is set back to "+1" when its
                                    // animation ends, so a later first vote on that side still
                                    // shows "+1".
                                    run_notobverse.setText("-1");
                                    run_notobverse.setVisibility(View.VISIBLE);
                                    Animation a = AnimationUtils.loadAnimation(DebateActivity.this, R.anim.mian);
                                    a.setAnimationListener(new Animation.AnimationListener() {

                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }
                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // The counts change only when each label's animation
                                            // ends. For example, if the reply carries notObverse 4
                                            // and obverse 6, the side-0 count turns to 4 after the
                                            // "-1" animation, and the side-1 count turns to 6
                                            // after the "+1" animation that follows.
                                            try {
                                                notPraise.setText(response.getString("notObverse")+"人顶");
                                                run_notobverse.setVisibility(View.GONE);
                                                run_notobverse.setText("+1");
                                                run_obverse.setVisibility(View.VISIBLE);
                                                Animation a = AnimationUtils.loadAnimation(DebateActivity.this, R.anim.mian);
                                                a.setAnimationListener(new Animation.AnimationListener() {

                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }
                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        run_obverse.setVisibility(View.GONE);
                                                        try {
                                                            Praise.setText(response.getString("obverse")+"人顶");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                run_obverse.startAnimation(a);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                    run_notobverse.startAnimation(a);
                                }
                                // Set right after the animation is scheduled, before it runs, so a
                                // second tap on side 1 immediately hits the already-voted toast in
                                // action().
                                votedSide = 1;
                            }else if(isObverse==0){
                                // Mirror of the side-1 switch: the side-1 label shows "-1" first,
                                // is reset to "+1" at its end, and then the side-0 label plays.
                                // Each count is written when its own animation finishes.
                                no_like.setImageResource(R.mipmap.debate_selgrt_btn);
                                square_like.setImageResource(R.mipmap.debate_grt_btn);
                                if(votedSide!=0) {
                                    run_obverse.setText("-1");
                                    run_obverse.setVisibility(View.VISIBLE);
                                    String s1 = response.getString("isObverse");
                                    Animation a = AnimationUtils.loadAnimation(DebateActivity.this, R.anim.mian);
                                    a.setAnimationListener(new Animation.AnimationListener() {

                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }
                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            {
                                                try {
                                                    Praise.setText(response.getString("obverse")+"人顶");
                                                    run_obverse.setVisibility(View.GONE);
                                                    run_obverse.setText("+1");
                                                    run_notobverse.setVisibility(View.VISIBLE);
                                                    Animation a = AnimationUtils.loadAnimation(DebateActivity.this, R.anim.mian);
                                                    a.setAnimationListener(new Animation.AnimationListener() {

                                                        @Override
                                                        public void onAnimationStart(Animation animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animation animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animation animation) {
                                                            run_notobverse.setVisibility(View.GONE);
                                                            try {
                                                                notPraise.setText(response.getString("notObverse")+"人顶");
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                    run_notobverse.startAnimation(a);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                    });

                                    run_obverse.startAnimation(a);
                                }
                                // Updated synchronously, like the side-1 branch, so the click
                                // handler for side 0 sees the new vote at once.
                                votedSide = 0;
                            }

                        }else {
                            Toast.makeText(getApplicationContext(),response.getString("info"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    Toast.makeText(getApplicationContext(), "请检查网络...",Toast.LENGTH_SHORT).show();

                }
            });
            mRequestQueue.add(request);

        }
    }
    //按赞或取消
    private void LikeCancel(final int isObverse,String userId,String commentId,final HotListVo hv){
        if (BaseApplication.user.userId == null) {
            Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
            Intent in = new Intent(this, LoginActivity.class);
            startActivity(in);
        } else {
            String REQUEST_URL = "praiseAndCancelDebate.do?";
            final String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
            Map<String, String> map = new HashMap<>();
            map.put("loginId", BaseApplication.user.userId);
            map.put("newsId", newsId);
            map.put("userId",userId);
            map.put("commentId", commentId);
            map.put("isObverse", isObverse + "");

            JSONObject params = new JSONObject(map);
            JsonObjectRequest request = new JsonObjectRequest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        int state = response.getInt("state");
                        if(state == 1){
                            boolean isCancel = response.getBoolean("isCancel");
                            if(!isCancel){
                                hv.setIsPraise("true");
                                hv.setPraise(response.getString("praise"));
                            }else{
                                hv.setIsPraise("false");
                                hv.setPraise(response.getString("praise"));
                            }
                            // Redrawing rebuilds every visible row from its HotListVo, so the like
                            // icon and count of hv follow the values just stored.
                            mAdapter.notifyDataSetChanged();

                        }else {
                            Toast.makeText(getApplicationContext(),response.getString("info"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    Toast.makeText(getApplicationContext(), "请检查网络...",Toast.LENGTH_SHORT).show();

                }
            });
            mRequestQueue.add(request);

        }
    }
    //自定义的适配器
    class ListViewAdapter extends ArrayAdapter<HotListVo>implements View.OnClickListener  {
        /**
         * The list passed at construction. The same reference is given to ArrayAdapter, so getItem
         * and getCount both read it, and inserts land in it.
         */
        private List<HotListVo> objects;

        public ListViewAdapter(Context context, List<HotListVo> objects) {
            super(context, 0, objects);
            this.objects = objects;
        }
        /**
         * Routes ArrayAdapter's insert through the generic helper below, so rows are added to
         * objects and the list refreshes.
         */
        @Override
        public void insert(HotListVo object, int index){
            insert(objects, object, index);
        }

        /**
         * Adding at index shifts later rows down by one. An index equal to the list size appends,
         * and a larger index throws IndexOutOfBoundsException from List.add.
         */
        public <T> void insert(List<T> list, T object, int index) {
            list.add(index,object);
            if (objects != null) {
                int i = index + 1;
            }
            notifyDataSetChanged();
        }
        /**
         * Includes the header row, so an adapter holding 20 comments reports 21.
         */
        @Override
        public int getCount() {
            return objects.size();

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Header row. The cover image, title and content come from the activity's topic
            // fields, and the two option labels are filled from options. If several options share
            // a side, the last one in the list wins, and entries whose isObverse is neither "0"
            // nor "1" are ignored.
            if (position == 0) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.debate_item_1, null);
                final NetworkImageView networkImageView =
                        (NetworkImageView) convertView.findViewById(R.id.main_item_image_cover);
                TextView tit = (TextView)convertView.findViewById(R.id.title_text);
                TextView con = (TextView)convertView.findViewById(R.id.context_text);
                TextView positive = (TextView)convertView.findViewById(R.id.positive_text);
                TextView opposite = (TextView)convertView.findViewById(R.id.opposite_text);
                bitmap(newsIdUrl,networkImageView);

                tit.setText(title);
                con.setText(content);
                for(int i = 0; i < options.size(); i++){
                    if(options.get(i).getIsObverse().equals("0")){
                        opposite.setText(options.get(i).getContent());
                    }else if(options.get(i).getIsObverse().equals("1")){
                        positive.setText(options.get(i).getContent());
                    }
                }
                /**
                 * 添加监听器
                 */
                con.setOnClickListener(this);
                tit.setOnClickListener(this);
                networkImageView.setOnClickListener(this);

                // The header's side labels open the input bar exactly as the square and opposing
                // counters do, setting the comment side to 1 for the positive label and 0 for the
                // opposite one.
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imm.hideSoftInputFromWindow(message.getWindowToken(), 0); //强制隐藏键盘
                        Animation a = AnimationUtils.loadAnimation(DebateActivity.this, R.anim.down);
                        a.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                like_linearlayout.setVisibility(View.GONE);

                                EditText_View.setVisibility(View.VISIBLE);
                                Animation a = AnimationUtils.loadAnimation(DebateActivity.this, R.anim.up);
                                a.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }
                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        message.setHint("想对反方说些什么");
                                        message.addTextChangedListener(mTextWatcher);
                                        isObverse = 1;
                                        imm.toggleSoftInput(0 ,InputMethodManager.HIDE_NOT_ALWAYS);
                                        message.setFocusable(true);
                                        message.setFocusableInTouchMode(true);
                                        message.requestFocus();
                                    }
                                });
                                EditText_View.startAnimation(a);
                            }
                        });
                        like_linearlayout.startAnimation(a);
                    }
                });
                opposite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imm.hideSoftInputFromWindow(message.getWindowToken(), 0); //强制隐藏键盘
                        Animation a = AnimationUtils.loadAnimation(DebateActivity.this, R.anim.down);
                        a.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                like_linearlayout.setVisibility(View.GONE);

                                EditText_View.setVisibility(View.VISIBLE);
                                Animation a = AnimationUtils.loadAnimation(DebateActivity.this, R.anim.up);
                                a.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }
                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        message.setHint("想对正方说些什么");
                                        message.addTextChangedListener(mTextWatcher);
                                        isObverse = 0;
                                        imm.toggleSoftInput(0 ,InputMethodManager.HIDE_NOT_ALWAYS);
                                        message.setFocusable(true);
                                        message.setFocusableInTouchMode(true);
                                        message.requestFocus();
                                    }
                                });
                                EditText_View.startAnimation(a);
                            }
                        });
                        like_linearlayout.startAnimation(a);
                    }
                });

            }
            else if(position > 0) {
                        // Only a side value of exactly "0" selects the side-0 layout. Any other
                        // value, including "1", uses the side-1 layout.
                        final HotListVo hv = getItem(position);
                        if (hv.getIsObverse().equals("0")) {
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.debate_item_3, null);
                            final CircleNetworkImageView icon = (CircleNetworkImageView) convertView.findViewById(R.id.mine_cniv_user_icon);
                            TextView user = (TextView) convertView.findViewById(R.id.user_name);
                            TextView content = (TextView) convertView.findViewById(R.id.content_text);
                            final ImageView like = (ImageView) convertView.findViewById(R.id.like_btn);
                            final TextView num = (TextView) convertView.findViewById(R.id.like_num);
                            // Only side-0 rows close the input bar when the whole row is tapped.
                            // Side-1 rows get no row-level listener.
                            convertView.setOnClickListener(this);
                            bitmap(hv.getFaceUrl(), icon);
                            user.setText(hv.getUsername());
                            content.setText(hv.getContent());
                            // A count of "0" is not written, so the layout's own text for like_num
                            // remains.
                            if (!hv.getPraise().equals("0")) {
                                num.setText(hv.getPraise());
                            }

                            // Tapping the comment text toggles its praise. hv is captured so the
                            // response updates this row's object.
                            content.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LikeCancel(0, hv.getUserId(), hv.getSeqId(), hv);
                                }
                            });
                            if (hv.getIsPraise().equals("true")) {
                                like.setImageResource(R.mipmap.debate_selgrtnesw_btn);
                            } else {
                                like.setImageResource(R.mipmap.debate_grtnesw_btn);
                            }
                            // Opens MyHome for the comment's author, passing the author's face URL
                            // and user id and an empty "id" extra.
                            icon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent in = new Intent(DebateActivity.this, MyHome.class);
                                    in.putExtra("id", "");
                                    in.putExtra("userFaceUrl", hv.getFaceUrl().toString());
                                    in.putExtra("userId", hv.getUserId().toString());
                                    startActivity(in);
                                }
                            });
                        } else {
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.debate_item_2, null);
                            final CircleNetworkImageView icon = (CircleNetworkImageView) convertView.findViewById(R.id.mine_cniv_user_icon);
                            TextView user = (TextView) convertView.findViewById(R.id.user_name);
                            ImageView like = (ImageView) convertView.findViewById(R.id.like_btn);
                            TextView content = (TextView) convertView.findViewById(R.id.content_text);
                            final TextView num = (TextView) convertView.findViewById(R.id.like_num);
                            bitmap(hv.getFaceUrl(), icon);
                            user.setText(hv.getUsername());
                            content.setText(hv.getContent());
                            if (!hv.getPraise().equals("0")) {
                                num.setText(hv.getPraise());
                            }
                            // Same praise toggle as side-0 rows, but it sends side 1 for this
                            // comment.
                            content.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LikeCancel(1, hv.getUserId(), hv.getSeqId(), hv);
                                }
                            });
                            if (hv.getIsPraise().equals("true")) {
                                like.setImageResource(R.mipmap.debate_selgrtnesw_btn);
                            } else {
                                like.setImageResource(R.mipmap.debate_grtnesw_btn);
                            }
                            icon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent in = new Intent(DebateActivity.this, MyHome.class);
                                    in.putExtra("id", "");
                                    in.putExtra("userFaceUrl", hv.getFaceUrl().toString());
                                    in.putExtra("userId", hv.getUserId().toString());
                                    startActivity(in);
                                }
                            });
                        }
                    }
            return convertView;
        }
        //加载网络图片
        private Bitmap bitmap(String url, ImageView imageView) {
            NetworkImageView networkImageView = (NetworkImageView) imageView;
            networkImageView.setImageUrl(("http://app-host.example/" + url),
                    BaseApplication.defaultImageLoader);
            return null;
        }
        /**
         * Shared handler for header and side-0 row taps. If the input bar is open, it hides the
         * keyboard, slides the bar down and brings the vote bar back up. If the vote bar is
         * already showing, it does nothing.
         */
        @Override
        public void onClick(View v) {
            if (EditText_View.getVisibility()==View.VISIBLE) {
                imm.hideSoftInputFromWindow(message.getWindowToken(), 0); //强制隐藏键盘
                Animation a = AnimationUtils.loadAnimation(DebateActivity.this, R.anim.down);
                a.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        EditText_View.setVisibility(View.GONE);
                        like_linearlayout.setVisibility(View.VISIBLE);
                        Animation a = AnimationUtils.loadAnimation(DebateActivity.this, R.anim.up);
                        like_linearlayout.startAnimation(a);
                    }
                });
                EditText_View.startAnimation(a);
            }
        }
    }
}
