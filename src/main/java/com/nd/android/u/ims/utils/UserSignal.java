/*
 * One-shot signal: waitForNotify blocks until notifyTheWait sets the flag, then clears it for
 * reuse.
 */
package com.nd.android.u.ims.utils;

import com.nd.android.u.utils.Log;

public class UserSignal {

	private boolean mSignaled = false;

	public synchronized void waitForNotify() throws InterruptedException {
		Log.v("IM", "UserSignal waitForNotify");
		while (!mSignaled) {
			super.wait();
		}
		// Reset so that the next wait blocks until a new notify.
		mSignaled = false;
	}

	public synchronized void notifyTheWait() {
		Log.v("IM", "UserSignal notifyTheWait");
		mSignaled = true;
		super.notifyAll();
	}

}
