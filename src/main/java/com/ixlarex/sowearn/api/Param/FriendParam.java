package com.ixlarex.sowearn.api.Param;

/**
 * Request keys for attentionAndCancel: loginId follows or unfollows userId. Only non-null fields
 * are sent.
 */
public class FriendParam extends BaseParam {
    private Long userId;
    private Short state;
    private Long loginId;

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setState(Short state) {
        this.state = state;
    }

    public void setLoginId(Long loginId) {
        this.loginId = loginId;
    }
}
