/*
 * Parses a JSON app message: oriMessage supplies type, msgtype, bussid and msgbody, and the first
 * web address found in the body becomes url. Invalid JSON leaves the fields untouched. Portraits
 * use the app's icon, and copy carries over only the read flag.
 */
package com.nd.android.u.message.entity;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nd.android.u.chat.business.image.SimpleChatHeadImageLoader;
import com.nd.android.u.message.messageInterface.IMessageInterface;
import com.nd.android.u.utils.RegexUtils;

import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMessage_JMU extends BaseAppMessage {


	@Override
	public void analyseMessage() {
		try {
			JSONObject json = new JSONObject(oriMessage);
			appType = json.optString("type");
			appMsgType = json.optInt("msgtype");	//有的应用采用该字段进行区分文字或者url信息
			bussinessId = json.optString("bussid");
			displayContent = json.optString("msgbody");
			if(!TextUtils.isEmpty(displayContent)){
				Matcher matcher = RegexUtils.WEB_URL.matcher(displayContent);
				if(matcher.find()){
					int start=matcher.start();
					int end = matcher.end();
					url = displayContent.substring(start,end);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void displayPortrait(ImageView img, boolean isMyPortrait) {
		SimpleChatHeadImageLoader.displayByApp(img,appId,appCode);
	}

	@Override
	public void copy(IMessageInterface msg) {
		if(msg instanceof AppMessage_JMU)
			isRead = ((AppMessage_JMU)msg).isRead;
	}
}
