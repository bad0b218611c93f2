/*
 * Loads the chat panel's list of apps once from the raw XML resource chat_apps and serves copies
 * of its first six entries as the default menu. The single instance is built eagerly, so init runs
 * while the class is loaded and needs the application context to be set by then; otherwise both
 * lists stay empty. Each XML appitem element becomes an App, with its numeric fields set only when
 * numeric and its icon name resolved to a drawable id. getChatApp then trims the copy per chance
 * type.
 */
package com.nd.android.u.chat.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.util.Xml;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.utils.RegexUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @ClassName: AppPro
 */
public final class AppPro
{
	private ArrayList<App> allApp = new ArrayList<App>();
	/**
	 * Holds the entries from allApp's positions 0 to 5, in XML order; MENU_POS indexes into this
	 * list, so the XML order must match those constants.
	 */
	private ArrayList<App> defaultAppList = new ArrayList<App>();
	
	private static AppPro instance = new AppPro();
	
	/**
	 * 常用功能定义（固定排序）
	 */
	public final class MENU_POS
	{
		
		public static final int SMILEY = 0;//表情
		public static final int PHOTO = 1;//图片、拍摄
		public static final int CAPTURE = 2;//截屏
		public static final int SCRAWL = 3;//涂鸦
		public static final int WRITE = 4;//实时键入
		public static final int FILE = 5;//文件
		public static final int TASK = 6;//任务
		public static final int TRANS = 7;//金山快传
	}
	
	public ArrayList<App> getChatApp(int chanceType)
	{
		// Copies so that removing an entry for one chat never changes the shared default list.
		ArrayList<App> apps = new ArrayList<App>(defaultAppList);
		if(chanceType!=0)
		{
			if(chanceType == 4)
			{
				//去掉共享相关功能
				apps.remove(MENU_POS.FILE);
			}
		}
		return apps;
	}
		
	private AppPro() 
	{
		init();
	}
	
	public void init()
	{
		// initAppList returns null when there is no context; the default list then stays empty.
		allApp = initAppList(R.raw.chat_apps);
		if(allApp != null && allApp.size() >= 6)
		{
			// Only when the XML has at least six items; with five, the default list stays empty
			// rather than partly filled.
			defaultAppList.addAll(allApp.subList(MENU_POS.SMILEY, 6)); // 添加表情……文件至默认页，作为默认展现应用。
		}
	}
	
	public static AppPro getInstance() 
	{
		return instance;
	}
	
	private ArrayList<App> initAppList(int resId)
	{
		ArrayList<App> apps = null;
		Context context = ApplicationVariable.INSTANCE.applicationContext;
		// Returns null with no context; callers must treat null as 'no apps'.
		if (context == null) return apps;
		Resources rs = context.getResources();
		InputStream inStream = rs.openRawResource(resId);
		App menuitem = null;
		XmlPullParser xmlPull = Xml.newPullParser(); 
		try 
		{
			xmlPull.setInput(inStream, "UTF-8");
			int eventCode = xmlPull.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT)
			{
				switch (eventCode)
				{
				case XmlPullParser.START_DOCUMENT:
					// The list is created on the document start event, so apps is non-null by the
					// time any END_TAG adds to it.
					apps = new ArrayList<App>();
					break;
				case XmlPullParser.START_TAG:
					if(xmlPull.getName().equalsIgnoreCase("appitem")) 
					{				
						menuitem = new App();
						String appid = xmlPull.getAttributeValue(null,"id");
						// A missing or non-numeric id leaves appid at its default of 0.
						if(RegexUtils.isNumeric(appid)) menuitem.setAppid(Integer.valueOf(appid));
						menuitem.setAppname(xmlPull.getAttributeValue(null,"appname"));
						menuitem.setUrl(xmlPull.getAttributeValue(null,"url"));
						String apptype = xmlPull.getAttributeValue(null, "apptype");
						if(RegexUtils.isNumeric(apptype)) menuitem.setAppType(Integer.valueOf(apptype));
						menuitem.setPackname(xmlPull.getAttributeValue(null,"packname"));
						menuitem.setLoadDownUrl(xmlPull.getAttributeValue(null,"downloadurl"));
						menuitem.setAppname(xmlPull.getAttributeValue(null,"appname"));
						menuitem.setAppname(xmlPull.getAttributeValue(null,"appname"));
						String iconid = xmlPull.getAttributeValue(null, "appicon");
						// An absent or empty appicon gives 0, and getIdentifier also yields 0 for
						// a name with no matching drawable.
						if(iconid != null && !"".equals(iconid))
							menuitem.setAppResId(getResourceId(context, iconid));
						else
							menuitem.setAppResId(0);
					}
					break;
				case XmlPullParser.END_TAG:
					if (menuitem != null && xmlPull.getName().equalsIgnoreCase("appitem")) 
					{
						// The item is added only when its own closing tag arrives; a parse error
						// before that drops it, and the list parsed so far is still returned.
						apps.add(menuitem);
						menuitem = null;
					}
					break;
				}
				eventCode = xmlPull.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return apps;
	}

	private int getResourceId(Context context, String fileName)
	{
		ApplicationInfo appInfo = context.getApplicationInfo();
		return context.getResources().getIdentifier(fileName, "drawable", appInfo.packageName);
	}

}
