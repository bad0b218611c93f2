/*
 * Base activity that receives the app's message broadcasts and turns each command into an
 * overridable hook. While the activity is resumed, a BaseMsgBroadCastReceiver is registered with
 * this activity as its callback, and it is unregistered on pause; registerBroadCast keeps
 * registration and unregistration from running twice. Most handlers are empty. The status-related
 * ones call handler_CMD_MyStatus and handler_CMD_UserStatus, which subclasses override, and the
 * force-offline and identity-expired commands open dialogs.
 */
package com.nd.android.u.chat.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.common.ApplicationVariable;
import com.common.PubFunction;
import com.quasator.gif.GifCacheManager;
import com.nd.android.u.chat.service.BaseMsgBroadCastReceiver;
import com.nd.android.u.chat.service.ReceiveCallback;

public class BaseReceiveActivity extends FragmentActivity implements ReceiveCallback {

	protected BaseMsgBroadCastReceiver baseMsgBroadCastReceiver = null;
	/**
	 * True only between a registerReceiverBroad and the next unRegisterReceiverBroad; Android
	 * throws when unregistering a receiver that isn't registered, so both methods check it.
	 */
	protected boolean registerBroadCast=false;
	
	@Override
	public void onResume() {
		super.onResume();
		registerReceiverBroad();
		 
		// The status hooks run on every resume, because the receiver was unregistered while the
		// screen was paused.
		handler_CMD_MyStatus();  
		handler_CMD_UserStatus(); 
		// Checked on each resume, these global flags open the same dialogs that handler_CMD_33 and
		// handler_CMD_5502 show.
		if(ApplicationVariable.INSTANCE.isForceOffline)
			PubFunction.dialogForceOffline(this);
		if(ApplicationVariable.INSTANCE.isIdentityExpired)
			PubFunction.dialogIdentityExpired(this);
		GifCacheManager.INSTANCE.deActive();

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unRegisterReceiverBroad();
	}
	
	
	protected void unRegisterReceiverBroad(){
		if(registerBroadCast)
		{
			unregisterReceiver(baseMsgBroadCastReceiver);
			registerBroadCast=false;
		}
	}
	
	
	protected void registerReceiverBroad(){
		if(!registerBroadCast){
			//注冊UI的BROADCASTRECEIVER
			baseMsgBroadCastReceiver = new BaseMsgBroadCastReceiver(this,this);
			IntentFilter filterStart = new IntentFilter();
			// Listens only for the "<package name>.msg" action, and only from senders that hold the
			// app's own "<package name>.permission.MSG", so no other app can send it.
			filterStart.addAction(ApplicationVariable.INSTANCE.applicationContext.getPackageName()+".msg");
			// With a null scheduler, onReceive runs on the main thread.
			registerReceiver(baseMsgBroadCastReceiver, filterStart, ApplicationVariable.INSTANCE.applicationContext.getPackageName()+".permission.MSG", null);
			registerBroadCast=true;
		}
	}
	
	@Override
	public void handler_CMD_Suggest() {
		
	}
	
	@Override
	public void handler_CMD_635() {
		
	}
	
	
	@Override
	public void handler_CMD_RemoveGroup(Bundle args) {
		// The Bundle is ignored; whatever a subclass puts in handler_CMD_x20004 handles this
		// command.
		handler_CMD_x20004();
	}
	
	@Override
	public void handler_CMD_12000() {
		
	}
	
	@Override
	public void handler_CMD_39() {
		
	}

	
	@Override
	public void handler_CMD_85674() {
		
	}
	
	@Override
	public void handler_CMD_31() {
		
	}
	
	public void handler_CMD_GROUP_MEMBER_REFRESH(){
		
	}
	
	/**
	 * Called on resume and by several commands below; empty here.
	 */
	public void handler_CMD_MyStatus(){
		
	}
	
	public void handler_CMD_UserStatus(){
				
	}
	
	
	@Override
	public void handler_CMD_33() {
		PubFunction.dialogForceOffline(this);
	}

	@Override
	public void handler_CMD_36864() {
		handler_CMD_MyStatus();  
	}

	@Override
	public void handler_CMD_16() {
		handler_CMD_MyStatus();  
		handler_CMD_UserStatus(); 
	}
	
	@Override
	public void handler_CMD_51() {
		handler_CMD_UserStatus(); 
	}
	
	@Override
	public void handler_CMD_53() {
		handler_CMD_UserStatus(); 
	}
	
	@Override
	public void handler_CMD_5502() {
		PubFunction.dialogIdentityExpired(this);
	}
	
	
	@Override
	public void handler_CMD_119() {
		handler_CMD_MyStatus();  
		handler_CMD_UserStatus(); 	
	}
	
	@Override
	public void handler_CMD_49156(Bundle args) {
		handler_CMD_UserStatus(); 
		handler_CMD_MyStatus();  
	}
	
	@Override
	public void handler_CMD_30010() {
		handler_CMD_MyStatus();  
		handler_CMD_UserStatus(); 	
	}

	@Override
	public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(Bundle args) {
		// Passes the bundle's "str" value to the String overload, or "" when args is null or lacks
		// that key, so a missing bundle or key never reaches the overload as null.
		if(args!=null && args.containsKey("str"))
			handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(args.getString("str"));
		else
			handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED("");
	}
	
	public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(String modifystr){
		
	}
	
	@Override
	public void handler_CMD_GETAPPINFO() {
		
	}
	
	@Override
	public void handler_CMD_30011() {
		handler_CMD_MyStatus();  
		handler_CMD_UserStatus(); 	
	}

	@Override
	public void handler_CMD_SHOWLEFT() {
		
	}

	@Override
	public void handler_CMD_SHOWRIGHT() {
		
	}

	@Override
	public void handler_CMD_89() {
		
	}
	
	@Override
	public void handler_CMD_12000(String content) {
		// The content is dropped and the no-argument overload runs.
		handler_CMD_12000();
	}

	@Override
	public void handler_CMD_x20000() {}

	@Override
	public void handler_CMD_x20002() {}

	@Override
	public void handler_CMD_x20003() {}

	@Override
	public void handler_CMD_x20004() {}

	@Override
	public void handler_CMD_x20005() {}

}
