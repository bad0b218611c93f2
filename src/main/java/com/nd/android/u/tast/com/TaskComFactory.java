/*
 * Eager singleton that hands out lottery API clients and appends a session id to URLs.
 */
package com.nd.android.u.tast.com;

import com.nd.android.u.Configuration;

public final class TaskComFactory {
	
	private static TaskComFactory instance = new TaskComFactory();
	
	private TaskComFactory(){
		
	}
	
	public static TaskComFactory getInstance(){
		return instance;
	}
	
	/**
	 * Each call builds a new OapLotteryCom and with it a new HttpComExt.
	 */
	public OapLotteryCom getLotteryCom(){
		return new OapLotteryCom();
	}
	
	/**
	 * 在链接后拼接 sid，sid 或 url 为空时返回 null
	 * @param url
	 * @param sid
	 * @return String 
	 */
	public static String appendSid2Url(String url, String sid){
		if(sid != null && "".equals(sid) == false && url != null){
			String urltemp = url;
			// For example, "a?b=1" becomes "a?b=1&sid=X", while "a" gets
			// "?NullPic=1&app=...&sid=X".
			if(urltemp.contains("?"))
		    urltemp += "&sid=" + sid;
		    else
		    urltemp += "?NullPic=1&app="+Configuration.ALBUMAPPNAME+"&sid=" + sid;
			return urltemp;
		}
		return null;
	}
	
	

}
