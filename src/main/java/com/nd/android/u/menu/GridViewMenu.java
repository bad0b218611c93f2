/*
 * Popup that shows a four-column grid of menu items at the bottom of the given parent, filling the
 * width and wrapping its height. Clicks go to the caller's listener, and building the object
 * already displays it, so the parent must be attached to a window by then.
 */
package com.nd.android.u.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.nd.android.u.allcommon.R;

import java.util.List;

/**
 * A popup menu at the bottom of the parent view: the grid (id menu_gridview) of the given popup
 * view, filled with the menu items. It shows as soon as it is made.
 */
public class GridViewMenu extends PopupWindow {

	public GridViewMenu(View popupView, View parent, Context context, List<MenuItem> items,
			AdapterView.OnItemClickListener listener) {
		// true makes the popup focusable, so it receives key events such as back.
		super(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		GridView grid = (GridView) popupView.findViewById(R.id.menu_gridview);
		grid.setNumColumns(4);
		grid.setAdapter(new MenuAdapter(context, items));
		grid.setOnItemClickListener(listener);
		// A non-null background lets the popup handle outside touches and dismiss on them.
		setBackgroundDrawable(new ColorDrawable(0xFFF2F2F2));
		setOutsideTouchable(true);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
}
