/*
 * Enum singleton holding the request observers. notifyRequestResult copies the list under the lock
 * and calls each observer outside it on the caller's thread, so an observer can unregister from
 * inside its callback.
 */
package com.nd.android.u.controller.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the screens that a server request has ended (type 5: a public number's information).
 */
public enum RequestResultNotifier {
	INSTANCE;

	private final List<IRequstResultObserver> mObservers = new ArrayList<IRequstResultObserver>();

	public synchronized void registObserver(IRequstResultObserver observer) {
		// A duplicate registration is ignored.
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public synchronized void unregistObserver(IRequstResultObserver observer) {
		mObservers.remove(observer);
	}

	public void notifyRequestResult(int type, long id, String str1, String str2) {
		List<IRequstResultObserver> observers;
		synchronized (this) {
			observers = new ArrayList<IRequstResultObserver>(mObservers);
		}
		for (IRequstResultObserver observer : observers) {
			observer.onRequstResult(type, id, str1, str2);
		}
	}
}
