/*
 * Builds the news-category drop-down from the news_types array, one row per entry, and highlights
 * the stored choice. Tapping a row saves it in the static type, pops the menu, and calls the
 * listener so the home list reloads with the new type. Tapping outside the menu only pops it.
 */
package com.ixlarex.sowearn.activity.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.listeners.OnClickListener;
import com.ixlarex.sowearn.widget.DropDownFragment;

/**
 * 首页"热点"下拉的新闻分类菜单: 选一类后关闭菜单并通知首页重新加载
 */
public class MainMenuFragment extends DropDownFragment {

    /**
     * 选中的新闻类型(news_types里的下标), null为全部; 首页每次加载新闻时带上它
     */
    public static String type;

    /**
     * Must be set before any row is tapped, because a row click calls it without a null check.
     */
    private OnClickListener listener;

    public static MainMenuFragment newInstance() {
        return new MainMenuFragment();
    }

    /**
     * 选了一个类型后调用
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
        LinearLayout menu = (LinearLayout) view.findViewById(R.id.menu_list);
        String[] types = getResources().getStringArray(R.array.news_types);
        for (int i = 0; i < types.length; i++) {
            // 第一项"全部"不带类型
            final String choice = i == 0 ? null : String.valueOf(i);
            TextView item = (TextView) inflater.inflate(R.layout.main_menu_item, menu, false);
            item.setText(types[i]);
            // A null choice is matched against a null type, since equals cannot be called on null.
            boolean selected = choice == null ? type == null : choice.equals(type);
            item.setTextColor(getResources().getColor(selected ? R.color.font_green : R.color.font_dark));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // type is set before the listener runs, so a reload started from the listener
                    // already sends the new type.
                    type = choice;
                    getFragmentManager().popBackStack();
                    listener.onClick();
                }
            });
            menu.addView(item);
        }
        // 点菜单外的半透明区域收起菜单
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        menu.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.mine_show));
        return view;
    }
}
