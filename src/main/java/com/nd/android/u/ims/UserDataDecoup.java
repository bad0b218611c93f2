/*
 * Receives decoded one-to-one events as plain values or Bundles and either forwards them to the
 * organization module or builds a message and hands it to a dispatcher. Messages that
 * AppMessageFactory recognises go to MessageDispatcherNew. All others become UserMessage,
 * SystemMessage or AppMessage objects for the older MessageDispatcher, passed with 0 for user, 2
 * for system and 3 for app messages. File names arrive ahead of the file reminder and are kept by
 * session id until that reminder uses them. Offline and group-app messages carry fixed negative
 * multipoint ids in place of a real one.
 */
package com.nd.android.u.ims;

import android.os.Bundle;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.message.AppMessage;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.chat.business.message.MessageHelper;
import com.nd.android.u.chat.business.message.SystemMessage;
import com.nd.android.u.chat.business.message.UserMessage;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.controller.observer.MessageDispatcherNew;
import com.nd.android.u.message.entity.BaseAppMessage;
import com.nd.android.u.message.messageInterface.IMessageInterface;
import com.nd.android.u.message.messageParser.AppMessageFactory;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 一对一消息、状态和资料变化的业务处理，GroupDataDecoup 的个人版本：
 * 把 ParseIMSCmd 解析出的数据做成消息交给 MessageDispatcher，或转给其他模块。
 */
public class UserDataDecoup {
	/** 离线消息的多点id，已读ACK时据此发30001 */
	private static final long OFFLINE_MULTPT_ID = -2;
	/** 群应用消息的多点id，已读ACK时据此发群ACK */
	private static final long GROUP_MULTPT_ID = -3;
	/**
	 * getFileMessage treats file type 3 as voice and every other type as a plain file.
	 */
	private static final int FILE_TYPE_AUDIO = 3;

	private static UserDataDecoup sInstance = new UserDataDecoup();
	/** 文件传输会话id -> 文件名(20481 子命令1001) */
	private Map<String, String> mFileNames = new HashMap<String, String>();

	public static UserDataDecoup getInstance() {
		return sInstance;
	}

	/**
	 * 好友在线状态(39、51、53)
	 */
	public void setFriendStatus(Bundle bundle) {
		ChatCallOtherModel.OrganizationEntry.setFriendStatus(bundle);
		// The completion broadcast carries the command number taken from the same bundle.
		SendBroadcastMsg.getInstance().sendNotifyProcessComplete(bundle.getInt("cmd"));
	}

	/**
	 * 好友的登录点(36878)：1 电脑，2 手机，3 都在线
	 */
	public void showStatus(long uid, int onlineStatus) {
		BaseCommonStruct struct = new BaseCommonStruct();
		// The common struct carries the uid in lPara and the login point in iPara.
		struct.lPara = uid;
		struct.iPara = onlineStatus;
		MessageDispatcher.getInstance().notifyCommonMessage(struct);
	}

	public void storeFileName(long uid, String sessionId, String fileName) {
		// Keyed by session id only; a second name for the same session replaces the first.
		mFileNames.put(sessionId, fileName);
	}

