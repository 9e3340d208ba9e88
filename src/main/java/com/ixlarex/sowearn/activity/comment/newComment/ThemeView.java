/*
 * Shows one news item's comment board: a header with the news image and title, a paged list of
 * top-level comments that each carry their own nested replies, and a single input box used both
 * for new comments and for replies. onCreate reads the news identifiers from the launching intent,
 * binds the views, and loads page 1 from searchComment.do. Later pages are requested when the list
 * comes to rest on its last row, and a swipe refresh reloads from page 1. The fields replying,
 * replySeqId and mPosition decide whether send posts a top-level comment or a reply, and where the
 * answer from insertComment.do goes in the adapter. Unsent text is kept in static fields on
 * AssessText and restored when the same news or comment is chosen again.
 */
package com.ixlarex.sowearn.activity.comment.newComment;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.ixlarex.sowearn.api.Param.NewsParam;
import com.ixlarex.sowearn.api.PraiseRequest;
import com.ixlarex.sowearn.domain.NewsDo;
import com.ixlarex.sowearn.domain.ResultMessage;
import com.ixlarex.sowearn.domain.commentDo;
import com.ixlarex.sowearn.domain.commentListDo;
import com.ixlarex.sowearn.listeners.ResponseListener;
import com.ixlarex.sowearn.net.VolleyUtil;
import com.ixlarex.sowearn.widget.AppBarFragment;
import com.ixlarex.sowearn.widget.CircleNetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻主题留言板块
 */
