/*
 * Wraps ViewPager's touch interception and touch handling so that an IllegalArgumentException or
 * ArrayIndexOutOfBoundsException thrown by the base class is swallowed rather than escaping the
 * touch dispatch.
 */
package com.nd.android.u.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CompatibleViewPager extends ViewPager {

	public CompatibleViewPager(Context context) {
		super(context);
	}

	public CompatibleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Stays false when the base call throws, so that event is reported as not intercepted and
		// goes on to the child.
		boolean intercepted = false;
		try {
			intercepted = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// ignored
		} catch (ArrayIndexOutOfBoundsException e) {
			// ignored
		}
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Stays false on a swallowed exception, so the event is reported as not consumed.
		boolean onTouched = false;
		try {
			onTouched = super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// ignored
		} catch (ArrayIndexOutOfBoundsException e) {
			// ignored
		}
		return onTouched;
	}
}
