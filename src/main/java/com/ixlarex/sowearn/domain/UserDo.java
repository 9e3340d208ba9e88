/*
 * Holds one user record as plain String fields with setters, a few getters and no logic. Because
 * every field is a String, JsonUtil.toBean stores any JSON scalar under the same key as its text:
 * a number 12 becomes "12" and true becomes "true". Fields that the JSON leaves out or sets to
 * null stay null, so every getter may return null.
 */
package com.ixlarex.sowearn.domain;

/**
 * A user row from searchUser.do. Every field is a String as the server sends it.
 */
public class UserDo {
	private String baidu;
	private String faceUrl;
	private String email;
	/**
	 * Flag fields like this one are text, not booleans, so callers compare strings; nothing here
	 * checks which values the server sends.
	 */
	private String isAttention;
	private String loginName;
	private String mobile;
	private String remark2;
	private String weixin;
	/**
	 * An id kept as text, so it can be passed on in a URL or JSON without conversion.
	 */
	private String userId;
	private String createTime;
	private String isBlacklist;
	private String weibo;
	private String remark1;
	private String username;
	private String qq;
	private String isFriend;
	private String remark3;
	private String updateTime;

	public void setBaidu(String baidu) {
		this.baidu = baidu;
	}

	public String getFaceUrl() {
		return faceUrl;
	}

	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(String isAttention) {
		this.isAttention = isAttention;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setRemark2(String remark2) {
		this.remark2 = remark2;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setIsBlacklist(String isBlacklist) {
		this.isBlacklist = isBlacklist;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public void setRemark1(String remark1) {
		this.remark1 = remark1;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setIsFriend(String isFriend) {
		this.isFriend = isFriend;
	}

	public void setRemark3(String remark3) {
		this.remark3 = remark3;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
