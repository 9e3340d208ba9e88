/*
 * Carries one list entry, every field a string, as public fields with matching getters and
 * setters, and passes it between Android components as a Parcelable; the protected constructor and
 * writeToParcel must handle the thirteen fields in the same order.
 */
package com.ixlarex.sowearn.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class HotListVo implements Parcelable{
	public String content;
	public String createTime;
	public String username;
	public String isPraise;
	public String newsId;
	public String faceUrl;
	public String timeStamp;
	public String timeSpan;
	public String isObverse;
	public String userId;
	public String createStamp;
	public String praise;
	public String seqId;
	
	/**
	 * Android looks up this static field by name to rebuild instances; createFromParcel delegates
	 * to the protected constructor and newArray only allocates.
	 */
	public static final Creator<HotListVo> CREATOR = new Creator<HotListVo>() {
		@Override
		public HotListVo createFromParcel(Parcel in) {
			return new HotListVo(in);
		}

		@Override
		public HotListVo[] newArray(int size) {
			return new HotListVo[size];
		}
	};

	/**
	 * Leaves every field null, for filling through the setters or public fields.
	 */
	public HotListVo() {
	}

	/**
	 * Reads the strings back in the exact order writeToParcel wrote them; a field added, removed
	 * or moved in one method must change in the other, or every later field shifts by one.
	 */
	protected HotListVo(Parcel in) {
		content = in.readString();
		createTime = in.readString();
		username = in.readString();
		isPraise = in.readString();
		newsId = in.readString();
		faceUrl = in.readString();
		timeStamp = in.readString();
		timeSpan = in.readString();
		isObverse = in.readString();
		userId = in.readString();
		createStamp = in.readString();
		praise = in.readString();
		seqId = in.readString();
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getFaceUrl() {
		return faceUrl;
	}

	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getTimeSpan() {
		return timeSpan;
	}

	public void setTimeSpan(String timeSpan) {
		this.timeSpan = timeSpan;
	}

	public String getIsObverse() {
		return isObverse;
	}

	public void setIsObverse(String isObverse) {
		this.isObverse = isObverse;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCreateStamp() {
		return createStamp;
	}

	public void setCreateStamp(String createStamp) {
		this.createStamp = createStamp;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getSeqId() {
		return seqId;
	}

	public void setSeqId(String seqId) {
		this.seqId = seqId;
	}

	@Override
	public int describeContents() {
		// Zero because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeString(createTime);
		dest.writeString(username);
		dest.writeString(isPraise);
		dest.writeString(newsId);
		dest.writeString(faceUrl);
		dest.writeString(timeStamp);
		dest.writeString(timeSpan);
		dest.writeString(isObverse);
		dest.writeString(userId);
		dest.writeString(createStamp);
		dest.writeString(praise);
		dest.writeString(seqId);
	}
}
