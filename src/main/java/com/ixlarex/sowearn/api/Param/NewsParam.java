/*
 * Carrier for news request values: each field has only a setter, nothing in this class reads them,
 * and every field is a boxed type so an unset one stays null. loginId is a String while the other
 * ids are Long.
 */
package com.ixlarex.sowearn.api.Param;

/**
 * Request keys for the feed (searchNewsByType) and one news item (searchNewsByKey, praiseAndCancel,
 * favoriteAndCancel). Only non-null fields are sent.
 */
public class NewsParam extends BaseParam {
    private String loginId;
    private Long newsId;
    private Long userId;
    private Integer target;
    private Long commentId;
    /**
     * showCount and index are Integer, so left unset they stay null rather than 0.
     */
    private Integer showCount;
    private Integer index;
    private String isRefresh;
    private String type;
    private Long refreshTime;

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setNewsId(Long newsId) {
        this.newsId = newsId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setTarget(Integer target) {
        this.target = target;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }

    public void setShowCount(Integer showCount) {
        this.showCount = showCount;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setIsRefresh(String isRefresh) {
        this.isRefresh = isRefresh;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRefreshTime(Long refreshTime) {
        this.refreshTime = refreshTime;
    }
}
