/*
 * Renders one flower-app message as a chat-style row with smiley text, a time, the app's logo and,
 * for acknowledge or award messages, the sender's avatar plus acknowledge and send-flower buttons.
 * The layout is inflated once and its children cached. initMessageDetail resets them and binds
 * them again for each message, so reused rows don't keep old state. For award messages, a tap
 * anywhere on the row replays the shared Lift falling-flower animation. That Lift comes from the
 * four-argument constructor.
 */
package com.nd.android.u.chat.ui.message_app.flower;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.smiley.Smileyhelper;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.ui.message_chat.ChatActivity;
import com.nd.android.u.chat.ui.widge.PopQuickReply;
import com.nd.android.u.chat.ui.widge.lift.Lift;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.TimeUtils;

import java.util.Calendar;

public class FlowerMessageView extends LinearLayout
{
	/**
	 * Values compared with getmFlowerDataType. FlowerMessageListActivity also checks AWARD to
	 * decide when to animate.
	 */
	public static final int FLOWER_DATA_TYPE_ACKNOWLEDGE = 1;
	public static final int FLOWER_DATA_TYPE_AWARD = 2;        // 飘花消息
	
	private TextView contentText, timeText;
	private ImageView logoImg, ivIcon;
	private Button btnAcknowledge, btnSendFlower;
	private ImageView msgimg;
	private LinearLayout lvAcknowledge;
	private Context mContext;
	private Lift mLift;
	private int appid;
	private String code;

	/**
	 * This constructor leaves appid at 0 and code and mLift null.
	 */
	public FlowerMessageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		getView();
	}
	
	public FlowerMessageView(Context context, int appid, String code, Lift lift)
	{
		super(context);
		this.appid = appid;
		this.code = code;
		this.mContext = context;
		this.mLift = lift;
		
		getView();
	}

	private void getView()
	{
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		mInflater.inflate(R.layout.chat_flower_message_view, this, true);
		
		contentText = (TextView) findViewById(R.id.tv_chat_content);
		// Text sizes are read from the global chat settings only here, when the view is built.
		contentText.setTextSize(ChatGlobalVariable.getInstance().getChatTextSize());
		
		logoImg = (ImageView) findViewById(R.id.iv_chat_face);
		msgimg = (ImageView) findViewById(R.id.iv_chat_img);
		
		timeText = (TextView) findViewById(R.id.tv_chat_time);
		timeText.setTextSize(ChatGlobalVariable.getInstance().getChatTimeTextSize());
		
		ivIcon = (ImageView) findViewById(R.id.iv_chat_icon);
		lvAcknowledge = (LinearLayout) findViewById(R.id.lv_chat_acknowledge);
		btnAcknowledge = (Button) findViewById(R.id.btn_chat_acknowledge);
		btnSendFlower = (Button) findViewById(R.id.btn_chat_sendflower);
	}

	public void initMessageDetail(final ImsMessage message)
	{
		// The reset hides the sender block and clears the row listener. Without it, a reused row
		// would keep the buttons and tap action of an earlier message.
		contentText.setText("");
		msgimg.setVisibility(View.GONE);
		timeText.setText("");
		
		ivIcon.setVisibility(View.GONE);
		ivIcon.setBackgroundDrawable(null);
		lvAcknowledge.setVisibility(View.GONE);
		setOnClickListener(null);
		
		String msgtxt = message.getData();
		if (msgtxt == null) msgtxt = message.getContent();
		if (msgtxt == null) msgtxt = "";
		
		/**
		 * 仅该应用的消息中处理带图片标记的情况
		 */
		if ((appid == Configuration.SECRETLOVEAPPID) && (null != msgtxt))
		{
			int index = msgtxt.indexOf("@picture");
			if (-1 != index) 
			{
				msgimg.setVisibility(View.VISIBLE);
				msgtxt = msgtxt.substring(0, index);
			}
			else
			{
				msgimg.setVisibility(View.GONE);
			}
		}
		else
		{
			msgimg.setVisibility(View.GONE);
		}
		
		// Shown as HTML with smileys; for award messages this text is replaced below.
		contentText.setText(Smileyhelper.getInstance().getHtml(msgtxt));
	
		timeText.setVisibility(View.VISIBLE);
		
		Calendar c = Calendar.getInstance();
		// Seconds are turned into milliseconds in long arithmetic before formatting.
		c.setTimeInMillis(message.getTime() * 1000L);
		
		timeText.setText(TimeUtils.parseDate(c.getTime(), 1));
		
		// The logo is looked up by the current user's oap uid together with this row's appid and
		// code.
		long oid = ApplicationVariable.INSTANCE.getOapUid();
		
		ChatCallOtherModel.MainEntry.display(logoImg, oid, appid,code);
		
		final long uid = message.getmFlowerDataUid();
		
		// Acknowledge messages always get the sender block, while award messages get it only when
		// a sender uid is set, meaning nonzero.
		if (message.getmFlowerDataType() == FLOWER_DATA_TYPE_ACKNOWLEDGE || 
			(message.getmFlowerDataType() == FLOWER_DATA_TYPE_AWARD && uid != 0))
		{
			ivIcon.setVisibility(View.VISIBLE);
			
			// The avatar id is narrowed to int for the image loader.
			final long face = ChatCallOtherModel.OrganizationEntry.getSysAvatarId(uid);
			
			HeadImageLoader.displayImage(uid, (int) face, ivIcon);
			
			ivIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ChatCallOtherModel.WeiboEntry.gotoTweetProfileActivity(mContext, uid);
				}
			});
			
			lvAcknowledge.setVisibility(View.VISIBLE);
			btnAcknowledge.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Opens a chat with the sender, passed as fid, with the acknowledge quick
					// reply preselected.
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("fid", message.getmFlowerDataUid());
					intent.putExtra("quick_reply_type", PopQuickReply.REPLY_TYPE_ACKNOWLEDGE);
				
					mContext.startActivity(intent);
				}
			});
			
			btnSendFlower.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Opens the send-flower dialog aimed at the same sender uid.
					ChatCallOtherModel.WeiboEntry.showSendFlowerDialog(mContext, message.getmFlowerDataUid(), null);
					
				}
			});
		}
		
		if (message.getmFlowerDataType() == FLOWER_DATA_TYPE_AWARD) 
		{
			// Award text is set again in the spannable smiley form (argument 1), replacing the
			// HTML version set above.
			contentText.setText(Smileyhelper.getInstance().getSmileySpannableString(msgtxt, 1));
			
			// This is the only place the row listener is set; the reset above clears it, so
			// non-award rows stay untappable.
			setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) {
					
					mLift.fallLift(true);
				}
			});
		}
	}
}
