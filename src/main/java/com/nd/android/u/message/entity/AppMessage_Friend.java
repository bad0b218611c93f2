/*
 * Handles the friend-recommendation app message. analyseMessage hands parsing to
 * XmlMessageAnalyser, and analyseXmlDetail reads the recommendation count from the XML.
 * receiveMessage skips duplicates, then acknowledges or stores the message and may raise a
 * notification. The shown text is a fixed resource string, not taken from the XML.
 */
package com.nd.android.u.message.entity;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.smiley.Smileyhelper;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.manager.NotificationMsg;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.message.messageUtils.XmlMessageAnalyser;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.PackUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//加好友
public class AppMessage_Friend extends BaseAppMessage {

	/**
	 * Value of the total element; stays 0 until one is parsed.
	 */
	public int total;
	@Override
	public void analyseMessage() {
		XmlMessageAnalyser.analyseAppMessage(this);
	}
	
	@Override
	public boolean analyseXmlDetail(XmlPullParser xmlPull){
		String busineses = xmlPull.getAttributeValue("", "business");
		// Any business attribute other than FRIEND_RECOMMAND returns false before any event is
		// consumed.
		if(TextUtils.isEmpty(busineses) || !busineses.equals("FRIEND_RECOMMAND"))
			return false;
		try {
			int eventType = xmlPull.next();
			String name =xmlPull.getName();

		    // Walks events until the closing app tag; text events have no name, hence the null
		    // check. For <app business="FRIEND_RECOMMAND"><total>3</total></app> the parser steps
		    // into the text of total, and total becomes 3.
		    while (true) {
				if(eventType == XmlPullParser.END_TAG && name.equals("app") )
					break;
				if (name != null && (eventType != XmlPullParser.END_TAG)) {
					if(name.equalsIgnoreCase("total")){
						xmlPull.next();
						total = Integer.parseInt(xmlPull.getText());
					}
				}
				eventType = xmlPull.next();
				name =xmlPull.getName();
			 }
			 displayContent = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.chat_new_friend);
			 return true;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after a parse or I/O error.
		return false;
	}
			
	
	@Override
	public void receiveMessage(boolean sendNotify) {
		// The id must exist before isExistInDb so that a repeated delivery is recognised and
		// ignored.
		createGenerateId();	
		if(!isExistInDb()){
			analyseMessage();
			// For appId other than 11 the message is only acknowledged. For 11 it is saved, and a
			// notification follows unless the display activity is in front and the open chat is
			// with this app.
			if(appId != 11){
				ackMessage();
			} else if(!saveToDb()){
				Log.e("public", "save to db fail") ;
			} else if(sendNotify){
				if(!PackUtils.isTopActivity(displayClass)||
				  ChatGlobalVariable.getInstance().chattingUid!= appId){
					showNotify();
				}
			}
		}	
	}

	private void showNotify(){
		Context context = ApplicationVariable.INSTANCE.applicationContext;
		String ticker = context.getString(R.string.notify_apk);
		String content = Smileyhelper.getInstance().showSmileyByTip(displayContent,0);
		int msgCount = RecentContactRecords.INSTANCE.getAllUnreadMsgCount();
		// The title carries the unread count across all recent contacts; without an intent for the
		// recommendation screen, no notification is shown.
		String contentTitle = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.notify_remain, msgCount);
		Intent intent =ChatCallOtherModel.MainEntry.getToRecommandActivityIntent(context, appId, appCode);
		if(intent == null){
			return;
		}
		Notification notification = NotificationMsg.getInstance().obtainNotify(isNeedVibrate, ticker,contentTitle, content,intent );
		NotificationMsg.getInstance().showNotify(notification,"",false);
	}
	}
