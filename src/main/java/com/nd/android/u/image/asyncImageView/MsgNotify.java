/*
 * Callbacks for a transfer's success, failure, cancel, and progress as len of total.
 */
package com.nd.android.u.image.asyncImageView;

public interface MsgNotify {
	void notifySucc();
	
	void notifyFail();
	
	void notifyCancel();
	
	void notify(int len,int total);
}
