/*
 * Holds one like notice: flat String fields plus a nested newsVo for the liked post and a UserDos
 * for the person who liked it, each with a getter and setter and no logic. getNews and getUser
 * return null until their setters run.
 */
package com.ixlarex.sowearn.domain;

/**
 * One like notice: who liked which post. type is "1" news, "2" debate, "3" vote.
 */
public class praiseListDo {
	private String type;
	private String createTime;
	private String newsId;
	private String timeStamp;
	private String userId;
	private String createStamp;
	/**
	 * Not a String: JsonUtil.convert has no case for this type and passes a JSON value through
	 * unchanged.
	 */
	private newsVo news;
	private UserDos user;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCreateStamp(String createStamp) {
		this.createStamp = createStamp;
	}

	public newsVo getNews() {
		return news;
	}

	public void setNews(newsVo news) {
		this.news = news;
	}

	public UserDos getUser() {
		return user;
	}

	public void setUser(UserDos user) {
		this.user = user;
	}
}
