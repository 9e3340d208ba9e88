/*
 * Carries one topic notice as plain String fields with getters and setters, and no logic.
 * JsonUtil.toBean can fill it because it matches JSON keys to field names and writes the fields
 * directly rather than through the setters, so a renamed field silently stays null.
 */
package com.ixlarex.sowearn.domain;

/**
 * One topic notice (searchNewsNotice.do). type "2" opens a debate and "3" a vote.
 */
public class HotVo {
	private String typeName;
	private String createTime;
	private String title;
	private String newsId;
	private String createStamp;
	private String type;
	/**
	 * Kept as the server's text, so a count has to be parsed before any arithmetic.
	 */
	private String participants;
	private String url;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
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

	public void setCreateStamp(String createStamp) {
		this.createStamp = createStamp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setParticipants(String participants) {
		this.participants = participants;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
