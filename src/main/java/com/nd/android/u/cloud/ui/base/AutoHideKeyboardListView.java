/*
 * List view that hides the soft keyboard whenever a touch starts on it, then leaves the usual
 * intercept decision to ListView.
 */
package com.nd.android.u.cloud.ui.base;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

public class AutoHideKeyboardListView extends ListView {
	public AutoHideKeyboardListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			final Context ctx = getContext();
			// Only a context that is itself an Activity is handled; for any other context no
			// focused view is looked up and the keyboard is left as it is.
			if (ctx != null && ctx instanceof Activity) {

				Activity activity = (Activity) ctx;
				final View focusView = activity.getCurrentFocus();
				if (focusView != null) {

					final InputMethodManager imm = (InputMethodManager) getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
				}
			}
		}
		
		return super.onInterceptTouchEvent(ev);
	}	
}
