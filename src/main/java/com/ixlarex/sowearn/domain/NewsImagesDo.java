/*
 * Holds a picture URL and its title and moves them through an Android Parcel. writeToParcel writes
 * url then title, and the Parcel constructor reads them back in that same order, so both sides
 * must change together.
 */
package com.ixlarex.sowearn.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of a news item with its own title. Parcelled inside NewsDo as a typed list.
 */
public class NewsImagesDo implements Parcelable {
	private String url;
	private String title;

	/**
	 * Parcel readers need this static field to rebuild single instances and typed arrays.
	 */
	public static final Creator<NewsImagesDo> CREATOR = new Creator<NewsImagesDo>() {
		@Override
		public NewsImagesDo createFromParcel(Parcel in) {
			return new NewsImagesDo(in);
		}

		@Override
		public NewsImagesDo[] newArray(int size) {
			return new NewsImagesDo[size];
		}
	};

	public NewsImagesDo() {
	}

	protected NewsImagesDo(Parcel in) {
		url = in.readString();
		title = in.readString();
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(url);
		out.writeString(title);
	}
}
