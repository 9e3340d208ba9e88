/*
 * Shows the home news list, 10 per page, filtered by MainMenuFragment.type. Creating the view and
 * pull-to-refresh both reset BaseApplication.hasMoreNews and load page 1 as a refresh; reaching
 * the end loads page num + 1 while that flag is true. Each reply stores the server's refresh time
 * in BaseApplication for the next request. Item taps open other screens, start a share, or send
 * like and favorite requests whose replies update the tapped NewsDo in place.
 */
package com.ixlarex.sowearn.activity.main.slide;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixlarex.sowearn.BaseApplication;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.comment.newComment.ThemeView;
import com.ixlarex.sowearn.activity.detail.DetailActivity;
import com.ixlarex.sowearn.activity.home.MyHome;
import com.ixlarex.sowearn.activity.main.adapters.NewsListAdapter;
import com.ixlarex.sowearn.activity.main.fragments.MainMenuFragment;
import com.ixlarex.sowearn.activity.user.LoginActivity;
import com.ixlarex.sowearn.api.FavoriteRequest;
import com.ixlarex.sowearn.api.NewsByTypeRequest;
import com.ixlarex.sowearn.api.Param.NewsParam;
import com.ixlarex.sowearn.api.PraiseRequest;
import com.ixlarex.sowearn.domain.NewsDo;
import com.ixlarex.sowearn.domain.ResultMessage;
import com.ixlarex.sowearn.listeners.ResponseListener;
import com.ixlarex.sowearn.net.VolleyUtil;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页新闻列表: 下拉刷新, 滑到底部加载下一页(每页10条)
 */
public class NewsListFragment extends Fragment implements NewsListAdapter.OnItemClickListener {

	private static final int PAGE = 10;
	/**
	 * 已经加载的页数(每页10条)
	 */
	public int num = 1;
	private UltimateRecyclerView uRecyclerView;
	private NewsListAdapter adapter;
	private List<NewsDo> list = new ArrayList<NewsDo>();
	/**
	 * Share controller used by the platform dialog in share().
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news_list, container, false);
		uRecyclerView = (UltimateRecyclerView) view.findViewById(R.id.ultimate_recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		uRecyclerView.setLayoutManager(layoutManager);
		uRecyclerView.setItemAnimator(new DefaultItemAnimator());
		adapter = new NewsListAdapter(list, getActivity());
		adapter.setOnItemClickListener(this);
		uRecyclerView.setAdapter(adapter);
		uRecyclerView.enableLoadmore();
		uRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
			@Override
			public void loadMore(int itemsCount, int maxLastVisiblePosition) {
				if (BaseApplication.hasMoreNews) {
					loadNewsList(PAGE, num + 1, false);
				}
			}
		});
		uRecyclerView.setDefaultOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh restarts paging, so the global flag is reopened before page 1 is asked
				// for.
				BaseApplication.hasMoreNews = true;
				loadNewsList(PAGE, 1, true);
			}
		});
		BaseApplication.hasMoreNews = true;
		loadNewsList(PAGE, 1, true);
		return view;
	}

	/**
	 * 加载新闻
	 *
	 * @param showCount 条数
	 * @param index     页码(按showCount分页)
	 * @param isRefresh true时替换列表, 否则追加到末尾
	 */
	public void loadNewsList(final int showCount, final int index, final boolean isRefresh) {
		NewsParam param = new NewsParam();
		// A guest is sent as loginId "0".
		param.setLoginId(BaseApplication.user.userId == null ? "0" : BaseApplication.user.userId);
		param.setShowCount(showCount);
		param.setIndex(index);
		param.setIsRefresh(isRefresh ? "1" : "0");
		// A null type asks for every type.
		param.setType(MainMenuFragment.type);
		// The refresh time is sent only once some earlier reply has supplied one. It is kept in
		// BaseApplication across refreshes.
		if (BaseApplication.newsRefreshTime != null) {
			param.setRefreshTime(BaseApplication.newsRefreshTime);
		}
		NewsByTypeRequest request = new NewsByTypeRequest(getActivity(), param, new ResponseListener() {
			@Override
			public void onResponse(ResultMessage message) {
				uRecyclerView.setRefreshing(false);
				// State 2 is a network failure. Any other state goes on to read the refresh time
				// and the result.
				if (message.getState() == 2) {
					Toast.makeText(getActivity(), "请检查网络...", Toast.LENGTH_SHORT).show();
					return;
				}
				if (message.getRefreshTime() != null) {
					BaseApplication.newsRefreshTime = message.getRefreshTime();
				}
				@SuppressWarnings("unchecked")
				List<NewsDo> result = (List<NewsDo>) message.getResult();
				// With no result list, the current rows and num stay as they are.
				if (result == null) {
					return;
				}
				if (isRefresh) {
					list.clear();
				}
				list.addAll(result);
				// 下一次从已显示的条数之后继续加载
				num = isRefresh ? Math.max(1, showCount / PAGE) : index;
				adapter.notifyDataSetChanged();
			}
		});
		VolleyUtil.getInstance(getActivity()).add2RQ(request.send(), this);
	}

