/*
 * Holds a comment reply as Strings and boxed Longs and carries it across an Android Parcel. The
 * ids, counts and stamps are Long rather than long, so a missing JSON key leaves them null instead
 * of 0. For these fields JsonUtil.convert accepts either a JSON number or numeric text, so "42"
 * becomes 42L, but any other text throws a JSONException.
 */
package com.ixlarex.sowearn.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reply to a comment. commentDo parcels its replies with writeList, so this is Parcelable.
 * Every field may be unset, since only the keys the server sends are copied in.
 */
public class commentListDo implements Parcelable {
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
	private Long commentId;
	private Long createStamp;

	/**
	 * readList rebuilds each reply through this CREATOR.
	 */
	public static final Creator<commentListDo> CREATOR = new Creator<commentListDo>() {
		@Override
		public commentListDo createFromParcel(Parcel in) {
			return new commentListDo(in);
		}

		@Override
		public commentListDo[] newArray(int size) {
			return new commentListDo[size];
		}
	};

	/**
	 * Needed by JsonUtil.toBean, which creates instances through clazz.newInstance before it sets
	 * fields.
	 */
	public commentListDo() {
	}

	/**
	 * Reads in the order writeToParcel writes. The Long fields travel with writeValue, so nulls
	 * survive the round trip.
	 */
	protected commentListDo(Parcel in) {
		content = in.readString();
		createTime = in.readString();
		username = in.readString();
		isPraise = in.readString();
		// readValue returns Object, hence the cast to Long.
		newsId = (Long) in.readValue(Long.class.getClassLoader());
		faceUrl = in.readString();
		timeStamp = (Long) in.readValue(Long.class.getClassLoader());
		userId = (Long) in.readValue(Long.class.getClassLoader());
		praise = (Long) in.readValue(Long.class.getClassLoader());
		seqId = (Long) in.readValue(Long.class.getClassLoader());
		commentId = (Long) in.readValue(Long.class.getClassLoader());
		createStamp = (Long) in.readValue(Long.class.getClassLoader());
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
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

	public void setTimeStamp(Long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setPraise(Long praise) {
		this.praise = praise;
	}

	public void setSeqId(Long seqId) {
		this.seqId = seqId;
	}

	public void setCommentId(Long commentId) {
		this.commentId = commentId;
	}

	public void setCreateStamp(Long createStamp) {
		this.createStamp = createStamp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order of these writes is the wire format: a new field must be written and read at the
	 * same position in both methods, or every later field is read from the wrong slot.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeString(createTime);
		dest.writeString(username);
		dest.writeString(isPraise);
		// writeValue writes a type tag before the number, so it takes more room than writeLong.
		dest.writeValue(newsId);
		dest.writeString(faceUrl);
		dest.writeValue(timeStamp);
		dest.writeValue(userId);
		dest.writeValue(praise);
		dest.writeValue(seqId);
		dest.writeValue(commentId);
		dest.writeValue(createStamp);
	}
}
