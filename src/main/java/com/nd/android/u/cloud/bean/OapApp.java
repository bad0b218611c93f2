/*
 * Describes one unit application by combining its menu entry with its release details.
 * initValueByMenuJson fills the menu fields and initValueByVerJson fills the version fields from
 * two separate JSON objects. The two sets of fields do not overlap, so one instance can be filled
 * by both, in either order, without either call undoing the other. Some fields are public and also
 * have accessors, others are private; uid is reached only through its setter.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.utils.JSONObjecthelper;

import org.json.JSONObject;

/**
 * 单位应用：菜单信息（uu_app表）与版本信息
 */
public class OapApp {
	public int appid;
	public String code;
	public String name;
	/** 小于0时不显示 */
	public int display;
	/** 同一菜单类型的应用合并成的一项 */
	public boolean displayType;
	public String menutype;
	public String typename;
	public String packet_name;
	public String product_code;
	public String down_url;
	public String open_url;
	public int updatetime;
	/** 低于此版本时强制升级 */
	public int coercever;
	/**
	 * These private fields are reached only through their accessors, while the fields above can
	 * also be read and written directly.
	 */
	private String buss_url;
	private String target;
	private String md5;
	private String notes;
	private int ver;
	private String vername;
	/**
	 * Neither JSON method sets uid; it changes only through setUid.
	 */
	private long uid;

	/** 按应用菜单的JSON取值 */
	public void initValueByMenuJson(JSONObject json) {
		// Only the menu fields are assigned here; ver, vername, down_url, md5, notes and coercever
		// keep whatever values they had.
		appid = JSONObjecthelper.getInt(json, "appid");
		code = JSONObjecthelper.getString(json, "code");
		name = JSONObjecthelper.getString(json, "name");
		display = JSONObjecthelper.getInt(json, "display");
		menutype = JSONObjecthelper.getString(json, "menutype");
		// The menu JSON's "url" key goes to open_url, while initValueByVerJson reads the same key
		// into down_url, so which field it lands in depends on the method called.
		open_url = JSONObjecthelper.getString(json, "url");
		buss_url = JSONObjecthelper.getString(json, "bussurl");
		packet_name = JSONObjecthelper.getString(json, "packet_name");
		product_code = JSONObjecthelper.getString(json, "product_code");
		target = JSONObjecthelper.getString(json, "target");
		updatetime = JSONObjecthelper.getInt(json, "updatetime");
	}

	/** 按应用版本的JSON取值 */
	public void initValueByVerJson(JSONObject json) {
		// Only the version fields are assigned here; the menu fields from initValueByMenuJson are
		// left untouched.
		ver = JSONObjecthelper.getInt(json, "ver");
		vername = JSONObjecthelper.getString(json, "vername");
		down_url = JSONObjecthelper.getString(json, "url");
		md5 = JSONObjecthelper.getString(json, "md5");
		notes = JSONObjecthelper.getString(json, "notes");
		coercever = JSONObjecthelper.getInt(json, "coercever");
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDisplay() {
		return display;
	}

	public void setDisplay(int display) {
		this.display = display;
	}

	public String getMenutype() {
		return menutype;
	}

	public void setMenutype(String menutype) {
		this.menutype = menutype;
	}

	public String getOpen_url() {
		return open_url;
	}

	public void setOpen_url(String open_url) {
		this.open_url = open_url;
	}

	public String getBuss_url() {
		return buss_url;
	}

	public void setBuss_url(String buss_url) {
		this.buss_url = buss_url;
	}

	public String getPacket_name() {
		return packet_name;
	}

	public void setPacket_name(String packet_name) {
		this.packet_name = packet_name;
	}

	public String getProduct_code() {
		return product_code;
	}

	public void setProduct_code(String product_code) {
		this.product_code = product_code;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getDown_url() {
		return down_url;
	}

	public void setDown_url(String down_url) {
		this.down_url = down_url;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public String getVername() {
		return vername;
	}

	public void setVername(String vername) {
		this.vername = vername;
	}

	public String getTypename() {
		return typename;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
}
