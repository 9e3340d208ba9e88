/*
 * Models a news item, built from a server JSON array and passed between Android components as a
 * Parcelable. json2list maps each array element to one News, and the Parcel constructor reads back
 * what writeToParcel wrote, in the same order. location is not part of the parcel, so a News
 * rebuilt from one has location null.
 */
package com.ixlarex.sowearn.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News implements Parcelable{
	public static final Creator<News> CREATOR = new Creator<News>() {
		@Override
		public News createFromParcel(Parcel in) {
			return new News(in);
		}
		@Override
		public News[] newArray(int size) {
			return new News[size];
		}
	};
	public Location location;
	public long id;
	public UserEntity author;
	public long timeStamp;
	public ArrayList<String> images;
	public int picCount;
	public ArrayList<String> txts;
	public int favorite;
	public boolean isFavorite;
	public int like;
	public boolean isLike;
	public int comment;

	/**
	 * A null array gives an empty list. An element missing any key read with a get method, or
	 * holding the wrong type, throws inside the try and is skipped, so the list can be shorter
	 * than the array.
	 */
	public static List<News> json2list(JSONArray jsonArray){
		List<News> news = new ArrayList<News>();
		if(jsonArray == null)return news;
		for(int i=0;i<jsonArray.length();i++){
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				News item = new News();
				item.id = jsonObject.getLong("newsId");
				item.txts = new ArrayList<String>();
				item.txts.add(jsonObject.getString("title"));
				item.author = new UserEntity();
				item.author.username = jsonObject.getString("userName");
				item.author.faceUrl = jsonObject.getString("userFace");
				item.timeStamp = jsonObject.getLong("timeStamp");
				item.favorite = jsonObject.getInt("favorite");
				item.isFavorite = jsonObject.getBoolean("isFavorite");
				item.isLike = jsonObject.getBoolean("isPraise");
				item.comment = jsonObject.getInt("comment");
				item.location = new Location();
				// Only a display value of 1 shows the location; a missing key defaults to 0.
				item.location.isDisplay = jsonObject.optInt("display",0) == 1;
				item.location.locationdescribe = jsonObject.getString("locate");
				// picCount comes from quantity while images holds only the one url, so the two can
				// differ.
				item.picCount = jsonObject.getInt("quantity");
				item.images = new ArrayList<String>();
				item.images.add(jsonObject.getString("url"));
				news.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return news;
	}

	public News() {
	}

	/**
	 * author is rebuilt through UserEntity's class loader; writeParcelable stores a null marker,
	 * so a null author comes back null.
	 */
	protected News(Parcel in) {
		id = in.readLong();
		author = in.readParcelable(UserEntity.class.getClassLoader());
		timeStamp = in.readLong();
		favorite = in.readInt();
		isFavorite = in.readByte() != 0;
		like = in.readInt();
		isLike = in.readByte() != 0;
		comment = in.readInt();
		picCount = in.readInt();
		images = in.createStringArrayList();
		txts = in.createStringArrayList();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeParcelable(author, flags);
		dest.writeLong(timeStamp);
		dest.writeInt(favorite);
		dest.writeByte((byte) (isFavorite ? 1 : 0));
		dest.writeInt(like);
		dest.writeByte((byte) (isLike ? 1 : 0));
		dest.writeInt(comment);
		dest.writeInt(picCount);
		dest.writeStringList(images);
		dest.writeStringList(txts);
	}

}
