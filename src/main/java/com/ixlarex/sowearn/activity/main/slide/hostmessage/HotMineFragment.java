package com.ixlarex.sowearn.activity.main.slide.hostmessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.activity.messages.Hot.DebateMessageActivity;
import com.ixlarex.sowearn.widget.DropDownFragment;

public class HotMineFragment extends DropDownFragment {
	private View view;
	private TextView debar_item;
	private TextView vote_item;
	private Activity activity;
	private LinearLayout show;
	private FrameLayout frameLayout;

	public static HotMineFragment newInstance(){
		return new HotMineFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_hot_mine, container, false);
		debar_item = (TextView) view.findViewById(R.id.debar_item);
		vote_item = (TextView) view.findViewById(R.id.vote_item);
		show = (LinearLayout) view.findViewById(R.id.show);
		frameLayout = (FrameLayout) view.findViewById(R.id.hot_fragment);
		Animation anim = AnimationUtils
				.loadAnimation(activity, R.anim.mine_show);
		show.setVisibility(View.VISIBLE);
		show.startAnimation(anim);
		debar_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(activity, DebateMessageActivity.class);
				in.putExtra("hot", "debate");
				startActivityForResult(in, 0);
				Animation anim = AnimationUtils.loadAnimation(activity,
						R.anim.mine_close);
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
						getFragmentManager().popBackStack();
					}
				});
				show.startAnimation(anim);
			}
		});
		vote_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(activity, DebateMessageActivity.class);
				in.putExtra("hot", "vote");
				startActivityForResult(in, 0);
				Animation anim = AnimationUtils.loadAnimation(activity,
						R.anim.mine_close);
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
						getFragmentManager().popBackStack();
					}
				});
				show.startAnimation(anim);
			}
		});
		frameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation anim = AnimationUtils.loadAnimation(activity,
						R.anim.mine_close);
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
						getFragmentManager().popBackStack();
					}
				});
				show.startAnimation(anim);
			}
		});
		return view;
	}
}
