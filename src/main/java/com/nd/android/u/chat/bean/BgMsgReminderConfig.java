/*
 * Holds the background message reminder settings: an on/off flag and a daily window from a start
 * to an end time, each an hour and a minute. New instances start switched on with a window from
 * 8:00 to 23:00. The setters change the owned HourMinute objects in place instead of replacing
 * them.
 */
package com.nd.android.u.chat.bean;

/**
 * 后台消息提醒配置
 *
 */
public class BgMsgReminderConfig {

    /* 后台收信时间段，如:08:00-23:00 */
    //消息提醒的开始时间
    private HourMinute mStartTime;

    //消息提醒的结束时间
    private HourMinute mEndTime;

    /**
     * 1 means on and is the default; 0 is off.
     */
    private int mRecmsgBackground;	//后台提醒：开关

    public BgMsgReminderConfig()
    {
        mRecmsgBackground = 1;                  //默认打开
        mStartTime = new HourMinute(8, 0);      //默认8：00开始
        mEndTime = new HourMinute(23, 0);       //默认23：00结束
    }

    public int getReceivestart_hour() {
        return mStartTime.getHour();
    }

    /**
     * Declared to throw IllegalArgumentException, which comes from HourMinute, so callers should
     * be ready for it on out-of-range values.
     */
    public void setReceivestart_hour(int receivestartHour) throws IllegalArgumentException{
        mStartTime.setHour(receivestartHour);
    }

    public int getReceivestart_minute() {
        return mStartTime.getMinute();
    }

    public void setReceivestart_minute(int receivestartMinute) throws IllegalArgumentException{
        mStartTime.setMinute(receivestartMinute);
    }

    public int getReceiveend_hour() {
        return mEndTime.getHour();
    }

    public void setReceiveend_hour(int receiveendHour) throws IllegalArgumentException{
        mEndTime.setHour(receiveendHour);
    }

    public int getReceiveend_minute() {
        return mEndTime.getMinute();
    }

    public void setReceiveend_minute(int receiveendMinute) throws IllegalArgumentException{
        mEndTime.setMinute(receiveendMinute);
    }

    public int getRecmsg_background() {
        return mRecmsgBackground;
    }

    public void setRecmsg_background(int recmsgBackground) {
        mRecmsgBackground = recmsgBackground;
    }

}
