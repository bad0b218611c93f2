/*
 * Gives a viewer page its top and bottom bars and an automatic hide. showMenu shows both bars and
 * schedules mHideMenu after HIDE_MENU_DELAY, hideMenu hides them at once, and switchMenu picks one
 * of the two by the top bar's visibility. cancelHandHideMenu drops the scheduled hide, and the
 * bars stay up until the next hide. A subclass must set layoutTop; the bottom bar is looked up by
 * id each time.
 */
package com.nd.album.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.nd.album.R;

/**
 * One page of the full-screen picture viewer. Its top bar (layoutTop) and bottom bar
 * (layoutBottom) show on demand and hide by themselves after a while, unless a menu that the
 * user opened from them cancels the hiding.
 */
public abstract class BaseSingleView extends RelativeLayout {
	/**
	 * Milliseconds the bars stay up after the latest showMenu.
	 */
	private static final long HIDE_MENU_DELAY = 5000;

	protected Activity mActivity;
	protected int mNum;
	protected RelativeLayout layoutTop;
	protected int mScreenWidth;
	protected int mScreenHeight;

	private final Runnable mHideMenu = new Runnable() {
		@Override
		public void run() {
			hideMenu();
		}
	};

	public BaseSingleView(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	/**
	 * Both bars are null-checked, so a page without a top bar or without a layoutBottom view still
	 * works.
	 */
	private void setBarsVisibility(int visibility) {
		if (layoutTop != null) {
			layoutTop.setVisibility(visibility);
		}
		View bottom = findViewById(R.id.layoutBottom);
		if (bottom != null) {
			bottom.setVisibility(visibility);
		}
	}

	public void showMenu() {
		setBarsVisibility(View.VISIBLE);
		// Removing the pending hide before posting it again restarts the countdown: two calls one
		// second apart hide the bars five seconds after the second call, not the first.
		removeCallbacks(mHideMenu);
		postDelayed(mHideMenu, HIDE_MENU_DELAY);
	}

	public void hideMenu() {
		// Drops the pending hide so that it cannot run later, after the bars have been shown
		// again.
		removeCallbacks(mHideMenu);
		setBarsVisibility(View.GONE);
	}

	public void switchMenu() {
		// Only the top bar decides the state, so with layoutTop still null every call shows the
		// bars.
		if (layoutTop != null && layoutTop.getVisibility() == View.VISIBLE) {
			hideMenu();
		} else {
			showMenu();
		}
	}

	/** Keeps the bars up: the pending automatic hide is dropped. */
	public void cancelHandHideMenu() {
		removeCallbacks(mHideMenu);
	}

	/** Frees the page's picture when the page leaves the viewer. */
	public abstract void releaseBitmap();
}
