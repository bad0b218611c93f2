/*
 * Keeps a registry of pluggable chat apps keyed by int app id and forwards actions, JSON, intent
 * setup and XML messages to the app registered under a given id. Callers register apps with
 * addApp, then route through doAction, processJson, setIntent or processXML, each of which returns
 * a neutral value (false or 0) when no app is registered for the id. clear destroys every
 * registered app and empties the map, and isPromptAppMessage reads a per-user, per-app flag from
 * shared preferences.
 */
package com.nd.android.u.chat.app.customapp;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.util.Xml;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * <p>应用管理器<p>
 */

public class CustomAppManager {

	private SparseArray<ICustomApplication> mMapCusApp;//所有的应用
	private static CustomAppManager sSingle;
	
	private CustomAppManager (){
		init();
	}
	 public static CustomAppManager getInstance(){
	    	// Created lazily on the first call, and init then gives it an empty map.
	    	if(sSingle==null){
	    		sSingle = new CustomAppManager();
	    	}
	    	return sSingle;
	    }
	 
	 //初始化工作
	 public void init() {
		 mMapCusApp = new SparseArray<ICustomApplication>();
	 }
	 
	 //添加应用，应用ID不能相同；
	 public void addApp(int appID, ICustomApplication cusApp) {
		 // A second registration with the same id is ignored, so the first registered app stays in
		 // place.
		 if(getApplication(appID)!=null){
			 return;
		 }
		 mMapCusApp.put(appID, cusApp);
	 }
	 //移除应用
	 public void removeApp(int appID) { 
		 if(getApplication(appID)!=null){
			 mMapCusApp.remove(appID);
		 }
	 }

	 public boolean doAction(Context context, int appID, String code) {
		 ICustomApplication app = getApplication(appID);
		 // Returns false when nothing is registered for appID.
		 if (app != null) return app.doAction(context, code);
		 return false;
	 }

	 //清理资源
	 public void clear() {
	     int l = mMapCusApp.size();
	     for (int i = 0; i < l; i++) {
	         ICustomApplication app = mMapCusApp.valueAt(i);
	         // Each app is destroyed before the map is emptied, so apps can release their
	         // resources while still registered.
	         if(app != null) app.destroy();
	     }
	     
	     mMapCusApp.clear();
	 }
	 
	 public int processJson(int appID,String code,String className, ImsMessage msg) {
		 ICustomApplication app = getApplication(appID);
		 if (app != null) return app.processJson(code, className,msg);
		 // 0 matches ICustomApplication.JSON_NOT_PROCESS, so 'no app' reads the same as 'not
		 // processed'.
		 return 0;
	 }
	 
	 public static void notifyChatlist(){
	    }

	 public ICustomApplication getApplication(int appID) {
		 return mMapCusApp.get(appID, null);
	 }

	 public boolean setIntent(Context context, Intent intent, int appid, String appcode) {
		 boolean result = false;
		 ICustomApplication app = getApplication(appid);
		 if (app != null)
		 {
			 result = app.setIntent(context,intent, appcode);
		 }
		 return result;
	 }
	 
	 //课件类短信
	 public int processXML(String xmlstr, ImsMessage msg)
	 {
		 //首先获取XML中的appid
		 BaseAppInfo app = getBaseAppInfoFromXML(xmlstr);
		 if(app.appid != 0)
		 {
			 // Only a body element sets appid; XML without one leaves it 0 and the method returns
			 // 0.
			 ICustomApplication icus = getApplication(app.appid);
			if(icus != null)
			{
				return icus.processXML(xmlstr, msg);
			}
			 
		 }
		 return 0;
	 }
	 
	 private BaseAppInfo getBaseAppInfoFromXML(String xmlstr)
	 {
		 BaseAppInfo bai = null;
		 if(xmlstr == null ) return bai;
		 bai = new BaseAppInfo();
		 XmlPullParser xmlPull = Xml.newPullParser(); 
	     InputStream inStream;
		try
		{
			inStream = new ByteArrayInputStream(xmlstr.getBytes());
			xmlPull.setInput(inStream, "UTF-8");
			int eventCode = xmlPull.getEventType();
		    while (eventCode != XmlPullParser.END_DOCUMENT)
		    {
		        switch (eventCode)
		        {
			        case XmlPullParser.START_TAG:
			            if(xmlPull.getName().equalsIgnoreCase("body"))
			            {				
			            	
			            	// These attributes are read, then appid and appCode are overwritten
			            	// below, so every message with a body element goes to app 100003 under
			            	// code chinesePartner.
			            	bai.appid = CommUtil.getIntFromXml(xmlPull,"appid");
			            	bai.bussid = xmlPull.getAttributeValue("","bussid"); 
			            	bai.appCode = xmlPull.getAttributeValue("","permcode");
			            	bai.dataType = CommUtil.getIntFromXml(xmlPull,"type");
			            	bai.fmt = CommUtil.getIntFromXml(xmlPull,"fmt");
			            	//课件类会账都交由课件处理
			            	bai.appid = 100003;
			            	bai.appCode = "chinesePartner";
			            }
			            break;
			        }
		            eventCode = xmlPull.next();
		        }
		    }
			catch (XmlPullParserException e) 
			{
				// Parse errors are only logged; the fields read before the error are returned.
				Log.d("getBaseAppInfoFromXML",e.toString());
			}
			catch (IOException e)
			{
				Log.d("getBaseAppInfoFromXML",e.toString());
			}
		 
		 return bai;
	 }
	 
	 class BaseAppInfo
	 {
        public int appid;
        public String bussid;
        public String appCode;
        public int dataType;
        public int fmt;
	 }
	 
	 public boolean isPromptAppMessage(int appid, String code)
	 {
		 Context context = ApplicationVariable.INSTANCE.applicationContext;
		 long uid = ApplicationVariable.INSTANCE.getOapUid();
		 // The key is uid-appid-code, for example 5-35-abc; a flag never saved reads as true, so
		 // prompting is on by default.
		 return SharedPreferenceHelper.getInstance(context).loadBooleanKey((uid+"-"+appid+"-"+code), true);
	 }
}
