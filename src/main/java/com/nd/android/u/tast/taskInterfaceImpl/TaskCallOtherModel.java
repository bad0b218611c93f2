/*
 * Gives the task module one static call for each service it needs from other modules. Each method
 * packs its arguments into a new BaseCommonStruct, sends it through
 * CommonInterfaceManager.INSTANCE.CommonInterfaceID with a module id and a function id, and
 * compares the return code with CIConst.COM_RET_OK. Failures are only logged under TASK_CALL_TAG.
 * The methods that return a value read it back from the same struct they sent, so the struct is
 * both request and reply.
 */
package com.nd.android.u.tast.taskInterfaceImpl;

import android.content.Context;
import android.util.Log;

import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;

/**
 * 任务模块对其他模块的调用
 */
public final class TaskCallOtherModel {

	public static final String TASK_CALL_TAG = "TaskCallOtherModel";
	
	/**
	 * The private constructor keeps this holder of static methods from being instantiated.
	 */
	private TaskCallOtherModel(){
		
	}
	
	/** 
	 * 获取用户所在部门名称
	 * @param uid 用户ID
	 * @return 部门名称，失败时返回空串
	 */
	public static String getUserDepart(long uid){
		// The department name comes back in msg.sPara. Any non-OK code maps to an empty string, so
		// callers cannot tell a failed lookup from a blank department.
		BaseCommonStruct msg =  new BaseCommonStruct();
		msg.lPara = uid;
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, CIConst.CONTACT_GET_DEPT_NAME_10301, msg);
		if(ret == CIConst.COM_RET_OK){
			return msg.sPara;
		}else{
			Log.e(TaskCallOtherModel.TASK_CALL_TAG, "getUserDepart:" + ret);
			return "";
		}
	}
	
	/**
	 * 进入发推详情页面
	 * @param context 当前context
	 * @param lUid 用户ID
	 */
	public static void toTweetProfileActivity(Context context, long lUid){
		BaseCommonStruct msg =  new BaseCommonStruct();
		// The context travels in obj1 so the receiving module has something to start its screen
		// from.
		msg.obj1 = context;
		msg.lPara = lUid;
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_ACTIVITY_TO_PROFILE_32101, msg);
		if(ret != CIConst.COM_RET_OK){
			Log.e(TaskCallOtherModel.TASK_CALL_TAG, "toTweetProfileActivity:" + ret);
		}
	}
	
	/**
	 * 跳转到添加商品界面
	 * @param context 
	 * @param prize_name 产品名字
	 * @param imgPath280 本地图片路径
	 */
	public static void toAddGoodsActivity(Context context, String prize_name, String imgPath280){
		BaseCommonStruct msg =  new BaseCommonStruct();
		msg.obj1 = context;
		msg.sPara = prize_name;
		// The prize name uses the string slot sPara, while the local image path goes in the object
		// slot obj2.
		msg.obj2 = imgPath280;
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MARKET_MODELID, CIConst.MARKET_GOTO_ADD_GOODS_ACTIVITY_102001, msg);
		if(ret != CIConst.COM_RET_OK){
			Log.e(TaskCallOtherModel.TASK_CALL_TAG, "toAddGoodsActivity:" + ret);
		}
	}
	
	/**
	 * 跳转到聊天界面
	 * @param uid
	 */
	public static void toChatActivity(Context context, long uid){
		BaseCommonStruct msg =  new BaseCommonStruct();
		msg.obj1 = context;
		msg.lPara = uid;
		// iPara 0 selects this variant of the chat function. openConversationByUser sends the same
		// function id with iPara 1, and the two methods differ only in that flag.
		msg.iPara = 0;
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_TO_CHAT_ACTIVITY_22060, msg);
		if(ret != CIConst.COM_RET_OK){
			Log.e(TaskCallOtherModel.TASK_CALL_TAG, "toChatActivity:" + ret);
		}
	}
	
	/**
	 * 根据要发送UID，打开对话界面
	 * @param context
	 * @param lUid
	 */
	public static void openConversationByUser(Context context, long lUid){
		BaseCommonStruct msg =  new BaseCommonStruct();
		msg.obj1 = context;
		msg.lPara = lUid;
		msg.iPara = 1;
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_TO_CHAT_ACTIVITY_22060, msg);
		if(ret != CIConst.COM_RET_OK){
			Log.e(TaskCallOtherModel.TASK_CALL_TAG, "openConversationByUser:" + ret);
		}
	}
	
	/** 获取用户系统头像
	 * @param uid 需要获取的用户ID
	 * @return iPara 用户ID对应的头像ID
	 */
	public static int toContactGetSysAvatarID(long uid){
		BaseCommonStruct msg =  new BaseCommonStruct();
		msg.lPara = uid;
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, CIConst.CONTACT_GET_SYSAVATAR_ID_10002, msg);
		// Unlike getUserDepart, a failure does not change what is returned: msg.iPara is returned
		// whatever code came back.
		if(ret != CIConst.COM_RET_OK){
			Log.e(TaskCallOtherModel.TASK_CALL_TAG, "toContactGetSysAvatarID:" + ret);
		}
		return msg.iPara;
	}
	
	/** 送鲜花
	 * @param context
	 * @param uid 用来送花的用户uid
	 */
	public static void sendFlowers(Context context, long uid){
		BaseCommonStruct msg =  new BaseCommonStruct();
		msg.obj1 = context;
		msg.lPara = uid;
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_FLOWER_SENDFLOWER_DIALOG_30201, msg);
		if(ret != CIConst.COM_RET_OK){
			Log.e(TaskCallOtherModel.TASK_CALL_TAG, "sendFlowers:" + ret);
		}
	}
	
	/** 发送ack
	 * @param appid 关键字appid
	 * @param code 要确认的消息
	 */
	public static void ackMessage(int appid, String code){
		BaseCommonStruct msg =  new BaseCommonStruct();
		// The message code travels as an Object in obj1 and the app id in iPara.
		msg.obj1 = code;
		msg.iPara= appid;
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_ACK_MESSAGE_20066, msg);
		if(ret != CIConst.COM_RET_OK){
			Log.e(TaskCallOtherModel.TASK_CALL_TAG, "ackMessage:" + ret);
		}
	}
	
	/**
	 * 获取当前用户指定类型的抽奖可用数量
	 * @param type 类型
	 * @return 可用数量
	 */
	public static int getLotteryCount(int type){
		BaseCommonStruct msg =  new BaseCommonStruct();
		// iPara carries the type in and the count back out. It is returned even when the call
		// fails, so on failure the caller gets whatever iPara holds at that point.
		msg.iPara = type;
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_FLOWER_GET_COUNT_BY_TYPE_30004, msg);
		if(ret != CIConst.COM_RET_OK){
			Log.e(TaskCallOtherModel.TASK_CALL_TAG, "ackMessage:" + ret);
		}
		return msg.iPara;
	}
	
}
