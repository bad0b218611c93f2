/*
 * Turns group, discussion-group and public-number actions into calls on CallPlatformIImpl, holding
 * no state of its own beyond the eager singleton. Sending a message first checks the IMS
 * connection. When it is offline, the method flags pending messages and starts a reconnect, then
 * sends anyway. Receiving starts after the highest msgid already stored locally, so each pull
 * continues where the database ends. Group-info edits are sent as one-key JSON objects built by
 * modifyJson.
 */
package com.nd.android.u.ims;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群、讨论组和公众号的发送命令，ImsSendCommand 的群版本
 */
public class ImsSendGroupCommand {
	/** 每次拉取的群离线消息条数(服务器允许 1~20) */
	private static final int GROUP_OFFLINE_MSGS_COUNT = 20;
	/** 群消息类型：0 文本，1 文件(语音) */
	private static final int GROUP_MSG_TYPE_TEXT = 0;
	/** 群成员角色：16 群主(转让群) */
	private static final int ROLE_LEADER = 16;

	private static ImsSendGroupCommand instance = new ImsSendGroupCommand();

	public static ImsSendGroupCommand getInstance() {
		return instance;
	}

	private ImsSendGroupCommand() {
	}

	/**
	 * 发送群消息
	 * 
	 * @param kind 0 文本(含图片)，1 语音
	 */
	public void sendGroupMessage(int kind, ImsMessage message) {
		// 离线状态（网断）
		if (!IMSStateManager.getInstance().isOnline()) {
			// The flag is set even while a login is running; a reconnect is requested only when
			// none is.
			IMSGlobalVariable.getInstance().setDealMsglist(true);
			if (!IMSGlobalVariable.getInstance().isLoginingFlag()) {
				ImsSendCommand.getInstance().sendDoReconnectLogin();
			}
		}
		// The send below runs whether or not the connection was online.
		String gid = message.getGroupKey();
		int type = message.getGroupType();
		switch (kind) {
		case 0:
			// A message with an image list is packed with its images; otherwise it is packed as
			// plain text.
			String data = message.getImagemsgList() != null ? message.packImageToString() : message.packToString();
			Log.v("sendmessage trace", "sending group message:generateid=" + message.getGenerateId() + ",gid=" + gid
					+ ",wseq=" + message.getWseq());
			CallPlatformIImpl.getInstance().group_cmd_c2n_send_sysmsg(gid, type, GROUP_MSG_TYPE_TEXT, data,
					message.getWseq(), message.getGenerateId());
			break;
		case 1:
			// Voice goes as a file message carrying the file name, size, fkey, own uid and
			// duration, the last two as text.
			CallPlatformIImpl.getInstance().sendGroupAudioMsg(gid, type, IMSConfiguration.GROUP_MSG_TYPE_FILE,
					message.getFileName(), message.getFileSize(), message.getFkey(),
					Long.toString(ApplicationVariable.INSTANCE.getOapUid()), String.valueOf(message.getDuration()),
					message.getWseq(), message.getGenerateId());
			break;
		// Any kind other than 0 or 1 sends nothing.
		default:
			break;
		}
	}

	/**
	 * The ack helpers below pass gid, type and msgId through unchanged, each to a different ack
	 * command per message kind.
	 */
	public void group_cmd_c2n_ack_msg(String gid, int type, long msgId) {
		CallPlatformIImpl.getInstance().group_cmd_c2n_ack_msg(gid, type, msgId);
	}

	public void groupAckSysmsg(String gid, int type, long msgId) {
		CallPlatformIImpl.getInstance().group_cmd_c2n_ack_sysmsg(gid, type, msgId);
	}

	public void sendgroupcmdn2cousidermsgAck(String gid, int type, long toUid, long multiId, long msgId) {
		CallPlatformIImpl.getInstance().group_cmd_c2n_ack_ousider_msg(gid, type, toUid, multiId, msgId);
	}

	public void group_cmd_c2n_ack_privmsg(String gid, int type, long msgId) {
		CallPlatformIImpl.getInstance().group_cmd_c2n_ack_privmsg(gid, type, msgId);
	}

	public void ackAppmsg(String gid, int type, long msgId) {
		CallPlatformIImpl.getInstance().group_cmd_c2n_ack_appmsg(gid, type, msgId);
	}

	public void ackUsermsg(String gid, int type, long msgId) {
		CallPlatformIImpl.getInstance().group_cmd_c2n_ack_usermsg(gid, type, msgId);
	}

	public void loginFixGroup(String gid, int type) {
		CallPlatformIImpl.getInstance().group_cmd_c2n_login(gid, type);
	}

