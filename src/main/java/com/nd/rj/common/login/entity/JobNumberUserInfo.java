/*
 * Holds one job-number user as a serializable bean with snake_case accessors. Besides the fields
 * of an account user, it keeps the unit code and id, extra text, a password time, the bound UAP
 * account and the session id. clearPwdAndTicket wipes what a saved login needs. converToUserInfo
 * maps the bean onto a UserInfo so code written for account users can handle it.
 */
package com.nd.rj.common.login.entity;

import java.io.Serializable;

/**
 * A user of a job-number (school or work) login, as the login replies and the table uu_worker_userInfo hold it.
 */
public class JobNumberUserInfo implements Serializable {
	/**
	 * A fixed serialVersionUID lets objects serialized earlier be read back as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private long oap_uid;
	private long uap_uid;
	private long unit_id;
	private String user_name;
	private String user_nick_name;
	private String user_pass;
	private String user_pass_md5;
	private String user_pass_mixed_md5;
	private String ticket;
	private String blowfish;
	private String unitcode;
	private String var_ext;
	private String pwdtime;
	private String bindUapAccount;
	private String sid;
	private int is_phone;
	/**
	 * Starts at -1 until set, while UserInfo's identity starts at 0.
	 */
	private int identity = -1;
	/**
	 * Both flags start false, so a new bean neither keeps its password nor logs in automatically.
	 */
	private boolean is_save_account;
	private boolean is_auto_login;

	public long getOap_uid() {
		return oap_uid;
	}

	public void setOap_uid(long oap_uid) {
		this.oap_uid = oap_uid;
	}

	public long getUap_uid() {
		return uap_uid;
	}

	public void setUap_uid(long uap_uid) {
		this.uap_uid = uap_uid;
	}

	public long getUnit_id() {
		return unit_id;
	}

	public void setUnit_id(long unit_id) {
		this.unit_id = unit_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_nick_name() {
		return user_nick_name;
	}

	public void setUser_nick_name(String user_nick_name) {
		this.user_nick_name = user_nick_name;
	}

	public String getUser_pass() {
		return user_pass;
	}

	public void setUser_pass(String user_pass) {
		this.user_pass = user_pass;
	}

	public String getUser_pass_md5() {
		return user_pass_md5;
	}

	public void setUser_pass_md5(String user_pass_md5) {
		this.user_pass_md5 = user_pass_md5;
	}

	public String getUser_pass_mixed_md5() {
		return user_pass_mixed_md5;
	}

	public void setUser_pass_mixed_md5(String user_pass_mixed_md5) {
		this.user_pass_mixed_md5 = user_pass_mixed_md5;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getBlowfish() {
		return blowfish;
	}

	public void setBlowfish(String blowfish) {
		this.blowfish = blowfish;
	}

	public String getUnitcode() {
		return unitcode;
	}

	public void setUnitcode(String unitcode) {
		this.unitcode = unitcode;
	}

	public String getVar_ext() {
		return var_ext;
	}

	public void setVar_ext(String var_ext) {
		this.var_ext = var_ext;
	}

	public String getPwdtime() {
		return pwdtime;
	}

	public void setPwdtime(String pwdtime) {
		this.pwdtime = pwdtime;
	}

	public String getBindUapAccount() {
		return bindUapAccount;
	}

	public void setBindUapAccount(String bindUapAccount) {
		this.bindUapAccount = bindUapAccount;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getIs_phone() {
		return is_phone;
	}

	public void setIs_phone(int is_phone) {
		this.is_phone = is_phone;
	}

	public int getIdentity() {
		return identity;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public boolean isIs_save_account() {
		return is_save_account;
	}

	public void setIs_save_account(boolean is_save_account) {
		this.is_save_account = is_save_account;
	}

	public boolean isIs_auto_login() {
		return is_auto_login;
	}

	public void setIs_auto_login(boolean is_auto_login) {
		this.is_auto_login = is_auto_login;
	}

	/** Forgets the saved password and the login ticket. */
	public void clearPwdAndTicket() {
		// Sets empty strings rather than null. The unit, the session id and the blowfish value are
		// left as they were.
		user_pass = "";
		user_pass_md5 = "";
		user_pass_mixed_md5 = "";
		ticket = "";
		is_save_account = false;
		is_auto_login = false;
	}

	/** The same user as a UserInfo. */
	public UserInfo converToUserInfo() {
		// Builds a new UserInfo each call, so changes to the result don't affect this bean.
		UserInfo info = new UserInfo();
		info.setOapUid(oap_uid);
		info.setUapUid(uap_uid);
		// unit_id is a long but UserInfo keeps an int, so the cast keeps only the low 32 bits; for
		// example, 4294967297 becomes 1.
		info.setOapUnitId((int) unit_id);
		info.setUserName(user_name);
		info.setUserNickName(user_nick_name);
		info.setUserPass(user_pass);
		info.setUserPassMd5(user_pass_md5);
		info.setUserPassMixedMd5(user_pass_mixed_md5);
		info.setTicket(ticket);
		info.setBlowfish(blowfish);
		// sid becomes the session id. unitcode, var_ext, pwdtime and bindUapAccount have no
		// UserInfo field and are dropped.
		info.setSessionId(sid);
		info.setIdentity(identity);
		info.setIs_phone(is_phone);
		info.setIsSaveAccount(is_save_account);
		info.setIsAutoLogin(is_auto_login);
		return info;
	}

}
