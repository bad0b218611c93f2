/*
 * Renders an app message as text, with an optional detail link that opens the message URL in
 * WebViewActivity. setData requires an AppMessage_JMU and decides the layout from its url field. A
 * non-empty url shows the divider and detail button and builds smiley and coloured-link spans. An
 * empty url hides both and shows displayContent as plain text.
 */
package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.smiley.Smileyhelper;
import com.nd.android.u.chat.R;
import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.message.entity.AppMessage_JMU;
import com.nd.android.u.message.messageInterface.IDisplayDataInterface;
import com.nd.android.u.message.messageInterface.IMessageInterface;
import com.nd.android.u.utils.RegexUtils;

import java.util.regex.Matcher;

public class ChatListItemView_JmApp extends RelativeLayout implements IDisplayDataInterface{
	
	private Context mContext;
	
	/**
	 * Holds the cast message; setData throws ClassCastException for any other IMessageInterface.
	 */
	private AppMessage_JMU mMessage;
	private TextView tvContent;
	private TextView tvDetail;
	private View tvDivider;
	
	public ChatListItemView_JmApp(Context context) {
		super(context);
		initView(context);
	}
	
	public ChatListItemView_JmApp(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.chat_list_item_jmu_app, this, true);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvDetail = (TextView) findViewById(R.id.tvDetail);
		tvDivider = findViewById(R.id.divider);
		// Only tvDetail is wired to the listener; tvContent itself is not clickable here.
		tvDetail.setOnClickListener(listener);
	}

	@Override
	public void setData(IMessageInterface message) {
		mMessage = (AppMessage_JMU)message;
		if(!TextUtils.isEmpty(mMessage.url)) 
		{
			tvDivider.setVisibility(VISIBLE);
			tvDetail.setVisibility(VISIBLE);
			String text = mMessage.getDisplayContent();
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
			// Smileys are converted first, and then each URL match in the raw text is overwritten
			// at the same start and end offsets in the builder.
			SpannableString spannableString = Smileyhelper.getInstance().getSmileySpannableString(text, 0);
			spannableStringBuilder.append(spannableString);
			Matcher matcher = RegexUtils.WEB_URL.matcher(text);
			while(matcher.find()) {
				int start = matcher.start();
				int end = matcher.end();
				String urltext = text.substring(start, end);
				SpannableString urlSpannable = new SpannableString(urltext);
				urlSpannable = Smileyhelper.getInstance().getHtml(urltext);
				
				// The URL range gets an opaque ARGB foreground colour on top of the span produced
				// by getHtml.
				urlSpannable.setSpan(new ForegroundColorSpan(0xff20558a), 0, urltext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableStringBuilder.replace(start, end, urlSpannable);
			}
			tvContent.setText(spannableStringBuilder);
		}
		else
		{
			tvDivider.setVisibility(GONE);
			tvDetail.setVisibility(GONE);
			// Without a url the text bypasses smiley and link processing and reads the
			// displayContent field directly.
			tvContent.setText(mMessage.displayContent);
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
				// getUrl is checked again on tap, so an empty URL does nothing even though the
				// button is only shown when url is non-empty.
				String url = mMessage.getUrl();
				if(!TextUtils.isEmpty(url)) 
				{
			        Intent intent = new Intent(mContext , WebViewActivity.class);
			        // The extra key is passed as a literal string, not through a WebViewActivity
			        // constant.
			        intent.putExtra("extars_webview_url", url);
			        mContext.startActivity(intent);
				}
			}
											
		}
	};
}
