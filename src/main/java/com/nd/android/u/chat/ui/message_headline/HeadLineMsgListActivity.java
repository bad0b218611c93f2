/*
 * Read-only screen showing the system messages stored under the current unit's group. Setup turns
 * the unit id into a group key and finds the matching recent-contact entry; without one the screen
 * closes. Otherwise it loads the newest page of messages, records the total count and acknowledges
 * the group. Later pages come from getMore, and live group messages are filtered to this group by
 * isSpecifiedMessage once the observer is registered in onResume.
 */
package com.nd.android.u.chat.ui.message_headline;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.GroupContactItem;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.business.message.GroupMessageList;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.MessageAckHandler;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ui.base.BaseReadOnlyMessageListActivity;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.utils.Log;

import java.util.Collections;

/**
 * @Description: 用于显示系统消息列表的界面
 */
public class HeadLineMsgListActivity extends BaseReadOnlyMessageListActivity
{
	/**
	 * Group key of the unit. A unit id of 123 becomes "123-u", while an id that already contains a
	 * hyphen is used as is.
	 */
	private String mUnitId;

	@Override
	public void onResume()
	{
		super.onResume();
		// Incoming group messages reach this screen through the dispatcher and are kept only when
		// isSpecifiedMessage accepts them.
		MessageDispatcher.getInstance().registGroupMessageObserver(this);
	}

	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();
		mUnitId =  ApplicationVariable.INSTANCE.getUnitid()+"";
		if(mUnitId.indexOf("-")<0)
		{
			mUnitId =  ApplicationVariable.INSTANCE.getUnitid()+"-u";
		}
		// The contact item serves as the lookup key for RecentContactRecords, so its id and
		// subtype must be set before getItem.
		mContactItem = (GroupContactItem)RecentContactItem.getSpecificItem(RecentContactItem.MessageType.GROUP);
		mContactItem.setId(String.valueOf(mUnitId));
		((GroupContactItem)mContactItem).setSubtype(GroupContactItem.GroupSubtype.UNIT_GROUP.getValue());
		RecentContactItem listItem = RecentContactRecords.INSTANCE.getItem(mContactItem);
		if(listItem == null)
		{
			Log.d("debug","can't find contact item in recentcontactrecords.");
			// Without a matching recent entry the activity finishes and nothing is loaded or
			// acknowledged.
			finish();
		}
		else
		{
			mUnreadMessageCount = listItem.getUnreadCount();
			// The first page holds at least 10 messages, or all unread ones if there are more: 3
			// unread loads 10, 25 unread loads 25.
			int initMessageSize=Math.max(10, mUnreadMessageCount);
			GroupMessageList chatHistoryList = ChatDaoFactory.getInstance().getGroupMessageDao()
					.getEarlierGroupMessagesByMsgid(mUnitId, -1, initMessageSize);
			// Reversed before adding, just as getMore reverses its pages, so both kinds of page
			// share one order.
			Collections.reverse(chatHistoryList);
			mImsMessageList.addAll(chatHistoryList);
			if (mImsMessageList.size()>0)
			{
				// The total count is only queried when at least one message was loaded; otherwise
				// it keeps the inherited value.
				mTotalMessageCount = ChatDaoFactory.getInstance().getGroupMessageDao().getMessageCountByGid(mUnitId);		
			}
			// All messages of this group are acknowledged once the first page has been read.
			MessageAckHandler.getInstance().ackGroupMsgByGid(mUnitId);
			setActivityTitle(getString(R.string.notify_system));			
		}
		
	}

	@Override
	protected GroupMessageList getMore()
	{
		// The message at index 0 is the oldest one shown and anchors the next page, so the list
		// must not be empty here.
		long msgid = mImsMessageList.get(0).getMsgid();
		
		GroupMessageList chatHistoryList = ChatDaoFactory.getInstance().getGroupMessageDao().getEarlierGroupMessagesByMsgid(mUnitId, msgid, 10);
		
		// The count tells the base class how many rows it prepends.
		mNewPosition = chatHistoryList.size();
		Collections.reverse(chatHistoryList);
		return chatHistoryList;
	}

	@Override
	protected boolean isSpecifiedMessage(ImsMessage message)
	{
		// Accepts only group-category messages whose group key equals this unit's key.
		return (message.getCategory()==MessageConst.LocalMessageType.GROUP&&message.getGroupKey().equals(mUnitId));
	}

	@Override
	protected void initAdapter()
	{
	    mMessageAdapter = new HeadLineMsgAdapter(this);
	}

}
