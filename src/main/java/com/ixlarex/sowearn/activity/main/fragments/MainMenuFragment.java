package com.ixlarex.sowearn.activity.main.fragments;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.ixlarex.sowearn.listeners.OnClickListener;

public class MainMenuFragment extends Fragment {

	/**
	 * 选中的新闻类型, null为全部
	 */
	public static String type;

	public static MainMenuFragment newInstance() {
		return new MainMenuFragment();
	}

	public void setBindView(ImageView view, int openId, int closeId) {
	}

	public void setOnClickListener(OnClickListener listener) {
	}
}
