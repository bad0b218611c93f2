/*
 * One loose value of each type plus two objects, whose meaning each request id defines.
 * IxvatraCallOtherModel, for instance, passes a Context in obj1 and reads results back from obj2.
 */
package com.common.commonInterface;

import com.nd.android.u.utils.Log;

/**
 * The parameters and results that a module request carries through CommonInterfaceManager.
 */
public class BaseCommonStruct {
	public int iPara;
	public long lPara;
	public String sPara;
	public boolean bPara;
	public Object obj1;
	public Object obj2;

	public BaseCommonStruct() {
	}

	/** Logs a request's failed return code. */
	public void showError(int ret, String where) {
		if (ret != CIConst.COM_RET_OK) {
			Log.e("CommonInterface", where + " return " + ret);
		}
	}
}
