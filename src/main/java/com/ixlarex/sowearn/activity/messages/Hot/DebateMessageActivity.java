/*
 * Shows a paged list of the debate or vote items the signed-in user took part in, with the kind
 * picked by the "hot" intent extra ("debate" or "vote"). Pages of 20 are requested through a
 * Volley queue as JSON bodies holding loginId, index and showCount. Page 1 builds a fresh adapter,
 * and later pages are appended to it. Three fields drive paging: num is the last requested page,
 * run stays true until a page returns fewer than 20 entries, and loading blocks a second request
 * while one is out. Scrolling to the last row loads the next page, pulling down resets to page 1,
 * and tapping a row opens the matching detail screen with its newsId.
 */
package com.ixlarex.sowearn.activity.messages.Hot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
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
import com.ixlarex.sowearn.activity.main.slide.debate.DebateActivity;
import com.ixlarex.sowearn.activity.main.slide.debate.VoteActivity;
import com.ixlarex.sowearn.api.GlobalConfig;
import com.ixlarex.sowearn.domain.DebateMessageListVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebateMessageActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

	private ListView listView;
	private MyAdapter myAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private RequestQueue mRequestQueue;
	/**
	 * Index of the most recently requested page, starting at 1; the error handlers step it back so
	 * a failed page is asked for again.
	 */
	private int num = 1;
	/**
	 * Cleared once a page comes back with fewer than 20 entries, which stops further page requests
	 * until a refresh sets it again.
	 */
	private boolean run = true;
	/**
	 * True while a page request is out, so stopping at the end again asks for no second page.
	 */
	private boolean loading = false;
	/**
	 * Either "debate" or "vote". Any other value loads nothing and sets no title, and a missing
	 * extra makes the first equals call throw.
	 */
	private String hot;

	/**
	 * Cancels every request tagged with this activity before asking for page 1 again, so a late
	 * response for an older page cannot be appended after the reset. The spinner is hidden as soon
	 * as the request is queued, not when the response arrives.
	 */
	@Override
	public void onRefresh() {
		run = true;
		num = 1;
		mRequestQueue.cancelAll(this);
		if (hot.equals("debate")) {
			getDebateMessage(1);
		} else if (hot.equals("vote")) {
			getVoteMessage(1);
		}
		swipeRefreshLayout.setRefreshing(false);
	}

	private void setMessage() {
		hot = getIntent().getStringExtra("hot");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMessage();
		setContentView(R.layout.activity_debate_message);
		// The title view lives in the fragment with id appbar, which must be in the layout and
		// already have its view when this runs.
		Fragment f = getSupportFragmentManager().findFragmentById(
				R.id.appbar);
		TextView title = (TextView) f.getView().findViewById(R.id.bar_title);
		if (hot.equals("debate")) {
			title.setText("我参与过的吐吧");
		} else if (hot.equals("vote")) {
			title.setText("我参与过的投吧");
		}
		// The queue must exist before action() issues the first request.
		mRequestQueue = Volley.newRequestQueue(this);
		finId();
		action();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue ends its dispatchers, so queued requests are not processed after the
		// activity is gone.
		mRequestQueue.stop();
	}

	private void finId() {
		listView = (ListView) findViewById(R.id.listview_text);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip);
	}

	private void action() {
		listView.setDividerHeight(1);
		if (hot.equals("debate")) {
			getDebateMessage(1);
		} else if (hot.equals("vote")) {
			getVoteMessage(1);
		}
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.font_green);
		listView.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 判断是否滚到最后一行
			if (view.getLastVisiblePosition() == (view.getCount() - 1) && !loading) {
				// Example: with 20 rows shown and row 19 visible, num goes from 1 to 2 and page 2
				// is requested. On an empty list both sides are -1, so after a failed first load
				// (num 0), reaching idle asks for page 1 again.
				if (run) {
					num++;
					if (hot.equals("debate")) {
						getDebateMessage(num);
					} else if (hot.equals("vote")) {
						getVoteMessage(num);
					}
				} else {
					// The toast is skipped while only page 1 has been requested, so a short first
					// page does not announce the end.
					if (num > 1) {
						Toast.makeText(getApplicationContext(), "没有更多了...",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Requests one page of debate notices, where i is the 1-based page index sent as index. When
	 * run is false nothing is sent, and a toast appears only for pages after the first.
	 */
	private void getDebateMessage(final int i) {
		if (!run) {
			if (i > 1) {
				Toast.makeText(getApplicationContext(),"没有数据了", Toast.LENGTH_SHORT).show();
			}
		} else {
			// 获取吐吧消息
			final String REQUEST_URL = "searchDebateNotice.do?";
			String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
			Map<String, String> map = new HashMap<String, String>();
			map.put("loginId", BaseApplication.user.userId);
			map.put("index", i + "");
			map.put("showCount", "20");
			// Volley sends a non-null JSON body as a POST; the tag set on the request lets
			// onRefresh cancel it.
			final JSONObject params = new JSONObject(map);
			// Set before queuing and cleared in both the success and error callbacks.
			loading = true;
			mRequestQueue.add(new JsonObjectRequest(url, params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) {
							loading = false;
							try {
								int state = response.getInt("state");
								if (state == 1) {
									List<DebateMessageListVo> list = new ArrayList<DebateMessageListVo>();
									final JSONArray newsList = response
											.getJSONArray("newsList");
									// A page shorter than showCount (20) is taken as the last one.
									// A page of exactly 20 leaves run true, so the next scroll
									// asks for a further page, which may be empty.
									if (newsList.length() < 20) {
										run = false;
									}
									for (int i = 0; i < newsList.length(); i++) {
										JSONObject dv = newsList
												.getJSONObject(i);
										final DebateMessageListVo dmv = new DebateMessageListVo();
										dmv.setOptionId(dv.getString("optionId"));
										dmv.setTitle(dv.getString("title"));
										dmv.setNewsId(dv.getString("newsId"));
										dmv.setUrl(dv.getString("url"));
										dmv.setIsObverse(dv
												.getString("isObverse"));
										list.add(dmv);
									}
									// Here i is the requested page again, since the loop counter
									// is out of scope. Page 1, or any response that arrives while
									// no adapter is set, replaces the whole list; later pages are
									// appended one item at a time at the end.
									if (listView.getAdapter() != null && i != 1) {
										for (final DebateMessageListVo dmv : list) {
											myAdapter.insert(dmv,
													myAdapter.getCount());
										}
									} else {
										myAdapter = new MyAdapter(
												DebateMessageActivity.this,
												list);
										listView.setAdapter(myAdapter);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							loading = false;
							// Undoes the increment from the scroll handler. For example, a failed
							// page 3 leaves num at 2, so the next scroll to the end asks for page
							// 3 again.
							num--;
							Toast.makeText(getApplicationContext(), "请检查网络...",
									Toast.LENGTH_SHORT).show();
						}
					})).setTag(this);
		}
	}

	/**
	 * Same paging flow as getDebateMessage against the vote notice endpoint, except that url and
	 * isObverse may be absent.
	 */
	private void getVoteMessage(final int i) {
		if (!run) {
			if (i > 1) {
				Toast.makeText(getApplicationContext(),"没有数据了", Toast.LENGTH_SHORT).show();
			}
		} else {
			// 获取投吧消息
			final String REQUEST_URL = "searchVoteNotice.do?";
			String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;
			Map<String, String> map = new HashMap<String, String>();
			map.put("loginId", BaseApplication.user.userId);
			map.put("index", i + "");
			map.put("showCount", "20");
			final JSONObject params = new JSONObject(map);
			loading = true;
			mRequestQueue.add(new JsonObjectRequest(url, params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) {
							loading = false;
							try {
								int state = response.getInt("state");
								if (state == 1) {
									List<DebateMessageListVo> list = new ArrayList<DebateMessageListVo>();
									final JSONArray newsList = response.getJSONArray("newsList");
									if (newsList.length() < 20) {
										run = false;
									}
									for (int i = 0; i < newsList.length(); i++) {
										JSONObject dv = newsList.getJSONObject(i);
										final DebateMessageListVo dmv = new DebateMessageListVo();
										dmv.setOptionId(dv.getString("optionId"));
										dmv.setTitle(dv.getString("title"));
										dmv.setNewsId(dv.getString("newsId"));
										// The vote feed may send null url or isObverse. Those
										// fields are left unset, and getView clears the image when
										// url is null.
										if (!dv.isNull("url")) {
											dmv.setUrl(dv.getString("url"));
										}
										if (!dv.isNull("isObverse")) {
											dmv.setIsObverse(dv.getString("isObverse"));
										}
										list.add(dmv);
									}
									if (listView.getAdapter() != null
											&& i != 1) {
										for (final DebateMessageListVo dmv : list) {
											myAdapter.insert(dmv,
													myAdapter.getCount());
										}
									} else {
										myAdapter = new MyAdapter(
												DebateMessageActivity.this,
												list);
										listView.setAdapter(myAdapter);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							loading = false;
							num--;
							Toast.makeText(getApplicationContext(), "请检查网络...",
									Toast.LENGTH_SHORT).show();
						}
					})).setTag(this);
		}
	}

	/**
	 * Array adapter whose count and inserts work directly on the list object handed to its
	 * constructor. Each row inflates its own layout, so no item resource id is given.
	 */
	class MyAdapter extends ArrayAdapter<DebateMessageListVo> {

		List<DebateMessageListVo> list = null;

		public MyAdapter(Context context,
				List<DebateMessageListVo> list) {
			super(context, 0, list);// 第二个参数是布局文件的id，这里不用布局文件，所以给0
			this.list = list;

		}

		@Override
		public void insert(final DebateMessageListVo cd, final int position) {
			insert(list, cd, position);
		}

		/**
		 * Adds the item to the given list at position, then refreshes the view; the public insert
		 * always passes the adapter's own list.
		 */
		public <T> void insert(List<T> list, T cd, int position) {
			list.add(position, cd);
			if (this.list != null) {
				position++;
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// A recycled row reuses the child views stored in its tag; a new row is inflated and
			// its views are looked up once.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = View.inflate(DebateMessageActivity.this,
						R.layout.notice_item, null);
				mViewHolder.networkImageView = (NetworkImageView) convertView
						.findViewById(R.id.theme_img);
				mViewHolder.title = (TextView) convertView
						.findViewById(R.id.type_title);
				mViewHolder.content = (TextView) convertView
						.findViewById(R.id.content_txet);
				mViewHolder.item_clikc = (LinearLayout) convertView
						.findViewById(R.id.item_clikc);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			final DebateMessageListVo dv = getItem(position);
			
			// Clearing the image for a null url stops a recycled row from keeping the previous
			// item's picture.
			if (dv.getUrl() != null) {
				bitmap(dv.getUrl(), mViewHolder.networkImageView);
			} else {
				mViewHolder.networkImageView.setImageUrl(null, BaseApplication.defaultImageLoader);
			}

			if (hot.equals("debate")) {
				mViewHolder.title.setText("吐吧");
			} else if (hot.equals("vote")) {
				mViewHolder.title.setText("投吧");
			}
			mViewHolder.content.setText(dv.getTitle());
			// The listener is set on every bind, so a recycled row opens the item it now shows.
			// The detail screen is chosen by hot and receives the item's newsId.
			mViewHolder.item_clikc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (hot.equals("debate")) {
						Intent in = new Intent(DebateMessageActivity.this, DebateActivity.class);
						in.putExtra("newsId", dv.getNewsId());
						startActivity(in);
					} else if (hot.equals("vote")) {
						Intent in = new Intent(DebateMessageActivity.this, VoteActivity.class);
						in.putExtra("newsId", dv.getNewsId());
						startActivity(in);
			            
					}
				}
			});

			return convertView;
		}

		/**
		 * Loads the image from the fixed media host joined with the relative path, via the shared
		 * image loader.
		 */
		private Bitmap bitmap( String url,ImageView imageView)
		{
			((NetworkImageView) imageView).setImageUrl("http://media.example/" + url, BaseApplication.defaultImageLoader);
			return null;
		}

		/**
		 * Holds the row's child views so getView skips findViewById on recycled rows.
		 */
		private class ViewHolder {
			public LinearLayout item_clikc;
			public NetworkImageView networkImageView;
			public TextView title;
			public TextView content;
		}
	}
}
