/*
 * Syncs the group list. Unless the obtain-group state is already 1, it calls getNewPspGroup and
 * fetches the server's group update time. When OapGroupPro reports a change, it reloads the group
 * list and stores that time under "<uid>-groupUpdateTime" in the default shared preferences. On
 * success it loads all groups, logs in to them, sets state 1 and stamps group_update; otherwise it
 * sets state 2. It broadcasts 131076 at the end unless interrupted.
 */
package com.nd.android.u.contact.business.backgroundRable;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.nd.android.concurrent.NdAbstractTask;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.cloud.DataUpdateManager;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.business.GroupVariable;
import com.nd.android.u.contact.business.OapGroupPro;
import com.nd.android.u.contact.business.SynOapGroupPro;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.utils.JSONObjecthelper;

import org.json.JSONObject;

/**
 * 获取群操作
 */
public class ObtainGroupRable extends NdAbstractTask {	
	public ObtainGroupRable(){		
	}
	
	@Override
	public final void run() {
		if (SysParam.getInstance().getObtainGroup() == 1) {
			return;
		}
		boolean result = false;
		ContactCallOtherModel.ChatEntry.getNewPspGroup();
		try {
			JSONObject userData = ContactOapComFactory.getInstance().getOapUserCom().getUserInfoUpdate();
			if(Thread.interrupted()){
				return;
			}
			if(Configuration.ISEXITPSP){
				ContactCallOtherModel.ChatEntry.getNewPspGroup();
			}
			long updateTime = JSONObjecthelper.getLong(userData,"group_updatetime");
			// The uid and server time decide whether a reload is needed; false leaves result
			// false, so the state becomes 2.
			result = OapGroupPro.getInstance().vaildateGroupUpdate(ApplicationVariable.INSTANCE.getCurrentUser().getUid(), updateTime);
			if(result){
				// The time is saved only after initGroupList succeeds. If it throws, result
				// becomes false, so the state is 2 and the next run tries again.
				try {
					SynOapGroupPro.getInstance().initGroupList(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationVariable.INSTANCE.applicationContext);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putLong(ApplicationVariable.INSTANCE.getCurrentUser().getUid()+"-groupUpdateTime",updateTime);//保存群修改时间
					editor.commit();
				} catch (HttpException e) {
					e.printStackTrace();
					result = false;
				}			
			}
		} catch (HttpException e1) {
			// A failed user-info request leaves result false.
			e1.printStackTrace();
		}
		if(Thread.interrupted()){
			return;
		}
		// Groups are loaded and logged in only after a successful reload.
		if(result){
			//提前登录群
			GroupVariable.getInstance().initAllGroups();
			ContactCallOtherModel.ChatEntry.GroupLoginManagerLoginAllGroups();
		}
		if(Thread.interrupted()){
			Log.e("DYF", "ObtainGroupRable interrupted");
			return;
		}
		if(!result){
			SysParam.getInstance().setObtainGroup(2);
		}else{
			SysParam.getInstance().setObtainGroup(1);
			DataUpdateManager.getInstance().save("group_update", System.currentTimeMillis());
		}		
		SendBroadcastMsg.getInstance().sendNotifyProcessComplete(131076);
	}

}
