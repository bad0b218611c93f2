/*
 * Builds the three pools once, in the constructor. After awaitQuit shuts them down they cannot
 * take jobs again, so a fresh instance is needed.
 */
package com.nd.android.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The three pools of one login session: cached, small HTTP jobs, and background sync. NdExecutors
 * replaces the whole set on quit and waits for the old one to end.
 */
public class NdExecutorService {
	private final ExecutorService mCacheThreadPool;
	private final ExecutorService mTinyHttpThreadPool;
	private final NdThreadPoolExecutor mBackgroundThreadPool;

	public NdExecutorService() {
		mCacheThreadPool = Executors.newCachedThreadPool();
		// At most five HTTP jobs run at once; any more wait in the fixed pool's queue.
		mTinyHttpThreadPool = Executors.newFixedThreadPool(5);
		// Two threads with an unbounded queue, so the pool never grows past two and the maximum
		// size has no effect.
		mBackgroundThreadPool = new NdThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>());
	}

	public ExecutorService getCacheThreadPool() {
		return mCacheThreadPool;
	}

	public ExecutorService getTinyHttpThreadPool() {
		return mTinyHttpThreadPool;
	}

	public ExecutorService getBackgroundThreadPool() {
		return mBackgroundThreadPool;
	}

	/** Stops taking jobs, interrupts the running ones and waits up to the timeout for all to end. */
	public boolean awaitQuit(long waitTimeoutMs) {
		mCacheThreadPool.shutdownNow();
		mTinyHttpThreadPool.shutdownNow();
		mBackgroundThreadPool.shutdownNow();
		// One deadline is shared by all three waits: with 3000 ms, if the first pool takes 1000
		// ms, the other two share the remaining 2000.
		long end = System.currentTimeMillis() + waitTimeoutMs;
		try {
			for (ExecutorService pool : new ExecutorService[] { mCacheThreadPool, mTinyHttpThreadPool,
					mBackgroundThreadPool }) {
				long left = end - System.currentTimeMillis();
				// On timeout the loop stops early and reports the current state instead of waiting
				// on the remaining pools.
				if (left <= 0 || !pool.awaitTermination(left, TimeUnit.MILLISECONDS)) {
					return isQuit();
				}
			}
		} catch (InterruptedException e) {
			// The interrupt flag is set again so the caller still sees it; the result then
			// reflects whichever pools have ended.
			Thread.currentThread().interrupt();
		}
		return isQuit();
	}

	public boolean isQuit() {
		return mCacheThreadPool.isTerminated() && mTinyHttpThreadPool.isTerminated()
				&& mBackgroundThreadPool.isTerminated();
	}
}
