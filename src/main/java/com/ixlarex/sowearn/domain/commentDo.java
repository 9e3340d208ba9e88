/*
 * Holds one comment on a news item with its author, praise count and a list of commentListDo
 * entries, and passes it between Android components as a Parcelable. The protected constructor
 * reads fields in the order writeToParcel writes them, and commentList travels as a generic list
 * whose elements are read back with commentListDo's class loader.
 */
package com.ixlarex.sowearn.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class commentDo implements Parcelable{
	private String content;
	private String createTime;
	private String username;
	private String isPraise;
	private Long newsId;
	private String faceUrl;
	private Long timeStamp;
	private Long userId;
	private Long praise;
	private Long seqId;
	private ArrayList<commentListDo> commentList;
	/**
	 * Returns the same static CREATOR declared below.
	 */
	public static Creator<commentDo> getCREATOR() {
		return CREATOR;
	}
	/**
	 * getIsPraise and isPraise return the same String field.
	 */
	public String getIsPraise() {
		return isPraise;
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
	public String isPraise() {
		return isPraise;
	}
	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}
	public Long getNewsId() {
		return newsId;
	}
	public void setNewsId(Long newsId) {
		this.newsId = newsId;
	}
	public String getFaceUrl() {
		return faceUrl;
	}
	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}
	public Long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(Long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public Long getPraise() {
		return praise;
	}
	public void setPraise(Long praise) {
		this.praise = praise;
	}
	public Long getSeqId() {
		return seqId;
	}
	public void setSeqId(Long seqId) {
		this.seqId = seqId;
	}
	public ArrayList<commentListDo> getCommentList() {
		return commentList;
	}
	public void setCommentList(ArrayList<commentListDo> commentList) {
		this.commentList = commentList;
	}
	public commentDo(){
		
	}
	/**
	 * Order must match writeToParcel; every Long field is read back from a primitive long, so none
	 * of them comes back null.
	 */
	protected commentDo(Parcel in) {
		content = in.readString();
		createTime = in.readString();
		username = in.readString();
		isPraise = in.readString();
		newsId =in.readLong();
		faceUrl=in.readString();
		timeStamp=in.readLong();
		userId=in.readLong();
		praise=in.readLong();
		seqId=in.readLong();
		// readArrayList rebuilds each element from the type tag writeList stored, so element types
		// come from what was written, not from the declared commentListDo type.
		commentList = in.readArrayList(commentListDo.class.getClassLoader());
	}
    public static final Creator<commentDo> CREATOR = new Creator<commentDo>() {
        @Override
        public commentDo createFromParcel(Parcel in) {
            return new commentDo(in);
        }

        @Override
        public commentDo[] newArray(int size) {
            return new commentDo[size];
        }
    };
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeString(createTime);
		dest.writeString(username);
		dest.writeString(isPraise);
		// A null newsId is written as 0, so it arrives as 0 rather than null.
		dest.writeLong(newsId != null ? newsId : 0L);
		dest.writeString(faceUrl);
		dest.writeLong(timeStamp);
		dest.writeLong(userId);
		dest.writeLong(praise);
		dest.writeLong(seqId);
		// A null list is written with a -1 length and read back as null.
		dest.writeList(commentList);
	}
}
