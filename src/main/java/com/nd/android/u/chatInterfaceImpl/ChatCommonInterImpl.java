/*
 * Routes numbered event IDs from a shared common-interface dispatcher to chat, group, IMS-service
 * and screen actions, returning a status code for each. Inputs arrive in the fields of one
 * BaseCommonStruct (sPara, iPara, lPara, bPara, obj1), and results go back by writing into that
 * same struct (obj2, iPara or bPara). Several group operations first add a generated operation key
 * to the IMSGlobalVariable feedback list, then send the IMS command, then hand the key back in
 * obj2 so the caller can match the later reply; event 20018 removes such a key again. Most
 * network-bound cases check network availability before IMS online state, so they return different
 * codes for each.
 */
package com.nd.android.u.chatInterfaceImpl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.common.ApplicationVariable;
import com.common.CommonUtils;
import com.common.Entity.ErpInfo;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.ICommonInterObserver;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.AppContactItem;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.bean.GroupContactItem;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.business.message.AppMessage;
import com.nd.android.u.chat.business.message.MessageAckHandler;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.chat.manager.GroupLoginManager;
import com.nd.android.u.chat.manager.NotificationMsg;
import com.nd.android.u.chat.ui.chat_config.DeleteChatHistoryDialog;
import com.nd.android.u.chat.ui.message_chat.ChatActivity;
import com.nd.android.u.chat.ui.message_pub.PspListFragment;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chat.ui.widge.PopQuickReply;
import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.controller.PublicNumberController;
import com.nd.android.u.ims.CallPlatformIImpl;
import com.nd.android.u.ims.IMSGlobalVariable;
import com.nd.android.u.ims.ImsSendCommand;
import com.nd.android.u.ims.ImsSendGroupCommand;
import com.nd.android.u.ims.SynWseq;
import com.nd.android.u.ims.service.ReceiveMessageService;
import com.nd.android.u.ims.service.ServiceReceiver;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.message.messageParser.MessageParserFactory;
import com.nd.teamfile.ui.FileListActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields of its own; all state it reads or changes lives in the singletons and static
 * flags it calls.
 */
