/*
 * Base activity that listens for the app's message broadcasts only while resumed, passing itself
 * to a BaseMsgBroadCastReceiver as its ReceiveCallback. The registerBroadCast flag pairs each
 * registration with one unregistration. Most command handlers are empty hooks for subclasses. Many
 * status-related commands funnel into the two hooks handler_CMD_MyStatus and
 * handler_CMD_UserStatus, and commands 33 and 5502 show the force-offline and identity-expired
 * dialogs. Each resume also refreshes both status hooks and checks global flags for those two
 * dialogs.
 */
package com.nd.android.u.cloud.activity;

import android.content.IntentFilter;
import android.os.Bundle;

import com.common.ApplicationVariable;
import com.common.PubFunction;
import com.nd.android.u.chat.service.BaseMsgBroadCastReceiver;
import com.nd.android.u.chat.service.ReceiveCallback;

/**
 * 需要接收消息
 * @ClassName: BaseReceiverFragmentActivity
 */
public class BaseReceiverFragmentActivity extends BaseFragmentActivity implements ReceiveCallback
{
	protected BaseMsgBroadCastReceiver baseMsgBroadCastReceiver = null;
	/**
	 * True only between registerReceiverBroad and unRegisterReceiverBroad, so repeated calls to
	 * either method do nothing.
	 */
	protected boolean registerBroadCast = false;
	
	/**
	 * Status hooks run on every resume because no broadcasts are received while paused. The flags
	 * are not cleared here, so a dialog shows again on each return while its flag stays set.
	 */
	public void onResume(){
		super.onResume();
		registerReceiverBroad();
		handler_CMD_MyStatus();
		handler_CMD_UserStatus();	
		/**
		 * 如果有踢人下线消息或身份过期消息，弹出相应的dialog提示
		 */	
		if(ApplicationVariable.INSTANCE.isForceOffline){//踢人下线
			PubFunction.dialogForceOffline(this);			
		}
		if(ApplicationVariable.INSTANCE.isIdentityExpired){//身份过期
			PubFunction.dialogIdentityExpired(this);			
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unRegisterReceiverBroad();
	}
	
	protected void unRegisterReceiverBroad(){
		// Unregistering a receiver that was never registered throws IllegalArgumentException,
		// which this check prevents.
		if(registerBroadCast){
			unregisterReceiver(baseMsgBroadCastReceiver);
			registerBroadCast = false;
		}
	}
	
	protected void registerReceiverBroad(){
		if(!registerBroadCast){
			// A new receiver is made on each registration, and the action is built from the
			// package name plus ".msg"; only senders holding the app's own
			// "<package name>.permission.MSG" reach it, so no other app can send it.
			baseMsgBroadCastReceiver = new BaseMsgBroadCastReceiver(this,this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(ApplicationVariable.INSTANCE.applicationContext.getPackageName()+".msg");
			registerReceiver(baseMsgBroadCastReceiver, filter, ApplicationVariable.INSTANCE.applicationContext.getPackageName()+".permission.MSG", null);
			registerBroadCast = true;
		}
	}

	@Override
	public void handler_CMD_Suggest() {

	}

	@Override
	public void handler_CMD_635() {

	}

	@Override
	public void handler_CMD_RemoveGroup(Bundle bd) {
		// Removing a group reuses the x20004 hook, so subclasses handle both through one override.
		handler_CMD_x20004();
	}
	
	public void handler_CMD_65060(Bundle bundle) {
		
	}

	public void handler_CMD_GROUP_MEMBER_REFRESH() {
		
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
	
	/**
	 * Empty here; subclasses redraw their own status in it. It is called on resume and by commands
	 * 16, 119, 30010, 30011, 36864 and 49156.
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
	public void handler_CMD_49156(Bundle bd) {
		handler_CMD_UserStatus();	
		handler_CMD_MyStatus();
	}
	
	@Override
	public void handler_CMD_30010() {
		handler_CMD_MyStatus();
		handler_CMD_UserStatus();	
	}
	
	public void handler_CMD_AvatarChange(){
		
	}

	@Override
	public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(Bundle bd){
		// Unpacks the "str" entry for the String overload, passing an empty string when the bundle
		// is null or lacks that key.
		if(bd != null && bd.containsKey("str")){
			handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(bd.getString("str"));
		}else{
			handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED("");
		}
		
	}
	public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(String modifystr){}
	
	@Override
	public void handler_CMD_GETAPPINFO() {
	}
	
	@Override
	public void handler_CMD_30011() {
		//头像显示
		handler_CMD_MyStatus();
		handler_CMD_UserStatus();	
		handler_CMD_AvatarChange();
	}
	
	public void handler_CMD_SHOWLEFT() {
		
	}

	@Override
	public void handler_CMD_SHOWRIGHT() {
		
	}

	@Override
	public void handler_CMD_89() {		
		
	}

	@Override
	public void handler_CMD_12000(String msg) {
		// The message text is dropped, and only the no-argument hook runs.
		handler_CMD_12000();	
	}

	@Override
	public void handler_CMD_x20000() {
		
	}


	@Override
	public void handler_CMD_x20002() {
		
	}

	@Override
	public void handler_CMD_x20003() {
		
	}

	@Override
	public void handler_CMD_x20004() {
		
	}

	@Override
	public void handler_CMD_x20005() {
		
	}
}
