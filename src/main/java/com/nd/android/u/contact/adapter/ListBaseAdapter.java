/*
 * Gives list adapters a shared list field with null-tolerant count and item lookups; row ids are
 * simply the positions, and subclasses supply only getView.
 */
package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the adapters over a plain list that setList replaces; a null list shows no rows.
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mList;

	public ListBaseAdapter(Context context, List<T> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Replacing the list does not notify observers, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public final void setList(List<T> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
