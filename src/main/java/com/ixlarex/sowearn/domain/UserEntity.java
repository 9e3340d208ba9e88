/*
 * Describes a user account, stores the signed-in user's profile in the PersonalInfo preferences
 * file, and passes users between Android components as a Parcelable. save writes seven profile
 * fields and load reads the same seven into a fresh object; isLogin treats a non-null userId as
 * signed in, and logout clears those fields and resets gender. sessionId, validate, imei,
 * oldPassword and isFriend are never written to the file, so a loaded user has them null or false.
 */
package com.ixlarex.sowearn.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

public class UserEntity implements Parcelable{
	public String signin;
	public String userId;
	public String username;
	public String faceUrl;
	public String loginName;
	public String phone;
	/**
	 * Defaults to true, the same value load and logout fall back to.
	 */
	public boolean gender = true;
	public String sessionId;
	public String validate;
	public String imei;
	private String oldPassword;
	//是否已经被关注过了
	public boolean isFriend = false;

	public static final Creator<UserEntity> CREATOR = new Creator<UserEntity>() {
		@Override
		public UserEntity createFromParcel(Parcel in) {
			return new UserEntity(in);
		}

		@Override
		public UserEntity[] newArray(int size) {
			return new UserEntity[size];
		}
	};
	public UserEntity() {
	}
	/**
	 * Reads in the order writeToParcel writes; isFriend is not in the parcel, so a copy has it
	 * false.
	 */
	protected UserEntity(Parcel in) {
		signin = in.readString();
		userId = in.readString();
		username = in.readString();
		faceUrl = in.readString();
		loginName = in.readString();
		phone = in.readString();
		gender = in.readByte() != 0;
		sessionId = in.readString();
		validate=in.readString();
		imei=in.readString();
		oldPassword=in.readString();
	}
	/**
	 * putString with null removes the key, so saving after logout clears the stored profile; apply
	 * writes asynchronously.
	 */
	public void save(Context context){
		SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("PersonalInfo", Context.MODE_PRIVATE);
		sharedPreferences.edit()
			.putString("signin",signin)
			.putString("userId",userId)
			.putString("username",username)
			.putString("faceUrl",faceUrl)
			.putString("loginName",loginName)
			.putString("phone",phone)
			.putBoolean("gender",gender)
			.apply();
	}
	
	/**
	 * Returns a new object on every call, never null; absent keys give null strings and gender
	 * true.
	 */
	public static UserEntity load(Context context){
		UserEntity user = new UserEntity();
		SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("PersonalInfo", Context.MODE_PRIVATE);
		user.signin = sharedPreferences.getString("signin", null);
		user.userId = sharedPreferences.getString("userId", null);
		user.username = sharedPreferences.getString("username", null);
		user.faceUrl = sharedPreferences.getString("faceUrl", null);
		user.loginName = sharedPreferences.getString("loginName", null);
		user.phone = sharedPreferences.getString("phone", null);
		user.gender = sharedPreferences.getBoolean("gender",true);
		return user;
	}
	
	/**
	 * Touches only this object; the file keeps its values until save is called.
	 */
	public void logout(){
		userId = null;
		signin = null;
		username = null;
		faceUrl = null;
		loginName = null;
		phone = null;
		gender = true;
	}
	
	public boolean isLogin(){
		return userId != null;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(signin);
		dest.writeString(userId);
		dest.writeString(username);
		dest.writeString(faceUrl);
		dest.writeString(loginName);
		dest.writeString(phone);
		dest.writeByte((byte) (gender ? 1 : 0));
		dest.writeString(sessionId);
		dest.writeString(validate);
		dest.writeString(imei);
		dest.writeString(oldPassword);
	}
	public String getOldPassword() {
		return oldPassword;
	}
	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}
}
