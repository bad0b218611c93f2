/*
 * Callback receiving a unit id and the CheckBox that was clicked.
 */
package com.nd.android.u.cloud.ui.event;

import android.widget.CheckBox;

public interface CheckBoxOnClickListener {
	public void onClick(long unitid, CheckBox cb);
}
