/*
 * Configures the shared message-list screen for ranking notifications: initAppid fills appid, code
 * and the display name from configuration and resources, and initAdapter gives those same two
 * values to a FlowerRankMessageAdapter, so it needs initAppid to have run first.
 */
package com.nd.android.u.cloud.activity.wbrank;

import com.nd.album.R;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ui.base.BaseAppMessageListActivity;
import com.nd.android.u.cloud.ui.adapter.wbrank.FlowerRankMessageAdapter;

public class FlowerRankMessageActivity extends  BaseAppMessageListActivity
{

	@Override
	protected void initAppid() {
		appid = Configuration.TASKAPPID;
		code = Configuration.PAIHANGCODE;
		name = getResources().getString(R.string.paihang_notify);	
	}

	@Override
	protected void initAdapter() {
		mMessageAdapter = new FlowerRankMessageAdapter(this);	
		((FlowerRankMessageAdapter)mMessageAdapter).setParams(appid, code);
	}
}