	/**
	 * 对方发来的文件已存到服务器，提示用户
	 */
	public void remindFileMsg(long uid, String sessionId, int time) {
		// Removed on use, so each stored name serves one reminder; an unknown session gives an
		// empty name in the text.
		String fileName = mFileNames.remove(sessionId);
		String text = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.chat_remind_file,
				fileName == null ? "" : fileName);
		// A type-0 user message from the sender to the current user, with 0 as both multipoint and
		// message id.
		UserMessage msg = MessageHelper.getUserMessage(0, uid, ApplicationVariable.INSTANCE.getOapUid(), time, 0, 0, text);
		MessageDispatcher.getInstance().dipatchMessage(msg, 0, true);
	}

	/**
	 * 收到语音(file_type 3)或文件(file_type 2)
	 */
	public void audioMsgReceiveProcess(int ftype, long from, long multpt, long ackid, String owner, String fkey, int time,
			String name, long size, String session, String info) {
		ImsMessage msg = getFileMessage(ftype, from, multpt, ackid, owner, fkey, time, name, size, info);
		MessageDispatcher.getInstance().dipatchMessage(msg, 0, true);
	}

	/**
	 * 联系人资料有更新(71)
	 */
	public void getcontact(long uid, int time) {
		ChatCallOtherModel.OrganizationEntry.getOapUserInBackgroundThread(uid);
	}

	public void business_30010_process(long uid, String signature) {
		ChatCallOtherModel.OrganizationEntry.notifySignatureChanged(uid, signature);
	}

	public void business_30011_process(long uid, int sysavatar) {
		ChatCallOtherModel.OrganizationEntry.notifySysavaterChanged(uid, sysavatar);
	}

	/**
	 * 本人在其他登录点发出的消息
	 */
	public void business_36868_process(String content, long receiver, int time, int type, long msgid) {
		// The sender is the current user and the receiver is the peer, the reverse of a received
		// message.
		UserMessage msg = MessageHelper.getUserMessage(type, ApplicationVariable.INSTANCE.getOapUid(), receiver, time, 0,
				msgid, content);
		msg.setIsRead(1);
		MessageDispatcher.getInstance().dipatchMessage(msg, 0, false);
	}

	/**
	 * 在线消息(31)
	 */
	public void business_31_process(String content, long from, int time, int type, long ackid, long multpt) {
		// The ack id is passed on as the message id.
		dispatchUserMessage(content, from, time, type, ackid, multpt);
	}

	/**
	 * 离线消息(119)；bundle 为 null 表示离线消息已取完
	 */
	public void business_119_process(Bundle bundle, int time, int status, String content, long msgId, long from) {
		if (bundle == null) {
			Log.v("IM", "offline messages end, status:" + status);
			SendBroadcastMsg.getInstance().sendNotifyProcessComplete(IMSConfiguration.CMD_119);
			return;
		}
		// The type comes from the bundle's msg_type rather than from a parameter.
		dispatchUserMessage(content, from, time, bundle.getInt("msg_type"), msgId, OFFLINE_MULTPT_ID);
	}

	/**
	 * 离线的语音或文件
	 */
	public void businessoffline_20481_process(Bundle bundle, int time, int status, String owner, String fkey,
			long msgId, long from) {
		// File type, name, size and info are all read from the bundle, and the offline multipoint
		// id is used as for text.
		ImsMessage msg = getFileMessage(bundle.getInt("file_type"), from, OFFLINE_MULTPT_ID, msgId, owner, fkey, time,
				bundle.getString("filename"), bundle.getLong("filesize"), bundle.getString("fileinfo"));
		MessageDispatcher.getInstance().dipatchMessage(msg, 0, true);
	}

	public void sendOfflinemsgAck(long msgId) {
		ImsSendCommand.getInstance().wy_offlinemsg_ack(msgId);
	}

	/**
	 * 群里推送的应用消息(群消息类型100)
	 */
	public void business_appjsondata(String gkey, int gtype, long msgid, int type, int time, String json,
			boolean notify) {
		long myUid = ApplicationVariable.INSTANCE.getOapUid();
		// The sender is passed as 0 and the factory gets first try, as in dispatchUserMessage.
		IMessageInterface appMsg = AppMessageFactory.INSTANCE.getAppMessage(json, 0, time, type, msgid, GROUP_MULTPT_ID);
		// A recognised message must be a BaseAppMessage for the cast that stores the group key and
		// type.
		if (appMsg != null) {
			((BaseAppMessage) appMsg).groupKey = gkey;
			((BaseAppMessage) appMsg).groupType = gtype;
			MessageDispatcherNew.getInstance().dispatchMessage(appMsg, notify);
			return;
		}
		// Otherwise the legacy app message is built with sender 0 and the current user as
		// receiver; a null result is dropped.
		AppMessage msg = MessageHelper.getAppMessage(type, 0, myUid, time, GROUP_MULTPT_ID, msgid, json);
		if (msg != null) {
			msg.setGroupKey(gkey);
			msg.setGroupType(gtype);
			MessageDispatcher.getInstance().dipatchMessage(msg, 3, notify);
		}
	}

	/**
	 * 按消息类型分发：1/3/4/65 好友系统消息，100 应用消息，ERP以外的101 应用消息，其余为聊天消息
	 */
	private void dispatchUserMessage(String content, long from, int time, int type, long msgid, long multpt) {
		long myUid = ApplicationVariable.INSTANCE.getOapUid();
		switch (type) {
		case 1:
		case 3:
		case 4:
		case 65:
			SystemMessage sysMsg = MessageHelper.getSystemMessage(type, from, myUid, time, multpt, msgid, content);
			MessageDispatcher.getInstance().dipatchMessage(sysMsg, 2, true);
			return;
		default:
			break;
		}
		// && binds tighter than ||, so the test reads as type 100, or type 101 without the ERP
		// marker. For example, a 101 message carrying the marker skips the app branch and is
		// handled as a chat message.
		boolean isErp = type == 101 && content != null && content.contains("<app business=\"ERP_TASK\">");
		if (type == 100 || type == 101 && !isErp) {
			IMessageInterface appMsg = AppMessageFactory.INSTANCE.getAppMessage(content, from, time, type, msgid, multpt);
			if (appMsg != null) {
				MessageDispatcherNew.getInstance().dispatchMessage(appMsg, true);
				return;
			}
			// Fallback when the factory does not recognise the content; a null legacy message is
			// dropped.
			AppMessage msg = MessageHelper.getAppMessage(type, from, myUid, time, multpt, msgid, content);
			if (msg != null) {
				MessageDispatcher.getInstance().dipatchMessage(msg, 3, true);
			}
			return;
		}
		// Chat types are also offered to the factory first; only unrecognised content becomes a
		// plain UserMessage.
		IMessageInterface friendMsg = AppMessageFactory.INSTANCE.getAppMessage(content, from, time, type, msgid, multpt);
		if (friendMsg != null) {
			MessageDispatcherNew.getInstance().dispatchMessage(friendMsg, true);
			return;
		}
		UserMessage msg = MessageHelper.getUserMessage(type, from, myUid, time, multpt, msgid, content);
		MessageDispatcher.getInstance().dipatchMessage(msg, 0, true);
	}

	/**
	 * 语音和文件消息，地址与群文件相同：<SFS>ofs/down.php?uid=<owner>&k=<fkey>
	 */
	private ImsMessage getFileMessage(int ftype, long from, long multpt, long ackid, String owner, String fkey,
			int time, String name, long size, String info) {
		String url = String.format("%sofs/down.php?uid=%s&k=%s", ChatConfiguration.getShareFileServiceUrl(), owner,
				fkey);
		UserMessage msg = MessageHelper.getUserMessage(0, from, ApplicationVariable.INSTANCE.getOapUid(), time, multpt,
				ackid, url);
		// The url is both the content and, for voice, the file name; a plain file keeps its real
		// name.
		msg.setUrl(url);
		msg.setFkey(fkey);
		msg.setFileSize(size);
		if (ftype == FILE_TYPE_AUDIO) {
			msg.setType(ImsMessage.MSG_AUDIO);
			msg.setFileName(url);
			// For voice, the info text is parsed as the duration.
			msg.setDuration(CommUtil.parseInt(info));
		} else {
			msg.setType(ImsMessage.MSG_FILE);
			msg.setFileName(name);
		}
		return msg;
	}
}
