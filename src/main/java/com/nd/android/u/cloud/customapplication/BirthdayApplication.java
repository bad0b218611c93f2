/*
 * Handles the birthday-reminder and gift-giver app codes for chat messages. processJson stores the
 * raw payload on the message, and doAction opens the activity that setIntent picks for the code.
 * Codes other than these two are reported as unhandled.
 */
package com.nd.android.u.cloud.customapplication;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.app.customapp.ICustomApplication;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.cloud.activity.mbless.BirthdayRemActivity;
import com.nd.android.u.tast.birthday.activity.BirthdayGiftGiverActivity;

public class BirthdayApplication implements ICustomApplication
{
	private final int APPID=Configuration.MYAPPID;
	
	public BirthdayApplication()
	{	
		
	}
	
	/**
	 * Returns 1 when appcode matches either code, even if the helper skipped a null message or
	 * empty payload, and 0 otherwise. appcode must not be null, since equals is called on it.
	 */
	@Override
	public int processJson(String appcode,String inputdata, ImsMessage mimsg)
	{
		boolean hasprocess=false;
		if(appcode.equals(Configuration.BIRTHDAYREMINDCODE))
		{
			processBIRREMJson(inputdata,mimsg);
			hasprocess=true;
		}
		else if(appcode.equals(Configuration.GIFTGIVERCODE))
		{
			processGIFTGIVERJson(inputdata,mimsg);
			hasprocess=true;
		}
		return hasprocess?1:0;
	}
	
	@Override
	public int processXML(String inputdata, ImsMessage mimsg)
	{
		//未用
		return 0;
	}

	/**
	 * Starts an activity only when setIntent recognised the code. The result tells the caller
	 * whether anything was launched.
	 */
	@Override
	public boolean doAction(Context context,String appcode) 
	{
		boolean hasdo=false;
		Intent intent=new Intent();
		hasdo=setIntent(context,intent,appcode);
		if(hasdo)
		{
			context.startActivity(intent);
		}
		return hasdo;
	}
	
	/**
	 * 跳转
	 */
	@Override 
	public boolean setIntent(Context context,Intent postIntent,String appcode)
	{	
		// Returns false without touching the intent when the intent is null or the code is
		// unknown.
		boolean hasset=false;
		if(postIntent==null)
			return hasset;
		if(appcode.equals(Configuration.BIRTHDAYREMINDCODE))
		{
			postIntent.setClass(context, BirthdayRemActivity.class);
			hasset=true;
		}
		else if(appcode.equals(Configuration.GIFTGIVERCODE))
		{
			postIntent.setClass(context, BirthdayGiftGiverActivity.class);
			hasset=true;
		}
		return hasset;
	}
	
	/**
	 * Copies the payload unparsed into the message data. Nothing is done for a null message or an
	 * empty payload.
	 */
	private void processBIRREMJson(String inputdata,ImsMessage mimsg)
	{
		if(mimsg==null||TextUtils.isEmpty(inputdata))
			return ;
		//不做处理
		mimsg.setData(inputdata);
	}
	
	private void processGIFTGIVERJson(String inputdata,ImsMessage mimsg)
	{
		if(mimsg==null||TextUtils.isEmpty(inputdata))
			return ;
		//不做处理
		mimsg.setData(inputdata);
	}
	
	@Override
	public void destroy() 
	{
		
	}
}
