/*
 * Keeps remembered worker accounts in one SQLite table, keyed by OAP_UID, and hands them out as
 * JobNumberUserInfo objects. Reads build a Query on CfgDBHelper's database, load each cursor row
 * into a WorkerUserInfo and convert it. Inserts and updates both go through
 * workerUserInfoToValues, which writes every column and stamps LAST_LOGIN_DT from
 * LoginPro.getNextLoginDT. GetLastUserInfo and getUserList order by that column, newest first. The
 * one-field helpers read the whole row by uid, change one value and write all columns back.
 */
package com.nd.rj.common.login.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.common.db.Query;
import com.common.db.SqliteTemplate;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.dbreposit.CfgDBHelper;

import java.util.ArrayList;

/**
 * Holds only static members; implementing BaseColumns just brings in its constant names, since the
 * table's key is OAP_UID.
 */
public class WorkerUserInfoTable implements BaseColumns {

	public static final String TABLE_NAME = "uu_worker_userInfo";

	public static final String FIELD_OAP_UID = "OAP_UID"; // java long
	public static final String FIELD_UAP_UID = "UAP_UID";// java long
	public static final String FIELD_USER_NAME = "USER_NAME";// java string
	public static final String FIELD_USER_NICK_NAME = "USER_NICK_NAME";// java
																		// string
	public static final String FIELD_USER_PASS = "USER_PASS";// java string
	public static final String FIELD_USER_PASS_MD5 = "USER_PASS_MD5"; // java
																		// string
	public static final String FIELD_USER_PASS_MIXED_MD5 = "USER_PASS_MIXED_MD5"; // java
																					// string
	public static final String FIELD_TICKET = "TICKET"; // java string
	public static final String FIELD_BLOWFISH = "BLOWFISH"; // java string
	public static final String FIELD_UNIT_CODE = "UNIT_CODE"; // java string
	/**
	 * The schema declares datetime, but workerUserInfoToValues writes an int here; SQLite keeps
	 * the value as given because its column types are only affinities.
	 */
	public static final String FIELD_LAST_LOGIN_DT = "LAST_LOGIN_DT"; // java
																		// int
	public static final String FIELD_VAR_EXT = "VAR_EXT"; // java string
	public static final String FIELD_ISPHONE = "ISPHONE"; // java int
	/**
	 * Stored as the text "true" or "false" from String.format("%b"), not as a bit, in both
	 * workerUserInfoToValues and clearAllPasswordFlag.
	 */
	public static final String FIELD_ISSAVEACCOUNT = "ISSAVEACCOUNT";// java string
	public static final String FIELD_ISAUTOLOGIN = "ISAUTOLOGIN";// java string

	public static final String FIELD_UNIT_ID = "UNIT_ID";
	public static final String FIELD_PWDTIME = "PWD_TIME";
	public static final String FIELD_BIND_UAP_ACCOUNT = "BIND_UAP_ACCOUNT";
	public static final String FIELD_IDENTITY = "IDENTITY";
	
	/**
	 * OAP_UID is the primary key, so a second row with the same uid fails; IDENTITY falls back to
	 * -1 when an insert leaves it out.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
			+ FIELD_OAP_UID + " BIGINT primary key " + " ," + FIELD_UAP_UID
			+ " BIGINT " + " ," + FIELD_USER_NAME + "  varchar(300)" + " ,"
			+ FIELD_USER_NICK_NAME + "  varchar(300)" + " ,"
			+ FIELD_USER_PASS + "  varchar(300)" + " ," + FIELD_USER_PASS_MD5
			+ "  varchar(300)" + " ," + FIELD_USER_PASS_MIXED_MD5
			+ " varchar(300)" + " ," + FIELD_BLOWFISH + " varchar(60)" + " ,"
			+ FIELD_TICKET + " varchar(255)" + " ," + FIELD_UNIT_CODE
			+ "  varchar(300) " + " ," + FIELD_UNIT_ID + " BIGINT" + " ,"
			+ FIELD_PWDTIME + "  varchar(300)" + " ," + FIELD_BIND_UAP_ACCOUNT
			+ "  varchar(300)" + " ," + FIELD_ISSAVEACCOUNT + " bit"
			+ "," + FIELD_ISAUTOLOGIN + " bit" + " ," + FIELD_LAST_LOGIN_DT
			+ " datetime" + " ," + FIELD_VAR_EXT + " text" + "," + FIELD_ISPHONE
			+ " INT, " + FIELD_IDENTITY + " INT DEFAULT -1)";

	/**
	 * Lists the columns in the same order as CREATE_TABLE.
	 */
	public static final String[] TABLE_COLUMNS = { FIELD_OAP_UID,
			FIELD_UAP_UID, FIELD_USER_NAME, FIELD_USER_NICK_NAME,
			FIELD_USER_PASS, FIELD_USER_PASS_MD5, FIELD_USER_PASS_MIXED_MD5,
			FIELD_BLOWFISH, FIELD_TICKET, FIELD_UNIT_CODE, FIELD_UNIT_ID,
			FIELD_PWDTIME, FIELD_BIND_UAP_ACCOUNT, FIELD_ISSAVEACCOUNT,
			FIELD_ISAUTOLOGIN, FIELD_LAST_LOGIN_DT, FIELD_VAR_EXT,
			FIELD_ISPHONE, FIELD_IDENTITY };

