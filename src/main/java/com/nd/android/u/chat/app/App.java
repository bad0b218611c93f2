package com.nd.android.u.chat.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.common.ApplicationVariable;

public class App {

	public int appid;//应用id
	public String appName;//应用名称
	private String url;//url，跳转地址
	public int appResId;//应用显示图标
	private int appType;
	private String packname;//全包路径
	private String loadDownUrl;//下载地址
	private int uninstall;

	public String getPackname() {
		return packname;
	}

	public void setPackname(String packname) {
		this.packname = packname;
	}

	public int getUninstall() {
		return uninstall;
	}

	public void setUninstall(int uninstall) {
		this.uninstall = uninstall;
	}

	public String getAppName() {
		return appName;
	}

	public int getAppResId() {
		return appResId;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppname(String appname) {
		this.appName = appname;
	}

	public void setAppResId(int resId) {
		this.appResId = resId;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public String getUrl() {
		// every %s in url is replaced by the session id, other percent sequences are kept as they
		// are; a null url throws here instead of returning null.
		return url.replace("%s", String.valueOf(ApplicationVariable.INSTANCE.getSid()));
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the loadDownUrl
	 */
	public String getLoadDownUrl() {
		return loadDownUrl;
	}

	/**
	 * @param loadDownUrl the loadDownUrl to set
	 */
	public void setLoadDownUrl(String loadDownUrl) {
		this.loadDownUrl = loadDownUrl;
	}
	
	
	/**
	 * The flag is stored per user and per app name, under the key "<oapUid>-<appName>", so two
	 * apps with the same name share one flag.
	 */
	public void setUninst(boolean unins)
	{
		SharedPreferences.Editor localEditor = PreferenceManager.getDefaultSharedPreferences(ApplicationVariable.INSTANCE.applicationContext).edit();
		localEditor.putBoolean(ApplicationVariable.INSTANCE.getOapUid()+"-"+appName, unins);
		localEditor.commit();
	}
	
	/**
	 * Reads the same "<oapUid>-<appName>" key that setUninst writes, and returns false when
	 * nothing has been stored yet.
	 */
	public boolean getIsUnitst()
	{
		SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationVariable.INSTANCE.applicationContext);
		return localSharedPreferences.getBoolean(ApplicationVariable.INSTANCE.getOapUid()+"-"+appName, false);
	}
}
