/*
 * Background task that loads friend groups through ContactGlobalVariable and then broadcasts the
 * completion code 131072, unless the thread was interrupted meanwhile.
 */
package com.nd.android.u.contact.business.backgroundRable;

import android.util.Log;

import com.nd.android.concurrent.NdAbstractTask;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.contact.business.ContactGlobalVariable;

/**
 * 初始化好友信息
 */
public class InitFrienddataRable extends NdAbstractTask {
	
	public InitFrienddataRable(){
	}
	
	@Override
	public final void run() {
		ContactGlobalVariable.getInstance().initFriendGroups();
		// Thread.interrupted clears the flag as it checks it; when it is set, no completion
		// broadcast is sent.
		if(Thread.interrupted()){
			Log.e("DYF", "InitFrienddataRable interrupted");
			return;
		}
		SendBroadcastMsg.getInstance().sendNotifyProcessComplete(131072);
	}
}
