/*
 * Single-method callback that is handed a ResultMessage.
 */
package com.ixlarex.sowearn.listeners;

import com.ixlarex.sowearn.domain.ResultMessage;

/**
 * 自定义数据返回接口
 */
public interface ResponseListener {
    void onResponse(ResultMessage response);
}
