/*
 * Batches the ids of viewed tweets and sends them to NdWeiboManager.addGlanceCount in the
 * background. addTid groups ids into sets and starts a new set after more than a minute without
 * adds. postGlancesCount hands the gathered list to an AsyncTask and resets the buffers. Both are
 * synchronized on the single shared instance.
 */
package com.nd.weibo.util;

import android.content.Context;
import android.os.AsyncTask;

import com.nd.android.u.utils.Log;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TweetCountForGlances {
	/**
	 * volatile is what makes the double-checked locking in getInstance publish a fully built
	 * instance to other threads.
	 */
	private volatile static TweetCountForGlances INSTANCE = null;

	private final int COUNT_RANGE = 60 * 1000;// 1分钟
	private Context mContext;
	private Set<Long> mCurTids = new HashSet<Long>();
	/**
	 * Batches separated by pauses; mCurTids is always the last element of this list.
	 */
	private List<Set<Long>> mTidsList = new ArrayList<Set<Long>>();
	private long mLastTime = System.currentTimeMillis();
	private AddGlancesCountTask mAddTask;

	/**
	 * The context from the first call is kept; contexts passed later are ignored.
	 */
	public static TweetCountForGlances getInstance(Context context) {
		if (INSTANCE == null) {
			synchronized (TweetCountForGlances.class) {
				if (INSTANCE == null) {
					INSTANCE = new TweetCountForGlances(context);
				}
			}
		}
		return INSTANCE;
	}

	private TweetCountForGlances(Context context) {
		mContext = context;
		mTidsList.add(mCurTids);
	}

	public synchronized void addTid(long tid) {
		long ctime = System.currentTimeMillis();
		// For example, adds at 0 ms and 70000 ms land in two sets, while a still-empty current set
		// is reused instead of appending another; duplicate ids within a set collapse.
		if (ctime - mLastTime > COUNT_RANGE && !mCurTids.isEmpty()) {
			mCurTids = new HashSet<Long>();
			mTidsList.add(mCurTids);
		}

		mCurTids.add(tid);
		mLastTime = ctime;
	}

	public synchronized void postGlancesCount() {
		if (mAddTask != null
				&& mAddTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAddTask.cancel(true);
		} else {
			mAddTask = new AddGlancesCountTask(mTidsList);
			mAddTask.execute();
		}

		// New objects are created rather than cleared because the task holds the old list and
		// reads it on its background thread.
		mCurTids = new HashSet<Long>();
		mTidsList = new ArrayList<Set<Long>>();
		mTidsList.add(mCurTids);
	}

	private class AddGlancesCountTask extends AsyncTask<Void, Void, Boolean> {
		private List<Set<Long>> mAddList = null;

		public AddGlancesCountTask(List<Set<Long>> tids) {
			mAddList = tids;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			NdWeiboManager manager = NdWeiboManager.getInstance(mContext);
			for (Set<Long> tids : mAddList) {
				// Empty sets are skipped without a request.
				if (tids.isEmpty())
					continue;

				try {
					if (manager.addGlanceCount(tids)) {
						Log.i("AddGlancesCountTask",
								tids.size() + "");
					} else {
						Log.i("AddGlancesCountTask", "fail!!!");
						// A false result stops the remaining batches, while a WeiBoException is
						// only printed and the loop goes on.
						return false;
					}
				} catch (final WeiBoException e) {
					e.printStackTrace();
				}
			}

			return true;
		}
	}
}
