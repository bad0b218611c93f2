/*
 * Builds the IDataSupplier for one conversation and implements it for public numbers and
 * applications. Each supplier reads pages of earlier messages from its own DAO, puts them
 * oldest-first and records the msgid of the first one, which the caller passes back to get the
 * next older page. Unread counts and their clearing go through RecentContactRecords, with a
 * contact item made fresh from the supplier's ids on every call. Deleting all data also resets the
 * tracked first id to 0.
 */
package com.nd.android.u.controller.dataSupplier;

import android.database.Cursor;

import com.nd.android.u.chat.bean.AppContactItem;
import com.nd.android.u.chat.bean.PublicNumberContactItem;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.message.entity.BaseAppMessage;
import com.nd.android.u.message.entity.PublicNumberMessage;
import com.nd.android.u.message.messageInterface.IMessageInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The data supplier of a conversation by its message type: 5 a public number (pspId), 3 an
 * application (appid, appCode).
 */
public class DataSupplierFactory {
	public static final int TYPE_APP = 3;
	public static final int TYPE_PUBLIC_NUMBER = 5;

	public static IDataSupplier getDataSupplier(int messageType, long id, int extra, String appCode) {
		// Only 5 picks the public-number supplier; 3 and every other type fall through to the
		// application supplier, where id is narrowed to int.
		if (messageType == TYPE_PUBLIC_NUMBER) {
			return new PublicNumberSupplier(id);
		}
		// A null appCode becomes "", so mCode is never null and the equals in isValidMessage
		// cannot fail on it.
		return new AppSupplier((int) id, appCode == null ? "" : appCode);
	}

	private abstract static class BaseSupplier implements IDataSupplier {
		/**
		 * Stays 0 until the first non-empty page is read.
		 */
		protected long mFirstMsgId;

		protected abstract RecentContactItem contactItem();

		protected void track(List<IMessageInterface> page, long firstMsgId) {
			// An empty page leaves the last value, so paging past the oldest message keeps
			// pointing at it instead of going back to 0.
			if (!page.isEmpty()) {
				mFirstMsgId = firstMsgId;
			}
		}

		@Override
		public long getFirstMessageId() {
			return mFirstMsgId;
		}

		@Override
		public int getUnreadMessageCount() {
			RecentContactItem item = RecentContactRecords.INSTANCE.getItem(contactItem());
			return item == null ? 0 : item.getUnreadCount();
		}

		@Override
		public int getNewMessageCount() {
			return getUnreadMessageCount();
		}

		@Override
		public void clearUnreadCount() {
			RecentContactRecords.INSTANCE.clearUnreadCount(contactItem());
		}
	}

	private static class PublicNumberSupplier extends BaseSupplier {
		private final long mPspId;

		PublicNumberSupplier(long pspId) {
			mPspId = pspId;
		}

		@Override
		protected RecentContactItem contactItem() {
			PublicNumberContactItem item = new PublicNumberContactItem();
			item.setId(String.valueOf(mPspId));
			return item;
		}

		@Override
		public List<IMessageInterface> getData(long fromMsgId, int count) {
			// The DAO result is copied before reversing, so the DAO's own list is left as it was.
			List<PublicNumberMessage> messages = new ArrayList<PublicNumberMessage>(ChatDaoFactory.getInstance()
					.getPublicNumberMessageDao().getEarlierMessages(String.valueOf(mPspId), fromMsgId, count));
			// For example, a page read as 30, 29, 28 becomes 28, 29, 30 and 28 is tracked, so the
			// next call getData(28, count) reads messages before 28.
			Collections.reverse(messages);
			List<IMessageInterface> page = new ArrayList<IMessageInterface>(messages);
			track(page, messages.isEmpty() ? 0 : messages.get(0).msgId);
			return page;
		}

		@Override
		public int getMessageType() {
			return TYPE_PUBLIC_NUMBER;
		}

		@Override
		public int getTotalMessageCount() {
			return ChatDaoFactory.getInstance().getPublicNumberMessageDao().getMessageCountByGid(String.valueOf(mPspId));
		}

		@Override
		public void deleteAllData() {
			ChatDaoFactory.getInstance().getPublicNumberMessageDao().deleteAll(mPspId);
			mFirstMsgId = 0;
		}

		@Override
		public boolean isValidMessage(IMessageInterface message) {
			return message instanceof PublicNumberMessage && ((PublicNumberMessage) message).pspId == mPspId;
		}
	}

	private static class AppSupplier extends BaseSupplier {
		private final int mAppId;
		private final String mCode;

		AppSupplier(int appId, String code) {
			mAppId = appId;
			mCode = code;
		}

		@Override
		protected RecentContactItem contactItem() {
			AppContactItem item = new AppContactItem();
			item.setId(String.valueOf(mAppId));
			item.setCode(mCode);
			return item;
		}

		@Override
		public List<IMessageInterface> getData(long fromMsgId, int count) {
			List<BaseAppMessage> messages = new ArrayList<BaseAppMessage>();
			// A fromMsgId of 0 or below is passed as -1, the value used here to ask for the newest
			// page.
			Cursor cursor = ChatDaoFactory.getInstance().getAppMessageDaoNew()
					.getEarlierAppMessagesByMsgid(fromMsgId > 0 ? fromMsgId : -1, count, mAppId, mCode);
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						BaseAppMessage message = new BaseAppMessage();
						message.parseFromCursor(cursor);
						messages.add(message);
					}
				} finally {
					// Closed in finally, so a row that fails to parse still releases the cursor.
					cursor.close();
				}
			}
			Collections.reverse(messages);
			List<IMessageInterface> page = new ArrayList<IMessageInterface>(messages);
			track(page, messages.isEmpty() ? 0 : messages.get(0).msgId);
			return page;
		}

		@Override
		public int getMessageType() {
			return TYPE_APP;
		}

		@Override
		public int getTotalMessageCount() {
			return ChatDaoFactory.getInstance().getAppMessageDaoNew().getCountAppMsg(mAppId, mCode);
		}

		@Override
		public void deleteAllData() {
			ChatDaoFactory.getInstance().getAppMessageDaoNew().deleteReadByApp(mAppId, mCode);
			mFirstMsgId = 0;
		}

		@Override
		public boolean isValidMessage(IMessageInterface message) {
			// Both the app id and the code must match, so two apps that share an id but differ in
			// code stay apart.
			return message instanceof BaseAppMessage && ((BaseAppMessage) message).appId == mAppId
					&& mCode.equals(((BaseAppMessage) message).appCode);
		}
	}
}
