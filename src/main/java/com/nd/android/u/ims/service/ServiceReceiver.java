/*
 * Runs on each keep-alive alarm: if the static send client was never created in this process it
 * asks CommDataDecoup to bring the service back, if it exists and IMSStateManager reports online
 * it sends one heartbeat, and otherwise it does nothing.
 */
package com.nd.android.u.ims.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.ims.CallPlatformIImpl;
import com.nd.android.u.ims.CommDataDecoup;
import com.nd.android.u.utils.CommUtil;

/**
 * 保活闹钟的接收者：在线时发心跳，服务不在时重新启动消息接收服务
 */
public class ServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ReceiveMessageServiceBase.messageSendClient == null) {
			CommDataDecoup.recoveryService();
		} else if (IMSStateManager.getInstance().isOnline()) {
			CallPlatformIImpl.getInstance().s_check_heartbeat(CommUtil.generate());
		}
	}
}
