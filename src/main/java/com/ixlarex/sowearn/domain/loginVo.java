/*
 * Holds one post of the user's own list as String fields, and no logic. Only newsId and url have
 * getters, so the other values can be filled by a mapper or a setter but are read back only
 * through reflection, as JsonUtil.beanToJSONObject does.
 */
package com.ixlarex.sowearn.domain;

/**
 * One post of the logged-in user's own list (searchUserByKey.do). Every field is a String.
 */
public class loginVo {
	private String newsId;
	private String quantity;
	private String offset;
	private String createStamp;
	private String timeStamp;
	private String createTime;
	private String url;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public void setCreateStamp(String createStamp) {
		this.createStamp = createStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
