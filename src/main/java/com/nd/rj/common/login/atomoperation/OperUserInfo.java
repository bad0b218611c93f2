/*
 * Stores and reads the saved account users in the table uu_userinfo of the CfgDBHelper database,
 * one row per UAP uid, which is the primary key. SetUserInfo writes a whole row through toValues
 * and stamps it with the next login value, so getUserList can order users by LAST_LOGIN_DT, newest
 * first. read turns cursor rows back into UserInfo objects and closes the cursor. Every call
 * fetches the database from CfgDBHelper, which opens it on first use.
 */
package com.nd.rj.common.login.atomoperation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.common.db.Query;
import com.common.db.SqliteTemplate;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.dbreposit.CfgDBHelper;
import com.nd.rj.common.login.entity.UserInfo;

import java.util.ArrayList;

/**
 * The saved users of account logins (table uu_userinfo, one row per UAP uid). Booleans are stored
 * as the text "true"/"false" like the job-number table.
 */
public class OperUserInfo {
	public static final String TABLE_NAME = "uu_userinfo";
	public static final String FIELD_UAP_UID = "UAP_UID";
	public static final String FIELD_OAP_UID = "OAP_UID";
	public static final String FIELD_OAP_UNIT_ID = "OAP_UNIT_ID";
	public static final String FIELD_USER_NAME = "USER_NAME";
	public static final String FIELD_USER_NICK_NAME = "USER_NICK_NAME";
	public static final String FIELD_USER_PASS = "USER_PASS";
	public static final String FIELD_USER_PASS_MD5 = "USER_PASS_MD5";
	public static final String FIELD_USER_PASS_MIXED_MD5 = "USER_PASS_MIXED_MD5";
	public static final String FIELD_SESSION_ID = "SESSION_ID";
	public static final String FIELD_TICKET = "TICKET";
	public static final String FIELD_BLOWFISH = "BLOWFISH";
	public static final String FIELD_IDENTITY = "IDENTITY";
	public static final String FIELD_ISPHONE = "ISPHONE";
	public static final String FIELD_ISSAVEACCOUNT = "ISSAVEACCOUNT";
	public static final String FIELD_ISAUTOLOGIN = "ISAUTOLOGIN";
	public static final String FIELD_LAST_LOGIN_DT = "LAST_LOGIN_DT";

	/**
	 * The bit columns ISSAVEACCOUNT and ISAUTOLOGIN receive the text "true"/"false", and read
	 * compares against "true", so any other stored value reads as false.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " (" + FIELD_UAP_UID
			+ " BIGINT primary key, " + FIELD_OAP_UID + " BIGINT, " + FIELD_OAP_UNIT_ID + " BIGINT, "
			+ FIELD_USER_NAME + " varchar(300), " + FIELD_USER_NICK_NAME + " varchar(300), " + FIELD_USER_PASS
			+ " text, " + FIELD_USER_PASS_MD5 + " varchar(300), " + FIELD_USER_PASS_MIXED_MD5 + " varchar(300), "
			+ FIELD_SESSION_ID + " varchar(300), " + FIELD_TICKET + " varchar(255), " + FIELD_BLOWFISH
			+ " varchar(60), " + FIELD_IDENTITY + " INT, " + FIELD_ISPHONE + " INT, " + FIELD_ISSAVEACCOUNT
			+ " bit, " + FIELD_ISAUTOLOGIN + " bit, " + FIELD_LAST_LOGIN_DT + " datetime)";

	/**
	 * One shared instance that holds no state; the database comes from CfgDBHelper on every call.
	 */
	private static OperUserInfo instance;

	public static synchronized OperUserInfo getInstance() {
		if (instance == null) {
			instance = new OperUserInfo();
		}
		return instance;
	}

	private SQLiteDatabase db() {
		return CfgDBHelper.getInstance().getDb();
	}

	/** Saves the user as the last one to log in; 0 when saved, -1 when not. */
	public int SetUserInfo(UserInfo user) {
		if (user == null) {
			return -1;
		}
		ContentValues values = toValues(user);
		values.put(FIELD_LAST_LOGIN_DT, LoginPro.getNextLoginDT(db()));
		// replace deletes any row with the same UAP_UID before inserting. Saving a user again
		// therefore overwrites the old row and, with its new stamp, moves it to the top of
		// getUserList. replace returns -1 on failure.
		return db().replace(TABLE_NAME, null, values) == -1 ? -1 : 0;
	}

	/** The users, the last to log in first. */
	public ArrayList<UserInfo> getUserList() {
		Query query = new Query(db()).from(TABLE_NAME).orderBy(FIELD_LAST_LOGIN_DT + " DESC");
		return read(query.select());
	}

	public UserInfo getUserByUserName(String userName) {
		// The schema does not make user names unique. With several matches the first row the query
		// returns is used, and null is returned when there is none.
		Query query = new Query(db()).from(TABLE_NAME).where(FIELD_USER_NAME + " = ?", userName);
		ArrayList<UserInfo> users = read(query.select());
		return users.isEmpty() ? null : users.get(0);
	}

