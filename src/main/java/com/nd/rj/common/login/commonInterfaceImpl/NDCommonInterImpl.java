/*
 * Dispatches common-interface messages by id to login-module operations and reports each outcome
 * as a CIConst result code. One message saves a UserInfo passed in obj1 through OperUserInfo, and
 * another places the last logged-in user in obj2, using iPara to pick the NdLoginplatform
 * instance.
 */
package com.nd.rj.common.login.commonInterfaceImpl;

import com.common.ApplicationVariable;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.ICommonInterObserver;
import com.nd.rj.common.login.NdLoginplatform;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.entity.UserInfo;

public class NDCommonInterImpl implements ICommonInterObserver {

	@Override
	public int onCommonInterModelProc(int iMsg, BaseCommonStruct cmnStruct) {
		int ireturn;
		switch (iMsg) {
		case CIConst.NDCOMMON_SAVE_USERINFO_40001:// 设置用户信息
			if (cmnStruct.obj1 != null && cmnStruct.obj1 instanceof UserInfo) {
				UserInfo userinfo = (UserInfo) cmnStruct.obj1;
				// A SetUserInfo result of 0 is the only case mapped to COM_RET_OK; any other value
				// becomes COM_RET_ERROR.
				int iret = OperUserInfo.getInstance().SetUserInfo(userinfo);
				if (iret == 0) {
					ireturn = CIConst.COM_RET_OK;
				} else {
					ireturn = CIConst.COM_RET_ERROR;
				}
			} else {
				ireturn = CIConst.COM_RET_PARA_ERROR;
			}
			break;
		case CIConst.NDCOMMON_GET_LAST_LOGIN_USER_40002:// 获取最后登录的用户信息
			// The result goes back to the caller through obj2 of the same struct, and OK is
			// reported for whatever value getLastUserInfo returns.
			cmnStruct.obj2 = NdLoginplatform.getInstance(cmnStruct.iPara).getLastUserInfo(
					ApplicationVariable.INSTANCE.applicationContext);
			ireturn = CIConst.COM_RET_OK;
			break;
		default:
			ireturn = CIConst.COM_RET_NO_ID_DIFINE;
			break;
		}

		return ireturn;
	}

}
