/*
 * Hosts the contacts screen: a pager of three contact fragments with a title indicator, and header
 * buttons whose visibility and targets depend on the current tab. The handler, given to the
 * indicator, receives messages whose what is a tab index; it stores that index in mCurrentTabId,
 * passes it to the adapter and reshapes the header, and onClick reads the same field to pick which
 * search or create screen to open. Command callbacks from the base receiver activity refresh
 * particular pages, and String events from EventBus report unit sync results. onStart closes the
 * screen when no current user is set.
 */
package com.nd.android.u.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.activity.BaseReceiverFragmentActivity;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.adapter.ContactFragmentAdapter;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.LogData;
import com.nd.android.u.utils.ToastUtils;
import com.nd.android.u.widget.CompatibleViewPager;
import com.viewpagerindicator.TitlePageIndicatorExl;

import de.greenrobot.event.EventBus;

public class MainActivity extends BaseReceiverFragmentActivity implements View.OnClickListener
{
	/**
	 * Tab indices, used both as pager positions for adapter refreshes and as msg.what values in
	 * the handler.
	 */
	public final static int FIRST_VIEW			= 0;
	public final static int SECOND_VIEW			= 1;
	public final static int THIRD_VIEW			= 2;	
	
	/**
	 * Static and reassigned in every onCreate, so it holds the manager of the most recently
	 * created instance.
	 */
	public static FragmentManager fm;

	private ContactFragmentAdapter adapter;
	
	private ImageView mLeftBtn;
	private ImageView mAddBtn;
	private ImageView mWallBtn;
	private ImageView mSearchBtn;
	private TextView mTitleText;
	
	/**
	 * Starts at 0, the first tab, until the handler reports a tab change.
	 */
	private int mCurrentTabId;
	
	/**
	 * False only for the PRODUCT_5IUP product; controls the photo wall button on the first two
	 * tabs.
	 */
	private boolean isShowPhotoWall = true;
	
	@Override
	public final void handler_CMD_x20005() {
		super.handler_CMD_x20005();		
	}

	@Override
	public final void handler_CMD_31() {		
		// Refreshes whichever tab is currently shown.
		adapter.refresh(mCurrentTabId);
	}

	@Override
	public final void handler_CMD_x20000() {
		adapter.refresh(FIRST_VIEW);
	}

	@Override
	public final void handler_CMD_x20003() {
		adapter.refresh(FIRST_VIEW);
	}
	
	@Override
	public final void handler_CMD_x20004() {
		adapter.refresh(THIRD_VIEW);
	}
	
	@Override
	public final void handler_CMD_RemoveGroup(Bundle bundle){
		super.handler_CMD_RemoveGroup(bundle);
		// The group list is refreshed after the base class has handled the removal.
		adapter.refreshGroupList();
	}
	
	@Override
	public final void handler_CMD_89() {
		adapter.refresh(FIRST_VIEW);
	}
	
	public final void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED()
	{
		adapter.refreshGroupList();
	}
	
