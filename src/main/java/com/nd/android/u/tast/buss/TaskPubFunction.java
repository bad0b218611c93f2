/*
 * Static helpers for the task module: map a 1-based prize rank to its name, ask the main module
 * for a fresh session id after relogin, and format a date as year-month-day. The rank names are
 * read from a string-array resource when the class is first initialised, so the application
 * context must already be available.
 */
package com.nd.android.u.tast.buss;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.nd.android.u.tasklib.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能描述：任务公共方法
 */
public final class TaskPubFunction {
	private final static String TAG = "TaskPubFunction";
	
	/** 奖励等级名称数组 (请不要从外部调用该变量) */
	protected static String[] priseLevelNames = ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.priselevel);
	
	private TaskPubFunction() {
	}
	
	/** 获取奖励等级名称 */
	public static String getLotRankString(int iRank) {
		String sTemp = "";
		// Ranks 1 to 10 map to indices 0 to 9, so the table needs at least ten names; a missing or
		// shorter array gives an empty string for every rank.
		if(priseLevelNames == null || priseLevelNames.length < 10){
			return sTemp;
		}
		// Shift to a 0-based index: rank 1 reads index 0 and rank 10 reads index 9, while rank 0
		// or 11 falls outside and gives an empty string.
		iRank -= 1;
		if ((iRank >= 0) && (iRank <= 9)) {
			sTemp = priseLevelNames[iRank];
		}else{
			sTemp = "";
		}
		return sTemp;
	}
	
	public static String reLoginGetSid(){
		String newUapSid = "";
		BaseCommonStruct msg = new BaseCommonStruct();
		// The new id comes back in msg.obj2; a non-OK result or a non-String value leaves the
		// empty string, which every caller in these files treats as a failed relogin.
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID, CIConst.MAIN_ON_GET_RELOGINSID_91002, msg);
		if(ret == CIConst.COM_RET_OK && msg.obj2 instanceof String){
			newUapSid = (String)msg.obj2;
		}
		return newUapSid;
	}
	
	public static String DateFormat(Date date)
	{
		// A new formatter is built on each call because SimpleDateFormat keeps internal state and
		// is not safe to share between threads.
		SimpleDateFormat dateSDF = new SimpleDateFormat("yyyy-MM-dd");
		return dateSDF.format(date);
	}
}
