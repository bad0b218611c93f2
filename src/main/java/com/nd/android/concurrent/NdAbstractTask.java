/*
 * A Runnable carrying a type id; the id stays null until setId, and NdThreadPoolExecutor compares
 * it by identity.
 */
package com.nd.android.concurrent;

/**
 * A job for the NdExecutors pools; its type id lets NdThreadPoolExecutor tell what it runs.
 */
public abstract class NdAbstractTask implements Runnable {
	private ETaskTypeId mId;

	public NdAbstractTask() {
	}

	public void setId(ETaskTypeId id) {
		mId = id;
	}

	public ETaskTypeId getId() {
		return mId;
	}
}
