package com.ixlarex.sowearn.listeners;

/**
 * 自定义点击事件接口
 */
public interface OnClickListener {
    /**
     * 点击事件
     */
    void onClick();
}
