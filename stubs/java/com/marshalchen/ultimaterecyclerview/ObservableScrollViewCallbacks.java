// Stand-in for the UltimateRecyclerView library (com.marshalchen.ultimaterecyclerview).
package com.marshalchen.ultimaterecyclerview;

public interface ObservableScrollViewCallbacks {
    /**
     * @param scrollY     vertical scroll offset of the list
     * @param firstScroll true for the first scroll after a down motion event
     * @param dragging    true while a finger is on the list
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ObservableScrollState scrollState);
}
