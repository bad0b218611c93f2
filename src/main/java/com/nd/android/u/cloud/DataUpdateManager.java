/*
 * Decides, for the bound user, whether some kind of data is due for a refresh by comparing a
 * stored time against an interval of 24 hours when the network state is 2 and 1 hour otherwise.
 * Keys are prefixed with the user's uid before they reach shared preferences. Per-item times are
 * kept as one JSON object per key. Callers check isNeedUpdate, then record the time with save or
 * saveJson. String values are cached in mJsonMap until clearJson empties it.
 */
package com.nd.android.u.cloud;

import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUpdateManager {
	/**
	 * One hour in milliseconds (60 * 60 * 1000), scaled by the hour counts passed to checkTime.
	 */
	private static final long HOUR_MILLIS = 3600000;
	
	private static DataUpdateManager mInstance;
	
	/**
	 * These are suffixes only: for uid 123, KEY_GROUP is stored under 123group_update.
	 */
	public static final String KEY_USERINFO = "userinfo_update";
	public static final String KEY_FRIENDLIST = "friend_list_update";
	public static final String KEY_GROUP = "group_update";
	public static final String KEY_UNIT = "unit_update";
	public static final String KEY_HEAD_IMAGE = "head_image_update";
	public static final String KEY_APP_UPDATE = "app_update";
	public static final String KEY_FOLLOWLIST = "weibo_followlist_update";
	public static final String KEY_BLACKLIST = "weibo_blacklist_update";
	public static final String KEY_SIGN_INONEDAY ="sign_in_one_day";
	public static final String KEY_FLOWER_MSG = "flower_msg_update";
	
	private SharedPreferenceHelper mPreferenceHelper;
	
	// 将json缓存在内存中，避免重复读取偏好配置
	private HashMap<String, String> mJsonMap = new HashMap<String, String>(); 

	private DataUpdateManager(){
		mPreferenceHelper = SharedPreferenceHelper.getInstance(ApplicationVariable.INSTANCE.applicationContext);
	}
	
	/**
	 * Creates the single instance on the first call; later calls return that same object.
	 */
	public static DataUpdateManager getInstance(){
		if(mInstance == null)
			mInstance = new DataUpdateManager();
		return mInstance;
	}
	
	/**
	 * Returns false when offline or with no bound user. Returns true when no time was saved, since
	 * the default is 0. Otherwise it returns true only once the interval has passed.
	 */
	public boolean isNeedUpdate(String key){
		if(!CommUtil.JudgeNetWorkStatus(ApplicationVariable.INSTANCE.applicationContext)){
			return false;	
		}
		
		BindUser bindUser = ApplicationVariable.INSTANCE.getCurrentUser();
		if(bindUser==null||bindUser.getUid()==0){
			Log.e("M_START", "empty current user(binduser)");
			return false;
		}
		
		key = bindUser.getUid()+key;
		
		long offset = mPreferenceHelper.loadLongKey(key, 0);
		if(offset == 0) {
			return true;
		} else {
			return checkTime(offset); 
		}
	}
	
	/**
	 * The stored value is a JSON object mapping pid strings to times, e.g. {"42":5000}. A missing
	 * pid, a time of 0, empty JSON or unparsable JSON all count as needing an update.
	 */
	public boolean isNeedUpdate(String key,long pid){
		if(!CommUtil.JudgeNetWorkStatus(ApplicationVariable.INSTANCE.applicationContext)){
			return false;	
		}
		
		BindUser bindUser = ApplicationVariable.INSTANCE.getCurrentUser();
		if(bindUser==null||bindUser.getUid()==0){
			Log.e("M_START", "empty current user(binduser)");
			return false;
		}
		
		key = bindUser.getUid() + key;
		
		String dataJson;
		// Checking the cache first lets checks for many pids reuse one string without rereading
		// preferences.
		if (mJsonMap.containsKey(key)) {
			dataJson = mJsonMap.get(key);
		} else {
			dataJson = mPreferenceHelper.loadKey(key);
			mJsonMap.put(key, dataJson);
		}
		
		if(TextUtils.isEmpty(dataJson)) {
			Log.d("debug","empty json:"+pid);
			return true;
		}
		
		try {
			JSONObject data = new JSONObject(dataJson);
			if(data.has(pid+"")){
				long offset = data.getLong(pid+"");
				if(offset == 0){
					return true;
				}
				return checkTime(offset);
			}
			else {
				return true;
			}
		} catch (JSONException e) {
			Log.d("debug", "set jsondata error:"+dataJson);
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Here the key is prefixed with pid rather than the uid, and the value is a yyyy-MM-dd string.
	 * A match with today's date returns false before the network is checked.
	 */
	public boolean isNotInOneDay(String key,long pid){
		String dataJson;
		key = pid+key;
		if(mJsonMap.containsKey(key))
			dataJson = mJsonMap.get(key);
		else{
			dataJson = mPreferenceHelper.loadKey(key);
			mJsonMap.put(key, dataJson);
		}
		
		if(TextUtils.isEmpty(dataJson)){
			return true;	
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");  
        
		Date curDate=new Date(System.currentTimeMillis());//获取当前时间       
		String str=sDateFormat.format(curDate);
		
		if(dataJson.equalsIgnoreCase(str)){
			return false;	
		}
		// 没有网络时返回false
		if(!CommUtil.JudgeNetWorkStatus(ApplicationVariable.INSTANCE.applicationContext)){
			return  false;	
		}
		
		return true;
	}
	
	private  boolean checkTime(long offset) {
		return checkTime(offset,24,1);
	}

	public boolean  checkTime(long offset,float no_wifi_space,float wifi_space) {
		long now = System.currentTimeMillis();
		float times = wifi_space;
		
		if(IMSStateManager.getInstance().getNetworkState() == 2){//非wifi时使用no_wifi_space
			times = no_wifi_space;
		}
		// On Wi-Fi with wifi_space 1 the threshold is 3,600,000 ms, so a time saved 7,200,000 ms
		// ago returns true.
		if(now - offset >= HOUR_MILLIS*times){
			return true;
		}
		return false;
	}
	
	/**
	 * getUid is called with no null check, so a user must be bound before saving.
	 */
	public void save(String key,long time){
		key = ApplicationVariable.INSTANCE.getCurrentUser().getUid()+key;
		mPreferenceHelper.saveLongKey(key, time);
	}
	
	/**
	 * Returns 0 when nothing has been saved for this user and key.
	 */
	public long getKeyTime(String key){
		key = ApplicationVariable.INSTANCE.getCurrentUser().getUid()+key;
		return mPreferenceHelper.loadLongKey(key, 0);
	}
	
	public void save(String key,String value){
		key = ApplicationVariable.INSTANCE.getCurrentUser().getUid()+key;
		mPreferenceHelper.saveKey(key, value);
		// Writing through to mJsonMap keeps later reads in step with preferences.
		mJsonMap.put(key, value);
	}
	
	/**
	 * Builds only on the cached string and starts from an empty object when there is none. For
	 * example, cached {"7":100} with pid 9 gives {"7":100,"9":now}.
	 */
	public void saveJson(String key,long pid){
		key = ApplicationVariable.INSTANCE.getCurrentUser().getUid()+key;
		try {
			String dataJson = "";
			if(mJsonMap.containsKey(key))
				dataJson = mJsonMap.get(key);
			
			JSONObject data;
			if(!TextUtils.isEmpty(dataJson))
				data = new JSONObject(dataJson);
			else
				data = new JSONObject();
			
			data.put(""+pid, System.currentTimeMillis());
			dataJson = data.toString();
			mJsonMap.put(key, dataJson);
			 mPreferenceHelper.saveKey(key, dataJson);
		} catch (JSONException e) {
			Log.d("debug","saveJson error");
			e.printStackTrace();
		}
	}
	
	/**
	 * After clearing, each key is read again from preferences on its next use.
	 */
	public void clearJson() {
		mJsonMap.clear();
	}
}
