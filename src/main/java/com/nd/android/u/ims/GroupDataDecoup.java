/*
 * Turns group and public-number callbacks from the IM platform layer into local effects. It builds
 * SystemMessage or GroupMessage objects with localized text and hands them to MessageDispatcher,
 * using 2 for system notices and 1 for chat content. It also updates recent-contact records and
 * drives GroupLoginManager's per-group login and receive queue. Pending user operations are keyed
 * strings in IMSGlobalVariable's getFackBackList. A response finishes one by removing its key and
 * reporting 0 for success or -2 for failure through ChatCallOtherModel.OrganizationEntry, so a
 * repeated response finds no key and does nothing.
 */
package com.nd.android.u.ims;

import android.content.res.Resources;
import android.os.Bundle;

import com.common.ApplicationVariable;
import com.common.CommonUtils;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.bean.GroupContactItem;
import com.nd.android.u.chat.bean.GroupContactItem.GroupSubtype;
import com.nd.android.u.chat.bean.PublicNumberInfo;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.bean.RecentContactItem.MessageType;
import com.nd.android.u.chat.business.message.GroupMessage;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.chat.business.message.MessageHelper;
import com.nd.android.u.chat.business.message.SystemMessage;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.dao.PublicNumberInfoDao;
import com.nd.android.u.chat.manager.GroupLoginManager;
import com.nd.android.u.chat.manager.MessageACKManager;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.ui.dialog.GroupOpDailog;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.controller.PublicNumberController;
import com.nd.android.u.controller.observer.MessageDispatcherNew;
import com.nd.android.u.message.entity.PublicNumberMessage;
import com.nd.android.u.message.messageInterface.IMessageInterface;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;

import de.greenrobot.event.EventBus;

import org.apache.http.HttpStatus;

import java.util.ArrayList;
import java.util.Iterator;

public class GroupDataDecoup {

