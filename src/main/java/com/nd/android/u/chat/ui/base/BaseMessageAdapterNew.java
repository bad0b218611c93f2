/*
 * Shows a list of IMessageInterface items, each of which builds its own row; the adapter only
 * tracks the list and passes convertView and the context through.
 */
package com.nd.android.u.chat.ui.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.message.messageInterface.IMessageInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * IMessageInterface 消息列表的适配器，每一行由消息自己的 getDisplayView 生成
 */
public class BaseMessageAdapterNew extends BaseAdapter {
	protected Context mContext;
	protected List<IMessageInterface> list = new ArrayList<IMessageInterface>();

	public BaseMessageAdapterNew(Context context) {
		mContext = context;
	}

	public void setList(List<IMessageInterface> list) {
		// Kept by reference, not copied; null becomes an empty list.
		this.list = list == null ? new ArrayList<IMessageInterface>() : list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView may come from any other row, so getDisplayView gets whatever view the list
		// hands back.
		return list.get(position).getDisplayView(convertView, mContext);
	}
}