public class ThemeView extends AppCompatActivity implements
        AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * appbar
     */
    private ImageButton back;
    private ListView listView;
    private NetworkImageView imgs;
    private TextView text;
    private LinearLayout theme;
    private LinearLayout editText;
    private EditText message;
    private TextView send;
    private InputMethodManager imm;
    /**
     * Set only when the intent carries no "NewsId" string extra; the four strings below are then
     * copied out of it.
     */
    private NewsDo newsDo;
    /**
     * Filled by getMessage before any view is bound. NewsId and UserId must hold decimal numbers,
     * because like() passes them to Long.parseLong.
     */
    private String NewsId, UserId, newsUrl, NewsTitle;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RequestQueue mRequestQueue;
    /**
     * Created when page 1 arrives. Later pages and freshly posted comments are inserted into it,
     * so it holds every loaded comment.
     */
    private ListViewAdapter mAdapter;
    /**
     * false while composing a top-level comment on the news (sent with target 2). true after
     * tapping a comment to reply to it (sent with target 1 and replySeqId as commentId).
     */
    private boolean replying = false;
    /**
     * Holds only the page parsed by the most recent searchComment.do response; the response
     * handler replaces it each time.
     */
    private List<commentDo> list;
    /**
     * Page number sent as "index". It starts at 1, goes up by one for each load-more, and goes
     * back to 1 on refresh; page 1 builds a new adapter, while any other page appends.
     */
    private int num = 1;
    /**
     * Stays true while another page may exist. It turns false once a page returns fewer than 20
     * comments, and onRefresh sets it true again.
     */
    private boolean run = true;
    /**
     * seqId of the top-level comment being replied to. It is sent as "commentId" when target is 1.
     */
    private Long replySeqId;
    /**
     * Adapter position of the comment being replied to. The reply returned by the server is
     * attached to the item at this position.
     */
    private int mPosition;

    /**
     * Supports two ways of launching: separate string extras ("NewsId", "newsUrl", "NewsTitle",
     * "userId"), or one parcelable "newsDo". The presence of the NewsId string chooses the first
     * way.
     */
    private void getMessage() {
        Intent in = getIntent();
        if (in.getStringExtra("NewsId") != null) {
            NewsId = in.getStringExtra("NewsId");
            newsUrl = in.getStringExtra("newsUrl");
            NewsTitle = in.getStringExtra("NewsTitle");
            UserId = in.getStringExtra("userId");
        } else {
            // In this branch newsDo and its ids must be non-null; toString() is called on them
            // directly.
            newsDo = in.getParcelableExtra("newsDo");
            UserId = newsDo.getUserId().toString();
            NewsId = newsDo.getNewsId().toString();
            newsUrl = newsDo.getUrl();
            NewsTitle = newsDo.getTitle();
        }
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 with run set to true means the response builds a new adapter in
        // place of every loaded page, and paging starts over.
        num = 1;
        run = true;
        list = null;
        getJsonMessage(1, true, NewsId, null, null);
        // The spinner is stopped right away; the response handler also stops it when it arrives.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before action(), which uses newsUrl and NewsTitle, and before the first load,
        // which sends NewsId.
        getMessage();
        setContentView(R.layout.activity_theme_recycle_view);
        mRequestQueue = Volley.newRequestQueue(this);
        finId();
        action();
        // The first page is loaded with isRefresh true, as every load in this class is.
        getJsonMessage(1, true, NewsId, null, null);
    }

    /**
     * Looks up the views. The back button sits inside the AppBarFragment's own view, so that
     * fragment must already be attached when the layout has been set.
     */
    private void finId() {
        AppBarFragment appBarFragment = (AppBarFragment) getSupportFragmentManager().findFragmentById(R.id.appbar);
        back = (ImageButton) appBarFragment.getView().findViewById(R.id.btn_back);
        listView = (ListView) findViewById(R.id.listview);
        imgs = (NetworkImageView) findViewById(R.id.reply_imags);
        text = (TextView) findViewById(R.id.reply_text);
        theme = (LinearLayout) findViewById(R.id.theme);
        message = (EditText) findViewById(R.id.input_message);
        send = (TextView) findViewById(R.id.send);
        editText = (LinearLayout) findViewById(R.id.EditText_View);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip);
    }

    /**
     * Sets up list paging and refresh callbacks, fills the header, and wires the header tap and
     * the back button. Tapping the header always sets the input for a top-level comment on the
     * news.
     */
    private void action() {
        listView.setDividerHeight(1);
        listView.setOnScrollListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(R.color.font_green);
        // The header image URL is a fixed host prefix followed by newsUrl, loaded through the
        // app's shared image loader.
        imgs.setImageUrl("http://app-host.example/" + newsUrl, BaseApplication.defaultImageLoader);
        text.setText(NewsTitle);
        //给容器添加 监听属性
        theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message.setHint(getResources().getString(R.string.theme_main));
                message.requestFocus();
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                message.addTextChangedListener(mTextWatcher);
                // The saved top-level draft is tied to one news id. The first tap records this
                // news. A tap on the same news restores the saved text. A tap on a different news
                // clears the saved text but keeps the recorded id.
                if (AssessText.NewsId == null) {
                    AssessText.NewsId = NewsId;
                } else if (NewsId.equals(AssessText.NewsId)) {
                    message.setText(AssessText.MainAssess);
                } else {
                    AssessText.MainAssess = null;
                }
            }
        });
        // Default state: the hint invites a top-level comment, and the watcher turns send on and
        // off as text is typed.
        message.setHint(getResources().getString(R.string.theme_main));
        message.addTextChangedListener(mTextWatcher); //输入框监听
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //finish this activity
                imm.hideSoftInputFromWindow(message.getWindowToken(), 0);
                // The keyboard is hidden first, while the input's window token is still valid.
                ThemeView.this.finish();
            }
        });
    }

    //输入框监听  输入内容触发事件
    TextWatcher mTextWatcher = new TextWatcher() {

        // Keeps the text on every change. Drafts are saved in afterTextChanged into MainAssess or
        // AssessLower, depending on whether a reply is being written.
        private CharSequence temp;  //输入监听

        // Only records the latest text. All the work is done in afterTextChanged.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Runs after every edit, including calls to setText. It turns send on and off, saves a
        // draft, and installs the send handler.
        @Override
        public void afterTextChanged(Editable s) {
            // Example: typing "a" enables send, turns it green and saves "a" as a draft. Deleting
            // back to empty disables send and turns it grey, but does not touch the saved draft.
            if (message.getText().length() > 0) {
                send.setEnabled(true);
                send.setTextColor(getResources().getColor(R.color.font_green));

                // The draft goes to MainAssess or AssessLower depending on the reply mode at the
                // moment of the edit. That is why replying must be set before a saved reply draft
                // is put back into the input.
                if (!replying) {
                    AssessText.MainAssess = message.getText().toString();
                } else {
                    AssessText.AssessLower = message.getText().toString();
                }
                // A new handler replaces the old one on each non-empty edit. It reads the input
                // text when tapped, not when it is installed.
                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled at once so a second tap cannot post twice. Each result path in
                        // setMessageAssess turns it back on.
                        send.setEnabled(false);
                        String content = message.getText().toString();
                        // Target 2 posts a top-level comment with no commentId. Target 1 posts a
                        // reply to replySeqId, and the mode then goes back to top-level.
                        if (content.equals("")) {
                            Toast.makeText(getApplicationContext(), "请输入你的评价", Toast.LENGTH_SHORT).show();
                        } else if (!replying) {
                            setMessageAssess(content, null, NewsId, UserId, 2);
                        } else {
                            setMessageAssess(content, replySeqId + "", NewsId, UserId, 1);
                            replying = false;
                        }

                    }
                });

            } else if (message.getText().length() == 0) { //当没有内容的时候
                // Empty text: send stays disabled and grey.
                send.setEnabled(false);
                send.setTextColor(getResources().getColor(R.color.font_grey));
            }
        }
    };

    //评论 回复
    private void setMessageAssess(String content, String commentId, String newsId, final String userId, final int target) {
        // Without a logged-in user, nothing is sent and the login screen is opened.
        if (BaseApplication.user.getUserId() == null) {
            Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
            Intent in = new Intent(ThemeView.this, LoginActivity.class);
            startActivity(in);
        } else {
            // Sends the comment or reply as a JSON body. With a non-null body, Volley's
            // JsonObjectRequest uses POST.
            String REQUEST_URL = "insertComment.do?";
            String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
            Map<String, String> map = new HashMap<>();
            map.put("newsId", newsId);
            if (commentId != null) {
                map.put("commentId", commentId);
            }
            // loginId falls back to "0" when the user id is null. target and commentId tell the
            // server whether this is a reply.
            map.put("loginId", (BaseApplication.user.userId == null) ? ("0") : BaseApplication.user.userId);
            map.put("newsId", newsId);
            map.put("userId", userId);
            map.put("content", content);
            map.put("target", target + "");

            JSONObject params = new JSONObject(map);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        //解析json
                        int state = response.getInt("state");
                        // state 1 means success, and the created item comes back under "comment".
                        // Any other state re-enables send and shows the server's "info" text.
                        if (state == 1) {
                            // Clearing the input runs the watcher's empty branch, which disables
                            // send. The branches below then turn it back on.
                            message.setText("");
                            // The new comment is built with zero likes, not liked, and an empty
                            // reply list, so getView can draw it like a loaded comment. Every
                            // field here is read with a plain getter, so a missing key throws
                            // JSONException and the comment is not added.
                            if (target == 2) {
                                JSONObject comment = response.getJSONObject("comment");
                                commentDo cd = new commentDo();
                                cd.setContent(comment.getString("content"));
                                cd.setCreateTime(comment.getString("createTime"));
                                cd.setUsername(comment.getString("username"));
                                cd.setNewsId(comment.getLong("newsId"));
                                cd.setFaceUrl(comment.getString("faceUrl"));
                                cd.setTimeStamp(comment.getLong("timeStamp"));
                                cd.setUserId(comment.getLong("userId"));
                                cd.setSeqId(comment.getLong("seqId"));
                                cd.setPraise(Long.parseLong("0"));
                                cd.setIsPraise("false");
                                cd.setCommentList(new ArrayList<commentListDo>());
                                // Index 0 puts the newest comment at the top of the list.
                                mAdapter.insert(cd, 0);
                                send.setEnabled(true);
                                Toast.makeText(getApplicationContext(), "主题评价发布成功", Toast.LENGTH_SHORT).show();
                            } else if (target == 1) {
                                // the adapter holds every loaded page; the list field only the latest one
                                commentDo comm = mAdapter.getItem(mPosition);
                                // mPosition was saved when the comment was tapped. The reply is
                                // added to that comment's own reply list, so the nested
                                // CommentAdapter built in the next getView will show it.
                                if (comm != null) {
                                    List<commentListDo> list = comm.getCommentList();
                                    commentListDo comment = new commentListDo();
                                    JSONObject c = response.getJSONObject("comment");
                                    comment.setCreateTime(c.getString("createTime"));
                                    comment.setTimeStamp(c.getLong("timeStamp"));
                                    comment.setCreateStamp(c.getLong("createStamp"));
                                    comment.setSeqId(c.getLong("seqId"));
                                    comment.setCommentId(c.getLong("commentId"));
                                    comment.setContent(c.getString("content"));
                                    comment.setUsername(c.getString("username"));
                                    comment.setIsPraise("false");
                                    comment.setNewsId(c.getLong("newsId"));
                                    comment.setFaceUrl(c.getString("faceUrl"));
                                    comment.setUserId(c.getLong("userId"));
                                    comment.setPraise(Long.parseLong("0"));
                                    // Added at index 0, so the newest reply is listed first under
                                    // its comment.
                                    list.add(0, comment);
                                    mAdapter.notifyDataSetChanged();
                                    send.setEnabled(true);
                                    message.setHint(getResources().getString(R.string.theme_main));
                                }
                                Toast.makeText(getApplicationContext(), "评价发布成功", Toast.LENGTH_SHORT).show();
                            }

                            //收起软键盘
                            imm.hideSoftInputFromWindow(message.getWindowToken(), 0);
                        } else {
                            // Send is turned back on so the same text can be sent again.
                            send.setEnabled(true);
                            Toast.makeText(getApplicationContext(), response.getString("info"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP failure, send is turned back on and the input keeps its
                    // text.
                    send.setEnabled(true);
                    Toast.makeText(getApplicationContext(), "请检查网络...", Toast.LENGTH_SHORT).show();
                }
            });
            //添加到RequestQueue
            mRequestQueue.add(jsonObjectRequest);
        }
    }

    //获取服务器数据
    private void getJsonMessage(final int index, boolean isRefresh, String newsId, String commentId, String keywords) {
        // Loads one page of top-level comments for newsId. Callers in this class always pass null
        // for commentId and keywords, so those keys are never sent.
        String REQUEST_URL = "searchComment.do?";
        String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
        Map<String, String> map = new HashMap<>();
        // refreshTime comes from a value shared app-wide, so every page request carries the same
        // stamp until that value changes.
        map.put("refreshTime", BaseApplication.newsRefreshTime + "");
        map.put("isRefresh", (isRefresh ? 1 : 0) + "");
        map.put("loginId", (BaseApplication.user.userId == null) ? ("0") : BaseApplication.user.userId);
        map.put("newsId", newsId);
        map.put("index", index + "");
        // The page size is fixed at 20. The response handler compares against the same number to
        // decide whether more pages may exist.
        map.put("showCount", "20");
        map.put("type", "1");
        if (commentId != null) {
            map.put("commentId", commentId);
        }
        if (keywords != null) {
            map.put("keywords", keywords);
        }


        JSONObject params = new JSONObject(map);
        // With a non-null JSON body this is a POST. Volley delivers the callbacks on the main
        // thread, so the views can be touched directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The refresh spinner is stopped on success; the error callback only shows a
                // toast.
                swipeRefreshLayout.setRefreshing(false);
                try {
                    int state = response.getInt("state");
                    if (state == 1) {
                        // A new list is made for each response. If "commentList" is null or
                        // missing it stays empty, and run is left as it was.
                        list = new ArrayList<commentDo>();
                        //解析json
                        if (!response.isNull("commentList")) {
                            JSONArray commentList = response.getJSONArray("commentList");
                            // Example: a page of 20 leaves run true, so reaching the bottom asks
                            // for the next page. A page of 7 sets run to false, and later bottom
                            // scrolls only show the no-more toast.
                            if (commentList.length() < 20) {
                                run = false;
                            }
                            for (int i = 0; i < commentList.length(); i++) {
                                JSONObject j = commentList.getJSONObject(i);
                                commentDo c = new commentDo();
                                // org.json's isNull is true for both a missing key and a JSON
                                // null, so absent fields simply leave the setter uncalled.
                                if (!j.isNull("content")) {
                                    c.setContent(j.getString("content"));
                                }
                                if (!j.isNull("createTime")) {
                                    c.setCreateTime(j.getString("createTime"));
                                }
                                if (!j.isNull("username")) {
                                    c.setUsername(j.getString("username"));
                                }
                                if (!j.isNull("isPraise")) {
                                    c.setIsPraise(j.getString("isPraise"));
                                }
                                if (!j.isNull("newsId")) {
                                    c.setNewsId(j.getLong("newsId"));
                                }
                                if (!j.isNull("faceUrl")) {
                                    c.setFaceUrl(j.getString("faceUrl"));
                                }
                                if (!j.isNull("timeStamp")) {
                                    c.setTimeStamp(j.getLong("timeStamp"));
                                }
                                if (!j.isNull("userId")) {
                                    c.setUserId(j.getLong("userId"));
                                }
                                if (!j.isNull("praise")) {
                                    c.setPraise(j.getLong("praise"));
                                }
                                if (!j.isNull("seqId")) {
                                    c.setSeqId(j.getLong("seqId"));
                                }
                                // Each comment always gets a non-null reply list, possibly empty.
                                // getView hands it straight to a CommentAdapter, and a posted
                                // reply is added to it.
                                ArrayList<commentListDo> replyList = new ArrayList<>();
                                if (!j.isNull("commentList")) {
                                    JSONArray comment = j.getJSONArray("commentList");
                                    for (int h = 0; h < comment.length(); h++) {
                                        JSONObject jh = comment.getJSONObject(h);
                                        commentListDo cd = new commentListDo();
                                        if (!jh.isNull("content")) {
                                            cd.setContent(jh.getString("content"));
                                        }
                                        if (!jh.isNull("createTime")) {
                                            cd.setCreateTime(jh.getString("createTime"));
                                        }
                                        if (!jh.isNull("username")) {
                                            cd.setUsername(jh.getString("username"));
                                        }
                                        if (!jh.isNull("isPraise")) {
                                            cd.setIsPraise(jh.getString("isPraise"));
                                        }
                                        if (!jh.isNull("newsId")) {
                                            cd.setNewsId(jh.getLong("newsId"));
                                        }
                                        if (!jh.isNull("faceUrl")) {
                                            cd.setFaceUrl(jh.getString("faceUrl"));
                                        }
                                        if (!jh.isNull("timeStamp")) {
                                            cd.setTimeStamp(jh.getLong("timeStamp"));
                                        }
                                        if (!jh.isNull("userId")) {
                                            cd.setUserId(jh.getLong("userId"));
                                        }
                                        if (!jh.isNull("praise")) {
                                            cd.setPraise(jh.getLong("praise"));
                                        }
                                        if (!jh.isNull("seqId")) {
                                            cd.setSeqId(jh.getLong("seqId"));
                                        }
                                        if (!jh.isNull("commentId")) {
                                            cd.setCommentId(jh.getLong("commentId"));
                                        }
                                        replyList.add(cd);
                                    }
                                }
                                c.setCommentList(replyList);
                                list.add(c);
                            }
                        }
                        //listView
                        if (list != null && num == 1) {
                            // On page 1, including after a refresh, a new adapter wraps this list
                            // and replaces the old one, dropping previously loaded pages.
                            mAdapter = new ListViewAdapter(ThemeView.this, list);
                            listView.setAdapter(mAdapter);
                        } else {
                            //加载更多
                            for (commentDo cd : list) {
                                // Later pages are appended one at a time at the current end of the
                                // adapter.
                                mAdapter.insert(cd, mAdapter.getCount());
                            }
                        }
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
        });
        //添加到RequestQueue
        mRequestQueue.add(jsonObjectRequest);
    }


    //父评论适配器
    class ListViewAdapter extends ArrayAdapter<commentDo> {
        /**
         * The same List object that is handed to ArrayAdapter's constructor. insert and getCount
         * work on it directly, so what getItem returns stays in step with them.
         */
        private List<commentDo> objects = new ArrayList<>();

        public ListViewAdapter(Context context, List<commentDo> list) {
            super(context, 0, list);
            objects = list;
        }

        /**
         * Inserts through the shared list and redraws. Index 0 puts an item at the top; getCount()
         * puts it at the end.
         */
        public void insert(commentDo cd, int index) {
            insert(objects, cd, index);
        }

        /**
         * Adds cd at index in the given list and then calls notifyDataSetChanged so the ListView
         * redraws. The index variable is not used after the add.
         */
        public <T> void insert(List<T> list, T cd, int index) {
            list.add(index, cd);
            if (objects != null) {
                index++;
            }
            notifyDataSetChanged();
        }

        /**
         * Counts the shared list directly, which includes items added through insert.
         */
        @Override
        public int getCount() {
            return objects.size();
        }


        /**
         * Binds one top-level comment: author, text, like count and state, nested replies, and tap
         * handlers for liking, replying and opening the author's page. Views are recycled, so each
         * binding sets its fields and listeners again.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.theme_list_item, null);
            }

            // The handlers below use this captured item and position rather than looking them up
            // again on click.
            final commentDo cd = getItem(position);
            CircleNetworkImageView icon = (CircleNetworkImageView) convertView.findViewById(R.id.answer);
            ListViewInScroll commentList = (ListViewInScroll) convertView.findViewById(R.id.commentList);
            //点赞
            ImageView imagePraise = (ImageView) convertView.findViewById(R.id.imagePraise);
            TextView username = (TextView) convertView.findViewById(R.id.username);
            TextView txt = (TextView) convertView.findViewById(R.id.context_txt);
            TextView like = (TextView) convertView.findViewById(R.id.like_num);
            LinearLayout likeClick = (LinearLayout) convertView.findViewById(R.id.like_click);
            LinearLayout likeClick2 = (LinearLayout) convertView.findViewById(R.id.like_click2);
            username.setText(cd.getUsername());
            txt.setText(cd.getContent());
            Long praise = cd.getPraise();
            // The count is shown capped. Example: 150 shows "99+", 0 shows nothing, and 42 shows
            // "42".
            if (praise > 99) {
                like.setText("99+");
            } else if (praise == 0) {
                like.setText("");
            } else {
                like.setText(praise + "");
            }
            //点赞
            if (cd.getIsPraise() != null) {
                // "true" shows the selected like icon and any other value shows the plain one.
                // When isPraise is null, the image is left as it is.
                if (cd.getIsPraise().equals("true")) {
                    imagePraise.setImageResource(R.mipmap.sel_grt_btn_s);
                } else {
                    imagePraise.setImageResource(R.mipmap.grt_btn_s);
                }
            }
            // Both like areas do the same thing: like() toggles the like for this comment.
            likeClick2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    like(position, cd);
                }
            });
            likeClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    like(position, cd);
                }
            });
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tapping the comment text switches the input to reply mode for this comment.
                    // The hint names the author, and the mode, position and seqId are recorded for
                    // the send handler.
                    message.setHint(getResources().getString(R.string.theme_assess) + cd.getUsername());
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    // Set before the draft is restored, so the watcher that runs on setText saves
                    // it under AssessLower and not under MainAssess.
                    replying = true;
                    mPosition = position;
                    replySeqId = cd.getSeqId();
                    // The reply draft is tied to one comment seqId. SeqId is set only while it is
                    // null, so a later, different comment clears AssessLower without taking the
                    // recorded place.
                    if (AssessText.SeqId == null) {
                        AssessText.SeqId = cd.getSeqId().toString();
                    } else if (cd.getSeqId().toString().equals(AssessText.SeqId)) {
                        message.setText(AssessText.AssessLower);
                    } else {
                        AssessText.AssessLower = null;
                    }
                    message.requestFocus();
                    message.addTextChangedListener(mTextWatcher);
                }
            });

            // Tapping the author's name does exactly the same as tapping the text: it starts a
            // reply to this comment.
            username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    message.setHint(getResources().getString(R.string.theme_assess) + cd.getUsername());
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    replying = true;
                    mPosition = position;
                    replySeqId = cd.getSeqId();
                    if (AssessText.SeqId == null) {
                        AssessText.SeqId = cd.getSeqId().toString();
                    } else if (cd.getSeqId().toString().equals(AssessText.SeqId)){
                        message.setText(AssessText.AssessLower);
                    }else {
                        AssessText.AssessLower = null;
                    }

                    message.requestFocus();
                    message.addTextChangedListener(mTextWatcher);
                }
            });

            // Loads the avatar from the fixed host prefix plus faceUrl into the circular image
            // view.
            bitmap(cd.getFaceUrl(), icon);
            // A new nested adapter is made on each binding, over the comment's own reply list.
            CommentAdapter commentAdapter = new CommentAdapter(getContext(), cd.getCommentList());
            commentList.setAdapter(commentAdapter);
            // Opens the author's page, passing an empty "id" plus the author's face URL and user
            // id. getFaceUrl() and getUserId() must not be null here.
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(ThemeView.this, MyHome.class);
                    in.putExtra("id", "");
                    in.putExtra("userFaceUrl", cd.getFaceUrl().toString());
                    in.putExtra("userId", cd.getUserId().toString());
                    startActivity(in);
                }
            });
            return convertView;
        }

        //获取头像
        private Bitmap bitmap(String url, ImageView imageView) {
            ((NetworkImageView) imageView).setImageUrl("http://app-host.example/" + url, BaseApplication.defaultImageLoader);

            return null;
        }
    }


    //一级评论回复适配器
    class CommentAdapter extends ArrayAdapter<commentListDo> {
        /**
         * Shows the replies under one top-level comment, backed directly by that comment's reply
         * list.
         */
        public CommentAdapter(Context context, List<commentListDo> commentList) {
            super(context, 0, commentList);
        }

        /**
         * Each row shows "username:" and then the reply text. Tapping the name opens that user's
         * page.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.comment_list_item_layout, null);
            }
            final commentListDo comment = getItem(position);
            TextView username = (TextView) convertView.findViewById(R.id.username);
            TextView content = (TextView) convertView.findViewById(R.id.comment);
            // The colon is added here and is not part of the stored name.
            username.setText(comment.getUsername() + ":");
            username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(ThemeView.this, MyHome.class);
                    in.putExtra("id", "");
                    in.putExtra("userFaceUrl", comment.getFaceUrl().toString());
                    in.putExtra("userId", comment.getUserId().toString());
                    startActivity(in);
                }
            });
            content.setText(comment.getContent());

            return convertView;
        }
    }

    //给主评论点赞
    private void like(int position, final commentDo commentDo1) {
        // Without a logged-in user, no request is sent and the login screen is opened.
        if (BaseApplication.user.userId == null) {
            Toast.makeText(getApplicationContext(), "请先登录...", Toast.LENGTH_LONG).show();
            Intent in = new Intent(this, LoginActivity.class);
            startActivity(in);
        } else {
            // The request names the comment by its seqId with target 1. UserId and NewsId come
            // from the intent, so Long.parseLong throws if they are not decimal strings.
            NewsParam param = new NewsParam();
            param.setUserId(Long.parseLong(UserId));
            param.setNewsId(Long.parseLong(NewsId));
            param.setTarget(1);
            param.setLoginId(BaseApplication.user.userId);
            param.setCommentId(commentDo1.getSeqId());
            PraiseRequest praiseRequest = new PraiseRequest(param, new ResponseListener() {
                @Override
                public void onResponse(ResultMessage message) {
                    // ResultMessage state 0 is shown as a server error and state 2 as a network
                    // problem. Any other state carries a NewsDo result.
                    if (message.getState() == 0) {
                        Toast.makeText(getApplicationContext(), "服务器出错...", Toast.LENGTH_LONG).show();
                    } else if (message.getState() == 2) {
                        Toast.makeText(getApplicationContext(), "请检查网络...", Toast.LENGTH_LONG).show();
                    } else {
                        // The returned like state and count are copied onto the same commentDo
                        // object the adapter holds, so one redraw shows the change.
                        NewsDo newsDo = (NewsDo) message.getResult();
                        if (newsDo.getIsPraise() == true) {
                            commentDo1.setIsPraise("true");
                            commentDo1.setPraise((long) newsDo.getPraise());
                        } else {
                            commentDo1.setIsPraise("false");
                            commentDo1.setPraise((long) newsDo.getPraise());
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
            // PraiseRequest builds the Volley request, and the app-wide VolleyUtil queue sends it,
            // tagged with this activity.
            JsonObjectRequest request = praiseRequest.send();
            VolleyUtil.getInstance(this).add2RQ(request, this);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 判断滚动到底部
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // When the list rests on its last row and more may exist, the next page is
                    // asked for. num goes up before the request, so the response appends instead
                    // of rebuilding.
                    if (run == true) {
                        num = num + 1;
                        getJsonMessage(num, true, NewsId, null, null);
                    } else {
                        // The no-more toast is shown only after at least one extra page has been
                        // loaded, so a short first page stays silent.
                        if (num > 1) {
                            Toast.makeText(getApplicationContext(), "没有更多了...", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // Any scrolling by finger or fling hides the keyboard.
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                imm.hideSoftInputFromWindow(message.getWindowToken(), 0);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                imm.hideSoftInputFromWindow(message.getWindowToken(), 0);
                break;
        }
    }


    /**
     * Required by the interface. Paging is driven by onScrollStateChanged instead.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