	/**
	 * Eagerly created shared instance; the constructor is public as well, so each extra instance
	 * would cache its own dispatcher reference.
	 */
	private static GroupDataDecoup sInstance = new GroupDataDecoup();
	/**
	 * Dispatcher set once in the constructor and used by most handlers; a few handlers call
	 * MessageDispatcher.getInstance() directly instead.
	 */
	private MessageDispatcher mMessageDispather;
	public static GroupDataDecoup getInstance()
	{
		return sInstance;
	}
	public GroupDataDecoup()
	{

		mMessageDispather = MessageDispatcher.getInstance();
	}
	/**
	 * Pure pass-through to the platform call; no local state is touched.
	 */
	public void send_group_alive_check(String gid,int type)
	{
		CallPlatformIImpl.getInstance().send_group_alive_check(gid,type);
	}
	public void groupChangeInfo(String gid,int type,String modifyStr)
	{
		ChatCallOtherModel.OrganizationEntry.groupChangeInfo(gid, type, modifyStr);
	}
	/**
	 * The organization layer returns the text to show, or null when nothing should be shown; only
	 * a non-null result produces a type 10009 notice stamped with computed server time, followed
	 * by a completion broadcast.
	 */
	public void groupAuthUpdate(String gid,long uid,int role)
	{
		String data = ChatCallOtherModel.OrganizationEntry.groupAuthUpdate(gid, uid, role);
		if(data != null)
		{
			SystemMessage msg = new SystemMessage();
			msg.setType(10009);
			msg.setData(data);
			msg.setContent(data);
			msg.setGroupKey(gid);
			msg.setTime(IMSGlobalVariable.getInstance().computeServertime());
			MessageDispatcher.getInstance().dipatchMessage(msg, 2, false);
			SendBroadcastMsg.getInstance().sendNotifyProcessComplete(131076);
		}
	}
	/**
	 * A uid of -1 stands for the current user. Local work happens only when the organization layer
	 * answers exactly "DEL_MEMBER": the recent record is removed, a notice naming the operator is
	 * dispatched, a removal broadcast is sent, and the group is logged out, in that order.
	 */
	public void groupUpdateMember(String gid,long optUid,long uid,int optType,int grouptype)
	{
		if(uid == -1)
		{
			uid = ApplicationVariable.INSTANCE.getCurrentUser().getUid();
		}
		String data = ChatCallOtherModel.OrganizationEntry.groupUpdateMember(gid,optUid,uid,optType,grouptype);
		if(data != null && data.equals("DEL_MEMBER"))
		{
			removeGroupRecord(gid,grouptype);
			SystemMessage msg = new SystemMessage();
			msg.setGroupKey(new StringBuilder().append(gid).toString());
			msg.setFromUid(optUid);
			msg.setType(10006);
			String name = ChatCallOtherModel.OrganizationEntry.getUserName(optUid);
			String groupName = ChatCallOtherModel.OrganizationEntry.getLocalGroupName(CommUtil.parseLong(gid));
			// Arguments are group name, gid, operator name, operator uid, so the
			// manager_move_u_out resource must take four placeholders in that order.
			String message = String.format(ApplicationVariable.INSTANCE.applicationContext.getString(R.string.manager_move_u_out),
					groupName,gid,name,optUid);
			msg.setData(message);
			msg.setContent(message);
			msg.setTime(IMSGlobalVariable.getInstance().computeServertime());
			MessageDispatcher.getInstance().dipatchMessage(msg, 2, false);
			SendBroadcastMsg.getInstance().sendNotifyRemoveGroup(CommUtil.parseLong(gid));
			GroupLoginManager.getInstance().logoutFixGroup(gid,grouptype);
		}
	}
	/**
	 * Uses the msgtime passed in rather than computed server time, and ack type -6. The
	 * organization layer is told about the dismissal before the text is built; the name lookup
	 * then uses the id read back from the message via getGid after setGroupKey. Dispatch passes
	 * notify true.
	 */
	public void groupDismissed(String gid,int grouptype,int msgType,int msgtime)
	{
		SystemMessage msg = new SystemMessage();
		msg.setTime(msgtime);
		msg.setGroupKey(new StringBuilder().append(gid).toString());
		msg.setGroupType(grouptype);
		msg.setType(msgType);
		msg.setAcktype(-6);
		// Long.valueOf throws NumberFormatException for a null or non-numeric gid, which aborts
		// the rest of this method.
		ChatCallOtherModel.OrganizationEntry.groupDismessed(Long.valueOf(gid),grouptype);
		String format = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.group_dissolved);
		msg.setData(
				String.format(format,
						ChatCallOtherModel.OrganizationEntry.getLocalGroupName(msg.getGid()),msg.getGid()));
		msg.setContent(msg.getData());
		mMessageDispather.dipatchMessage(msg,2, true);
	}
    /**
     * A null gid is ignored entirely. Otherwise the organization layer records the quit first,
     * then a type 10004 notice is dispatched already marked read, with notify false.
     */
    public void groupMsgQuit(String gid,long uid,int grouptype)
    {
		if (gid != null) {
			long groupId = Long.valueOf(gid);
			ChatCallOtherModel.OrganizationEntry.groupMsgQuit(groupId,uid,grouptype);
			Contact contact = new Contact();
			contact.setGid(groupId);
			if(grouptype == ChatGroup.getNormalGroupType())
			{
				contact.setType(1);
			}
			else
			{
				contact.setType(4);
			}
			String usrname = ChatCallOtherModel.OrganizationEntry.getUserName(uid);
			String groupname = ChatCallOtherModel.OrganizationEntry.getLocalGroupName(groupId);
			Resources res = ApplicationVariable.INSTANCE.applicationContext.getResources();
			// member_quit takes user name, uid, group name, group id in that order.
			String quitMessage = String.format(res.getString(R.string.member_quit), usrname,uid,groupname,groupId);
			SystemMessage sysMessage = new SystemMessage();
			// When the leaving user is the current user, the text is replaced by self_quit, which
			// takes only group name and group id.
			if(uid == ApplicationVariable.INSTANCE.getOapUid())
			{
				quitMessage = String.format(res.getString(R.string.self_quit), groupname,groupId);
			}
			sysMessage.setFromUid(uid);
			sysMessage.setData(quitMessage);
			sysMessage.setContent(quitMessage);
			sysMessage.setIsRead(1);
			sysMessage.setGroupKey(gid);
			sysMessage.setTime(IMSGlobalVariable.getInstance().computeServertime());
			sysMessage.setType(10004);
			mMessageDispather.dipatchMessage(sysMessage,2, false);
		}
    }
    /**
     * Mutates the caller's bundle by adding cmd 51 before handing it on, so the caller sees that
     * key afterwards.
     */
    public void groupMemberRefreshStatus(Bundle bundle)
    {
    	 bundle.putInt("cmd",51);
    	 ChatCallOtherModel.OrganizationEntry.setFriendStatus(bundle);
    	 SendBroadcastMsg.getInstance().sendNotifyGroupMemberRefreshStatus();
    }
    /**
     * Builds an invitation or join-request notice with ack type -4. It is dispatched, with notify
     * true, only when requestToJoinGroupFromFriend accepts it; that call also fills in the text.
     */
    public void groupToApprovalMember(String gid,int gidtype,long uid,int approvalType,int approvalResult
    		,int notify_type,String approvalReason,long msgid,int msgtime)
    {
    	SystemMessage msg = new SystemMessage();
    	msg.setGroupKey(gid);
    	msg.setGroupType(gidtype);
    	msg.setGroupKey(gid);
    	msg.setType(notify_type);
    	msg.setFromUid(uid);
    	msg.setApprovalStr(approvalReason);
    	msg.setApprovalType(approvalType);
    	msg.setTime(msgtime);
    	msg.setMsgid(msgid);
    	msg.setApprovalResult(approvalResult);
    	msg.setAcktype(-4);
    	if(requestToJoinGroupFromFriend(msg))
    	{
    		mMessageDispather.dipatchMessage(msg, 2, true);
    	}
    }
    /**
     * Builds an approval-result notice with ack type -5, with fid stored as the receiving uid. It
     * is dispatched only when approvedByGroupOrFriend accepts it, which also writes the text and
     * may start a group login.
     */
    public void groupApprovalMember(String gid,int gidtype,long uid,int approvalType,int approvalResult
    		,int notify_type,String approvalReason,long msgid,int msgtime,long fid)
    {
    	SystemMessage msg = new SystemMessage();
    	msg.setGroupKey(gid);
    	msg.setGroupType(gidtype);
    	msg.setGroupKey(gid);
    	msg.setType(notify_type);
    	msg.setFromUid(uid);
    	msg.setToUid(fid);
    	msg.setApprovalStr(approvalReason);
    	msg.setApprovalType(approvalType);
    	msg.setTime(msgtime);
    	msg.setMsgid(msgid);
    	msg.setApprovalResult(approvalResult);
    	msg.setAcktype(-5);
    	if(approvedByGroupOrFriend(msg))
    	{
    		mMessageDispather.dipatchMessage(msg, 2, true);
    	}
    }
    /**
     * Rejects a message whose gid is 0, or whose msgid already exists in the user message table
     * (requestToJoinGroupFromFriend checks the system message table instead). Otherwise it fills
     * data and content and returns true. approvalType 1 selects the friend texts and any other
     * value the manager texts; approvalResult 1 selects the agree text, which looks up the group
     * name by own uid, and other results use the local group name.
     */
    private boolean approvedByGroupOrFriend(ImsMessage msg) {
		boolean res = true;
		if (msg.getGid() == 0) {
			return false;
		}
		if (ChatDaoFactory.getInstance().getUserMessageDao()
				.isExist(msg.getMsgid())) {
			Log.v("IM", "exit msgid:" + msg.getMsgid());
			return false;
		}
		Resources resources = ApplicationVariable.INSTANCE.applicationContext
				.getResources();
		long fid = msg.getFriendId();
		String friendName = ChatCallOtherModel.OrganizationEntry.getUserName(fid);
		long gid = msg.getGid();
		msg.getGroupKey();
		String groupNmae;
		if (msg.getApprovalType() == 1)
		{
			// 同意加入群
			if (msg.getApprovalResult() == 1) {
				groupNmae = ChatCallOtherModel.OrganizationEntry.getGroupNameByGUid(gid,
						ApplicationVariable.INSTANCE.getOapUid());
				msg.setData(String.format(
						resources.getString(R.string.your_friend_agree_joined_group),
						friendName, fid, groupNmae, gid));
			} else { // 拒绝加入群
				groupNmae = ChatCallOtherModel.OrganizationEntry.getLocalGroupName(gid);
				msg.setData(String
						.format(resources
								.getString(R.string.your_friend_reject_joined_group),
								friendName, fid, groupNmae, gid));
			}

		} else {
			if (msg.getApprovalResult() == 1)
			{
				groupNmae = ChatCallOtherModel.OrganizationEntry.getGroupNameByGUid(gid,
						ApplicationVariable.INSTANCE.getOapUid());
				msg.setData(String.format(
						resources.getString(R.string.manager_agree_you_joined_group),
						groupNmae, gid, friendName, fid));
				// Only this branch (manager approved) starts a group login. For example,
				// approvalType 2 with result 1 yields the manager_agree text and calls
				// loginInitFixGroup with the message's group key and type.
				GroupLoginManager.getInstance().loginInitFixGroup(msg.getGroupKey(),msg.getGroupType());
			} else {
				groupNmae = ChatCallOtherModel.OrganizationEntry.getLocalGroupName(gid);
				msg.setData(String.format(
						resources.getString(R.string.manager_reject_you_joined_group),
						groupNmae, gid, friendName, fid));
			}
		}
		msg.setContent(msg.getData());
		return res;
	}
    /**
     * Returns false for gid 0 or a msgid already in the system message table. Otherwise it returns
     * true after filling data and content. The template defaults to
     * your_friend_ask_u_to_join_group for approvalType 1 and switches to
     * your_friend_request_to_join_group for any other type; both take friend name, fid, group
     * name, gid.
     */
    private boolean requestToJoinGroupFromFriend(ImsMessage msg) {
		boolean res = true;
		if (msg.getGid() == 0) {
			return false;
		}
		if (ChatDaoFactory.getInstance().getSystemMessageDao()
				.isExist(msg.getMsgid())) {
			Log.v("IM", "exit msgid:" + msg.getMsgid());
			return false;
		}
		
		int messageId = R.string.your_friend_ask_u_to_join_group;
		long fid = msg.getFriendId();
		String friendName = ChatCallOtherModel.OrganizationEntry.getUserName(msg
				.getFriendId());
		long gid = msg.getGid();
		String groupNmae = ChatCallOtherModel.OrganizationEntry.getGroupNameByGUid(msg.getGid(),
				ApplicationVariable.INSTANCE.getOapUid());
		if (msg.getApprovalType() != 1) {
			messageId = R.string.your_friend_request_to_join_group;
		}
		String format = ApplicationVariable.INSTANCE.applicationContext.getResources().getString(messageId);
		msg.setData(String.format(format, friendName, fid, groupNmae, gid));
		msg.setContent(msg.getData());

		Log.v("IM",String.format("%d,%d,%d,%s", msg.getTime(),
						msg.getMsgid(), msg.getFromUid(), msg.getData()));
		return res;
	}
    /**
     * Handles the outcome of one group login. It clears the pending login wseq first, then
     * branches on the HTTP code: 200 records the key; 500 and above also record it; 404 records
     * it, removes the local record and reports the group as missing. Any other code records the
     * key when validateSendGErrorHandler agrees, and otherwise re-queues the login.
     */
    public void groupLoginHandler(String groupKey,int groupType,int code)
    {
    	
    	MessageACKManager.getInstance().removeGroupLoginWseq();
    	// Inverts the receive setting. Receive type 0 gives isSendReceiveMsg 1, and any other
    	// type, for example 2, gives 0.
    	int isSendReceiveMsg = ChatCallOtherModel.OrganizationEntry.getGroupMsgReceiveType(groupKey);
    	if(isSendReceiveMsg == 0)
    		isSendReceiveMsg = 1;
    	else
    		isSendReceiveMsg = 0;
		 
		if(code == HttpStatus.SC_OK)
    	{
    		GroupLoginManager.getInstance().addGroupKey(groupKey,groupType);
    		// Starts the message-receive step only when the group's receive type is non-zero,
    		// after the inversion above.
    		if(isSendReceiveMsg == 0)
    		{
    			GroupLoginManager.getInstance().ReceiveInitFixGroupMsg(groupKey, groupType);
    		}
    	}else if(code >= 500)
		{
			Log.e("IM", "group login service error:"+groupKey);
			GroupLoginManager.getInstance().addGroupKey(groupKey,groupType);
		}
    	else{
    		Log.e("IM", "group login fail:"+groupKey+" statusCode:"+code);
    		if(code == HttpStatus.SC_NOT_FOUND)
    		{
    			GroupLoginManager.getInstance().addGroupKey(groupKey,groupType);
    			removeGroupRecord(groupKey,groupType);
    			MessageDispatcher.getInstance().notifyGroupNoexist();
    		}
    		else
    		{
    			if(GroupLoginManager.getInstance().validateSendGErrorHandler(groupKey))
    			{
    				GroupLoginManager.getInstance().addGroupKey(groupKey,groupType);
    			}
    			else
    			{
    				// Puts the group back into the login queue instead of marking it done.
    				GroupLoginManager.getInstance().addLoginGroup(groupKey,groupType);
    			}
    		}
    	}	
		// Runs after every outcome, so the next queued group login is started whether this one
		// succeeded, failed or was re-queued.
		GroupLoginManager.getInstance().loginNextGroup();
		
    }
    /**
     * Public-number groups are deleted through PublicNumberController. Other groups become a
     * GroupContactItem whose subtype maps type 3 to DISCUSSION, 1 to DEPARTMENTAL_GROUP and
     * anything else to GENNRAL_GROUP; the recent-contact entry with that id and subtype is then
     * deleted.
     */
    private void removeGroupRecord(String groupKey,int groupType)
    {
    	if(groupType == GroupConfiguration.Grouptype.GROUP_TYPE_PSP.getValue())
    	{
    		PublicNumberController.deletePublicNumber(CommUtil.parseLong(groupKey));
    	}
    	else
    	{
    		GroupContactItem groupitem = new GroupContactItem();
			groupitem.setId(groupKey);
			GroupSubtype subType=GroupSubtype.GENNRAL_GROUP;
			if(groupType == 3)
			{
				subType=GroupSubtype.DISCUSSION;
			}
			else if (groupType == 1) {
				subType=GroupSubtype.DEPARTMENTAL_GROUP;
			}
			else
			{
				subType=GroupSubtype.GENNRAL_GROUP;
			}
			groupitem.setSubtype(subType.getValue());
			RecentContactRecords.INSTANCE.deleteItem(groupitem);
    	}
		
    }
    /**
     * Companion to groupLoginHandler for the receive step. A receive type of 0 means nothing is
     * done. Code 200, or 500 and above, records the receive key. Other failures record it when
     * validateSendGErrorHandler agrees and otherwise retry ReceiveInitFixGroupMsg. Unlike the
     * login handler, this one does not advance any queue.
     */
    public void groupReceiveMsgHandler(String groupKey,int groupType,int code)
    {
    	int isSendReceiveMsg = ChatCallOtherModel.OrganizationEntry.getGroupMsgReceiveType(groupKey);
    	if(isSendReceiveMsg == 0)
    		return;
    	if(code == HttpStatus.SC_OK)
    	{
    		GroupLoginManager.getInstance().addReceiveGroupKey(groupKey,groupType);
    	}else if(code >= 500)
		{
			Log.e("IM", "group receive service error:"+groupKey);
			GroupLoginManager.getInstance().addReceiveGroupKey(groupKey,groupType);
		}
    	else{
    		Log.e("IM", "group receive fail:"+groupKey+" statusCode:"+code);
    		
    	   if(GroupLoginManager.getInstance().validateSendGErrorHandler(groupKey))
    	   {
    		   GroupLoginManager.getInstance().addReceiveGroupKey(groupKey,groupType);
    	   }
    	   else
    	   {	   
    		   GroupLoginManager.getInstance().ReceiveInitFixGroupMsg(groupKey,groupType);
    	   }
    	}	
    }
    public void groupLogout(Bundle bundle,int statusCode)
    {

    }
    /**
     * Pass-through acknowledgement of a private system message to the platform layer.
     */
    public void groupAckPrivsysmsg(String gid,int type,long msgid)
    {
    	CallPlatformIImpl.getInstance().group_cmd_c2n_ack_privsysmsg(gid, type, msgid);
    }
    /**
     * Does nothing unless the bundle carries both groupKey and groupType; the status code is
     * forwarded unchanged.
     */
    public void joinGroup(Bundle bundle,int statusCode)
    {
    	if(bundle.containsKey("groupKey") && bundle.containsKey("groupType"))
    	{
    		String groupKey = bundle.getString("groupKey");
    		int groupType = bundle.getInt("groupType");
    		ChatCallOtherModel.OrganizationEntry.joinGroup(groupKey,groupType,statusCode);
    	}
    }

    /**
     * Handles only normal groups, and only while a QUIT_GROUP pending key exists. Removing the key
     * first means a second response for the same group is ignored. On 200 the recent-contact item
     * built from the GROUP template is deleted and 0 is reported; any other code reports -2.
     */
    public void quitGroup(String groupKey,int groupType,int statusCode)
	{
    	if(groupType==ChatGroup.getNormalGroupType())
    	{
		String key = CommonUtils.getGroupOperationKey(groupKey,"QUIT_GROUP");
		if(IMSGlobalVariable.getInstance().getFackBackList().contains(key))
		{
			IMSGlobalVariable.getInstance().getFackBackList().remove(key);
			int iRet = 0;
			if(statusCode == HttpStatus.SC_OK)
			{
				GroupContactItem groupitem = (GroupContactItem)RecentContactItem.getSpecificItem(MessageType.GROUP);
				groupitem.setSubtype(groupType);
				groupitem.setId(groupKey);
				RecentContactRecords.INSTANCE.deleteItem(groupitem);
			}
			else
			{
				iRet = -2;
			}
			ChatCallOtherModel.OrganizationEntry.notifyGroupQuitResult(groupKey, groupType, iRet);
		}
    	}
	}
	/**
	 * Scans pending keys for one containing ADD_MEMBER that splits on commas into exactly two
	 * parts with a matching wseq. For example, "ADD_MEMBER,37" splits to ["ADD_MEMBER","37"] and
	 * matches wseq 37. Success here is 201 (created), reported as 0; anything else reports -2.
	 * With no match nothing is reported.
	 */
	public void addGroupMemmber(int wseq,int statusCode)
	{
		Iterator it = IMSGlobalVariable.getInstance().getFackBackList().iterator();
		while(it.hasNext())
		{					
			String key = (String)it.next();
			if(key == null)
				continue;
			if(key.contains("ADD_MEMBER"))
			{
				String[] strbreak = key.split(",");
				if(strbreak != null&& strbreak.length == 2)
				{
					int mwseq = CommUtil.parseInt(strbreak[1]); 
					if(wseq == mwseq)
					{
						// Removes through the list rather than the iterator; the break right after
						// means the iterator is never advanced again, so fail-fast collections do
						// not throw.
						IMSGlobalVariable.getInstance().getFackBackList().remove(key);
						if(statusCode == HttpStatus.SC_CREATED)
						{
							ChatCallOtherModel.OrganizationEntry.notifyGroupAddMemberResult(0);
						}
						else
						{
							Log.v("debug", "statusCode:"+statusCode);
							ChatCallOtherModel.OrganizationEntry.notifyGroupAddMemberResult(-2);
						}
						break;
					}
				}
			}
		}
	}
	/**
	 * Same matching scheme as addGroupMemmber for DEL_MEMBER keys, except that success is 200
	 * rather than 201.
	 */
	public void deleteGroupMemmber(int wseq,int statusCode)
	{
		Iterator it = IMSGlobalVariable.getInstance().getFackBackList().iterator();
		while(it.hasNext())
		{					
			String key = (String)it.next();
			if(key == null)
				continue;
			if(key.contains("DEL_MEMBER"))
			{
				String[] strbreak = key.split(",");
				if(strbreak != null && strbreak.length == 2)
				{
					int mwseq = CommUtil.parseInt(strbreak[1]);
					if(wseq == mwseq)
					{
						IMSGlobalVariable.getInstance().getFackBackList().remove(key);		
						if(statusCode == HttpStatus.SC_OK)
						{				
							ChatCallOtherModel.OrganizationEntry.notifyGroupDelMemberResult(0);
						}
						else
						{
							ChatCallOtherModel.OrganizationEntry.notifyGroupDelMemberResult(-2);
						}
						break;
					}
				}
			}
		}
	}
	/**
	 * Same matching scheme for MODIFY_NOTICE keys; 200 reports 0 to the info-modification listener
	 * and anything else reports -2.
	 */
	public void modGroupNotice(int wseq,int statusCode)
	{
		Iterator it = IMSGlobalVariable.getInstance().getFackBackList().iterator();
		while(it.hasNext())
		{					
			String key = (String)it.next();
			if(key == null)
				continue;
			if(key.contains("MODIFY_NOTICE"))
			{
				String[] strbreak = key.split(",");
				if(strbreak != null&& strbreak.length == 2)
				{
					int mwseq = CommUtil.parseInt(strbreak[1]); 
					if(wseq == mwseq)
					{
						IMSGlobalVariable.getInstance().getFackBackList().remove(key);       	
						if(statusCode == HttpStatus.SC_OK)
						{
							ChatCallOtherModel.OrganizationEntry.notifyGroupInfoModResult(0);
						}
						else
						{
							ChatCallOtherModel.OrganizationEntry.notifyGroupInfoModResult(-2);
						}
					    break;
					}
				}
			}
		}
	}
	/**
	 * Drops the echo of a message this client sent, identified by a mult_id equal to the locally
	 * stored one plus a sender equal to self, and writes both ids to the log file. A receive type
	 * of 0 drops the message; type 2 keeps it but silences notification. Messages from self are
	 * never notified. The message is built by MessageHelper and dispatched on channel 1.
	 */
	public void business_65344_process(String groupKey,int groupType,long msgid,int msg_type,int msg_time,
		long sender_ptid,long mult_id,String content,boolean issendnotify) {		
		long localMultiId = IMSGlobalVariable.getInstance().loacl_multi_id;
		if(mult_id == localMultiId && ApplicationVariable.INSTANCE.getOapUid() == sender_ptid)
		{
			Log.e("IMS_ERROR","same mult_id");
			String debugInfo="server mult_id="+mult_id+",localMultiId="+localMultiId;
			Log.writeLogToFile(ApplicationVariable.INSTANCE.applicationContext, debugInfo);
			return;
		}
		int setgrouptype = ChatCallOtherModel.OrganizationEntry.getGroupMsgReceiveType(groupKey);
		if(setgrouptype != 0)
		{		
			if(setgrouptype == 2)
				issendnotify = false;
			GroupMessage msg = MessageHelper.getGroupMessage(groupType, groupKey,sender_ptid, msg_type,
					msg_time, content, msgid);
			if(sender_ptid == ApplicationVariable.INSTANCE.getOapUid()) {
				issendnotify=false;
			}
			mMessageDispather.dipatchMessage(msg, 1, issendnotify);
		}
	}
	/**
	 * Audio variant of the group message path, with the same echo check and receive-type rules.
	 * The content becomes a download URL: the share-file service base followed by ofs/down.php
	 * with the file owner as uid and fkey as k. The duration is parsed from fileInfo.
	 */
	public void business_65348_process(String gid,int groupType,long msgid,int msg_type,int msgTime
		,long senderPtid,long multId,String fileOwner,String fkey,boolean issendnotify,int cmd,String fileInfo) {	
		long localMultiId = IMSGlobalVariable.getInstance().loacl_multi_id;
		if(multId == localMultiId && ApplicationVariable.INSTANCE.getOapUid() == senderPtid)
		{
			Log.e("IMS_ERROR","same mult_id");
			String debugInfo="server mult_id="+multId+",localMultiId="+localMultiId;
			Log.writeLogToFile(ApplicationVariable.INSTANCE.applicationContext, debugInfo);
			return;
		}
		int setgrouptype = ChatCallOtherModel.OrganizationEntry.getGroupMsgReceiveType(gid);
		
		if(setgrouptype != 0)
			{
			if(setgrouptype == 2)
				issendnotify = false;
			String url =String.format("%sofs/down.php?uid=%s&k=%s",
					ChatConfiguration.getShareFileServiceUrl(),
					fileOwner,fkey);
			GroupMessage message = MessageHelper.getGroupMessage(groupType,
					gid,senderPtid, msg_type, msgTime,
					url,msgid);
			
			message.setType(ImsMessage.MSG_AUDIO);
			message.setToUid(ApplicationVariable.INSTANCE.getOapUid());
			message.setUrl(url);
			message.setData(url);
			// Ack type -7 is set only when the command is 65348; other commands get 0.
			message.setAcktype(cmd == 65348 ? -7 : 0);
			message.setFileName(url);
			message.setDuration(CommUtil.parseInt(fileInfo));
			mMessageDispather.dipatchMessage(message, 1, issendnotify);
			}
	}

	/**
	 * Headline messages skip the echo check and the receive-type filter and are dispatched as
	 * given.
	 */
	public void headlineMsgprocess(String gid,int groupType,long msgid,int msg_type,int msg_time
			,long sender_ptid,long mult_id,String content,boolean issendnotify){
		GroupMessage msg = MessageHelper.getHeadlineMessage(gid, groupType, msgid, sender_ptid, msg_time, content, mult_id);
		mMessageDispather.dipatchMessage(msg, 1, issendnotify);
	}
	
	/**
	 * A file this user shared is skipped when a file with the same key, name and size is already
	 * stored, because it was already recorded locally. Otherwise the receive-type rules apply as
	 * for chat messages. The download URL uses the sender uid as the uid parameter, and the
	 * message carries the real file name and size.
	 */
	public void groupShareFileProcess(String gid,int groupType,long msgid,int msg_type,int msg_time
		,long sender_ptid,String filename,long filesize,String filekey,int uploadtime,boolean issendnotify)
	{
		if(sender_ptid == ApplicationVariable.INSTANCE.getOapUid())
		{
			if(ChatDaoFactory.getInstance().getGroupMessageDao().isExistShareFile(filekey, filename, filesize))
			{
				Log.d("debug", "upload group share file:"+filename);
				return;
			}
		}
		
		int setgrouptype = ChatCallOtherModel.OrganizationEntry.getGroupMsgReceiveType(gid);
		
		if(setgrouptype != 0)
		{
			if(setgrouptype == 2)
				issendnotify = false;
			
				String url =String.format("%sofs/down.php?uid=%s&k=%s",
					ChatConfiguration.getShareFileServiceUrl(),
					sender_ptid,filekey);
				GroupMessage message = MessageHelper.getGroupMessage(groupType,
				gid,sender_ptid, msg_type, msg_time,
					url,msgid);
				message.setType(ImsMessage.MSG_FILE);
				message.setToUid(ApplicationVariable.INSTANCE.getOapUid());
				message.setMsgid(msgid);
				message.setUrl(url);
				message.setData(url);
				message.setFileName(filename);
				message.setFileSize(filesize);
			mMessageDispather.dipatchMessage(message, 1, issendnotify);
		}
	}
	
   public void depMemberChangeNotifi(String gid,int type,long msgid,String jsondata)
   {
	   // A parsed timestamp of 0 or less is logged and ignored; only a positive value triggers the
	   // department member refresh.
	   long time= MessageHelper.parseDepMemberChangeJson(jsondata);
  	   Log.v("IM","timestamp:"+time);
  	   if(time > 0)
  	   {
  		 ChatCallOtherModel.OrganizationEntry.depMemberChangeNotifi();
  	   }
   }
   /**
    * Acts only while a TRANSFER pending key exists for the group; reports 0 for 200 and -2 for any
    * other code.
    */
   public void groupTransf(String gid,int groupType,int statusCode)
   {
		String key = CommonUtils.getGroupOperationKey(gid,"TRANSFER");
		if(IMSGlobalVariable.getInstance().getFackBackList().contains(key))
		{
			IMSGlobalVariable.getInstance().getFackBackList().remove(key);
			int iRet = 0;
			if(statusCode != HttpStatus.SC_OK)
			{
				iRet = -2;
			}
			ChatCallOtherModel.OrganizationEntry.notifyGroupTransferResult(iRet);
		}
   }
   /**
    * Acts only while a DISMISS_GROUP pending key exists. On 200 the recent-contact entry is
    * deleted with subtype GENNRAL_GROUP whatever groupType was passed; the result is reported with
    * the gid.
    */
   public void groupDismiss(String gid,int groupType,int statusCode)
   {
		String key = CommonUtils.getGroupOperationKey(gid,"DISMISS_GROUP");
		if(IMSGlobalVariable.getInstance().getFackBackList().contains(key))
		{
			IMSGlobalVariable.getInstance().getFackBackList().remove(key);
			
			int iRet = 0;
			if(statusCode == HttpStatus.SC_OK)
			{
				GroupContactItem groupitem = (GroupContactItem)RecentContactItem.getSpecificItem(MessageType.GROUP);
				groupitem.setId(gid);
				groupitem.setSubtype(GroupSubtype.GENNRAL_GROUP.getValue());
				RecentContactRecords.INSTANCE.deleteItem(groupitem);
			}
			else
			{
				iRet = -2;
			}
			ChatCallOtherModel.OrganizationEntry.notifyGroupDismissResult(gid, iRet);
		}
   }
	/******************************* public number helper *******************************************************/
	public void pspNotifySubscriberCallBack(String groupKey,int groupType,int statusCode)
	{
		//订阅
		String key = CommonUtils.getGroupOperationKey(groupKey,"FOLLOW");
		// The FOLLOW pending key is removed when present, but unlike the other callbacks the
		// result is posted even when no key was pending. Codes 200 and 201 both count as success.
		if(IMSGlobalVariable.getInstance().getFackBackList().contains(key))
		{
			IMSGlobalVariable.getInstance().getFackBackList().remove(key);
		}

		GroupOpDailog.Params para = new GroupOpDailog.Params();
		// Type 1 marks a subscribe result; the unsubscribe callback posts type 0.
		para.type = 1;
		if(statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_CREATED)
		{
			para.iRet = 0;
			android.util.Log.d("public","sub psp success:"+groupKey);
			long pspid = CommUtil.parseLong(groupKey);
			PublicNumberInfo info = PublicNumberController.getPublicNumberInfo(pspid);
			// A public number not yet known locally is inserted with status 1 and a state change
			// is announced; an insert result below zero is only logged. Server details are fetched
			// in both cases.
			if(info == null)
			{
				PublicNumberInfoDao pspinfoDao = ChatDaoFactory.getInstance().getPublicNumberInfoDao();
				info = new PublicNumberInfo(pspid);
				info.status = 1;
				long ret = pspinfoDao.insert(info);
				if( ret < 0 )
				{
					Log.e("CHAT", "pspNotifySubscriberCallBack insert psp fail:"+pspid);
				}
				IMessageInterface imessageinfo = new PublicNumberMessage();
				MessageDispatcherNew.getInstance().notifyMessageStateChanged(imessageinfo, 17);
			}
			PublicNumberController.getPublicNumberInfoFromServer(pspid);
		} else
		{
			android.util.Log.d("public","sub psp fail:"+groupKey);
			para.iRet = -2;
		}
		EventBus.getDefault().post(para);
	}

	/**
	 * Rejects a group key that parses to 0. Otherwise it inserts a public-number record with
	 * sub_status 1 and announces the change with the id and key, then starts the group login. The
	 * list reads before and after the insert only feed log lines.
	 */
	public void pspNotifySubscriber(String groupKey,int groupType,int statusCode)
	{
		Log.e("public","pspNotifySubscriber："+groupKey);
		long pspId = CommUtil.parseLong(groupKey);
		if (pspId == 0)
		{
			Log.e("public","error groupkey");
			return;
		}
		ArrayList<PublicNumberInfo> infos = ChatDaoFactory.getInstance().getPublicNumberInfoDao().getPublicNumberInfos();
		Log.e("public","before"+String.valueOf(infos.size()));

		//add pspinfo to database
		//订阅成功先插入
		final PublicNumberInfo info = new PublicNumberInfo(pspId);
		info.sub_status = 1;
		ChatDaoFactory.getInstance().getPublicNumberInfoDao().insert(info);

		infos = ChatDaoFactory.getInstance().getPublicNumberInfoDao().getPublicNumberInfos();
		Log.e("public","after"+String.valueOf(infos.size()));

		PublicNumberMessage imessage = new PublicNumberMessage();
		imessage.pspId = pspId;
		imessage.pspKey = groupKey;
		MessageDispatcherNew.getInstance().notifyMessageStateChanged(imessage, 17);
		GroupLoginManager.getInstance().loginInitFixGroup(groupKey,groupType);
	}

	/**
	 * Acts only while an UNFOLLOW pending key exists. On 200 the public number is deleted locally
	 * and 0 is posted; any other code is logged and -2 is posted, both with type 0.
	 */
	public void pspNotifyUnsubscriberCallBack(String groupKey,int groupType,int statusCode)
	{
		String key = CommonUtils.getGroupOperationKey(groupKey,"UNFOLLOW");
		if(IMSGlobalVariable.getInstance().getFackBackList().contains(key))
		{
			IMSGlobalVariable.getInstance().getFackBackList().remove(key);

			//取消订阅
			GroupOpDailog.Params para = new GroupOpDailog.Params();
			para.type = 0;
			if(statusCode == HttpStatus.SC_OK)
			{
				para.iRet = 0;
				PublicNumberController.deletePublicNumber(CommUtil.parseLong(groupKey));
			} else {
				Log.v("CHAT"," Unsubscriber statusCode:"+statusCode);
				para.iRet = -2;
			}
			EventBus.getDefault().post(para);
		}
	}

	/**
	 * An id that parses to 0 is only logged; any other id has its public number deleted,
	 * regardless of statusCode.
	 */
	public void pspNotifyUnsubscriber(String groupKey,int groupType,int statusCode)
	{
    	long pspId = CommUtil.parseLong(groupKey);
    	if(pspId == 0)
		{
			Log.e("public", "error groupkey");
		}
		else
		{
			PublicNumberController.deletePublicNumber(pspId);
		}
	}
}
