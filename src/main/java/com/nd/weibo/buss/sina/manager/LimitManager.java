/*
 * Process-wide gate for outgoing API calls, holding six Limit counters built from one
 * RateLimitStatus. Callers check isLimitExceeded(type) before a request and call add(type) after
 * it. Every request counts against the IP and user limits, and the type selects at most two more
 * limits. Until a non-null status is set, checks report false and add() does nothing.
 */
package com.nd.weibo.buss.sina.manager;

import com.nd.weibo.buss.type.RateLimitStatus;

public class LimitManager {
	public static final int TYPE_HIT = 0;// 一般次数
	public static final int TYPE_TWEET = 1;// 发微博次数
	public static final int TYPE_COMMENT = 2;// 评论次数
	public static final int TYPE_FRIEND = 3;// 加好友次数

	private static LimitManager instance;

	private Limit mLimitIp;// IP次数
	private Limit mLimitUser;// 一般用户请求次数
	private Limit mLimitComment;// 发评论
	private Limit mLimitUpdate;// 发微博
	private Limit mLimitFriendHour;//加好友的每小时限制
	private Limit mLimitFriendDay;//加好友的每天限制
	
	private boolean mbIsInitialized = false;

	/**
	 * Created lazily on the first call and shared afterwards.
	 */
	public static LimitManager getInstance() {
		if (instance == null) {
			instance = new LimitManager();
		}

		return instance;
	}

	/**
	 * A null status only clears the flag and leaves the old Limit objects in place. A non-null
	 * status replaces all six, and each new Limit starts its own reset timer.
	 */
	public void setRateLimitStatus(RateLimitStatus tRateLimitStatus) {
		if (tRateLimitStatus == null) {
			mbIsInitialized = false;
			return;
		}
		mbIsInitialized = true;

		mLimitIp = new Limit(tRateLimitStatus.mIpHit);
		mLimitUser = new Limit(tRateLimitStatus.mUserHit);
		mLimitComment = new Limit(tRateLimitStatus.mComment);
		mLimitUpdate = new Limit(tRateLimitStatus.mUpdate);
		mLimitFriendDay = new Limit(tRateLimitStatus.mFriendDay);
		mLimitFriendHour = new Limit(tRateLimitStatus.mFriendHour);
	}

	public boolean isInitialized() {
		return mbIsInitialized;
	}

	public boolean isLimitExceeded(int iType) {
		if (!mbIsInitialized) {
			return false;
		}

		// An exhausted IP or user limit blocks every type, including TYPE_HIT.
		boolean bIsLimitExceeded = (mLimitIp.isLimitExceeded() || mLimitUser.isLimitExceeded());
		if (bIsLimitExceeded) {
			return true;
		}

		switch (iType) {
		case TYPE_HIT:
			break;
		case TYPE_TWEET:
			bIsLimitExceeded = mLimitUpdate.isLimitExceeded();
			break;
		case TYPE_COMMENT:
			bIsLimitExceeded = mLimitComment.isLimitExceeded();
			break;
		case TYPE_FRIEND:
			// Adding friends is blocked when either the hourly or the daily limit is used up.
			bIsLimitExceeded = mLimitFriendHour.isLimitExceeded()||mLimitFriendDay.isLimitExceeded();
			break;
		default:
			// An unknown type is treated as exceeded.
			bIsLimitExceeded = true;
			break;
		}

		return bIsLimitExceeded;
	}

	public void add(int iType) {
		if (!mbIsInitialized) {
			return;
		}

		// These two are counted before the switch, so an unknown type still counts against them.
		mLimitIp.add();
		mLimitUser.add();

		switch (iType) {
		case TYPE_HIT:
			break;
		case TYPE_TWEET:
			mLimitUpdate.add();
			break;
		case TYPE_COMMENT:
			mLimitComment.add();
			break;
		case TYPE_FRIEND:
			mLimitFriendDay.add();
			mLimitFriendHour.add();
			break;
		default:
			break;
		}
	}
}
