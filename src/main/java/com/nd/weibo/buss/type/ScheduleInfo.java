package com.nd.weibo.buss.type;

/**
 * Timestamps are stored as longs; partion is 1 for an all-day event.
 */
public class ScheduleInfo implements BaseType
{

	/**
	 * 日程起始时间戳
	 */
	public long begin;
	/**
	 * 日程结束时间戳
	 */
	public long end;
	/**
	 * 日程主题
	 */
	public String title;
	/**
	 * 日程详情
	 */
	public String detail;
	/**
	 * 地点
	 */
	public String location;
	/**
	 * 提醒类型
	 */
	public int type;
	/**
	 * 是否是全天的：0不是，1是
	 */
	public int partion;
	/**
	 * 全天日程的起始时间戳
	 */
	public long partion_ts;
	/**
	 * 提醒时间戳
	 */
	public long publish_ts;
	
	/**
	 * 显示的字符串
	 */
	public String showTimeStr;
	
}
