/*
 * Polls on a single thread every CHECKMSG_SCHEDULETIME seconds and, when no activity has been
 * recorded for at least IMS_HEARTTIME seconds, asks CallPlatformIImpl to send a heartbeat with a
 * freshly generated id. Calling setLastActivityTime pushes the next heartbeat back, and startTimer
 * replaces any running schedule and resets the idle clock.
 */
package com.nd.android.u.ims.service;

import android.os.Handler;

import com.nd.android.u.ims.CallPlatformIImpl;
import com.nd.android.u.ims.IMSConfiguration;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 心跳定时器：连接空闲 IMS_HEARTTIME 秒后向发送池放入心跳包
 */
public class HeartBeatScheduledExecutor {
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private ScheduledFuture<?> future;
	/**
	 * volatile because the timer thread reads it while other threads write it.
	 */
	private volatile long lastActivityTime;

	public void setHeartbeat(Handler handler) {
		startTimer();
	}

	public synchronized void startTimer() {
		stopTimer();
		setLastActivityTime();
		future = executor.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				// Example: with IMS_HEARTTIME 30, a poll 31 s after the last activity sends, while
				// one at 29 s waits for a later poll, so the real gap can overrun by up to one
				// poll period.
				if (System.currentTimeMillis() - lastActivityTime >= IMSConfiguration.IMS_HEARTTIME * 1000L) {
					Log.v("IM", "send heartbeat");
					// Reset before sending, so the following polls wait a full idle period again
					// instead of firing on every tick.
					setLastActivityTime();
					CallPlatformIImpl.getInstance().s_check_heartbeat(CommUtil.generate());
				}
			}
		}, IMSConfiguration.CHECKMSG_SCHEDULETIME, IMSConfiguration.CHECKMSG_SCHEDULETIME, TimeUnit.SECONDS);
	}

	public synchronized void stopTimer() {
		if (future != null) {
			future.cancel(false);
			future = null;
		}
	}

	public void setLastActivityTime() {
		lastActivityTime = System.currentTimeMillis();
	}
}