	/**
	 * Indexes the uid column that isExists, GetUserInfo, UpdateUserInfo and DeleteUserInfo filter
	 * on.
	 */
	public static final String CREATE_INDEX = "CREATE INDEX " + TABLE_NAME
			+ "_INDEX1 ON " + TABLE_NAME + "(" + FIELD_OAP_UID + ")";

	/**
	 * 将Cursor解析成JobNumberUserInfo对象
	 * @param cur
	 * @return
	 */
	public static JobNumberUserInfo parseCursor(Cursor cur) {
		JobNumberUserInfo item = null;

		// Returns null for a null or empty cursor; the cursor is not moved here, so it is read
		// wherever the caller left its position.
		if (cur != null && cur.getCount() != 0) {
			WorkerUserInfo userinfo = new WorkerUserInfo();
			userinfo.LoadFormCursor(cur);

			item = userinfo.converToJobNumberUserInfo();
		}
		return item;
	}

	/**
	 * 设置用户信息
	 * 
	 * @param userinfo
	 */
	public static int SetUserInfo(JobNumberUserInfo userinfo) {
		// Returns 0 on success and -1 on failure or a null argument; the existence check and the
		// update both match the uid alone.
		boolean exit = false;

		if (userinfo != null) {
			if (isExists(userinfo.getOap_uid())) {
				exit = UpdateUserInfo(userinfo);
			} else {
				// An insert counts as success only when the returned id is positive.
				exit = insertUserInfo(userinfo) > 0;
			}
		}

		return exit == true ? 0 : -1;
	}

	/**
	 * 判断用户是否存在
	 * 
	 * @param user_id
	 * @return
	 */
	public static boolean isExists(long user_id) {
		Query query = new Query(
				CfgDBHelper.getInstance().getDb());
		query.from(TABLE_NAME, null);
		// The uid is bound as text, but BIGINT gives the column integer affinity, so SQLite
		// compares '42' with 42 as numbers and the row still matches.
		query.where(FIELD_OAP_UID + " = ?",
				user_id + "");
		Cursor cur = query.select();
		boolean iExit = false;
		if (cur != null && cur.getCount() > 0) {
			iExit = true;
		}
		if (cur != null) {
			// Closed before returning, so only the boolean leaves this method.
			cur.close();
		}
		return iExit;
	}

	/**
	 *新增用户准备
	 * @param userinfo
	 * @return
	 */
	public static long insertUserInfo(JobNumberUserInfo userinfo) {
		Query query = new Query();
		// Used only for new uids; SetUserInfo sends existing ones to UpdateUserInfo because a
		// repeated uid would break the primary key.
		query.into(TABLE_NAME).values(workerUserInfoToValues(userinfo));
		return new SqliteTemplate(CfgDBHelper
				.getInstance().getDb()).insert(query);
	}

	/**
	 *更新用户准备
	 * @param userinfo
	 * @return
	 */
	public static boolean UpdateUserInfo(JobNumberUserInfo userinfo) {
		Query query = new Query();
		query.from(TABLE_NAME, null);
		// The row is matched by its uid alone, so a user whose unit id changed is updated too.
		query.where(FIELD_OAP_UID + " = ?", userinfo.getOap_uid() + "")
				.values(workerUserInfoToValues(userinfo));
		// Success means at least one row changed; with the uid as primary key that is at most one.
		return new SqliteTemplate(CfgDBHelper
				.getInstance().getDb()).upload(query) > 0;
	}

