package com.ixlarex.sowearn.activity.main.slide;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

public class HotspotFragment extends Fragment {

	public void getMseeage(int index) {
	}

	public void ActionNotice(int hot, TextView hintNum, View view) {
	}
}
