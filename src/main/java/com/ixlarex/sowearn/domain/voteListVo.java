/*
 * Holds one of the user's own votes as String fields, with getters for content, title, timeStamp,
 * url and voteUrl, and no logic. It keeps two links, url and voteUrl, side by side.
 */
package com.ixlarex.sowearn.domain;

/**
 * One of the user's own votes (searchUserVoteNotice.do). A null content marks a vote the user
 * created.
 */
public class voteListVo {
	/**
	 * Tested against null, not the empty string: a key the JSON omits or sets to null leaves this
	 * null, while an empty JSON string becomes "".
	 */
	private String content;
	private String createTime;
	private String title;
	private String newsId;
	private String timeStamp;
	private String userId;
	private String participant;
	private String comment;
	private String url;
	private String voteId;
	private String voteUrl;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public void setParticipant(String participant) {
		this.participant = participant;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVoteId(String voteId) {
		this.voteId = voteId;
	}

	public String getVoteUrl() {
		return voteUrl;
	}

	public void setVoteUrl(String voteUrl) {
		this.voteUrl = voteUrl;
	}
}
