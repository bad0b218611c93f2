package com.nd.android.u.ims.utils;

import com.nd.android.u.utils.Log;

public class UserSignal {

	public synchronized void waitForNotify() throws InterruptedException {
		Log.v("IM", "UserSignal waitForNotify");
		super.wait();
	}

	public synchronized void notifyTheWait() {
		Log.v("IM", "UserSignal notifyTheWait");
		super.notifyAll();
	}

}
