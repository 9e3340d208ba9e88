/*
 * Shows the signed-in user's news notices as a list and opens the matching detail screen on a tap.
 * On create it wires the app-bar back button, sends one Volley request for the notice list when a
 * user id is present, and sets Key.Hot to 0. The response fills the shared list field, which both
 * the adapter and the click handler read by position. Rows of type 2 open DebateActivity and rows
 * of type 3 open VoteActivity, passing newsId. The app-bar back button and the hardware back key
 * both finish with RESULT_OK and an empty intent.
 */
package com.ixlarex.sowearn.activity.notice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.ixlarex.sowearn.Key;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.main.slide.debate.DebateActivity;
import com.ixlarex.sowearn.activity.main.slide.debate.VoteActivity;
import com.ixlarex.sowearn.api.GlobalConfig;
import com.ixlarex.sowearn.domain.HotVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends AppCompatActivity {
    /**
     * Backing data for the adapter and the click handler; finId creates it empty and only the
     * response fills it.
     */
    private List<HotVo> list = null;
    private ListView listView;//显示热点列表
    private MyAdapter myAdapter;//热点数据适配器
    /**
     * Created in action and stopped in onDestroy; requests are not tagged, so none are cancelled
     * individually.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        // finId must run before action, since action uses listView and the response writes into
        // list.
        finId();
        action();
        Key.Hot = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRequestQueue.stop();
    }

    private void finId() {
        // The back button lives in the app-bar fragment's view, so it is looked up through the
        // fragment rather than the activity layout.
        Fragment appbar = getSupportFragmentManager().findFragmentById(R.id.appbar);
        appbar.getView().findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                // Returns RESULT_OK with an empty intent to the caller, the same result the back
                // key gives.
                setResult(RESULT_OK, in);
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.listview_text);
        list = new ArrayList<HotVo>();
    }

    private void action() {
        listView.setDividerHeight(1);
        // The queue must exist before getMessage adds its request to it.
        mRequestQueue = Volley.newRequestQueue(this);
        /**得到热点内容**/
        getMessage();
        listView.setDividerHeight(1);//列表间距
        /***点击热点事件列表**/
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Reads list by position rather than through getItem, which returns null here; types
            // other than 2 and 3 ignore the tap.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /**判断新闻热点类型是2还是3**/
                if (list.get(position).getType().equals("2")) {
                    /**跳转到辩论新闻**/
                    Intent in = new Intent(NoticeActivity.this, DebateActivity.class);
                    in.putExtra("newsId", list.get(position).getNewsId());
                    startActivity(in);
                } else if (list.get(position).getType().equals("3")) {
                    /**跳转到投票新闻**/
                    Intent in = new Intent(NoticeActivity.this, VoteActivity.class);
                    in.putExtra("newsId", list.get(position).getNewsId());
                    startActivity(in);
                }
            }
        });
    }


    /**
     * Sends nothing when no user is logged in, which leaves the list empty and no adapter set.
     */
    private void getMessage() {
        if (BaseApplication.user.userId != null) {
            String REQUEST_URL = "searchNewsNotice.do?";
            String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
            Map<String, String> map = new HashMap<String, String>();
            map.put("loginId", BaseApplication.user.userId);
            JSONObject param = new JSONObject(map);
            mRequestQueue.add(new JsonObjectRequest(url, param, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    try {
                        int state = response.getInt("state");
                        if (state == 1) {
                            // All eight keys are required. A missing one throws, the catch prints
                            // it, and no adapter is set, so rows parsed before the failure stay in
                            // list but are not shown.
                            JSONArray jsonArray = response.getJSONArray("newsList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                HotVo hv = new HotVo();
                                hv.setTypeName(object.getString("typeName"));
                                hv.setCreateTime(object.getString("createTime"));
                                hv.setTitle(object.getString("title"));
                                hv.setNewsId(object.getString("newsId"));
                                hv.setCreateStamp(object.getString("createStamp"));
                                hv.setType(object.getString("type"));
                                hv.setParticipants(object.getString("participants"));
                                hv.setUrl(object.getString("url"));
                                list.add(hv);
                            }
                            // The adapter is set only after the whole array is parsed, so getCount
                            // sees the full list.
                            myAdapter = new MyAdapter();
                            listView.setAdapter(myAdapter);
                        } else {
                            Toast.makeText(getApplicationContext(), response.getString("info"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    // On a network failure only a message is shown; the list keeps whatever it
                    // held.
                    Toast.makeText(getApplicationContext(), "请检查网络...", Toast.LENGTH_SHORT).show();
                }
            }));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key with the same result as the app-bar button, and returning true
        // consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent in = new Intent();
            setResult(RESULT_OK, in);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the activity's list directly; getItem returns null and getItemId returns 0, so callers
     * index list themselves.
     */
    class MyAdapter extends BaseAdapter {
        private ViewHolder mViewHolder;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are looked up once per inflated row and kept in its tag; recycled rows take
            // the holder from there.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = View.inflate(NoticeActivity.this, R.layout.notice_item, null);
                mViewHolder.networkImageView = (NetworkImageView) convertView.findViewById(R.id.theme_img);
                mViewHolder.title = (TextView) convertView.findViewById(R.id.type_title);
                mViewHolder.content = (TextView) convertView.findViewById(R.id.content_txet);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // Image, type name and title are bound on every call, so recycled rows show the
            // current item.
            bitmap(list.get(position).getUrl(), mViewHolder.networkImageView);
            mViewHolder.title.setText(list.get(position).getTypeName());
            mViewHolder.content.setText(list.get(position).getTitle());
            return convertView;
        }

        /**
         * Prefixes the relative url with the media host and hands loading to the shared image
         * loader; the return value is always null.
         */
        private Bitmap bitmap(String url, ImageView imageView) {
            ((NetworkImageView) imageView).setImageUrl("http://media.example/" + url, BaseApplication.defaultImageLoader);
            return null;
        }

        private class ViewHolder {
            public NetworkImageView networkImageView;
            public TextView title;
            public TextView content;
        }
    }
}
