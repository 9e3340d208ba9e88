/*
 * Lets a ListView grow to the full height of its rows.
 */
package com.ixlarex.sowearn.activity.comment.newComment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在列表项里的ListView: 不滚动, 高度展开到显示所有行
 */
public class ListViewInScroll extends ListView {

    public ListViewInScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in its top two bits, so this is the largest size it can hold.
        // AT_MOST then measures every row.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
