/*
 * Holds one news record, with its author, counters, flags, place text and image list, behind
 * getters and setters, and passes it between Android components as a Parcelable. The protected
 * constructor reads fields in exactly the order writeToParcel writes them, with each boolean as
 * one byte and images as a typed list rebuilt through NewsImagesDo.CREATOR. isFriend has no slot
 * in the parcel, so a copy rebuilt from one has it false.
 */
package com.ixlarex.sowearn.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NewsDo implements Parcelable {
	/**
	 * newsId, userId and timeStamp are boxed here but travel through the parcel as primitive
	 * longs.
	 */
	private Long newsId;
	private Long userId;
	private int comment;
	private int favorite;
	private boolean isFavorite;
	private int praise;
	private boolean isPraise;
	private String locate;
	private int display;
	private Long timeStamp;
	private String title;
	private String url;
	private String userFace;
	private String userName;
	private int quantity;
	private String cityName;
	/**
	 * Public as well as reachable through getImages and setImages; both touch the same list.
	 */
	public List<NewsImagesDo> images;
	private boolean isFriend;
	private int relation;
	private String isCancel;
	private int browse;

	public static final Creator<NewsDo> CREATOR = new Creator<NewsDo>() {
		@Override
		public NewsDo createFromParcel(Parcel in) {
			return new NewsDo(in);
		}

		@Override
		public NewsDo[] newArray(int size) {
			return new NewsDo[size];
		}
	};

	public int getBrowse() {
		return browse;
	}

	public void setBrowse(int browse) {
		this.browse = browse;
	}

	public String getIsCancel() {
		return isCancel;
	}

	public void setIsCancel(String isCancel) {
		this.isCancel = isCancel;
	}

	public void setIsFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public Long getNewsId() {
		return newsId;
	}

	public void setNewsId(Long newsId) {
		this.newsId = newsId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public NewsDo() {
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public boolean getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	public String getLocate() {
		return locate;
	}

	public void setLocate(String locate) {
		this.locate = locate;
	}

	public int getDisplay() {
		return display;
	}

	public void setDisplay(int display) {
		this.display = display;
	}

	public Long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUserFace() {
		return userFace;
	}

	public void setUserFace(String userFace) {
		this.userFace = userFace;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public List<NewsImagesDo> getImages() {
		return images;
	}

	public void setImages(List<NewsImagesDo> images) {
		this.images = images;
	}

	public String getCityName() {
		return cityName;
	}

	public boolean getIsFriend() {
		return isFriend;
	}

	/**
	 * The order here must match writeToParcel field by field; moving one read shifts every value
	 * after it.
	 */
	protected NewsDo(Parcel in) {
		newsId = in.readLong();
		userId = in.readLong();
		comment = in.readInt();
		favorite = in.readInt();
		// A byte of 0 reads as false and any other value as true.
		isFavorite = in.readByte() != 0;
		praise = in.readInt();
		isPraise = in.readByte() != 0;
		locate = in.readString();
		display = in.readInt();
		timeStamp = in.readLong();
		title = in.readString();
		url = in.readString();
		userFace = in.readString();
		userName = in.readString();
		quantity = in.readInt();
		cityName = in.readString();
		relation = in.readInt();
		isCancel = in.readString();
		browse = in.readInt();
		// Read last because writeToParcel writes images last; a list written as null comes back
		// null.
		images = in.createTypedArrayList(NewsImagesDo.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The read side is the protected constructor; change both together when adding a field.
		out.writeLong(newsId);
		out.writeLong(userId);
		out.writeInt(comment);
		out.writeInt(favorite);
		// Booleans go out as one byte, 1 for true and 0 for false, matching the != 0 test on read.
		out.writeByte((byte) (isFavorite ? 1 : 0));
		out.writeInt(praise);
		out.writeByte((byte) (isPraise ? 1 : 0));
		out.writeString(locate);
		out.writeInt(display);
		out.writeLong(timeStamp);
		out.writeString(title);
		out.writeString(url);
		out.writeString(userFace);
		out.writeString(userName);
		out.writeInt(quantity);
		out.writeString(cityName);
		out.writeInt(relation);
		out.writeString(isCancel);
		out.writeInt(browse);
		// Each element is written through NewsImagesDo's own writeToParcel and read back through
		// its CREATOR.
		out.writeTypedList(images);
	}

}