public class ChatCommonInterImpl implements ICommonInterObserver{
	@Override
	public int onCommonInterModelProc(int aEventID, BaseCommonStruct aEventInfo) {
		switch (aEventID) {
			//消息发送成功或失败
			case CIConst.CHAT_ACCEPT_TASK_20001:
			// Accept and finish events share one path: iPara carries the new state, applied to the
			// message whose id is the ErpInfo generateId.
			case CIConst.CHAT_FINISH_TASK_20002:
				if(aEventInfo == null || aEventInfo.obj1 == null || !(aEventInfo.obj1 instanceof ErpInfo)){
					return CIConst.COM_RET_PARA_ERROR;
				}
				ErpInfo erpInfo = (ErpInfo)(aEventInfo.obj1);
				MessageDispatcher.getInstance().notifyMessageStateChanged(erpInfo.generateId, aEventInfo.iPara);
				return CIConst.COM_RET_OK;
			//转让群	
			case CIConst.CHAT_GROUP_TRANSFER_20003:
				// lPara must be positive and sPara non-empty; both are passed, together with
				// iPara, to the transfer command.
				if(aEventInfo == null || aEventInfo.lPara <= 0 || TextUtils.isEmpty(aEventInfo.sPara)){
					return CIConst.COM_RET_PARA_ERROR;
				}
				// Network is tested before online state, so a device with no network reports
				// COM_RET_NO_NETWORK even when IMS is also offline.
				if(!IMSStateManager.getInstance().isNetworkAvailable())
					return CIConst.COM_RET_NO_NETWORK;
				if(!IMSStateManager.getInstance().isOnline())
					return CIConst.COM_RET_IMS_OFFLINE;
				// The key is registered before the command is sent, so it is already in the list
				// when any reply comes back.
				String mgenkey = CommonUtils.getGroupOperationKey(aEventInfo.sPara, "TRANSFER");
				IMSGlobalVariable.getInstance().getFackBackList().add(mgenkey);
				ImsSendGroupCommand.getInstance().sendTransferGroup(aEventInfo.sPara, aEventInfo.iPara, aEventInfo.lPara);
				// The key is returned in obj2 so the caller can later drop it through event 20018.
				aEventInfo.obj2 = mgenkey;
				return CIConst.COM_RET_OK;
			//申请加群
			case CIConst.CHAT_GROUP_REQUEST_JOIN_20004:
				// Only lPara is validated; sPara is forwarded as given and may be empty.
				if(aEventInfo == null || aEventInfo.lPara == 0){
					return CIConst.COM_RET_PARA_ERROR;
				}
				if(!IMSStateManager.getInstance().isNetworkAvailable())
					return CIConst.COM_RET_NO_NETWORK;
				if(!IMSStateManager.getInstance().isOnline())
					return CIConst.COM_RET_IMS_OFFLINE;
				ImsSendGroupCommand.getInstance().addGroupRequest(aEventInfo.lPara, aEventInfo.sPara);
				return CIConst.COM_RET_OK;
			// 删除聊天记录
			case CIConst.CHAT_GROUP_DELETE_HISTORY_20005:
				if(aEventInfo == null || aEventInfo.obj1 == null || aEventInfo.lPara == 0 || !(aEventInfo.obj1 instanceof Context)){
					return CIConst.COM_RET_PARA_ERROR;
				}
				// The dialog does the deletion; this case returns COM_RET_OK once the dialog is
				// shown, not once history is deleted, and obj1 must be a Context able to host a
				// dialog.
				Contact contact = new Contact();
				contact.setGid(aEventInfo.lPara);
				contact.setType(1);//群聊天
				AlertDialog deleteChatBuilder = new DeleteChatHistoryDialog((Context)aEventInfo.obj1,contact).create();
				deleteChatBuilder.setCancelable(true);
				deleteChatBuilder.show();
				return CIConst.COM_RET_OK;
			//添加群成员
			case CIConst.CHAT_GROUP_ADD_MEMBER_20006:
				if(aEventInfo == null || aEventInfo.obj1 == null || !(aEventInfo.obj1 instanceof long[])){
					return CIConst.COM_RET_PARA_ERROR;
				}
				// One sequence number goes into both the feedback key and the command, so the
				// reply can be tied to this request; two add requests in a row get different keys.
				final int wseqadd = SynWseq.getWseq();
				String specialaddgenkey = CommonUtils.getGroupOperationKey("ADD_MEMBER", (","+wseqadd));
				IMSGlobalVariable.getInstance().getFackBackList().add(specialaddgenkey);
				// sPara is the group id, and obj1 must be a long[] of member ids; any other type
				// is rejected above.
				CallPlatformIImpl.getInstance().group_cmd_c2n_add_member(aEventInfo.sPara,aEventInfo.iPara,(long[])aEventInfo.obj1 , wseqadd);
				aEventInfo.obj2 = specialaddgenkey;
				return CIConst.COM_RET_OK;
				
			//删除群成员
			case CIConst.CHAT_GROUP_DELETE_MEMBER_20007:
				if(aEventInfo == null || aEventInfo.lPara == 0 || TextUtils.isEmpty(aEventInfo.sPara)){
					return CIConst.COM_RET_PARA_ERROR;
				}
				// sPara holds the member id as text: "abc" throws inside Long.valueOf and "0"
				// parses to zero, and both end in COM_RET_PARA_ERROR.
				long fid = 0;
				try {
					fid = Long.valueOf(aEventInfo.sPara);
				} catch (Exception e) {
					return CIConst.COM_RET_PARA_ERROR;
				}
				if(fid == 0){
					return CIConst.COM_RET_PARA_ERROR;
				}
				int wseq = SynWseq.getWseq();
				String specialgenkey = CommonUtils.getGroupOperationKey("DEL_MEMBER", ("," + wseq));
				IMSGlobalVariable.getInstance().getFackBackList().add(specialgenkey);
				// lPara, the group id, is turned into a string for the platform call.
				CallPlatformIImpl.getInstance().group_cmd_c2n_remove_member(aEventInfo.lPara+"", 0, fid, wseq);
				aEventInfo.obj2 = specialgenkey;
				return CIConst.COM_RET_OK;
			//退群
			case CIConst.CHAT_GROUP_QUIT_20008:
				if(aEventInfo == null || aEventInfo.lPara == 0)
					return CIConst.COM_RET_PARA_ERROR;
				int quit_type = aEventInfo.iPara;
				long quit_gid = aEventInfo.lPara;
				// iPara 2 is handled as a discussion group: its recent-contact entry is removed at
				// once and no feedback key is made, so obj2 is left as it was; any other value
				// takes the normal-group path with a key.
				if(quit_type == 2){
					GroupContactItem deleteDicussionGroup = new GroupContactItem();
					deleteDicussionGroup.setId(String.valueOf(quit_gid));
					deleteDicussionGroup.setSubtype(GroupContactItem.GroupSubtype.DISCUSSION.getValue());
					RecentContactRecords.INSTANCE.deleteItem(deleteDicussionGroup);
					ImsSendGroupCommand.getInstance().quitGroup(quit_gid+"", ChatGroup.getDiscussionGroupType());
				}else{
					String mGenQuitGroupkey = CommonUtils.getGroupOperationKey(quit_gid+"", "QUIT_GROUP");
					IMSGlobalVariable.getInstance().getFackBackList().add(mGenQuitGroupkey);
					ImsSendGroupCommand.getInstance().quitGroup(quit_gid+"",ChatGroup.getNormalGroupType());
					aEventInfo.obj2 = mGenQuitGroupkey;
				}
				return CIConst.COM_RET_OK;
			//解散群
			case CIConst.CHAT_GROUP_DISMISS_20009:
				if(aEventInfo == null || aEventInfo.lPara == 0)
					return CIConst.COM_RET_PARA_ERROR;
				// Dismissal uses the same key-then-send order as quitting, with the key in obj2.
				String mGenDimissGroupkey = CommonUtils.getGroupOperationKey(aEventInfo.lPara+"", "DISMISS_GROUP");
				IMSGlobalVariable.getInstance().getFackBackList().add(mGenDimissGroupkey);
				ImsSendGroupCommand.getInstance().dimssGroup(aEventInfo.lPara+"",ChatGroup.getNormalGroupType());
				aEventInfo.obj2 = mGenDimissGroupkey;
				return CIConst.COM_RET_OK;
			//登录指定讨论组或群
			case CIConst.CHAT_GROUP_LOGIN_20010:
				// sPara is validated only after the network checks, so an empty sPara on an
				// offline device yields COM_RET_NO_NETWORK, not COM_RET_PARA_ERROR.
				if(aEventInfo == null)
					return CIConst.COM_RET_PARA_ERROR;
				if(!IMSStateManager.getInstance().isNetworkAvailable())
					return CIConst.COM_RET_NO_NETWORK;
				if(!IMSStateManager.getInstance().isOnline())
					return CIConst.COM_RET_IMS_OFFLINE;
				if(TextUtils.isEmpty(aEventInfo.sPara))
					return CIConst.COM_RET_PARA_ERROR;
				// bPara selects the init variant of the group login; false takes the ordinary
				// login.
				if(!aEventInfo.bPara)
					GroupLoginManager.getInstance().loginFixGroup(aEventInfo.sPara,aEventInfo.iPara);
				else
					GroupLoginManager.getInstance().loginInitFixGroup(aEventInfo.sPara,aEventInfo.iPara);
				return CIConst.COM_RET_OK;
				
			//回调方法登录所有讨论组或群
			case CIConst.CHAT_GROUP_LOGIN_ALL_20011:
				if(aEventInfo == null)
					return CIConst.COM_RET_PARA_ERROR;
				if(!IMSStateManager.getInstance().isNetworkAvailable())
					return CIConst.COM_RET_NO_NETWORK;
				if(!IMSStateManager.getInstance().isOnline())
					return CIConst.COM_RET_IMS_OFFLINE;
				// As in 20010, bPara switches between the ordinary and init variants, here for all
				// groups.
				if(!aEventInfo.bPara)
					GroupLoginManager.getInstance().loginAllGroups();
				else
					GroupLoginManager.getInstance().loginInitAllGroups();
				return CIConst.COM_RET_OK;
				
			//登出讨论组或群
			case CIConst.CHAT_GROUP_LOGOUT_FIX_20012: 
				if(aEventInfo == null || TextUtils.isEmpty(aEventInfo.sPara))
					return CIConst.COM_RET_PARA_ERROR;
				if(!IMSStateManager.getInstance().isNetworkAvailable())
					return CIConst.COM_RET_NO_NETWORK;
				if(!IMSStateManager.getInstance().isOnline())
					return CIConst.COM_RET_IMS_OFFLINE;
				GroupLoginManager.getInstance().logoutFixGroup(aEventInfo.sPara,aEventInfo.iPara);
				// When bPara is set, the group's recent-contact entry is removed as well, matched
				// by sPara as id and iPara as subtype.
				if (aEventInfo.bPara) {  
					GroupContactItem deleteDicussionGroup = (GroupContactItem) RecentContactItem.getSpecificItem(RecentContactItem.MessageType.GROUP);
					deleteDicussionGroup.setId(aEventInfo.sPara);
					deleteDicussionGroup.setSubtype(aEventInfo.iPara);
					RecentContactRecords.INSTANCE.deleteItem(deleteDicussionGroup);
				}
				return CIConst.COM_RET_OK;
				
			//切换群验证方式
			case CIConst.CHAT_GROUP_MODIFY_PERMISSION_20013:
				if(aEventInfo == null || aEventInfo.lPara <= 0)
					return CIConst.COM_RET_PARA_ERROR;
				if(!IMSStateManager.getInstance().isNetworkAvailable())
					return CIConst.COM_RET_NO_NETWORK;
				if(!IMSStateManager.getInstance().isOnline())
					return CIConst.COM_RET_IMS_OFFLINE;
				// lPara is the group id and must be positive; iPara is the new join permission
				// value.
				ImsSendGroupCommand.getInstance().sendModifyJoinperm(aEventInfo.lPara, aEventInfo.iPara);
				return -2;
				
			//修改群简介
			case CIConst.CHAT_GROUP_MODIFY_INTRODUCE_20014:
				if(aEventInfo == null)
					return CIConst.COM_RET_PARA_ERROR;
				// No network check is done here; the sequence number makes the key unique, and the
				// introduction and notice cases build keys from the same "MODIFY_NOTICE" prefix,
				// so only that number tells them apart.
				final int wintroductseq = SynWseq.getWseq();
				String groupintroductkey = CommonUtils.getGroupOperationKey("MODIFY_NOTICE", ("," + wintroductseq));
				IMSGlobalVariable.getInstance().getFackBackList().add(groupintroductkey);
				// The group type is fixed to the normal type rather than taken from the input.
				ImsSendGroupCommand.getInstance().sendModifyIntroduction(aEventInfo.lPara,ChatGroup.getNormalGroupType(), aEventInfo.sPara, wintroductseq);
				aEventInfo.obj2 = groupintroductkey;
				return CIConst.COM_RET_OK;
				
			//群公告编辑
			case CIConst.CHAT_GROUP_MODIFY_NOTICE_20015:
				if(aEventInfo == null)
					return CIConst.COM_RET_PARA_ERROR;
				final int wnoticeseq = SynWseq.getWseq();
				String groupNoticekey = CommonUtils.getGroupOperationKey("MODIFY_NOTICE", ("," + wnoticeseq));
				IMSGlobalVariable.getInstance().getFackBackList().add(groupNoticekey);
				// Unlike the introduction case, the group type comes from iPara.
				ImsSendGroupCommand.getInstance().sendModifyGroupNotice(aEventInfo.lPara,aEventInfo.iPara, aEventInfo.sPara, wnoticeseq);
				aEventInfo.obj2 = groupNoticekey;
				return CIConst.COM_RET_OK;
				
			//设置群消息接收模式
			case CIConst.CHAT_GROUP_MASK_TO_RECEIVE_20017:
				if(aEventInfo == null || TextUtils.isEmpty(aEventInfo.sPara))
					return CIConst.COM_RET_PARA_ERROR;
				if(!IMSStateManager.getInstance().isNetworkAvailable())
					return CIConst.COM_RET_NO_NETWORK;
				if(!IMSStateManager.getInstance().isOnline())
					return CIConst.COM_RET_IMS_OFFLINE;
				// sPara is the group id and iPara the receive mode passed to GroupLoginManager.
				GroupLoginManager.getInstance().MASK2ReceiveLogRecGroup(aEventInfo.sPara, aEventInfo.iPara);
				return CIConst.COM_RET_OK;
				
			//从反馈列表中移除
			case CIConst.CHAT_GROUP_REMOVE_FEEDBACK_KEY_20018:
				if(aEventInfo == null || TextUtils.isEmpty(aEventInfo.sPara))
					return CIConst.COM_RET_PARA_ERROR;
				// sPara should be a key handed out earlier in obj2 by one of the group operations
				// above.
				IMSGlobalVariable.getInstance().getFackBackList().remove(aEventInfo.sPara);
				return CIConst.COM_RET_OK;
				
			//头像变更通知
			case CIConst.CHAT_CHANGE_IMAGE_20059:
				if(aEventInfo == null)
					return CIConst.COM_RET_PARA_ERROR;
				if(!IMSStateManager.getInstance().isNetworkAvailable())
					return CIConst.COM_RET_NO_NETWORK;
				if(!IMSStateManager.getInstance().isOnline())
					return CIConst.COM_RET_IMS_OFFLINE;
				// lPara is narrowed to int before it is sent.
				int is_avata = aEventInfo.iPara;
				int sys_avata = (int)aEventInfo.lPara;
				ImsSendCommand.getInstance().imageChange2C(is_avata, sys_avata);
				return CIConst.COM_RET_OK;
				
			//重连服务处理
			case CIConst.CHAT_RECONNECT_20061:
				// Needs no parameters, so aEventInfo may be null; only network availability is
				// checked, not the IMS online state.
				if(!IMSStateManager.getInstance().isNetworkAvailable())
					return CIConst.COM_RET_NO_NETWORK;
				ImsSendCommand.getInstance().sendDoReconnectLogin();
				return CIConst.COM_RET_OK;
				
			case CIConst.CHAT_ADD_FRIEND_20062 :
				if(aEventInfo == null || aEventInfo.lPara==0)
					return CIConst.COM_RET_PARA_ERROR;
				if(!IMSStateManager.getInstance().isNetworkAvailable())
					return CIConst.COM_RET_NO_NETWORK;
				if(!IMSStateManager.getInstance().isOnline())
					return CIConst.COM_RET_IMS_OFFLINE;
				// lPara must be non-zero and is sent with sPara through the platform message call.
				CallPlatformIImpl.getInstance().s_wy_msg(65, aEventInfo.lPara, aEventInfo.sPara);
				return CIConst.COM_RET_OK;
				
			case CIConst.CHAT_IMS_START_SERVICE_20063 :
				// Uses the application context, so the service start does not depend on the caller
				// having a Context.
				Context context63 = ApplicationVariable.INSTANCE.applicationContext;
				Intent serviceIntent63 = new Intent(context63,ReceiveMessageService.class);
				context63.startService(serviceIntent63);					
				return CIConst.COM_RET_OK;

			case CIConst.CHAT_IMS_STOP_SERVICE_20064 :				
				Context context64 = ApplicationVariable.INSTANCE.applicationContext;
				Intent serviceIntent64 = new Intent(context64,ReceiveMessageService.class);
				// Both ReceiveMessageService and ServiceReceiver are stopped, each through its own
				// intent.
				context64.stopService(serviceIntent64);
				
				Intent serviceIntent641 = new Intent(context64, ServiceReceiver.class);
				context64.stopService(serviceIntent641);
				return CIConst.COM_RET_OK;
						
			case CIConst.CHAT_IMS_STOP_KEEP_ALIVE_20065 :
				// Keep-alives are cancelled for the ServiceReceiver with the keep-alive action
				// from Configuration.
				IMSUtils.stopKeepAlives(ApplicationVariable.INSTANCE.applicationContext, ServiceReceiver.class, Configuration.ACTION_KEEPALIVE);
				return CIConst.COM_RET_OK;
					
			//应用消息
			case CIConst.CHAT_ACK_MESSAGE_20066:
				// Acknowledges the app message first, then clears the unread count for app id
				// iPara and code obj1, then posts an event and refreshes notifications, so screens
				// listening for "unread_count_changed" read the cleared count.
				if(aEventInfo == null || aEventInfo.obj1 == null || !(aEventInfo.obj1 instanceof String))
					return CIConst.COM_RET_PARA_ERROR;
				MessageAckHandler.getInstance().ackAppMsg(aEventInfo.iPara, (String)aEventInfo.obj1);
				AppContactItem clearUnreadAppContact = (AppContactItem)RecentContactItem.getSpecificItem(RecentContactItem.MessageType.APP);
				clearUnreadAppContact.setId(String.valueOf(aEventInfo.iPara));
				clearUnreadAppContact.setCode((String)aEventInfo.obj1);
				RecentContactRecords.INSTANCE.clearUnreadCount(clearUnreadAppContact);//清除未读消息
				EventBus.getDefault().post("unread_count_changed");
				NotificationMsg.getInstance().callbackSetNotiType();
				return CIConst.COM_RET_OK;
				
			//本地通知消息	
			case CIConst.CHAT_SEND_BIRTHDAY_REMAIN_MESSAGE_20067 :
				// A null sPara is rejected, but an empty one is accepted; sPara becomes both
				// content and data.
				if(aEventInfo == null || aEventInfo.sPara == null)
					return CIConst.COM_RET_PARA_ERROR;		
				AppMessage nofityMessage = new AppMessage();
				nofityMessage.setAppid(Configuration.MYAPPID);				
				nofityMessage.setCode(Configuration.BIRTHDAYREMINDCODE);
				// The time comes from the server-corrected clock, not the device clock.
				nofityMessage.setTime(IMSGlobalVariable.getInstance().computeServertime());
				nofityMessage.setContent(aEventInfo.sPara);
				nofityMessage.setData(aEventInfo.sPara);
				MessageDispatcher.getInstance().dipatchMessage(nofityMessage, 3, false);
				return CIConst.COM_RET_OK;
				
			case CIConst.CHAT_RECENTLY_LIST_20068 :
				// Collects the ids of person entries in the recent-contact list into obj2; an
				// empty list gives an empty result, and an id that is not numeric makes
				// Long.valueOf throw.
				List<Long> allExsitPersons = new ArrayList<Long>();
				List<RecentContactItem> allExistItems = RecentContactRecords.INSTANCE.getList();
				for(RecentContactItem item : allExistItems){
					if(item.getMessageType() == RecentContactItem.MessageType.PERSON){
						allExsitPersons.add(Long.valueOf(item.getId()));
					}
				}
				aEventInfo.obj2 = allExsitPersons;
				return CIConst.COM_RET_OK;
				
			case CIConst.CHAT_GIF_DECODE_FINISH_20069 :
				if(aEventInfo == null || aEventInfo.sPara == null)
					return CIConst.COM_RET_PARA_ERROR;
				// sPara is the message id whose state is changed to 15.
				MessageDispatcher.getInstance().notifyMessageStateChanged(aEventInfo.sPara, 15);
				return CIConst.COM_RET_OK;
				
			case CIConst.CHAT_CLEAR_UNREAD_APP_MESSAGE_20070:
				// Clears the unread count before acknowledging, the reverse order of 20066, and
				// posts no unread event.
				if(aEventInfo == null || aEventInfo.iPara <= 0 || TextUtils.isEmpty(aEventInfo.sPara))
					return CIConst.COM_RET_PARA_ERROR;
				AppContactItem unionAckContact = new AppContactItem();
				unionAckContact.setId(String.valueOf(aEventInfo.iPara));
				unionAckContact.setCode(aEventInfo.sPara);
				RecentContactRecords.INSTANCE.clearUnreadCount(unionAckContact);
				MessageAckHandler.getInstance().ackAppMsg(aEventInfo.iPara, aEventInfo.sPara);
				return CIConst.COM_RET_OK;
				
			case CIConst.CHAT_GET_UNREAD_APP_MESSAGE_20071:
				if(aEventInfo == null || aEventInfo.iPara <= 0 || TextUtils.isEmpty(aEventInfo.sPara))
					return CIConst.COM_RET_PARA_ERROR;
				AppContactItem unReadInfoContact = new AppContactItem();
				unReadInfoContact.setId(String.valueOf(aEventInfo.iPara));
				unReadInfoContact.setCode(aEventInfo.sPara);
				// iPara is reused as output: -1 when no recent item matches app id and code,
				// otherwise its unread count, so an item with 3 unread sets iPara to 3.
				AppContactItem unReadContact = (AppContactItem)RecentContactRecords.INSTANCE.getItem(unReadInfoContact);
				if(unReadContact == null){
					aEventInfo.iPara = -1;
				}else{
					aEventInfo.iPara = unReadContact.getUnreadCount();
				}
				return CIConst.COM_RET_OK;
				
			case CIConst.CHAT_GET_PSP_VIEW_20072:
				// A new fragment is created on each call and returned in obj2.
				Fragment frg = PspListFragment.newInstance();
				aEventInfo.obj2 = frg;
				return CIConst.COM_RET_OK;
				
			case CIConst.CHAT_PSP_SHOW_NEW_20074:
				if(aEventInfo == null)
					return CIConst.COM_RET_PARA_ERROR;
				aEventInfo.bPara = false;//默认不显示
				String pspID = aEventInfo.sPara;
				// "new" is shown only when both flags are true and the stored int is 0; an unset
				// key also reads as 0, so sPara "12" shows it until "CONFIG_PSP_NEW12" is stored
				// as non-zero.
				if(Configuration.ISEXITPSP && ChatConfiguration.isShowNewPspFunction){
					String key = "CONFIG_PSP_NEW" + pspID;
					if(SharedPreferenceHelper.getInstance().loadIntKey(key, 0) == 0)
						aEventInfo.bPara = true;//显示“new”图片
				}
				return CIConst.COM_RET_OK;
				
			case CIConst.CHAT_PSP_HIDE_DEL_20075:
				if(aEventInfo == null || aEventInfo.obj1 == null || !(aEventInfo.obj1 instanceof View))
					return CIConst.COM_RET_PARA_ERROR;
				// The flag is checked now and again 100 ms later on the view's queue, so the event
				// is posted only if it is still set when the delay ends.
				if(PspListFragment.HAS_DEL_PSP_ID){
					((View)aEventInfo.obj1).postDelayed(new Runnable() {
						@Override
						public void run() {
							if(PspListFragment.HAS_DEL_PSP_ID)
								EventBus.getDefault().post("hide_psp_del_btn");
						}
					}, 100);
				}
				return CIConst.COM_RET_OK;
				
			//获取关注的公众号
			case CIConst.CHAT_GET_PSP_21073:
				// A null aEventInfo or a false bPara takes the server path; with bPara true and no
				// local sid the case returns COM_RET_OK without doing anything.
				if(aEventInfo != null && aEventInfo.bPara){
					String sid = ApplicationVariable.INSTANCE.getLocalSid();
					if(TextUtils.isEmpty(sid))
						return CIConst.COM_RET_OK;
					// Default accounts are requested only when the database holds no followed
					// accounts.
					if(PublicNumberController.getMyFocusPublicNumberFromDb().size() <= 0)
						PublicNumberController.getDefaultFocusPublicNumber(sid);
				}else{
					PublicNumberController.getMyFocusPublicNumberFromServer();
				}
				return CIConst.COM_RET_OK;
				
				//文件分享
			case CIConst.CHAT_GROUP_SHARE_22016:
				if (aEventInfo == null || TextUtils.isEmpty(aEventInfo.sPara) 
					|| aEventInfo.obj1 == null || !(aEventInfo.obj1 instanceof Context)) {
					return CIConst.COM_RET_PARA_ERROR;
				}
				// sPara is the group id as text; a non-numeric value returns COM_RET_PARA_ERROR
				// before any screen is opened.
				long share_gid = 0;
				try {
					share_gid = Long.valueOf(aEventInfo.sPara);
				} catch (Exception e) {
					return CIConst.COM_RET_PARA_ERROR;
				}

				final int catagory = aEventInfo.iPara;
				long ownerid = aEventInfo.lPara;
				// FileListActivity reads its input from the bundle keys "ownerid", "gid" and
				// "category".
				Bundle shareBundle = new Bundle();
				shareBundle.putLong("ownerid", ownerid);
				shareBundle.putLong("gid", share_gid);
				shareBundle.putInt("category", catagory);

				Context context = (Context) aEventInfo.obj1;
				Intent intentFileList = new Intent(context, FileListActivity.class);
				intentFileList.putExtras(shareBundle);
				
				context.startActivity(intentFileList);
				return CIConst.COM_RET_OK;
			case CIConst.CHAT_TO_CHAT_ACTIVITY_22060:
				if (aEventInfo == null || aEventInfo.obj1 == null
						|| aEventInfo.lPara == 0
						|| !(aEventInfo.obj1 instanceof Context))
					return CIConst.COM_RET_PARA_ERROR;
				// iPara selects the chat kind and lPara is its id; the id is placed under a
				// different bundle key for each kind.
				Context ctx = (Context) aEventInfo.obj1;
				int type = aEventInfo.iPara;
				Bundle bundle = new Bundle();
				switch (type) {
				// Kind 0 is a person chat; a String[] in obj2 is attached as quick replies, and
				// any other obj2 is ignored.
				case 0:
					long chat_fid = aEventInfo.lPara;
					if(aEventInfo.obj2 != null && aEventInfo.obj2 instanceof String[]){
						String[] quickReplays = (String[])aEventInfo.obj2;
						if(quickReplays != null){
							bundle.putInt("quick_reply_type", PopQuickReply.REPLY_TYPE_PRESENT);
							bundle.putStringArray("QUICKREPLY", quickReplays);
						}
					} 
					bundle.putLong("fid", chat_fid);
					break;

				case 1:
					long chat_gid = aEventInfo.lPara;
					bundle.putLong("gid", chat_gid);
					break;
				// Kind 2 uses the same "gid" key as kind 1 and tells them apart with grouptype 3.
				case 2:
					long dis = aEventInfo.lPara;
					bundle.putLong("gid", dis);
					bundle.putInt("grouptype", 3);
					break;
				case 3:
					long deptid = aEventInfo.lPara;
					bundle.putLong("deptid", deptid);
					break;
				case 4:
					long classGid = aEventInfo.lPara;
					bundle.putLong("classgid", classGid);
					break;
				// Any other kind returns -1001 without starting ChatActivity.
				default:
					return -1001;
				}
				Intent intent = new Intent(ctx, ChatActivity.class);
				intent.putExtras(bundle);
				ctx.startActivity(intent);
				return CIConst.COM_RET_OK;
				
			case CIConst.CHAT_INIT_29999:
				// Also sets ISEXITPSP, one of the two flags case 20074 needs before it can show
				// "new".
				MessageParserFactory.getInstance();//重新初始化
				Configuration.ISEXITPSP = true;
				Configuration.IS_EXTERNAL_FILE_DIR = true;
				return CIConst.COM_RET_OK;
	    	// IDs with no case here return COM_RET_NO_ID_DIFINE, so the dispatcher can tell them
	    	// from parameter errors.
	    	default:
	    		return CIConst.COM_RET_NO_ID_DIFINE;
		}
	}

	

}
