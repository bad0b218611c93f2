/*
 * Reuses the XYTweetListActivity screen but, once the parent's onCreate has run, hides mTestBtn
 * and removes its click listener.
 */
package com.nd.android.u.weibo.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.ixvatra.activity.XYTweetListActivity;

public class JMTweetListActivity extends XYTweetListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTestBtn.setVisibility(View.GONE);
		mTestBtn.setOnClickListener(null);
	}
	
}
