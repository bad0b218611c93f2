/*
 * One-shot login verification timeout: each start replaces any pending timeout and schedules a
 * single task IMS_WAITECOMOUTTIME ms later that marks the shared send client's check as failed and
 * wakes its thread. Calling stopOverTimer before it fires keeps the client from being failed.
 */
package com.nd.android.u.ims.service;

import com.nd.android.u.ims.IMSConfiguration;
import com.nd.android.u.utils.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 登录校验超时：IMS_WAITECOMOUTTIME 毫秒内服务器没有应答117/36864时，以失败唤醒等待中的发送线程
 */
public class OverTimeScheduledExecutor {
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private ScheduledFuture<?> future;

	public void setHeartbeat() {
		starOverTimeScheduleTimer();
	}

	public synchronized void starOverTimeScheduleTimer() {
		stopOverTimer();
		future = executor.schedule(new Runnable() {
			public void run() {
				MessageSendClient client = ReceiveMessageServiceBase.messageSendClient;
				if (client != null) {
					Log.e("IM", "login verification over time");
					// Set before notifying, so the woken thread reads the failed result.
					client.checkResult = false;
					client.notifyMessageSendClientThread();
				}
			}
		}, IMSConfiguration.IMS_WAITECOMOUTTIME, TimeUnit.MILLISECONDS);
	}

	public synchronized void stopOverTimer() {
		if (future != null) {
			future.cancel(false);
			future = null;
		}
	}
}
