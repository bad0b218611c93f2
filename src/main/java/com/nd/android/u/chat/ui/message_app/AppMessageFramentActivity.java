/*
 * Hosts a MessageListFragment for one app's messages. _onCreate reads APPID and APPCODE from the
 * intent extras, acknowledges that app's messages, sets up the header, and then adds or recovers
 * the fragment. The header's right button clears all data through that fragment.
 */
package com.nd.android.u.chat.ui.message_app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.message.MessageAckHandler;
import com.nd.android.u.chat.ui.message_pub.MessageListFragment;
import com.nd.android.u.cloud.activity.BaseFragmentActivity;

/**
 * 应用消息列表
 *
 */
public class AppMessageFramentActivity extends BaseFragmentActivity {
	
	private static final int CONTENT_CONTAINER_ID = R.id.content_container;
	private MessageListFragment mMessageListFragment;
	private int mAppId;
	private String mAppCode;
	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			Bundle bundle=getIntent().getExtras();			
			// With no extras the activity finishes, and an APPID of 0 returns before any layout is
			// set.
			if(bundle==null){
				this.finish();
			}else {
				mAppId=bundle.getInt("APPID");
				if(mAppId==0){
					return false;
				}
				setContentView(R.layout.chat_pub_num_fragment);
				mAppCode = bundle.getString("APPCODE");
				MessageAckHandler.getInstance().ackAppMsg(mAppId, mAppCode);
				initComponent();
				addFragment(savedInstanceState);
			}			
		}
		// Returns false on every path, including after a full setup.
		return false;
		
	}
	
	@Override
	protected void initComponent() {		
		TextView titleText=(TextView)findViewById(R.id.header_text_title);
		titleText.setText(R.string.trans_title);
		findViewById(R.id.header_btn_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					AppMessageFramentActivity.this.finish();							
			}			
		});
		ImageView mrightImgv=(ImageView)findViewById(R.id.header_btn_right);
		mrightImgv.setImageResource(R.drawable.delete_title_bg);
		mrightImgv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The field is set by addFragment, which runs right after initComponent in
				// _onCreate, so it is filled before any click can arrive.
				mMessageListFragment.deleteAllData();
			}
		});
		mrightImgv.setVisibility(View.VISIBLE);
		
	}
		
	
	private void addFragment( Bundle savedInstanceState ) {
		 // On a fresh start a new fragment is added; after recreation the fragment manager has
		 // already re-added it, so it is only looked up.
		 if ( null == savedInstanceState ) {
			 mMessageListFragment = MessageListFragment.newInstance( mAppId, 3, mAppCode );
			 FragmentManager fm = getSupportFragmentManager() ;
			 FragmentTransaction ft = fm.beginTransaction() ;
			 ft.add(CONTENT_CONTAINER_ID , mMessageListFragment ) ;
			 ft.commit() ;
		 }
		 else {
			 restoreFragment() ;
		 }
		 
	}
	
	private void restoreFragment() {
		FragmentManager fm = getSupportFragmentManager() ;
		FragmentTransaction ft = fm.beginTransaction() ;	 
		// Looks up the fragment restored into the container; if none is found, a new instance is
		// made but not added to any transaction.
		mMessageListFragment = (MessageListFragment) fm.findFragmentById( CONTENT_CONTAINER_ID ) ;
		if( null == mMessageListFragment )
			mMessageListFragment = MessageListFragment.newInstance( mAppId, 3, mAppCode);
		 
		ft.commit() ;
	}
	
	 
   
	
}
