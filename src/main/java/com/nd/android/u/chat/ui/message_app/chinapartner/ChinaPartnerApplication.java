/*
 * Connects the partner app to the chat module through ICustomApplication. Incoming payloads in
 * JSON or XML are copied into an ImsMessage, doAction and setIntent open the app's message list,
 * and createChinaPartnerApp fills an OapApp with the fixed id, code, name, package and download
 * fields. processJson and processXML return 1 on success and 2 on failure. The XML path also packs
 * the parsed fields back into a JSON string and stores it as the message content.
 */
package com.nd.android.u.chat.ui.message_app.chinapartner;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Xml;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.app.customapp.ICustomApplication;
import com.nd.android.u.chat.business.message.AnalyMessageHelper;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.JSONObjecthelper;
import com.nd.android.u.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChinaPartnerApplication implements ICustomApplication
{
	private static final String TAG = "ChinaPartnerApplication";
	/**
	 * This id is put into the intent extras by setIntent.
	 */
	private final int APPID = Configuration.CHINAPARTNERID;
	@Override
	public boolean doAction(Context context, String exdata)
	{
		Intent intent = new Intent();
		if( this.setIntent(context, intent, exdata))
		{
			context.startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	public int processJson(String protocolDataType,
			String json, ImsMessage message)
	{
		// protocolDataType is not used, and every JSON payload goes through the same parser.
		return processChinaPartnerJson(json, message)? 1 : 2;
	}
	
	private boolean processChinaPartnerJson(String jsondata, ImsMessage message)
	{
		// Returns false only for a null message or empty text. JSON that fails to parse still
		// returns true and leaves the message unchanged.
		if(message != null && !TextUtils.isEmpty(jsondata))
		{
			JSONObject jsonRoot = AnalyMessageHelper.analyMessageByJSON(jsondata);
			if (jsonRoot != null)
			{
				message.mchinapartnerfmt = JSONObjecthelper.getInt( jsonRoot, "fmt" );
				String data = JSONObjecthelper.getString( jsonRoot, "msg" );
				//消息体
				message.setData( data );
				// 有的才处理
				if( message.mchinapartnerfmt != 0)
				{
					message.mbusiness = JSONObjecthelper.getString( jsonRoot, "business" );
					if( message.mbusiness.equals( "CHINA_PARTNER" ) )
					{
						message.setToUid(JSONObjecthelper.getLong(jsonRoot, "uid"));
					}
					else
					{
						message.setTitle( JSONObjecthelper.getString( jsonRoot, "title" ));
					}

					message.setUrl( JSONObjecthelper.getString( jsonRoot, "imgurl" ));
					message.setBussid( JSONObjecthelper.getString( jsonRoot, "bussid" ));
				}
			}
		}
		else
		{
			return false;
		}
		return true;
	}
	private boolean processChinaPartnerXml(String xmldata, ImsMessage message)
	{
		if(message != null && !TextUtils.isEmpty(xmldata) 
				&& parseFromXml(xmldata,message))
		{
			return true;
			
		}
		return false;
	}
	
	/**
	 * Walks the XML with a pull parser. A body tag supplies fmt, type and bussid and fixes the
	 * appid and permcode. An app tag must carry a business attribute, otherwise the method returns
	 * false before touching the message, and its msg, img, title and uid children are read up to
	 * the closing app tag. A span tag's text also becomes msg, so whichever of msg or span comes
	 * last wins.
	 */
	public boolean parseFromXml(String xmlString, ImsMessage message) { 
	    // 中国合伙人消息体
	    String msg = null;
	    String imgurl = null;
	    String bussid = null;
	    String type = null;
	    String appid = null; // 中国合伙人的appid为100003
	    String permcode = null; // 中国合伙人的permcode为chinesePartner
	    int fmt = 0;
	    // uid
	    String uid = null;
	    // 业务类型
	    String business = null;
	    // 标题
	    String title = null;
	    
	    XmlPullParser xmlPull = Xml.newPullParser(); // 获得XMLPULL解析器 
	    try { 
	        InputStream inStream = new ByteArrayInputStream(xmlString.getBytes());
	    	xmlPull.setInput(inStream,"UTF-8"); // 初始化  
		    int evtType = xmlPull.getEventType(); 
		    while (evtType != XmlPullParser.END_DOCUMENT) { 
		        switch (evtType) { 
		            case XmlPullParser.START_TAG: // 节点开始
		                String tag = xmlPull.getName(); // 取出节点名称
		                if (tag.equalsIgnoreCase("body")) {
		                	String tmp = xmlPull.getAttributeValue("","fmt");
		                    if (!TextUtils.isEmpty(tmp))
		                        fmt = CommUtil.parseInt(tmp);
		                    type = xmlPull.getAttributeValue("","type");
		                    appid = "100003";
		                    permcode = "chinesePartner";
		                    bussid = xmlPull.getAttributeValue("","bussid");
		                	
		                } else if (tag.equalsIgnoreCase("app")) { 
		                	// 首先获取到business属性,分辨是哪种中国合伙人消息
		                	business = xmlPull.getAttributeValue("","business");
		                	if (TextUtils.isEmpty(business)) {
		                		// 非中国合伙人消息
		                		return false;
		                	}
		                	// 依次获取所有元素节点
		                	evtType = xmlPull.next(); 
		                	tag = xmlPull.getName(); 
		                    // The inner loop advances event by event until the END_TAG named app.
		                    // For each recognised start tag, it steps one event forward and takes
		                    // that event's text as the value.
		                    while (evtType != XmlPullParser.END_TAG || !tag.equals("app")) { // 这里如果不是</app>就循环
		                        if (tag != null && evtType != XmlPullParser.END_TAG) { 
		                            if (tag.equalsIgnoreCase("msg")) { 
		                            	evtType = xmlPull.next(); 
		                                msg = xmlPull.getText(); 
		                            } else if (tag.equalsIgnoreCase("img")) {
		                            	evtType = xmlPull.next(); 
		                            	imgurl = xmlPull.getText(); 
		                            } else if (tag.equalsIgnoreCase("title")) {
		                            	evtType = xmlPull.next(); 
		                            	title = xmlPull.getText(); 
		                            } else if (tag.equalsIgnoreCase("uid")) {
		                            	evtType = xmlPull.next(); 
		                            	uid = xmlPull.getText(); 
		                            }
		                        } 
		                        evtType = xmlPull.next(); 
		                        tag = xmlPull.getName(); 
		                    } 
		                } else if (tag.equalsIgnoreCase("span")) {
		                	// span标签里面的就是实际消息
		                	evtType = xmlPull.next(); 
		                    msg = xmlPull.getText(); 
		                }
		                break; 
		            default: 
		                break; 
		        } 
		        // Advances the outer loop. Events other than START_TAG are skipped.
		        evtType = xmlPull.next(); 
		    } 
	    } catch (XmlPullParserException e) { 
	        e.printStackTrace();  
	        Log.d(TAG, e.toString());
            return false;
	    } catch (IOException e) { 
	        e.printStackTrace(); 
	        Log.d(TAG, e.toString());
            return false;
	    }
	    
	    // 填充消息
	    message.mchinapartnerfmt = fmt;
	    message.setAppid(CommUtil.parseInt(appid));
	    message.setCode(permcode);
	    message.setData(msg);
	    // 有的才处理
		if(fmt != 0) {
			message.mbusiness = business;
			if ("CHINA_PARTNER".equals(business)) {
				message.setToUid(CommUtil.parseLong(uid));
			} else {
				message.setTitle(title);
			}
			message.setUrl(imgurl);
			message.setBussid(bussid);
		}
	    // packToJson returns null only on JSONException. org.json's put with a null value drops
	    // the key, so a message without a title, for example, has no "title" key in its content.
	    String contect = packToJson(fmt, type, appid, permcode, bussid, business, msg, imgurl, uid, title);
	    if (contect != null) {
	    	message.setContent(contect);
	    	return true;
	    }
	    
	    return false;
	}
	/**
	 * 打包成JSON
	 */
	private String packToJson(int fmt, String type, String appid, String permcode, String bussid, String business,
			String msg, String imgurl, String uid, String title) {
		JSONObject object = new JSONObject();
		String contect = null;
		try {
			object.put("fmt", fmt);
			object.put("type", type);
			object.put("appid", appid);
			object.put("permcode", permcode);
			object.put("bussid", bussid);
			object.put("business", business);
			object.put("msg", msg);
			object.put("imgurl", imgurl);
			object.put("uid", uid);
			object.put("title", title);
			contect = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return contect;
	}

	@Override
	public boolean setIntent(Context context, Intent postIntent, String appcode)
	{
		boolean ret = false;
		if(null != postIntent)
		{
			// The target activity is fixed. The appcode argument, which doAction passes as its
			// exdata, is sent under APPCODE.
			postIntent.setClass(context, ChinaPartnerMessageListActivity.class);
			postIntent.putExtra("APPID", APPID);
			postIntent.putExtra("APPCODE", appcode);
			ret = true;
		}
		
		return ret;
	}

	@Override
	public void destroy(){}

	@Override
	public int processXML(String xml, ImsMessage message) {
		return processChinaPartnerXml(xml, message)? 1 : 2;
	}
	
	/**
	 * 创建合伙人对象
	 * 
	 * @param app
	 */
	public static void createChinaPartnerApp(OapApp app) {
		app.appid = Configuration.CHINAPARTNERID;
		app.code = Configuration.CHINAPARTNERCODE;
		app.name = "\u4e2d\u56fd\u5408\u4f19\u4eba";
		app.display = 0;
		app.packet_name = "pkg=com.nd.crowdfunding"; // 包名
		app.product_code = "chinese_partner"; // 产品码
		app.down_url = "http://downloads.example/upload/package/chinesepartner.apk"; // 安装包URL
	}
}