	/** Called when the activity is first created. */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_contact);

		// Must be set before initComponent, which builds the pager adapter from it.
		fm = getSupportFragmentManager();
		
		// Must run before initComponent, which reads isShowPhotoWall to show or hide the wall
		// button.
		if(Configuration.PRODUCT==ProductTypeDef.Product.PRODUCT_5IUP)
			isShowPhotoWall=false;

		initComponent();
		initEvent();
		// Routes String events to onEventMainThread; unregistered with the same type in onDestroy.
		EventBus.getDefault().register(this, String.class);
	}

	@Override
	protected final void initComponent() {
		mLeftBtn = (ImageView) findViewById(R.id.main_header_btn_left);
		// INVISIBLE rather than GONE, so the button still takes its place in the header layout.
		mLeftBtn.setVisibility(View.INVISIBLE);
		mAddBtn = (ImageView) findViewById(R.id.main_header_btn_add);
		mAddBtn.setVisibility(View.GONE);
		mWallBtn = (ImageView) findViewById(R.id.main_header_wall);
		
		if(isShowPhotoWall)
			mWallBtn.setVisibility(View.VISIBLE);
		else
			mWallBtn.setVisibility(View.GONE);
		
		mSearchBtn = (ImageView) findViewById(R.id.main_header_btn_search);
		mTitleText = (TextView) findViewById(R.id.main_header_text_title);

		adapter = new ContactFragmentAdapter(fm);
		
		CompatibleViewPager pager = (CompatibleViewPager)findViewById(R.id.pager);
	    pager.setAdapter(adapter);
	    
	    TitlePageIndicatorExl indicator = (TitlePageIndicatorExl)findViewById(R.id.indicator);
	    indicator.showNew();
	    indicator.setViewPager(pager);	    	          
	    indicator.setFooterIndicatorStyle(TitlePageIndicatorExl.IndicatorStyle.Underline);    
	    // Connects the indicator to the handler below, through which tab changes arrive.
	    indicator.setmHandler(handler);
	    
	    RelativeLayout.LayoutParams indicatorParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    indicatorParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	}
	
	@Override
	protected final void initEvent() {
		mAddBtn.setOnClickListener(this);
		mWallBtn.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
	}		

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this, String.class);
	}

	@Override
	protected final void onStart() {		
		super.onStart();
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null
				&& ApplicationVariable.INSTANCE.getCurrentUser() != null) {
			if (ApplicationVariable.INSTANCE.getCurrentUser() != null) {
				mTitleText.setText(R.string.tab_contacts);
			}
		}else{
			// With no current user or user info the screen closes instead of showing contacts.
			this.finish();
		}		
	}

	protected final void goToActivity(Class<?> cls){
		Intent intent = new Intent(this, cls);
    	startActivity(intent);
	}

	@Override
	public final void onClick(View v) {		
		if (v.getId() == R.id.main_header_btn_add) {
			// Opens user search on the first tab and group creation on the third; the second tab
			// does nothing.
			if (mCurrentTabId == FIRST_VIEW) {
				goToActivity(SearchUserActivity.class);
			}else if(mCurrentTabId == THIRD_VIEW){
				goToActivity(CreateGroupActivity.class);
			}	
		}else if (v.getId() == R.id.main_header_btn_left) {
			finish();
    	}else if (v.getId() == R.id.main_header_btn_search) {
    		if (mCurrentTabId == FIRST_VIEW) {
    			goToActivity(SearchMyFriendActivity.class);
			}else if(mCurrentTabId == SECOND_VIEW){
				goToActivity(SearchUnitMemberActivity.class);
			}else if(mCurrentTabId == THIRD_VIEW){
				// On the third tab the search target depends on the product build.
				if(Configuration.PRODUCT==ProductTypeDef.Product.PRODUCT_5IUP)
					goToActivity(SearchGroupActivity.class);
				else
					goToActivity(SearchLocalGroupActivity.class);					
			}					
		}else if(v.getId() == R.id.main_header_wall){			
			goToActivity(PhotoWallActivity.class);
		}
	}
		
	@Override
	public final void onResume() {
		super.onResume();
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
			if (ApplicationVariable.INSTANCE.getCurrentUser() == null) {				
			}
		}
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {			
			// Stored before the switch so later clicks in onClick act on the new tab.
			mCurrentTabId = msg.what;
			adapter.setmCurrentTabId(mCurrentTabId);
			
			switch (msg.what)
	        {
				case FIRST_VIEW:
					mAddBtn.setVisibility(View.GONE);
					if(isShowPhotoWall)
						mWallBtn.setVisibility(View.VISIBLE);
					else
						mWallBtn.setVisibility(View.GONE);
					mSearchBtn.setVisibility(View.VISIBLE);
					break;
				case SECOND_VIEW:  // UI 9 组数据展示换血时间
					// IM7 and IM8 both get the same timestamp when the second tab is shown.
					LogData.IM7=System.currentTimeMillis();
					LogData.IM8=LogData.IM7;
					mAddBtn.setVisibility(View.GONE);
					if(isShowPhotoWall)
						mWallBtn.setVisibility(View.VISIBLE);
					else
						mWallBtn.setVisibility(View.GONE);
					mSearchBtn.setVisibility(View.VISIBLE);
					break;
				case THIRD_VIEW: //群组页 UI 9 数据展示时间
					Log.d("TIMECOST", "IM 场景9：登录后，切换到群组页面（群组个数与qq相当量级）-Time:"+System.currentTimeMillis());
					mWallBtn.setVisibility(View.GONE);
					mAddBtn.setVisibility(View.VISIBLE);
					mSearchBtn.setVisibility(View.VISIBLE);
					mAddBtn.setImageResource(R.drawable.bt_add_bg);
					break;
				// Index 3 has no named constant; it hides every header button.
				case 3:
					mAddBtn.setVisibility(View.GONE);
					mWallBtn.setVisibility(View.GONE);
					mSearchBtn.setVisibility(View.GONE);
					break;		
				default:
					break;
	        }
		}		
	};		
	
	public void onEventMainThread(String  info) {	
		// Null or empty strings are ignored; only the two sync messages below have any effect.
		if(!TextUtils.isEmpty(info)){
			if(info.equals("SYNC_UNIT_SUCCESS")){
				// A finished unit sync ends the unit tab's loading state and also reloads the
				// group tab.
				adapter.notifyFinish(SECOND_VIEW);
				adapter.refresh(THIRD_VIEW);
			}else if(info.equals("SYNC_UNIT_FAIL")){
				adapter.notifyError(SECOND_VIEW);
				ToastUtils.display(MainActivity.this, R.string.sync_unitdata_fail);
			}
		}
	}
}
