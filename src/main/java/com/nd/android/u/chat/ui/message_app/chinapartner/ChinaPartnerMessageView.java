/*
 * Renders one app message as a list row: content text, a formatted time, and, for messages with a
 * nonzero format value, an image and sometimes a title. The layout is inflated once in the
 * constructor and its child views cached. initMessageDetail then resets and refills them for each
 * message, so one instance can be reused for different rows. A tap on the main frame opens the app
 * entry for the message's business id, using the appid and code given to the three-argument
 * constructor.
 */
package com.nd.android.u.chat.ui.message_app.chinapartner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.TimeUtils;

import java.util.Calendar;

public class ChinaPartnerMessageView extends LinearLayout
{
	private TextView contenttv,timetv,titletv;
	private RelativeLayout mainframlv,imgrv;
	
	private View imgview;
	private ImageView msgimgiv;
	private Context mContext;
	
	private int mappid;
	private String mcode;
	
	/**
	 * This constructor leaves mappid at 0 and mcode null.
	 */
	public ChinaPartnerMessageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		getView();
	}

	public ChinaPartnerMessageView(Context context,int appid,String code)
	{
		super(context);
		mappid=appid;
		mcode=code;
		mContext = context;
		getView();
	}
	
	private void getView()
	{
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		
		mInflater.inflate(R.layout.chat_chinapartner_message_view, this, true);
		contenttv = (TextView) findViewById(R.id.chat_app_content);	
		timetv = (TextView)findViewById(R.id.chat_app_time);	
		msgimgiv = (ImageView)findViewById(R.id.chat_app_image);
		titletv = (TextView)findViewById(R.id.chat_app_title);
		mainframlv = (RelativeLayout)findViewById(R.id.chat_app_showview);
		imgrv = (RelativeLayout)findViewById(R.id.chat_app_imgrl);
		imgview = findViewById(R.id.chat_app_imageview);
	}
	
	public void initMessageDetail(final ImsMessage message)
	{
		// Everything is reset first because the view may be reused for another message; otherwise
		// an earlier row's title or image would stay visible.
		contenttv.setText("");
		timetv.setText("");
		titletv.setText("");
		imgrv.setVisibility(View.GONE);
		imgview.setVisibility(View.GONE);
		setOnClickListener(null);
		
		// The text falls back from data to content to an empty string, so setText never gets null.
		String msgtxt = message.getData();
		if (msgtxt == null) msgtxt = message.getContent();
		if (msgtxt == null) msgtxt = "";
		
		contenttv.setText(msgtxt);
		timetv.setVisibility(View.VISIBLE);
		Calendar c = Calendar.getInstance();
		// getTime is in seconds, and the 1000L factor makes the multiply long; for example,
		// 1500000000 becomes 1500000000000 ms.
		c.setTimeInMillis(message.getTime() * 1000L);
		timetv.setText(TimeUtils.parseDate(c.getTime(), 1));//设置时间
		
		int fm = message.mchinapartnerfmt;
		// A format value of 0 keeps the image area hidden; any other value loads the message URL
		// into the image.
		if( fm != 0 )
		{
			Log.v("IM","url:"+message.getUrl());
			imgrv.setVisibility(View.VISIBLE);
			HeadImageLoader.displayAppImage(message.getUrl(), msgimgiv);
			
			String bsname = message.mbusiness;
			// Only the business name CHINA_PARTNER_IDEA adds the title and the extra image view.
			// The null check is there because mbusiness may be unset.
			if(bsname!=null && bsname.equals("CHINA_PARTNER_IDEA"))
			{
				titletv.setText(message.getTitle());
				imgview.setVisibility(View.VISIBLE);
			}
		}
		//showview
		mainframlv.setVisibility(View.VISIBLE);
		// The listener captures this message, so each rebind replaces it with one for the current
		// row.
		mainframlv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ChatCallOtherModel.AppEntry.jumpActivity(mappid,mcode, message.getBussid(), mContext,false);
			}
		});
	}
}
