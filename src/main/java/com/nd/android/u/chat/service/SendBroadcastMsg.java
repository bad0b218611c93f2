/*
 * Each public method builds an intent through newIntent, adds any payload and broadcasts it
 * through ApplicationVariable.INSTANCE.applicationContext, which must be set before the first
 * call. The EXTRA constants are the keys that BaseMsgBroadCastReceiver reads back.
 */
package com.nd.android.u.chat.service;

import android.content.Context;
import android.content.Intent;

import com.common.ApplicationVariable;
import com.nd.android.u.ims.IMSConfiguration;

/**
 * 向界面发送消息广播(action 为 "<包名>.msg"，extra "cmd" 为命令号)
 */
public class SendBroadcastMsg {
	public static final String EXTRA_CMD = "cmd";
	public static final String EXTRA_STR = "str";

	/**
	 * Created eagerly when the class loads; it holds no state.
	 */
	private static SendBroadcastMsg instance = new SendBroadcastMsg();

	public static SendBroadcastMsg getInstance() {
		return instance;
	}

	/**
	 * 后台处理完成：635 或 0x20000~0x20005
	 */
	public void sendNotifyProcessComplete(int cmd) {
		// The number is passed on unchecked.
		send(newIntent(cmd));
	}

	public void sendNotifyRemoveGroup(long gid) {
		Intent intent = newIntent(IMSConfiguration.CMD_REMOVE_GROUP);
		// The group id travels as a long under the key gid.
		intent.putExtra("gid", gid);
		send(intent);
	}

	public void sendNotifyGroupMemberRefreshStatus() {
		send(newIntent(IMSConfiguration.CMD_GROUP_MEMBER_REFRESH));
	}

	public void sendNotifyIdentityExpired() {
		send(newIntent(IMSConfiguration.CMD_33));
	}

	/**
	 * 联系人资料更新，界面刷新
	 */
	public void sendNotifyMsg() {
		send(newIntent(IMSConfiguration.CMD_31));
	}

	public void sendNotifySignChance() {
		send(newIntent(IMSConfiguration.CMD_30010));
	}

	public void sendGroupInfoChange(String str) {
		Intent intent = newIntent(IMSConfiguration.GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED);
		intent.putExtra(EXTRA_STR, str);
		send(intent);
	}

	private Intent newIntent(int cmd) {
		Context context = ApplicationVariable.INSTANCE.applicationContext;
		Intent intent = new Intent(context.getPackageName() + ".msg");
		// Setting the package keeps the broadcast within this app's own receivers.
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_CMD, cmd);
		return intent;
	}

	private void send(Intent intent) {
		ApplicationVariable.INSTANCE.applicationContext.sendBroadcast(intent);
	}
}
