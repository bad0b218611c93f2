/*
 * Implemented in DataSupplierFactory for public-number and application conversations; a caller
 * feeds getFirstMessageId back into getData to load older pages.
 */
package com.nd.android.u.controller.dataSupplier;

import com.nd.android.u.message.messageInterface.IMessageInterface;

import java.util.List;

/**
 * The stored messages of one conversation, page by page, with its counts.
 */
public interface IDataSupplier {
	/** Up to count messages older than fromMsgId (the newest when it is not above 0), oldest first. */
	List<IMessageInterface> getData(long fromMsgId, int count);

	/** The msgid of the oldest message handed out, 0 when none. */
	long getFirstMessageId();

	int getMessageType();

	int getNewMessageCount();

	int getUnreadMessageCount();

	int getTotalMessageCount();

	void clearUnreadCount();

	void deleteAllData();

	/**
	 * In the shown implementations, true only for a message of the supplier's own class and ids.
	 */
	boolean isValidMessage(IMessageInterface message);
}
