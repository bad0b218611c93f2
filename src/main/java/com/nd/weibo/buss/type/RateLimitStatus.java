/*
 * Groups seven ApiRateLimit entries: updates, comments, direct messages, hourly and daily friend
 * limits, and IP and user hits. Each setter stores the given reference as is, and a field stays
 * null until set.
 */
package com.nd.weibo.buss.type;

public class RateLimitStatus implements BaseType {

	public ApiRateLimit mUpdate;
	public ApiRateLimit mComment;
	public ApiRateLimit mDirectMessage;
	public ApiRateLimit mFriendHour;
	public ApiRateLimit mFriendDay;
	public ApiRateLimit mIpHit;
	public ApiRateLimit mUserHit;

	public void setUpdate(ApiRateLimit para) {
		this.mUpdate = para;
	}

	public void setComment(ApiRateLimit para) {
		this.mComment = para;
	}

	public void setDirectMessage(ApiRateLimit para) {
		this.mDirectMessage = para;
	}

	public void setFriendHour(ApiRateLimit para) {
		this.mFriendHour = para;
	}

	public void setFriendDay(ApiRateLimit para) {
		this.mFriendDay = para;
	}

	public void setIpHit(ApiRateLimit para) {
		this.mIpHit = para;
	}

	public void setUserHit(ApiRateLimit para) {
		this.mUserHit = para;
	}
}
