/*
 * Ties an arrow's animation to the fragment lifecycle: onResume plays the open animation and
 * onPause the close one on the bound ImageView. setBindView has to run before the fragment
 * resumes, or the first opening shows no animation.
 */
package com.ixlarex.sowearn.widget;

import android.support.annotation.AnimRes;
import android.support.v4.app.Fragment;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * 标题栏的下拉菜单: 菜单显示时转动绑定的箭头, 收起时转回
 */
public class DropDownFragment extends Fragment {
    private ImageView bindView;
    private int openAnimRid;
    private int closeAnimRid;

    @Override
    public void onResume() {
        super.onResume();
        if (bindView != null) {
            bindView.startAnimation(AnimationUtils.loadAnimation(getActivity(), openAnimRid));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bindView != null) {
            bindView.startAnimation(AnimationUtils.loadAnimation(getActivity(), closeAnimRid));
        }
    }

    /**
     * The anim ids stay 0 until this is called; with no view bound, the lifecycle hooks do
     * nothing.
     */
    public void setBindView(ImageView view, @AnimRes int openId, @AnimRes int closeId) {
        this.bindView = view;
        this.openAnimRid = openId;
        this.closeAnimRid = closeId;
    }
}
