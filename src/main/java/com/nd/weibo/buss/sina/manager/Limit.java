/*
 * Counts calls against one API rate limit and resets the count to zero on a timer. The constructor
 * starts the count at the number of calls already used, then arms the first reset for the time the
 * server reports as remaining. Each reset posts to a handler, which arms the next reset one cycle
 * later, so the chain repeats for the object's lifetime. Callers call add() per request and ask
 * isLimitExceeded() before sending.
 */
package com.nd.weibo.buss.sina.manager;

import android.os.Handler;
import android.os.Message;

import com.nd.weibo.buss.type.ApiRateLimit;

public class Limit {
	private static final long HOUR = 60 * 60 * 1000;
	private static final String TYPE_DAY = "DAYS";

	private int mCount = 0;
	private long mRemainSecond = 0;
	private long mCycle = 0;
	private int mLimit;
	private String mExceedTime;
	private ApiRateLimit mApiRateLimit;

	/**
	 * Re-arms the timer with mCycle after every reset, turning one delayed post into a repeating
	 * chain.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			startTimer(mCycle);
		};
	};

	public Limit(ApiRateLimit apiRateLimit) {
		mApiRateLimit = apiRateLimit;
		mLimit = mApiRateLimit.mLimit;
		// Starts from calls already used: with a limit of 150 and 40 remaining, mCount is 110, so
		// 40 more add() calls reach the limit.
		mCount = mLimit - mApiRateLimit.mRemain;
		mExceedTime = mApiRateLimit.mExceedTime;
		//获取距第一次超额的剩余时间
		getRemainSecond();
		//根据剩余时间作第一次定时
		startTimer(mRemainSecond);
	}

	public boolean isLimitExceeded() {
		return mCount >= mLimit;
	}

	public void add() {
		mCount++;
	}

	// 定时器
	private void startTimer(long time) {
		// Handler() binds to the calling thread's Looper, so the constructor must run on a thread
		// that has one.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// 每个周期结束时将计数清零，并开始下一个周期
				mCount = 0;
				handler.sendEmptyMessage(0);
			}
		}, time);
	}

	/**
	 * Sets the delay before the first reset, in milliseconds, and the length of each later cycle.
	 */
	private void getRemainSecond() {
		// 到当前周期内.下一次回复的时间
		mRemainSecond = mApiRateLimit.mRemainSecond * 1000L;
		// 默认为每隔1小时
		mCycle = HOUR;
		// 到第二天零点，第二天起每隔一天恢复
		if (mApiRateLimit.mLimitTimeUnit.equals(TYPE_DAY)) {
			try {
				// Takes the hour from the second space-separated token before its first colon:
				// "17:30:00" gives 17, adding 24 - 17 = 7 hours. If parsing fails, the hourly
				// values stay.
				int hour = Integer.parseInt(mExceedTime.split(" ")[1]
						.split(":")[0]);
				mRemainSecond = mRemainSecond + ((24 - hour) * 60 * 60 * 1000L);
				// 以后每隔一天恢复
				mCycle = 24 * 60 * 60 * 1000;
			} catch (Exception e) {
			}
		}
	}

}
