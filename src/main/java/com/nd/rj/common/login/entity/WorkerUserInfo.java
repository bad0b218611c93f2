/*
 * Adds to JobNumberUserInfo the reading of one uu_worker_userInfo row and a copy back to the plain
 * type. LoadFormCursor takes each column by name through helpers that return null or 0 when the
 * cursor lacks that column. A query selecting fewer columns therefore still loads, with defaults
 * for the missing fields.
 */
package com.nd.rj.common.login.entity;

import android.database.Cursor;

/**
 * A row of the table uu_worker_userInfo (WorkerUserInfoTable).
 */
public class WorkerUserInfo extends JobNumberUserInfo {
	private static final long serialVersionUID = 1L;

	/** Reads the cursor's current row; booleans are stored as the text "true"/"false". */
	public void LoadFormCursor(Cursor cur) {
		setOap_uid(getLong(cur, WorkerUserInfoTable.FIELD_OAP_UID));
		setUap_uid(getLong(cur, WorkerUserInfoTable.FIELD_UAP_UID));
		setUser_name(getString(cur, WorkerUserInfoTable.FIELD_USER_NAME));
		setUser_nick_name(getString(cur, WorkerUserInfoTable.FIELD_USER_NICK_NAME));
		setUser_pass(getString(cur, WorkerUserInfoTable.FIELD_USER_PASS));
		setUser_pass_md5(getString(cur, WorkerUserInfoTable.FIELD_USER_PASS_MD5));
		setUser_pass_mixed_md5(getString(cur, WorkerUserInfoTable.FIELD_USER_PASS_MIXED_MD5));
		setBlowfish(getString(cur, WorkerUserInfoTable.FIELD_BLOWFISH));
		setTicket(getString(cur, WorkerUserInfoTable.FIELD_TICKET));
		setUnitcode(getString(cur, WorkerUserInfoTable.FIELD_UNIT_CODE));
		setUnit_id(getLong(cur, WorkerUserInfoTable.FIELD_UNIT_ID));
		setPwdtime(getString(cur, WorkerUserInfoTable.FIELD_PWDTIME));
		setBindUapAccount(getString(cur, WorkerUserInfoTable.FIELD_BIND_UAP_ACCOUNT));
		// Any text other than "true", including null from a missing column, reads as false.
		setIs_save_account("true".equals(getString(cur, WorkerUserInfoTable.FIELD_ISSAVEACCOUNT)));
		setIs_auto_login("true".equals(getString(cur, WorkerUserInfoTable.FIELD_ISAUTOLOGIN)));
		setVar_ext(getString(cur, WorkerUserInfoTable.FIELD_VAR_EXT));
		// Integer columns go through getLong and are narrowed to int.
		setIs_phone((int) getLong(cur, WorkerUserInfoTable.FIELD_ISPHONE));
		setIdentity((int) getLong(cur, WorkerUserInfoTable.FIELD_IDENTITY));
	}

	private static String getString(Cursor cur, String column) {
		int i = cur.getColumnIndex(column);
		// getColumnIndex returns -1 for a missing column, which maps to null instead of an
		// exception.
		return i < 0 ? null : cur.getString(i);
	}

	private static long getLong(Cursor cur, String column) {
		int i = cur.getColumnIndex(column);
		// A missing column reads as 0. For example, a query without IDENTITY leaves identity 0,
		// not the base class's default of -1.
		return i < 0 ? 0 : cur.getLong(i);
	}

	/** A copy of this row as a plain JobNumberUserInfo. */
	public JobNumberUserInfo converToJobNumberUserInfo() {
		// A fresh object of the base class, with every field copied, including the session id.
		JobNumberUserInfo info = new JobNumberUserInfo();
		info.setOap_uid(getOap_uid());
		info.setUap_uid(getUap_uid());
		info.setUnit_id(getUnit_id());
		info.setUser_name(getUser_name());
		info.setUser_nick_name(getUser_nick_name());
		info.setUser_pass(getUser_pass());
		info.setUser_pass_md5(getUser_pass_md5());
		info.setUser_pass_mixed_md5(getUser_pass_mixed_md5());
		info.setTicket(getTicket());
		info.setBlowfish(getBlowfish());
		info.setUnitcode(getUnitcode());
		info.setVar_ext(getVar_ext());
		info.setPwdtime(getPwdtime());
		info.setBindUapAccount(getBindUapAccount());
		info.setSid(getSid());
		info.setIs_phone(getIs_phone());
		info.setIdentity(getIdentity());
		info.setIs_save_account(isIs_save_account());
		info.setIs_auto_login(isIs_auto_login());
		return info;
	}
}
