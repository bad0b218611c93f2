/*
 * Contract for a view of query results: it reports and clears its count, and adds or removes
 * single or batched messages.
 */
package com.nd.android.u.chat.business.message;

import java.util.ArrayList;

public interface MessageObserver {
	/**
	 * 当前查询结果数
	 * @return
	 */
	public int getCount();
	/**
	 * 清除查询
	 */
	public void clears();
	public void receive(ImsMessage message);
	public void remove(ImsMessage message);
	public void remove(ArrayList<ImsMessage> messages);
}
