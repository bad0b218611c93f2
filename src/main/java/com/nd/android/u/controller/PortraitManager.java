/*
 * Caches portrait URLs per type and id, and decides when a public-number portrait must be fetched
 * from the server. displayPublicNumberPortrait looks in the cache, then in the database, shows
 * whatever URL it found, and starts a server fetch when none was found. That fetch, in
 * PublicNumberController, later calls removeRequestingAndPut to clear the in-flight mark and fill
 * the cache. Type 5 is the one used for public numbers here and in PublicNumberController.
 */
package com.nd.android.u.controller;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.bean.PublicNumberInfo;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.HeadImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public enum PortraitManager {  
	
	INSTANCE;
	
	@SuppressLint("UseSparseArrays")
	private ConcurrentHashMap<Integer, HashMap<Long, String>> mPortraitUrlMaps = 
			new ConcurrentHashMap<Integer, HashMap<Long,String>>();
	
	private ArrayList<Long> mRequestingIds = new ArrayList<Long>(); 
	
	
	/**
	 * An id of 0 or an empty URL is ignored, and an id already cached keeps its first URL; remove
	 * it first to store a new one.
	 */
	public void put(int type, long id, String url) {
		if (id == 0 || TextUtils.isEmpty(url)) {
			return;
		}
		
		if (mPortraitUrlMaps.containsKey(type)) {
			HashMap<Long, String> subMap = mPortraitUrlMaps.get(type);
			
			if (!subMap.containsKey(id)) {
				subMap.put(id, url);
			}
		} else {
			HashMap<Long, String> subMap = new HashMap<Long, String>();
			subMap.put(id, url);
			mPortraitUrlMaps.put(type, subMap);
		}
	}
	
	public void remove(int type, long id) {
		if (mPortraitUrlMaps.containsKey(type)) {
			HashMap<Long, String> subMap = mPortraitUrlMaps.get(type);
			subMap.remove(id);
		}
	}
	
	private String get(int type, long id) {
		String imgUrl = null;
		
		if (mPortraitUrlMaps.containsKey(type)) {
			HashMap<Long, String> subMap = mPortraitUrlMaps.get(type);
			imgUrl = subMap.get(id);
		}
		
		return imgUrl;
	}
	
	public void displayPublicNumberPortrait(long id, ImageView imageView, boolean defaultCircle) {
		String imgUrl = get(5, id);
		
		if (TextUtils.isEmpty(imgUrl)) {
			PublicNumberInfo info = PublicNumberController.getPublicNumberInfo(id);
			
			if (info != null && info.isDataComplete()) {
				imgUrl = info.logo_url;
			} 
		} 
		
		HeadImageLoader.displayPspImage(imgUrl, imageView, defaultCircle);
		
		if (TextUtils.isEmpty(imgUrl)) {
			// The fetch starts only when the id isn't already marked as requesting and the network
			// is reported up; checkRequestAvaiable takes the mark before returning true.
			if (checkRequestAvaiable(id)) {
				PublicNumberController.getPublicNumberInfoFromServer(id);
			}
		} else {
			put(5, id, imgUrl);
		}
	}
	
	public void removeRequestingAndPut(int type, long id, String urL) {
		synchronized(mRequestingIds) {
			mRequestingIds.remove(id);
		}
		
		put(type, id, urL);
	}
	
	private boolean checkRequestAvaiable(long id) {
		boolean avaiable = false;
		
		if (mRequestingIds.contains(id)) {
			Log.d("public", "is requesting:" + id);
		} else if (CommUtil.JudgeNetWorkStatus(ApplicationVariable.INSTANCE.applicationContext)) {
			synchronized(mRequestingIds) {
				mRequestingIds.add(id);
			}
			
			avaiable = true;
		}
		
		return avaiable;
	}
	
	public void clear() {
		mPortraitUrlMaps.clear();
		mRequestingIds.clear();
	}
}
