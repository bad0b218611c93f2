/*
 * Retries login on a single thread: after LOSELINE_CHECKQUEUE seconds and then every
 * LOSELINE_TESTTIME seconds it asks CallPlatformIImpl to log in again, but only on ticks where
 * CommDataDecoup allows reconnecting after a lost line. startLoseLineTimer does nothing while a
 * schedule exists, initloseLineTimer cancels it and zeroes the attempt count, and isLoseLine
 * reports whether a schedule is live.
 */
package com.nd.android.u.ims.service;

import android.os.Handler;

import com.nd.android.u.ims.CallPlatformIImpl;
import com.nd.android.u.ims.CommDataDecoup;
import com.nd.android.u.ims.IMSConfiguration;
import com.nd.android.u.utils.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 掉线重连定时器：登录失败后每 LOSELINE_TESTTIME 秒发一次重新登录命令，直到登录成功
 * (initloseLineTimer)；getLoseLineCount 是已重连的次数。
 */
public class LoseLineScheduledExecutor {
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private ScheduledFuture<?> future;
	/**
	 * Counts relogin attempts actually made, not ticks; a tick where the reconnect check is false
	 * leaves it unchanged.
	 */
	private volatile int loseLineCount = 0;

	public void setHeartbeat(Handler handler) {
		startLoseLineTimer();
	}

	public synchronized void startLoseLineTimer() {
		if (future != null) {
			return;
		}
		future = executor.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				if (CommDataDecoup.isReconetByLoseLine()) {
					loseLineCount++;
					Log.v("IM", "loseline relogin:" + loseLineCount);
					CallPlatformIImpl.getInstance().loseLineReLogin();
				}
			}
		}, IMSConfiguration.LOSELINE_CHECKQUEUE, IMSConfiguration.LOSELINE_TESTTIME, TimeUnit.SECONDS);
	}

	public synchronized void initloseLineTimer() {
		if (future != null) {
			// Cancelling with false lets a relogin already in progress complete.
			future.cancel(false);
			future = null;
		}
		loseLineCount = 0;
	}

	public int getLoseLineCount() {
		return loseLineCount;
	}

	public synchronized boolean isLoseLine() {
		return future != null;
	}
}