	/**
	 * WORKER解析为ContentValues
	 * @param userinfo
	 * @return
	 */
	private static ContentValues workerUserInfoToValues(
			JobNumberUserInfo userinfo) {
		ContentValues values = new ContentValues();
		values.put(FIELD_OAP_UID, userinfo.getOap_uid());
		values.put(FIELD_UAP_UID, userinfo.getUap_uid());
		values.put(FIELD_USER_NAME, userinfo.getUser_name());
		values.put(FIELD_USER_NICK_NAME, userinfo.getUser_nick_name());
		values.put(FIELD_USER_PASS, userinfo.getUser_pass());
		values.put(FIELD_USER_PASS_MD5, userinfo.getUser_pass_md5());
		values.put(FIELD_USER_PASS_MIXED_MD5,
				userinfo.getUser_pass_mixed_md5());
		values.put(FIELD_BLOWFISH, userinfo.getBlowfish());
		values.put(FIELD_TICKET, userinfo.getTicket());
		values.put(FIELD_UNIT_CODE, userinfo.getUnitcode());
		values.put(FIELD_UNIT_ID, userinfo.getUnit_id());
		// "%b" turns the boolean into "true" or "false".
		values.put(FIELD_ISSAVEACCOUNT,
				String.format("%b", userinfo.isIs_save_account()));// 保存密码
		values.put(FIELD_ISAUTOLOGIN,
				String.format("%b", userinfo.isIs_auto_login()));// 自动登录

		// Evaluated on every insert and update, so helpers such as clearUserPassWord also restamp
		// the row and move that user to the front of getUserList.
		int login_dt = LoginPro.getNextLoginDT(CfgDBHelper
				.getInstance().getDb());
		values.put(FIELD_LAST_LOGIN_DT, login_dt);
		values.put(FIELD_VAR_EXT, userinfo.getVar_ext());
		values.put(FIELD_ISPHONE, userinfo.getIs_phone());
		values.put(FIELD_PWDTIME, userinfo.getPwdtime());
		values.put(FIELD_BIND_UAP_ACCOUNT, userinfo.getBindUapAccount());
		values.put(FIELD_IDENTITY, userinfo.getIdentity());

		return values;
	}

