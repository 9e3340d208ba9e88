package com.ixlarex.sowearn.activity.main.slide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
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
import com.ixlarex.sowearn.Key;
import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.main.fragments.MainMenuFragment;
import com.ixlarex.sowearn.activity.main.slide.hostmessage.HotMineFragment;
import com.ixlarex.sowearn.activity.messages.MessagesActivity;
import com.ixlarex.sowearn.activity.search.SearchActivity;
import com.ixlarex.sowearn.activity.user.LoginActivity;
import com.ixlarex.sowearn.api.GlobalConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideFragment extends Fragment implements View.OnClickListener {
	private Activity activity;
	private ViewPager mViewPager;
	private TextView hot_spot, discuss;
	private View view;
	private ImageView ivScreen, ivRight;
	private MainMenuFragment mMenu;
	private NewsListFragment newsListFragment;
	private HotspotFragment hotspotFragment;
	private HotMineFragment hotMineFragment;
	private ImageButton btnFind, btnMsg;
	private TextView hint_num;
	private View hintView;
	private int hot = 0;
	private RequestQueue mRequestQueue;
	private Timer timer;
	private final int MESSAGE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		mRequestQueue = Volley.newRequestQueue(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_slide, container, false);
		finId();
		action();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		timer.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mRequestQueue.stop();
	}
	
	private void finId() {
		mViewPager = (ViewPager) view.findViewById(R.id.search_list_vp_viewpager);
		hot_spot = (TextView) view.findViewById(R.id.hot_spot);
		discuss = (TextView) view.findViewById(R.id.discuss);
		ivScreen = (ImageView) view.findViewById(R.id.title_iv_screen);
		ivRight = (ImageView) view.findViewById(R.id.title_right_screen);
		btnFind = (ImageButton) view.findViewById(R.id.title_ib_search);
		btnMsg = (ImageButton) view.findViewById(R.id.title_ib_info);
		hint_num = (TextView) view.findViewById(R.id.hint_num);
		hintView = view.findViewById(R.id.view);
	}
	
	private void action() {
		mMenu = MainMenuFragment.newInstance();
		hotMineFragment = HotMineFragment.newInstance();
		hotMineFragment.setBindView(ivRight, R.anim.rotate_0_180, R.anim.rotate_180_0);
		mMenu.setBindView(ivScreen, R.anim.rotate_0_180, R.anim.rotate_180_0);
		btnFind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SearchActivity.class);	
				startActivity(intent);
			}
		});
		btnMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseApplication.user.userId == null) {
					Toast.makeText(getActivity(), "请先登录...", Toast.LENGTH_LONG)
							.show();
					Intent in = new Intent(activity, LoginActivity.class);
					startActivity(in);
				} else {
					Intent intent = new Intent(getActivity(),MessagesActivity.class);	
					startActivityForResult(intent, MESSAGE);
				}
			}
		});
		mViewPager.setAdapter(new SlideAdapter(getActivity()
				.getSupportFragmentManager()));
		hot_spot.setOnClickListener(this);
		discuss.setOnClickListener(this);
		mViewPager
				.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						switch (position) {
						case 0:
							hot_spot.setTextColor(getResources().getColor(
									R.color.font_green));
							discuss.setTextColor(getResources().getColor(
									R.color.font_grey));
							if (hotMineFragment.isAdded()) {
								final LinearLayout  show = (LinearLayout) hotMineFragment.getView().findViewById(R.id.show);
								Animation anim = AnimationUtils.loadAnimation(
										activity, R.anim.mine_close);
								anim.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(Animation animation) {

									}

									@Override
									public void onAnimationRepeat(Animation animation) {

									}

									@Override
									public void onAnimationEnd(Animation animation) {
										show.setVisibility(View.GONE);
										getChildFragmentManager()
												.popBackStack();
									}
								});
								show.startAnimation(anim);
							}
							break;

						case 1:
							discuss.setTextColor(getResources().getColor(
									R.color.font_green));
							hot_spot.setTextColor(getResources().getColor(
									R.color.font_grey));
							if (hot == 0) {
								hot++;
								hotspotFragment.getMessage(1);							
							}
							if (mMenu.isAdded()) {
								getChildFragmentManager().popBackStack();
							}
							break;
						}
					}
				});
		timer=new Timer();
		int times=Key.TIME*1000;
		timer.schedule(new MyTask(), 1000, times);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hot_spot:
			if (mViewPager.getCurrentItem() == 0) {
				if (mMenu.isAdded()) {
					getChildFragmentManager().popBackStack();
				} else {
					getChildFragmentManager()
							.beginTransaction()
							.add(R.id.main_container, mMenu)
							.addToBackStack(null).commit();
				}			
				mMenu.setOnClickListener(new com.ixlarex.sowearn.listeners.OnClickListener() {
					@Override
					public void onClick() {
						BaseApplication.hasMoreNews = true;
						newsListFragment.loadNewsList(50, 1, true);
					}
				});
			} else {
				mViewPager.setCurrentItem(0);
				hot_spot.setTextColor(getResources().getColor(
						R.color.font_green));
				discuss.setTextColor(getResources().getColor(R.color.font_grey));
			}
			break;

		case R.id.discuss:
			if (mViewPager.getCurrentItem() == 1) {
				if (hotMineFragment.isAdded()) {
					final LinearLayout  show = (LinearLayout) hotMineFragment.getView().findViewById(R.id.show);
					Animation anim = AnimationUtils
							.loadAnimation(activity, R.anim.mine_close);
					anim.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							show.setVisibility(View.GONE);
							getChildFragmentManager().popBackStack();
						}
					});
					show.startAnimation(anim);
				} else {
					getChildFragmentManager()
							.beginTransaction()
							.add(R.id.hot_fragment_id, hotMineFragment)
							.addToBackStack(null).commit();
				}
			} else {
				mViewPager.setCurrentItem(1);
				discuss.setTextColor(getResources().getColor(R.color.font_green));
				hot_spot.setTextColor(getResources().getColor(R.color.font_grey));
			}
			break;

		default:
			break;
		}
	}
	
	private void Prompt() {
		if (BaseApplication.user.userId != null) {
			String REQUEST_URL = "countNewsNotice.do?";

			String url = GlobalConfig.SERVER_ADDRESS + REQUEST_URL;

			Map<String, String> map = new HashMap<String, String>();
			map.put("loginId", BaseApplication.user.userId);
			JSONObject params = new JSONObject(map);			
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,
					params, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								int result = response.getInt("state");
								if (result == 1) {
									Key.Hot = response.getInt("newsTotal");
									Key.MessNum = response.getInt("noticeTotal");							
									if (Key.Hot > 0) {
										hotspotFragment.ActionNotice(Key.Hot, hint_num, hintView);
										if (Key.Hot>9) {
											hint_num.setText("N");
										}else {
											hint_num.setText(Key.Hot+"");
										}
									} else if (Key.Hot == 0) {
										
									}
									if (Key.MessNum > 0) {
										btnMsg.setImageResource(R.mipmap.news_pt);
									} else if (Key.MessNum == 0) {
										btnMsg.setImageResource(R.mipmap.nav_news_btn);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					});
			mRequestQueue.add(jsonObjectRequest);
		}
	}
	class MyTask extends TimerTask {					
			@Override
			public void run() {
				Log.i("TGY","检查一下服务器");
				Prompt();				
			}
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Prompt();

	}
	
	class SlideAdapter extends FragmentPagerAdapter {
		public SlideAdapter(FragmentManager fm) {
			super(fm);
			// The pages the fragment manager kept (after a recreation) are the ones the pager shows.
			newsListFragment = (NewsListFragment) fm.findFragmentByTag("android:switcher:" + R.id.search_list_vp_viewpager + ":0");
			hotspotFragment = (HotspotFragment) fm.findFragmentByTag("android:switcher:" + R.id.search_list_vp_viewpager + ":1");
			if (newsListFragment == null) {
				newsListFragment = new NewsListFragment();
			}
			if (hotspotFragment == null) {
				hotspotFragment = new HotspotFragment();
			}
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				if (newsListFragment != null) {
					return newsListFragment;
				}
				break;

			case 1:
				if (hotspotFragment != null) {
					return hotspotFragment;
				}

			}
			return null;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	public void reloadNews() {
		newsListFragment.num = 1;
		BaseApplication.hasMoreNews = true;
		newsListFragment.loadNewsList(50, 1, true);
		
	}

}
