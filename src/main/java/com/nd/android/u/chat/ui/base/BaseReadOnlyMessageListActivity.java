/*
 * Base for read-only message screens: it shows ImsMessage objects in a pull-to-refresh list, pages
 * in older messages on refresh and appends live messages from the dispatcher. _onCreate sets the
 * layout and builds the views and adapter in initComponent, then lets the subclass fill
 * mImsMessageList, mUnreadMessageCount and mTotalMessageCount in initComponentValue before it
 * binds the list and picks the scroll position. Subclasses supply the adapter, the older-page
 * query and the filter for incoming messages. refreshList compares mTotalMessageCount with the
 * list size to decide whether more history remains, so a live message raises the count and a clear
 * resets it to 0.
 */
package com.nd.android.u.chat.ui.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.common.commonInterface.BaseCommonStruct;
import com.nd.android.u.chat.Observer.IMessageObserver;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.chat.manager.NotificationMsg;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chat.ui.widge.ScrollListView;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseReadOnlyMessageListActivity extends HeaderActivity implements IMessageObserver {
	protected ScrollListView listView;
	protected BaseMessageAdapter mMessageAdapter;
	protected List<ImsMessage> mImsMessageList = new ArrayList<ImsMessage>();
	/**
	 * Messages per older-history page; the app subclass also uses it as the minimum first load.
	 */
	protected final int PAGESIZE = 10;
	protected RecentContactItem mContactItem;
	protected int mUnreadMessageCount;
	/**
	 * Set by getMore to the size of the page it loaded, which is the row of the previously top
	 * message once that page is in front.
	 */
	protected int mNewPosition;
	protected GenericTask mRefreshTask;
	protected String[] mStatusTitles;
	/**
	 * Number of messages known to exist for this conversation; while it is 0, refresh loads
	 * nothing.
	 */
	protected int mTotalMessageCount = 0;


	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (!super._onCreate(savedInstanceState)) {
			return false;
		}
		setContentView(R.layout.todo_message_list);
		mStatusTitles = getResources().getStringArray(R.array.get_msg_type);

		// Reset before initComponentValue, so a subclass that loads nothing leaves it at 0.
		mTotalMessageCount = 0;
		initComponent();
		initComponentValue();
		NotificationMsg.getInstance().callbackSetNotiType();

		mMessageAdapter.setList(mImsMessageList);
		mMessageAdapter.notifyDataSetChanged();
		// With unread messages the view starts at the first unread one, e.g. 15 loaded and 5
		// unread selects row 10; the count is cleared because these messages are now on screen.
		if (mUnreadMessageCount != 0) {
			clearUnreadMessageCount();
			listView.setSelection(mImsMessageList.size() - mUnreadMessageCount);
		} else {
			// Otherwise the total count is selected, a position at or beyond the last loaded row.
			listView.setSelection(mTotalMessageCount);
		}
		// The refresh listener is attached only after the list has been filled.
		initEvent();
		return true;
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		initAdapter();
		listView = (ScrollListView) findViewById(R.id.message_list);
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		listView.setAdapter(mMessageAdapter);
		// _onCreate sets the list and the position again after the subclass has loaded messages.
		listView.setSelection(mMessageAdapter.getCount());
		rightBtn.setText(R.string.clear);
		// The clear button gets its text but stays hidden on these screens.
		rightBtn.setVisibility(View.INVISIBLE);
		listView.setStatusTitles(mStatusTitles);
	}

	@Override
	protected void onDestroy() {
		// cancel the pending task
		super.onDestroy();
		if (mRefreshTask != null) {
			if (mRefreshTask.getStatus() == AsyncTask.Status.RUNNING) {
				mRefreshTask.setCancelable(true);
			}
		}
		// Removes the observer that a subclass registers in onResume.
		MessageDispatcher.getInstance().unregistMessageObserver(this);
	}

	
	private class RefreshListTask extends GenericTask {
		@Override
		public TaskResult _doInBackground(TaskParams... params) {
			// The older page is read here and joins the list in onPostExecute, on the UI thread.
			paraData = getMore();
			return TaskResult.OK;
		}
	}

	private void refreshList() {
		if (mImsMessageList == null) {
			Log.d("debug", "null messagelist in " + getClass().getName());
			listView.onRefreshComplete();
			return;
		}
		// Nothing is loaded when no messages exist or all of them are already shown, e.g. 30 total
		// and 30 in the list; the pull indicator is just closed.
		if (mTotalMessageCount == 0) {
			listView.onRefreshComplete();
		} else if (mImsMessageList.size() == mTotalMessageCount) {
			listView.onRefreshComplete();
		} else {
			// Only one refresh task runs at a time; a pull during a running load starts nothing,
			// and that load's listener closes the indicator.
			if (mRefreshTask == null || mRefreshTask.getStatus() != AsyncTask.Status.RUNNING) {
				mRefreshTask = new RefreshListTask();
				mRefreshTask.setListener(mTaskListener);
				TaskParams params = new TaskParams();
				mRefreshTask.execute(params);
			}
		}
	}

	/** [task listener]：任务执行结束后的回调接口 */
	private TaskListener mTaskListener = new TaskAdapter() {
		@Override
		@SuppressWarnings("unchecked")
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The older page goes to the front, so the list keeps its order; the cast relies on
			// getMore's result being stored in paraData.
			mImsMessageList.addAll(0, (List<? extends ImsMessage>) task.paraData);
			mMessageAdapter.setList(mImsMessageList);
			mMessageAdapter.notifyDataSetChanged();
			// An empty page leaves the scroll position unchanged.
			if (mNewPosition != 0) {
				listView.setSelection(mNewPosition);
			}
			listView.onRefreshComplete();
		}
	};

	@Override
	protected void initEvent() {
		super.initEvent();
		listView.setonRefreshListener(new ScrollListView.OnRefreshListener() {
			public void onRefresh() {
				refreshList();
			}
		});
	}

	@Override
	public void onReceiveMessage(final ImsMessage message) {
		// Messages for other conversations, and any that arrive while the activity is finishing,
		// are dropped.
		if (isFinishing() || !isSpecifiedMessage(message)) {
			return;
		}
		// Observer callbacks may arrive off the UI thread, so the list and the adapter change on it.
		runOnUiThread(new Runnable() {

			public void run() {
				// Raising the total along with the list keeps the size-equals-total check in
				// refreshList accurate.
				mTotalMessageCount++;
				mImsMessageList.add(message);
				mMessageAdapter.notifyDataSetChanged();
				listView.setSelection(mImsMessageList.size());
				// The new message is visible at once, so the unread count is cleared for every
				// message received.
				clearUnreadMessageCount();
			}
		});
	}

	private void clearUnreadMessageCount() {
		// Clears the count in the shared recent-contact records, then posts a string event so
		// subscribers on the default EventBus learn of the change.
		RecentContactRecords.INSTANCE.clearUnreadCount(mContactItem);
		EventBus.getDefault().post("unread_count_changed");
	}

	@Override
	public void onMessageProgressChanged(String generateId, long sent, long total) {
	}

	@Override
	public void onMessageStateChanged(String generateid, int state) {

		// state 11: messages were cleared
		if (state == MessageConst.MessageState.DELETEDALL) {
			runOnUiThread(new Runnable() {

				public void run() {
					mImsMessageList.clear();
					// With both at 0, a later refresh loads nothing.
					mTotalMessageCount = 0;
					mMessageAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onOtherMessageNotify(BaseCommonStruct notify) {
	}

	/**
	 * Runs on the task's background thread; it must return the page in display order and set
	 * mNewPosition to its size.
	 */
	protected abstract List<? extends ImsMessage> getMore();

	protected abstract void initAdapter();

	protected abstract boolean isSpecifiedMessage(ImsMessage message);
}
