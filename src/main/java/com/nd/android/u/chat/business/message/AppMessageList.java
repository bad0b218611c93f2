/*
 * Builds a list of AppMessage objects, one for each row read from a cursor.
 */
package com.nd.android.u.chat.business.message;

import android.database.Cursor;

import java.util.ArrayList;


public class AppMessageList extends ArrayList<AppMessage> implements IMessageCollection {
	private static final long serialVersionUID = 1L;
	
	@Override
	public void parseMessagesFromCursor(Cursor cursor) {
		// Reads from the cursor's current position to the end and does not close the cursor.
		while(cursor.moveToNext()){
			AppMessage message = new AppMessage();
			message.parseFromCursor(cursor);
			add(message);
		}
	}
}