	/**
	 * 设置扩展信息
	 * 
	 * @param oap_uid
	 * @param var_ext
	 */
	public static void setExtInfo(long oap_uid, String var_ext) {
		// When no row matches, GetUserInfo still converts a blank WorkerUserInfo, so the update
		// targets that object's uid, not oap_uid.
		JobNumberUserInfo userinfo = GetUserInfo(oap_uid);
		userinfo.setVar_ext(var_ext);

		// The update's result is dropped; callers get no success signal.
		UpdateUserInfo(userinfo);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param user_id
	 * @return
	 */
	public static JobNumberUserInfo GetUserInfo(long user_id) {
		JobNumberUserInfo item = null;
		Query query = new Query(CfgDBHelper.getInstance().getDb());
		query.from(TABLE_NAME, null);
		query.where(FIELD_OAP_UID + " = ?", user_id);
		Cursor cur = query.select();
		WorkerUserInfo userinfo = new WorkerUserInfo();
		if (cur != null && cur.getCount() > 0) {
			// Each pass reloads the same object, so the last row read wins; the primary key allows
			// only one.
			while (cur.moveToNext()) {
				userinfo.LoadFormCursor(cur);
			}
		}
		if (cur != null) {
			cur.close();
		}

		// Converts even when nothing was found, unlike GetUserByUserName, which returns null.
		item = userinfo.converToJobNumberUserInfo();
		return item;
	}

	/**
	 * 获取最后一个登录的用户
	 * 
	 * @return
	 */
	public static JobNumberUserInfo GetLastUserInfo() {
		JobNumberUserInfo item = null;

		Query query = new Query(CfgDBHelper.getInstance().getDb());
		query.from(TABLE_NAME, null);
		// The limit rides inside the order text, so the query yields at most the single row with
		// the highest LAST_LOGIN_DT.
		query.orderBy(" LAST_LOGIN_DT desc limit 1 ");
		Cursor cur = query.select();
		WorkerUserInfo userinfo = new WorkerUserInfo();
		if (cur != null && cur.getCount() > 0) {
			while (cur.moveToNext()) {
				userinfo.LoadFormCursor(cur);
			}
		}
		if (cur != null) {
			cur.close();
		}

		item = userinfo.converToJobNumberUserInfo();
		return item;
	}

	/**
	 * 获取所有用户
	 * 
	 * @return
	 */
	public static ArrayList<JobNumberUserInfo> getUserList() {
		Query query = new Query(CfgDBHelper.getInstance().getDb());
		query.from(TABLE_NAME, null);
		query.orderBy(" LAST_LOGIN_DT desc ");
		Cursor cur = query.select();

		ArrayList<JobNumberUserInfo> list = new ArrayList<JobNumberUserInfo>();
		if (cur != null && cur.getCount() > 0) {
			while (cur.moveToNext()) {
				// A fresh WorkerUserInfo per row keeps the list entries from sharing loaded state.
				WorkerUserInfo userinfo = new WorkerUserInfo();
				userinfo.LoadFormCursor(cur);

				list.add(userinfo.converToJobNumberUserInfo());
			}
		}
		if (cur != null) {
			cur.close();
		}

		return list;
	}

	/**
	 * Looks up by USER_NAME, which is not unique; if several rows match, the last row read is
	 * returned, and null is returned when none match.
	 */
	public static JobNumberUserInfo GetUserByUserName(String userName) {
		JobNumberUserInfo item = null;
		Query query = new Query(CfgDBHelper.getInstance().getDb());
		query.from(TABLE_NAME, null);
		query.where(FIELD_USER_NAME + " = ?", userName);
		Cursor cur = query.select();
		WorkerUserInfo userinfo = new WorkerUserInfo();
		if (cur != null && cur.getCount() > 0) {
			while (cur.moveToNext()) {
				userinfo.LoadFormCursor(cur);
			}
		} else {
			userinfo = null;
		}
		if (cur != null) {
			cur.close();
		}

		item = userinfo != null ? userinfo.converToJobNumberUserInfo() : null;
		return item;
	}

	/**
	 * 删除用户
	 * 
	 * @param db
	 * @param user_id
	 * @return
	 */
	public static boolean DeleteUserInfo(SQLiteDatabase db, long user_id) {
		boolean result = false;
		Query query = new Query();
		query.from(TABLE_NAME, null);
		query.where(FIELD_OAP_UID + " = ?", user_id);
		// Runs on the database passed in rather than CfgDBHelper's, so the caller chooses which
		// database to delete from.
		result = new SqliteTemplate(db).delete(query);
		return result;
	}

	public static boolean deleteAllUsers() {
		Query query = new Query();
		query.from(TABLE_NAME, null);
		// The query has no where clause, so every row is removed.
		return new SqliteTemplate(CfgDBHelper
				.getInstance().getDb()).delete(query);
	}

	/**
	 * 清空密码
	 * 
	 * @param user_id
	 */
	public static boolean clearUserPassWord(long user_id) {
		JobNumberUserInfo userinfo = GetUserInfo(user_id);
		// Only the plain password and the save flag are reset; the MD5 columns and the auto-login
		// flag keep their values.
		userinfo.setUser_pass("");
		userinfo.setIs_save_account(false);

		return UpdateUserInfo(userinfo);
	}

	/**
	 * 清空保存密码标识
	 * 
	 * @param user_id
	 */
	public static boolean clearUserSaveCount(long user_id) {
		JobNumberUserInfo userinfo = GetUserInfo(user_id);
		userinfo.setIs_save_account(false);

		return UpdateUserInfo(userinfo);
	}

	public static boolean updatePwdtime(long userId, String pwdtime) {
		JobNumberUserInfo userinfo = GetUserInfo(userId);
		userinfo.setPwdtime(pwdtime);
		return UpdateUserInfo(userinfo);
	}

	/**
	 * 获取最大登录时间
	 * 
	 * @return
	 */
	public static int getLastLoginDT(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		// For a stored number SQLite reads it as a Julian day, so a maximum of 5 comes back as 5.0
		// and getInt gives 5; an empty table makes MAX null, IFNULL turns it into 0 and the result
		// is 0.
		sql.append("SELECT JULIANDAY(IFNULL(MAX(");
		sql.append(FIELD_LAST_LOGIN_DT);
		sql.append("), 0)) FROM ");
		sql.append(TABLE_NAME);
		sql.append(";");
		Cursor cur = db.rawQuery(sql.toString(), null);
		try {
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				return cur.getInt(0);
			}
		} finally {
			// The finally block closes the cursor even when the value is returned from inside the
			// try.
			CfgDBHelper.closeCursor(cur);
		}

		// Reached only when the query gave no cursor or no row.
		return 0;
	}

	/**
	 * 清除所有密码标志
	 */
	public static void clearAllPasswordFlag() {
		StringBuilder sql = new StringBuilder();
		sql.append("update ");
		sql.append(TABLE_NAME);
		sql.append(" set ");
		sql.append(FIELD_ISSAVEACCOUNT);
		sql.append(" = ");
		// Writes the same "false" text that workerUserInfoToValues uses, so the flags read back
		// consistently.
		sql.append("'" + String.format("%b", false) + "', ");
		sql.append(FIELD_ISAUTOLOGIN);
		sql.append(" = ");
		sql.append("'" + String.format("%b", false) + "', ");
		sql.append(FIELD_USER_PASS);
		sql.append(" = '', ");
		sql.append(FIELD_USER_PASS_MD5);
		sql.append(" = '', ");
		sql.append(FIELD_USER_PASS_MIXED_MD5);
		sql.append(" = ''");
		SQLiteDatabase db = CfgDBHelper.getInstance().getDb();
		// Applies to every row at once and, unlike UpdateUserInfo, leaves LAST_LOGIN_DT untouched,
		// so the list order stays the same.
		db.execSQL(sql.toString());
	}
}
