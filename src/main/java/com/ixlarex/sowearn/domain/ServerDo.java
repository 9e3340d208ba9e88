/*
 * Carries only a refresh time, boxed so it stays null until set.
 */
package com.ixlarex.sowearn.domain;

public class ServerDo {
	private Long refreshTime;
	public void setRefreshTime(Long refreshTime) {
		this.refreshTime = refreshTime;
	}
	public Long getRefreshTime() {
		return refreshTime;
	}
}
