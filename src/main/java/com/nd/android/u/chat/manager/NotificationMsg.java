/*
 * Turns incoming chat messages into an Android status-bar notification, a blue LED notification,
 * sound, vibration and an optional popup activity. The entry points notifyMsg and
 * showNotify(Notification, ...) cancel any pending task and schedule a new one on a single-thread
 * scheduler one second later, so a burst of messages ends in a single alert for the last one. When
 * the delayed task runs, it checks the background-period rule and the user settings. It then
 * either builds and posts the notification through showNotify and showSmsNotify, or goes straight
 * to popupWindow. The message notification and the light use fixed ids R.string.app_name and
 * R.string.app_name+2, which the cancel methods and reduceNotifyCount rely on.
 */
package com.nd.android.u.chat.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.CommonUtils;
import com.common.smiley.Smileyhelper;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.app.customapp.CustomAppManager;
import com.nd.android.u.chat.bean.CommonSettingConfig;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ui.message_app.AppMessageListActivity;
import com.nd.android.u.chat.ui.message_chat.ChatActivity;
import com.nd.android.u.chat.ui.message_chat.PopMessageActivity;
import com.nd.android.u.chat.ui.message_headline.HeadLineMsgListActivity;
import com.nd.android.u.chat.ui.message_system.SystemMsgListActivity;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.PackUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NotificationMsg {
	
	/**
	 * Created eagerly when the class loads; the constructor dereferences
	 * ApplicationVariable.INSTANCE.applicationContext, so that context must be set before this
	 * class is first used.
	 */
	private static NotificationMsg instance = new NotificationMsg();
	/**
	 * One shared object reused for every message notification and also returned by obtainNotify;
	 * flags and defaults are only OR-ed or AND-ed, so bits set by one call persist into later
	 * calls.
	 */
	private Notification myNoti = new Notification();
	private NotificationManager myNotiManager;
	/**
	 * Carries only the LED settings and is posted under its own id so it can be cancelled apart
	 * from the message notification.
	 */
	private Notification myNotiLight = new Notification();
	private PendingIntent appIntent;
	private static final String TAG = "NotificationMsg";
	/**
	 * Updated only when showSmsNotify clears old notifications; it starts at 0, so the first call
	 * always clears.
	 */
	private long lastNotiTime;//记录上次通知的时间
	/**
	 * Holds the one pending delayed task; each new request replaces it.
	 */
	private ScheduledFuture<?> mScheduledFuture;
    private ScheduledExecutorService mExecutorService;
	
    private Vibrator mVibrator;
    /**
     * Played once (repeat index -1): wait 50 ms, vibrate 300 ms, then zero-length pause and
     * vibration.
     */
    private long[] mVibrate = {50, 300, 0, 0};
    
	public static NotificationMsg getInstance()
	{
		return instance;
	}
	
	private NotificationMsg()
	{
		mVibrator = (Vibrator)ApplicationVariable.INSTANCE.applicationContext.getSystemService(Context.VIBRATOR_SERVICE);//震动；
		myNotiManager = (NotificationManager) ApplicationVariable.INSTANCE.applicationContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A single thread means two delayed tasks never run at the same time.
		mExecutorService = Executors.newSingleThreadScheduledExecutor();
	}
	
	
	//闪灯通知
	private void notifyLight()
	{
		CommonSettingConfig cfg = ChatGlobalVariable.getInstance().getCommonconfig();
		// Only posts when the LED reminder setting is on: 300 ms on, 6000 ms off, in blue.
		if(cfg.getLightReminder() == CommonSettingConfig.NOTICE_LIGHT)
		{
			myNotiLight.flags |= Notification.FLAG_SHOW_LIGHTS;
			myNotiLight.ledARGB = Color.BLUE;
			myNotiLight.ledOnMS =300; //闪烁时间
			myNotiLight.ledOffMS = 6000; //间隔时间
			myNotiManager.notify(R.string.app_name+2, myNotiLight);
		}
	}
	
	/*
	 *延迟一秒后提醒新消息
	 *
	 */
	public void notifyMsg(final ImsMessage message){
		 // Cancelling with interruption here means messages arriving less than a second apart
		 // collapse to the last one.
		 if(mScheduledFuture != null)
		 {
			 mScheduledFuture.cancel(true);
			 mScheduledFuture = null;
		 }
		mScheduledFuture = mExecutorService.schedule(new Runnable(){
			public void run(){
				//不允许后台接收
				if(message == null||isBackgroundPeriod())
					return;
				// Settings are read when the task runs, not when it was scheduled, so a change
				// within the delay is honoured.
				CommonSettingConfig cfg = ChatGlobalVariable.getInstance().getCommonconfig();
				// When the new-message setting equals DO_NOT_NOTICE_NEW_MESSAGE the full
				// notification is built, which may itself pop up; any other value only tries the
				// popup.
				if(ApplicationVariable.INSTANCE.applicationContext != null&&CommonSettingConfig.DO_NOT_NOTICE_NEW_MESSAGE == cfg.getNewmsg_notification()){
					showNotify(message, true);
				}else {
					popupWindow(message);
				}	
			}}, 1, TimeUnit.SECONDS);
	}
	
	private boolean isBackgroundPeriod(){
		CommonSettingConfig cfg = ChatGlobalVariable.getInstance().getCommonconfig();
		// True only when all three hold: background receiving is off (0), the current time is
		// outside the configured receive window, and the app is running in the background.
		if(cfg.getRecmsg_background()== 0&&!CommUtil.isBetweenPeriod(cfg.getReceivestart_hour(), 
				cfg.getReceivestart_minute(), cfg.getReceiveend_hour(), cfg.getReceiveend_minute())
				&&CommonUtils.isBackgroundRunning())
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Nothing is posted when the total unread count is 0. canPopupWindow false, as passed by
	 * reduceNotifyCount, leaves strType empty in every branch except system messages, so
	 * showSmsNotify falls back to the count title without vibrating.
	 */
	private void showNotify(ImsMessage message, boolean canPopupWindow){
		mScheduledFuture = null;
		String strType="";
		Context context = ApplicationVariable.INSTANCE.applicationContext; 
		int allcnt  = RecentContactRecords.INSTANCE.getAllUnreadMsgCount();
		if(allcnt>0) {
			Intent intent = new Intent();
			int category = message.getCategory();
			int iconResId = Configuration.NOTIFICATION_ICON; 
			setIntentClassByType(intent, message);
			// Messages whose sender is the getOapUid user never force vibration.
			if(message.getFromUid()== ApplicationVariable.INSTANCE.getOapUid()){
				message.isNeedVibrate = false;
			}
			if(category== 3){  //应用消息
				//不弹出的时候不弹
				if(canPopupWindow){
					strType = context.getString(R.string.notify_apk);
				} else {
					strType = "";
				}
				// analyMessage runs before getData is read for application messages.
				message.analyMessage();
				showSmsNotify(intent, iconResId, strType, allcnt, message.getData(), message.isNeedVibrate);
				
			} else if( message.getGroupType() == ChatGroup.getUntidGroupType() ){//订阅号消息
				//不弹出的时候不弹
				if(canPopupWindow){
					strType = context.getString(R.string.notify_broadcast);
				} else {
					strType = "";
				}
				showSmsNotify(intent, iconResId, strType, allcnt, message.getData(), message.isNeedVibrate);

			}
			else{
				if(canPopupWindow){
					if(message.getFromUid()== ApplicationVariable.INSTANCE.getOapUid()){
						strType = context.getString(R.string.notify_me);
	
					}else{
						//如果单聊就通报发出来消息的人姓名，群聊就要通报群名称
						if(category== 0){
							String messageFeromName = ChatCallOtherModel.OrganizationEntry.getUserName(message.getFromUid());
							strType= context.getString(R.string.notify_other,
									messageFeromName);
						}else{
							
							String groupName = ChatCallOtherModel.OrganizationEntry.getGroupName(message.getContact());
							
							if(message.getGroupType()== ChatGroup.getNormalGroupType()){
								strType=context.getString(R.string.notify_group, groupName);						
							}else if(message.getGroupType()== ChatGroup.getDiscussionGroupType()){
								strType=context.getString(R.string.notify_discussion, groupName);		
								
							}else if(message.getGroupType()== ChatGroup.getDepartGroupType()){
								strType=context.getString(R.string.notify_group, groupName);	
							}
				
						}
					}

				}
				//消息分类 ， 系统消息和普通消息
				int type = message.getType();
				// Types 0, 101, video, audio and file are chat messages. Their extras carry gid,
				// plus grouptype for discussion groups, when category is 1, or fid when category
				// is 0, so the chat screen opens the right conversation.
				switch(type){						
				case 0:
				case 101:
				case ImsMessage.MSG_VIDEO:
				case ImsMessage.MSG_AUDIO:
				case ImsMessage.MSG_FILE:
					Bundle b = new Bundle();
					if(category==1)
					{
						b.putLong("gid", message.getGid());
						if(message.getGroupType()== ChatGroup.getDiscussionGroupType())
							b.putInt("grouptype", ChatGroup.getDiscussionGroupType());
					}else if(category== 0)
					{
						b.putLong("fid", message.getFromUid());
					}
					else
					{
						Log.d("debug","unknow message catagory:"+category);
					}
					intent.putExtras(b);
					iconResId = Configuration.NOTIFICATION_ICON;
					break;
				// System types always get a ticker text, even when canPopupWindow is false, so
				// they still vibrate.
				default :
					iconResId = R.drawable.message_normal;
					strType = context.getString(R.string.notify_system);
					break;
					
				}
				// Chat and system messages use getDescribeText as the body, where the application
				// and subscription branches use getData.
				showSmsNotify(intent, iconResId, strType, allcnt, message.getDescribeText(), message.isNeedVibrate);
				
				// Only this branch pops up a window, and only after the notification has been
				// posted.
				if(canPopupWindow)
				{
					popupWindow(message);
				}
			}
		}
	}

	private void showSmsNotify(Intent intent, int iconResId, String strType, int num,String notice,boolean isNeedVibrate){
		// Older notifications are cleared only if more than 2 seconds, as measured by
		// getSecondsTween, have passed since the last clearance; otherwise the new post simply
		// replaces the one under the same id.
		if(CommUtil.getSecondsTween(System.currentTimeMillis(),lastNotiTime) >2){
			cancelMsgNotify();
			cancelLigthNotify();
			lastNotiTime =  System.currentTimeMillis();
		}
		// Request code 0 with FLAG_UPDATE_CURRENT updates the extras of a matching existing
		// PendingIntent, so a tap follows the newest message's target.
		appIntent = PendingIntent.getActivity(ApplicationVariable.INSTANCE.applicationContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		
		String title=ApplicationVariable.INSTANCE.applicationContext.getString(R.string.notify_remain, num);
		
		// With no ticker text, the unread-count title becomes the ticker and vibration is switched
		// off.
		if(TextUtils.isEmpty(strType)){
			setNotifyParameter(iconResId, title, num);
			isNeedVibrate = false; //没有提示文字的时候就不需要震动了
		}
		else {
			setNotifyParameter(iconResId, strType, num);
		}
		
		CommonSettingConfig cfg = ChatGlobalVariable.getInstance().getCommonconfig();
		if(cfg.getSilent() == CommonSettingConfig.NOTICE_SOUND)
		{
			myNoti.sound = Uri.parse("android.resource://"+ApplicationVariable.INSTANCE.applicationContext.getPackageName()+"/"+R.raw.breeding);
		}
		else {
			myNoti.sound = null;
		} 
		
		if(cfg.getTouchVibrate() == CommonSettingConfig.NOTICE_VIBRATE)
		{
			// Vibration is driven directly through Vibrator, not through notification defaults. It
			// fires when the user is not in a chat, or when the message asks for it.
			if(!ChatGlobalVariable.getInstance().isChatting || isNeedVibrate){
				mVibrator.vibrate(mVibrate,-1);//第二个参数-1 不循环；
			}	
			
		} 
		else {
			// 0xfffd clears bit 0x2, Notification.DEFAULT_VIBRATE, and keeps the other default
			// bits.
			myNoti.defaults &= 0xfffd;
		}
		
		String text = Smileyhelper.getInstance().showSmileyByTip(notice, 0);// 短信直接显示新的一条消息
		myNoti.setLatestEventInfo(ApplicationVariable.INSTANCE.applicationContext, title,
				text, appIntent);
		
		// The fixed id means at most one message notification is shown, each post replacing the
		// previous one.
		myNotiManager.notify(R.string.app_name, myNoti);
		
		//闪灯
		notifyLight();
	}
	
	/**
	 * A popup opens only if the popup setting is PUSH_WINDOW, isTopActivity returns false, the
	 * type is 0, audio or file, and no call is in progress. Types 101 and video never pop up here.
	 */
	protected void popupWindow(ImsMessage message)
	{
		CommonSettingConfig cfg = ChatGlobalVariable.getInstance().getCommonconfig();
		boolean isPushMsgWindows;
		if(cfg.getPopup_reminder() == CommonSettingConfig.PUSH_WINDOW)
		{
			isPushMsgWindows = true;
		}else{
			isPushMsgWindows = false;
		}
		if(isPushMsgWindows)
		{
			if(!PackUtils.isTopActivity(ChatGlobalVariable.getInstance().isOpenCamera))
			{
				Intent win = new Intent();
				win.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				int type = message.getType();
				
				switch(type)
				{	case 0:
					case ImsMessage.MSG_AUDIO:
					case ImsMessage.MSG_FILE:
					if(isIdle())
					{
						Bundle bundle = new Bundle();
						// PopMessageActivity receives only the generate id, not the message
						// itself.
						bundle.putString("generateid", message.getGenerateId());
						win.putExtras(bundle);
						win.setClass(ApplicationVariable.INSTANCE.applicationContext, PopMessageActivity.class);
						ApplicationVariable.INSTANCE.applicationContext.startActivity(win);
					}
					break;
				}
			}
		}
	}
	
	private boolean isIdle(){
		TelephonyManager tm = (TelephonyManager)ApplicationVariable.INSTANCE.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
		int state = tm.getCallState();
		// Ringing and off-hook states both return false, so a popup never interrupts a call.
		if(state == TelephonyManager.CALL_STATE_IDLE){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Sets only the icon, ticker, auto-cancel and time; the title, body and tap intent are set
	 * later by setLatestEventInfo.
	 */
	private void setNotifyParameter(int icon, String strType, int number){
		myNoti.icon = icon;
		myNoti.tickerText = strType;
		myNoti.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知提示栏后通知消失
		myNoti.when = System.currentTimeMillis();
		
	}
	public void cancelNotify(){
		if(myNotiManager != null){
			try {
				// cancelAll removes every notification this app posted, not just the two fixed
				// ids.
				myNotiManager.cancelAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}	
	}
	public void cancelMsgNotify() {
		if(myNotiManager != null){
			try{
			myNotiManager.cancel(R.string.app_name);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	public void cancelLigthNotify()
	{
		if(myNotiManager != null){
			try{
				// Failures are ignored silently, unlike the other cancel methods, which print the
				// stack trace.
				myNotiManager.cancel(R.string.app_name+2);
			}
			catch(Exception e){
				
			}
		}
	}
	
	
	
	
	public void callbackSetNotiType() {
		// Clearing both lets the changed settings take effect from the next notification.
		cancelMsgNotify();
		cancelLigthNotify();
	}
	
	
	/***
	 * 取消通知，并按剩余的未读数重新显示通知
	 */
	public void reduceNotifyCount()
	{
		cancelLigthNotify();
		cancelMsgNotify();
		
		// The count is read after cancelling; when it is 0, nothing is shown again.
		int unreadMessageCount = RecentContactRecords.INSTANCE.getAllUnreadMsgCount();
		if(unreadMessageCount != 0)
		{
			ChatDaoFactory dao = ChatDaoFactory.getInstance();
			ImsMessage msg = dao.getLastMessage();
			// A message id of 0 is treated as no message. canPopupWindow is false, so the repost
			// neither pops up nor carries a sender ticker.
			if(msg.getMsgid()!=0)
				showNotify(msg, false);
		}
	}
	
	public void setIntentClassByType(Intent intent,ImsMessage message) {
		Bundle bundle;
		Context context = ApplicationVariable.INSTANCE.applicationContext;
		
		// NEW_TASK is needed because the intent is started from the application context, not from
		// an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		if( message.getCategory()==3 ){//应用消息
			int appid = message.getAppid();
			String appcode = message.getCode();
			
			// When CustomAppManager reports it set no target, the app message list opens instead.
			// APPCODE and APPID extras are added either way.
			boolean hasset = CustomAppManager.getInstance().setIntent(context, intent, appid, appcode);
			if(!hasset){
				intent.setClass(context, AppMessageListActivity.class);
			}
			bundle = new Bundle();			
			bundle.putString("APPCODE",appcode);
			bundle.putInt("APPID",appid);
			intent.putExtras(bundle);
			
		}
		else if( message.getGroupType() == ChatGroup.getUntidGroupType() ){//订阅号消息
			
			intent.setClass(context, HeadLineMsgListActivity.class);
		}
		else{
		//按消息类型选择聊天界面或系统消息界面
		switch(message.getType()){
		case 0:
		case 101:
		case ImsMessage.MSG_VIDEO:
		case ImsMessage.MSG_AUDIO:
		case ImsMessage.MSG_FILE:

			intent.setClass(context, ChatActivity.class);
			
			break;
		default:
			intent.setClass(context, SystemMsgListActivity.class);
			break;
			
		}

		}
	}
		

	/**
	 * 弹出Notification
	 */
	public void showNotify(final Notification notification, final String generateId, final Boolean isForceNotify) {
		// Same one-second debounce as notifyMsg, but the caller supplies a prebuilt notification.
		if(mScheduledFuture != null)
		{
			mScheduledFuture.cancel(true);
			mScheduledFuture = null;
		}
		mScheduledFuture = mExecutorService.schedule(new Runnable() {
			@Override
			public void run() {
				if (notification != null) {
					// Existing notifications are wiped before the background check, so even a
					// suppressed request clears what is showing.
					cancelNotify();
					//禁止后台允许
					if (isBackgroundPeriod())
						return;
					
					CommonSettingConfig cfg = ChatGlobalVariable.getInstance().getCommonconfig();
					if (ApplicationVariable.INSTANCE.applicationContext != null
							&& (CommonSettingConfig.DO_NOT_NOTICE_NEW_MESSAGE == cfg.getNewmsg_notification() || isForceNotify )) {
						myNotiManager.notify(R.string.app_name, notification);
						
						// Notification指示灯
						notifyLight();
						//弹窗提醒
						if (!TextUtils.isEmpty(generateId))
							popupWindow(generateId);
						
						mScheduledFuture.cancel(true);
						mScheduledFuture = null;
					} else {//如果不弹出notification，看弹不弹出窗口
						// Without posting, a non-empty generateId still lets the popup be tried.
						if (!TextUtils.isEmpty(generateId)) {
							popupWindow(generateId);
						}
					}
				}
			}
		}, 1, TimeUnit.SECONDS);
	}
	/**
	 * 获取一个Notification对象。
	 * @param needViberate 是否需要震动
	 * @param flashText 闪字
	 * @param title 标题
	 * @param notice 正文
	 * @param notifyIntent 点击后的跳转意图
	 * @return 
	 */
	@SuppressWarnings("deprecation")
	public Notification obtainNotify(boolean needViberate, String flashText, String title, String notice, Intent notifyIntent){
		// Vibration happens now, while building, not when the notification is later posted.
		CommonSettingConfig cfg = ChatGlobalVariable.getInstance().getCommonconfig();
		if(cfg.getSilent() == CommonSettingConfig.NOTICE_SOUND)
		{
			myNoti.sound = Uri.parse("android.resource://"+ApplicationVariable.INSTANCE.applicationContext.getPackageName()+"/"+R.raw.breeding);
		} else {
			myNoti.sound = null;
		} 
		
		if(cfg.getTouchVibrate() == CommonSettingConfig.NOTICE_VIBRATE)
		{
			if(!ChatGlobalVariable.getInstance().isChatting || needViberate){
				mVibrator.vibrate(mVibrate,-1);//第二个参数-1 不循环；
			}	
			
		} else {
			myNoti.defaults &= 0xfffd;
		}
		
		Context context = ApplicationVariable.INSTANCE.applicationContext;
		// The returned object is the shared myNoti, so a later showSmsNotify call changes the same
		// instance.
		myNoti.icon = Configuration.NOTIFICATION_ICON;
		myNoti.tickerText = flashText;
		myNoti.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知提示栏后通知消失
		myNoti.when = System.currentTimeMillis();
		
		// setFlags replaces any flags the caller had put on notifyIntent.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent appIntent = PendingIntent.getActivity(context, 0, notifyIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		myNoti.setLatestEventInfo(context, title, notice, appIntent);
		return myNoti;
	}


	/**
	 * Unlike the message overload, the popup here does not filter on message type.
	 */
	protected void popupWindow(String generateId)
	{
		CommonSettingConfig cfg = ChatGlobalVariable.getInstance().getCommonconfig();
		boolean isPushMsgWindows;
		if(cfg.getPopup_reminder() == CommonSettingConfig.PUSH_WINDOW)
		{
			isPushMsgWindows = true;
		}else{
			isPushMsgWindows = false;
		}
		if(isPushMsgWindows)
		{
			//前台显示在照相机界面则不弹出窗口
			if(!PackUtils.isTopActivity(ChatGlobalVariable.getInstance().isOpenCamera))
			{
				Intent win = new Intent();
				win.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				// The popup still needs the call state to be idle.
				if(isIdle())
				{
					Bundle bundle = new Bundle();
					bundle.putString("generateid", generateId);
					win.putExtras(bundle);
					win.setClass(ApplicationVariable.INSTANCE.applicationContext, PopMessageActivity.class);
					ApplicationVariable.INSTANCE.applicationContext.startActivity(win);
				}
			}
		}
	}

}