	/**
	 * position indexes this fragment's own list, so the adapter's positions must match it. Of the
	 * url, title and newsId arguments, only title is used, and only by FORWARD.
	 */
	@Override
	public void onClick(int position, byte itemType, String url, String title, Long newsId) {
		final NewsDo news = list.get(position);
		switch (itemType) {
		case ENTITY:
			Intent detail = new Intent(getActivity(), DetailActivity.class);
			detail.putExtra("NewsId", news.getNewsId().toString());
			startActivity(detail);
			break;
		case MYHOME:
			Intent home = new Intent(getActivity(), MyHome.class);
			home.putExtra("id", "");
			home.putExtra("userFaceUrl", news.getUserFace());
			home.putExtra("userId", news.getUserId().toString());
			startActivity(home);
			break;
		case COMMENT:
			Intent comment = new Intent(getActivity(), ThemeView.class);
			comment.putExtra("NewsId", news.getNewsId().toString());
			comment.putExtra("newsUrl", news.getUrl());
			comment.putExtra("NewsTitle", news.getTitle());
			comment.putExtra("userId", news.getUserId().toString());
			startActivity(comment);
			break;
		case LIKE:
		case FAVORITE:
			// Likes and favorites need a logged-in user. A guest gets a Toast and the login
			// screen, and nothing is sent.
			if (!BaseApplication.user.isLogin()) {
				Toast.makeText(getActivity(), "请先登录...", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(getActivity(), LoginActivity.class));
				break;
			}
			NewsParam param = new NewsParam();
			param.setLoginId(BaseApplication.user.userId);
			param.setNewsId(news.getNewsId());
			param.setUserId(news.getUserId());
			param.setTarget(2);
			if (itemType == LIKE) {
				like(param, news);
			} else {
				favorite(param, news);
			}
			break;
		case FORWARD:
			share(title);
			break;
		default:
			break;
		}
	}

	/**
	 * 转发: 选一个平台, 由友盟分享出去
	 */
	private void share(String title) {
		// The dialog's row index picks from SHARE_MEDIA.values(), so the share_platforms array
		// must list platforms in the enum's order.
		final SHARE_MEDIA[] platforms = SHARE_MEDIA.values();
		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.share_to) + " · " + title)
				.setItems(R.array.share_platforms, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mController.directShare(getActivity(), platforms[which], new SocializeListeners.SnsPostListener() {
							@Override
							public void onStart() {
							}

							@Override
							public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
								Toast.makeText(getActivity(), eCode == 200 ? "分享成功" : "分享失败 [" + eCode + "]",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}).show();
	}

	/**
	 * Any state but 1 is reported as a network problem. On success, the reply's NewsDo supplies
	 * the new praise flag and count, which are copied into the tapped item before the list is
	 * redrawn.
	 */
	private void like(NewsParam param, final NewsDo news) {
		PraiseRequest request = new PraiseRequest(param, new ResponseListener() {
			@Override
			public void onResponse(ResultMessage message) {
				if (message.getState() != 1) {
					Toast.makeText(getActivity(), "请检查网络...", Toast.LENGTH_SHORT).show();
					return;
				}
				NewsDo result = (NewsDo) message.getResult();
				news.setIsPraise(result.getIsPraise());
				news.setPraise(result.getPraise());
				adapter.notifyDataSetChanged();
			}
		});
		VolleyUtil.getInstance(getActivity()).add2RQ(request.send(), this);
	}

	/**
	 * Flips the local favorite flag rather than reading it from the reply. The reply's result,
	 * when present, is taken as the new favorite count.
	 */
	private void favorite(NewsParam param, final NewsDo news) {
		FavoriteRequest request = new FavoriteRequest(param, new ResponseListener() {
			@Override
			public void onResponse(ResultMessage message) {
				if (message.getState() != 1) {
					Toast.makeText(getActivity(), "请检查网络...", Toast.LENGTH_SHORT).show();
					return;
				}
				news.setIsFavorite(!news.getIsFavorite());
				if (message.getResult() != null) {
					// The result must be an Integer here, or the cast throws.
					news.setFavorite((Integer) message.getResult());
				}
				adapter.notifyDataSetChanged();
			}
		});
		VolleyUtil.getInstance(getActivity()).add2RQ(request.send(), this);
	}
}
