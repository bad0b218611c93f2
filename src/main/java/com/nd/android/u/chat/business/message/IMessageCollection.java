/*
 * Lets a message collection fill itself from a cursor's rows.
 */
package com.nd.android.u.chat.business.message;

import android.database.Cursor;

/**
 * 消息集合
 */
public interface IMessageCollection {
	public void parseMessagesFromCursor(Cursor cur);
}
