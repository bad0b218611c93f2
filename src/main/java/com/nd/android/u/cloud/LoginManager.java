/*
 * Re-authenticates the stored user, runs the bookkeeping that follows login, logout and identity
 * changes, checks whether a user is bound, and keeps per-user boolean flags. The no-argument
 * loginauthentication reads the local sid from ApplicationVariable.INSTANCE. It retries
 * currentUserLoginSync, which hands the current login user to loginSync, where the user's type
 * picks a ticket login or a job-number ticket request. The isIdentityExpired flag on
 * ApplicationVariable.INSTANCE is read and written across calls, so it keeps an expired identity
 * from being retried. After each successful login doAfterChangeIdentity clears the stored OAuth2
 * access token.
 */
package com.nd.android.u.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.http.HttpAuthException;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.manager.NotificationMsg;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.business.OapComFactory;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.contact.business.ContactOapRequestProces;
import com.nd.android.u.contact.business.GroupVariable;
import com.nd.android.u.contact.business.alarm.BirthdayRemindAlarm;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.utils.ConfigHelper;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.TextHelper;
import com.nd.rj.common.interfaces.VerifyObject;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.entity.JobNumberUserInfo;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.login.jobnumber.JobNumberTicketLogin;
import com.nd.rj.common.serverinterfaces.OriginalHttpResponse;
import com.nd.rj.common.serverinterfaces.ResolvedBusinessResponse;
import com.nd.rj.common.serverinterfaces.ServerInterface;
import com.nd.teamfile.R;
import com.nd.weibo.GlobalSetting;

import java.util.List;

public class LoginManager{
	private static final String TAG = "LoginManager";

	private LoginManager() {
	}

	public static final int IDENTITYEXPIREDCODE=402;//身份过期

