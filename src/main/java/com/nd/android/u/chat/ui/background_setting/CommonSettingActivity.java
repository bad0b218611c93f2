/*
 * Presents the chat notification settings screen and keeps the shared CommonSettingConfig, held by
 * ChatGlobalVariable, in step with it. initComponentValue copies the stored values into the
 * toggles, and one click listener flips each value and then writes the whole config through the
 * DAO. The new-message switch also greys out and disables the sound and vibrate rows via
 * setEnabled. The group-message choice goes through an external dialog, is remapped in listener,
 * and is sent off the UI thread by updatePermissionTask.
 */
package com.nd.android.u.chat.ui.background_setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.common.commonInterface.IGroupReceiveSettingListener;
import com.flurry.android.FlurryAgent;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.CommonSettingConfig;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.manager.NotificationMsg;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;

import de.greenrobot.event.EventBus;

public class CommonSettingActivity extends HeaderActivity
{
	private RelativeLayout	new_msg_notification_layout	= null;
	private ToggleButton	new_msg_notification_cb 	= null;
	private RelativeLayout	sound_layout 				= null;
	private ToggleButton	sound_cb 					= null;
	private TextView		enable_tx_sound				= null;
    private RelativeLayout	touchVibrate_layout 		= null;
	private ToggleButton	touchVibrate_cb 			= null;
	private TextView 		enable_tx_vibrate			= null;
    private RelativeLayout	popup_reminder_layout 		= null;
	private ToggleButton	popup_reminder_cb 			= null;
	private RelativeLayout	rlLightReminder				= null;
	private ToggleButton	cbLightReminder				= null;
	
