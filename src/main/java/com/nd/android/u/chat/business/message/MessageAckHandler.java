/*
 * Acknowledges received friend, group, app, system and public-number messages. It sends ack
 * commands to the server and marks the matching rows acknowledged through the ChatDaoFactory DAOs.
 * Public entry points hand off to private helpers, which find unacknowledged rows, pick a command
 * from the message's multipoint id or ack type, and then update isack. Several paths send an ack
 * only for the last unacknowledged message and then mark every stored message in that conversation
 * as acknowledged.
 */
package com.nd.android.u.chat.business.message;

import android.content.ContentValues;

import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.controller.PublicNumberController;
import com.nd.android.u.ims.CallPlatformIImpl;
import com.nd.android.u.ims.ImsSendCommand;
import com.nd.android.u.ims.ImsSendGroupCommand;
import com.nd.android.u.message.entity.PublicNumberMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageAckHandler {
	/**
	 * The single instance is created when the class loads, and it keeps the factory instance that
	 * exists at that moment.
	 */
	private static MessageAckHandler instance = new MessageAckHandler();
	private ChatDaoFactory mFactory = ChatDaoFactory.getInstance();
	
	public static MessageAckHandler getInstance() {
		return instance;
	}
	
	/**
	 * 确认公众号消息，公众号的消息不按单条notice发送，所以确认某条，就是所有
	 */
	public void ackPspMessage(PublicNumberMessage msg) {
		msg.isAck = 1;
		// updateValue holds only the isack column for this one update call and is set back to null
		// afterwards. The database is updated before the network ack is sent.
		msg.updateValue = new ContentValues();
		msg.updateValue.put("isack", msg.isAck);
		mFactory.getPublicNumberMessageDao().update(msg);
		msg.updateValue = null;
		
		sendAckPspChatCommand(msg.pspKey, msg.groupType, msg.msgId, msg.multiId);
	}
	
	public void ackPspMessageByGid(long gid) {
		// Only the last unacknowledged message is sent. After that, every local message for the
		// gid is marked acknowledged. Nothing happens if no unacknowledged message exists.
		PublicNumberMessage msg = PublicNumberController.getLastNotAckMessage(gid);
		if (msg != null) {
			sendAckPspChatCommand(msg.pspKey, msg.groupType, msg.msgId, msg.multiId);
			PublicNumberController.setAllMessageAck(gid);
		}
	}
	
	public void ackFriendMsgByMessage(ImsMessage msg) {
		ackChatRecordDBByMsg(msg, true);
	}
	
	public void ackGroupMsgByMessage(ImsMessage msg) {
		ackChatGroupRecordDBByMsg(msg, true);
	}
	
	public void ackAppMsgByMessage(List<ImsMessage> msgLists, int appid, String code) {
		// appid and code are not used here; each message in the list is sent and marked one by
		// one.
		for (ImsMessage msg : msgLists) {
			ackAppChatRecordDBByMsg(msg);
		}
	}
	
	public void ackSysMsgByMessage(List<ImsMessage> msgLists) {
		for (ImsMessage msg : msgLists) {
			ackSysChartRecordDBByMsg(msg);
		}
	}
	/**
	 * 打开会话确认消息状态
	 * @param fromuid
	 * @param multipid
	 */
	public void ackFriendMsgByFid(long fromuid, long multipid, long lastMsgId) {
		// With -8, lastMsgId is ignored and the messages to acknowledge are looked up in the
		// database. Any other value sends an ack with the given lastMsgId and multipid directly.
		if (multipid == -8) {
			ackChatRecordDBByFid(fromuid);
		} else {
			ackChatRecordDBByFidMulMsg(fromuid, multipid, lastMsgId);
		}
	}
	
	public void ackFriendMsgByFid(long fromuid){
		ackChatRecordDBByFid(fromuid);
	}
	
	public void ackGroupMsgByGid(String gid, int type, long multipid, long lastmsgid) {
		if (multipid == -8) {
			ackChatGroupRecordDBByGid(gid);
		} else {
			// multipid is passed on as the acktype argument of sendAckGroupCommand, so a value of
			// -7 here selects the private-message group ack.
			ackChatGroupRecordDBByGidMulMsg(gid, type, lastmsgid, multipid);
		}
	}
	
	public void ackGroupMsgByGid(String gid){
		ackChatGroupRecordDBByGid(gid);
	}
	
	public void ackSystemMsg() {
		ackSystemRecordDB();
	}
	
	public void ackAppMsg(int appid, String code) {
		ackAppChatGroupRecordDB(appid, code);
	}
	
	/**
	 * Being synchronized keeps two calls from mixing their send and mark steps. When offline, the
	 * method returns before any database change. Each kind of message is sent first and then
	 * marked acknowledged as a block.
	 */
	public synchronized void ackAllUnReadMsg() {
		if (!IMSStateManager.getInstance().isOnline()) {
			return;
		}
		
		// The last unacknowledged offline message is sent first, before the loop over each
		// friend's unacknowledged messages.
		UserMessage lastOffline = mFactory.getUserMessageDao().getLastNoAckOfflineMessage();
		if(lastOffline != null ) {
			sendAckFriendChatCommand(lastOffline.getMsgid(), lastOffline.getFromUid(), lastOffline.getMultptid() );
		}
		
		ArrayList<UserMessage> userNoAckMessages = mFactory.getUserMessageDao().getNoAckAllFidMessages();
		if (userNoAckMessages != null) {
			for (UserMessage msg : userNoAckMessages) {
				sendAckFriendChatCommand(msg.getMsgid(), msg.getFromUid(), msg.getMultptid());
			}
		}
		// This runs even when the list is null, so all user messages end up marked acknowledged.
		mFactory.getUserMessageDao().setAllMessagesAck();

		ArrayList<GroupMessage> grouoNoAckMessages = mFactory.getGroupMessageDao().getNoAckAllGroupMessages();
		if (grouoNoAckMessages != null) {
			for (GroupMessage msg : grouoNoAckMessages) {
				sendAckGroupCommand(msg.getGroupKey(), msg.getGroupType(), msg.getMsgid(), msg.getAcktype());
			}
		}
		mFactory.getGroupMessageDao().setAllMessagesAck();
		
		AppMessageList appMessageList = new AppMessageList();
		mFactory.getAppMessageDao().getNoAckMessages(appMessageList);
		// The app and system lists are built here and filled in place by the DAO, so they are
		// never null.
		for (AppMessage msg : appMessageList) {
			sendAckAppChatCommand(msg.getGroupKey(), msg.getGroupType(), msg.getMsgid(), msg.getFromUid(), msg.getMultptid());
		}
		mFactory.getAppMessageDao().setAllMessagesAck();
		
		SystemMessageList systemMessageList = new SystemMessageList();
		mFactory.getSystemMessageDao().getNoAckMessages(systemMessageList);
		for (SystemMessage msg : systemMessageList) {
			sendAckSysChatCommand(msg.getGroupKey(), msg.getGroupType(), msg.getMsgid(), msg.getFromUid(), msg.getMultptid(), msg.getToUid());
		}
		mFactory.getSystemMessageDao().setAllMessagesAck();
	}
	
	private void ackChatRecordDBByMsg(ImsMessage msg, boolean isSend) {
		// When isSend is false, only local state changes. Both callers pass true. The in-memory
		// flag is set first, and then the row with this generate id.
		if(isSend) {
			sendAckFriendChatCommand(msg.getMsgid(), msg.getFromUid(), msg.getMultptid() );
		}
		msg.setIsAck(1);
		mFactory.getUserMessageDao().setMessageAck(msg.getGenerateId());
	}
	
	private void ackChatGroupRecordDBByMsg(ImsMessage msg, boolean isSend) {
		if(isSend) {
			sendAckGroupCommand(msg.getGroupKey(), msg.getGroupType(), msg.getMsgid(), msg.getAcktype());
		}
		msg.setIsAck(1);
		mFactory.getGroupMessageDao().setMessageAck(msg.getGenerateId());
	}
	
	private void ackAppChatRecordDBByMsg(ImsMessage msg) {
		sendAckAppChatCommand(msg.getGroupKey(), msg.getGroupType(), msg.getMsgid(), msg.getFromUid(), msg.getMultptid());
		msg.setIsAck(1);
		mFactory.getAppMessageDao().setMessageAck(msg.getGenerateId());
	}
	
	private void ackSysChartRecordDBByMsg(ImsMessage msg) {
		sendAckSysChatCommand(msg.getGroupKey(), msg.getGroupType(), msg.getMsgid(), msg.getFromUid(), msg.getMultptid(), msg.getToUid());
		msg.setIsAck(1);
		mFactory.getSystemMessageDao().setMessageAck(msg.getGenerateId());
	}
	/**
	 * 只ack所有消息的最后一条，在之后ack所有
	 * @param fid
	 */
	private void ackChatRecordDBByFid(long fid){
		// Walks the messages in the order the DAO returns them. Each offline message (multptid -2)
		// gets its own single ack. At the first message with another multptid, one ack-all-before
		// is sent, every message from this fid is marked acknowledged, and the loop stops. If only
		// offline messages are found, this method marks no rows.
		UserMessageList msglist = mFactory.getUserMessageDao().getLastNoAckMessageByFid(fid);
		for (UserMessage msg : msglist) {
			if (msg == null ) continue;
			if(msg.getMultptid() != -2) {
				ImsSendCommand.getInstance().wy_multpoint_msg_ack_allbefore(msg.getFromUid(), msg.getMultptid(), msg.getMsgid());
				mFactory.getUserMessageDao().setMessageAckByFid(fid);
				break;
			} else {
				ImsSendCommand.getInstance().wy_offlinemsg_ack_one(msg.getMsgid());
			}
		}
	}
	/**
	 * 如果主动ack最后一条，则要把所有消息都ack掉
	 * @param fid
	 * @param multipsid
	 */
	private void ackChatRecordDBByFidMulMsg(long fid, long multipsid, long lastMsgId){
		sendAckFriendChatCommand(lastMsgId, fid, multipsid);
		mFactory.getUserMessageDao().setMessageAckByFid(fid);
	}
	
	private void ackChatGroupRecordDBByGid(String gid){
		// Only the newest unacknowledged message for the group is sent, chosen by the DAO. All of
		// the group's rows are then marked acknowledged.
		GroupMessage msg = mFactory.getGroupMessageDao().getLastNoAckMessage(gid);
		if (msg != null) {
			sendAckGroupCommand(msg.getGroupKey(), msg.getGroupType(), msg.getMsgid(), msg.getAcktype());
			mFactory.getGroupMessageDao().setMessageAckByGid(gid);
		}
	}
	
	private void ackChatGroupRecordDBByGidMulMsg(String gid, int type, long msgid, long multptid) {
		sendAckGroupCommand(gid, type, msgid, multptid);
		mFactory.getGroupMessageDao().setMessageAckByGid(gid);
	}
	
	private void ackSystemRecordDB() {
		SystemMessageList systemMessageList = new SystemMessageList();
		mFactory.getSystemMessageDao().getNoAckMessages(systemMessageList);
		for (SystemMessage msg : systemMessageList) {
			sendAckSysChatCommand(msg.getGroupKey(), msg.getGroupType(), msg.getMsgid(), msg.getFromUid(), msg.getMultptid(), msg.getToUid());
			
		}
		
		mFactory.getSystemMessageDao().setAllMessagesAck();
	}
	
	private void ackAppChatGroupRecordDB(int appId, String code) {
		AppMessageList appMessageList = mFactory.getAppMessageDao().getNoAckAppMsg(appId, code);
		// Only the list's first element is sent, and then every message with its appid and code is
		// marked acknowledged.
		if(appMessageList != null && appMessageList.size() > 0) {
			AppMessage msg = appMessageList.get(0);
			sendAckAppChatCommand(msg.getGroupKey(), msg.getGroupType(), msg.getMsgid(), msg.getFromUid(), msg.getMultptid());
			mFactory.getAppMessageDao().setMessageAckByAppid(msg.getAppid(), msg.getCode());
		}
	}
	
	private void sendAckSysChatCommand(String gId, int gType, long msgId, long fromUid, long multiId, long toUid) {
		// The code is chosen by multiId: -6 sends nothing, -5 also passes toUid, and any value not
		// listed falls through to the friend path.
		if (multiId == -3) {// 发送给群
			ImsSendGroupCommand.getInstance().group_cmd_c2n_ack_msg(gId, gType, msgId);
		} else if (multiId == -2) {// 发送给好友
			ImsSendCommand.getInstance().wy_offlinemsg_ack(msgId);
		} else if (multiId == -4) {// 发送的系统消息
			ImsSendGroupCommand.getInstance().groupAckSysmsg(gId, gType, msgId);
		} else if(multiId == -6) {// 发送给自己
			
		} else if(multiId == -5) {
			ImsSendGroupCommand.getInstance().sendgroupcmdn2cousidermsgAck(gId, gType, toUid, multiId, msgId);
		} else {// 发送多点消息
			sendAckFriendChatCommand(msgId, fromUid, multiId);
		}
	}
	
	private void sendAckAppChatCommand(String gId, int gType, long msgId, long fromUid, long multiId) {
		// -3 sends a group ack and -6 sends nothing. Every other value, including -2, goes through
		// sendAckFriendChatCommand.
		if (multiId == -3) {// 发送给群
			ImsSendGroupCommand.getInstance().group_cmd_c2n_ack_msg(gId, gType, msgId);
		} else if(multiId == -6) {// 发送给自己
			
		} else {// 发送多点消息
			sendAckFriendChatCommand(msgId, fromUid, multiId);
		}
	}
	
	private void sendAckGroupCommand(String groupId, int groupType, long msgId, long acktype) {
		// An acktype of -7 sends the private-message group ack; any other value sends the normal
		// group ack.
		if(acktype == -7) {
			ImsSendGroupCommand.getInstance().group_cmd_c2n_ack_privmsg(groupId, groupType, msgId);
		} else {
			ImsSendGroupCommand.getInstance().group_cmd_c2n_ack_msg(groupId, groupType, msgId);
		}
	}
	
	private void sendAckFriendChatCommand(long msgId, long fromUid, long multiId) {
		// -2 sends an offline ack that carries only msgId. Any other value sends an ack-all-before
		// for the pair of fromUid and multiId through CallPlatformIImpl.
		if(multiId == -2) {
			ImsSendCommand.getInstance().wy_offlinemsg_ack(msgId);
		} else {
			CallPlatformIImpl.getInstance().wy_multpoint_msg_ack_allbefore(fromUid, multiId, msgId);
		}
	}
	
	private void sendAckPspChatCommand(String groupId, int groupType, long msgId, long fromUid){
		// Both callers pass the message's multiId as fromUid, so a multiId of -10 selects
		// ackAppmsg.
		if (fromUid == -10 ) {
			ImsSendGroupCommand.getInstance().ackAppmsg(groupId, groupType, msgId);
		} else {
			ImsSendGroupCommand.getInstance().ackUsermsg(groupId, groupType, msgId);
		}
	}
	
}
