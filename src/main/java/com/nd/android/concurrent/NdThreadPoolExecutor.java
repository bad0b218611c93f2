/*
 * Adds each command to mTasks before handing it to the pool, and removes it after it runs or is
 * rejected, so getTaskListState can scan what is still pending.
 */
package com.nd.android.concurrent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool that keeps the NdAbstractTasks it has queued or running, by their type id.
 */
public class NdThreadPoolExecutor extends ThreadPoolExecutor {
	private final Set<Runnable> mTasks = Collections.synchronizedSet(new HashSet<Runnable>());

	public NdThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}

	@Override
	public void execute(Runnable command) {
		mTasks.add(command);
		try {
			super.execute(command);
		} catch (RuntimeException e) {
			// A rejected command never reaches afterExecute, so it is removed here before the
			// exception is passed on.
			mTasks.remove(command);
			throw e;
		}
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		mTasks.remove(r);
	}

	/** True when a task of this type is queued or running. */
	public boolean getTaskListState(ETaskTypeId id) {
		// Iterating a synchronized set needs its lock held; otherwise a concurrent add or remove
		// could break the loop.
		synchronized (mTasks) {
			for (Runnable r : mTasks) {
				// Only an NdAbstractTask handed to execute itself matches; submit passes a wrapper
				// instead, which is tracked but carries no id.
				if (r instanceof NdAbstractTask && ((NdAbstractTask) r).getId() == id) {
					return true;
				}
			}
		}
		return false;
	}
}
