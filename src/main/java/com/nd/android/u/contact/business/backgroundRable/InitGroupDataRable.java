/*
 * Background task that loads all groups, asks the chat module to log in to every group, and then
 * records the group-login state as 1 in SysParam.
 */
package com.nd.android.u.contact.business.backgroundRable;

import android.util.Log;

import com.nd.android.concurrent.NdAbstractTask;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.contact.business.GroupVariable;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;

/**
 * 初始化群操作
 */
public class InitGroupDataRable extends NdAbstractTask {

	public InitGroupDataRable(){
	}
	
	@Override
	public final void run() {
		GroupVariable.getInstance().initAllGroups();
		//提前登录聊天服务器
		ContactCallOtherModel.ChatEntry.GroupLoginManagerLoginAllGroups();
		SysParam.getInstance().setObtainGroupLogin(1);
		// Every step has already run by this point, so an interrupt here is only logged and its
		// flag cleared.
		if(Thread.interrupted()){
			Log.e("DYF", "InitGroupDataRable interrupted");
			return;
		}
	}

}
