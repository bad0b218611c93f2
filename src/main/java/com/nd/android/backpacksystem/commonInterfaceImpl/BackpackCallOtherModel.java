/*
 * Wraps calls from the backpack into the chat, weibo, task, contact and main modules. Each method
 * fills a BaseCommonStruct, passes it to CommonInterfaceManager.INSTANCE.CommonInterfaceID with a
 * module id and request id, and then reads any answer back from the same struct, in iPara or obj2.
 * A non-OK code is logged under BACKPACK_CALL_TAG and turned into a default: 0, an ErpGrowUpInfo
 * with 0 points and coins, or a fresh empty list. Callers therefore never get null and never see
 * the error code.
 */
package com.nd.android.backpacksystem.commonInterfaceImpl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.data.BaseItemProperty;
import com.nd.android.backpacksystem.data.ErpGrowUpInfo;
import com.nd.android.backpacksystem.data.MyItems;
import com.nd.android.u.cloud.bean.OapScore;
import com.nd.android.u.cloud.bean.OapUserSimple;

import java.util.ArrayList;
import java.util.List;

/**
 * 背包模块对其他模块的调用
 */
public final class BackpackCallOtherModel {

	public static final String BACKPACK_CALL_TAG = "BackpackCallOtherModel";

	private BackpackCallOtherModel() {
	}

