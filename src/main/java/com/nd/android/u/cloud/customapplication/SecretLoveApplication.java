/*
 * Registers a custom application that ignores every message and action. Both parsers return 0,
 * doAction and setIntent return false without touching the intent, and destroy does nothing.
 */
package com.nd.android.u.cloud.customapplication;

import android.content.Context;
import android.content.Intent;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.app.customapp.ICustomApplication;
import com.nd.android.u.chat.business.message.ImsMessage;

public class SecretLoveApplication implements ICustomApplication
{
	private final int APPID=Configuration.SECRETLOVEAPPID;
	
	public SecretLoveApplication()
	{	
		
	}
	
	@Override
	public int processJson(String appcode,String inputdata, ImsMessage mimsg)
	{
		//未用
		return 0;
	}
	
	@Override
	public int processXML(String inputdata, ImsMessage mimsg)
	{
		//未用
		return 0;
	}

	@Override
	public boolean doAction(Context context,String appcode) 
	{
		//未用
		return false;
	}
	
	/**
	 * 跳转
	 */
	@Override 
	public boolean setIntent(Context context,Intent postIntent,String appcode)
	{	
		return false;
	}
	
	@Override
	public void destroy() 
	{
		
	}
}
