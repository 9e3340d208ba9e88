/*
 * Provides the two search tabs, titled from the news and user string resources. Fragments are
 * created on first request and kept in an array, so each index always returns the same
 * SearchPagerFragment, which SearchActivity.search relies on.
 */
package com.ixlarex.sowearn.activity.search;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import com.ixlarex.sowearn.R;

/**
 * 搜索 条目分类 PagerAdapter
 */
public class SearchPagerAdapter extends FragmentPagerAdapter {

    private CharSequence[] title ;
    private SearchPagerFragment[] searchPagerFragment ;

    /**
     * 构造方法
     * @param context Context
     */
    public SearchPagerAdapter(Context context){
        // The context has to be an AppCompatActivity, or the cast fails.
        super(((AppCompatActivity)context).getSupportFragmentManager());
        title = new CharSequence[]{context.getString(R.string.news), context.getString(R.string.user)};
        searchPagerFragment = new SearchPagerFragment[2];
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title[position];
    }

    @Override
    public Fragment getItem(int position) {
        if (searchPagerFragment[position] == null)
            searchPagerFragment[position] = SearchPagerFragment.newInstance((byte)position);
        return searchPagerFragment[position];
    }
}
