/*
 * Registered with RequestResultNotifier, which calls it once per finished request on the notifying
 * thread.
 */
package com.nd.android.u.controller.observer;

/**
 * Hears the result of a server request (its type, the id it was about, and two texts).
 */
public interface IRequstResultObserver {
	void onRequstResult(int type, long id, String str1, String str2);
}
