/*
 * Routes calls from the chat module to other modules through
 * CommonInterfaceManager.INSTANCE.CommonInterfaceID, naming each target by a module id and a
 * numbered function id from CIConst. Most methods build a fresh BaseCommonStruct and put their
 * arguments into its typed slots (lPara, iPara, sPara, bPara, obj1, obj2). Right after the call
 * returns they read the result back from slots of that same struct, so the slot layout for each
 * function id is the contract with the receiving module. The nested static classes group the calls
 * by target module, and OrganizationEntry sends its contact-module calls through one private
 * helper that also reports errors. Each struct is local to its call, so calls share no state;
 * order matters only where a method does work before or after the dispatch.
 */
package com.nd.android.u.chatInterfaceImpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.common.ApplicationVariable;
import com.common.Entity.ErpInfo;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.commonInterface.IGroupReceiveSettingListener;
import com.common.commonInterface.ISendFlowerDialogListener;
import com.common.commonInterface.weibo.FlowerMessageInfo;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.manager.GroupLoginManager;
import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.cloud.cache.StatusCacheManager;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.ims.ImsSendGroupCommand;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

public class ChatCallOtherModel {
	/**
	 * Calls the module addressed by WEIBO_MODELID. Each method hands its return code to showError,
	 * labelled with the method name; addFriend and deleteFriend do so only when the call fails.
	 */
	public static class WeiboEntry {
		public static void gotoTweetProfileActivity(Context context, long uid) {
			BaseCommonStruct param = new BaseCommonStruct();
			// The uid goes in lPara and the context in obj1. Nothing is read back, so a failure is
			// visible only through showError.
			param.lPara = uid;
			param.obj1	= (Object) context;
			
			int nRet = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_ACTIVITY_TO_PROFILE_32101, param);
			
			param.showError(nRet, "gotoTweetProfileActivity");
		}

		/**
		 * Maps the return code alone to a TaskResult: COM_RET_OK gives OK, and any other code is
		 * reported and gives FAILED. No output slot is read.
		 */
		public static TaskResult addFriend(long fid) {
			BaseCommonStruct param = new BaseCommonStruct();
			param.lPara = fid;
			int nRet = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_REL_ADD_FOLLOW_31001, param);
			
			if (nRet == CIConst.COM_RET_OK) {
				return TaskResult.OK;
			}
			
