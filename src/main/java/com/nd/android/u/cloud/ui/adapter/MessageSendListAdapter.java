/*
 * Shows sent SMS invitations, one row per SmsQueryDetailBean with name, phone, outcome and time.
 * An empty name shows the unknown placeholder; status 1 shows the success text in a dark colour
 * and any other status the failure text in red. The list is held by reference, and setGroupList
 * replaces it without notifying.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.u.contact.dataStructure.SmsQueryDetailBean;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.TextHelper;

import java.util.List;

/**
 * 功能描述：短信邀请已发送
 * 
 */
public class MessageSendListAdapter extends BaseAdapter implements RefreshBaseAdapter{

	private static final String TAG = "MessageSendListAdapter";
	private Context context = null;
	private List<SmsQueryDetailBean> groupList = null;
	
	public MessageSendListAdapter(Context context, List<SmsQueryDetailBean> groupList) {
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

		SmsQueryDetailBean user = (SmsQueryDetailBean)getItem(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView =  LayoutInflater.from(context).inflate(R.layout.message_sendlist_item, null);
			holder.usename =(TextView) convertView.findViewById(R.id.message_sendlist_item_usename);
			holder.phone = (TextView) convertView.findViewById(R.id.message_sendlist_item_phone);
			holder.status = (TextView) convertView.findViewById(R.id.message_sendlist_item_status);
			holder.time = (TextView) convertView.findViewById(R.id.message_sendlist_item_time);
			convertView.setTag(holder);
		} 
		 
		// Read after creation as well, so both paths bind through the same holder.
		holder = (Holder) convertView.getTag();
		 String username = user.getUsername();
		// TextHelper.isEmpty decides when the placeholder string replaces the raw name.
		if(TextHelper.isEmpty(username)){
			holder.usename.setText(R.string.unknow);
		}else{
			holder.usename.setText(username);
		}
		holder.phone.setText(user.getPhone());	
		
		// Only status 1 counts as sent; 0, 2 or any other value shows as failed.
		if(user.getStatus()==1){
			holder.status.setText(R.string.send_addfriend_success);
			// ARGB colour with alpha 0xff, fully opaque; both branches set text and colour, so a
			// recycled row never keeps the other outcome's colour.
			holder.status.setTextColor(0xff353939);
		}else{
			holder.status.setText(com.nd.android.u.chat.R.string.send_fail);
			// Opaque red for a failed send.
			holder.status.setTextColor(0xffff0000);
		}
		holder.time.setText(user.getTime2());
		return convertView;
	}
	

	public void refresh() {
		notifyDataSetChanged();
	}

	public List<SmsQueryDetailBean> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<SmsQueryDetailBean> groupList) {
		this.groupList = groupList;
	}

	private class Holder {
		TextView usename;
		TextView phone;
		TextView status;
		TextView time;
	}

}
