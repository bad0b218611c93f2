/*
 * A process-wide registry that maps module ids to handlers. Requests are delivered synchronously
 * on the caller's thread, and the handler's return code passes straight back.
 */
package com.common.commonInterface;

import android.util.SparseArray;

/**
 * The bus between modules: a request goes to the observer registered for its module id (CIConst).
 */
public enum CommonInterfaceManager {
	INSTANCE;

	private final SparseArray<ICommonInterObserver> mObservers = new SparseArray<ICommonInterObserver>();

	/** Registers the handler of a module; the start registers each module's. */
	public synchronized void registerModel(int modelId, ICommonInterObserver observer) {
		// A second registration under the same id replaces the first.
		mObservers.put(modelId, observer);
	}

	public synchronized void unregisterModel(int modelId) {
		mObservers.remove(modelId);
	}

	/**
	 * Hands the request to the module's handler; COM_RET_NO_MODEL_REGISTER when the module has none.
	 */
	public int CommonInterfaceID(int modelId, int requestId, BaseCommonStruct data) {
		ICommonInterObserver observer;
		// Only the lookup is locked and the handler runs outside the lock, so it can register,
		// unregister or make nested requests without blocking other callers.
		synchronized (this) {
			observer = mObservers.get(modelId);
		}
		if (observer == null) {
			return CIConst.COM_RET_NO_MODEL_REGISTER;
		}
		return observer.onCommonInterModelProc(requestId, data);
	}
}
