/*
 * Adapter for GridViewMenu that turns each MenuItem into a centred TextView with its icon drawn
 * above the title. A null list shows no cells, and each item's id is its position.
 */
package com.nd.android.u.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each menu item as its icon over its text.
 */
class MenuAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Keeps the caller's list itself, so later changes to it show after notifyDataSetChanged.
	 */
	private final List<MenuItem> mItems;

	MenuAdapter(Context context, List<MenuItem> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the grid's old TextView when one is given, and every property is set again below
		// so nothing from the previous item is left behind.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		MenuItem item = mItems.get(position);
		tv.setText(item.getTitle());
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.DKGRAY);
		tv.setPadding(4, 12, 4, 12);
		// The icon goes in the top slot; a resource id of 0 shows no icon.
		tv.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconResId(), 0, 0);
		return tv;
	}
}
