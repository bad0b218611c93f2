/*
 * Edits the daily period in which chat messages are received, stored in the shared
 * CommonSettingConfig. A row toggles between all-day receiving and a set period; all-day hides the
 * start and end rows and shows a description instead. Each time row opens a 12-hour
 * TimePickerDialog, starting at the time parsed back from its label or at the screen's creation
 * time. Every change is written at once through the CommonSettingConfig DAO.
 */
package com.nd.android.u.chat.ui.background_setting;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.flurry.android.FlurryAgent;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.CommonSettingConfig;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.TextHelper;

import java.util.Calendar;

public class ReceiveMsgPeriodActivity extends HeaderActivity
{
  private final String 	   TAG = "ReceiveMsgPeriodActivity";
  
  private TextView         receive_begin_txt        = null; 
  private TextView         receive_end_txt          = null;
  private RelativeLayout   receive_begin_ly         = null;
  private RelativeLayout   receive_end_ly           = null;
  private RelativeLayout   rec_msg_backgroup_ly     = null;
  private CheckBox         rec_msg_backgroup_cb     = null;
  private TextView        mReminddesctx						=	null;
  
  /**
   * Captured once in _onCreate, so it supplies the default hour and minute only when a time label
   * is empty.
   */
  Calendar calendar;
  
