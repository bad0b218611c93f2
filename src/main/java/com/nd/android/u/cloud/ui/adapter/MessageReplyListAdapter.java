/*
 * Shows received SMS replies, one row per SmsReplyBean with two phone fields and a time. Tapping a
 * row opens MessageReplyDetailActivity with that row's bean as the smsreplybean extra. The list is
 * held by reference, and setGroupList swaps it without notifying, so refresh() must follow to
 * redraw.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.MessageReplyDetailActivity;
import com.nd.android.u.cloud.bean.SmsReplyBean;
import com.nd.android.u.oap.xy.R;

import java.util.List;

/**
 * 功能描述：短信回复列表
 * 
 */
public class MessageReplyListAdapter extends BaseAdapter implements RefreshBaseAdapter{

	private static final String TAG = "MessageSendListAdapter";
	private Context context = null;
	private List<SmsReplyBean> groupList = null;
	
	public MessageReplyListAdapter(Context context, List<SmsReplyBean> groupList) {
		this.context = context;
		this.groupList = groupList;
	}

	@Override
	public int getCount() {
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList == null ? null : groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SmsReplyBean user = (SmsReplyBean)getItem(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView =  LayoutInflater.from(context).inflate(R.layout.message_replylist_item, null);
			holder.usename =(TextView) convertView.findViewById(R.id.message_sendlist_item_usename);
			holder.phone = (TextView) convertView.findViewById(R.id.message_sendlist_item_phone);
			holder.time = (TextView) convertView.findViewById(R.id.message_sendlist_item_time);
			convertView.setTag(holder);
		} 
		 
		holder = (Holder) convertView.getTag();
		
		// The name field shows phone1 and the phone field shows phone2.
		holder.usename.setText(user.getPhone1());
		holder.phone.setText(user.getPhone2());	
		holder.time.setText(user.getTime1());
		
		// A fresh listener on every bind carries this row's bean, so a recycled view opens the
		// item it now shows, not an earlier one.
		convertView.setOnClickListener(new MyOnclickLinstener(user));
		return convertView;
	}
	

	public void refresh() {
		notifyDataSetChanged();
	}

	public List<SmsReplyBean> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<SmsReplyBean> groupList) {
		this.groupList = groupList;
	}

	/**
	 * Text views cached in the row tag.
	 */
	private class Holder {
		TextView usename;
		TextView phone;
		TextView time;
	}
	
	 /**
	  * Holds one row's bean until the click.
	  */
	 class MyOnclickLinstener implements View.OnClickListener {
	        SmsReplyBean user;

	        MyOnclickLinstener(SmsReplyBean user) {
	            this.user = user;
	        }

	        @Override
	        public void onClick(View v) {
	            Intent intent = new Intent();
	            // putExtra takes the bean only as Serializable or Parcelable, so SmsReplyBean is
	            // one of those; the detail screen reads it under this key.
	            intent.putExtra("smsreplybean", user);
	            intent.setClass(context, MessageReplyDetailActivity.class);
	            context.startActivity(intent);
	        }

	    }

}
