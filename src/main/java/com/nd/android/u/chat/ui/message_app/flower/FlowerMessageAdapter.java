/*
 * Adapts the inherited message list to rows of FlowerMessageView. setParams must run before rows
 * are built, because new views take the stored appid, code and Lift. Reused views keep the values
 * they were built with and are only rebound to the message at that position.
 */
package com.nd.android.u.chat.ui.message_app.flower;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.ui.base.BaseMessageAdapter;
import com.nd.android.u.chat.ui.widge.lift.Lift;

public class FlowerMessageAdapter extends BaseMessageAdapter
{
	private int mAppid;
	private String mCode;
	private Lift mLift;
	
	public FlowerMessageAdapter(Activity context)
	{
		super(context);
	}
	
	public void setParams(int appid, String code, Lift lift)
	{
		mAppid = appid;
		mCode = code;
		mLift = lift;
	}

	@Override
	protected View getConvertView(int position, View convertView, ViewGroup parent)
	{
		ImsMessage message = list.get(position);
		
		if (convertView == null)
		{
	        convertView = new FlowerMessageView(mContext, mAppid, mCode, mLift);
		}
		
		FlowerMessageView messageView = (FlowerMessageView)convertView;
		
		messageView.initMessageDetail(message);
		
		return convertView;
	}

}
