package com.nd.android.u.cloud.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.http.HttpAuthException;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.common.http.ResponseException;
import com.nd.android.concurrent.NdAbstractTask;
import com.nd.android.concurrent.NdExecutors;
import com.nd.android.u.chat.Observer.IMessageObserver;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.chat.ui.recent_contact.RecentContactListFragment;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecordActivity;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.cloud.DataUpdateManager;
import com.nd.android.u.cloud.LoginManager;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.business.backgroundRable.UpdateFlowerMsgRable;
import com.nd.android.u.cloud.business.backgroundRable.UpdateFollowingListRable;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.cloud.view.widge.FloatView;
import com.nd.android.u.contact.activity.PhotoWallActivity;
import com.nd.android.u.contact.business.backgroundRable.InitFrienddataRable;
import com.nd.android.u.contact.business.backgroundRable.InitGroupDataRable;
import com.nd.android.u.contact.business.backgroundRable.ObtainAppRable;
import com.nd.android.u.contact.business.backgroundRable.ObtainGroupRable;
import com.nd.android.u.contact.business.backgroundRable.ObtainUnitRable;
import com.nd.android.u.contact.business.backgroundRable.UpdateBirthdayRemindRable;
import com.nd.android.u.contact.business.backgroundRable.UpdateBlackListRable;
import com.nd.android.u.contact.dao.UserInfoDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.tast.com.AjaxCom;
import com.nd.android.u.tast.experience.activity.DateWidgetActivity;
import com.nd.android.u.utils.JSONObjecthelper;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;
import com.nd.android.u.weibo.ui.activity.JMTweetListActivity;
import com.nd.rj.common.incrementalupdates.UpgradeManager;
import com.nd.rj.common.login.jobnumber.JobNumberLoginManager;
import com.nd.weibo.GlobalSetting;
import com.ixvatra.activity.XYTweetListActivity;
import com.ixvatra.activity.XYTweetProfileMyActivity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MainFrameActivty extends MainReceiveFragmentActivity
{
	public final static int CHATTAB = 0;
	public final static int CONTACTSTAB = 1;
	public final static int FRIENDCIRCLETAB = 2;
	public final static int WALLAB = 3;
	public final static int SETTAB = 4;
	
	private static final String CURRENTTAB="xyConfig";
	private static final int SIGN_CODE = 1000;
	protected static final String TAG = "MainFrameActivty";

	// 选中状态的颜色
	protected static final int press_color = Color.rgb(0x6F, 0xBE, 0x87);
	// 正常状态的颜色
	protected static final int normal_color = Color.rgb(0xBB, 0xBB, 0xBB);
	// 中部的父容器
	protected LinearLayout container;

	// 底部设置按钮的文字
	protected TextView setText;
	
	// 底部设置按钮有新版本的提示图标
	protected ImageView setNewImg;
	
	// 底部设置按钮的图片
	protected ImageView setImg;
	
	// 底部设置按钮的图片布局
	protected RelativeLayout setLayout;

	// 底部聊天按钮的文字
	protected TextView chatText;
	
	// 底部聊天按钮的图标
	protected ImageView chatImg;
	
	// 底部聊天按钮的图标布局
	protected RelativeLayout chatLayout;

	//底部朋友圈按钮
	protected ImageView friendscircleImg;
	
	protected TextView  friendcircleText;
	
	protected RelativeLayout  friendscircleLayout;
	
	// 底部心情按钮的文字
	protected TextView contactsText;
	
	// 底部心情按钮的图标
	protected ImageView contactsImg;
	
	// 底部心情按钮的图标布局
	protected RelativeLayout contactsLayout;

	// 底部照片墙按钮的文字
	protected TextView wallText;
	
	// 底部照片墙按钮的图标
	protected ImageView wallImg;
	
	// 底部照片墙按钮的图标布局
	protected RelativeLayout wallLayout;
	

	// 显示消息数量的提示
	protected TextView countMsgText;
	
	// 当前选中的tab
	protected int currentTab = FRIENDCIRCLETAB;
	protected long preTime = 0;
	
	// 底部布局
	private LinearLayout bottomLayout;
	private Intent mIntentService;
	//判断是否需要切换刷新朋友圈tab
	private boolean mFriendCycleTabNeddRefresh = false;

	 
	
	/**
	 * 右上角漂浮起 初始化定义
	 */

	private WindowManager windowManager =null;
	private  WindowManager.LayoutParams windowManagerParams=null;
	private FloatView floatView=null;

	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 3)
			{
				if (DataUpdateManager.getInstance().isNotInOneDay("sign_in_one_day", ApplicationVariable.INSTANCE.getCurrentUser().getUid()))
				{
					CheckAndShowFlowView();
				} else
				{
					toHiddenfloatView();
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_frame);
		
		JobNumberLoginManager.INSTANCE.setLoginResultCallback(null);
		
		EventBus.getDefault().register(this, String.class);
		LocalBroadcastManager.getInstance(this).registerReceiver(hasNewWeibo, new IntentFilter("wb_unread_msg"));

		initComponent();
		initEvent();
		
		//确定初始选中的tab
		if (savedInstanceState == null)
		{
			Bundle bundle = this.getIntent().getExtras();
			
			if (isFirstLogin()) {
				currentTab = CONTACTSTAB;
			} else {
				if (bundle != null && bundle.containsKey("id")) {
					currentTab = bundle.getInt("id");
				} else {
					SharedPreferences settings =getSharedPreferences(CURRENTTAB, MODE_PRIVATE);
					currentTab = settings.getInt(CURRENTTAB,FRIENDCIRCLETAB);
				}
			}
		}else{
			currentTab = savedInstanceState.getInt("id");
		}
		
		switchActivity(currentTab,false);
		
		//浮动图标
        AddFloatView();
		
	    loadData();
	    // 自动检查新版本，结果由notify_check_upgrade_result通知
	    Utils.checkUpdate(this, UpgradeManager.CheckUpgradeType.AUTO_CHECK);
	}
	public boolean isFirstLogin(){
		boolean result = false;
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo()==null)
		{
			return result;
		}
		result = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean(ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUid()+"-Login", true);

		if (result) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
			SharedPreferences.Editor editor = settings.edit(); 
			editor.putBoolean(ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUid()+"-Login",false); 
			editor.commit(); 
		}
		return result;
	}
	public boolean goToWhatsnewActivity(){
		String guide_no="1";
		boolean result = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean(ApplicationVariable.INSTANCE.getCurrentUserInfo().getUapUid()+guide_no, true);
		if (result) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
			SharedPreferences.Editor editor = settings.edit(); 
			editor.putBoolean(ApplicationVariable.INSTANCE.getCurrentUserInfo().getUapUid()+guide_no, false); 
			editor.commit(); 
		}
		return result;
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		JobNumberLoginManager.INSTANCE.setLoginResultCallback(null);
		Bundle bundle = intent.getExtras();
		if(bundle!=null&&bundle.containsKey("id"))
		{
			currentTab = bundle.getInt("id");
		}else{
			currentTab = CHATTAB;
		}
		switchActivity(currentTab,true);
		super.onNewIntent(intent);
	}

	
	@Override
	protected void initComponent()
	{
		container = (LinearLayout) this.findViewById(R.id.main_frame_layout);

		setNewImg = (ImageView) this.findViewById(R.id.bt_main_foot_img_appbox_message);
		chatImg = (ImageView) this.findViewById(R.id.main_foot_img_chat);
		friendscircleImg = (ImageView) this.findViewById(R.id.main_foot_img_friendcircle);
		contactsImg = (ImageView) this.findViewById(R.id.main_foot_img_contacts);
		wallImg = (ImageView) this.findViewById(R.id.main_foot_img_wall);
		setImg = (ImageView) this.findViewById(R.id.main_foot_img_set);
		
		chatLayout = (RelativeLayout) this.findViewById(R.id.main_foot_layout_chat);
		friendscircleLayout = (RelativeLayout) this
				.findViewById(R.id.main_foot_layout_friendcircle);
		setLayout = (RelativeLayout) this.findViewById(R.id.main_foot_layout_set);
		wallLayout = (RelativeLayout) this.findViewById(R.id.main_foot_layout_wall);
		contactsLayout = (RelativeLayout) this.findViewById(R.id.main_foot_layout_contacts);

		chatText = (TextView) this.findViewById(R.id.main_foot_text_chat);
		friendcircleText = (TextView) this.findViewById(R.id.main_foot_text_friendcircle);
		setText = (TextView) this.findViewById(R.id.main_foot_text_set);
		contactsText = (TextView) this.findViewById(R.id.main_foot_text_contacts);
		wallText = (TextView) this.findViewById(R.id.main_foot_text_wall);
		
		countMsgText = (TextView) this.findViewById(R.id.main_foot_chat_count_msg);
		bottomLayout = (LinearLayout) this.findViewById(R.id.main_foot_layout);
		
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		initData();
		
	}

	/**
	 * 初始化应用中相关数据
	 */
	private void initData()
	{	
		NdExecutors.getBackgroundThreadPool().execute(new InitFrienddataRable());
		NdExecutors.getBackgroundThreadPool().execute(new InitGroupDataRable());
		if(ApplicationVariable.INSTANCE.getCurrentUser().getIsgetall()!=0){
			NdExecutors.getBackgroundThreadPool().execute(new getExtensionUserInfoTask());
		}
		
		//更新过时的数据
		//黑名单
		if( DataUpdateManager.getInstance().isNeedUpdate("weibo_blacklist_update")){
			NdExecutors.getBackgroundThreadPool().execute(new UpdateBlackListRable());
			DataUpdateManager.getInstance().save("weibo_blacklist_update", System.currentTimeMillis());
			
		}
		//关注列表
		if( DataUpdateManager.getInstance().isNeedUpdate("weibo_followlist_update")){
			NdExecutors.getBackgroundThreadPool().execute(new UpdateFollowingListRable());
			DataUpdateManager.getInstance().save("weibo_followlist_update", System.currentTimeMillis());
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData()
	{
		if(DataUpdateManager.getInstance().isNeedUpdate("unit_update")&&(SysParam.getInstance().getObtainUnitContact()!=SysParam.WAIT_GET)){
			NdExecutors.getBackgroundThreadPool().execute(new ObtainUnitRable(false, ApplicationVariable.INSTANCE.getCurrentUser().getUid()));
		}
		if(DataUpdateManager.getInstance().isNeedUpdate("group_update")){
			NdExecutors.getBackgroundThreadPool().execute(new ObtainGroupRable());
		}		
		
		if(DataUpdateManager.getInstance().isNeedUpdate("app_update"))
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					ObtainAppRable app = new ObtainAppRable(false, ApplicationVariable.INSTANCE.getCurrentUser().getUid());
					app.run();
				}
			}).start();
		}
		//获取新的鲜花
		if( DataUpdateManager.getInstance().isNeedUpdate("flower_msg_update")){
			NdExecutors.getBackgroundThreadPool().execute(new UpdateFlowerMsgRable());
		}
		NdExecutors.getBackgroundThreadPool().execute(new UpdateBirthdayRemindRable());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
		{
			if (backCount == 1 && currentTime != 0&&(System.currentTimeMillis()-currentTime<2000)){
				backCount=0;
				finish();
			}else{
				currentTime = System.currentTimeMillis();
				ToastUtils.display(MainFrameActivty.this,"再按一次将退出");
				backCount=1;
			}
			return false;
		}
		else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
		{
			return true;
		}

		return container.getChildAt(0).dispatchKeyEvent(event);
	}
	int backCount=0;
	long currentTime = 0;

	public void switchActivity(int id,boolean notClickAgain)
	{
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if ( imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
		{
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		 
		
		int OldCurrentTab = currentTab;
		currentTab = id;
		container.removeAllViews();
		Intent intent = null;
		String activityName = null;
		BindUser bUser = ApplicationVariable.INSTANCE.getCurrentUser();
		if (bUser != null) {
			GlobalSetting.defaultGroupName = bUser.getUnitname();			
		} else {
			GlobalSetting.defaultGroupName = "";
		}
		switch (id)
		{
			case CHATTAB:
				intent = new Intent(this, RecentContactRecordActivity.class);
				if (OldCurrentTab == CHATTAB&&!notClickAgain) {
					intent.putExtra("click_flag", 1);
				}
				activityName = "RecentContactRecordActivity";
				break;
			case CONTACTSTAB:
				intent = new Intent(this, XYTweetProfileMyActivity.class);
				activityName = "TweetProfileMyActivity";
				break;
			case FRIENDCIRCLETAB:
				Log.d("TIMECOST", "WEIBO 场景2：查看朋友圈（现实的微博信息量）-Time:" + System.currentTimeMillis());
				intent = new Intent(this, JMTweetListActivity.class);
				if(mFriendCycleTabNeddRefresh)
				{
					intent.putExtra("refresh", true);
				}
				mFriendCycleTabNeddRefresh = false;
				activityName = "IxvatraTweetListActivity";
				break;
			case WALLAB:
				intent = new Intent(this, PhotoWallActivity.class);
				activityName = "PhotoWallActivity";
				break;
			case SETTAB:
				Log.d("TIMECOST", "ERP 场景8：登录后，设置页面加载-Time:" + System.currentTimeMillis());
				intent = new Intent(this,SettingActivity.class);
				activityName = "SettingActivity";
				break;
		}
		if (intent != null)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window subActivity = getLocalManager().startActivity(activityName, intent);
			container.addView(subActivity.getDecorView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			resetLinear();
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 if (requestCode == SIGN_CODE) {
			 if (resultCode == 2) {
				 toHiddenfloatView();
			 }
		 }else{
			 		Activity activity = getLocalManager().getCurrentActivity();
					if (activity instanceof SettingActivity)
					{
						((SettingActivity) activity).myOnActivityResult(requestCode, resultCode,data);
					}
		 }
	}

	
	/**
	 * 复原所有linear
	 */
	private void resetLinear()
	{
		setImg.setBackgroundResource(R.drawable.main_set_bg);
		chatImg.setBackgroundResource(R.drawable.main_chat_bg);
		friendscircleImg.setBackgroundResource(R.drawable.main_friendcircle_bg);
		contactsImg.setBackgroundResource(R.drawable.main_contacts_bg);
		wallImg.setBackgroundResource(R.drawable.main_wall_bg);
		chatLayout.setBackgroundResource(com.nd.album.R.drawable.main_bottom_layout_bg_normal);
		friendscircleLayout.setBackgroundResource(com.nd.album.R.drawable.main_bottom_layout_bg_normal);
		setLayout.setBackgroundResource(com.nd.album.R.drawable.main_bottom_layout_bg_normal);
		contactsLayout.setBackgroundResource(com.nd.album.R.drawable.main_bottom_layout_bg_normal);
		wallLayout.setBackgroundResource(com.nd.album.R.drawable.main_bottom_layout_bg_normal);
		chatText.setTextColor(normal_color);
		friendcircleText.setTextColor(normal_color);
		setText.setTextColor(normal_color);
		contactsText.setTextColor(normal_color);
		wallText.setTextColor(normal_color);
		

		switch (currentTab)
		{
			case CHATTAB:
				chatLayout.setBackgroundResource(com.nd.album.R.drawable.main_bottom_layout_bg_over);
				chatImg.setBackgroundResource(R.drawable.main_chat_over);
				chatText.setTextColor(press_color);
				break;
			case CONTACTSTAB:
				contactsLayout.setBackgroundResource(com.nd.album.R.drawable.main_bottom_layout_bg_over);
				contactsImg.setBackgroundResource(R.drawable.main_contacts_over);
				contactsText.setTextColor(press_color);
				break;
			case FRIENDCIRCLETAB:
				friendscircleLayout.setBackgroundResource(com.nd.album.R.drawable.main_bottom_layout_bg_over);
				friendscircleImg.setBackgroundResource(R.drawable.main_friendcircle_over);
				friendcircleText.setTextColor(press_color);
				break;
			case WALLAB:
				wallLayout.setBackgroundResource(com.nd.album.R.drawable.main_bottom_layout_bg_over);
				wallImg.setBackgroundResource(R.drawable.main_wall_over);
				wallText.setTextColor(press_color);
				break;
			case SETTAB:
				setLayout.setBackgroundResource(com.nd.album.R.drawable.main_bottom_layout_bg_over);
				setImg.setBackgroundResource(R.drawable.main_set_over);
				setText.setTextColor(press_color);				
				break;
		}
	}

	@Override
	protected void initComponentValue()
	{
		resetLinear();
		showMsgCount();
	}

	@Override
	protected void initEvent()
	{
		chatImg.setOnClickListener(footOnClickListener);
		chatLayout.setOnClickListener(footOnClickListener);
		friendscircleImg.setOnClickListener(footOnClickListener);
		friendscircleLayout.setOnClickListener(footOnClickListener);
		setImg.setOnClickListener(footOnClickListener);
		setLayout.setOnClickListener(footOnClickListener);
		contactsImg.setOnClickListener(footOnClickListener);
		contactsLayout.setOnClickListener(footOnClickListener);
		wallImg.setOnClickListener(footOnClickListener);
		wallLayout.setOnClickListener(footOnClickListener);
	}

	private View.OnClickListener footOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.main_foot_img_set:
				case R.id.main_foot_layout_set:
					if (currentTab != SETTAB)
					{
						switchActivity(SETTAB,false);
					}
					break;
				case R.id.main_foot_layout_chat:
				case R.id.main_foot_img_chat:
					Log.d("TIMECOST", "IM 场景5: 登录后，聊天页面加载（xx条聊天消息，与qq相当的量级）-Time:" + System.currentTimeMillis());
					switchActivity(CHATTAB,false);
					break;
				case R.id.main_foot_layout_friendcircle:
				case R.id.main_foot_img_friendcircle:
					if(currentTab == FRIENDCIRCLETAB)
					{
						mFriendCycleTabNeddRefresh = true;
					}
					switchActivity(FRIENDCIRCLETAB,false);
					break;
				case R.id.main_foot_img_contacts:
				case R.id.main_foot_layout_contacts:
					if (currentTab != CONTACTSTAB)
					{
						Log.d("TIMECOST", "IM 场景6：登录后，切换到通讯录好友页面-Time:" + System.currentTimeMillis());
						switchActivity(CONTACTSTAB,false);
					}
					break;
				case R.id.main_foot_layout_wall:
				case R.id.main_foot_img_wall:
					switchActivity(WALLAB,false);
					break;
			}
		}
	};
	
	public void showMsgCount(){
		// 显示最新消息数
		int count = RecentContactRecords.INSTANCE.getAllUnreadMsgCount();
		
		
		if (count > 0)
		{
			if (count > 99)
			{
				countMsgText.setText("99+");
			} else
			{
				countMsgText.setText(count + "");
			}
			countMsgText.setVisibility(View.VISIBLE);
		} else
		{
			countMsgText.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy()
	{
		EventBus.getDefault().unregister(this, String.class);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(hasNewWeibo);
		
		SharedPreferences settings =getSharedPreferences(CURRENTTAB, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(CURRENTTAB, currentTab);
		editor.commit();
				
		if (mIntentService != null)
		{
			stopService(mIntentService);
		}
		if(windowManager != null){
			windowManager.removeView(floatView);
		}
		super.onDestroy();
	}
	
	public void hideBottomLayout()
	{
		if(bottomLayout != null)
		{
			bottomLayout.setVisibility(View.GONE);
		}
	}
	
	public void showBottomLayout()
	{
		if(bottomLayout != null)
		{
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void showNewVersionTip(){ 
		boolean isNewVersion = UpgradeManager.hasNewVersion();
		if (isNewVersion) {
			setNewImg.setVisibility(View.VISIBLE);
		}else{
			setNewImg.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume()
	{
        MessageDispatcher.getInstance().registMessageObserver(mMsgObserver);
		super.onResume();
		this.floatView.setVisibility(floatViewStatus);
		if (DataUpdateManager.getInstance().isNotInOneDay("sign_in_one_day",ApplicationVariable.INSTANCE.getCurrentUser().getUid())) 
		{
			CheckAndShowFlowView();
		}else 
		{
			toHiddenfloatView();
		}
		showMsgCount();
		showNewVersionTip();
		XYTweetListActivity.loadUnread(this);
	}
	
	@Override
	public void onPause()
	{
        MessageDispatcher.getInstance().unregistMessageObserver(mMsgObserver);
	    super.onPause();
	    floatViewStatus = floatView.getVisibility();
	    if (floatViewStatus == View.VISIBLE && floatView != null) {
         	this.floatView.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("id",currentTab);
		super.onSaveInstanceState(outState);
	}
	private int floatViewStatus;
	private BroadcastReceiver hasNewWeibo = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	boolean hasNewWeibo = intent.getBooleanExtra("flag", false);
        	if(hasNewWeibo)
        		findViewById(R.id.main_foot_friendcircle).setVisibility(View.VISIBLE);
        	else
        	    findViewById(R.id.main_foot_friendcircle).setVisibility(View.GONE);
        }
    };
	  
    private IMessageObserver mMsgObserver = new IMessageObserver()
    {
        
        @Override
        public void onReceiveMessage(final ImsMessage message)
        {
            // 通知刷新未读消息数
            EventBus.getDefault().post("unread_count_changed");
        }
         
        
        @Override
        public void onOtherMessageNotify(final BaseCommonStruct msgNotify)
        {
            
        }
        
        
        @Override
        public void onMessageStateChanged(final String GenerateId, final int SendState)
        {
        }
        
        
        @Override
        public void onMessageProgressChanged(final String GenerateId, final long sentBytes, final long allBytes)
        {
           
        }
    };
    
	private View.OnClickListener onclick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch(v.getId()){
				case 1:
					Intent intent = new Intent(); 
					intent.setClass(MainFrameActivty.this,DateWidgetActivity.class);
					startActivityForResult(intent, SIGN_CODE);
					break;
	
			}
		}
	};
	
	protected void CheckAndShowFlowView(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				AjaxCom ac = new AjaxCom();
				JSONObject jsObj = null;
				int status =-1;
				try{
					jsObj = ac.getTodayStatus();
				}catch(HttpAuthException e){
					  e.printStackTrace();
				}catch(ResponseException e){
						e.printStackTrace();
				}catch(HttpServerException e){
				  		e.printStackTrace();
				}catch(HttpException e){
				  		e.printStackTrace();
				}
				if (jsObj !=null && jsObj.has("status")) {
					status = JSONObjecthelper.getInt(jsObj, "status");
				}
				final int signed =status ;
				MainFrameActivty.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (signed == 0) {
							 if (floatView != null && floatView.getVisibility() != View.VISIBLE) {
								 floatView.setVisibility(View.VISIBLE);
							 }
						}else {
							
							if (floatView!=null) {	
								floatView.setVisibility(View.GONE);
							}
							if (signed == 1) {
								SimpleDateFormat  sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
								 Date curDate = new Date(System.currentTimeMillis());//获取当前时间
								 String str = sDateFormat.format( curDate ); 
								 DataUpdateManager.getInstance().save("sign_in_one_day", str);
							}
						}
					  
					}
				});
			}
		}).start() ;
	}
	public void AddFloatView(){
        windowManager=(WindowManager)getSystemService(WINDOW_SERVICE);
        windowManagerParams = new WindowManager.LayoutParams();
        windowManagerParams.type=LayoutParams.TYPE_APPLICATION_STARTING; //设置window type
        windowManagerParams.format=PixelFormat.RGBA_8888;
        windowManagerParams.flags=LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_NOT_TOUCH_MODAL; //设置Window flag

        windowManagerParams.gravity=Gravity.LEFT | Gravity.TOP;   //以屏幕左上角为原点
        
        //获取分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if(dm.widthPixels>0&&dm.heightPixels>0){
        	windowManagerParams.x=dm.widthPixels;
        	windowManagerParams.y=dm.heightPixels/2;
        }else{
        	windowManagerParams.x=0;
        	windowManagerParams.y=0;
        }
        
        windowManagerParams.width = LayoutParams.WRAP_CONTENT;  //设置悬浮窗口长宽数据
        windowManagerParams.height =LayoutParams.WRAP_CONTENT;
        floatView = new FloatView(this,windowManagerParams);
        floatView.setId(1);
        floatView.setOnClickListener(this.onclick);
        floatView.setImageResource(R.drawable.float_sign);
        toHiddenfloatView();
        windowManager.addView(floatView, windowManagerParams);
	}
	
	public void toHiddenfloatView() {
		if (floatView != null) {
			floatView.setVisibility(View.GONE);
		}
	}

	public void onEventMainThread(String eventbusTag) {
		if (!TextUtils.isEmpty(eventbusTag)) {
			if (eventbusTag.equals("unread_count_changed")) {
				showMsgCount();
			}
			else if (eventbusTag.equals("notify_check_upgrade_result")) {
				showNewVersionTip();
				
			}
		}
	}
	
	@Override
	 public boolean dispatchTouchEvent(final MotionEvent ev) {
	        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	        	if (!TextUtils.isEmpty(RecentContactListFragment.HAS_DEL_BTN_ITEM_ID)) {
	            	container.postDelayed(new Runnable(){

	    				@Override
	    				public void run() {
	    					if (!TextUtils.isEmpty(RecentContactListFragment.HAS_DEL_BTN_ITEM_ID)) {
		    					RecentContactListFragment.HAS_DEL_BTN_ITEM_ID = "";
		    					EventBus.getDefault().post("update_recent_contact_list_adapter");
	    					}
	    				}},100);
				}
	            
	        }
	        
	        return super.dispatchTouchEvent(ev);
	    }
	
	
	/**
	 * 获取扩展用户的业务相关信息
	 *
	 */
	private class getExtensionUserInfoTask extends NdAbstractTask{

		@Override
		public void run() {
			
			BindUser user = ApplicationVariable.INSTANCE.getCurrentUser();
			LoginManager.getBusinessInfo(user);
			BindUser nowUser = ApplicationVariable.INSTANCE.getCurrentUser();
			if(nowUser == null)
			{
				return;
			}
			if(nowUser.equals(user))
			{
				user.setIsgetall(0);
				ContactDaoFactory.getImpl(UserInfoDao.class).insertUserInfo(user);
			}
			
		}
		
	}
}
