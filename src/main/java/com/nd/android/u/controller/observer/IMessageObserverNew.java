/*
 * Implemented by screens that register with MessageDispatcherNew for one message type; that
 * dispatcher calls the first three methods on its single worker thread, not the main thread.
 */
package com.nd.android.u.controller.observer;

import android.os.Message;

import com.nd.android.u.message.messageInterface.IMessageInterface;

/**
 * Hears the messages of one message type: received, sent and changed.
 */
public interface IMessageObserverNew {
	void onReceiveMessage(IMessageInterface message);

	void onSendNewMessage(IMessageInterface message);

	void onMessageStateChanged(IMessageInterface message, int state);

	/** Any other notice for the screen. */
	void onOtherMessageNotify(Message msg);
}
