package com.ixlarex.sowearn.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 显示一个GridView的Fragment. 子类可在onCreateView中提供自己的布局, 其中第一个GridView用作表格
 */
public class CustomerGridFragment extends Fragment {

    private GridView mGridView;
    private ListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = new GridView(inflater.getContext());
        gridView.setNumColumns(3);
        return gridView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mGridView = findGridView(view);
        // 视图创建前设置的adapter在这里补上
        if (mGridView != null && mAdapter != null) {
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

    private static GridView findGridView(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView found = findGridView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
