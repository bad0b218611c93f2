/*
 * Holds one process-wide set of integer status flags that other code reads and writes through
 * getInstance(). There is one flag for each kind of data: apps, unit contacts, groups, friends,
 * update time, weibo, blacklist, flower messages, birthday reminders, group login, and the public
 * obtainPspGroup. Every flag starts at 0, the value of PARAM_INIT, and clear() puts them all back
 * there.
 */
package com.nd.android.u.cloud.data;

public class SysParam {
	/**
	 * The four constants are the values the flags below are meant to carry; 0 equals the fields'
	 * initial value and what clear() writes, so a fresh or cleared flag reads as PARAM_INIT.
	 */
	public static final int PARAM_INIT = 0;
	public static final int ALREADY_GET = 1;
	public static final int FAIL_GET_INTERR = 2;
	public static final int WAIT_GET = 3;

	/**
	 * Created eagerly when the class loads and paired with the private constructor, so
	 * getInstance() always returns this same object; no access here is synchronized.
	 */
	private static SysParam instance = new SysParam();
	private int obtainApp = 0;
	private int obtainUnitContact = 0; // 单位通讯录
	private int obtainGroup = 0;
	private int obtainFriend = 0;
	private int obtainUpdateTime = 0;
	private int obtainupdateWeibo = 0;
	private int obtainupdateblacklist = 0;
	private int obtainupdateflowermsg = 0;
	private int obtainupdatebirthdayremind = 0;
	/**
	 * Unlike the other flags this one is public with no accessors, so callers write it directly;
	 * clear() still resets it.
	 */
	public int obtainPspGroup = 0;
	private int obtainGroupLogin = 0;

	public int getObtainupdateflowermsg() {
		return obtainupdateflowermsg;
	}

	/**
	 * Setters store any int as given; nothing checks it against the four constants.
	 */
	public void setObtainupdateflowermsg(int obtainupdateflowermsg) {
		this.obtainupdateflowermsg = obtainupdateflowermsg;
	}

	private SysParam() {

	}

	public static SysParam getInstance() {
		return instance;
	}

	public void clear() {
		obtainApp = 0;
		obtainUnitContact = 0;
		obtainGroup = 0;
		obtainFriend = 0;
		obtainUpdateTime = 0;
		obtainupdateWeibo = 0;
		obtainupdateblacklist = 0;
		obtainupdateflowermsg = 0;
		obtainupdatebirthdayremind = 0;
		this.obtainGroupLogin = 0;
		this.obtainPspGroup = 0;

	}

	public int getObtainUpdateTime() {
		return obtainUpdateTime;
	}

	public void setObtainUpdateTime(int obtainUpdateTime) {
		this.obtainUpdateTime = obtainUpdateTime;
	}

	public int getObtainApp() {
		return obtainApp;
	}

	public void setObtainApp(int obtainApp) {
		this.obtainApp = obtainApp;
	}

	public int getObtainUnitContact() {
		return obtainUnitContact;
	}

	public void setObtainUnitContact(int obtainUnitContact) {
		this.obtainUnitContact = obtainUnitContact;
	}

	public int getObtainGroup() {
		return obtainGroup;
	}

	public void setObtainGroup(int obtainGroup) {
		this.obtainGroup = obtainGroup;
	}

	public int getObtainFriend() {
		return obtainFriend;
	}

	public void setObtainFriend(int obtainFriend) {
		this.obtainFriend = obtainFriend;
	}

	public int getObtainupdateWeibo() {
		return obtainupdateWeibo;
	}

	public void setObtainupdateWeibo(int obtainupdateWeibo) {
		this.obtainupdateWeibo = obtainupdateWeibo;
	}

	public int getObtainupdateblacklist() {
		return obtainupdateblacklist;
	}

	public void setObtainupdateblacklist(int obtainupdateblacklist) {
		this.obtainupdateblacklist = obtainupdateblacklist;
	}

	public int getObtainGroupLogin() {
		return obtainGroupLogin;
	}

	public void setObtainGroupLogin(int obtainGroupLogin) {
		this.obtainGroupLogin = obtainGroupLogin;
	}

	public int getObtainupdatebirthdayremind() {
		return obtainupdatebirthdayremind;
	}

	public void setObtainupdatebirthdayremind(int obtainupdatebirthdayremind) {
		this.obtainupdatebirthdayremind = obtainupdatebirthdayremind;
	}

}
