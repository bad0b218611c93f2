/*
 * Singleton access to one private preference file, with typed load and save pairs.
 * getInstance(Context) keeps one instance per application context and builds a new one if a
 * different application context is passed in. The no-argument form uses the context held in
 * ApplicationVariable, which must be set before it is called. Every save uses commit, which writes
 * to storage before returning.
 */
package com.nd.android.u.cloud.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.ApplicationVariable;

/**
 * 程序的配置：所有键存在同一个配置文件中
 */
public class SharedPreferenceHelper {
	private static final String PREF_NAME = "oap_config";

	private static SharedPreferenceHelper instance;

	private final Context mContext;
	private final SharedPreferences mPreferences;

	private SharedPreferenceHelper(Context context) {
		mContext = context;
		mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** The helper of the application that context belongs to */
	public static synchronized SharedPreferenceHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Compared by reference, so the instance is rebuilt only when the application context
		// object itself differs.
		if (instance == null || instance.mContext != app) {
			instance = new SharedPreferenceHelper(app);
		}
		return instance;
	}

	public static SharedPreferenceHelper getInstance() {
		return getInstance(ApplicationVariable.INSTANCE.applicationContext);
	}

	public int loadIntKey(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void saveIntKey(String key, int value) {
		// commit writes synchronously on the calling thread, so callers on the main thread wait
		// for the write.
		mPreferences.edit().putInt(key, value).commit();
	}

	public long loadLongKey(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public void saveLongKey(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}

	public boolean loadBooleanKey(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void saveBooleanKey(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	/** 没有该键时返回空串 */
	public String loadKey(String key) {
		return mPreferences.getString(key, "");
	}

	public void saveKey(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}
}
