/*
 * Static helpers that link the IMS layer to the chat and contact code: they reach the shared send
 * client through ReceiveMessageServiceBase.messageSendClient, the pending queue through
 * SendMessagePool, and the reconnect, logout and heartbeat paths through CallPlatformIImpl and
 * ImsSendCommand. Calls on the send client are skipped while that static is null. The keep-alive
 * helpers build the same PendingIntent, so starting and cancelling match.
 */
package com.nd.android.u.ims.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.common.ApplicationVariable;
import com.common.Entity.LoginFlag;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.chat.manager.MessageACKManager;
import com.nd.android.u.contact.util.ContactStatusUtils;
import com.nd.android.u.ims.CallPlatformIImpl;
import com.nd.android.u.ims.IMSConfiguration;
import com.nd.android.u.ims.ImsSendCommand;
import com.nd.android.u.ims.bean.IMSPFrame;
import com.nd.android.u.ims.service.ReceiveMessageServiceBase;
import com.nd.android.u.ims.service.SendMessagePool;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;

/**
 * IMS 连接、消息池和保活闹钟的公共操作
 */
public class IMSUtils {

	public static boolean JudgeNetWorkStatus() {
		return CommUtil.JudgeNetWorkStatus(ApplicationVariable.INSTANCE.applicationContext);
	}

	public static void addToAckList(int wseq, String generateId) {
		MessageACKManager.getInstance().addToAckList(wseq, generateId);
	}

	/**
	 * 消息池中超过 IMS_MSGOUTTIME 秒仍未发出的聊天消息置为发送失败并移出消息池
	 */
	public static void dealMsglistOuttime() {
		// Takes every chat frame out first, then puts back those still in time; setMessage
		// re-inserts them in their old order, behind frames of equal priority that stayed in the
		// pool.
		for (IMSPFrame frame : SendMessagePool.getInstance().removeDataMessages()) {
			String generateId = frame.getGenerateId();
			// Age comes from the time CommUtil reads out of the generateId; a frame without a
			// generateId cannot be aged and is always put back.
			if (generateId != null
					&& CommUtil.getSecondTween(CommUtil.getcurrentTimeMillis(generateId), IMSConfiguration.IMS_MSGOUTTIME)) {
				Log.e("IM", "message out time in pool:" + generateId);
				// The expired frame is not queued again; only the dispatcher is told its new
				// state.
				MessageDispatcher.getInstance().notifyMessageStateChanged(generateId, 2);
			} else {
				SendMessagePool.getInstance().setMessage(frame);
			}
		}
	}

	/**
	 * 连接状态变化时整理消息池：已超时的消息置为失败，其余留待重新登录后发送
	 */
	public static void dealUnMsgPoollist() {
		dealMsglistOuttime();
	}

	/**
	 * 心跳超时：断开连接并重新登录
	 */
	public static void forcelogoutInitAndLogin() {
		Log.e("IM", "forcelogoutInitAndLogin");
		if (ReceiveMessageServiceBase.messageSendClient != null) {
			// The client is reset before the reconnect request; with no client, only the request
			// is made.
			ReceiveMessageServiceBase.messageSendClient.initResByException();
		}
		CallPlatformIImpl.getInstance().notifyException();
	}

	public static String getStatusDes(int status) {
		return ContactStatusUtils.getStatusDes(status);
	}

	public static boolean isExitMessagePoolById(String generateId) {
		return SendMessagePool.getInstance().isExitMessagePoolById(generateId);
	}

	/**
	 * 用户处于登录状态时才需要消息接收服务
	 */
	public static boolean isNeedStartService() {
		return ApplicationVariable.INSTANCE.getLoginFlag() == LoginFlag.LOGIN;
	}

	/**
	 * 服务器通知下线(9 在别处登录，33 身份过期)：关闭连接，不再重连
	 */
	public static void notifylogoutInit() {
		if (ReceiveMessageServiceBase.messageSendClient != null) {
			ReceiveMessageServiceBase.messageSendClient.closeResourceByLogout();
		}
	}

	/**
	 * 用户注销：发送下线包后关闭连接
	 */
	public static void logoutInit() {
		// Sends the logout request first and only then notifies the platform of the logout.
		ImsSendCommand.getInstance().sendDoLogoutCode();
		CallPlatformIImpl.getInstance().notifyLogout();
	}

	public static void stopKeepAlives(Context context, Class<?> receiver, String action) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// cancel matches by PendingIntent equality, so a different receiver or action cancels
		// nothing.
		am.cancel(getKeepAliveIntent(context, receiver, action));
	}

	/**
	 * 保活闹钟的 PendingIntent，启动和取消用同一个
	 */
	public static PendingIntent getKeepAliveIntent(Context context, Class<?> receiver, String action) {
		Intent intent = new Intent(context, receiver);
		intent.setAction(action);
		// Request code 0 with a fixed receiver class and action makes every call yield a matching
		// PendingIntent, and FLAG_UPDATE_CURRENT reuses it rather than creating another;
		// FLAG_IMMUTABLE keeps the receiving side from changing its intent.
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
