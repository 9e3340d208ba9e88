/*
 * Holds one comment notice row as String fields with setters, some getters and no logic. Unlike
 * commentListDo, the ids and stamps here are text, so JsonUtil.toBean stores a JSON number such as
 * 42 as "42" and never fails on a value that is not numeric; anything numeric has to be parsed by
 * the reader.
 */
package com.ixlarex.sowearn.domain;

/**
 * One comment notice row (searchCommentNotice.do). Every field is a String.
 */
public class commentListVo {
	private String username;
	/**
	 * Parse before ordering by this stamp, since string order differs from numeric order when
	 * lengths differ: "9" sorts after "10".
	 */
	private String timeStamp;
	private String commentId;
	private String newsId;
	private String url;
	private String title;
	private String userId;
	private String createTime;
	private String createStamp;
	private String praise;
	private String seqId;
	private String content;
	private String faceUrl;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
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

	public void setTitle(String title) {
		this.title = title;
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

	public void setCreateStamp(String createStamp) {
		this.createStamp = createStamp;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public void setSeqId(String seqId) {
		this.seqId = seqId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFaceUrl() {
		return faceUrl;
	}

	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}
}
