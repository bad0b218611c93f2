/*
 * Mutable holder for one API method's rate-limit figures: its cap, remaining calls, remaining
 * seconds, time unit and reset text. Each setter only assigns its field, and the fields are also
 * public, so callers may set them directly.
 */
package com.nd.weibo.buss.type;

public class ApiRateLimit implements BaseType {
	/**
	 * 对应api的方法名
	 */
	public String mName;
	/**
	 * 能请求的最大次数
	 */
	public int mLimit;
	/**
	 * 剩余访问次数
	 */
	public int mRemain;
	/**
	 * 剩余的秒数
	 */
	public long mRemainSecond;
	/**
	 * 限制的时间单位
	 */
	public String mLimitTimeUnit;
	/**
	 * 多长时候后访问次数被重置
	 */
	public String mExceedTime;

	public void setName(String para) {
		this.mName = para;
	}

	public void setLimit(int para) {
		this.mLimit = para;
	}

	public void setRemain(int para) {
		this.mRemain = para;
	}

	public void setRemainSecond(long para) {
		this.mRemainSecond = para;
	}

	public void setLimitTimeUnit(String para) {
		this.mLimitTimeUnit = para;
	}

	public void setExceedTime(String para) {
		this.mExceedTime = para;
	}
}
