/*
 * Every login goes through OapCom for the network call and then through afterLogin. afterLogin
 * copies the accepted session into the UserInfo, lets NdMiscCallbackListener veto it, and only
 * then saves the user through OperUserInfo. The user lists and the last-user lookup read two
 * tables of the same CfgDBHelper database: account users through OperUserInfo and job-number users
 * through WorkerUserInfoTable. They decide which kind is newer by comparing the tables' last-login
 * stamps, and getNextLoginDT gives one counter for both tables so that this comparison holds.
 */
package com.nd.rj.common.login;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nd.rj.common.R;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.communication.OapCom;
import com.nd.rj.common.login.dbreposit.CfgDBHelper;
import com.nd.rj.common.login.entity.ClientInfo;
import com.nd.rj.common.login.entity.JobNumberUserInfo;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.login.entity.WorkerUserInfoTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs account users in to the OAP server (by ticket or by a 91-passport cookie) and keeps the saved
 * users of both kinds: account users (OperUserInfo) and job-number users (WorkerUserInfoTable).
 * A login returns 0 and leaves the server's reply in receive, or returns an error (an HTTP status or
 * a string id) with the message in receive.
 */
public class LoginPro {
	private static LoginPro instance;
	private final Context mContext;

	private LoginPro(Context context) {
		// Keeps the application context when there is one, so the process-wide instance does not
		// hold on to an activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Only the first caller's context is kept; contexts passed later are ignored.
	 */
	public static synchronized LoginPro getInstance(Context context) {
		if (instance == null) {
			instance = new LoginPro(context);
		}
		return instance;
	}

	public int userLoginByTicket(int type, UserInfo userInfo, StringBuilder receive) {
		return userLoginByTicket(type, userInfo, (ClientInfo) null, receive);
	}

	public int userLoginByTicket(int type, UserInfo userInfo, ClientInfo clientInfo, StringBuilder receive) {
		int ret = OapCom.getInstance(mContext).userLoginTicket(userInfo.getTicket(), userInfo.getBlowfish(),
				userInfo.getOapUnitId(), userInfo.getOapUid(), clientInfo, receive);
		return afterLogin(ret, userInfo, receive);
	}

	/** Logs the user in to another unit (identity) of the same account. */
	public int userLoginByTicket(int type, UserInfo userInfo, long unitId, long uid, StringBuilder receive) {
		// Same ticket and key, but with the unit and uid given here instead of the user's own.
		int ret = OapCom.getInstance(mContext).userLoginTicket(userInfo.getTicket(), userInfo.getBlowfish(), unitId,
				uid, null, receive);
		return afterLogin(ret, userInfo, receive);
	}

	public int userLoginByCookie(int type, String cookie, UserInfo userInfo, ClientInfo clientInfo,
			StringBuilder receive) {
		int ret = OapCom.getInstance(mContext).userLoginCookie(cookie, userInfo.getBlowfish(),
				userInfo.getOapUnitId(), userInfo.getOapUid(), clientInfo, receive);
		return afterLogin(ret, userInfo, receive);
	}

	/**
	 * Takes the session of an accepted login (uap_sid, uap_uid, uid, unitid, a new ticket and the type) into
	 * the user, lets the login listener veto it, and saves the user.
	 */
	private int afterLogin(int ret, UserInfo userInfo, StringBuilder receive) {
		if (ret != 0) {
			return ret;
		}
		try {
			JSONObject json = new JSONObject(receive.toString());
			// Each field falls back to the user's current value, so a field missing from the reply
			// keeps its value. A reply holding only uap_sid and uid changes the session id and OAP
			// uid and nothing else.
			userInfo.setSessionId(json.optString("uap_sid", userInfo.getSessionId()));
			userInfo.setUapUid(json.optLong("uap_uid", userInfo.getUapUid()));
			userInfo.setOapUid(json.optLong("uid", userInfo.getOapUid()));
			userInfo.setOapUnitId(json.optInt("unitid", userInfo.getOapUnitId()));
			userInfo.setTicket(json.optString("ticket", userInfo.getTicket()));
			userInfo.setIdentity(json.optInt("type", userInfo.getIdentity()));
			// Checked first because optString gives an empty string for a missing key and would
			// blank the nickname.
			if (json.has("nickname")) {
				userInfo.setUserNickName(json.optString("nickname"));
			}
		} catch (JSONException e) {
			return R.string.nd_json_error;
		}
		// A veto also keeps the user from being saved.
		if (!NdMiscCallbackListener.onLoginProcess(userInfo)) {
			return R.string.nd_oap_login_error;
		}
		OperUserInfo.getInstance().SetUserInfo(userInfo);
		return 0;
	}

	public UserInfo getUserByUserName(String userName) {
		return OperUserInfo.getInstance().getUserByUserName(userName);
	}

	public ArrayList<UserInfo> getUserList() {
		return OperUserInfo.getInstance().getUserList();
	}

	public void deleteUser(long uapUid) {
		OperUserInfo.getInstance().deleteUser(uapUid);
	}

	public void deleteWorker(long oapUid) {
		WorkerUserInfoTable.DeleteUserInfo(CfgDBHelper.getInstance().getDb(), oapUid);
	}

	/** The user who logged in last, of either kind; null when none is saved. */
	public Object getLastLoginType() {
		return getLastUserInfo(mContext);
	}

	/** The user who logged in last: a UserInfo or a JobNumberUserInfo, or null. */
	public static Object getLastUserInfo(Context context) {
		SQLiteDatabase db = CfgDBHelper.getInstance().getDb();
		int userDT = OperUserInfo.getLastLoginDT(db);
		int workerDT = WorkerUserInfoTable.getLastLoginDT(db);
		if (userDT == 0 && workerDT == 0) {
			return null;
		}
		// Ties go to the job-number user, the same rule getAllUserList uses.
		if (workerDT >= userDT) {
			return WorkerUserInfoTable.GetLastUserInfo();
		}
		ArrayList<UserInfo> users = OperUserInfo.getInstance().getUserList();
		// Takes the first entry of the account user list, or null when that list is empty.
		return users.isEmpty() ? null : users.get(0);
	}

	/** Every saved user, those of the kind that logged in last first. */
	public static List<Object> getAllUserList(Context context) {
		SQLiteDatabase db = CfgDBHelper.getInstance().getDb();
		List<Object> all = new ArrayList<Object>();
		List<UserInfo> users = OperUserInfo.getInstance().getUserList();
		List<JobNumberUserInfo> workers = WorkerUserInfoTable.getUserList();
		// Ties put job-number users first, matching getLastUserInfo.
		if (WorkerUserInfoTable.getLastLoginDT(db) >= OperUserInfo.getLastLoginDT(db)) {
			all.addAll(workers);
			all.addAll(users);
		} else {
			all.addAll(users);
			all.addAll(workers);
		}
		return all;
	}

	public static void saveUserInfo(JobNumberUserInfo userInfo) {
		WorkerUserInfoTable.SetUserInfo(userInfo);
	}

	/** Forgets the saved passwords of all users. */
	public static void clearAllPasswordFlag() {
		OperUserInfo.getInstance().clearAllPasswordFlag();
		WorkerUserInfoTable.clearAllPasswordFlag();
	}

	/** The stamp of the next login: one more than the last of both user tables. */
	public static int getNextLoginDT(SQLiteDatabase db) {
		// With account users last stamped 7 and job-number users 9, this gives 10, so a new login
		// of either kind sorts after both.
		return Math.max(OperUserInfo.getLastLoginDT(db), WorkerUserInfoTable.getLastLoginDT(db)) + 1;
	}
}
