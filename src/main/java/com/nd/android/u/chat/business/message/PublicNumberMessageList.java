/*
 * Holds public-number messages loaded from a database cursor, exposes them as IMessageInterface
 * items, and gives each one its display time string in list order.
 */
package com.nd.android.u.chat.business.message;

import android.database.Cursor;

import com.nd.android.u.message.entity.PublicNumberMessage;
import com.nd.android.u.message.messageInterface.IMessageInterface;

import java.util.ArrayList;

public class PublicNumberMessageList extends ArrayList<PublicNumberMessage> implements IMessageCollection {
	private static final long serialVersionUID = 1L;
	
	@Override
	public void parseMessagesFromCursor(Cursor cursor){
		if(cursor == null || cursor.getCount() == 0)
			return;
		PublicNumberMessage msg ;
		// moveToNext starts from the cursor's current position, and each row read becomes a new
		// entry appended after any existing items.
		while(cursor.moveToNext()) {
			msg = new PublicNumberMessage();
			msg.parseFromCursor(cursor);
			add(msg);
		}
			
	}
	
	public ArrayList<IMessageInterface> transToInterface() {
		ArrayList<IMessageInterface> list = new ArrayList<IMessageInterface>();
		int count = size();
		for(int i =0;i<count;i++){
			list.add(get(i));
		}
		return list;
	}
	
	/**
	 * 设置时间，这里处理当前数据表间隔
	 */
	public void setTimeString(){
		if(isEmpty())
			return;
		int count = size();
		long theTime = 0;
		for(int i= 0;i<count;i++){
			PublicNumberMessage msg = get(i);
			
			// 判断时间戳和间隔
			theTime = msg.setTimeString(theTime);
			
		}
	}

}
