/*
 * Wraps a server reply: an int state and info text, an optional face URL and refresh time, and a
 * result object that callers cast to the type they expect.
 */
package com.ixlarex.sowearn.domain;

public class ResultMessage {
	private int state;
	private String info;
	private String faceUrl;
	private Long refreshTime;
	/**
	 * Protected, so subclasses can set it directly as well as through setResult.
	 */
	protected Object result;
	public String getFaceUrl() {
		return faceUrl;
	}

	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getInfo() {
		return info;
	}

	public Long getRefreshTime() {
		return refreshTime;
	}

	public void setRefreshTime(Long refreshTime) {
		this.refreshTime = refreshTime;
	}
	
	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
