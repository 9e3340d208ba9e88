/*
 * Keeps an adapter whether or not the grid exists yet. setGridAdapter stores it and applies it at
 * once when the view is there; otherwise onViewCreated applies it. onDestroyView drops the view
 * reference, so a later call only stores the adapter.
 */
package com.ixlarex.sowearn.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 显示一个GridView的Fragment. 子类在onCreateView中提供布局, 其根视图是GridView
 */
public class CustomerGridFragment extends Fragment {

    private GridView mGridView;
    private ListAdapter mAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException if the root view is not a GridView.
        mGridView = (GridView) view;
        // 视图创建前设置的adapter在这里补上
        if (mAdapter != null) {
            mGridView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        mGridView = null;
        super.onDestroyView();
    }

    public void setGridAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        if (mGridView != null) {
            mGridView.setAdapter(adapter);
        }
    }
}