	/**
	 * 设置微博附带送花(红玫瑰)数量
	 */
	public static void setRedRoseAmount(int amount) {
		BaseCommonStruct msg = new BaseCommonStruct();
		// The count goes in iPara; a failed call is only logged.
		msg.iPara = amount;
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_FLOWER_SET_FLOWER_NUM_30003, msg);
		if (ret != CIConst.COM_RET_OK) {
			Log.e(BACKPACK_CALL_TAG, "setRedRoseAmount:" + ret);
		}
	}

	/**
	 * 礼物消息的未读数，不在最近联系人中时为0
	 */
	public static int getUnreadGiftMsgAmount() {
		BaseCommonStruct msg = new BaseCommonStruct();
		// iPara and sPara identify the app whose messages are counted, and iPara also carries the
		// count back.
		msg.iPara = com.nd.android.u.Configuration.TASKAPPID;
		msg.sPara = com.nd.android.u.Configuration.PRESEND_CODE;
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_GET_UNREAD_APP_MESSAGE_20071, msg);
		if (ret != CIConst.COM_RET_OK) {
			Log.e(BACKPACK_CALL_TAG, "getUnreadGiftMsgAmount:" + ret);
			return 0;
		}
		// A negative count from the chat module becomes 0: for example -1 gives 0, and 3 stays 3.
		return Math.max(msg.iPara, 0);
	}

	/**
	 * 当前用户的积分(经验)和金币，取自任务模块的积分信息；失败时都为0
	 */
	public static ErpGrowUpInfo getErpGroupUpInfo(Context context) {
		ErpGrowUpInfo info = new ErpGrowUpInfo();
		BaseCommonStruct msg = new BaseCommonStruct();
		msg.lPara = ApplicationVariable.INSTANCE.getOapUid();
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.TASK_MODELID, CIConst.TASK_GET_SCORE_INFO_81004, msg);
		// The instanceof check also rejects a null obj2, so an OK code without a score still gives
		// the zeroed info.
		if (ret == CIConst.COM_RET_OK && msg.obj2 instanceof OapScore) {
			OapScore score = (OapScore) msg.obj2;
			info.mAvailableJF = score.getTotalexp();
			info.mNdCoin = score.getTotalmoney();
		} else {
			Log.e(BACKPACK_CALL_TAG, "getErpGroupUpInfo:" + ret);
		}
		return info;
	}

	/**
	 * 当前用户同部门的人
	 */
	@SuppressWarnings("unchecked")
	public static List<OapUserSimple> getDepartmentUserSimpleList() {
		BaseCommonStruct msg = new BaseCommonStruct();
		// lPara is set to 0 explicitly before the request.
		msg.lPara = 0;
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, CIConst.CONTACT_GET_DEPART_USERS2_10319, msg);
		if (ret == CIConst.COM_RET_OK && msg.obj2 instanceof List<?>) {
			// The contact module's list is returned as it is, without copying here.
			return (List<OapUserSimple>) msg.obj2;
		}
		Log.e(BACKPACK_CALL_TAG, "getDepartmentUserSimpleList:" + ret);
		return new ArrayList<OapUserSimple>();
	}

	/**
	 * 当前用户的好友
	 */
	@SuppressWarnings("unchecked")
	public static List<OapUserSimple> getFriendUserSimpleList() {
		BaseCommonStruct msg = new BaseCommonStruct();
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, CIConst.CONTACT_GET_USER_FRIEND_LIST_10023, msg);
		if (ret == CIConst.COM_RET_OK && msg.obj2 instanceof List<?>) {
			return (List<OapUserSimple>) msg.obj2;
		}
		Log.e(BACKPACK_CALL_TAG, "getFriendUserSimpleList:" + ret);
		return new ArrayList<OapUserSimple>();
	}

	/**
	 * 按uid取用户的名字、签名和头像；取不到时为空列表
	 */
	@SuppressWarnings("unchecked")
	public static List<OapUserSimple> getUserSimpleList(List<Long> uids) {
		// The request list holds placeholder users with only fid filled in, one per uid in the
		// caller's order; a null uids throws here, before any call is made.
		ArrayList<OapUserSimple> users = new ArrayList<OapUserSimple>();
		for (Long uid : uids) {
			OapUserSimple user = new OapUserSimple();
			user.fid = uid;
			users.add(user);
		}
		BaseCommonStruct msg = new BaseCommonStruct();
		msg.obj1 = users;
		int ret;
		try {
			// A RuntimeException from the call is turned into -1, so it ends as an empty list like
			// any other failure.
			ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, CIConst.CONTACT_GET_USERS_NAME_SIGN_10021, msg);
		} catch (RuntimeException e) {
			// the contact module throws for a uid it has not cached
			ret = -1;
		}
		// Success is checked as a return of 0.
		if (ret == 0 && msg.obj2 instanceof List<?>) {
			return (List<OapUserSimple>) msg.obj2;
		}
		Log.e(BACKPACK_CALL_TAG, "getUserSimpleList:" + ret);
		return new ArrayList<OapUserSimple>();
	}

	/**
	 * 答谢送礼人：打开与他的对话，带上答谢的快捷回复
	 */
	public static void toFlowerThankActivity(Activity activity, OapUserSimple user, BaseItemProperty item) {
		BaseCommonStruct msg = new BaseCommonStruct();
		msg.obj1 = activity;
		msg.lPara = user.fid;
		msg.iPara = 0;
		// obj2 is a one-element array holding the thanks text, built from bp_thanks_for_gift with
		// the item's name.
		msg.obj2 = new String[] { activity.getString(R.string.bp_thanks_for_gift, item.getName()) };
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_TO_CHAT_ACTIVITY_22060, msg);
		if (ret != CIConst.COM_RET_OK) {
			Log.e(BACKPACK_CALL_TAG, "toFlowerThankActivity:" + ret);
		}
	}

	/**
	 * 用鲜花：进入送花任务界面
	 */
	public static void toFlowerTaskActivity(Activity activity, MyItems item) {
		BaseCommonStruct msg = new BaseCommonStruct();
		msg.obj1 = activity;
		// Item id in lPara and amount in iPara.
		msg.lPara = item.getItemId();
		msg.iPara = item.getAmount();
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID, CIConst.MAIN_TO_FLOWER_TASK_90006, msg);
		if (ret != CIConst.COM_RET_OK) {
			Log.e(BACKPACK_CALL_TAG, "toFlowerTaskActivity:" + ret);
		}
	}

	/**
	 * 用抽奖券：带上券的类型和张数进入抽奖界面
	 */
	public static void toLotMainActivity(Activity activity, MyItems item) {
		BaseCommonStruct msg = new BaseCommonStruct();
		msg.obj1 = activity;
		// Ticket type in iPara and amount in lPara, the other way round from toFlowerTaskActivity;
		// bPara is always true here.
		msg.iPara = item.getItemTypeId();
		msg.bPara = true;
		msg.lPara = item.getAmount();
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.TASK_MODELID, CIConst.TASK_TO_LOT_MAIN_80002, msg);
		if (ret != CIConst.COM_RET_OK) {
			Log.e(BACKPACK_CALL_TAG, "toLotMainActivity:" + ret);
		}
	}
}
