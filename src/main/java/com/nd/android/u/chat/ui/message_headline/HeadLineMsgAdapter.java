/*
 * Builds each row of the system message list, reusing recycled rows through a Holder kept in the
 * row's tag. A message body is shown as parsed HTML. When the body holds a fixed marker string,
 * only the text after that marker is shown, run through Smileyhelper. Each row also shows a
 * formatted timestamp and a fixed system icon.
 */
package com.nd.android.u.chat.ui.message_headline;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.smiley.Smileyhelper;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.ui.base.BaseMessageAdapter;
import com.nd.android.u.utils.TimeUtils;

import java.util.Calendar;

/**
 * @Description: 用于显示系统消息的Adapter
 */
public class HeadLineMsgAdapter extends BaseMessageAdapter
{
	public HeadLineMsgAdapter(Activity context)
	{
		super(context);
	}

	@Override
	protected View getConvertView(int position, View convertView, ViewGroup parent)
	{
		final ImsMessage msg=list.get(position);
		Holder holder;
		// Only a fresh row is inflated and has its child views looked up; a recycled row gets the
		// same Holder back from its tag, so every row must carry a Holder.
		if(convertView==null)
		{
			holder= new Holder();
			LayoutInflater inflate = LayoutInflater.from(mContext);
			convertView=inflate.inflate(R.layout.headline_msg_item, null);
			holder.contentText = (TextView) convertView.findViewById(R.id.headline_msg_item_content);
			holder.logoImg = (ImageView) convertView.findViewById(R.id.headline_msg_item_face);
			holder.timeText = (TextView) convertView.findViewById(R.id.headline_msg_item_tv);
			convertView.setTag(holder);
		}
		else
		{
			holder= (Holder)convertView.getTag();
		}
		
		// A null body, or one without the marker, is rendered whole as HTML, with null shown as
		// empty text.
		if(msg.getData()==null||msg.getData().indexOf("DB30DF15-01F5-4464-B701-3026D7A24581")==-1)
		{
			holder.contentText.setText(Html.fromHtml(msg.getData()==null?"":msg.getData()));		
		}
		else
		{
			// The shown text is whatever lies between the first marker and the next marker or the
			// end. It is parsed as HTML, flattened to plain text and then handed to Smileyhelper.
			String key = "DB30DF15-01F5-4464-B701-3026D7A24581";
			// A limit of -1 keeps the trailing empty piece, so index 1 exists even when the
			// marker ends the string.
			holder.contentText.setText(Smileyhelper.getInstance().getHtml(Html.fromHtml(msg.getData().split(key, -1)[1]).toString()));			
		}
		holder.timeText.setVisibility(View.VISIBLE);
		Calendar calendar = Calendar.getInstance();
		// getTime is in seconds. The 1000L literal makes the product a long millisecond value, so
		// 1700 seconds becomes 1,700,000 ms.
		calendar.setTimeInMillis(msg.getTime()*1000L);
		holder.timeText.setText(TimeUtils.parseDate(calendar.getTime(),1));	    
		
	    holder.logoImg.setImageResource(R.drawable.system_msg);
		return convertView;
	}
	
	/**
	 * Caches the three child views of one row.
	 */
	private static class Holder
	{
		TextView contentText;
		ImageView logoImg;
		TextView timeText;
	}
}
