/*
 * Holds the user's common chat settings: message notification, silent mode, touch vibration,
 * popup, light and landscape modes as 0/1 ints, plus background reminder settings held in an owned
 * BgMsgReminderConfig. The constructor sets every default, so a new instance already has usable
 * values; each background reminder getter and setter passes straight through to that owned object.
 * The public static fields belong to the class, not to an instance, so a change there is seen by
 * all code that reads them.
 */
package com.nd.android.u.chat.bean;

public class CommonSettingConfig {
	
	/**
	 * Static and writable: one value is shared across every instance and caller.
	 */
	public static int PUSH_WINDOW = 1;//默认是推送窗口
	
	public static int DO_NOT_NOTICE_NEW_MESSAGE = 1; //不再提示新消息
	
	public static int NOTICE_SOUND = 1;//提示音
	
	public static int NOTICE_VIBRATE = 1;//振动
	
	public static int LAND_SCOPE = 1;//横屏模式 
	
	/**
	 * Unlike the static flags above, which start at 1, this one and NOTICE_LIGHT start at 0.
	 */
	public static int OPEN_CAMERA = 0;//镜头聚焦
	
	public static int NOTICE_LIGHT  = 0;//闪光灯提醒
	
	
	//0-关闭，1-打开, 默认是1     
	private int mNewmsgNotification;
	//0-关闭，1-打开, 默认是0     
    private int mSilent;
    //0-关闭，1-打开, 默认是0     
    private int mTouchVibrate;
    
    //后台消息提醒配置
    private BgMsgReminderConfig mBgMsgReminder;

    //弹窗提醒
    private int mPopupReminder;

    //灯光提醒
    private int mLightReminder;

    //横屏模式
    private int mLandscapeMode;

	public CommonSettingConfig()
	{
		// Notification is the one per-instance switch that starts on; every other 0/1 flag here
		// starts off.
		mNewmsgNotification = 1;        //默认打开
		mSilent = 0;                    //默认关闭
		mTouchVibrate = 0;              //默认关闭
		mPopupReminder = 0;             //默认关闭
		mLightReminder = 0;             //默认关闭
		// Built here so the background reminder getters below never see a null and start with the
		// 8:00 to 23:00 default.
		mBgMsgReminder = new BgMsgReminderConfig();
		mLandscapeMode = 0;             //默认关闭
	}

    public int getSilent() {
		return mSilent;
	}

	public void setSilent(int mSilent) {
		this.mSilent = mSilent;
	}

    public int getTouchVibrate() {
		return mTouchVibrate;
	}

	public void setTouchVibrate(int mTouchvibrate) {
		this.mTouchVibrate = mTouchvibrate;
	}

    public int getLandscape_mode() {
        return mLandscapeMode;
    }
    
	public int getPopup_reminder()
    {
    	return mPopupReminder;
    }
    
    public void setPopup_reminder(int mPopupReminder)
    {
    	this.mPopupReminder = mPopupReminder;
    }

	public void setLandscape_mode(int mLandscapemode) {
		this.mLandscapeMode = mLandscapemode;
	}

    public int getNewmsg_notification()
	{
		return mNewmsgNotification;
	}

	public void setNewmsg_notification(int mNewmsgnotification)
	{
		this.mNewmsgNotification = mNewmsgnotification;
	}

    public void setLightReminder(int remind)
    {
    	mLightReminder = remind;
    }
    
    public int getLightReminder()
    {
    	return mLightReminder;
    }


    public int getReceivestart_hour() {
        return mBgMsgReminder.getReceivestart_hour();
    }

    /**
     * Passes through to BgMsgReminderConfig; its declared IllegalArgumentException is unchecked,
     * so it still reaches callers though not declared here.
     */
    public void setReceivestart_hour(int receivestartHour) {
        mBgMsgReminder.setReceivestart_hour(receivestartHour);
    }

    public int getReceivestart_minute() {
        return mBgMsgReminder.getReceivestart_minute();
    }

    public void setReceivestart_minute(int receivestartMinute) {
        mBgMsgReminder.setReceivestart_minute(receivestartMinute);
    }

    public int getReceiveend_hour() {
        return mBgMsgReminder.getReceiveend_hour();
    }

    public void setReceiveend_hour(int receiveendHour) {
        mBgMsgReminder.setReceiveend_hour(receiveendHour);
    }

    public int getReceiveend_minute() {
        return mBgMsgReminder.getReceiveend_minute();
    }

    public void setReceiveend_minute(int receiveendMinute) {
        mBgMsgReminder.setReceiveend_minute(receiveendMinute);
    }

    public int getRecmsg_background() {
        return mBgMsgReminder.getRecmsg_background();
    }

    /**
     * Writes the background reminder switch, whose default of 1 comes from BgMsgReminderConfig.
     */
    public void setRecmsg_background(int recmsgBackground) {
        mBgMsgReminder.setRecmsg_background(recmsgBackground);
    }

}
