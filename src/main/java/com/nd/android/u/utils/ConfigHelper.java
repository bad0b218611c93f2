/*
 * Thin static wrappers over Android SharedPreferences: each call opens the named preference file
 * in MODE_PRIVATE, then reads a typed value or writes one through an editor and commit, so a write
 * is stored synchronously before the method returns. The group-set methods pick the file from the
 * current user's uid held by ApplicationVariable, which keeps those values separate per account.
 */
package com.nd.android.u.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.ApplicationVariable;

public class ConfigHelper {

	public static final String GuideBefore="guidebefore";
	
	public static final String ReadTestDetail = "ReadTestDetail";
	public static SharedPreferences getSharedPreferences(Context ctx ,
			String PREF_NAME) {

		return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns an uncommitted editor, so nothing made through it is stored until the caller invokes
	 * commit or apply on it.
	 */
	public static SharedPreferences.Editor getEditor(Context ctx, String PREF_NAME){
		
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.edit();
		
	}

	public static void saveKey(Context ctx, String PREF_NAME, String key,
			String value) {

		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void saveBooleanKey(Context ctx, String PREF_NAME,
			String key, boolean value) {

		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void saveIntKey(Context ctx, String PREF_NAME, String key,
			int value) {

		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int loadIntKey(Context ctx, String PREF_NAME, String key,
			int defValue) {

		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key, defValue);
	}

	/**
	 * A missing key yields the empty string, so callers cannot tell an absent key from one saved
	 * as an empty value.
	 */
	public static String loadKey(Context ctx, String PREF_NAME, String key) {

		return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * An absent key reads as false.
	 */
	public static boolean loadBooleanKey(Context ctx, String PREF_NAME,
			String key) {

		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(key, false);

	}

	public static void removeKey(Context ctx, String PREF_NAME, String key) {

		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * The uid is turned into a string by concatenation, so for uid 42 the value is stored under
	 * groupkey in the preference file named "42"; getGroupSetType and removeGroupSetKey open that
	 * same file.
	 */
	public static void saveGroupSetType(String groupkey,int value){
		saveIntKey(ApplicationVariable.INSTANCE.applicationContext, ApplicationVariable.INSTANCE.getOapUid() + "", groupkey, value);
	}
	
	public static int getGroupSetType(String groupkey,int defValue){
		return loadIntKey(ApplicationVariable.INSTANCE.applicationContext, ApplicationVariable.INSTANCE.getOapUid() + "", groupkey, defValue);
	}
	
	/**
	 * Repeats removeKey's steps against the uid-named file, so it deletes only from the current
	 * user's preferences.
	 */
	public static void removeGroupSetKey(String key){
		SharedPreferences settings = ApplicationVariable.INSTANCE.applicationContext.getSharedPreferences(ApplicationVariable.INSTANCE.getOapUid() + "", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		editor.commit();
	}
}
