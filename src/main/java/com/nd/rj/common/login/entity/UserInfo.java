/*
 * Holds one account user as a serializable bean. It keeps the OAP uid and unit, the UAP uid that
 * keys its row in uu_userinfo, the session, the password in plain, MD5 and mixed-MD5 form, the
 * ticket, the blowfish value, and the save and auto-login flags. OperUserInfo maps each field to
 * its own column. JobNumberUserInfo.converToUserInfo fills one from a job-number user.
 */
package com.nd.rj.common.login.entity;

import java.io.Serializable;

/**
 * A user of an account login (the OAP uid and unit, the UAP uid, the session and the saved password).
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private long oapUid;
	/**
	 * An int, while JobNumberUserInfo keeps the unit id as a long, so converting from there
	 * narrows it.
	 */
	private int oapUnitId;
	private long uapUid;
	private String sessionId;
	private String userName;
	/**
	 * Written to the table only when isSaveAccount is true; OperUserInfo stores an empty string
	 * otherwise.
	 */
	private String userPass;
	private String userNickName;
	private String userPassMd5;
	private String userPassMixedMd5;
	private String ticket;
	private String blowfish;
	private int identity;
	/**
	 * The field names give the getters the doubled names isIsSaveAccount and isIsAutoLogin, which
	 * the other classes call.
	 */
	private boolean isSaveAccount;
	private boolean isAutoLogin;
	private int is_phone;

	public long getOapUid() {
		return oapUid;
	}

	public void setOapUid(long oapUid) {
		this.oapUid = oapUid;
	}

	public int getOapUnitId() {
		return oapUnitId;
	}

	public void setOapUnitId(int oapUnitId) {
		this.oapUnitId = oapUnitId;
	}

	public long getUapUid() {
		return uapUid;
	}

	public void setUapUid(long uapUid) {
		this.uapUid = uapUid;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPass() {
		return userPass;
	}

	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getUserPassMd5() {
		return userPassMd5;
	}

	public void setUserPassMd5(String userPassMd5) {
		this.userPassMd5 = userPassMd5;
	}

	public String getUserPassMixedMd5() {
		return userPassMixedMd5;
	}

	public void setUserPassMixedMd5(String userPassMixedMd5) {
		this.userPassMixedMd5 = userPassMixedMd5;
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

	public int getIdentity() {
		return identity;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public boolean isIsSaveAccount() {
		return isSaveAccount;
	}

	public void setIsSaveAccount(boolean isSaveAccount) {
		this.isSaveAccount = isSaveAccount;
	}

	public boolean isIsAutoLogin() {
		return isAutoLogin;
	}

	public void setIsAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	public int getIs_phone() {
		return is_phone;
	}

	public void setIs_phone(int is_phone) {
		this.is_phone = is_phone;
	}

}
