/*
 * Handler called with a command code and its received packet data.
 */
package com.nd.android.u.message.messageParser;

import com.nd.android.u.ims.bean.MsgData;

public interface IMessageParserInterface {
	public void parseMessage(int cmd, MsgData msgdata);
}
