/*
 * Holds a user's login credentials and the session identifiers that a login response returns.
 * Callers either build it from an account and password before logging in, or pass the response
 * JSON to the JSON constructor or to setLoginJson. That call fills uap_uid, uap_sid, unitid, uid
 * and ticket, and leaves account, password and blowfish as they were.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.utils.JSONObjecthelper;

import org.json.JSONObject;

public class Passport {
	private String account; 
	private String password; 
	private String blowfish;
	private String ticket;
	private int unitid; 
	private long uid;
	private long uap_uid;
	private String uap_sid;

	public Passport() {

	}

	public Passport(String accoString, String password) {
		this.account = accoString;
		this.password = password;
	}

	public Passport(JSONObject json) {
		this.setLoginJson(json);
	}

	/**
	 * Each of the five keys is read through JSONObjecthelper. An existing Passport can therefore
	 * be refreshed from a later response without losing its account or password.
	 */
	public void setLoginJson(JSONObject json) {
		uap_uid = JSONObjecthelper.getLong(json, "uap_uid");
		uap_sid = JSONObjecthelper.getString(json, "uap_sid");
		unitid = JSONObjecthelper.getInt(json, "unitid");
		uid = JSONObjecthelper.getLong(json, "uid");
		ticket = JSONObjecthelper.getString(json, "ticket");
	}

	@Override
	public String toString() {
		StringBuffer strbuf = new StringBuffer();
		
		strbuf.append(" account="+account);
		strbuf.append(" blowfish="+blowfish);
		strbuf.append(" ticket="+ticket);
		strbuf.append(" uid="+uid);
		strbuf.append(" uap_uid="+uap_uid);
		strbuf.append(" uap_sid="+uap_sid);
		
		return strbuf.toString();
	}
	
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getBlowfish() {
		return blowfish;
	}

	public void setBlowfish(String blowfish) {
		this.blowfish = blowfish;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public int getUnitid() {
		return unitid;
	}

	public void setUnitid(int unitid) {
		this.unitid = unitid;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getUap_uid() {
		return uap_uid;
	}

	public void setUap_uid(long uapUid) {
		uap_uid = uapUid;
	}

	public String getUap_sid() {
		return uap_sid;
	}

	public void setUap_sid(String uapSid) {
		uap_sid = uapSid;
	}


}
