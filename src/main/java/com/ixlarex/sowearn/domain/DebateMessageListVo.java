package com.ixlarex.sowearn.domain;

/**
 * A debate or vote the user took part in. url and isObverse may be null for votes.
 */
public class DebateMessageListVo {
	private String optionId;
	private String title;
	private String newsId;
	private String url;
	private String isObverse;

	public void setOptionId(String optionId) {
		this.optionId = optionId;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setIsObverse(String isObverse) {
		this.isObverse = isObverse;
	}
}
