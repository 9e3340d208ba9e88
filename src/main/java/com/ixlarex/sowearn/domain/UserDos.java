/*
 * Holds one user row of the follower, following and like lists as String fields; praiseListDo
 * nests it as the person who gave a like. Its fields differ from UserDo, for example timeStamp and
 * a remark1 getter, so the two classes are not interchangeable when mapping JSON.
 */
package com.ixlarex.sowearn.domain;

/**
 * A user row from the follower, following and like lists. Every field is a String.
 */
public class UserDos {
	private String isAttention;
	private String isFriend;
	private String username;
	private String faceUrl;
	private String userId;
	private String mobile;
	private String loginName;
	private String remark1;
	private String createTime;
	private String updateTime;
	/**
	 * Filled only when the JSON has a non-null key of exactly this name; otherwise it stays null.
	 */
	private String timeStamp;

	public void setIsAttention(String isAttention) {
		this.isAttention = isAttention;
	}

	public void setIsFriend(String isFriend) {
		this.isFriend = isFriend;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFaceUrl() {
		return faceUrl;
	}

	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getRemark1() {
		return remark1;
	}

	public void setRemark1(String remark1) {
		this.remark1 = remark1;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
}
