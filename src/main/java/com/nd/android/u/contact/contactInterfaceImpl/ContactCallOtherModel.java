/*
 * Forwards calls from the contact module to other app modules (album, HR, main screen, weibo,
 * chat, backpack and contact) through CommonInterfaceManager.INSTANCE.CommonInterfaceID, which
 * addresses a target by a module id and a numbered function id from CIConst. Most methods fill a
 * new BaseCommonStruct with arguments in its generic slots (lPara, iPara, sPara, bPara, obj1),
 * dispatch it, and read any result back from obj2 or bPara. A nonzero return code means failure
 * and is usually written to the log under CONTACT_CALL_TAG or handed to showError. The nested
 * classes only group the weibo, chat and organization calls and share no state beyond that tag.
 */
package com.nd.android.u.contact.contactInterfaceImpl;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.commonInterface.weibo.CommonFriendInfo;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.OapUserSimple;
import com.nd.android.u.cloud.bean.RankInfo;
import com.nd.android.u.cloud.view.widge.waterfall.FlowTag;
import com.nd.android.u.contact.business.OapDepartManager;
import com.nd.android.u.contact.cache.UserCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 调用别的模块接口的公共类
 */
public class ContactCallOtherModel {
	/**
	 * Log tag for every error line this class writes when a dispatched call returns a nonzero
	 * code.
	 */
	public final static String CONTACT_CALL_TAG = "ContactCallOtherModel";
	
	/**
	 * Private so the class cannot be instantiated; all of its members, including the nested
	 * classes' members, are used statically.
	 */
	private ContactCallOtherModel(){}
	