	/**
	 * Type 3 only fills in a missing unit name. Every other type queries the admin status and then
	 * copies the unit code and type from the first search result. Each lookup has its own try
	 * block, so one failure does not stop the next one. Any failure sets updatetime to -1.
	 */
	public static synchronized void getBusinessInfo(BindUser bindUser){
		if(bindUser.getType() == 3){
			if(TextHelper.isEmpty(bindUser.getUnitname())){
				try {
					String unitname = ContactOapRequestProces.getInstance().getUnitNameByBindUserList(ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUnitId());
					bindUser.setUnitname(unitname);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "get unitname  fail");
					bindUser.setUpdatetime(-1);
				}
			}
		}else{
			try {
				OapRequestProcessImpl.getInstance().queryCurrentUserIsAdmin(bindUser);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "get admin type fail");
				bindUser.setUpdatetime(-1);
			}
			try{
				//获取企业类型
				List<OapUnit> unitList = ContactOapRequestProces.getInstance().searchDetail(bindUser.getUnitid());
				if(unitList != null && unitList.size() > 0){
					OapUnit oapUnit = unitList.get(0);
					bindUser.setUnitcode(oapUnit.getUnitcode());
					bindUser.setUnittype(oapUnit.getUnittype());
				}
			}catch(Exception e){
				e.printStackTrace();
				Log.e(TAG, "get unittype fail");
				bindUser.setUpdatetime(-1);
			}
		}
	}

	/**
	 * 登录验证
	 * 新的改方式，判断是真正过期还是网络异常
	 */
	public static synchronized int loginauthentication() {
		// A non-empty local sid skips all network work and returns this 0.
		int returncode = 0;
		String sid = ApplicationVariable.INSTANCE.getLocalSid();
		if (TextUtils.isEmpty(sid)){
				if (ApplicationVariable.INSTANCE.isIdentityExpired) {// 已经过期了
					Log.e("LOGIN", "IdentityExpired");
					return IDENTITYEXPIREDCODE;
				} else {
					// Two attempts are made; the -1 start value stands if neither attempt sets a
					// code.
					int loginTryTimes = 2;
					returncode = -1;
					for (int i = 0; i < loginTryTimes; i++) {
						returncode = LoginManager.currentUserLoginSync();
						if (returncode == 0) {
							ApplicationVariable.INSTANCE.isIdentityExpired = false;
							//登录之后的业务
							doAfterChangeIdentity(OapApplication.getInstance());
							break;
						}
					}
					if (returncode != 0) {
						// Password, ticket or cookie rejections and a raw 403 keep their own code,
						// set the expired flag and broadcast the expiry, so later calls return 402
						// at once. Any other failure is mapped to 402 without setting the flag, so
						// the next call tries again.
						if (returncode == R.string.nd_login_psw_error
							|| returncode == R.string.nd_login_ticket_403
							|| returncode == R.string.nd_login_cookie_403
								|| returncode == 403) {
							ApplicationVariable.INSTANCE.isIdentityExpired = true;
							SendBroadcastMsg.getInstance().sendNotifyIdentityExpired();
						} else {
							returncode = IDENTITYEXPIREDCODE;
						}
					}
				}
		}
		return returncode;
	}
	/**
	 * The oap ids are written onto the user before each attempt, and the caller's builder collects
	 * output across both attempts. On success the user guide version is appended to it. On failure
	 * it is logged and an HttpException is thrown whose code is 403 if the last attempt returned
	 * 403, and 402 otherwise.
	 */
	public static int loginauthentication(UserInfo mUserInfo, int oapUnitId,
										  long oapUserId, StringBuilder sb) throws HttpException {
		int loginTryTimes = 2;
		int returncode = -1;
		for (int i = 0; i < loginTryTimes; i++) {
			mUserInfo.setOapUnitId(oapUnitId);
			mUserInfo.setOapUid(oapUserId);
			returncode = LoginPro.getInstance(ApplicationVariable.INSTANCE.applicationContext).userLoginByTicket(Configuration.LOGIN_TYPE, mUserInfo, sb);
			if (returncode == 0) {
                sb.append(WeiBoModuler.getUserGuideVer());
				//登录之后的业务
				doAfterChangeIdentity(OapApplication.getInstance());
				break;
			}
		}
		if(returncode != 0){
			if(returncode != 403){//登录失败
				returncode = IDENTITYEXPIREDCODE;
			}
			Log.e("login", sb.toString());
			throw new HttpException("", returncode);
		}
		return returncode;
	}
	//是否绑定
	public static boolean isBinding(UserInfo userInfo){
		// True only when both ids are non-zero; null gives false.
		if(userInfo!=null&&userInfo.getOapUid()!=0&&userInfo.getOapUnitId()!=0){
			return true;
		}
		return false;
	}
	//是否没有绑定
	public static boolean isNotBinding(UserInfo userInfo){
		// True only when both ids are zero. A user with uid 5 and unit 0 makes both this and
		// isBinding false.
		if(userInfo.getOapUid()==0&&userInfo.getOapUnitId()==0){
			return true;
		}
		return false;
	}
	public static boolean isGuideBefore(Context context,long uid) {
		// The flag is stored with the uid written as a decimal string, so uid 42 uses "42"
		// together with the "guidebefore" key.
		return ConfigHelper.loadBooleanKey(context, new StringBuilder().append(uid).toString(), "guidebefore");
	}
	public static void saveGuideBefore(Context context,long uid,boolean guideBefore) {
		ConfigHelper.saveBooleanKey(context, new StringBuilder().append(uid).toString(), "guidebefore",guideBefore);
	}
	public static boolean ReadTestDetailAlready(Context context,long uid) {
		return ConfigHelper.loadBooleanKey(context, new StringBuilder().append(uid).toString(), "ReadTestDetail");
	}
	public static void saveReadTestDetail(Context context,long uid,boolean readTestDetail) {
		ConfigHelper.saveBooleanKey(context, new StringBuilder().append(uid).toString(), "ReadTestDetail",readTestDetail);
	}

	public static void doAfterLogout(Context context){
		// doLoginOut returns at once and runs the server logout on its own thread, so the local
		// clearing below may finish before that request does.
		IMSUtils.logoutInit();
		doLoginOut();
		GroupVariable.getInstance().clearGroupsList();
		NotificationMsg.getInstance().cancelNotify();
		GlobalVariable.getInstance().setWlSid("");
		GlobalSetting.setOauth2AccessToken(context, null);
		BirthdayRemindAlarm.stopAlarm();
	}

	public static void doSysExit() {

	}
	public static void doAfterChangeIdentity(Context context){
		//清空微博登录状态
		GlobalSetting.setOauth2AccessToken(context, null);
	}

	/***
	 * 登录之后操作
	 */
	public static boolean onLoginProcess(Object loginInfo) {
		// Job-number users are converted only to read their ids; the original object is what gets
		// passed to setCurrentUserInfo.
		UserInfo currentUser = null;
		if(loginInfo instanceof UserInfo){
			currentUser = (UserInfo)loginInfo;
		}else if(loginInfo instanceof JobNumberUserInfo){
			JobNumberUserInfo info = (JobNumberUserInfo)loginInfo;
			currentUser = info.converToUserInfo();
		}

		// Null or an unrecognised type counts as having no user to set up and returns true.
		if(currentUser == null) {//没有用户登录
			return true;
		}
		//判断绑定信息
		if(currentUser.getOapUid() != 0 && currentUser.getOapUnitId() != 0){
			//设置当前用户失败
			if(!ApplicationVariable.INSTANCE.setCurrentUserInfo(loginInfo)){
				return false;
			}
		}
		// An unbound user, where either id is zero, is accepted without being set as current.
		return true;

	}

	public static int currentUserLoginSync() {
		Object loginUser = ApplicationVariable.INSTANCE.getCurrentLoginUser();
		return loginSync(loginUser);
	}

	public static int loginSync(Object loginUser){
		// The -1 stays for null or for any type other than the two handled below.
		int returnCode = -1;
		if(loginUser instanceof UserInfo){
			UserInfo userInfo=(UserInfo)loginUser;
			returnCode = LoginPro.getInstance(OapApplication.getInstance()).userLoginByTicket(Configuration.LOGIN_TYPE, userInfo, new StringBuilder());
		}else if(loginUser instanceof JobNumberUserInfo){
			JobNumberUserInfo jobNumberInfo = (JobNumberUserInfo)loginUser;
			JobNumberTicketLogin.TicketLoginRequestParams requestObj = new JobNumberTicketLogin.TicketLoginRequestParams();
			requestObj.mTicket = jobNumberInfo.getTicket();
			requestObj.mBlowfish = jobNumberInfo.getBlowfish() ;
			ServerInterface request = new JobNumberTicketLogin();
			// The request runs synchronously on the calling thread with the application context.
			OriginalHttpResponse response = request.communicate(ApplicationVariable.INSTANCE.applicationContext, null, requestObj);
			ResolvedBusinessResponse resolvedResponse = request.resolveResponse(response);
			VerifyObject respVerifyObject = resolvedResponse.getBusinessResponseObj();
			if(respVerifyObject != null) {
				ResolvedBusinessResponse.ResponseResolvedResult resolvedResult = resolvedResponse.getResolvedResult();
				if(resolvedResult == ResolvedBusinessResponse.ResponseResolvedResult.S_BUSINESS_SUCCESS) {
					JobNumberTicketLogin.TicketLoginSuccessResponse successResponse = (JobNumberTicketLogin.TicketLoginSuccessResponse)respVerifyObject;
					// On success the stored job-number user is updated in place with the new uid,
					// unit, sid, password time, bind flag and bound account's uid.
					jobNumberInfo.setOap_uid(successResponse.mUid);
					jobNumberInfo.setUnit_id(successResponse.mUnitId);
					jobNumberInfo.setSid(successResponse.mSid);
					jobNumberInfo.setPwdtime(successResponse.mPasswordModifyTime);
					jobNumberInfo.setBindUapAccount(successResponse.mBind99Account);
					jobNumberInfo.setUap_uid(successResponse.mUapUid);
					returnCode = 0;
				}else{
					// A result that is not a business success returns the HTTP status code, so a
					// 403 here reaches the expiry check in loginauthentication.
					returnCode = response.getStatusCode();
				}
			}else{
				returnCode = -1;
			}
		}
		return returnCode;
	}

    public static void doLoginOut()
    {
        // The thread only prints exceptions and nothing waits for it, so callers never learn
        // whether the logout succeeded.
        Thread thread = new Thread()
        {
            public void run() {
                try
                {
                    // 退出登录
                    OapComFactory.getInstance().getOapPassportCom().doLogout();
                } catch (HttpAuthException e)
                {
                    // 处理HttpAuthException异常
                    e.printStackTrace();
                } catch (HttpServerException e)
                {
                    // 处理HttpServerException异常
                    e.printStackTrace();
                } catch (HttpException e)
                {
                    // 处理HttpException异常
                    e.printStackTrace();
                }
            }
        };
        thread.start();;
    }
}
