// Stand-in for the UltimateRecyclerView library (com.marshalchen.ultimaterecyclerview).
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A RecyclerView inside a SwipeRefreshLayout: pull to refresh, and a load-more call when the list
 * is scrolled to its last item.
 */
public class UltimateRecyclerView extends FrameLayout {

    public interface OnLoadMoreListener {
        void loadMore(int itemsCount, int maxLastVisiblePosition);
    }

    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private final RecyclerView mRecyclerView;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mLoadMoreEnabled;
    // Item count at the last loadMore call, so one end of the list asks only once.
    private int mLoadMoreCount = -1;
    private ObservableScrollViewCallbacks mCallbacks;
    private boolean mDragging;
    private boolean mFirstScroll;
    private int mScrollY;
    private int mDownScrollY;

    public UltimateRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        // Pulling does nothing until a refresh listener is set.
        mSwipeRefreshLayout.setEnabled(false);
        mRecyclerView = new RecyclerView(context);
        mSwipeRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mScrollY += dy;
                if (mCallbacks != null && dy != 0) {
                    mCallbacks.onScrollChanged(mScrollY, mFirstScroll, mDragging);
                    mFirstScroll = false;
                }
                checkLoadMore();
            }
        });
    }

    private void checkLoadMore() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        // Only a LinearLayoutManager or a subclass such as GridLayoutManager is checked, so with a
        // StaggeredGridLayoutManager this stub never calls loadMore, unlike the library, which
        // also finds the last visible position of a staggered grid.
        if (!mLoadMoreEnabled || mOnLoadMoreListener == null || adapter == null
                || !(lm instanceof LinearLayoutManager)) {
            return;
        }
        int count = adapter.getItemCount();
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        if (count > 0 && last == count - 1 && count != mLoadMoreCount) {
            mLoadMoreCount = count;
            mOnLoadMoreListener.loadMore(count, last);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mCallbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDragging = true;
                    mFirstScroll = true;
                    mDownScrollY = mScrollY;
                    mCallbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDragging = false;
                    mCallbacks.onUpOrCancelMotionEvent(mScrollY > mDownScrollY ? ObservableScrollState.UP
                            : mScrollY < mDownScrollY ? ObservableScrollState.DOWN : ObservableScrollState.STOP);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Shows the adapter's items and stops the refresh spinner.
     */
    public void setAdapter(UltimateViewAdapter adapter) {
        mLoadMoreCount = -1;
        mRecyclerView.setAdapter(adapter);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public RecyclerView.Adapter getAdapter() {
        return mRecyclerView.getAdapter();
    }

    public void enableLoadmore() {
        mLoadMoreEnabled = true;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    public void setDefaultOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setEnabled(true);
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        mRecyclerView.setItemAnimator(animator);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        mCallbacks = callbacks;
    }
}
