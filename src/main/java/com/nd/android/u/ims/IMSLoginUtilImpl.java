/*
 * Builds the login-related packets and runs the post-login sequence for the IM connection. The two
 * re_verify methods assemble the re-verify request and its reply through AssemblyIMSCmd from
 * current session values. loginSucess() resets time tracking, requests offline messages and group
 * data, and detects account switches.
 */
package com.nd.android.u.ims;

import android.os.Bundle;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.nd.android.concurrent.NdExecutors;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.manager.GroupLoginManager;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.contact.business.backgroundRable.InitGroupDataRable;
import com.nd.android.u.ims.utils.AssemblyIMSCmd;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.utils.Log;

import java.util.ArrayList;

public class IMSLoginUtilImpl {
	/**
	 * Cleared on each successful login, before offline messages are requested again.
	 */
	protected static ArrayList<Bundle> offmsglist;

	public static byte[] re_verify_checkcode() {
		return AssemblyIMSCmd.getInstance().U_CMD_117((ApplicationVariable.INSTANCE.getSid()), (ApplicationVariable.INSTANCE.getOapUid()));
	}

	/**
	 * The result is fixed at 1, and the OAP unit id falls back to 0 when no current user is
	 * loaded.
	 */
	public static byte[] re_verify_checkcode_cb() {
		int result = 1;
		int oapId = 0;
		if(ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
			oapId = ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUnitId();
		}
		String status_des = IMSUtils.getStatusDes(result);
		int use_multpt_val = IMSConfiguration.USEMULTIPOINT;
		int keepalive_skip = IMSConfiguration.KEEPALIVESKIP;
		return AssemblyIMSCmd.getInstance().U_CMD_36864(result,
				status_des,
				use_multpt_val,
				IMSConfiguration.getMulitdesc(),
				keepalive_skip,
				oapId,
				1
		);
	}

	public static void loginSucess(long my_multpt_id) {
		IMSGlobalVariable.getInstance().loacl_multi_id = my_multpt_id;
		IMSGlobalVariable.getInstance().setGetCwrokTimeErrorCount(0);
		// Server time is requested only when none is known (0); otherwise computeServertime keeps
		// extrapolating from the stored value.
		if(IMSGlobalVariable.getInstance().getCwrokTime() == 0){
			// 获取时间
			ImsSendCommand.getInstance().wy_getCworkTime();
		}
		if (offmsglist != null) {
			offmsglist.clear();
		}

		// 取离线消息
		long start_msgid = 0;
		// The largest stored message id is passed as the starting point for the offline-message
		// request.
		start_msgid = ChatDaoFactory.getInstance().getUserMessageDao().getMaxMsgid();
		CallPlatformIImpl.getInstance().wy_get_offlinemsg(start_msgid);
		
		//获取群组数据
		if(ChatCallOtherModel.OrganizationEntry.isGroupsExist()) {
			GroupLoginManager.getInstance().loginInitAllGroups();
			SysParam.getInstance().setObtainGroupLogin(1);
		}else{
			SysParam.getInstance().setObtainGroupLogin(0);
			NdExecutors.getBackgroundThreadPool().execute(new InitGroupDataRable());
		}
		//账号改变
		long uapuid = SharedPreferenceHelper.getInstance().loadLongKey("uapuid", 0);
		if(ApplicationVariable.INSTANCE.getUapUid()!=uapuid){	
             ChatCallOtherModel.OrganizationEntry.clearBindUserList();	 
             SharedPreferenceHelper.getInstance().saveLongKey("uapuid", ApplicationVariable.INSTANCE.getUapUid());
		}		
	}
	/**
	 * Returns true at once for GETNONELOGIN; otherwise the result is true only when a non-empty
	 * sid is present.
	 */
	public static boolean loginByUap(int type, int user_type, long user_id, int operate) {
		if (operate == IMSConfiguration.GETNONELOGIN)
			return true;
		String sid = ApplicationVariable.INSTANCE.getSid();
		boolean result = true;
		if (TextUtils.isEmpty(sid)){
			Log.e("LOGIN", "GetSid Fail");
			result = false;
		}

		return result;
	}
	
	/**
	 * Clears the pending-send flag that sendUserMessage sets while offline, then hands the pending
	 * messages to IMSUtils.dealMsglistOuttime.
	 */
	public static void loginFailDealMsglist(){
		IMSGlobalVariable.getInstance().setDealMsglist(false);
		IMSUtils.dealMsglistOuttime();
	}
}
