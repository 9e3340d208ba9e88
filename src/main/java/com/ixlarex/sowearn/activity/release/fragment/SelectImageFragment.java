/*
 * Shows the image-selection grid by inflating its own layout; the grid behaviour comes from
 * CustomerGridFragment.
 */
package com.ixlarex.sowearn.activity.release.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.widget.CustomerGridFragment;

/**
 * 选择图片列表Fragment
 */
public class SelectImageFragment extends CustomerGridFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grid_select_image, container, false);
    }


}
