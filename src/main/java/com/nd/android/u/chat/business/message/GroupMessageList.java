/*
 * Fills a list of GroupMessage objects from cursor rows and then gives each message a display time
 * based on the message before it.
 */
package com.nd.android.u.chat.business.message;

import android.database.Cursor;

import java.util.ArrayList;

public class GroupMessageList extends ArrayList<GroupMessage> implements IMessageCollection {

	private static final long serialVersionUID = 1L;

	public GroupMessageList() {
		super();
	}

	@Override
	public void parseMessagesFromCursor(Cursor cursor) {
		// A null or empty cursor leaves the list unchanged. Otherwise moveToNext starts from the
		// cursor's current position, so a fresh cursor adds one message per row.
		if (cursor == null  || cursor.getCount() == 0) 
			return;
		
		while(cursor.moveToNext()) {
			GroupMessage umsg = new GroupMessage();
			umsg.parseFromCursor(cursor);
			this.add(umsg);
		}
	}

	public void setTimeString() {
		if (!isEmpty()) {
			long lastTime = 0;
			int size = size();
			for (int i = 0; i < size; i++) {
				ImsMessage message = get(i);
				// Each message receives the time returned for the previous one, and the first
				// receives 0, so the list must already be in display order.
				long curTime = message.setTimeStringByOtherTime(lastTime);
				lastTime = curTime;
			}
		}
		
	}
	
	
}
