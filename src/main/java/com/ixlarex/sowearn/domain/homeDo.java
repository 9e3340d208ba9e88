/*
 * Holds one post of the home timeline as String fields with getters and setters, and no logic.
 * Every field is filled by key name, so the JSON keys must match these names exactly, including
 * case, as in userName and userFace.
 */
package com.ixlarex.sowearn.domain;

/**
 * One post on a user's home timeline (newsDynamic.do). Every field is a String.
 */
public class homeDo {
	private String createTime;
	private String timeStamp;
	private String url;
	private String title;
	private String newsId;
	private String userId;
	private String userName;
	private String userFace;
	/**
	 * Text as well; a caller that needs it as a number must parse it first.
	 */
	private String offset;
	private String locate;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public void setLocate(String locate) {
		this.locate = locate;
	}
}
