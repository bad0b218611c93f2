/*
 * Base row for checkable lists that keeps a shared selection list in step with its check box. The
 * caller passes the same list and handler to every row, and calls initComponentValue each time a
 * row is bound to an item. Subclasses give the name shown and the id used to match items in the
 * list.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 可勾选列表的一行：勾选时加入已选列表，已选列表由空变非空时发消息2，变空时发消息1。
 * 子类给出一项的名称与id，已选列表按id比较。
 */
public abstract class SelectItemView<T> extends LinearLayout {
	private final ArrayList<T> mSelectList;
	private final Handler mHandler;
	private final CheckBox mCheckBox;
	private final TextView mName;
	private T mItem;

	public SelectItemView(Context context, ArrayList<T> selectList, Handler handler) {
		super(context);
		mSelectList = selectList;
		mHandler = handler;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mCheckBox = new CheckBox(context);
		// Not focusable, so a list containing this row still receives row clicks.
		mCheckBox.setFocusable(false);
		mName = new TextView(context);
		addView(mCheckBox);
		addView(mName);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Skips changes made while initComponentValue is binding an item, so setting the
				// box from the list never edits the list.
				if (mItem == null) {
					return;
				}
				int index = indexOf(mItem);
				// The index checks stop an item from being added twice or removed when absent.
				if (isChecked && index < 0) {
					mSelectList.add(mItem);
				} else if (!isChecked && index >= 0) {
					mSelectList.remove(index);
				}
				// Sent after every user change, so the handler gets 2 whenever at least one item
				// remains selected and 1 once the list is empty.
				mHandler.sendEmptyMessage(mSelectList.isEmpty() ? 1 : 2);
			}
		});
	}

	protected abstract String nameOf(T item);

	protected abstract int idOf(T item);

	public void initComponentValue(T item) {
		// Clearing the item first makes the setChecked below a display-only change; the item is
		// set again only afterwards.
		mItem = null;
		mName.setText(nameOf(item));
		mCheckBox.setChecked(indexOf(item) >= 0);
		mItem = item;
	}

	private int indexOf(T item) {
		for (int i = 0; i < mSelectList.size(); i++) {
			// Items match by id rather than by reference, so a fresh object for an already
			// selected id shows as checked.
			if (idOf(mSelectList.get(i)) == idOf(item)) {
				return i;
			}
		}
		return -1;
	}
}
