// Stand-in for the UltimateRecyclerView library (com.marshalchen.ultimaterecyclerview).
package com.marshalchen.ultimaterecyclerview;

/**
 * Which way the list moved between a down and an up motion event. UP means the content moved up
 * (the scroll offset grew).
 */
public enum ObservableScrollState {
    STOP,
    UP,
    DOWN
}
