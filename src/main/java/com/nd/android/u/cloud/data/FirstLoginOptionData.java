/*
 * Holds state that several first-login screens share through one static instance: a portrait
 * bitmap, a mood-photo bitmap, a user ID list and the activities opened together. The two bitmap
 * setters recycle the previous bitmap when a different one replaces it, so a caller must not keep
 * drawing an old bitmap after handing in a new one. finishAllActivity recycles both bitmaps,
 * finishes every registered activity and empties the list. initData only drops the references and
 * recycles nothing.
 */
package com.nd.android.u.cloud.data;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.ArrayList;

// 首次登陆选择设置Activity之间传递需要的数据，比如个人头像等
public class FirstLoginOptionData {

	private final String KEY_PORTRAIT = "keyPortrait";
	private final String KEY_SHOW_PICTURE = "keyShowPicture";
	
	private static final String TAG = "FirstLoginOptionData";
	
	// 数据
	private Bitmap m_bmPortrait = null;  // 个人头像
	private Bitmap m_bmShowPicture = null;  //心情照片
	private ArrayList<Long> m_listUserID = null;  // 用户ID列表
	private ArrayList<Activity> m_listActivity = null;  // 首次登陆时一起打开的Activity列表
	
	public String getPortraitKey() {
		return KEY_PORTRAIT;
	}
	
	public String getShowPictureKey() {
		return KEY_SHOW_PICTURE;
	}
	
	public void initData() {
		m_bmPortrait = null;
		m_bmShowPicture = null;
		m_listUserID = null;
		m_listActivity = null;
	}
	
	public void setPortraitBitmap(Bitmap bmPortrait) {
		// The identity check stops a bitmap from being recycled when the same object is set again.
		// Passing null recycles the current bitmap and leaves the field null.
		if (null != m_bmPortrait && !m_bmPortrait.isRecycled() && bmPortrait != m_bmPortrait ) {
			m_bmPortrait.recycle();
			m_bmPortrait = null;
		}
		
		m_bmPortrait = bmPortrait;
	}
	public Bitmap getPortraitBitmap() {
		return m_bmPortrait;
	}
	
	public void setShowPicture(Bitmap bmShowPicture) {
		if (null != m_bmShowPicture && !m_bmShowPicture.isRecycled()
		&& m_bmShowPicture != bmShowPicture) {
			m_bmShowPicture.recycle();
			m_bmShowPicture = null;
		}
		
		m_bmShowPicture = bmShowPicture;
	}
	public Bitmap getShowPicture() {
		return m_bmShowPicture;
	}
	
	public void setListUserID(ArrayList<Long> listUserID) {
		m_listUserID = listUserID;
	}
	public ArrayList<Long> getListUserID() {
		return m_listUserID;
	}
	
	/**
	 * The list is created on first add, so removeActivity and finishAllActivity both check for
	 * null. Adding the same activity twice stores it twice.
	 */
	public void addActivity(Activity activity) {
		if (null == m_listActivity) {
			m_listActivity = new ArrayList<Activity>();
		}
		
		m_listActivity.add(activity);
	}
	
	public void removeActivity(Activity activity) {
		
		if (null != m_listActivity) {
			m_listActivity.remove(activity);
		}
		
	}
	
	public void finishAllActivity() {
 
		if (null != m_bmPortrait && !m_bmPortrait.isRecycled() ) {
			m_bmPortrait.recycle();
			m_bmPortrait = null;
		}
		
		if (null != m_bmShowPicture && !m_bmShowPicture.isRecycled()) {
			m_bmShowPicture.recycle();
			m_bmShowPicture = null;
		}
		
		if (null != m_listActivity) {
			for (Activity a : m_listActivity) {
				a.finish();
			}
			m_listActivity.clear();
		}
	}
	
	/**********************单例模式*************************/
	
	public FirstLoginOptionData() {
	}
	/**
	 * Created when the class loads. The constructor is public, so code that uses new gets a
	 * separate object with its own state.
	 */
	private static FirstLoginOptionData instance=new FirstLoginOptionData();
	public static FirstLoginOptionData getInstance() {
		if(instance==null)
			instance=new FirstLoginOptionData();
		
		return instance;
	}
	
}
