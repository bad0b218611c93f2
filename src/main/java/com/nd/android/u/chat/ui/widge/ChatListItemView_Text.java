/*
 * Shows a text chat message as a TextView, converting smileys and, when the text is HTML, turning
 * URLs into coloured links that also respond to long presses. setData rebuilds the whole spannable
 * each time, so a recycled view holds no stale spans from an earlier message. For PSP_TEXT
 * messages a sid placeholder is filled with the local sid before URLs are matched. The long-press
 * listener opens the message's operation dialog.
 */
package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.CommonUtils;
import com.common.smiley.Smileyhelper;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.message.messageInterface.IDisplayDataInterface;
import com.nd.android.u.message.messageInterface.IMessageInterface;
import com.nd.android.u.utils.RegexUtils;

import java.util.regex.Matcher;

public class ChatListItemView_Text extends TextView implements IDisplayDataInterface {

	private IMessageInterface mMessage;
	
	private Context mContext;
	
	public ChatListItemView_Text(Context context) {
		super(context);
		initView(context);
	}
	public ChatListItemView_Text(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	private void initView(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.chat_item_text, null);

	}
	@Override
	public void setData(IMessageInterface message) {
		mMessage = message;
		String text = mMessage.getDisplayContent();
		// A null display content becomes an empty string so the smiley helper and matcher receive
		// a non-null string.
		if(text == null) {
			text = "";
		}
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		SpannableString spannableString = Smileyhelper.getInstance().getSmileySpannableString(text, 0);
		spannableStringBuilder.append(spannableString);
		
		if(CommonUtils.isHtml(text)) {
			// The link movement method gets the long-click listener, so a long press on a link
			// opens the operation dialog instead of following it.
			LongClickableLinkMovementMethod movementmethod = new LongClickableLinkMovementMethod(mlistener);
			setMovementMethod(movementmethod);
			setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						setPressed(true);
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						setPressed(false);
						break;

					default:
						break;
					}
					// Returning false leaves the event unconsumed, so the movement method still
					// handles link taps while the row only shows a pressed state.
					return false;
				}
			});
			setLink(spannableStringBuilder, text);
		}
		
		setTextColor(Color.BLACK);
		setTextSize(ChatGlobalVariable.getInstance().getChatTextSize());
		setText(spannableStringBuilder);
		
		// The cast requires the parent to be a LinearLayout. Width and height are forced to
		// WRAP_CONTENT with weight 1 on every bind, overriding any earlier values.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
		if(lp == null) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		lp.weight = 1;
		setLayoutParams(lp);
		setFocusable(true);
		
	}
	
	private void setLink(SpannableStringBuilder spannableStringBuilder, String text) {
		if(mMessage.getMessageContentType() == MessageConst.MessageContentType.PSP_TEXT) {
			String tag = "sid={sid}";
			// The text is lowercased only to find the placeholder, so "SID={SID}" also matches;
			// the replacement always writes a lowercase "sid=".
			int index = text.toLowerCase().indexOf(tag);
			if(index > -1) {
				String sid = ApplicationVariable.INSTANCE.getLocalSid();
				spannableStringBuilder.replace(index, index + tag.length(), "sid=" + sid);
				// The plain text is rewritten the same way as the builder, so the URL offsets
				// found below line up with the builder's content after the sid substitution.
				text = text.substring(0, index) + "sid=" + sid + text.substring(index + tag.length());
			}
		}
		Matcher matcher = RegexUtils.WEB_URL.matcher(text);
		while(matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			String urltext = text.substring(start, end);
			SpannableString urlSpannable = new SpannableString(urltext);
			if(mMessage.getMessageContentType() == MessageConst.MessageContentType.PSP_TEXT) {
				// PSP_TEXT links go through the three-argument getHtml with the SpannableString
				// built above; other types use the single-string overload.
				urlSpannable = Smileyhelper.getInstance().getHtml(urlSpannable, urltext, false);
			} else {
				
				urlSpannable = Smileyhelper.getInstance().getHtml(urltext);
			}
			urlSpannable.setSpan(new ForegroundColorSpan(0xff20558a), 0, urltext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableStringBuilder.replace(start, end, urlSpannable);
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

	/**
	 * Returns true to consume the long press.
	 */
	private OnLongClickListener mlistener = new OnLongClickListener()
	{

		@Override
		public boolean onLongClick(View v)
		{
			mMessage.popOperationDialog(mContext);			
			return true;
		}
	};
	

}
