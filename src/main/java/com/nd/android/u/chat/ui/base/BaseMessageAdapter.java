/*
 * Keeps the list of ImsMessage rows for a list view and leaves building each row to the subclass,
 * which receives position, convertView and parent unchanged; ids are just positions.
 */
package com.nd.android.u.chat.ui.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.chat.business.message.ImsMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息列表的适配器基类：持有消息列表，每一行由子类的 getConvertView 生成
 */
public abstract class BaseMessageAdapter extends BaseAdapter {
	protected Activity mContext;
	protected List<ImsMessage> list = new ArrayList<ImsMessage>();

	public BaseMessageAdapter(Activity context) {
		mContext = context;
	}

	public void setList(List<ImsMessage> list) {
		// The given list is kept as it is, not copied, so later changes to it show after
		// notifyDataSetChanged; null becomes an empty list.
		this.list = list == null ? new ArrayList<ImsMessage>() : list;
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
		return getConvertView(position, convertView, parent);
	}

	/**
	 * 两条消息之间是否显示时间
	 */
	public boolean showTime(Date pre, Date now) {
		// Always true here; subclasses may override it.
		return true;
	}

	protected abstract View getConvertView(int position, View convertView, ViewGroup parent);
}
