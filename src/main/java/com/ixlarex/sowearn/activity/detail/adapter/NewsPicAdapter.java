package com.ixlarex.sowearn.activity.detail.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.ixlarex.sowearn.domain.NewsDo;

public class NewsPicAdapter extends PagerAdapter {

	public NewsPicAdapter(Context context, NewsDo news) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
