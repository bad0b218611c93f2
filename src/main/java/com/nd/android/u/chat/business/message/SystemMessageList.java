/*
 * Builds a list of system messages by reading every remaining row of a cursor, one SystemMessage
 * per row.
 */
package com.nd.android.u.chat.business.message;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * 系统消息
 */
public class SystemMessageList extends ArrayList<SystemMessage> implements IMessageCollection
{
	private static final long serialVersionUID = 1L;

	@Override
	public void parseMessagesFromCursor(Cursor cursor) 
	{
		// Reading starts from the cursor's current position, and the cursor is left open for the
		// caller.
		while(cursor.moveToNext())
		{
			SystemMessage message = new SystemMessage();
			message.parseFromCursor(cursor);
			add(message);
		}
	}
    
}
