/*
 * One method for each command that BaseMsgBroadCastReceiver recognises; an implementation must
 * supply all of them, even when it ignores most.
 */
package com.nd.android.u.chat.service;

import android.os.Bundle;

/**
 * 界面接收消息广播的回调，由 BaseMsgBroadCastReceiver 按广播中的 cmd 调用
 */
public interface ReceiveCallback {
	void handler_CMD_Suggest();

	void handler_CMD_635();

	/**
	 * Receives the broadcast's full extras Bundle.
	 */
	void handler_CMD_RemoveGroup(Bundle args);

	/**
	 * Called when the command arrives without EXTRA_STR text.
	 */
	void handler_CMD_12000();

	/**
	 * Called with the EXTRA_STR text when the broadcast carries one.
	 */
	void handler_CMD_12000(String content);

	void handler_CMD_39();

	void handler_CMD_85674();

	void handler_CMD_31();

	void handler_CMD_33();

	void handler_CMD_36864();

	void handler_CMD_16();

	void handler_CMD_51();

	void handler_CMD_53();

	void handler_CMD_5502();

	void handler_CMD_119();

	void handler_CMD_49156(Bundle args);

	void handler_CMD_30010();

	void handler_CMD_30011();

	void handler_CMD_89();

	void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(Bundle args);

	void handler_CMD_GROUP_MEMBER_REFRESH();

	void handler_CMD_GETAPPINFO();

	void handler_CMD_SHOWLEFT();

	void handler_CMD_SHOWRIGHT();

	void handler_CMD_x20000();

	void handler_CMD_x20002();

	void handler_CMD_x20003();

	void handler_CMD_x20004();

	void handler_CMD_x20005();
}
