package com.common.commonInterface;

import android.content.Context;

import java.util.HashMap;

/**
 * Lets a module supply the messages that still need an acknowledgement.
 */
public interface IAcknowledgeMessage {

	/**
	 * 获取需要发送ACK的消息
	 * @param context
	 * @return 消息ACK映射
	 */
	public HashMap<String, String> getAcknowledgeMessage(Context context);
}
