/*
 * Contract for a pluggable chat app registered with CustomAppManager, which forwards actions,
 * intent setup and incoming JSON or XML messages to it by app id and calls destroy when it clears
 * the registry.
 */
package com.nd.android.u.chat.app.customapp;

import android.content.Context;
import android.content.Intent;

import com.nd.android.u.chat.business.message.ImsMessage;

public interface ICustomApplication
{
	/**
	 * processJson returns one of these three codes; the manager also returns 0 when no app is
	 * registered.
	 */
	public static final int JSON_NOT_PROCESS = 0;
	public static final int JSON_PROCESS_SUCCESS = 1;
	public static final int JSON_PROCESS_FAIL = 2;
	//接入应用执行动作
	public boolean doAction(Context context, final String code);
	
    //销毁
    public void destroy();
    
    //应用处理自定义的Json
    public int processJson(String appCode, final String classname, ImsMessage msg);
    
	//更新相关应用的Intent设置
	public boolean setIntent(Context context, Intent intent, String appCode);
	
	public int processXML(final String xml, ImsMessage msg);
}
