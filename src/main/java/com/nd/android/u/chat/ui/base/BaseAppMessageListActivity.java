/*
 * Shows the stored messages of one application, identified by appid and code, as a read-only list
 * on top of the base message-list activity. A subclass fills appid, code and name in initAppid,
 * which runs before the base create path so that initComponentValue can use them.
 * initComponentValue loads the first page from the app message DAO, records the total count and
 * acknowledges the messages. getMore pages backwards from the oldest loaded message, and
 * isSpecifiedMessage keeps only live messages for this appid and code.
 */
package com.nd.android.u.chat.ui.base;

import android.os.Bundle;

import com.nd.android.u.chat.bean.AppContactItem;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.business.message.AppMessageList;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.MessageAckHandler;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.utils.Log;

import java.util.Collections;

public abstract class BaseAppMessageListActivity extends BaseReadOnlyMessageListActivity {
	protected String name, code;
	protected int appid;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Must come first, because super._onCreate calls initComponentValue, which reads appid and
		// code.
		initAppid();
		return super._onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		MessageDispatcher.getInstance().registAppMessageObserver(this);
	}

	@Override
	protected void initComponentValue() {
		// Zero is the field's default, so the activity closes when initAppid left appid unset or
		// set it to 0.
		if (appid == 0) {
			Log.d("debug", "can't get appid from intent:" + getClass().getName());
			finish();
			return;
		}
		mContactItem = (AppContactItem) RecentContactItem.getSpecificItem(RecentContactItem.MessageType.APP);
		mContactItem.setId(String.valueOf(appid));
		((AppContactItem) mContactItem).setCode(code);

		RecentContactItem listItem = RecentContactRecords.INSTANCE.getItem(mContactItem);
		if (listItem == null) {
			Log.d("debug", "can't find contact item in recentcontactrecords.");
			finish();
			return;
		}

		mUnreadMessageCount = listItem.getUnreadCount();
		// Loads at least one page, or more when there are more unread messages than a page, so the
		// base class can scroll to the first unread one; e.g. 25 unread loads 25.
		int initMessageSize = Math.max(PAGESIZE, mUnreadMessageCount);
		AppMessageList chatHistoryList = ChatDaoFactory.getInstance().getAppMessageDao()
				.getEarlierAppMessagesByMsgid(-1L, initMessageSize, appid, code);

		// Reversed before adding; getMore reverses its pages the same way before they go to the
		// front of the list.
		Collections.reverse(chatHistoryList);
		mImsMessageList.addAll(chatHistoryList);
		if (mImsMessageList.size() != 0) {
			mTotalMessageCount = ChatDaoFactory.getInstance().getAppMessageDao().getCountAppMsg(appid, code);
		}
		MessageAckHandler.getInstance().ackAppMsg(appid, code);
		setActivityTitle(name);
	}

	@Override
	protected AppMessageList getMore() {
		// Index 0 holds the earliest loaded message, so its msgid anchors the next earlier page;
		// this expects a non-empty list.
		long msgid = mImsMessageList.get(0).getMsgid();
		AppMessageList chatHistoryList = ChatDaoFactory.getInstance().getAppMessageDao()
				.getEarlierAppMessagesByMsgid(msgid, PAGESIZE, appid, code);
		// Taken before the reversal; the base listener selects this row so the view stays on the
		// message that was on top before the insert.
		mNewPosition = chatHistoryList.size();
		Collections.reverse(chatHistoryList);
		return chatHistoryList;
	}

	@Override
	protected boolean isSpecifiedMessage(ImsMessage message) {
		// category 3: application messages
		return message.getCategory() == MessageConst.LocalMessageType.APP && message.getAppid() == appid && message.getCode().equals(code);
	}

	protected abstract void initAppid();
}
