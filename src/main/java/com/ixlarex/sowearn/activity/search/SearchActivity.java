/*
 * Search screen with a text field, back and search icons, and a TabLayout tied to a two-page
 * ViewPager. The keyboard's search action and the search icon both trim the typed text and pass it
 * to search(), which forwards it to the fragment on the current tab. When the activity stops, it
 * hands itself to VolleyUtil.cancelAll4RQ.
 */
package com.ixlarex.sowearn.activity.search;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.net.VolleyUtil;

/**
 * 搜索界面
 */

public class SearchActivity extends AppCompatActivity implements View.OnClickListener{

    private EditText etSearch;
    private ImageView ivSearch;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
    }

    private void initViews() {
        ImageView ivBack = (ImageView) findViewById(R.id.search_bar_iv_back);
        etSearch = (EditText) findViewById(R.id.search_bar_et_text);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Stays false unless a non-empty query was searched, so for other actions, or for
                // an empty query, the event is not reported as consumed.
                boolean handled = false;

                //点击搜索按键后的动作  隐藏键盘，进行搜索
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before the query is checked, so it also closes when the
                    // text is empty.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    String text = etSearch.getText().toString().trim();
                    // An empty or whitespace-only query shows a toast here, while the search icon
                    // path ignores it silently.
                    if (text.isEmpty()){
                        Toast.makeText(getApplicationContext(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
                    }else{
                        if (!text.isEmpty())//判断用户输入是否为空
                            search(text);
                        handled = true;
                    }

                }
                return handled;
            }
        });
        ivSearch = (ImageView) findViewById(R.id.search_bar_iv_search);
        TabLayout mTabLayout = (TabLayout)findViewById(R.id.search_list_tl_tab);
        mViewPager = (ViewPager)findViewById(R.id.search_list_vp_viewpager);


        ivBack.setOnClickListener(this);
        ivSearch.setOnClickListener(this);

        mViewPager.setAdapter(new SearchPagerAdapter(this));
        // The tabs take their titles from the adapter's getPageTitle, so the adapter has to be set
        // before this call.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_bar_iv_back:
                finish();
                break;
            case R.id.search_bar_iv_search:
                String text = etSearch.getText().toString().trim();
                if (!text.isEmpty())//判断用户输入是否为空
                    search(text);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including when another activity covers this screen, not only when it
        // finishes.
        VolleyUtil.getInstance(this).cancelAll4RQ(this);
    }

    /**
     * 搜索相应内容
     * @param param 查询关键字
     */
    public void search(String param){
        // Works because SearchPagerAdapter.getItem returns its cached fragment for each index, so
        // the query reaches that instance instead of a new one.
        FragmentPagerAdapter mAdapter = (FragmentPagerAdapter)mViewPager.getAdapter();
        SearchPagerFragment mFragment = (SearchPagerFragment)mAdapter.getItem(mViewPager.getCurrentItem());
        mFragment.search(param);
    }
}
