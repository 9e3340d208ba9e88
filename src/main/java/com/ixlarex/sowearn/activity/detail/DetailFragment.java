package com.ixlarex.sowearn.activity.detail;

import android.support.v4.app.Fragment;

public class DetailFragment extends Fragment {
}
