/*
 * Builds a list row for one app message. The view inflates a fixed layout once, and then
 * initMessageDetail fills the text, optional picture marker, time and app logo from an ImsMessage.
 * The app id and code set at construction pick the text treatment, so a view built with the
 * AttributeSet constructor keeps appid 0 and a null code.
 */
package com.nd.android.u.chat.ui.message_app;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.CommonUtils;
import com.common.smiley.Smileyhelper;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.TimeUtils;

import java.util.Calendar;

public class AppMessageView extends LinearLayout {
	
	private Context mContext;
	
	private TextView contentText;
	private ImageView logoImg;
	private TextView timeText;
	private LinearLayout mtextcontextlv;
	private ImageView msgimg;
	
	private	int			appid;
	private	String		code;
	
	public AppMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext	=	context;
		getView();		
	}		
	public AppMessageView(Context context,int appid,String code) { 
		super(context);	
		this.appid	=	appid;
		this.code	=	code;
		mContext	= 	context;
		getView();		
	}	
	

	private void getView(){
		LayoutInflater.from(mContext).inflate(R.layout.todo_message_item, this, true);		
		contentText					=	(TextView) findViewById(R.id.todo_message_item_content);
		// Text sizes come from the global chat settings and are read only here, when the view is
		// built.
		contentText.setTextSize( ChatGlobalVariable.getInstance().getChatTextSize());
		logoImg						=	(ImageView) findViewById(R.id.todo_message_item_face);
		msgimg						=	(ImageView) findViewById(R.id.todo_message_item_img);
		timeText				=	(TextView) findViewById(R.id.todo_message_item_tv);
		timeText.setTextSize( ChatGlobalVariable.getInstance().getChatTimeTextSize());		
		mtextcontextlv = (LinearLayout)findViewById(R.id.textcontextlv);
	}
	

	public void initMessageDetail(ImsMessage message) {
		String msgtxt = message.getContent();
		int index = -1;
		// For the SECRETLOVEAPPID app, content containing "@picture" shows the picture icon and is
		// cut before that marker; for example, "hi@picture" displays "hi".
		if( appid == Configuration.SECRETLOVEAPPID ) {
			if( msgtxt!=null && (index =msgtxt.indexOf("@picture"))!=-1 ){
				msgimg.setVisibility( VISIBLE );
				msgtxt = msgtxt.substring(0,index);
			}else{
				msgimg.setVisibility( GONE );
			}
		} else {
			msgimg.setVisibility( GONE );
		}
		
		// The PAIHANGCODE task puts a non-empty title on its own line above the content, while
		// LOTTERYCODE parses the message and shows its data field instead of the content.
		if( appid == Configuration.TASKAPPID && code.equals( Configuration.PAIHANGCODE ) ) {	//排行, 标题显示title, 内容原样显示
			String title = message.getTitle();
			if( !TextHelper.isEmpty( title ) ) {
				msgtxt = title + "\n" + msgtxt;
			}
		} else if( appid == Configuration.TASKAPPID && code.equals( Configuration.LOTTERYCODE ) ) {
			message.analyMessage();
			msgtxt = message.getData();
		}
		
		// HTML content is rendered with smileys and clickable links. The touch listener mirrors
		// presses onto the surrounding layout and returns false, so link handling still gets the
		// event.
		if( CommonUtils.isHtml(msgtxt) ){
			contentText.setText( Smileyhelper.getInstance().getHtml( msgtxt ) );		
			contentText.setMovementMethod( LinkMovementMethod.getInstance() );					
					contentText.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								mtextcontextlv.setPressed(true);
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL: //去掉蓝色背景
								mtextcontextlv.setPressed(false);
								break;
							default:
								break;
							}
							return false;
						}
					});	
					contentText.setFocusable(true);			
		}else{
			contentText.setText(msgtxt);
		}
		timeText.setVisibility(View.VISIBLE);
		Calendar calendar = Calendar.getInstance();
		// The message time is in seconds, so it is scaled to milliseconds, and the long literal
		// makes the product a long.
		calendar.setTimeInMillis(message.getTime()*1000L);
		timeText.setText(TimeUtils.parseDate(calendar.getTime(),
				1));
		
		// The logo is looked up by the current user's uid together with the app id and code.
		long uid = ApplicationVariable.INSTANCE.getOapUid();
		ChatCallOtherModel.MainEntry.display(logoImg, uid, appid, code);
	}
}
