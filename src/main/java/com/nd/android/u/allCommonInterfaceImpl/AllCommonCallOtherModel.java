/*
 * Wraps calls to other modules made through CommonInterfaceManager.INSTANCE.CommonInterfaceID,
 * grouped by target module into nested static classes. Each method builds a fresh
 * BaseCommonStruct, puts its input in obj1 or iPara, and sends it with a module id and a command
 * id. It then reads the answer back from obj2 or sPara of that same struct. A return code other
 * than CIConst.COM_RET_OK is only logged under AllCOMMON_CALL_TAG, and the method still returns
 * whatever the struct holds, so callers get a null, empty or unchecked result instead of an
 * exception.
 */
package com.nd.android.u.allCommonInterfaceImpl;

import android.content.Context;
import android.util.Log;

import com.common.ApplicationVariable;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CommonInterfaceManager;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.rj.common.login.entity.UserInfo;

public class AllCommonCallOtherModel {
	
	public static final String AllCOMMON_CALL_TAG = "AllCommonCallOtherModel";
	
	public static class MainModel{
		public static BindUser getCurrentUser(UserInfo u_info) {
			BaseCommonStruct baseCommonStruct = new BaseCommonStruct();
			baseCommonStruct.obj1 = u_info;
			
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID, 
					CIConst.MAIN_GET_CURRENT_USER_91001, 
					baseCommonStruct);
			if(ret != CIConst.COM_RET_OK){
				Log.e(AllCOMMON_CALL_TAG, "getCurrentUser:"+ret);
			}
			// The instanceof check gives null both when the call left obj2 unset and when it put
			// something other than a BindUser there.
			return baseCommonStruct.obj2 instanceof BindUser ? (BindUser)baseCommonStruct.obj2:null;
		}
		
		public static void toReceivePoint(Context context) {
			BaseCommonStruct baseCommonStruct = new BaseCommonStruct();
			baseCommonStruct.obj1 = context;
			
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID, 
					CIConst.MAIN_ACTIVITY_TO_RECEIVEPOINT_92003, 
					baseCommonStruct);
			if(ret != CIConst.COM_RET_OK){
				Log.e(AllCOMMON_CALL_TAG, "toReceivePoint:"+ret);
			}
		}
		
		public static void toLoginActivity(Context context) {
			BaseCommonStruct baseCommonStruct = new BaseCommonStruct();
			baseCommonStruct.obj1 = context;
			
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID, 
					CIConst.MAIN_ACTIVITY_TO_LOGIN_92001,
					baseCommonStruct);
			if(ret != CIConst.COM_RET_OK){
				Log.e(AllCOMMON_CALL_TAG, "toLoginActivity:"+ret);
			}
		}
		
		/**
		 * No input field is set; the struct is sent empty and only its reply is read.
		 */
		public static String getRelginSid(){
			BaseCommonStruct baseCommonStruct = new BaseCommonStruct();
			
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID, 
					CIConst.MAIN_ON_GET_RELOGINSID_91002, 
					baseCommonStruct);
			if(ret != CIConst.COM_RET_OK){
				Log.e(AllCOMMON_CALL_TAG, "getRelginSid:"+ret);
			}
			// Falls back to an empty string instead of null when obj2 is not a String.
			return baseCommonStruct.obj2 instanceof String ? (String)baseCommonStruct.obj2 :"";
		}
		
		public static String loginAndGetSid(){
			BaseCommonStruct baseCommonStruct = new BaseCommonStruct();
			// The current user from ApplicationVariable is sent as obj1. The sid comes back in
			// sPara, not obj2, and is returned without any type or null check.
			baseCommonStruct.obj1 = ApplicationVariable.INSTANCE.getCurrentUserInfo();
			
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID, 
					CIConst.MAIN_IMS_NO_SID_LOGIN_91003, 
					baseCommonStruct);
			if(ret != CIConst.COM_RET_OK){
				Log.e(AllCOMMON_CALL_TAG, "loginAndGetSid:"+ret);
			}
			return baseCommonStruct.sPara;
		}
	}
	
	/**
	 * 用户部分
	 * 
	 *
	 */
	public static class NdCommonModel{
		public static void saveUserInfo(UserInfo uInfo) {
			BaseCommonStruct baseCommonStruct = new BaseCommonStruct();
			baseCommonStruct.obj1 = uInfo;
			
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.NDCOMMON_MODELID, 
					CIConst.NDCOMMON_SAVE_USERINFO_40001, 
					baseCommonStruct);
			if(ret != CIConst.COM_RET_OK){
				Log.e(AllCOMMON_CALL_TAG, "saveUserInfo:"+ret);
			}
		}
		
		/**
		 * systemId travels in iPara. The user comes back in obj2 and is null when it is absent or
		 * of another type.
		 */
		public static UserInfo getLastUserInfo(int systemId) {
			BaseCommonStruct baseCommonStruct = new BaseCommonStruct();
			baseCommonStruct.iPara = systemId;
			
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.NDCOMMON_MODELID, 
					CIConst.NDCOMMON_GET_LAST_LOGIN_USER_40002, 
					baseCommonStruct);
			if(ret != CIConst.COM_RET_OK){
				Log.e(AllCOMMON_CALL_TAG, "getLastUserInfo:"+ret);
			}
			return baseCommonStruct.obj2 instanceof UserInfo ? (UserInfo)baseCommonStruct.obj2:null;
		}
	}
	
	/**
	 * 联系人部分
	 * 
	 *
	 */
	public static class ContactModel{
		public static String getGroupName(OapGroup curAdapterGroup) {
			BaseCommonStruct baseCommonStruct = new BaseCommonStruct();
			baseCommonStruct.obj1 = curAdapterGroup;
			
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, 
					CIConst.CONTACT_GET_OAP_GROUP_NAME_10317, 
					baseCommonStruct);
			if(ret != CIConst.COM_RET_OK){
				Log.e(AllCOMMON_CALL_TAG, "ContactModel getGroupName:"+ret);
			}
			// Returns sPara exactly as the callee left it, without a check.
			return baseCommonStruct.sPara;
		}
	}
}
