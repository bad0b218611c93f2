/*
 * Supplies a two-page settings pager: page 0 is a SettingFragment_Setting and page 1 a
 * SettingFragment_App. Tab titles come from the setting_group string array unless other titles are
 * passed in. getItem keeps a reference to each fragment it creates, and the lifecycle and command
 * methods forward calls to those references. Each forward does nothing until its page exists.
 * setContext must be called before pages are built, since each fragment gets the context in its
 * constructor.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.activity.sliding.fragment.SettingFragment_App;
import com.nd.android.u.cloud.activity.sliding.fragment.SettingFragment_Setting;
import com.nd.android.u.oap.xy.R;
import com.viewpagerindicator.TitleProvider;

public class SettingFragmentAdapter extends FragmentPagerAdapter implements TitleProvider {
	private static final String TAG = "SettingFragmentAdapter";
	protected String[] mTitles = null;
	/**
	 * Loaded from application resources when the adapter is built, so it is ready before either
	 * constructor picks its titles.
	 */
	protected String[] defaulttitles = OapApplication.getInstance().getResources().getStringArray(R.array.setting_group);
	private Context mContext;
	private SettingFragment_App mAppFragment;
	private SettingFragment_Setting mSettingFragment;
	
	public SettingFragmentAdapter(FragmentManager fm) {
		super(fm);
		mTitles = defaulttitles;
	}
	
	/**
	 * Only the titles argument is kept; a null array falls back to the default titles.
	 */
	public SettingFragmentAdapter(FragmentManager fm,boolean selectModule,Handler handler,String[] titles) {
		super(fm);
		mTitles = titles;
		if(mTitles == null) {
			mTitles = defaulttitles;
		}
	}
	
	public void setContext(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Only tab 1 does anything: it re-initializes the app page if that page exists.
	 */
	public void setCurrentTab(int current) {
		switch (current)
		{
			case 0:
				break;
			case 1:
				if(mAppFragment != null) {
					mAppFragment.init();
				}
				break;
			default:
		}
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		Bundle args = new Bundle();
		switch (position)
		{
			case 0:
				// FragmentPagerAdapter calls getItem only when its FragmentManager lacks the page,
				// and each call replaces the stored reference with the new instance.
				mSettingFragment = new SettingFragment_Setting(mContext);
				fragment = mSettingFragment;
				// The "fragment" argument is 1-based: position 0 stores 1 and position 1 stores 2.
				args.putInt("fragment", position + 1);
				fragment.setArguments(args);
				break;
			case 1:
				mAppFragment = new SettingFragment_App(mContext);
				fragment = mAppFragment;
				args.putInt("fragment", position + 1);
				fragment.setArguments(args);
				break;
			// Positions other than 0 and 1 return null.
			default:
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return mTitles.length;
	}

	@Override
	public String getTitle(int position) {
		// When there are fewer titles than positions, a fallback name is made; for example,
		// position 5 with two titles gives "title5".
		return position < mTitles.length ? mTitles[position] : "title" + position;
	}

	public void handler_CMD_Suggest() {
		if(mSettingFragment != null) {
			mSettingFragment.handler_CMD_Suggest();
		}
	}

	public void onActivityStart() {
		if(mSettingFragment != null) {
			mSettingFragment.onActivityStart();
		}
	}

	/**
	 * Only the app page receives the destroy call.
	 */
	public void onActivityDestory() {
		if(mAppFragment != null) {
			mAppFragment.onActivityDestroy();
		}
	}

	public void onActivityResume() {
		if(mSettingFragment != null) {
			mSettingFragment.onActivityResume();
		}
	}

	/**
	 * Results go only to the settings page, through its myOnActivityResult method.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mSettingFragment != null) {
			mSettingFragment.myOnActivityResult(requestCode, resultCode, data);
		}
	}

	public void handler_CMD_GETAPPINFO() {
		if(mAppFragment != null) {
			mAppFragment.handler_CMD_GETAPPINFO();
		}
	}

	public void onRefresh() {
		if(mAppFragment != null) {
			mAppFragment.onRefresh();
		}
	}

	public void clear() {
		if(mAppFragment != null) {
			mAppFragment.clearAdapter();
		}		
	}

}