	public void logoutFixGroup(String gid, int type) {
		CallPlatformIImpl.getInstance().group_cmd_c2n_logout(gid, type);
	}

	/**
	 * 开始接收群消息，从本地已有的最大消息号之后拉取
	 */
	public void groupReceiveMsg(String gid, int type) {
		long startMsgid = ChatDaoFactory.getInstance().getGroupMessageDao().getMaxGroupMsgid(gid, type);
		// A negative maximum, for example -1, is sent as 0, so the start is always 0 or more.
		CallPlatformIImpl.getInstance().group_cmd_c2n_start_receiving_msgs(gid, type, GROUP_OFFLINE_MSGS_COUNT,
				startMsgid < 0 ? 0 : startMsgid);
	}

	public void pspLogin(String pspId, int type) {
		CallPlatformIImpl.getInstance().group_cmd_c2n_psp_login(pspId, type);
	}

	public void pspStartReceiving(String pspId, int type) {
		// Same clamp as groupReceiveMsg, using the public number's last stored msgid.
		long startMsgid = ChatDaoFactory.getInstance().getPublicNumberMessageDao().getLastMaxMsgId(pspId);
		CallPlatformIImpl.getInstance().group_cmd_c2n_psp_start_receiving(pspId, type, GROUP_OFFLINE_MSGS_COUNT,
				startMsgid < 0 ? 0 : startMsgid);
	}

	public void pspSubscribe(String pspId, int type) {
		CallPlatformIImpl.getInstance().group_cmd_c2n_psp_subscribe(pspId, type);
	}

	public void pspUnsubscribe(String pspId, int type) {
		CallPlatformIImpl.getInstance().group_cmd_c2n_psp_unsubscribe(pspId, type);
	}

	public void pspReplymsg(String pspId, int type, String msg, int wseq, String generateId) {
		CallPlatformIImpl.getInstance().group_cmd_c2n_psp_replymsg(pspId, type, msg, wseq, generateId);
	}

	public void sendRejectAddGroup(String gid, int type, long uid, String reason, int approvalType) {
		// Both answers use the approve command: reject passes 0 with the reason, and agree passes
		// 1 with an empty reason; the approval type is passed through.
		CallPlatformIImpl.getInstance().group_cmd_c2n_approve(gid, type, uid, approvalType, 0, reason);
	}

	public void sendAgreeAddGroup(String gid, int type, long uid, int approvalType) {
		CallPlatformIImpl.getInstance().group_cmd_c2n_approve(gid, type, uid, approvalType, 1, "");
	}

	public void quitGroup(String gid, int type) {
		CallPlatformIImpl.getInstance().group_cmd_c2n_quit(gid, type);
	}

	public void dimssGroup(String gid, int type) {
		CallPlatformIImpl.getInstance().group_cmd_c2n_dismiss(gid, type);
	}

	public void sendModifyJoinperm(long gid, int joinperm) {
		// Unlike the introduction and notice edits, this call passes neither group type nor wseq.
		CallPlatformIImpl.getInstance().group_cmd_c2n_modify_group_info(String.valueOf(gid),
				modifyJson("joinperm", joinperm));
	}

	public void sendModifyIntroduction(long gid, int type, String introduction, int wseq) {
		CallPlatformIImpl.getInstance().group_cmd_c2n_modify_group_info(String.valueOf(gid), type,
				modifyJson("introduction", introduction), wseq);
	}

	public void sendModifyGroupNotice(long gid, int type, String notice, int wseq) {
		CallPlatformIImpl.getInstance().group_cmd_c2n_modify_group_info(String.valueOf(gid), type,
				modifyJson("notice", notice), wseq);
	}

	public void sendTransferGroup(String gid, int type, long uid) {
		// A transfer is a role change of the given member to ROLE_LEADER.
		CallPlatformIImpl.getInstance().group_cmd_c2n_change_member_role(gid, type, ROLE_LEADER, uid);
	}

	public void addGroupRequest(long gid, String authMsg) {
		// Always joins as the normal group type; a null auth message is sent as "".
		CallPlatformIImpl.getInstance().group_cmd_c2n_join(String.valueOf(gid), ChatGroup.getNormalGroupType(),
				authMsg == null ? "" : authMsg);
	}

	/**
	 * 群资料修改内容，键名与 OapGroupPro.groupInfoChange 读取的一致
	 */
	private static String modifyJson(String key, Object value) {
		// For example, modifyJson("notice", "hi") gives {"notice":"hi"}.
		JSONObject json = new JSONObject();
		try {
			json.put(key, value);
		} catch (JSONException e) {
			// On a JSONException the trace is printed and the object is returned without the key.
			e.printStackTrace();
		}
		return json.toString();
	}
}
