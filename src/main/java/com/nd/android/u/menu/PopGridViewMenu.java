/*
 * Places a four-column grid of menu items in a full-width popup window anchored to the bottom of
 * the activity's window. Grid clicks go to the listener set through setPopMenuEventListener; if
 * none is set, taps do nothing.
 */
package com.nd.android.u.menu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A popup grid menu at the bottom of an activity; showMenuWindow opens it, or closes it when open.
 */
public class PopGridViewMenu {
	private final Activity mActivity;
	private final PopupWindow mPopup;
	private final GridView mGrid;

	public PopGridViewMenu(Activity activity, List<MenuItem> items) {
		mActivity = activity;
		mGrid = new GridView(activity);
		mGrid.setNumColumns(4);
		mGrid.setAdapter(new MenuAdapter(activity, items));
		// The width fills the screen and the height follows the grid's rows. The final true makes
		// the popup focusable, so it takes key events such as back.
		mPopup = new PopupWindow(mGrid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setBackgroundDrawable(new ColorDrawable(0xFFF2F2F2));
		mPopup.setOutsideTouchable(true);
	}

	public void setPopMenuEventListener(AdapterView.OnItemClickListener listener) {
		mGrid.setOnItemClickListener(listener);
	}

	public void showMenuWindow() {
		if (mPopup.isShowing()) {
			mPopup.dismiss();
		} else {
			mPopup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}
}
