/*
 * Runs MessageACKManager's pending-message check on its own thread every CHECKMSG_SCHEDULETIME
 * seconds, with the first run one such delay after starting, and cancels itself once the check
 * returns true. Starting while a check is already scheduled does nothing, so repeated calls never
 * stack timers.
 */
package com.nd.android.u.ims.service;

import com.nd.android.u.chat.manager.MessageACKManager;
import com.nd.android.u.ims.IMSConfiguration;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 每 CHECKMSG_SCHEDULETIME 秒检查一次待确认的消息，全部确认后停止
 */
public class CheckmsgScheduledExecutor {
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Non-null exactly while a check is scheduled; start and stop both read and write it under the
	 * object lock.
	 */
	private ScheduledFuture<?> future;

	public void setHeartbeat() {
		starCheckmsgsuccessTimer();
	}

	public synchronized void starCheckmsgsuccessTimer() {
		if (future != null) {
			return;
		}
		future = executor.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				if (MessageACKManager.getInstance().checkmsgsuccess()) {
					stop();
				}
			}
		}, IMSConfiguration.CHECKMSG_SCHEDULETIME, IMSConfiguration.CHECKMSG_SCHEDULETIME, TimeUnit.SECONDS);
	}

	private synchronized void stop() {
		if (future != null) {
			// false lets the running check finish rather than interrupting it, which matters
			// because stop is called from inside that very task.
			future.cancel(false);
			future = null;
		}
	}
}