	private RelativeLayout	group_msg_layout 			= null;
	private TextView		mgroupsettypetv				= null;
	private RelativeLayout	receive_msg_time_layout 	= null;
	private TextView		mTvClearChatRecord			= null;
	/**
	 * Last group receive type shown in mgroupsettypetv; it is loaded from OrganizationEntry at
	 * start and overwritten only inside listener, so it is the value that updatePermissionTask
	 * sends.
	 */
	private int				m_iPermission				= 2;	//接收群消息设置类型
	/**
	 * Second argument to updateReceiveGroupMsg; listener sets it to 3 or 0 just before posting the
	 * update task.
	 */
	private int mIsOnlysetGroupPara = 0;
	/**
	 * Bound to the thread that builds the activity, so updatePermissionTask runs there before it
	 * starts its own worker thread.
	 */
	private Handler handler = new Handler();

	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState)
	{
		// Views are only set up when the base class accepts creation; the method reports true
		// either way.
		if(super._onCreate(savedInstanceState))	
		{
			setContentView(R.layout.common_setting);
			initComponent();
			initComponentValue();
			initEvent();
		}
		return true;
	}
	
	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();
		titleText.setText(getString(R.string.common_settings));
		rightBtn.setVisibility(View.GONE);
		
		CommonSettingConfig config = ChatGlobalVariable.getInstance().getCommonconfig();
		// Any value other than 1 counts as off, and the dependent sound and vibrate rows are
		// disabled to match.
		if(config.getNewmsg_notification()!=1)
		{
			new_msg_notification_cb.setChecked(false);
			setEnabled(false);
		}
		else
		{
			new_msg_notification_cb.setChecked(true);
			setEnabled(true);
		}
		
		sound_cb.setChecked(config.getSilent()==1?true:false);
		touchVibrate_cb.setChecked(config.getTouchVibrate()==1?true:false);	 
		popup_reminder_cb.setChecked(config.getPopup_reminder()==1?true:false);
		// Light reminder is stored inverted: a stored 0 shows the toggle on, and the click handler
		// writes 1 when it is turned off.
		cbLightReminder.setChecked(config.getLightReminder() == 0);
		// Seeds m_iPermission so that the dialog opens on the current type and listener can
		// compare against it.
		int groupsettypevalue = ChatCallOtherModel.OrganizationEntry.getReceivegroupmsg();
		m_iPermission = groupsettypevalue;
		mgroupsettypetv.setText(ChatCallOtherModel.OrganizationEntry.getGroupSetNameByType(groupsettypevalue));
	}
	
	@Override
	protected void initComponent()
	{
		super.initComponent();
		receive_msg_time_layout 		= (RelativeLayout)this.findViewById(R.id.receive_msg_time_layout);
		sound_layout 					= (RelativeLayout)this.findViewById(R.id.sound_layout);
		sound_cb 						= (ToggleButton)this.findViewById(R.id.sound_cb);
		
		group_msg_layout 				= (RelativeLayout)this.findViewById(R.id.group_msg_layout);
		
		new_msg_notification_layout		= (RelativeLayout)this.findViewById(R.id.new_msg_notification_layout);
		new_msg_notification_cb			= (ToggleButton)this.findViewById(R.id.new_msg_notification_cb);
		touchVibrate_layout			= (RelativeLayout)this.findViewById(R.id.touchVibrate_layout);
		touchVibrate_cb				= (ToggleButton)this.findViewById(R.id.touchVibrate_cb);
		popup_reminder_layout		=	(RelativeLayout)this.findViewById(R.id.popup_reminder_layout);
		popup_reminder_cb	=	(ToggleButton)this.findViewById(R.id.popup_reminder_cb);
		enable_tx_sound			= (TextView)this.findViewById(R.id.enable_tx_sound);
		enable_tx_vibrate		= (TextView)this.findViewById(R.id.enable_tx_vibrate);
		cbLightReminder				= (ToggleButton)findViewById(R.id.light_reminder_cb);
		rlLightReminder				= (RelativeLayout)findViewById(R.id.lightReminder);
		mgroupsettypetv				= (TextView)this.findViewById(R.id.group_setting_type_txt);
		mTvClearChatRecord			= (TextView)findViewById(R.id.clearChatRecord);
	}
	
	@Override
	protected void initEvent()
	{
		super.initEvent();
		receive_msg_time_layout.setOnClickListener(onclicklistener);
		sound_layout.setOnClickListener(onclicklistener);
		sound_cb.setOnClickListener(onclicklistener);
		
		group_msg_layout.setOnClickListener(onclicklistener);
		
		new_msg_notification_layout.setOnClickListener(onclicklistener);
		new_msg_notification_cb.setOnClickListener(onclicklistener);
		touchVibrate_layout.setOnClickListener(onclicklistener);
		touchVibrate_cb.setOnClickListener(onclicklistener);
		popup_reminder_layout.setOnClickListener(onclicklistener);
		popup_reminder_cb.setOnClickListener(onclicklistener);
		rlLightReminder.setOnClickListener(onclicklistener);
		cbLightReminder.setOnClickListener(onclicklistener);
		mTvClearChatRecord.setOnClickListener(onclicklistener);
	}
	
	/**
	 * Only the sound and vibrate rows depend on the new-message switch; popup and light reminder
	 * rows stay active. The label colours are fully opaque ARGB values.
	 */
	private void setEnabled(boolean flag)
	{
		if(flag)	
		{
			enable_tx_sound.setTextColor(0xff3a3f43);
			enable_tx_vibrate.setTextColor(0xff3a3f43);
		}
		else			
		{
			enable_tx_sound.setTextColor(0xff888888);
			enable_tx_vibrate.setTextColor(0xff888888);
		}
		sound_cb.setEnabled(flag);			sound_layout.setEnabled(flag);
		touchVibrate_cb.setEnabled(flag);		touchVibrate_layout.setEnabled(flag);
	}
	
	/**
	 * Each setting has two click targets. For a row, the handler flips the toggle itself from its
	 * current state; for the ToggleButton, Android has already flipped isChecked before onClick
	 * runs, so the branch stores the new state as it is.
	 */
	protected View.OnClickListener onclicklistener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if(id==R.id.receive_msg_time_layout)
			{
				Intent intent = new Intent();
	             intent.setClass(CommonSettingActivity.this, ReceiveMsgPeriodActivity.class);
	             startActivity(intent);
			}
			else if(id==R.id.new_msg_notification_layout)
			{
				// Row tap: currently on means the user is turning it off, so the toggle is
				// unchecked, dependent rows are disabled and 0 is stored.
				if (new_msg_notification_cb.isChecked()) 
				{
					FlurryAgent.onEvent("关闭接收新消息通知");
					new_msg_notification_cb.setChecked(false);
					setEnabled(false);
					ChatGlobalVariable.getInstance().getCommonconfig().setNewmsg_notification(0);
				}
				else
				{
					FlurryAgent.onEvent("接收新消息通知");
					new_msg_notification_cb.setChecked(true);
					setEnabled(true);
					ChatGlobalVariable.getInstance().getCommonconfig().setNewmsg_notification(1);
				}
			}
			else if(id==R.id.new_msg_notification_cb)
			{
      			// Direct toggle tap: isChecked already holds the new state, so checked stores 1
      			// and enables the dependent rows.
      			if (new_msg_notification_cb.isChecked()) 
				{
					FlurryAgent.onEvent("关闭接收新消息通知");
					setEnabled(true);
					ChatGlobalVariable.getInstance().getCommonconfig().setNewmsg_notification(1);
				}
				else
				{
					FlurryAgent.onEvent("接收新消息通知");
					setEnabled(false);
					ChatGlobalVariable.getInstance().getCommonconfig().setNewmsg_notification(0);
				}
			}
			else if(id==R.id.sound_layout)
			{
				// Silent is stored as 1 when the sound toggle is on, the reverse of what its name
				// suggests.
				if (sound_cb.isChecked()) 
				{
					FlurryAgent.onEvent("关闭声音提醒");
					sound_cb.setChecked(false);
					ChatGlobalVariable.getInstance().getCommonconfig().setSilent(0); //静音为0
				}
				else
				{
					FlurryAgent.onEvent("开启声音提醒");
					sound_cb.setChecked(true);
					ChatGlobalVariable.getInstance().getCommonconfig().setSilent(1); //非静音为1 
				}

			}
			else if(id==R.id.sound_cb)
			{
      			// The toggle has already changed here, so checked maps to silent 1 (sound on), as
      			// in the row branch.
      			if (sound_cb.isChecked()) 
				{
					FlurryAgent.onEvent("关闭声音提醒");
					ChatGlobalVariable.getInstance().getCommonconfig().setSilent(1);
				}
				else
				{
					FlurryAgent.onEvent("开启声音提醒");
					ChatGlobalVariable.getInstance().getCommonconfig().setSilent(0);
				}

			}			
			else if(id== R.id.touchVibrate_layout)
            {
				 if(touchVibrate_cb.isChecked())
				 {  
					 FlurryAgent.onEvent("关闭震动提醒");
					 touchVibrate_cb.setChecked(false);
					 ChatGlobalVariable.getInstance().getCommonconfig().setTouchVibrate(0);
				 }
				 else
				 {
					 FlurryAgent.onEvent("开启震动提醒");
					 touchVibrate_cb.setChecked(true);
					 ChatGlobalVariable.getInstance().getCommonconfig().setTouchVibrate(1);
				 }
            }
			else if(id== R.id.touchVibrate_cb)
            {
				 if(touchVibrate_cb.isChecked())
				 {  
					 FlurryAgent.onEvent("关闭震动提醒");
					 ChatGlobalVariable.getInstance().getCommonconfig().setTouchVibrate(1);
				 }
				 else
				 {
					 FlurryAgent.onEvent("开启震动提醒");
					 ChatGlobalVariable.getInstance().getCommonconfig().setTouchVibrate(0);
				 }
            }
			//接收群消息设置
	         else if(id==R.id.group_msg_layout)
	         {
	            // The dialog reports its pick through listener, which performs the update; nothing
	            // is stored here beyond the common save below.
	            ChatCallOtherModel.OrganizationEntry.showGroupMessageReceiveSettingDialog(CommonSettingActivity.this, m_iPermission, listener);
	         } else if(id==R.id.popup_reminder_layout)
	         {
				 if(popup_reminder_cb.isChecked())
				 {
					 FlurryAgent.onEvent("关闭弹窗提醒");
					 popup_reminder_cb.setChecked(false);
					 ChatGlobalVariable.getInstance().getCommonconfig().setPopup_reminder(0);
				 }
				 else
				 {
					 FlurryAgent.onEvent("开启弹窗提醒");
					 popup_reminder_cb.setChecked(true);
					 ChatGlobalVariable.getInstance().getCommonconfig().setPopup_reminder(1);
				 }
	         } else if (id == R.id.popup_reminder_cb) {
				 if(popup_reminder_cb.isChecked())
				 {
					 FlurryAgent.onEvent("关闭弹窗提醒");
					 ChatGlobalVariable.getInstance().getCommonconfig().setPopup_reminder(1);
				 }
				 else
				 {
					 FlurryAgent.onEvent("开启弹窗提醒");
					 ChatGlobalVariable.getInstance().getCommonconfig().setPopup_reminder(0);
				 }
			} else if (id == R.id.light_reminder_cb) {
				// Read after Android has toggled the button, so false means the user just turned
				// the light reminder off; any light notification still showing is then cancelled.
				final boolean isChecked = cbLightReminder.isChecked();
				if (!isChecked) {
					NotificationMsg.getInstance().cancelLigthNotify();
				}
				ChatGlobalVariable.getInstance().getCommonconfig().setLightReminder(!isChecked ? 1 : 0);
			} else if (id == R.id.lightReminder) {
				// Reuses the toggle's branch through performClick. That nested call saves the
				// config, and the save after this chain runs again for the row click.
				cbLightReminder.performClick();
			} else if (id == R.id.clearChatRecord) {
				// Clears the recent contact list and posts an "unread_count_changed" string event
				// on the default EventBus for subscribers to recount.
				RecentContactRecords.INSTANCE.deleteAll();
				Toast.makeText(CommonSettingActivity.this, "最近聊天记录清理成功", Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post("unread_count_changed");
			}
			   // Runs after every branch, including navigation, the group dialog and clearing
			   // records, so the whole config is written after each click.
			   ChatDaoFactory.getInstance().getCommonSettingConfigDao().insertCommonSettingConfig(ChatGlobalVariable.getInstance().getCommonconfig());
               
		}
	};
	
	 /**
	  * Receives the dialog's pick and shifts it one step (0→1, 1→2, 2→0) before comparing it with
	  * the stored type.
	  */
	 private IGroupReceiveSettingListener listener = new IGroupReceiveSettingListener() {
			
			@Override
			public void getPermission(int iPermission) {
				
				switch (iPermission) {
				case 0:
					iPermission = 1;
					break;
				case 1:
					iPermission = 2;
					break;
				case 2:
					iPermission = 0;
					break;
				default:
					break;
				}
				
				// Proceeds when the type changed, or whenever the stored type is 2 even if it is
				// picked again. Example: stored 1 and dialog returns 0, which maps to 1, so
				// nothing happens; dialog returns 1, which maps to 2, so it proceeds.
				if ((m_iPermission != iPermission) || (m_iPermission ==2)) 
				{
					// Flag 3 only when both old and new types are positive and differ, e.g. 1→2;
					// any move to or from 0, or 2→2, sends 0.
					if ((m_iPermission != iPermission) && (m_iPermission>0) && (iPermission >0))
					{
						mIsOnlysetGroupPara = 3;
					}
					else
					{
						mIsOnlysetGroupPara = 0;
					}
					
					m_iPermission = iPermission;
					mgroupsettypetv.setText(ChatCallOtherModel.OrganizationEntry.getGroupSetNameByType(m_iPermission));
					
					// Dropping a pending post first keeps at most one update queued when picks
					// come quickly.
					handler.removeCallbacks(updatePermissionTask);
					handler.post(updatePermissionTask);
				}
				
			}
		};
		
		/**
		 * Runs on handler's thread but starts a new thread for the network or database update; it
		 * reads both fields when that thread runs, not when it was posted.
		 */
		Runnable updatePermissionTask = new Runnable(){
			
			@Override
			public void run() {
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						ChatCallOtherModel.OrganizationEntry.updateReceiveGroupMsg(m_iPermission, mIsOnlysetGroupPara);
						
					}
				}).start();
			}
		};
}
