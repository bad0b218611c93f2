/*
 * Hosts the setting screens in a swipeable pager with a title indicator, and forwards lifecycle
 * calls, activity results and command callbacks to SettingFragmentAdapter. The indicator reports
 * the selected tab through handler, which passes it to the adapter and hides the refresh label for
 * tabs 0 and 1. On resume it checks for an account switch, and clearOldAccountUI clears the
 * adapter, while the other switch hooks do nothing.
 */
package com.nd.android.u.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.cloud.data.SwitchUserReloadManager;
import com.nd.android.u.cloud.helper.AllCommonUtils;
import com.nd.android.u.cloud.ui.adapter.SettingFragmentAdapter;
import com.nd.android.u.cloud.ui.event.TabUIRefresh;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.widget.CompatibleViewPager;
import com.viewpagerindicator.TitlePageIndicatorExl;

/**
 * Setting HomeActivity，The activity is modularized using a {@link CompatibleViewPager}
 * , providing swipe between sections.
 * 
 * @see BaseReceiverFragmentActivity
 * @see TabUIRefresh
 */
public class SettingActivity extends BaseReceiverFragmentActivity implements TabUIRefresh {

	private FragmentManager mFragmentManager;
	private SettingFragmentAdapter mFragmentAdapter;
	private TextView tvRefresh;

	/**
	 * msg.what is the tab index from the indicator; every index reaches the adapter, but only 0
	 * and 1 hide the refresh label and other indices leave it as it is.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mFragmentAdapter.setCurrentTab(msg.what);
			switch (msg.what) {
			case 0: {
				tvRefresh.setVisibility(View.INVISIBLE);
			}
				break;
			case 1: {
				tvRefresh.setVisibility(View.INVISIBLE);
			}
				break;
			default:
				break;
			}
		}
		
	};
	
	
	private View.OnClickListener clickRefresh = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Refresh is forwarded to the adapter, which decides what reloads.
			mFragmentAdapter.onRefresh();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment manager must exist before initComponentValue, which builds the adapter from
		// it.
		mFragmentManager = getSupportFragmentManager();
		setContentView(R.layout.setting);
		initComponent();
		initComponentValue();
		initEvent();
	}

	@Override
	protected void initComponentValue() {
		mFragmentAdapter = new SettingFragmentAdapter(mFragmentManager);
		mFragmentAdapter.setContext(this);
		tvRefresh = (TextView) findViewById(R.id.tvRefresh);
		tvRefresh.setOnClickListener(clickRefresh);
		
		CompatibleViewPager pager = (CompatibleViewPager) findViewById(R.id.pager);
		pager.setAdapter(mFragmentAdapter);

		TitlePageIndicatorExl indicator = (TitlePageIndicatorExl) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setFooterIndicatorStyle(TitlePageIndicatorExl.IndicatorStyle.Underline);
		indicator.setmHandler(handler);
		// The pager opens on the first tab.
		pager.setCurrentItem(0);
		
	}

	public void onStart() {
		super.onStart();
		mFragmentAdapter.onActivityStart();
	}

	public void onResume() {
		super.onResume();
		mFragmentAdapter.onActivityResume();
		// Runs after the adapter has resumed and passes this activity as the TabUIRefresh to call
		// back.
		AllCommonUtils.tabActivityCheckUserSwitch(this, this);//切换用户
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFragmentAdapter.onActivityDestory();
	}

	@Override
	public void handler_CMD_Suggest() {
		mFragmentAdapter.handler_CMD_Suggest();
		
	}

	/**
	 * Not an override; results routed here go straight to the adapter.
	 */
	public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
		mFragmentAdapter.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	public void handler_CMD_GETAPPINFO() {
		mFragmentAdapter.handler_CMD_GETAPPINFO();
	}

	// 刷新UI标识
	@Override
	public SwitchUserReloadManager.TabIdentifier getTabIdentifier() {
		// Identifies this screen as the TAB_MORE tab for switch-user reloads.
		return SwitchUserReloadManager.TabIdentifier.TAB_MORE;
	}

	@Override
	public void refreshWhenSwitchUser() {

	}

	@Override
	public void loadDataToMemory() {

	}

	@Override
	public void clearOldAccountUI() {
		mFragmentAdapter.clear();
	}

}
