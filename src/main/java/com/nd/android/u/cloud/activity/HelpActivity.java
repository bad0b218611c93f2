/*
 * Help screen with an entry for submitting suggestions and a manual update check. The check runs
 * GetNewVersionProgress, which reports back through myHandler on the UI thread. A message with
 * what 1 means a newer version exists: the new-version label is shown and a process-complete
 * notification with code 3011 is broadcast. On creation, the label's visibility is set from
 * PubFunction.isNewVersion.
 */
package com.nd.android.u.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.helper.GetNewVersionProgress;
import com.nd.android.u.cloud.helper.PubFunction;
import com.nd.android.u.oap.xy.R;

public class HelpActivity extends HeaderActivity {
	private TextView newver_image = null;
	/**
	 * Only what 1 is handled. Any other result from the version check leaves the label as it is.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Has new version.
				newver_image.setVisibility(View.VISIBLE);
				SendBroadcastMsg.getInstance()
						.sendNotifyProcessComplete(3011);
			}
		}
	};

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		 // The layout must be set before initComponent, whose findViewById calls would otherwise
		 // return null.
		 setContentView(R.layout.help);
		 initComponent();
		 initEvent();
		 setActivityTitle(R.string.help);
		 
		 return super._onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		initComponentValue();
	}
	
	@Override
	protected void initComponent() {
		newver_image =(TextView)findViewById(R.id.newver_image);
		super.initComponent();
	}

	
	@Override
	protected void initEvent() {
		super.initEvent();
		// 新版本字样
		if (PubFunction.isNewVersion(OapApplication.getInstance())) {
			newver_image.setVisibility(View.VISIBLE);
		} else {
			newver_image.setVisibility(View.GONE);
		}
		// input suggest

		findViewById(R.id.help_suggestsubitopinion_layout)
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						goTo(SuggestSubitopinionActivity.class);
					}
				});
		findViewById(R.id.help_update_layout).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Get new version
						GetNewVersionProgress myProg = new GetNewVersionProgress(
								HelpActivity.this, myHandler,
								R.string.check_version);
						// Each tap starts a new check. Its result arrives asynchronously in
						// myHandler.
						myProg.Execute();
					}
				});
	}
}
