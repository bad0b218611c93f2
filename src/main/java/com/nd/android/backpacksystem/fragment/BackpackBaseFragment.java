/*
 * Base for the backpack fragments. It holds the root view, the host activity set in onAttach, the
 * screen type and the common header views. A subclass sets mRootView and mFragmentType before it
 * calls initHeader or the state checks; the header views stay null until initHeader runs.
 */
package com.nd.android.backpacksystem.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.android.backpacksystem.R;

/**
 * Shared state of the backpack pages: the root view, the host activity, the screen type (260
 * both tabs, 259 my gifts only, 258 gift box only) and the header.
 */
public class BackpackBaseFragment extends Fragment {
	protected View mRootView;
	protected FragmentActivity mActivity;
	/**
	 * Defaults to 260, both tabs, until a subclass reads its own type.
	 */
	protected int mFragmentType = 260;
	protected ProgressBar mPbLoading;
	protected TextView mTvHeaderTitle;
	protected View mRlHeaderTitle;
	protected ViewPager mVpContent;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity, or this cast throws.
		mActivity = (FragmentActivity) activity;
	}

	/** Finds the header in the root view; its back button closes the screen. */
	protected void initHeader() {
		// Needs mRootView to be set first, so call it only after the subclass has inflated its
		// view.
		mRlHeaderTitle = mRootView.findViewById(R.id.rlHeaderTitle);
		mTvHeaderTitle = (TextView) mRootView.findViewById(R.id.tvHeaderTitle);
		mRootView.findViewById(R.id.btnHeaderBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}

	public boolean isMainState() {
		return mFragmentType == 260;
	}

	public boolean isMyGiftState() {
		return mFragmentType == 259;
	}
}
