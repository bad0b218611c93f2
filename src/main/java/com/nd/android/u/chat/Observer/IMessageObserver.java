/*
 * Callback for chat message events: incoming messages, state and transfer progress keyed by
 * message id, and other notifications carried in a BaseCommonStruct.
 */
package com.nd.android.u.chat.Observer;

import com.common.commonInterface.BaseCommonStruct;
import com.nd.android.u.chat.business.message.ImsMessage;

public interface IMessageObserver {

	public void onReceiveMessage(ImsMessage message);
	
	public void onMessageStateChanged(String imsMessageId, int state);
	
	public void onMessageProgressChanged(String imsMessageId, long transfered, long total);
	
	public void onOtherMessageNotify(BaseCommonStruct commonStruct);
}
