/*
 * Adds a refresh() hook to ListAdapter; the implementers here call notifyDataSetChanged.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.widget.ListAdapter;

public interface RefreshBaseAdapter extends ListAdapter{
	public  void refresh();
}
