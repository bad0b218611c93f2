/*
 * Reads the command number from the EXTRA_CMD extra that SendBroadcastMsg puts in, and calls the
 * one matching method of the ReceiveCallback given at construction. Some commands also pass the
 * whole extras Bundle, and one passes the EXTRA_STR text when it is present. Unknown or missing
 * commands do nothing. Registering the receiver for its action is left to the caller.
 */
package com.nd.android.u.chat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.android.u.ims.IMSConfiguration;

/**
 * 界面的消息广播接收者(action 为 "<包名>.msg")，按 cmd 分发到 ReceiveCallback
 */
public class BaseMsgBroadCastReceiver extends BroadcastReceiver {
	private ReceiveCallback mCallback;

	/**
	 * The context is not kept; only the callback is used.
	 */
	public BaseMsgBroadCastReceiver(Context context, ReceiveCallback callback) {
		mCallback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without the cmd extra yields -1 and falls to the default branch.
		int cmd = intent.getIntExtra(SendBroadcastMsg.EXTRA_CMD, -1);
		// The full extras go to the handlers that take a Bundle, so they can read keys such as the
		// gid added by SendBroadcastMsg.sendNotifyRemoveGroup.
		Bundle args = intent.getExtras();
		// Every case label must be a distinct compile-time constant, or this switch will not
		// compile.
		switch (cmd) {
		case IMSConfiguration.CMD_SUGGEST:
			mCallback.handler_CMD_Suggest();
			break;
		// A bare number rather than a constant; SendBroadcastMsg.sendNotifyProcessComplete lists
		// it among its commands.
		case 635:
			mCallback.handler_CMD_635();
			break;
		case IMSConfiguration.CMD_REMOVE_GROUP:
			mCallback.handler_CMD_RemoveGroup(args);
			break;
		// The overload is picked by whether the EXTRA_STR text is present.
		case IMSConfiguration.CMD_12000:
			String content = intent.getStringExtra(SendBroadcastMsg.EXTRA_STR);
			if (content == null) {
				mCallback.handler_CMD_12000();
			} else {
				mCallback.handler_CMD_12000(content);
			}
			break;
		case IMSConfiguration.CMD_39:
			mCallback.handler_CMD_39();
			break;
		case IMSConfiguration.CMD_85674:
			mCallback.handler_CMD_85674();
			break;
		case IMSConfiguration.CMD_31:
			mCallback.handler_CMD_31();
			break;
		case IMSConfiguration.CMD_33:
			mCallback.handler_CMD_33();
			break;
		case IMSConfiguration.CMD_36864:
			mCallback.handler_CMD_36864();
			break;
		case IMSConfiguration.CMD_16:
			mCallback.handler_CMD_16();
			break;
		case IMSConfiguration.CMD_51:
			mCallback.handler_CMD_51();
			break;
		case IMSConfiguration.CMD_53:
			mCallback.handler_CMD_53();
			break;
		// The OAPCMD_5502 constant is routed to handler_CMD_5502.
		case IMSConfiguration.OAPCMD_5502:
			mCallback.handler_CMD_5502();
			break;
		case IMSConfiguration.CMD_119:
			mCallback.handler_CMD_119();
			break;
		case IMSConfiguration.CMD_49156:
			mCallback.handler_CMD_49156(args);
			break;
		case IMSConfiguration.CMD_30010:
			mCallback.handler_CMD_30010();
			break;
		case IMSConfiguration.CMD_30011:
			mCallback.handler_CMD_30011();
			break;
		case IMSConfiguration.CMD_89:
			mCallback.handler_CMD_89();
			break;
		// SendBroadcastMsg.sendGroupInfoChange puts its text under EXTRA_STR, so the handler finds
		// it in this Bundle.
		case IMSConfiguration.GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED:
			mCallback.handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED(args);
			break;
		case IMSConfiguration.CMD_GROUP_MEMBER_REFRESH:
			mCallback.handler_CMD_GROUP_MEMBER_REFRESH();
			break;
		case IMSConfiguration.CMD_GETAPPINFO:
			mCallback.handler_CMD_GETAPPINFO();
			break;
		case IMSConfiguration.CMD_SHOWLEFT:
			mCallback.handler_CMD_SHOWLEFT();
			break;
		case IMSConfiguration.CMD_SHOWRIGHT:
			mCallback.handler_CMD_SHOWRIGHT();
			break;
		case IMSConfiguration.CMD_x20000:
			mCallback.handler_CMD_x20000();
			break;
		case IMSConfiguration.CMD_x20002:
			mCallback.handler_CMD_x20002();
			break;
		case IMSConfiguration.CMD_x20003:
			mCallback.handler_CMD_x20003();
			break;
		case IMSConfiguration.CMD_x20004:
			mCallback.handler_CMD_x20004();
			break;
		case IMSConfiguration.CMD_x20005:
			mCallback.handler_CMD_x20005();
			break;
		default:
			break;
		}
	}
}
