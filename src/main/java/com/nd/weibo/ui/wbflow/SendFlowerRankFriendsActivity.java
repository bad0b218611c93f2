/*
 * Shows a single flowers-received ranking page for one user on its own screen. The user comes from
 * the "uid" extra, or is the logged-in user when the extra is missing or 0. The ranking view is
 * built in initComponent, and its data is loaded only at the end of initData, after the header
 * title is set. The title uses the user's name when a local user record is found, and the numeric
 * id otherwise.
 */
package com.nd.weibo.ui.wbflow;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.ui.BaseActivity;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.weiboInterfaceImpl.WeiboCallOtherModel;
import com.nd.weibo.R;

public class SendFlowerRankFriendsActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mRlHeader;

	private Button mBtnHeaderLeft;
	private RelativeLayout mRlContent;

	private TextView mTvHeaderTitle;

	private SendFlowerToMeView mSendFlowerToMeView;

	private long mUid = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mUid = this.getIntent().getLongExtra("uid", 0);
        if( mUid == 0) {
			mUid = ApplicationVariable.INSTANCE.getOapUid();
		}
		setContentView(R.layout.wbflow_top_rank_send_flower_to_me_view);

		initComponent();
		initEvent();
		initData();
	}

	@Override
	protected void initComponent() {
		mRlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
		mRlHeader.setVisibility(View.VISIBLE);

		mBtnHeaderLeft = (Button) findViewById(R.id.btnHeaderLeft);

		mRlContent = (RelativeLayout) findViewById(R.id.rlContent);
		mRlContent.setVisibility(View.VISIBLE);

		mTvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The view gets no parent handler, and initView is never called on it. It stays in its
		// default by-sum mode, and initData builds that child ranking the first time it runs.
		mSendFlowerToMeView = new SendFlowerToMeView(this,dm.widthPixels, null);
		mSendFlowerToMeView.setUid(mUid);
		mRlContent.addView(mSendFlowerToMeView);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mBtnHeaderLeft.setOnClickListener(this);
	}
	
	private void initData(){
		OapUser oapUser = WeiboCallOtherModel.getLocalOapUser(mUid);
		// The title is formatted first with the numeric id and replaced when the local lookup
		// finds the user.
		String headerTitle = String.format(getResources().getString(R.string.flowers_whos_contribution_list), mUid);
		if(oapUser != null)
			headerTitle = String.format(getResources().getString(R.string.flowers_whos_contribution_list), oapUser.getUserName());
		mTvHeaderTitle.setText(headerTitle);
		
		mSendFlowerToMeView.initData();
	}
	
	@Override
	public void onClick(View v) {
		// The back button is the only view with this listener, so every click here closes the
		// screen.
		finish();
	}
	@Override
	protected void onDestroy(){
		if(mSendFlowerToMeView != null){
			mSendFlowerToMeView.onDestroy();
		}
		super.onDestroy();
	}

}