  @Override
  protected boolean _onCreate(Bundle savedInstanceState) 
  {
    if(super._onCreate(savedInstanceState))
    {
      setContentView(R.layout.receive_msg_period);
      
      calendar = Calendar.getInstance();
      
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
	  titleText.setText(getString(R.string.receive_msg_time));
	  rightBtn.setVisibility(View.GONE);
	  
	  CommonSettingConfig config = ChatGlobalVariable.getInstance().getCommonconfig();
	  receive_begin_txt.setText(CommUtil.getHourMinute(config.getReceivestart_hour(), config.getReceivestart_minute()));
	  
	  receive_end_txt.setText(CommUtil.getHourMinute(config.getReceiveend_hour(), config.getReceiveend_minute()));
	  
	  // A stored 1 means all-day receiving, which hides the time rows via setEnabled(false); any
	  // other value shows them.
	  if(config.getRecmsg_background()==1)
	  {
		  rec_msg_backgroup_cb.setChecked(true);
		  setEnabled(false);
	  }
	  else
	  {
		  rec_msg_backgroup_cb.setChecked(false);
		  setEnabled(true);
	  }
  }
  
  @Override
  protected void initComponent()
  {
	  super.initComponent();
	  receive_begin_txt        = (TextView)this.findViewById(R.id.receive_begin_txt);
	  receive_end_txt          = (TextView)this.findViewById(R.id.receive_end_txt);
	  receive_begin_ly         = (RelativeLayout)this.findViewById(R.id.receive_begin_ly);
	  receive_end_ly           = (RelativeLayout)this.findViewById(R.id.receive_end_ly);
	  rec_msg_backgroup_ly     = (RelativeLayout)this.findViewById(R.id.rec_msg_backgroup_ly);
	  rec_msg_backgroup_cb     = (CheckBox)this.findViewById(R.id.rec_msg_backgroup_cb);
	  mReminddesctx						=	(TextView)this.findViewById(R.id.remind_desc_tx);
  }
  
  
  /**
   * True shows the start and end rows and gives the toggle row a first-item background; false
   * hides them, shows the description and uses the single-item background.
   */
  private void setEnabled(boolean flag)
  {
	  if(flag)	
	  {
		  rec_msg_backgroup_ly.setBackgroundResource(R.drawable.preference_first_item);
		  mReminddesctx.setVisibility(View.GONE);
		  receive_begin_ly.setVisibility(View.VISIBLE);
		  receive_end_ly.setVisibility(View.VISIBLE);
	  }
	  else			
	  {
		  rec_msg_backgroup_ly.setBackgroundResource(R.drawable.preference_one_item);
		  mReminddesctx.setVisibility(View.VISIBLE);
		  receive_begin_ly.setVisibility(View.GONE);
		  receive_end_ly.setVisibility(View.GONE);
	  }
  }
  
  @Override
  protected void initEvent()
  {
	  super.initEvent();
	  rec_msg_backgroup_ly.setOnClickListener(onclicklistener);
	  
	  receive_begin_ly.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) 
        {
          int hour=calendar.get(Calendar.HOUR_OF_DAY);
          int minute=calendar.get(Calendar.MINUTE);
          
          // Turns the label back into 24-hour values for the picker. It expects text such as "3:15
          // PM", split on the space and then on the colon.
          if(!TextHelper.isEmpty(receive_begin_txt.getText().toString()))
          {
	          String[] strbreak1 = receive_begin_txt.getText().toString().split(" ");
	      	  String[] strbreak = strbreak1[0].split(":");
	          hour = CommUtil.parseInt(strbreak[0]);
	          minute = CommUtil.parseInt(strbreak[1]);
	          
	          // AM: 12 becomes 0 and 1–11 stay. Otherwise 12 stays 12 and 1–11 add 12, e.g. "3:15
	          // PM" gives 15:15 and "12:30 AM" gives 0:30.
	          if (strbreak1[1].equals("AM")){
	        	  hour = hour == 12 ? 0 : hour;
	          }
	          else{
	        	  hour = hour == 12 ? 12 : hour + 12; 
	          }
          }
          
          // The false argument makes the picker use a 12-hour clock; it always returns hourOfDay
          // as 0–23.
          new TimePickerDialog(ReceiveMsgPeriodActivity.this, 
	        		new TimePickerDialog.OnTimeSetListener()
	        		{
	        			@Override
	        			public void onTimeSet(TimePicker view, int hourOfDay, int minute)  
	        		    {
	        				// Updates the label, the start fields and the stored config together,
	        				// so the next open parses the newly chosen time.
	        				CommonSettingConfig config = ChatGlobalVariable.getInstance().getCommonconfig();
	        				// 设置当前时间
	        				receive_begin_txt.setText(CommUtil.getHourMinute(hourOfDay, minute));
	        				config.setReceivestart_hour(hourOfDay);
	        				config.setReceivestart_minute(minute);
	        				ChatDaoFactory.getInstance().getCommonSettingConfigDao().insertCommonSettingConfig(config);
	        		    	
	        		    }
		        	},hour,minute, false).show();
        }
      });
      
      receive_end_ly.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) 
        {
          int hour=calendar.get(Calendar.HOUR_OF_DAY);
          int minute=calendar.get(Calendar.MINUTE);  
          // Same parsing as the start row, applied to the end label.
          if(!TextHelper.isEmpty(receive_end_txt.getText().toString()))
          {
	          String[] strbreak1 = receive_end_txt.getText().toString().split(" ");
	      	  String[] strbreak = strbreak1[0].split(":");
	          hour = CommUtil.parseInt(strbreak[0]);
	          minute = CommUtil.parseInt(strbreak[1]);
	          
	          if (strbreak1[1].equals("AM")){
	        	  hour = hour == 12 ? 0 : hour;
	          }
	          else{
	        	  hour = hour == 12 ? 12 : hour + 12; 
	          }
          }
          
          
          new TimePickerDialog(ReceiveMsgPeriodActivity.this, 
	        		new TimePickerDialog.OnTimeSetListener()
	        		{
	        			@Override
	        			public void onTimeSet(TimePicker view, int hourOfDay, int minute)  
	        		    {
	        				// Writes only the end hour and minute; no check compares it with the
	        				// start time.
	        				CommonSettingConfig config = ChatGlobalVariable.getInstance().getCommonconfig();
	        		    	//设置当前时间
	        		    	receive_end_txt.setText(CommUtil.getHourMinute(hourOfDay, minute));
	        		    	config.setReceiveend_hour(hourOfDay);
	        		    	config.setReceiveend_minute(minute);
	        		    	ChatDaoFactory.getInstance().getCommonSettingConfigDao().insertCommonSettingConfig(config);
	        			}
		        	},hour,minute, false).show();
        }
      });
  }
  
  /**
   * Row taps flip the checkbox by hand from its current state. A tap on the CheckBox arrives
   * already toggled, so its branch stores the new state as it is.
   */
  protected View.OnClickListener onclicklistener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if(id == R.id.rec_msg_backgroup_ly)
			{
				// Currently all-day, so switching it off stores 0 and shows the time rows again.
				if (rec_msg_backgroup_cb.isChecked()) 
				{
					FlurryAgent.onEvent("不全天接收后台消息");
					rec_msg_backgroup_cb.setChecked(false);
					setEnabled(true);
					ChatGlobalVariable.getInstance().getCommonconfig().setRecmsg_background(0);
				}
				else
				{
					FlurryAgent.onEvent("全天接收后台消息");
					rec_msg_backgroup_cb.setChecked(true);
					setEnabled(false);
					ChatGlobalVariable.getInstance().getCommonconfig().setRecmsg_background(1);
				}
			}
			else if(id==R.id.rec_msg_backgroup_cb)
			{
				// Checked here is the new state, so it stores 1 and hides the time rows.
				if (rec_msg_backgroup_cb.isChecked()) 
				{
					FlurryAgent.onEvent("不全天接收后台消息");
					setEnabled(false);
					ChatGlobalVariable.getInstance().getCommonconfig().setRecmsg_background(1);
				}
				else
				{
					FlurryAgent.onEvent("全天接收后台消息");
					setEnabled(true);
					ChatGlobalVariable.getInstance().getCommonconfig().setRecmsg_background(0);
				}
			}
			
			   // Saves the whole config after any click that reaches this listener.
			   ChatDaoFactory.getInstance().getCommonSettingConfigDao().insertCommonSettingConfig(ChatGlobalVariable.getInstance().getCommonconfig());
		}
		
		
	};
}
