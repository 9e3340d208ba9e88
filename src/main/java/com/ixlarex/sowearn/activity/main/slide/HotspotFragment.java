/*
 * Shows the discussion list from searchHot.do, 20 per page. Pull-to-refresh loads page 1 and
 * replaces the list; later pages are appended when scrolling stops on the last row while more is
 * true. Rows of type "2" open DebateActivity and all others open VoteActivity. The home screen
 * passes in the unread notice count and the title-bar views through ActionNotice. The banner and
 * those views show only while the count is above zero, and any return from NoticeActivity resets
 * the count.
 */
package com.ixlarex.sowearn.activity.main.slide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.main.slide.debate.DebateActivity;
import com.ixlarex.sowearn.activity.main.slide.debate.VoteActivity;
import com.ixlarex.sowearn.activity.notice.NoticeActivity;
import com.ixlarex.sowearn.api.GlobalConfig;
import com.ixlarex.sowearn.domain.discussionVo;
import com.ixlarex.sowearn.net.VolleyUtil;
import com.ixlarex.sowearn.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页"讨论"页: 吐吧(辩论, type 2)和投吧(投票, type 3)的列表, 每页20条, 下拉刷新, 滑到底部加载下一页.
 * 有新的话题通知时顶部显示入口, 点开是通知列表(NoticeActivity).
 */
public class HotspotFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

	private static final int PAGE = 20;
	/**
	 * Request code for NoticeActivity, matched in onActivityResult.
	 */
	private static final int NOTICE = 1;
	private List<discussionVo> list = new ArrayList<discussionVo>();
	private HotAdapter adapter = new HotAdapter();
	private SwipeRefreshLayout swipe;
	private TextView notice;
	/**
	 * 已经加载的页数, 以及是否还有下一页
	 */
	private int page = 1;
	/**
	 * Set from each page's size. A full page of 20 leaves it true; a page of 13 turns it false and
	 * stops further loads until a refresh brings back a full first page.
	 */
	private boolean more = true;
	/**
	 * 未读的话题通知数, 和标题栏上显示它的数字与红点
	 */
	private int hot = 0;
	private TextView hintNum;
	private View hintView;

	public HotspotFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hotspot, container, false);
		notice = (TextView) view.findViewById(R.id.hot_notice);
		swipe = (SwipeRefreshLayout) view.findViewById(R.id.hot_swipe);
		ListView listView = (ListView) view.findViewById(R.id.hot_list);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				discussionVo item = list.get(position);
				Intent in = new Intent(getActivity(), "2".equals(item.getType())
						? DebateActivity.class : VoteActivity.class);
				in.putExtra("newsId", item.getNewsId());
				startActivity(in);
			}
		});
		swipe.setOnRefreshListener(this);
		swipe.setColorSchemeResources(R.color.font_green);
		notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), NoticeActivity.class), NOTICE);
			}
		});
		// The count may have been set by ActionNotice before this view existed, so it is applied
		// once the banner view is found.
		showNotice();
		return view;
	}

	/**
	 * 加载第index页(每页20条), 第1页替换列表
	 */
	public void getMessage(final int index) {
		String url = GlobalConfig.SERVER_ADDRESS + "searchHot.do?";
		Map<String, String> map = new HashMap<String, String>();
		// A guest is sent as loginId "0".
		map.put("loginId", BaseApplication.user.userId == null ? "0" : BaseApplication.user.userId);
		map.put("index", index + "");
		map.put("showCount", PAGE + "");
		JsonObjectRequest request = new JsonObjectRequest(url, new JSONObject(map),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						swipe.setRefreshing(false);
						try {
							// Any state other than 1 shows the server's info and keeps the current
							// list, page and more.
							if (response.getInt("state") != 1) {
								Toast.makeText(swipe.getContext(), response.getString("info"), Toast.LENGTH_SHORT).show();
								return;
							}
							List<discussionVo> result = JsonUtil.toList(response.getJSONArray("hotList"), discussionVo.class);
							if (index == 1) {
								list.clear();
							}
							list.addAll(result);
							// page moves only after a successful reply, so a failed request is
							// repeated with the same number on the next scroll.
							page = index;
							more = result.size() == PAGE;
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						swipe.setRefreshing(false);
						Toast.makeText(swipe.getContext(), "请检查网络...", Toast.LENGTH_SHORT).show();
					}
				});
		VolleyUtil.getInstance(getActivity()).add2RQ(request, this);
	}

	/**
	 * 首页查到未读的话题通知时调用: 显示通知入口和标题栏上的数字、红点
	 */
	public void ActionNotice(int hot, TextView hintNum, View view) {
		this.hot = hot;
		this.hintNum = hintNum;
		this.hintView = view;
		showNotice();
	}

	private void showNotice() {
		int visibility = hot > 0 ? View.VISIBLE : View.GONE;
		// Either side may still be unset: notice before the view is made, and hintNum before the
		// first ActionNotice. hintView is set together with hintNum, so one check covers both.
		if (notice != null) {
			notice.setText(notice.getContext().getString(R.string.hot_notice, hot));
			notice.setVisibility(visibility);
		}
		if (hintNum != null) {
			hintNum.setVisibility(visibility);
			hintView.setVisibility(visibility);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 通知看过了, 服务器已清零
		if (requestCode == NOTICE) {
			hot = 0;
			showNotice();
		}
	}

	@Override
	public void onRefresh() {
		getMessage(1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only an idle list whose last row is visible triggers a load; for example, with 20 rows,
		// position 19 must be showing.
		if (scrollState == SCROLL_STATE_IDLE && more
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			getMessage(page + 1);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	class HotAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_item, parent, false);
			}
			discussionVo item = list.get(position);
			// Type "2" rows show debate praise and all other rows show vote praise, each next to
			// the participant count.
			boolean debate = "2".equals(item.getType());
			NetworkImageView image = (NetworkImageView) convertView.findViewById(R.id.theme_img);
			// A recycled row gets a new setImageUrl call for its new item, so the shared loader
			// loads that item's picture.
			image.setImageUrl("http://media.example/" + item.getUrl(), BaseApplication.defaultImageLoader);
			((TextView) convertView.findViewById(R.id.type_title)).setText(parent.getContext().getString(R.string.hot_counts,
					parent.getContext().getString(debate ? R.string.hot_debate : R.string.hot_vote),
					item.getParticipants(), debate ? item.getDebatePraise() : item.getVotePraise()));
			((TextView) convertView.findViewById(R.id.content_txet)).setText(item.getTitle());
			return convertView;
		}
	}
}
