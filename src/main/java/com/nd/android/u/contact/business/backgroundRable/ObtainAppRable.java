/*
 * Loads app-center app info for one user, only when a manual refresh is asked for or no earlier
 * load is recorded. A flag keyed "<uid>-isLoadedApp" in shared preferences remembers a past load.
 * Progress goes to SysParam's obtain-app state: 3 once the task is built, 1 on success, 2 on
 * failure or when the user changed. On success it broadcasts 131074.
 */
package com.nd.android.u.contact.business.backgroundRable;

import android.content.Context;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.contact.business.SynOapApp;

/**
 * 初始化应用中心
 */

public class ObtainAppRable{
	private boolean mManuRefresh = false;
	private long mUid = 0;
	
	public ObtainAppRable(boolean manuRefresh, long uid) {
		this.mManuRefresh = manuRefresh;
		this.mUid = uid;
		// State 3 is set when the task is created, before run is called.
		SysParam.getInstance().setObtainApp(3);
	}

	public final void run() {
		// Stops if the thread is interrupted, no user is logged in, or the user differs from the
		// uid given at construction; the check itself sets state 2.
		if(checkCurrentUidInterrupted()){
			//用户已退出登录或更换登录
			return;
		}				
		Context ctx = ApplicationVariable.INSTANCE.applicationContext;
		boolean isLoadedApp = SharedPreferenceHelper.getInstance(ctx).
				loadBooleanKey(mUid + "-isLoadedApp", false);

		// Without a manual refresh and with the flag already set, the load is skipped and only the
		// final success steps run.
		if(mManuRefresh || !isLoadedApp){
			boolean result = false;
			try {
				//加载oap应用
				result = SynOapApp.initAppInfo(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
			} catch (HttpException e) {
				e.printStackTrace();
				SysParam.getInstance().setObtainApp(2);
			}
			if(result){
				SharedPreferenceHelper.getInstance(ApplicationVariable.INSTANCE.applicationContext).saveBooleanKey(ApplicationVariable.INSTANCE.getCurrentUser().getUid() + "-isLoadedApp", true);
				SysParam.getInstance().setObtainApp(1);
			}else{
				SysParam.getInstance().setObtainApp(2);
				return;
			}
		}
		// Checked again because the load can take time and the user may have logged out or
		// switched meanwhile.
		if(checkCurrentUidInterrupted()){
			//用户已退出登录或更换登录
			return;
		}
		SysParam.getInstance().setObtainApp(1);
		SendBroadcastMsg.getInstance().sendNotifyProcessComplete(131074);
	}
	
	private boolean checkCurrentUidInterrupted(){
		if(Thread.currentThread().isInterrupted() ||
				ApplicationVariable.INSTANCE.getCurrentUser() == null ||
				mUid != ApplicationVariable.INSTANCE.getCurrentUser().getUid()){
			SysParam.getInstance().setObtainApp(2);
			return true;
		}
		return false;
	}
}