			param.showError(nRet, "addFriend");
			return TaskResult.FAILED;
		}

		/**
		 * Same shape as addFriend, but with the remove-follow function id.
		 */
		public static TaskResult deleteFriend(long fid) {
			BaseCommonStruct param = new BaseCommonStruct();
			param.lPara = fid;
			int nRet = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_REL_DEL_FOLLOW_31002, param);
			
			if (nRet == CIConst.COM_RET_OK) {
				return TaskResult.OK;
			}
			
			param.showError(nRet, "deleteFriend");
			return TaskResult.FAILED;
		}

		/**
		 * The answer is read from bPara and returned whatever nRet is. After a failed call the
		 * result is whatever bPara held, not a checked answer.
		 */
		public static boolean checkUidIsMyFolling(Context pContext, long fid) {
			BaseCommonStruct param = new BaseCommonStruct();
			param.lPara = fid;
			int nRet = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_REL_CHECK_IS_FOLLOWING_31004, param);
			param.showError(nRet, "checkUidIsMyFolling");
			return param.bPara;
		}

		/**
		 * Unlike getFlowerMessage, this method casts obj2 without checking the return code or the
		 * type. A null obj2 returns null, while an object of another type throws
		 * ClassCastException here.
		 */
		public static FlowerMessageInfo getThanksFlowerMessage() {
			BaseCommonStruct param = new BaseCommonStruct();
			
			int nRet = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_FLOWER_GET_MYTHANK_MSG_31102, param);
			
			param.showError(nRet, "getThanksFlowerMessage");
			return (FlowerMessageInfo)param.obj2;
		}

		/**
		 * The listener rides in obj2 and the context in obj1. Nothing is read back, so any outcome
		 * reaches the caller only through the callback.
		 */
		public static void showSendFlowerDialog(Context activity, long uid, ISendFlowerDialogListener callback) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = uid;
			commonObj.obj1	= activity;
			commonObj.obj2	= callback;
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(
					CIConst.WEIBO_MODELID,
					CIConst.WEIBO_FLOWER_SENDFLOWER_DIALOG_30201, commonObj);
			
			commonObj.showError(ret, "showSendFlowerDialog");
		}

		public static FlowerMessageInfo getFlowerMessage(long uid) {
			BaseCommonStruct param = new BaseCommonStruct();
			param.lPara = uid;
			
			int nRet = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_FLOWER_GET_REQUEST_MSG_31103, param);
			
			param.showError(nRet, "getFlowerMessage");
			// Returns the message only when the code is COM_RET_OK and obj2 is a
			// FlowerMessageInfo. A failed code, a null obj2 or any other type gives null, so the
			// caller never sees a ClassCastException.
			return (nRet == CIConst.COM_RET_OK && param.obj2 != null && param.obj2 instanceof FlowerMessageInfo) ? (FlowerMessageInfo)param.obj2 : null;
		}
	}

	/**
	 * Calls the module addressed by MAIN_MODELID: navigation to the main screen, the
	 * recommend-screen intent and app logo display.
	 */
	public static class MainEntry {
		public static void toMainFrameActivty(Activity context) {
			BaseCommonStruct param = new BaseCommonStruct();
			// Only the application context is sent, so what the main module receives does not
			// depend on the activity that is finished two steps later.
			param.obj1 = context.getApplicationContext();
			
			
			// The return code is ignored, and no error is reported on this path.
			CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID, CIConst.MAIN_ACTIVITY_TO_MAIN_92002, param);
			
			// finish() runs after the dispatch has returned, so the calling activity closes
			// whether or not the main module handled the request.
			context.finish();
		}

		public static Intent getToRecommandActivityIntent(Context context, int appid, String permcode) {
			BaseCommonStruct param = new BaseCommonStruct();
			param.obj1	= (Object) context;
			param.iPara = appid;
			param.sPara	= permcode;
			
			int nRet = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID, CIConst.MAIN_ACTIVITY_TO_FRIENDRECOMMEND_ACTIVITY_92009, param);
			
			// The intent is returned whenever obj2 holds one, even if nRet signals failure.
			// instanceof is false for null, so an empty obj2 falls through to the error report and
			// null.
			if (param.obj2 instanceof Intent) {
				return (Intent)param.obj2;
			}
			
			param.showError(nRet, "gotoRecommandActivity");
			return null;
		}

		/**
		 * Asks the main module to show an app logo in the given view. appid, uid and appcode
		 * travel in iPara, lPara and sPara, and the ImageView travels in obj1.
		 */
		public static void display(ImageView imgAppLogoView, long uid, int appid, String appcode) {
			BaseCommonStruct param = new BaseCommonStruct();
			param.iPara = appid;
			param.lPara = uid;
			param.sPara	= appcode;
			param.obj1	= (Object) imgAppLogoView;
			
			int nRet = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID, CIConst.MAIN_SHOW_APP_IMAGE_90002, param);
			
			param.showError(nRet, "display");
		}
	}

	public static class AppEntry {
		/**
		 * Picks the target module from appid and permcode. Neither branch checks the return code
		 * or calls showError.
		 */
		public static void jumpActivity(int appid, String permcode, String bussid, Context ctx, boolean returningHome) {
			
			BaseCommonStruct param = new BaseCommonStruct();
			param.obj1 = ctx;

			// The && short-circuits, so permcode is compared only when appid equals TASKAPPID. For
			// example, TASKAPPID with any code other than LOTTERYCODE takes the else branch to the
			// contact module.
			if (appid == Configuration.TASKAPPID && Configuration.LOTTERYCODE.equals(permcode)){
				// The task module receives only the context in obj1; permcode, bussid and
				// returningHome are not sent on this branch.
				CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.TASK_MODELID, CIConst.TASK_TO_LOT_MAIN_80002, param);
			}
			else {
				// The contact-module jump gets the full request: permcode in sPara, returningHome
				// in bPara, appid in iPara and bussid in obj2, with ctx already in obj1.
				param.sPara = permcode;
				param.bPara = returningHome;
				param.iPara = appid;
				param.obj2 = bussid;
				
				CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, CIConst.CONTACT_JUMP_TO_OTHER_APP_10111, param);
			}
		}
	}

	/**
	 * Calls the module addressed by BACKPACK_MODELID.
	 */
	public static class BackpackEntry {
		public static void gotoPresentActivity(Context context) {
			BaseCommonStruct param = new BaseCommonStruct();
			param.obj1 = (Object)context;
			int nRet = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.BACKPACK_MODELID, CIConst.BACKPACK_GOTO_GIFT_BOX_ACTIVITY_112003, param);
			// The error label passed here is "gotoBackpackActivity", so logs from this method
			// carry that name.
			param.showError(nRet, "gotoBackpackActivity");
		}

		public static void notifyNewPresentMessage(String fidgivePara) {
			BaseCommonStruct param = new BaseCommonStruct();
			// The string is forwarded unchanged in sPara, and nothing is read back.
			param.sPara = fidgivePara;
			int nRet = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.BACKPACK_MODELID, CIConst.BACKPACK_GIFT_APP_MSG_112002, param);
			param.showError(nRet, "notifyNewPresentMessage");
		}
	}

	/**
	 * Wraps function ids of CONTACT_MODELID. Most methods go through callContactInterface;
	 * setFriendStatus instead talks to StatusCacheManager, and agreeToAddGroup also sends an IMS
	 * command.
	 */
	public static class OrganizationEntry {
		/**
		 * Dispatches funcId with commonObj, passes the code and methodStr to showError at once,
		 * and returns the raw code. Callers can branch on the code without reporting the error
		 * again.
		 */
		private static int callContactInterface(int funcId, BaseCommonStruct commonObj, String methodStr) {
			int nRet = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, funcId, commonObj);
			commonObj.showError(nRet, methodStr);

			return nRet;
		}

		public static int getShareFileCategory(long groupid) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = groupid;
			// iPara is not set on input, and the return code is ignored. The returned category is
			// whatever iPara holds after the call.
			callContactInterface(CIConst.CONTACT_GET_CATEGORY_BYGID_10323, commonObj, "getShareFileCategory");

			return commonObj.iPara;
		}

		/**
		 * The current setting goes in iPara, the context in obj1 and the listener in obj2. The
		 * chosen value comes back only through the listener.
		 */
		public static void showGroupMessageReceiveSettingDialog(Context activity, int receiveSet, IGroupReceiveSettingListener listener) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.iPara = receiveSet;
			commonObj.obj1 = activity;
			commonObj.obj2 = listener;
			callContactInterface(CIConst.CONTACT_SHOW_SETTING_DIALOG_10218, commonObj, "showGroupMessageReceiveSettingDialog");
		}

		/**
		 * The outcome is read from bPara without checking the return code. The same holds for
		 * delFromBlackList and checkUidIsBlackList below.
		 */
		public static boolean addToBlackList(long Uid) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = Uid;
			callContactInterface(CIConst.CONTACT_ADD_TO_BLACKLIST_11006, commonObj, "addToBlackList");

			return commonObj.bPara;
		}

		public static boolean delFromBlackList(long Uid) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = Uid;
			callContactInterface(CIConst.CONTACT_DELETE_FROM_BLACKLIST_11007, commonObj, "delFromBlackList");

			return commonObj.bPara;
		}

		public static boolean checkUidIsBlackList(long Uid) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = Uid;
			callContactInterface(CIConst.CONTACT_IS_IN_BLACKLIST_10104, commonObj, "checkUidIsBlackList");

			return commonObj.bPara;
		}

		public static void notifyGroupTransferResult(int code) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.iPara = code;
			callContactInterface(CIConst.CONTACT_TRANS_GROUP_RESULT_10201, commonObj, "notifyGroupTransferResult");
		}

		public static void notifyGroupDismissResult(String groupKey, int type) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.iPara = type;
			commonObj.sPara = groupKey;
			callContactInterface(CIConst.CONTACT_DISMISS_GROUP_RESULT_10219, commonObj, "notifyGroupDismissResult");
		}

		public static void notifyGroupQuitResult(String GroupID, int type, int code) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			// The struct has a single int slot, so type and code are packed into an int[] in that
			// order. The receiver reads them by position, so swapping them changes their meaning.
			int[] codeInfo = new int[] { type, code };
			commonObj.sPara = GroupID;
			commonObj.obj1 = codeInfo;
			callContactInterface(CIConst.CONTACT_QUIT_GROUP_BYSELF_10206, commonObj, "notifyGroupQuitResult");
		}

		/**
		 * Like notifyGroupTransferResult and the other notifyGroup*Result methods, this sends only
		 * the result code in iPara and reads nothing back.
		 */
		public static void notifyGroupAddMemberResult(int code) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.iPara = code;
			callContactInterface(CIConst.CONTACT_ADD_GROUPMEMBER_10210, commonObj, "notifyGroupAddMemberResult");
		}

		public static void notifyGroupDelMemberResult(int code) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.iPara = code;
			callContactInterface(CIConst.CONTACT_DELETE_GROUPMEMBER_10209, commonObj, "notifyGroupDelMemberResult");
		}

		public static void notifyGroupInfoModResult(int code) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.iPara = code;
			callContactInterface(CIConst.CONTACT_MOD_GROUPINFO_10213, commonObj, "notifyGroupInfoModResult");
		}

		/**
		 * The Bundle in obj2 is passed through untouched. gotoGroupManagerActivity below uses the
		 * same layout with a different function id.
		 */
		public static void gotoDiscussionManagerActivity(Context context, Bundle data) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.obj1 = context;
			commonObj.obj2 = data;
			callContactInterface(CIConst.CONTACT_TO_DISCUSSION_MANAGER_ACTIVITY_10215, commonObj, "gotoDiscussionManagerActivity");
		}

		public static void gotoGroupManagerActivity(Context context, Bundle data) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.obj1 = context;
			commonObj.obj2 = data;
			callContactInterface(CIConst.CONTACT_TO_GROUP_MANAGER_ACTIVITY_10216, commonObj, "gotoGroupManagerActivity");
		}

		/**
		 * Uses four slots at once: gid in lPara, gtype in iPara, bSelectAll in bPara and the
		 * context in obj1.
		 */
		public static void gotoSelectUserActivity(Context context, long gid, int gtype, boolean bSelectAll) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = gid;
			commonObj.iPara = gtype;
			commonObj.bPara = bSelectAll;
			commonObj.obj1 = context;
			callContactInterface(CIConst.CONTACT_TO_SELECT_USER_ACTIVITY_10217, commonObj, "gotoSelectUserActivity");
		}

		/**
		 * Pushes a profile change for uid to the contact module. The signature travels in sPara,
		 * and notifySysavaterChanged below sends the avatar id in iPara.
		 */
		public static void notifySignatureChanged(long uid, String strSignature) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = uid;
			commonObj.sPara = strSignature;
			callContactInterface(CIConst.CONTACT_MODIFY_SIGNATURE_10003, commonObj, "notifySignatureChanged");
		}

		public static void notifySysavaterChanged(long uid, int sysavater) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = uid;
			commonObj.iPara = sysavater;
			callContactInterface(CIConst.CONTACT_MODIFY_AVATAR_10004, commonObj, "notifySysavaterChanged");
		}

		/**
		 * Bypasses the contact module and updates StatusCacheManager directly, choosing the method
		 * by the bundle's int "cmd". Bundle.getInt returns 0 for a missing key, so a bundle
		 * without "cmd" takes the default branch.
		 */
		public static void setFriendStatus(Bundle data) {
			// 39 and 53 carry a list of friends, 51 a single friend.
			switch (data.getInt("cmd")) {
			case 39:
				StatusCacheManager.getInstance().setStatusListByCMD_39(data);
				break;
			case 53:
				StatusCacheManager.getInstance().setStatusListByCMD_53(data);
				break;
			default:
				StatusCacheManager.getInstance().setFriendStatus(data);
				break;
			}
		}

		public static void groupChangeInfo(String groupID, int type, String info) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			// groupID and info are packed into a two-element String[] in obj1, in that order, so
			// the receiver reads them by index.
			String[] objArray = new String[] { groupID, info };
			commonObj.obj1 = objArray;
			callContactInterface(CIConst.CONTACT_MODIFY_GROUPINFO_10202, commonObj, "groupChangeInfo");
		}

		public static String groupAuthUpdate(String GroupID, long opuid, int auth) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.iPara = auth;
			commonObj.lPara = opuid;
			commonObj.sPara = GroupID;
			String resultString = null;
			int code = callContactInterface(CIConst.CONTACT_UPDATE_GROUPAUTH_10203, commonObj, "groupAuthUpdate");
			// Only a code of exactly 0 reads obj2 as the result String. Any other code is logged
			// and null is returned.
			if (0 == code) {
				resultString = (String) commonObj.obj2;
			} else {
				com.nd.android.u.utils.Log.e("CHAT", "groupUpdateMember:" + code);
			}
			return resultString;
		}

		public static String groupUpdateMember(String GroupID, long groupuid, long opuid, int opcode, int type) {
			// The two ints and the two longs go into separate arrays because the struct has one
			// slot of each kind. For example, opcode 2 and type 1 travel as {2, 1} in obj1.
			int[] iArray = new int[] { opcode, type };
			long[] lArray = new long[] { groupuid, opuid };

			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.sPara = GroupID;
			commonObj.obj1 = iArray;
			commonObj.obj2 = lArray;
			String resultString = null;
			int code = callContactInterface(CIConst.CONTACT_UPDATE_GROUPMEMBER_10204, commonObj, "groupUpdateMember");

			// On code 0 the result is read from obj2, the same slot that carried lArray in. It
			// holds the reply only if the contact module replaced it during the call.
			if (0 == code) {
				resultString = (String) commonObj.obj2;
			} else {
				com.nd.android.u.utils.Log.e("CHAT", "groupUpdateMember:" + code);
			}
			return resultString;
		}

		public static void groupDismessed(long groupuid, int grouptype) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = groupuid;
			commonObj.iPara = grouptype;
			callContactInterface(CIConst.CONTACT_DISMISS_GROUP_10211, commonObj, "groupDismessed");
		}

		public static void groupMsgQuit(long groupuid, long userID, int groupType) {
			// If the member leaving is the logged-in user, the fixed-group login is ended first.
			// groupuid is turned into a string for GroupLoginManager, for example 1001 becomes
			// "1001". This happens before the contact module is notified.
			if (userID == ApplicationVariable.INSTANCE.getOapUid()) {
				GroupLoginManager.getInstance().logoutFixGroup(groupuid + "", groupType);
			}
			// Order matters: index 0 is the group, index 1 is the leaving user.
			long[] lParam = new long[] { groupuid, userID };
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.iPara = groupType;
			commonObj.obj1 = lParam;
			callContactInterface(CIConst.CONTACT_QUIT_GROUP_NOTSELF_10205, commonObj, "groupMsgQuit");
		}

		public static String getGroupNameByGUid(long gid, long GuID) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			// gid and GuID travel as a long[] in obj1, in that order. The name comes back in
			// sPara.
			long[] objArray = new long[] { gid, GuID };
			commonObj.obj1 = objArray;
			callContactInterface(CIConst.CONTACT_GET_GROUPNAME_BY_GUID_10303, commonObj, "getGroupNameByGUid");
			return commonObj.sPara;
		}

		public static int getReceivegroupmsg() {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			// Nothing is sent. The common receive type comes back in iPara and the return code is
			// not checked.
			callContactInterface(CIConst.CONTACT_GET_COMMON_GROUP_RCVMSG_TYPE_10304, commonObj, "getReceivegroupmsg");

			return commonObj.iPara;
		}

		public static void updateReceiveGroupMsg(int groupType, int receiveType) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.iPara = groupType;
			// receiveType is an int placed in the long slot lPara, because iPara already carries
			// groupType.
			commonObj.lPara = receiveType;
			callContactInterface(CIConst.CONTACT_UPDATE_GROUP_RCVMSG_TYPE_10315, commonObj, "updateReceiveGroupMsg");
		}

		public static String getGroupSetNameByType(int type) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.iPara = type;
			callContactInterface(CIConst.CONTACT_GET_GROUP_SETTYPE_NAME_10318, commonObj, "getGroupSetNameByType");

			return commonObj.sPara;
		}

		/**
		 * The receive type for this group comes back in iPara; the return code is not checked.
		 * getPspGroupMsgReceiveType below has the same layout with another function id.
		 */
		public static int getGroupMsgReceiveType(String GroupID) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.sPara = GroupID;
			callContactInterface(CIConst.CONTACT_GET_SPECIFY_GROUP_RCVMSG_TYPE_10305, commonObj, "getGroupMsgReceiveType");

			return commonObj.iPara;
		}

		public static int getPspGroupMsgReceiveType(String GroupID) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.sPara = GroupID;
			callContactInterface(CIConst.CONTACT_GET_PSP_GROUP_RCVMSG_TYPE_10322, commonObj, "getPspGroupMsgReceiveType");
			return commonObj.iPara;
		}

		public static int saveFixGroupMsgReceiveType(String GroupID, int iType) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.sPara = GroupID;
			commonObj.iPara = iType;
			callContactInterface(CIConst.CONTACT_SAVE_FIX_GROUP_RCVMSG_TYPE_10320, commonObj, "saveFixGroupMsgReceiveType");
			// Returns iPara after the call. This is iType unless the contact module overwrote it,
			// so callers cannot tell "unchanged" from "stored".
			return commonObj.iPara;
		}

		public static void clearFixGroupMsgReceiveType(String GroupID) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.sPara = GroupID;
			callContactInterface(CIConst.CONTACT_CLEAR_FIX_GROUP_RCVMSG_TYPE_10321, commonObj, "saveFixGroupMsgReceiveType");
		}

		public static void joinGroup(String strgroupuid, int grouptype, int groupid) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.sPara = strgroupuid;
			// grouptype and groupid are packed as {grouptype, groupid} in obj1, and the group uid
			// string goes in sPara.
			commonObj.obj1 = new int[] { grouptype, groupid };
			callContactInterface(CIConst.CONTACT_JOIN_GROUP_10207, commonObj, "joinGroup");
		}

		public static void depMemberChangeNotifi() {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			callContactInterface(CIConst.CONTACT_DEPARTMENT_MEMBER_UPDATE_10212, commonObj, "depMemberChangeNotifi");
		}

		public static boolean isGroupsExist() {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			// The answer is read from bPara without checking the return code.
			callContactInterface(CIConst.CONTACT_IS_EXIT_GROUPLIST_10306, commonObj, "isGroupsExist");
			return commonObj.bPara;
		}

		/**
		 * Triggers a contact-module action with an empty struct. clearBindUserList below works the
		 * same way, and neither reads a result.
		 */
		public static void initAllGroup() {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			callContactInterface(CIConst.CONTACT_INIT_ALL_GROUP_11009, commonObj, "initAllGroup");
		}

		public static void clearBindUserList() {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			callContactInterface(CIConst.CONTACT_CLEAR_BINDUSER_LIST_10101, commonObj, "clearBindUserList");
		}

		public static long getGroupOwnerId(int groupType, long gid) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.iPara = groupType;
			commonObj.lPara = gid;
			callContactInterface(CIConst.CONTACT_GET_GROUPCREATOR_ID_10307, commonObj, "getGroupOwnerId");
			long ownerId = 0;
			// The cast to Long is inside try. A null obj2 throws NullPointerException on unboxing,
			// and a non-Long throws ClassCastException, so both cases return 0.
			try {
				ownerId = (Long) commonObj.obj2;
			} catch (Exception e) {
				ownerId = 0;
			}
			return ownerId;
		}


		@SuppressWarnings("unchecked")
		public static ArrayList<Long> getGroupMemberIds(long gid) {
			BaseCommonStruct parent = new BaseCommonStruct();
			parent.lPara = gid;
			int ret = callContactInterface(CIConst.CONTACT_GET_GROUPMANAGER_LIST_10314, parent, "getGroupMemberIds");
			// The list is returned only on COM_RET_OK with a non-null obj2, otherwise null.
			// Because of erasure the cast checks only that obj2 is an ArrayList, not its element
			// types.
			if (ret == CIConst.COM_RET_OK && parent.obj2 != null) {
				try {
					return (ArrayList<Long>) parent.obj2;
				} catch (Exception e) {
				}
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		public static ArrayList<ChatGroup> getUserGroups() {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			callContactInterface(CIConst.CONTACT_GET_ALL_GROUPLIST_10308, commonObj, "getUserGroups");
			ArrayList<ChatGroup> userGroups = null;
			// A null obj2 casts to null without throwing, so null comes back both when no list was
			// set and when obj2 is not an ArrayList, which the catch handles.
			try {
				userGroups = (ArrayList<ChatGroup>) commonObj.obj2;
			} catch (Exception e) {
				userGroups = null;
			}
			return userGroups;
		}

		@SuppressWarnings("unchecked")
		public static List<SearchContract> searchFilterContracByKey(long uid, int pageIndex, int pageCount, String strKey,
				ArrayList<Long> arrOfFilter) {

			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.sPara = strKey;
			// pageIndex and pageCount are packed as {pageIndex, pageCount} in obj1, for example
			// page 0 of 20 is {0, 20}.
			commonObj.obj1 = new int[] { pageIndex, pageCount };
			// obj2 carries the filter list in and is read back as the result. The returned list is
			// whatever the contact module leaves in obj2 after the call.
			commonObj.obj2 = arrOfFilter;
			commonObj.lPara = uid;
			callContactInterface(CIConst.CONTACT_SEARCH_USERLIST_BY_KEY_10012, commonObj, "searchFilterContracByKey");
			List<SearchContract> searchContracs = null;
			try {
				// The cast is unchecked under erasure, so only List-ness is tested; the element
				// type is taken on trust from the contact module.
				searchContracs = (List<SearchContract>) commonObj.obj2;
			} catch (Exception e) {
				searchContracs = null;
			}
			return searchContracs;
		}
		
		public static void getOapUserInBackgroundThread(long fuid) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = fuid;
			// Only fuid is sent, and the return code is reported but not returned. The caller gets
			// no user object from this call.
			callContactInterface(CIConst.CONTACT_GET_USER_FROMSERVER_10017, commonObj, "getOapUserInBackgroundThread");
		}

		public static OapUser getOapUserFromServer(long fuid) {			
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = fuid;
			int ret = callContactInterface(CIConst.CONTACT_GET_OAPUSER_FROM_SERVER_11003, commonObj, "getOapUser");
			// Returns the user only on COM_RET_OK with obj2 an OapUser; every other outcome gives
			// null.
			return (ret == CIConst.COM_RET_OK && (commonObj.obj2 != null) && (commonObj.obj2 instanceof OapUser)) ? (OapUser) commonObj.obj2
					: null;
		}

		public static String getLocalGroupName(long gid) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = gid;
			// The local name comes back in sPara, and the return code is not checked.
			callContactInterface(CIConst.CONTACT_GET_LOCALGROUPNAME_BY_GID_10316, commonObj, "getLocalGroupName");

			return commonObj.sPara;
		}

		/**
		 * Picks a name lookup by contact type. For example, type 2 with gid 7 asks for the
		 * department name of 7. Types 1 and 4 share the gid lookup, and any other type returns ""
		 * without a call.
		 */
		public static String getGroupName(Contact contact) {
			String strGroupName = "";

			switch (contact.getType()) {
			case 1: {
				strGroupName = getGroupNameByGid(contact.getGid());
				break;
			}
			case 2: {
				strGroupName = getGroupNameByDeptid(contact.getGid());
				break;
			}
			case 3: {
				strGroupName = getGroupNameByClassid(contact.getGid());
				break;
			}
			case 4: {
				strGroupName = getGroupNameByGid(contact.getGid());
				break;
			}
			default: {
			}
			}
			return strGroupName;
		}

		/**
		 * Each of the three private lookups sends the id in lPara and returns sPara, whatever the
		 * return code was.
		 */
		private static String getGroupNameByGid(long gid) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = gid;
			callContactInterface(CIConst.CONTACT_GET_GROUPNAME_BY_GID_10309, commonObj, "getGroupNameByGid");

			return commonObj.sPara;
		}

		private static String getGroupNameByDeptid(long gid) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = gid;
			callContactInterface(CIConst.CONTACT_GET_GROUPNAME_BY_DEPTID_10310, commonObj, "getGroupNameByDeptid");

			return commonObj.sPara;
		}

		private static String getGroupNameByClassid(long classgid) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = classgid;
			callContactInterface(CIConst.CONTACT_GET_GROUPNAME_BY_CLASSID_10311, commonObj, "getGroupNameByClassid");

			return commonObj.sPara;
		}

		/**
		 * Like getUserSignature and getUserComment below, this reads its string from sPara after
		 * sending uid in lPara.
		 */
		public static String getUserName(long uid) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = uid;
			callContactInterface(CIConst.CONTACT_GET_USERNAME_10006, commonObj, "getUserName");

			return commonObj.sPara;
		}

		/**
		 * The avatar id comes back in iPara, and the return code is not checked.
		 */
		public static int getSysAvatarId(long uid) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = uid;
			callContactInterface(CIConst.CONTACT_GET_SYSAVATAR_ID_10002, commonObj, "getSysAvatarId");

			return commonObj.iPara;
		}

		public static String getUserSignature(long uid) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = uid;
			callContactInterface(CIConst.CONTACT_GET_USERSIGNATURE_10007, commonObj, "getUserSignature");

			return commonObj.sPara;
		}

		public static String getUserComment(long uid) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = uid;
			callContactInterface(CIConst.CONTACT_GET_USERCOMMENT_10008, commonObj, "getUserComment");

			return commonObj.sPara;
		}

		/**
		 * Local lookup that ignores the return code and trusts only the type of obj2. A null or
		 * non-OapUser obj2 gives null.
		 */
		public static OapUser getOapUser(long uid) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = uid;
			callContactInterface(CIConst.CONTACT_GET_OAPUSER_FROM_LOCAL_10001, commonObj, "getOapUser");
			return (commonObj.obj2 != null && (commonObj.obj2 instanceof OapUser)) ? (OapUser) commonObj.obj2 : null;
		}

		/**
		 * Types 1 and 4 ask the contact module for the notice, while types 2 and 3 return fixed
		 * resource strings through the application context. Any other type returns "".
		 */
		public static String getGroupNotice(Contact contact) {
			String strNotice = "";
			switch (contact.getType()) {
			case 1: {
				BaseCommonStruct commonObj = new BaseCommonStruct();
				commonObj.lPara = contact.getGid();
				callContactInterface(CIConst.CONTACT_GET_GROUPNOTICE_10312, commonObj, "getGroupNotice");
				strNotice = commonObj.sPara;
				break;
			}
			case 3: {
				strNotice = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.class_group);
				break;
			}
			case 2: {
				strNotice = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.department_group);
				break;
			}
			case 4: {
				BaseCommonStruct commonObj = new BaseCommonStruct();
				commonObj.lPara = contact.getGid();
				callContactInterface(CIConst.CONTACT_GET_GROUPNOTICE_10312, commonObj, "getGroupNotice");
				strNotice = commonObj.sPara;
				break;
			}
			}
			return strNotice;
		}

		/**
		 * Same contract as WeiboEntry.addFriend but routed to the contact module: only COM_RET_OK
		 * maps to TaskResult.OK.
		 */
		public static TaskResult addFriend(long fuid) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = fuid;
			int ret = callContactInterface(CIConst.CONTACT_ADD_FOLLOW_11002, commonObj, "addFriend");

			return (ret == CIConst.COM_RET_OK) ? TaskResult.OK : TaskResult.FAILED;
		}

		public static boolean isInMyFriendGroup(long uid) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = uid;
			callContactInterface(CIConst.CONTACT_IS_IN_MY_FRIENDGROUP_10016, commonObj, "isInMyFriendGroup");

			return commonObj.bPara;
		}

		/**
		 * Unlike addFriend, success is read from bPara rather than the return code. A call that
		 * returns OK with bPara false still yields FAILED.
		 */
		public static TaskResult agreeToAddFriend(long uid) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = uid;
			callContactInterface(CIConst.CONTACT_AGREE_ADD_FRIEND_11008, commonObj, "agreeToAddFriend");

			return commonObj.bPara ? TaskResult.OK : TaskResult.FAILED;
		}

		public static TaskResult deleteFriend(long fuid) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = fuid;
			int ret = callContactInterface(CIConst.CONTACT_DELETE_FRIEND_11001, commonObj, "deleteFriend");

			return (ret == CIConst.COM_RET_OK) ? TaskResult.OK : TaskResult.FAILED;
		}

		public static void agreeToAddGroup(long gid, long uid, int auth) {
			// The IMS agree command is sent first, always with the normal group type and gid as a
			// string. The contact module is notified afterwards.
			ImsSendGroupCommand.getInstance().sendAgreeAddGroup(gid + "", ChatGroup.getNormalGroupType(), uid, auth);
			BaseCommonStruct commonObj = new BaseCommonStruct();
			// Index 0 is the group and index 1 is the user; the auth value travels separately in
			// iPara.
			long[] objArray = new long[] { gid, uid };
			commonObj.iPara = auth;
			commonObj.obj1 = objArray;
			callContactInterface(CIConst.CONTACT_AGREE_ADD_GROUP_10208, commonObj, "agreeToAddGroup");
		}

		public static boolean validateContactInfo(Contact contact) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			// The contact's type and gid are sent in iPara and lPara. The existence check comes
			// back in bPara, and the return code is not checked.
			commonObj.iPara = contact.getType();
			commonObj.lPara = contact.getGid();
			callContactInterface(CIConst.CONTACT_CHECK_GROUP_EXIST_10009, commonObj, "validateContactInfo");

			return commonObj.bPara;
		}

		/**
		 * The context and the user go in obj1 and obj2. openAddFriendFollowRequestDialog below
		 * uses the same layout with another function id.
		 */
		public static void openAddFriendRequestDialog(Context ctx, OapUser oapUser) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.obj1 = ctx;
			commonObj.obj2 = oapUser;
			callContactInterface(CIConst.CONTACT_TO_ADD_FRIEND_DIALOG_10014, commonObj, "openAddFriendRequestDialog");

		}

		public static void openAddFriendFollowRequestDialog(Context ctx, OapUser oapUser) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.obj1 = ctx;
			commonObj.obj2 = oapUser;
			callContactInterface(CIConst.CONTACT_TO_ADD_FRIEND_FOLLOW_DIALOG_10015, commonObj, "openAddFriendFollowRequestDialog");
		}

		public static boolean isExistApp(int appid, String permcode) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.iPara = appid;
			commonObj.sPara = permcode;
			int code = callContactInterface(CIConst.CONTACT_GET_IS_EXIST_APP_10109, commonObj, "isExistApp");
			// bPara is trusted only on COM_RET_OK; any other code gives false. isInstallApp below
			// applies the same rule.
			return code == CIConst.COM_RET_OK ? commonObj.bPara : false;
		}

		public static boolean isInstallApp(OapApp oapApp) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.obj1 = oapApp;
			int code = callContactInterface(CIConst.CONTACT_GET_IS_INATALL_APP_10110, commonObj, "isInstallApp");
			return code == CIConst.COM_RET_OK ? commonObj.bPara : false;
		}

		/**
		 * The context goes in obj1 and the app in obj2, the reverse of the parameter order.
		 */
		public static void showAppDialog(OapApp oapApp, Context context) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.obj1 = context;
			commonObj.obj2 = oapApp;
			callContactInterface(CIConst.CONTACT_SHOW_LOAD_DIALOG_10112, commonObj, "showAppDialog");
		}

		@SuppressWarnings("unchecked")
		public static ArrayList<OapApp> getApplistById(int appid) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.iPara = appid;
			int code = callContactInterface(CIConst.CONTACT_GET_APP_LIST_BY_ID_10113, commonObj, "getApplistById");
			// Requires COM_RET_OK and an ArrayList in obj2, otherwise null. Element types are not
			// checked because of erasure.
			return (code == CIConst.COM_RET_OK) && (commonObj.obj2 instanceof ArrayList<?>) ? (ArrayList<OapApp>) commonObj.obj2
					: null;
		}

		public static String getAppName(int appid, String code) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.iPara = appid;
			commonObj.sPara = code;
			int ret = callContactInterface(CIConst.CONTACT_GET_OAP_APP_NAME_10115, commonObj, "getAppName");
			// Falls back to "" rather than null when the call fails or obj2 is not a String, so
			// callers can use the result directly.
			return ret == CIConst.COM_RET_OK && commonObj.obj2 != null && commonObj.obj2 instanceof String ? (String) commonObj.obj2 : "";
		}
	}


	/**
	 * Calls the module addressed by ERP_MODELID. Each method reports its return code through
	 * showError and returns nothing.
	 */
	public static class ErpEntry {
		public static void allocateTask(Context context, long Fid, String remark) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.lPara = Fid;
			// sPara is filled by a separate contact-module lookup before the ERP call.
			// allocateTask therefore makes two dispatches, and a failed comment lookup is reported
			// under "getUserComment" while the ERP call still proceeds.
			commonObj.sPara = OrganizationEntry.getUserComment(Fid);

			commonObj.obj1 = context;
			commonObj.obj2 = remark;
			int code = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.ERP_MODELID, CIConst.ERP_ALLOCATE_TASK_50001, commonObj);
			commonObj.showError(code, "allocateTask");
		}

	    /**
	     * The ErpInfo goes in obj2 and the context in obj1. finishTask and viewDetail below use
	     * the same layout with their own function ids.
	     */
	    public static void acceptTask(Context context, ErpInfo erpInfo) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.obj2 = erpInfo;
			commonObj.obj1 = context;
			int code = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.ERP_MODELID, CIConst.ERP_ACCEPT_TASK_50002, commonObj);
			commonObj.showError(code, "acceptTask");
		}

	    public static void finishTask(Context context, ErpInfo erpInfo) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.obj2 = erpInfo;
			commonObj.obj1 = context;
			int code = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.ERP_MODELID, CIConst.ERP_FINISH_TASK_50003, commonObj);
			commonObj.showError(code, "finishTask");
		}

	    public static void viewDetail(Context context, ErpInfo erpInfo) {
			BaseCommonStruct commonObj = new BaseCommonStruct();
			commonObj.obj2 = erpInfo;
			commonObj.obj1 = context;
			int code = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.ERP_MODELID, CIConst.ERP_VIEW_DETAIL_50004, commonObj);
			commonObj.showError(code, "viewDetail");
		}
	}
}
