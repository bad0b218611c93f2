/*
 * Renders a transfer app message with its sender's portrait, a detail link and a thank-you button.
 * setData shows the thank-you button only for unread messages from others. A tap on it builds an
 * acknowledgement chat message from one of several string templates and sends it to the original
 * sender. Both the detail and acknowledgement actions first check for a network and show a toast
 * without one.
 */
package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.ims.ImsSendCommand;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.message.entity.AppMessage_Trans;
import com.nd.android.u.message.messageInterface.IDisplayDataInterface;
import com.nd.android.u.message.messageInterface.IMessageInterface;
import com.nd.android.u.utils.ToastUtils;

public class ChatListItemView_Trans extends RelativeLayout implements IDisplayDataInterface{
	/**
	 * Modulus for picking an acknowledgement template; R.array.coin_app_ack must hold at least
	 * this many entries.
	 */
	public static final int MOUDLE = 3;
	
	private Context mContext;
	
	private IMessageInterface mMessage;
	private TextView tvContent;
	private TextView tvDetail;
	private TextView tvAck;
	private ImageView imgFriend;
	
	public ChatListItemView_Trans(Context context) {
		super(context);
		initView(context);
	}
	
	public ChatListItemView_Trans(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.chat_list_item_trans, this, true);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvDetail = (TextView) findViewById(R.id.tvDetail);
		imgFriend = (ImageView) findViewById(R.id.imgFriend);
		tvAck = (TextView) findViewById(R.id.tvAck);
		tvDetail.setOnClickListener(listener);
		tvAck.setOnClickListener(listener);
		// Loaded once per view, before any bind; the field has no initializer, so its position at
		// the end of the class does not reset this value.
		mCoinsAckString = context.getResources().getStringArray(R.array.coin_app_ack);
	}

	@Override
	public void setData(IMessageInterface message) {
		mMessage = message;
		tvContent.setText(message.getDisplayContent());
		message.displayPortrait(imgFriend, false);
		
		// The acknowledge button is hidden for the user's own messages and for messages already
		// read.
		if(message.isFromSelf()) {
			tvAck.setVisibility(GONE);
		} else {
			if(message.isRead()) {
				tvAck.setVisibility(GONE);
			} else {
				tvAck.setVisibility(VISIBLE);
			}
		}
	}

	@Override
	public IMessageInterface getData() {
		return mMessage;
	}
	

	@Override
	public void show() {
		this.setVisibility(View.VISIBLE);
	}

	@Override
	public void unShow() {
		this.setVisibility(View.GONE);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.tvDetail)
			{
				String url = mMessage.getUrl();
				if(!TextUtils.isEmpty(url))
				{
					if (!IMSStateManager.getInstance().isNetworkAvailable()) {
						ToastUtils.display(mContext, R.string.net_warn_no_network);
					}else {
				        Intent intent = new Intent(mContext , WebViewActivity.class);
				        Bundle bundle = new Bundle();
				        bundle.putString(WebViewActivity.EXTARS_WEBVIEW_URL, url);
				        // Asks WebViewActivity for web-only mode through its own constants, unlike
				        // the literal key used by the other list item.
				        bundle.putBoolean(WebViewActivity.EXTARS_WEBVIEW_WEBONLY, true); 
				        intent.putExtras(bundle);
				        mContext.startActivity(intent);	
					}

				}
			}
			else if(id == R.id.tvAck)
			{
				if (!IMSStateManager.getInstance().isNetworkAvailable()) {
					ToastUtils.display(mContext, R.string.net_warn_no_network);
				}else {
					sendAckMessage();
				}
			}
											
		}
	};
	
	/**
	 * 感谢留言
	 */
	private void sendAckMessage() {
		// Requires the bound message to be an AppMessage_Trans; any other type throws
		// ClassCastException here.
		AppMessage_Trans trans = (AppMessage_Trans)mMessage;
		Contact contact = Contact.getUserContact(trans.uidFrom);
		// The creation date picks the template. For example, a createDate of 1000 gives 1000 % 3 =
		// 1, the second string, for any non-negative date.
		int id = (int) (trans.createDate % MOUDLE);
		// Each template is filled in order with the time string, the amount and the title.
		String text = String.format(mCoinsAckString[id], trans.timeString, trans.amount, trans.title);
		//时间戳 <>APPID<>APPCODE
		String generateId = mMessage.getGenerateId();
		int appId = trans.appId;
		String appCode = trans.appCode;
		ImsMessage msg = ImsMessage.createMessageByContact(contact);
		msg.setData(text);
		msg.setContent(msg.packToString());
		msg.setType(0);
		// The new message id is the message's own id followed by the original message's generate
		// id, appId and appCode, each joined with "<>".
		msg.setGenerateId(msg.getGenerateId() + "<>" + (generateId + "<>" + appId + "<>" + appCode));
		// The message is stored first, then flagged SENDING and handed to ImsSendCommand.
		msg.saveToDb(0);
		msg.setExtraflag(MessageConst.MessageState.SENDING);
		ImsSendCommand.getInstance().sendUserMessage(0, msg);
	}
	private String[] mCoinsAckString;
}