	public boolean deleteUser(long uapUid) {
		// Deletes by primary key, so at most one row goes; the boolean is SqliteTemplate's result.
		Query query = new Query().from(TABLE_NAME).where(FIELD_UAP_UID + " = ?", uapUid);
		return new SqliteTemplate(db()).delete(query);
	}

	/** Forgets every saved password. */
	public void clearAllPasswordFlag() {
		// Updates every row, since there is no where clause. Only the passwords, the ticket and
		// the two flags are reset; user names, session ids and blowfish values stay.
		ContentValues values = new ContentValues();
		values.put(FIELD_ISSAVEACCOUNT, String.format("%b", false));
		values.put(FIELD_ISAUTOLOGIN, String.format("%b", false));
		values.put(FIELD_USER_PASS, "");
		values.put(FIELD_USER_PASS_MD5, "");
		values.put(FIELD_USER_PASS_MIXED_MD5, "");
		values.put(FIELD_TICKET, "");
		db().update(TABLE_NAME, values, null, null);
	}

	/** The greatest login stamp of the table, 0 when empty. */
	public static int getLastLoginDT(SQLiteDatabase db) {
		// IFNULL turns the NULL that MAX gives over an empty table into 0. For example, stamps 3
		// and 7 give 7, and no rows give 0.
		Cursor cur = db.rawQuery("SELECT IFNULL(MAX(" + FIELD_LAST_LOGIN_DT + "), 0) FROM " + TABLE_NAME, null);
		try {
			return cur.moveToFirst() ? cur.getInt(0) : 0;
		} finally {
			cur.close();
		}
	}

	private static ContentValues toValues(UserInfo user) {
		ContentValues values = new ContentValues();
		values.put(FIELD_UAP_UID, user.getUapUid());
		values.put(FIELD_OAP_UID, user.getOapUid());
		values.put(FIELD_OAP_UNIT_ID, user.getOapUnitId());
		values.put(FIELD_USER_NAME, user.getUserName());
		values.put(FIELD_USER_NICK_NAME, user.getUserNickName());
		// The plain password is stored only when the user chose to save the account, otherwise an
		// empty string goes in. The MD5 fields and the ticket are written as given either way.
		values.put(FIELD_USER_PASS, user.isIsSaveAccount() ? user.getUserPass() : "");
		values.put(FIELD_USER_PASS_MD5, user.getUserPassMd5());
		values.put(FIELD_USER_PASS_MIXED_MD5, user.getUserPassMixedMd5());
		values.put(FIELD_SESSION_ID, user.getSessionId());
		values.put(FIELD_TICKET, user.getTicket());
		values.put(FIELD_BLOWFISH, user.getBlowfish());
		values.put(FIELD_IDENTITY, user.getIdentity());
		values.put(FIELD_ISPHONE, user.getIs_phone());
		// String.format("%b", x) yields "true" or "false", matching what read compares against.
		values.put(FIELD_ISSAVEACCOUNT, String.format("%b", user.isIsSaveAccount()));
		values.put(FIELD_ISAUTOLOGIN, String.format("%b", user.isIsAutoLogin()));
		return values;
	}

	private static ArrayList<UserInfo> read(Cursor cur) {
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		try {
			// moveToNext starts before the first row and walks every row; an empty cursor yields
			// an empty list.
			while (cur.moveToNext()) {
				UserInfo u = new UserInfo();
				u.setUapUid(cur.getLong(cur.getColumnIndex(FIELD_UAP_UID)));
				u.setOapUid(cur.getLong(cur.getColumnIndex(FIELD_OAP_UID)));
				// OAP_UNIT_ID is read as an int because UserInfo keeps the unit id as an int.
				u.setOapUnitId(cur.getInt(cur.getColumnIndex(FIELD_OAP_UNIT_ID)));
				u.setUserName(cur.getString(cur.getColumnIndex(FIELD_USER_NAME)));
				u.setUserNickName(cur.getString(cur.getColumnIndex(FIELD_USER_NICK_NAME)));
				u.setUserPass(cur.getString(cur.getColumnIndex(FIELD_USER_PASS)));
				u.setUserPassMd5(cur.getString(cur.getColumnIndex(FIELD_USER_PASS_MD5)));
				u.setUserPassMixedMd5(cur.getString(cur.getColumnIndex(FIELD_USER_PASS_MIXED_MD5)));
				u.setSessionId(cur.getString(cur.getColumnIndex(FIELD_SESSION_ID)));
				u.setTicket(cur.getString(cur.getColumnIndex(FIELD_TICKET)));
				u.setBlowfish(cur.getString(cur.getColumnIndex(FIELD_BLOWFISH)));
				u.setIdentity(cur.getInt(cur.getColumnIndex(FIELD_IDENTITY)));
				u.setIs_phone(cur.getInt(cur.getColumnIndex(FIELD_ISPHONE)));
				// LAST_LOGIN_DT is not copied into UserInfo; it serves only the ordering of
				// getUserList.
				u.setIsSaveAccount("true".equals(cur.getString(cur.getColumnIndex(FIELD_ISSAVEACCOUNT))));
				u.setIsAutoLogin("true".equals(cur.getString(cur.getColumnIndex(FIELD_ISAUTOLOGIN))));
				users.add(u);
			}
		} finally {
			cur.close();
		}
		return users;
	}
}
