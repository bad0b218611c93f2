/*
 * Builds a list of friend messages from a cursor, then chains a time string across them in list
 * order.
 */
package com.nd.android.u.chat.business.message;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * 用户消息列表
 */
public class UserMessageList extends ArrayList<UserMessage> implements IMessageCollection
{
	private static final long serialVersionUID = 1L;

	@Override
	public void parseMessagesFromCursor(Cursor cursor) 
	{
		// A null or zero-row cursor leaves the list unchanged.
		if((cursor == null) || (cursor.getCount() == 0))
		{
			return;
		}
		while(cursor.moveToNext())
		{
			UserMessage message = new UserMessage();
			message.parseFromCursor(cursor);
			add(message);
		}
	}
	
	/**
	 * 计算出这些UserMessage的描述区间时间
	 */
	public void setTimeString()
	{
		if(!isEmpty())
		{
			int size = size();
			long lastTime = 0;
			for(int i=0; i<size; i++)
			{
				UserMessage message = get(i);
				// Each message is given the value returned for the message before it, and the
				// first message is given 0.
				lastTime = message.setTimeStringByOtherTime(lastTime);
			}
		}
	}
    
}
