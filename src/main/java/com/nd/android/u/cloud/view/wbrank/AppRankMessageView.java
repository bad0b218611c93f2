/*
 * Renders one chat message as either a ranking card or an ordinary app message. Either constructor
 * inflates the shared layout and binds the child views through getView. After that,
 * initMessageDetail uses the message's text type to pick which block to show, and fills it.
 * Tapping the ranking card opens TopRankActivity. Only the three-argument constructor sets appid
 * and code, and they are used only to load the app icon.
 */
package com.nd.android.u.cloud.view.wbrank;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.smiley.Smileyhelper;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.contact.activity.TopRankActivity;
import com.nd.android.u.contact.business.SynOapApp;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.TimeUtils;

import java.util.Calendar;

public class AppRankMessageView  extends LinearLayout implements View.OnClickListener{

	private int appid;
	private String code;
	
	private ImageView logoImg;
	private TextView timeText;
	private TextView contentText;
	
	private TextView rankTitle;
	private TextView rankContent;
	private TextView rankMessageTime;
	
	private LinearLayout rankMessageRL;
	private LinearLayout todoMessageLL;
	
	private Context mContext;
	
	/**
	 * This constructor is used for inflation from XML. It leaves appid at 0 and code at null, and
	 * the icon lookup in initMessageDetail receives those values.
	 */
	public AppRankMessageView(Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		getView();
	}
	
	public AppRankMessageView(Context context,int appid,String code) {
		super(context);	
		this.appid = appid;
		this.code = code;
		mContext = context;
		getView();
	}
	
	private void getView(){
		// Inflating with attachToRoot true puts the layout's children inside this view, so the
		// findViewById calls below search them. Text sizes follow the chat-wide size settings.
		LayoutInflater.from(mContext).inflate(
				R.layout.wbrank_flower_message_item, this, true);
		contentText = (TextView) findViewById(R.id.todo_message_item_content);
		contentText.setTextSize(ChatGlobalVariable.getInstance().getChatTextSize());
		logoImg = (ImageView) findViewById(R.id.todo_message_item_face);
		timeText = (TextView) findViewById(R.id.todo_message_item_tv);
		timeText.setTextSize(ChatGlobalVariable.getInstance().getChatTimeTextSize());
		
		// This lookup uses the chat module's R id rather than this module's R.
		todoMessageLL = (LinearLayout) findViewById(com.nd.android.u.chat.R.id.todo_message_item_layout_he);
		
		rankMessageRL = (LinearLayout) findViewById(R.id.rank_message_item);
		rankMessageRL.setOnClickListener(this);
		rankTitle = (TextView) findViewById(R.id.rank_message_item_title);
		rankTitle.setTextSize(ChatGlobalVariable.getInstance().getChatTextSize());
		rankContent = (TextView) findViewById(R.id.rank_message_item_content);
		rankContent.setTextSize(ChatGlobalVariable.getInstance().getChatTextSize());
		rankMessageTime = (TextView) findViewById(R.id.rank_message_time);
		rankMessageTime.setTextSize(ChatGlobalVariable.getInstance().getChatTimeTextSize());

	}
	
	public void initMessageDetail(final ImsMessage message) {
		String msgtxt = message.getData();

		Calendar calendar = Calendar.getInstance();
		// The message time is in seconds. The long literal keeps the multiplication in 64 bits:
		// for example, 1,700,000,000 s becomes 1,700,000,000,000 ms, which is beyond int range.
		calendar.setTimeInMillis(message.getTime()* 1000L);
		String date = TimeUtils.parseDate(calendar.getTime(), 1);
		timeText.setText(date);
		// Text type 1 shows the ranking card with its title and body, and hides both the ordinary
		// block and the card's own time. Any other type shows the ordinary block with
		// smiley-expanded text and the app icon, keyed by the current user, appid and code.
		if (message.getTextType() == 1){
			rankMessageRL.setVisibility(View.VISIBLE);
			todoMessageLL.setVisibility(View.GONE);
			rankMessageTime.setVisibility(View.GONE);
			rankTitle.setText(message.getTitle());
			rankContent.setText(msgtxt);
		}else{
			todoMessageLL.setVisibility(View.VISIBLE);
			rankMessageRL.setVisibility(View.GONE);
			contentText.setText(Smileyhelper.getInstance().getHtml(msgtxt));
			
			SimpleHeadImageLoader.display(logoImg,  ApplicationVariable.INSTANCE
			  				.getCurrentUser().getUid(), appid, 
			  				code, SynOapApp.getMenuIconUrl(appid, code, "f64"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			// Only the ranking card registers this listener, so this is the one id handled here.
			// topType 0 is passed to the ranking screen.
			case R.id.rank_message_item:
				Intent intent = new Intent (mContext,TopRankActivity.class);
				intent.putExtra("topType", 0);
				mContext.startActivity(intent);
				break;
		}
	}
}