	/**
	 * Puts the group id in lPara and the caller's context in obj1; a failure is only logged, so
	 * the caller cannot tell whether the album screen opened.
	 */
	public static void toGroupAlbumActivity(Context mContext,long gid){
		BaseCommonStruct msg = new BaseCommonStruct();
		msg.lPara = gid;
		msg.obj1 = mContext;
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.ALBUM_MODELID, CIConst.ALBUM_ACTIVITY_TO_GROUPBROWSER_72001, msg);
		if(0 != ret){
			Log.e(CONTACT_CALL_TAG, "toGroupAlbumActivity:"+ret);
		}
	}
	
	public static void toHRMainActivty(Context mContext){
		BaseCommonStruct msg = new BaseCommonStruct();
		msg.obj1 = mContext;
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.HRSR_MODELID, CIConst.HRSR_GOTO_HR_MAINFRAME_62001, msg);
		if(0 != ret){
			Log.e(CONTACT_CALL_TAG, "toHRMainActivty:"+ret);
		}
	}
	
	/**
	 * Puts the application context in obj1 rather than the activity itself, so the target module
	 * does not hold the activity that is finished below.
	 */
	public static void toMainFrameActivty(Activity activity){
		BaseCommonStruct msg = new BaseCommonStruct();
		msg.obj1 = activity.getApplicationContext();;
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID, CIConst.MAIN_ACTIVITY_TO_MAIN_92002, msg);
		if(0 != ret){
			Log.e(CONTACT_CALL_TAG, "toMainFrameActivty:"+ret);
		}
		// Runs whether or not the dispatch succeeded, so the current activity closes even when the
		// main screen could not be reached.
		activity.finish();
	}
	
	public static class WeiboEntry{
		/**
		 * Unlike the logging methods around it, reports a failure through msg.showError and
		 * returns false; it returns true only for return code 0.
		 */
		public static boolean deleteFriend(long fid){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.lPara = fid;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_REL_DEL_FOLLOW_31002, msg);
			if(ret != 0){
				msg.showError(ret, "deleteFriend");
				return false;
			}
			return true;
		}
		
		public static void toTweetProfileActivity(Context mContext,long fid){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.lPara = fid;
			msg.obj1 = mContext;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_ACTIVITY_TO_PROFILE_32101, msg);
			if(ret != 0){
				Log.e(CONTACT_CALL_TAG, "toTweetProfileActivity:"+ret);
			}
		}
		
		/**
		 * Passes a two-element int array in obj1 and reads the list back from obj2 even after a
		 * nonzero return code, so the caller gets whatever obj2 holds then.
		 */
		public static ArrayList<CommonFriendInfo> getWeiboCommonFriend(){
			BaseCommonStruct msg = new BaseCommonStruct();
			int[] iObj = {20,0};
			msg.obj1 = iObj;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_REL_GET_COMMONFRIEND_31003, msg);
			if (ret != 0) {
				Log.e(CONTACT_CALL_TAG, "getWeiboCommonFriend:" + ret);
			}
			return (ArrayList<CommonFriendInfo>)msg.obj2;
		}
		
		/**
		 * bPara is read regardless of the return code, so after a failed call the result is
		 * whatever bPara holds at that point.
		 */
		public static boolean NdWeiboManagerCheckUidIsMyFolling(long fid){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.lPara = fid;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_REL_CHECK_IS_FOLLOWING_31004, msg);
			if (ret != 0) {
				Log.e(CONTACT_CALL_TAG, "NdWeiboManagerCheckUidIsMyFolling:" + ret);
			}
			return msg.bPara;
		}
		
		/**
		 * Returns the raw return code, where 0 means the follow request was dispatched
		 * successfully.
		 */
		public static int WeiboAddFollow(long fid){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.lPara = fid;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_REL_ADD_FOLLOW_31001, msg);
			if (ret != 0) {
				Log.e(CONTACT_CALL_TAG, "WeiboAddFollow:" + ret);
			}
			return ret;
		}
		
		/**
		 * The four int arguments travel in obj1 in the fixed order history, gender, pageSize,
		 * rankMin, and the department id goes in lPara; for example getFlowerRank(1, 5, 0, 20, 0)
		 * sends obj1 = {1, 0, 20, 0} and lPara = 5. The receiver depends on this order.
		 */
		public static ArrayList<RankInfo> getFlowerRank(int history,long departId,int gender,int pageSize,int rankMin){
			BaseCommonStruct msg = new BaseCommonStruct();
			int[] paramArray = {history,gender,pageSize,rankMin};
			msg.obj1 = paramArray;
			msg.lPara = departId;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_FLOWER_GET_FLOWERRANK_31101, msg);
			if(0 != ret) {
				Log.e(CONTACT_CALL_TAG, "getFlowerRank:" + ret);
			}
			return (ArrayList<RankInfo>)msg.obj2;
		}
		
		/**
		 * Sends no arguments and casts obj2 to a list of lists of ids even when the call failed.
		 */
		public static List<List<Long>> toWeiboGetRankAdData(){
			BaseCommonStruct msg = new BaseCommonStruct();
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_FLOWER_GET_ADRANK_31104, msg);
			if(0 != ret) {
				Log.e(CONTACT_CALL_TAG, "toWeiboGetRankAdData:" + ret);
			}
			return (List<List<Long>>)msg.obj2;
		}
		
		/**
		 * Only the uid in lPara is sent to the weibo module.
		 */
		public static void weiboDelLocalFollow(long uid,int index){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.lPara = uid;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_REL_DEL_LOCAL_FOLLOW_31005, msg);
			if(0 != ret) {
				Log.e(CONTACT_CALL_TAG, "weiboDelLocalFollow:" + ret);
			}
		}
	}
	
	//======chat界面跳==============
	public static class ChatEntry{
		/**
		 * Converts the contact-side type code into the code the chat module expects: -99 becomes
		 * 0, 0 becomes 1, 1 becomes 3, 2 becomes 4 and 3 becomes 2. Any other value keeps -1 and
		 * is still dispatched; for example type 1 with gUid 42 sends iPara 3 and lPara 42.
		 */
		public static void toChatActivity(Context mContext,int type,long gUid){
			BaseCommonStruct msg = new BaseCommonStruct();
			int iType= -1;
			switch (type){
			case -99:
				iType = 0;
				break;
			case 0:
				iType = 1;
				break;
			case 1:
				iType = 3;
				break;
			case 2:
				iType = 4;
				break;
			case 3:
				iType = 2;
				break;
			default:
				break;
			}
			msg.iPara = iType;
			msg.lPara = gUid;
			msg.obj1 = mContext;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_TO_CHAT_ACTIVITY_22060, msg);
			if(0 != ret){
				Log.e(CONTACT_CALL_TAG, "toChatActivity:"+ret);
			}
		}
		
		/**
		 * The group id goes in lPara and the context in obj1.
		 */
		public static void deleteChatHis(Context context,long gid){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.lPara = gid;
			msg.obj1 = context;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_GROUP_DELETE_HISTORY_20005, msg);
			if (0 != ret) {
				Log.e(CONTACT_CALL_TAG, "deleteChatHis:"+ret);
			}
		}
		
		/**
		 * Maps type 3 to 2 and type 0 to 1, leaving -1 for any other value. On success returns the
		 * String the chat module placed in obj2; on failure logs and returns null.
		 */
		public static String ImsSendGroupCommandQuitGroup(int type,long gid){
			BaseCommonStruct msg = new BaseCommonStruct();
			int iType = -1;
			switch (type){
			case 3:
				iType = 2;
				break;
			case 0:
				iType = 1;
				break;
			default:
				break;
			}
			msg.iPara = iType;
			msg.lPara = gid;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_GROUP_QUIT_20008, msg);
			if (0 == ret) {
				return (String)msg.obj2;
			}else{
				Log.e(CONTACT_CALL_TAG, "ImsSendGroupCommandQuitGroup:"+ret);
			}
			return null;
		}
		
		/**
		 * Shares function id 20010 with groupLoginManagerLoginFixGroup; bPara set to true is what
		 * selects the initial-login variant here.
		 */
		public static void groupLoginManagerLoginInitFixGroup(String groupKey,int groupType){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.iPara = groupType;
			msg.sPara = groupKey;
			msg.bPara = true;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_GROUP_LOGIN_20010, msg);
			if(0 != ret){
				Log.e(CONTACT_CALL_TAG, "groupLoginManagerLoginInitFixGroup:"+ret);
			}
		}
		
		/**
		 * Same call as groupLoginManagerLoginInitFixGroup but with bPara false, selecting the
		 * ordinary login rather than the initial one.
		 */
		public static void groupLoginManagerLoginFixGroup(String groupKey,int groupType){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.iPara = groupType;
			msg.sPara = groupKey;
			msg.bPara = false;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_GROUP_LOGIN_20010, msg);
			if(0 != ret){
				Log.e(CONTACT_CALL_TAG, "groupLoginManagerLoginFixGroup:"+ret);
			}
		}
		
		/**
		 * Group type in iPara and group key in sPara; nothing is read back.
		 */
		public static void GroupLoginManagerMASK2ReceiveLogRecGroup(String groupKey,int groupType){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.iPara = groupType;
			msg.sPara = groupKey;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_GROUP_MASK_TO_RECEIVE_20017, msg);
			if(0 != ret){
				Log.e(CONTACT_CALL_TAG, "GroupLoginManagerMASK2ReceiveLogRecGroup:"+ret);
			}
		}
		
		/**
		 * Uses function id 20011 with bPara false; groupLoginManagerLoginInitAllGroups sends the
		 * same id with bPara true.
		 */
		public static void GroupLoginManagerLoginAllGroups(){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.bPara = false;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_GROUP_LOGIN_ALL_20011, msg);
			if(0 != ret){
				Log.e(CONTACT_CALL_TAG, "GroupLoginManagerLoginAllGroups:"+ret);
			}
		}
		
		public static void groupLoginManagerLoginInitAllGroups(){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.bPara = true;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_GROUP_LOGIN_ALL_20011, msg);
			if(0 != ret){
				Log.e(CONTACT_CALL_TAG, "groupLoginManagerLoginInitAllGroups:"+ret);
			}
		}
		
		/**
		 * The isClear flag is forwarded unchanged in bPara alongside the group key and type.
		 */
		public static void GroupLoginManagerLogoutFixGroup(String groupKey,int groupType,boolean isClear){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.iPara = groupType;
			msg.sPara = groupKey;
			msg.bPara = isClear;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_GROUP_LOGOUT_FIX_20012, msg);
			if(0 != ret){
				Log.e(CONTACT_CALL_TAG, "GroupLoginManagerLogoutFixGroup:"+ret);
			}
		}
		
		/**
		 * Only the key in sPara is sent.
		 */
		public static void removeFeedbackKey(String mKey){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.sPara = mKey;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_GROUP_REMOVE_FEEDBACK_KEY_20018, msg);
			if(0 != ret){
				Log.e(CONTACT_CALL_TAG, "removeFeedbackKey:"+ret);
			}
		}
		
		/**
		 * Passes null instead of a struct because this call carries no arguments.
		 */
		public static void ImsSendCommandSendDoReconnectLogin(){
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_RECONNECT_20061, null);
			if(0 != ret){
				Log.e(CONTACT_CALL_TAG, "ImsSendCommandSendDoReconnectLogin:"+ret);
			}
		}
		
		/**
		 * The friend id goes in lPara and the accompanying comment text in sPara.
		 */
		public static void CallPlatformIImpl_s_wy_msg(long fid,String comment){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.lPara = fid;
			msg.sPara = comment;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_ADD_FRIEND_20062, msg);
			if(0 != ret){
				Log.e(CONTACT_CALL_TAG, "CallPlatformIImpl_s_wy_msg:"+ret);
			}
		}
		
		/**
		 * Group id in lPara and the request message in sPara.
		 */
		public static void ImsSendGroupCommandAddGroupRequest(long gid,String message){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.lPara = gid;
			msg.sPara = message;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_GROUP_REQUEST_JOIN_20004, msg);
			if(0 != ret){
				Log.e(CONTACT_CALL_TAG, "ImsSendGroupCommandAddGroupRequest:"+ret);
			}
		}
		
		/**
		 * On success returns the String from obj2, otherwise logs and returns null.
		 */
		public static String ImsSendGroupCommandDimssGroup(long gid){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.lPara = gid;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_GROUP_DISMISS_20009, msg);
			if(0 == ret){
				return (String)msg.obj2;
			}else{
				Log.e(CONTACT_CALL_TAG, "ImsSendGroupCommandDimssGroup:"+ret);
			}
			return null;
		}
		
		/**
		 * Group type in iPara, target user id in lPara, group key in sPara; returns obj2 as a
		 * String only when the call succeeds.
		 */
		public static String ImsSendTransferGroup(String groupKey,int groupType,long uid){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.iPara = groupType;
			msg.lPara = uid;
			msg.sPara = groupKey;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_GROUP_TRANSFER_20003, msg);
			if (0 == ret) {
				return (String)msg.obj2;
			}else{
				Log.e(CONTACT_CALL_TAG, "ImsSendTransferGroup:"+ret);
			}
			return null;
		}
		
		/**
		 * The member id is sent as a decimal string in sPara, so uid 1001 becomes "1001";
		 * deleteGroupMember sends the same function id but also returns obj2.
		 */
		public static void ImsSendGroupCommandSendDeleteGroupMemeber(long gid, long uid){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.lPara = gid;
			msg.sPara = String.valueOf(uid);
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_GROUP_DELETE_MEMBER_20007, msg);
			if (0 != ret) {
				Log.e(CONTACT_CALL_TAG, "ImsSendGroupCommandSendDeleteGroupMemeber:"+ret);
			}
		}
		
		/**
		 * The new join permission goes in iPara and the group id in lPara.
		 */
		public static void ImsSendGroupCommandSendModifyJoinperm(long gid,int joinPerm){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.iPara = joinPerm;
			msg.lPara = gid;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_GROUP_MODIFY_PERMISSION_20013, msg);
			if (0 != ret) {
				Log.e(CONTACT_CALL_TAG, "ImsSendGroupCommandSendModifyJoinperm:"+ret);
			}
		}
		
		/**
		 * The array of user ids travels in obj1; returns the String in obj2 on success and null
		 * after logging on failure.
		 */
		public static String ImsGroupAddMember(int groupType,String groupKey,long []users){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.iPara = groupType;
			msg.sPara = groupKey;
			msg.obj1 = users;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_GROUP_ADD_MEMBER_20006, msg);
			if(0 == ret){
				return (String)msg.obj2;
			}else{
				Log.e(CONTACT_CALL_TAG, "ImsGroupAddMember:"+ret);
			}
			return null;
		}
		
		/**
		 * The creator id goes in lPara, the category in iPara and the group id as a string in
		 * sPara, for example gid 7 becomes "7".
		 */
		public static void toChatFileListActivity(Context mContext, long creatorid, int category, long gid){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.iPara = category;
			msg.lPara = creatorid;
			msg.sPara = String.valueOf(gid);
			msg.obj1 = mContext;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_GROUP_SHARE_22016, msg);
			if (0 != ret) {
				Log.e(CONTACT_CALL_TAG, "toChatFileListActivity:" + ret);
			}
		}
		
		/**
		 * Same function id and argument layout as ImsSendGroupCommandSendDeleteGroupMemeber, but
		 * returns the String from obj2 on success and null on failure.
		 */
		public static String deleteGroupMember(long gid,long fid){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.lPara = gid;
			msg.sPara = String.valueOf(fid);
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_GROUP_DELETE_MEMBER_20007, msg);
			if (0 == ret) {
				return (String)msg.obj2;
			}else{
				Log.e(CONTACT_CALL_TAG, "deleteGroupMember:"+ret);
			}
			return null;
		}
		
		/**
		 * The return code is ignored here, so a failure is neither logged nor reported.
		 */
		public static void getNewPspGroup(){
			BaseCommonStruct msg = new BaseCommonStruct();
			CommonInterfaceManager.INSTANCE.CommonInterfaceID(
					CIConst.CHAT_MODELID, CIConst.CHAT_GET_PSP_21073, msg);
		}
		
		/**
		 * Returns the Fragment from obj2 only when the call returns 0; any other code yields null
		 * without a log line.
		 */
		public static Fragment getPspFragmentView(){
			BaseCommonStruct msg = new BaseCommonStruct();
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(
					CIConst.CHAT_MODELID, CIConst.CHAT_GET_PSP_VIEW_20072, msg);
			if (ret == 0) {
				return (Fragment) msg.obj2;
			}
			return null;
		}
		
		/**
		 * Group id in lPara and the new introduction in sPara; returns obj2 as a String on
		 * success, else null.
		 */
		public static String ImsSendModifyIntroduction(long gid,String introduceStr){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.lPara = gid;
			msg.sPara = introduceStr;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_GROUP_MODIFY_INTRODUCE_20014, msg);
			if (0 == ret) {
				return (String)msg.obj2;
			}else{
				Log.e(CONTACT_CALL_TAG, "ImsSendModifyIntroduction:"+ret);
			}
			return null;
		}
		
		/**
		 * Group id in lPara, group type in iPara and notice text in sPara; returns obj2 on
		 * success, else null after logging.
		 */
		public static String ImsSendModifyGroupNotice(long gid, int groupType,String noticeStr){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.lPara = gid;
			msg.sPara = noticeStr;
			msg.iPara = groupType;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_GROUP_MODIFY_NOTICE_20015, msg);
			if (0 == ret) {
				return (String)msg.obj2;
			}else{
				Log.e(CONTACT_CALL_TAG, "ImsSendModifyGroupNotice:"+ret);
			}
			return null;
		}
		
		/**
		 * The whole message string is passed in sPara; nothing is read back.
		 */
		public static void chatDipatchMessage(String str){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.sPara =  str;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_SEND_BIRTHDAY_REMAIN_MESSAGE_20067, msg);
			if(0 != ret){
				Log.e(CONTACT_CALL_TAG, "chatDipatchMessage:"+ret);
			}
		}
	}
	
	/**
	 * Here obj2 carries an input, the target user, rather than a result; the activity goes in
	 * obj1, the item id in lPara and the count in iPara.
	 */
	static public void toBackpackSendFlower(Activity aty,OapUserSimple userSimple, long itemId,int sendCount){
		BaseCommonStruct msg = new BaseCommonStruct();
		msg.obj1 = aty;
		msg.obj2 = userSimple;
		msg.lPara = itemId;
		msg.iPara = sendCount;
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.BACKPACK_MODELID, CIConst.BACKPACK_OPEN_DLG_SEND_GIFT_WITH_MSG_112004, msg);
		if(0 != ret){
			Log.e(CONTACT_CALL_TAG, "toBackpackSendFlower:"+ret);
		}
	}
	
	/**
	 * Fetches a list of user ids from the HR module and turns up to iCount of them into FlowTag
	 * entries filled from the user cache and department data. Returns null when the id list is
	 * null or empty, even if the call succeeded.
	 */
	static public ArrayList<FlowTag> toHRGet(int iCount){
		BaseCommonStruct msg = new BaseCommonStruct();
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.HRSR_MODELID, CIConst.HRSR_GET_TEST_SCEOPE_60001, msg);
		if(0 != ret){
			Log.e(CONTACT_CALL_TAG, "toHRGet:"+ret);
		}
		ArrayList<Long> listHRTestScope = (ArrayList<Long>) msg.obj2;
		if(null != listHRTestScope && !listHRTestScope.isEmpty()){
			ArrayList<FlowTag> list = new ArrayList<FlowTag>();
			// Caps the loop at the smaller of iCount and the list size; with iCount 10 and 4 ids
			// it builds 4 tags, and with iCount 0 it returns an empty list rather than null.
			final int iMax = Math.min(iCount, listHRTestScope.size());
			for(int index = 0;index < iMax; ++index){
				FlowTag flowTag = new FlowTag();
				flowTag.uid = listHRTestScope.get(index);
				// Name comment, signature and system avatar id are copied from the cached user for
				// this id.
				OapUser user = UserCacheManager.getInstance().getUser(listHRTestScope.get(index));
				flowTag.mUserNameText = user.getComment();
				flowTag.mSignText = user.getSignature();
				flowTag.sysAvatarId = user.getSysavatar();
				
				// The department id is looked up per user and then resolved to a department name
				// for the tag.
				int deptid = OapDepartManager.getInstance().getDeptid(listHRTestScope.get(index));
				flowTag.departName = OapDepartManager.getInstance().getDepartNameByDeptId(deptid);
				list.add(flowTag);
			}
			return list;
		}
		return null;
	}
	
	public static class OrganizationEntry{
		/**
		 * The context goes in obj1 and is sent to the main module.
		 */
		public static void toPersonCircleActivity(Context context){
			BaseCommonStruct param = new BaseCommonStruct();
			param.obj1 = context;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID, CIConst.MAIN_ACTIVITY_TO_PERSONCIRCLE_ACTIVITY_92007,  param);
			if(0 != ret){
				Log.e(CONTACT_CALL_TAG, "toLoginActivity:"+ret);
			}
		}
		
		/**
		 * Same layout as toPersonCircleActivity, with a different main-module function id.
		 */
		public static void toFindFriendsActivity(Context context){
			BaseCommonStruct param = new BaseCommonStruct();
			param.obj1 = context;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID, CIConst.MAIN_ACTIVITY_TO_SEARCHFRIEND_ACTIVITY_92010,  param);
			if(0 != ret){
				Log.e(CONTACT_CALL_TAG, "toFindFriendsActivity:"+ret);
			}
		}
		
		/**
		 * Dispatches to the contact module, passes the return code to showError with the method
		 * name and returns the code unchanged.
		 */
		private static int callContactInterface(int id,BaseCommonStruct msg,String method){
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, id, msg);
			msg.showError(ret, method);
			return ret;	
		}
		
		/**
		 * Returns the raw return code from callContactInterface, where 0 means success.
		 */
		public static int deleteFriend(long fid){
			BaseCommonStruct msg = new BaseCommonStruct();
			msg.lPara = fid;
			return callContactInterface(CIConst.CONTACT_DELETE_FRIEND_11001, msg, "deleteFriend");
		}
	}
	
	/**
	 * Sends null because the call takes no arguments; a nonzero code is only logged.
	 */
	public static void LoginManagerGetBusinessInfo(){
		int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID, CIConst.MAIN_GET_CURR_USER_BUSINESS_INFO_90005, null);
		if(0 != ret){
			Log.e(CONTACT_CALL_TAG, "LoginManagerGetBusinessInfo:"+ret);
		}
	}
}
