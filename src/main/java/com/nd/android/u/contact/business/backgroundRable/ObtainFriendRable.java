/*
 * Syncs friend data with the server. It reads the locally stored update times and the server's
 * user-info update times. When OapGroupPro reports a changed friend time, it reloads the friends
 * and saves the new time on the current user. It then sets the obtain-friend state: 1 if either
 * validate check returns true, otherwise 2. Finally it broadcasts 131075. State 1 makes later runs
 * return at once, and an interrupt between steps ends the task without broadcasting.
 */
package com.nd.android.u.contact.business.backgroundRable;

import android.util.Log;

import com.common.ApplicationVariable;
import com.common.http.HttpAuthException;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.common.http.ResponseException;
import com.nd.android.concurrent.NdAbstractTask;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.cloud.DataUpdateManager;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.contact.business.ContactGlobalVariable;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.business.OapGroupPro;
import com.nd.android.u.contact.dao.UserInfoDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.utils.JSONObjecthelper;

import org.json.JSONObject;

/**
 * 初始化好友信息
 */
public class ObtainFriendRable extends NdAbstractTask{
	
	public ObtainFriendRable(){
	}
	
	@Override
	public final void run() {
		
		// State 1 means an earlier run already succeeded, so nothing is fetched again.
		if (SysParam.getInstance().getObtainFriend() == 1) {
			return;
		}
		long[] updatetime= null;
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
			updatetime = ContactDaoFactory.getImpl(
					UserInfoDao.class).findUpdateTime();
		}
		// At least two entries are needed: index 0 is compared with the server's own-profile time
		// and index 1 with the friend time. Without current user info the array stays null and the
		// task stops.
		if(updatetime == null || updatetime.length < 2){
			return;
		}
		// Stays null if the request throws; the task then stops without reading times from it.
		JSONObject userData = null;
		try {
			userData = ContactOapComFactory.getInstance()
					.getOapUserCom().getUserInfoUpdate();
		} catch (HttpAuthException e) {
			e.printStackTrace();
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpServerException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
		if (userData == null) {
			return;
		}
		if(Thread.interrupted()){
			Log.e("DYF", "ObtainFriendRable interrupted");
			return;
		}
		long friendupdateTime = JSONObjecthelper.getLong(userData, "friend_updatetime");//好友修改时间
		// A true result means the stored friend time differs enough for this uid that the friend
		// data is reloaded with force set.
		boolean fgFlag = OapGroupPro.getInstance()
		.vaildateFriendGroupUpdate(updatetime[1],
				friendupdateTime,
				ApplicationVariable.INSTANCE.getCurrentUser().getUid());
		if (fgFlag) {
			try {
				ContactGlobalVariable.getInstance().initFriendValue(true);
			} catch (HttpException e) {
				e.printStackTrace();
				return;
			}
		}
		if(Thread.interrupted()){
			Log.e("DYF", "ObtainFriendRable interrupted");
			return;
		}
		// The new friend time is saved only if initFriendValue did not throw, so the next run
		// compares against it.
		ApplicationVariable.INSTANCE.getCurrentUser()
		.setFriend_updatetime(friendupdateTime);
		ContactDaoFactory.getImpl(UserInfoDao.class).updateUserInfo(
				ApplicationVariable.INSTANCE.getCurrentUser());
		if(Thread.interrupted()){
			Log.e("DYF", "ObtainFriendRable interrupted");
			return;
		}
		long myupdatetime = JSONObjecthelper.getLong(userData, "updatetime");//我的资料修改时间
		// The own-profile check takes the stored and server profile times plus the server friend
		// time.
		boolean flag = OapGroupPro
				.getInstance()
				.vaildateMyUpdate(updatetime[0], myupdatetime,
						friendupdateTime);
		// E.g. an unchanged profile (false) with changed friends (true) gives true, so the state
		// is 1.
		boolean result = flag || fgFlag ? true : false;
		if(!result){
			SysParam.getInstance().setObtainFriend(2);
		}else{
			SysParam.getInstance().setObtainFriend(1);
			// Stores under friend_list_update when the friend list was last refreshed.
			DataUpdateManager.getInstance().save("friend_list_update", System.currentTimeMillis());
		}
		if(Thread.interrupted()){
			Log.e("DYF", "ObtainFriendRable interrupted");
			return;
		}
		SendBroadcastMsg.getInstance().sendNotifyProcessComplete(131075);		
	}
	
}
