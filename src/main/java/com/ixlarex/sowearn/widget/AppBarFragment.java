/*
 * Picks its layout when inflated from XML, then fills in the shared title and back button.
 * onInflate runs before onCreateView, so the layout attribute read there decides what gets
 * inflated; a fragment created in code keeps the default layout.
 */
package com.ixlarex.sowearn.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlarex.sowearn.R;

/**
 * 各界面顶部的标题栏. 布局由<fragment>标签的android:layout指定(默认只有返回键和标题),
 * 界面通过getView().findViewById取得其中的控件并设置文字和监听.
 */
public class AppBarFragment extends Fragment {

    private int mLayout = R.layout.fragment_app_bar;

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        // Reads the attribute in the Android namespace; a tag without a layout attribute gets the
        // default.
        mLayout = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                "layout", R.layout.fragment_app_bar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mLayout, container, false);
        // A custom layout may omit bar_title but must contain btn_back, which is used without a
        // null check.
        TextView title = (TextView) view.findViewById(R.id.bar_title);
        if (title != null) {
            title.setText(getActivity().getTitle());
        }
        // 默认返回上一页, 界面可以换成自己的监听
        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }
}
