/*
 * Parses a money-transfer app message whose oriMessage is Base64-encoded UTF-8 JSON, filling
 * sender, receiver, title, amount and links. The shown text depends on direction: a sent transfer
 * uses the trans_send string, and a received one uses one of the coin_app_receive templates.
 * getUrl returns selflinkUrl for the user's own messages and linkUrl otherwise, and portraits show
 * users rather than the app.
 */
package com.nd.android.u.message.entity;

import android.content.Context;
import android.util.Base64;
import android.widget.ImageView;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chat.ui.message_trans.TransMessageListActivity;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.message.messageInterface.IMessageInterface;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMessage_Trans extends BaseAppMessage {

	public String title; //事物的标题
	public int amount;//金额
	private String mMyLinkUrl;//发送时的券内容链接，这个必须由服务端编码后返回的
	public static final int MOUDLE = 3; //现金券的moudle id
	
	public AppMessage_Trans(){
		displayClass = TransMessageListActivity.class;
	}
	
	@Override
	public void analyseMessage() {
		try {
			byte[] decode = Base64.decode(oriMessage, Base64.DEFAULT);
			JSONObject msgBody = new JSONObject(new String(decode, "utf-8"));
			displayContent = msgBody.optString("sendMem");
			url = msgBody.optString("linkUrl");
			uidFrom = msgBody.optLong("sendUid");
			uidTo = msgBody.optLong("toUid");
			title = msgBody.optString("memTitle");
			// getInt throws when money is missing, which skips everything after it, including the
			// self link.
			amount = msgBody.getInt("money");

			Context ctx = ApplicationVariable.INSTANCE.applicationContext;
			String[] coinReceives = ctx.getResources().getStringArray(R.array.coin_app_receive);
			if(uidFrom == ApplicationVariable.INSTANCE.getOapUid() ){
				String name = ChatCallOtherModel.OrganizationEntry.getUserComment(uidTo);
				displayContent = ctx.getString(R.string.trans_send, title,name,amount);
			} else {
				// Picks template 0, 1 or 2 from createDate, so a given message always shows the
				// same wording; createDate 10 picks template 1.
				int idx = (int) createDate%3;
				String name = ChatCallOtherModel.OrganizationEntry.getUserComment(uidFrom);
				String desc = coinReceives[idx];
				// Templates are filled with name, title and amount in that order.
				displayContent = String.format(desc, name,title,amount);
			}
			
			mMyLinkUrl = msgBody.optString("selflinkUrl");
			url = msgBody.optString("linkUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void displayPortrait(ImageView img, boolean isMyPortrait) {
		long friendId;
		// The user's own portrait uses the logged-in uid; otherwise the other party comes from
		// getFriendId.
		if(isMyPortrait){
			friendId = ApplicationVariable.INSTANCE.getOapUid();
		} else {
			friendId = getFriendId();
		}
		SimpleChatHeadImageLoader.displayByUser(img,friendId);
		
	}

	@Override
	public void copy(IMessageInterface msg) {
		if(msg instanceof AppMessage_Trans)
			isRead = ((AppMessage_Trans)msg).isRead;
	}
	
	@Override
	public String getUrl() {
        return (isFromSelf()) ? mMyLinkUrl : url;
	};

}
