/*
 * Persists post drafts in Android SharedPreferences and reads them back. save writes each draft as
 * one JSON string in the "Draft" file, keyed by the current time, and keeps a comma-separated list
 * of those keys, newest first, under "seve_time" in the "SeveTime" file. takeout rebuilds a Draft
 * from one key, and hadDraft checks whether any draft is stored. Passing a previous key as oldTime
 * to save replaces that draft: its key leaves the list and its JSON entry is removed.
 */
package com.ixlarex.sowearn.domain;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Draft {
	/**
	 * Name of the preferences file holding one JSON string per draft, keyed by save time.
	 */
	private static final String DRAFT = "Draft";
	/**
	 * Name of the preferences file whose "seve_time" entry lists the draft keys, comma-separated,
	 * newest first.
	 */
	private static final String SEVETIME = "SeveTime";
	/**
	 * Entry i of each list belongs to the same picture.
	 */
	private ArrayList<String> mPicPath;
	private ArrayList<String> mPicText; 
	
	public Draft(ArrayList<String> picText, ArrayList<String> picPath){
		mPicText = picText;
		mPicPath = picPath;
	}

	public ArrayList<String> getPicPath() {
		return mPicPath;
	}
	public void setPicPath(ArrayList<String> picPath) {
		this.mPicPath = picPath;
	}
	
	/**
	 * oldTime is the key of the draft being replaced, or null for a new draft; the time list is
	 * updated before the draft JSON is written.
	 */
	public static void save(Context context,Draft draft, String oldTime){
		// Keys have one-second resolution, with minutes and seconds written together and no dash
		// between them.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mmss");
		Date curDate = new Date(System.currentTimeMillis());
		String newTime = formatter.format(curDate);
		
		SharedPreferences timeHistory = context.getApplicationContext().getSharedPreferences(SEVETIME, Context.MODE_PRIVATE);
		String name = timeHistory.getString("seve_time", null);
		if(name!=null){
			// Rebuilds the list without oldTime: for stored "t2,t1" and oldTime "t1", names
			// becomes "t2" and the list becomes newTime+",t2". A null oldTime matches no entry, so
			// every key is kept.
			String[] time = name.split(",");
			String names = null;
			for(int i = 0;i<time.length;i++){
				if(!time[i].equals(oldTime)){
					if(names==null){
						names = time[i];
					}else{
						names = names+","+time[i];
					}
				}

			}
			//如果存在，并且大于1个
			if(names!=null){
				SharedPreferences.Editor timeEditor = timeHistory.edit();
				timeEditor.putString("seve_time", newTime+","+names);
				timeEditor.apply();
			}else{//存在并且等于1个
				SharedPreferences.Editor timeEditor = timeHistory.edit();
				timeEditor.putString("seve_time", newTime);
				timeEditor.apply();
			}
		}else{ //第一次存
			SharedPreferences.Editor timeEditor = timeHistory.edit();
			timeEditor.putString("seve_time", newTime);
			timeEditor.apply();
		}
		
		SharedPreferences sharePreference = context.getApplicationContext().getSharedPreferences(DRAFT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePreference.edit();
		
		ArrayList<String> arrayPath = draft.getPicPath();
		ArrayList<String> arrayText = draft.getPicText();
		
		// Layout: pic_count, then pic_0..pic_(n-1) and text_0..text_(m-1); takeout reads texts by
		// picture index.
		JSONObject obj = new JSONObject();
		try {
			obj.put("pic_count", arrayPath.size());
			for(int i = 0; i < arrayPath.size(); i++){
				obj.put("pic_"+i, arrayPath.get(i));
			}
			for(int i = 0; i < arrayText.size(); i++){
				obj.put("text_"+i, arrayText.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Stored under the same newTime that heads the list, so list entries double as keys into
		// this file.
		editor.putString(newTime, obj.toString());
		editor.apply();
		//从草稿箱提交进来时删除旧草稿
		if(oldTime!=null){
			// Pairs with dropping oldTime from the list above, so the replaced draft leaves both
			// files.
			SharedPreferences.Editor editors = sharePreference.edit();
			editors.remove(oldTime);
			editors.apply();
		}
	}

	public ArrayList<String> getPicText() {
		return mPicText;
	}

	public void setPicText(ArrayList<String> mPicText) {
		this.mPicText = mPicText;
	}
	
	/**
	 * Returns null when nothing is stored under name. Missing texts become "", so both lists reach
	 * pic_count entries (a draft without pictures has one text). If the JSON fails to parse, the
	 * lists keep whatever was read before the failure.
	 */
	public static Draft takeout(Context context,String name){
		SharedPreferences sharePreferences = context.getApplicationContext().getSharedPreferences(DRAFT, Context.MODE_PRIVATE);
		Draft draft = null;
		String obj = sharePreferences.getString(name, null);
		if(obj != null){
			ArrayList<String> pic_text = new ArrayList<String>();
			ArrayList<String> pic_path = new ArrayList<String>();
			try {
				JSONObject json = new JSONObject(obj);
				//获得图片数目
				int pic_count = json.getInt("pic_count");
				for(int i = 0; i < pic_count; i++){
					pic_path.add(json.getString("pic_"+i));
					// isNull is true both for a missing key and for a JSON null.
					if(!json.isNull("text_"+i)){
						pic_text.add(json.getString("text_"+i));
					}else{
						pic_text.add("");
					}
				}
				// a draft saved with no picture keeps the text of its edit box
				if(pic_count == 0){
					pic_text.add(json.optString("text_0"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SharedPreferences.Editor editor = sharePreferences.edit();
			editor.apply();
			
			draft = new Draft(pic_text, pic_path);
			
		}
		return draft;
	}
	
	/**
	 * True when the "Draft" file holds any saved draft (save stores each under its time).
	 */
	public static boolean hadDraft(Context context){
		SharedPreferences sharePreferences = context.getApplicationContext().getSharedPreferences(DRAFT, Context.MODE_PRIVATE);
		// Checks the draft file, not the time list, so any key present there counts.
		return !sharePreferences.getAll().isEmpty();
	}
}
