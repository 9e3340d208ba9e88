/*
 * Shows two swipeable tabs of comment notices, titled from R.string.appraise and
 * R.string.be_evaluated, and returns RESULT_OK with an empty Intent when left by the back button
 * or the back key. onCreate finds the views first and then wires the adapter, tabs and page
 * listener. The first tab loads its list from its own onCreateView. The second tab loads only when
 * it is first selected. Two static counters, reset in onDestroy, keep the page listener from
 * starting a tab's load twice in one activity instance.
 */
package com.ixlarex.sowearn.activity.messages.Appraise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.ixlarex.sowearn.R;

/**
 * 评论中心
 */
public class AppraiseActivity extends AppCompatActivity {
    private ViewPager mViewPager;
    private AppraiseFragment appraiseFragment;
    private AppraiseBeFragment appraiseBeFragment;
    private CharSequence[] title;
    private TabLayout mTabLayout;
    private ImageButton back;
    /**
     * Public so that AppraiseFragment can raise it when it loads itself in onCreateView; any
     * nonzero value tells the page listener that tab 0 has already loaded.
     */
    public static int APPRAISE_ONE = 0;
    /**
     * Counts selections of tab 1; only the first one, seen while the count is still zero, starts
     * that tab's load.
     */
    private static  int APPRAISE_TWO = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appraise);
        finId();
        action();
    }

    /**
     * Must run before action(), which uses the mTabLayout and mViewPager found here.
     */
    private void finId() {
        back = (ImageButton) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Gives the same result as the back key in onKeyDown, so the caller sees RESULT_OK
                // either way.
                Intent in = new Intent();
                AppraiseActivity.this.setResult(RESULT_OK, in);
                AppraiseActivity.this.finish();
            }
        });
        mTabLayout = (TabLayout) findViewById(R.id.search_list_tl_tab);
        mViewPager = (ViewPager) findViewById(R.id.search_list_vp_viewpager);
    }

    /**
     * Returns true after finishing, which consumes the back key so the default back handling does
     * not also run.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent in = new Intent();
            setResult(RESULT_OK, in);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    private void action() {
        // The adapter constructor fills title and picks up restored fragments. It must run before
        // setupWithViewPager, which reads the titles and the count.
        mViewPager.setAdapter(new SearchPagerAdapter(getSupportFragmentManager(), this));
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The initial page is never reported here because this listener is added after the
                // adapter, which is why tab 0 must load itself.
                switch (position) {
                    case 0:
                        if(APPRAISE_ONE == 0){
                            // Runs only if AppraiseFragment has not yet counted its own load; each
                            // later selection of tab 0 just raises the counter.
                            appraiseFragment.setOnAction();
                        }
                        APPRAISE_ONE++;
                        break;
                    case 1:
                        if(APPRAISE_TWO == 0){
                            // AppraiseBeFragment fetches nothing by itself, so this first
                            // selection starts its list; the pager has already built its view as
                            // the page next to the current one.
                            appraiseBeFragment.setOnAction(position);
                        }
                        APPRAISE_TWO++;
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The counters are static and outlive this instance; resetting them lets the next
        // AppraiseActivity load both tabs again.
        APPRAISE_ONE = 0;
        APPRAISE_TWO = 0;
    }

    /**
     * The pager has two fixed pages; getCount uses title's length, so the titles and the cases in
     * getItem must stay in step.
     */
    class SearchPagerAdapter extends FragmentPagerAdapter {
        public SearchPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            title = new CharSequence[]{context.getString(R.string.appraise), context.getString(R.string.be_evaluated)};
            // After a recreation the pager shows the fragments the manager restored under these
            // tags; the fields take those, and getItem makes new ones only when there are none.
            appraiseFragment = (AppraiseFragment) fm.findFragmentByTag("android:switcher:" + R.id.search_list_vp_viewpager + ":0");
            appraiseBeFragment = (AppraiseBeFragment) fm.findFragmentByTag("android:switcher:" + R.id.search_list_vp_viewpager + ":1");
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 returns null; getCount keeps the pager to two pages.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (appraiseFragment == null) {
                        appraiseFragment = AppraiseFragment.newInstance((byte) position);
                    }
                    fragment = appraiseFragment;
                    break;
                case 1:
                    if (appraiseBeFragment == null) {
                        appraiseBeFragment = AppraiseBeFragment.newInstance((byte) position);
                    }
                    fragment = appraiseBeFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return title.length;
        }
    }
}
