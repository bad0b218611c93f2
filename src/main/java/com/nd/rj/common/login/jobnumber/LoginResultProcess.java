/*
 * Runs the app's own work around a login: the before and failure hooks do nothing, and the success
 * hooks prepare the session. On the main thread, success marks all data for reload after a user
 * switch. On the background thread, it waits up to 5000 ms for pending quit work and clears data
 * left by the previous user. It then runs LoginManager.onLoginProcess for either of two user
 * types, resolves a student's guide flag, and starts IM-related work and preloading for users with
 * a unit. The guide flag is kept in mHasGuide, which this login path writes and hasGuide reads.
 */
package com.nd.rj.common.login.jobnumber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.Entity.LoginFlag;
import com.nd.android.concurrent.NdExecutors;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.activity.welcome.WelcomeActivity;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.com.OapFriendRecommendCom;
import com.nd.android.u.cloud.data.SwitchUserReloadManager;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.rj.common.login.entity.JobNumberUserInfo;
import com.nd.rj.common.login.entity.UserInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 登陆的扩展处理类
 * <p>此类负责管理登陆操作前后的扩展工作,非登陆到功能上的直接操作</p>
 *
 */
public class LoginResultProcess implements LoginResultCallback {

	/**
	 * Starts true, so hasGuide reports true unless a student-info lookup returns a user whose
	 * guide flag is false.
	 */
	private AtomicBoolean mHasGuide = new AtomicBoolean(true);
	
	@Override
	public void beforeLoginCalledInMainThread(Activity act) {
	}

	@Override
	public void loginSuccessCalledInMainThread(Activity act , Object loginUser) {
		//设置切换用户后的重新加载标志位
	    SwitchUserReloadManager.INSTANCE.setAllReloadFlag();
	}

	@Override
	public void loginFailedCalledInMainThread(Activity act) {
	}

	@Override
	public boolean beforeLoginCalledInBackgroundThread(Context ctx) {
		return true;
	}

	@Override
	public boolean loginSuccessCalledInBackgroundThread(Context ctx, Object loginUser) {
		// 等待其他退出执行完成
		NdExecutors.wait4Quit(5000L);
		// 切换用户时清理遗留数据
		Utils.switchUserClearData(ctx);
		
		// These defaults stand when loginUser is neither user type, so loginSuccess stays false
		// and the flow takes the failure branch that saves LoginFlag.DEFAULT.
		boolean loginSuccess = false;
		long oapUid = 0;
		String sid = "";
		int proIdentity = -1;
		
		// Both branches pull the same three values, uid, session id and identity, through
		// different getter names on the two user classes.
		if(loginUser instanceof JobNumberUserInfo){
			JobNumberUserInfo jobNumberUserInfo = (JobNumberUserInfo)loginUser;
			loginSuccess = LoginManager.onLoginProcess(jobNumberUserInfo);
			oapUid = jobNumberUserInfo.getOap_uid();
			sid = jobNumberUserInfo.getSid();
			proIdentity = jobNumberUserInfo.getIdentity();
		}else if(loginUser instanceof UserInfo){
			UserInfo userInfo = (UserInfo)loginUser;
			loginSuccess = LoginManager.onLoginProcess(userInfo);
			oapUid = userInfo.getOapUid();
			sid = userInfo.getSessionId();
			proIdentity = userInfo.getIdentity();
		}

		if(loginSuccess) {
			//如果是学生登录，取学生基本信息获取guideFlag
			if(oapUid != 0 && !TextUtils.isEmpty(sid) && 
					ApplicationVariable.IDENTITY.value2Enum(proIdentity) == ApplicationVariable.IDENTITY.STUDENT
					&& Utils.hasUnit(ctx, loginUser, true)){
				// Reached only when the uid is non-zero, the session id is non-empty, the identity
				// maps to STUDENT and Utils.hasUnit passes with true.
				OapFriendRecommendCom com = new OapFriendRecommendCom();
				OapUser user = com.getStudentInfo(oapUid, sid);
				// A null result leaves mHasGuide at its previous value.
				if(user != null){
					boolean guideFlag = user.getGuideFlag();
					// Only a true flag is persisted through Utils.setGuideFlag, while mHasGuide
					// takes either value.
					if(guideFlag){ 
						Utils.setGuideFlag(ctx, true, oapUid);
					}
					mHasGuide.set(guideFlag);
				}
			}
			// Started only after a successful login with a unit, once the guide flag has been resolved.
			if (Utils.hasUnit(ctx, loginUser, false)) {
				// Guarded by a second hasUnit check with false, which runs for all identities and
				// not only students.
				Utils.startIMSRelative();
				Utils.preloadWhenSuccessfulLogin();
			}
		}else{
			//直接登录失败
			Utils.saveloginFlag(ctx, LoginFlag.DEFAULT);
		}
		// Returns the result of onLoginProcess, or false when the user type matched neither
		// branch.
		return loginSuccess;
	}

	@Override
	public void returnWithoutLogin() {
	}

	/**
	 * Reads the flag set by the last student-info lookup, or true if none changed it.
	 */
	protected boolean hasGuide(){
		return mHasGuide.get();
	}
	
	/**
	 * 启动欢迎界面
	 * @param ctx
	 */
	protected void lunchWelcomeActivity(Context ctx){
      
        // Starts WelcomeActivity from the given context with no extra data or flags.
        Intent	intent = new Intent(ctx,WelcomeActivity.class); 
        ctx.startActivity(intent);
	}
}
