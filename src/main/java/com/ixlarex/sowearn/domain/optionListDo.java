package com.ixlarex.sowearn.domain;

/**
 * One side of a debate. isObverse is "1" for the affirmative side and "0" for the negative.
 */
public class optionListDo {
	private String content;
	private String isObverse;
	private String optionId;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIsObverse() {
		return isObverse;
	}

	public void setIsObverse(String isObverse) {
		this.isObverse = isObverse;
	}

	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}
}
