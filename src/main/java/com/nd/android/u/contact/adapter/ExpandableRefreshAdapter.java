/*
 * Marks an expandable list adapter that can be told to redraw through refresh().
 */
package com.nd.android.u.contact.adapter;

import android.widget.ExpandableListAdapter;

public interface ExpandableRefreshAdapter extends ExpandableListAdapter {
	public abstract void refresh();
}
