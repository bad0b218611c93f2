/*
 * Chat settings screen for one contact, whose id (fid) and name come from the launching intent.
 * _onCreate sets the layout, reads the extras, binds views and attaches a single click listener.
 * onStart and user-status callbacks then refresh the follow label, blacklist label and avatar.
 * Clicks open the profile, the cloud-message web page, the clear-history dialog, the follow or
 * unfollow dialogs, or start a blacklist change. Blacklist changes run in DelBlacklistTask off the
 * UI thread: the type goes in as a task parameter and comes back as the task message, so the
 * listener can pick the right label and toast. mHandler accepts codes 1 and 2 to start blacklist
 * changes and code 100 to refresh the labels.
 */
package com.nd.android.u.chat.ui.chat_config;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.business.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;

/**
 * 聊天设置
 */ 
@SuppressLint("NewApi")
public class ChatConfigActivity extends HeaderActivity {
	/**
	 * These codes are used three ways: as Handler message codes, as the task's "type" parameter,
	 * and (as a string) in the task message that the listener parses back to an int. They must
	 * differ from 100, which the handler treats as a refresh request.
	 */
	private static final int BLACKLIST_ADD      = 1;//加入单聊黑名单
	private static final int BLACKLIST_REMOVE   = 2;//移除单聊黑名单
	
	/** 云信息地址 */
	  private static final String CLOUD_MESSAGE_URL = Configuration
	            .getOAPServiceUrl() + "imroam/chat?sid=";
	/** 用戶ID */
	private long mFid;
	/** 用戶名稱 */
	private String mName;
	/** 加入/移除單聊黑名單 */
	private GenericTask mdelBlacklistTask;
	/**
	 * Created in onBegin when the blacklist task starts, dismissed by the listener when it
	 * finishes, and cancelled in onDestroy.
	 */
	private ProgressDialog mdialog;
	/**
	 * Progress text chosen by delAddBlackList; onBegin reads it during onPreExecute, so it has to
	 * be set before the task executes.
	 */
	private String msg = "";
	/**
	 * Keeps the latest follow or unfollow dialog so that onDestroy can dismiss it.
	 */
	private AlertDialog followDialog;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Setup continues only if the base class set itself up; otherwise false is passed back to
		// the caller.
		if (super._onCreate(savedInstanceState)) {
			// The layout must be inflated before initComponent calls findViewById.
			setContentView(R.layout.chat_config);
			initData();
			initComponent();
			initEvent();
			return true;
		}
		return false;
	}

	/**
	 * If the "fid" key is absent, mFid stays 0. A missing name becomes "", so the dialogs that
	 * format the name get empty text instead of null.
	 */
	protected void initData() {
		Bundle extras = getIntent().getExtras();
		if (extras.containsKey("fid")) {
			mFid = extras.getLong("fid");
		}
		mName = extras.getString("name");
		if (mName == null) {
			mName = "";
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Labels are recomputed on every start, so changes made on other screens show up when the
		// user returns.
		initComponentValue();
	}

	@Override
	public void handler_CMD_UserStatus() {
		super.handler_CMD_UserStatus();
		// Follow and blacklist state are read again whenever the user status changes.
		initComponentValue();
	}

	private TextView tvHomePage; // 主页
	private TextView tvFriend; // 是否加为好友
	private TextView tvBlacklist; // 是否加入黑名單
	private TextView tvCloud; //云端消息
	private TextView tvClear; // 清空聊天記錄
	private ImageView imgFriendFace, imgAdd;

	@Override
	protected void initComponent() {
		super.initComponent();
		tvHomePage = (TextView) this.findViewById(R.id.tvHomePage);
		tvFriend = (TextView) this.findViewById(R.id.tvFriend);
		tvBlacklist = (TextView) this.findViewById(R.id.tvBlacklist);
		tvCloud = (TextView) this.findViewById(R.id.tvCloud);
		tvClear = (TextView) this.findViewById(R.id.tvClear);
		imgFriendFace = (ImageView) this.findViewById(R.id.imgFriendFace);
		imgAdd = (ImageView) this.findViewById(R.id.imgAdd);

		// The header's right button is hidden on this screen.
		rightBtn.setVisibility(View.GONE);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		this.setActivityTitle(R.string.talk_setting);
		
		
		// Each lookup below is timed and its duration is logged in milliseconds.
		long time1 = System.currentTimeMillis();
		switchUser();
		long time2 = System.currentTimeMillis();
		Log.e("commoninterface", "switchUser:"+(time2-time1));

		time1 = System.currentTimeMillis();
		getBlackList();
		time2 = System.currentTimeMillis();
		Log.e("commoninterface", "getBlackList:"+(time2-time1));
		
		SimpleChatHeadImageLoader.displayByUser(imgFriendFace, mFid);
	}

	/** 从黑名单列表查看是否加入黑名单 */
	private void getBlackList() {
	    // The label offers the opposite action: a contact already on the blacklist shows "remove",
	    // anyone else shows "add".
	    boolean isBlacklist = ChatCallOtherModel.OrganizationEntry.checkUidIsBlackList(mFid); 
		if (isBlacklist) {
			tvBlacklist.setText(R.string.removeblacklist);
		} else {
			tvBlacklist.setText(R.string.addblacklist);
		}
	}

	protected void switchUser() {
		// Same pattern as the blacklist: a followed user shows "unfollow", anyone else shows
		// "follow".
		boolean isFriend = ChatCallOtherModel.WeiboEntry.checkUidIsMyFolling(this, mFid);
		if (isFriend) {
			tvFriend.setText(R.string.unfollow);
		} else {
			tvFriend.setText(R.string.following_ta);
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();

		// One listener instance serves every clickable view and dispatches on the view id.
		MyImgOnClickListener myOnClickListener = new MyImgOnClickListener();
		tvHomePage.setOnClickListener(myOnClickListener);
		tvFriend.setOnClickListener(myOnClickListener);
		tvBlacklist.setOnClickListener(myOnClickListener);
		tvClear.setOnClickListener(myOnClickListener);
		tvCloud.setOnClickListener(myOnClickListener);
		imgFriendFace.setOnClickListener(myOnClickListener);
		imgAdd.setOnClickListener(myOnClickListener);
	}

	@Override
	protected void onDestroy() {
		if (followDialog != null) {
			followDialog.dismiss();
		}
		if (mdialog != null) {
			mdialog.cancel();
		}
		// Only a task that is still running is cancelled; a finished or absent task is left alone.
		if (mdelBlacklistTask!= null && mdelBlacklistTask.getStatus() == AsyncTask.Status.RUNNING) {
			mdelBlacklistTask.cancel(true);
		}
		super.onDestroy();
	}

	class MyImgOnClickListener implements android.view.View.OnClickListener {
		Bundle bundle = new Bundle();

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.tvHomePage || id == R.id.imgFriendFace) {// 进入主页
			    ChatCallOtherModel.WeiboEntry.gotoTweetProfileActivity(ChatConfigActivity.this, mFid);
			} else if (id == R.id.tvFriend) {// 是否加为好友
				// Follow state is checked again at click time rather than taken from the label.
				// Both dialogs receive mHandler so they can post a refresh back to this screen.
				if (ChatCallOtherModel.WeiboEntry.checkUidIsMyFolling(ChatConfigActivity.this, mFid)){
					followDialog = new DeleteFollowDialog(ChatConfigActivity.this, mFid, mName, mHandler).create();
					followDialog.show();
				}
				else
				{
					followDialog = new AddFollowDialog(ChatConfigActivity.this, mFid, mName, mHandler).create();
					followDialog.show();
				}
			} else if (id == R.id.tvBlacklist) {// 是否加入黑名單
			    // Adding to the blacklist goes through a confirmation dialog; removing starts at
			    // once with no confirmation.
			    if (!ChatCallOtherModel.OrganizationEntry.checkUidIsBlackList(mFid)) {
			        AlertDialog dialog = new AddBlacklistDialog(ChatConfigActivity.this, mHandler).create();
			        dialog.show();
			    } else {
			        delAddBlackList(BLACKLIST_REMOVE);
			    }
			} else if (id == R.id.tvCloud) {// 云消息
                // The URL is base + local sid + "&fid=" + mFid. For example, sid "abc" and fid 42
                // give "...imroam/chat?sid=abc&fid=42".
                Bundle bundle = new Bundle();
                String sid = ApplicationVariable.INSTANCE.getLocalSid();
                String url = CLOUD_MESSAGE_URL+sid+"&fid="+mFid;
                String title = getString(R.string.chat_cloud);
                
                bundle.putString(WebViewActivity.EXTARS_WEBVIEW_URL, url);
                bundle.putString(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, title);
                toActivity(WebViewActivity.class, bundle);
			} else if (id == R.id.tvClear) {// 清空聊天記錄
				// A FRIENDTYPE contact makes the dialog delete one-to-one messages keyed by fid,
				// not group messages.
				Contact contact = new Contact();
				contact.setFid(mFid);
				contact.setType(Contact.FRIENDTYPE);
				AlertDialog dialog = new DeleteChatHistoryDialog(ChatConfigActivity.this, contact).create();
				dialog.setCancelable(true);
				dialog.show();
			} else if (id == R.id.imgAdd) {// 添加呢单聊天
			    ChatCallOtherModel.OrganizationEntry.gotoSelectUserActivity(ChatConfigActivity.this, mFid, 0, false);
			}
		}

	}

	/**
	 * The Handler is built in a field initializer, which runs on the main thread as the activity
	 * is created, so its messages run on the UI thread and may touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case BLACKLIST_ADD :
			    delAddBlackList(BLACKLIST_ADD);	
			    break;
			case BLACKLIST_REMOVE :
			    delAddBlackList(BLACKLIST_REMOVE);
			    break;
			// Code 100 is what DeleteFollowDialog sends after a successful unfollow.
			// initComponentValue calls switchUser again and also refreshes the blacklist label and
			// avatar.
			case 100 :
                switchUser();
                initComponentValue();
                break;
			default :
			    break;
            	
			}
			super.handleMessage(msg);
		}
	};

	  private TaskListener mDelBlackListTaskListener  =  new TaskAdapter()
	    {

	        @Override
	        public void onPostExecute(GenericTask task, TaskResult result)
	        {
	        	// The task message holds the type as text, set in _doInBackground; for example,
	        	// "1" parses to 1, which is BLACKLIST_ADD.
	        	int type = CommUtil.parseInt(task.getMessage());
	        	if (result == TaskResult.OK)
	        	{
	        		
	        		if (type == BLACKLIST_ADD) {
						tvBlacklist.setText(R.string.removeblacklist);
						ToastUtils.display(ChatConfigActivity.this, getString(R.string.add_blacklist_sucess));
						// After a successful add, the follow label is read again as well.
						switchUser(); 
					} else if (type == BLACKLIST_REMOVE) {
						tvBlacklist.setText(R.string.addblacklist);
						ToastUtils.display(ChatConfigActivity.this, getString(R.string.delete_blacklist_success));
					}
					
	        	}
	        	else
	        	{
	        		if (type == BLACKLIST_ADD) {
						ToastUtils.display(ChatConfigActivity.this, getString(R.string.add_blacklist_error));
					} else if (type == BLACKLIST_REMOVE) {
						ToastUtils.display(ChatConfigActivity.this, R.string.delete_blacklist_error);
					}
	        	}
	        	// The progress dialog is closed on success and on failure alike.
	        	if (mdialog != null) {
					mdialog.dismiss();
				}
	        }

	        @Override
	        public void onPreExecute(GenericTask task)
	        {
	        	// Shows the progress dialog with the text that delAddBlackList stored in msg.
	        	onBegin();
	        }
	    };

		private class DelBlacklistTask extends GenericTask
	    {

	        @Override
	        protected TaskResult _doInBackground(TaskParams... params)
	        {
	        	// If reading "type" fails, the message becomes "0", which matches neither code, so
	        	// the listener shows no toast and only closes the progress dialog.
	        	TaskParams param = params[0];
	        	int type = 0;
	        	try {
	        		type  = param.getInt("type");
	        		
				} catch (Exception e) {
					e.printStackTrace();
					message = type+"";
					return TaskResult.FAILED;
				}
				// The message is set before the blacklist calls so the listener knows the type
				// even when a call fails.
				message = type+"";
	        	if (type == BLACKLIST_ADD) {
	        		if (!ChatCallOtherModel.OrganizationEntry.addToBlackList(mFid)) 
						return TaskResult.FAILED;
				} else if (type == BLACKLIST_REMOVE) {
					if (!ChatCallOtherModel.OrganizationEntry.delFromBlackList(mFid)) 
						return TaskResult.FAILED;
				}
				
	            // A type other than 1 or 2 returns OK without changing anything.
	            return TaskResult.OK;
	        }

	    }
	  
	  public void delAddBlackList(int type)
	    {
		  // Any type other than add gets the removal wait text.
		  if (type == BLACKLIST_ADD) {
			msg = getResources().getString(R.string.wait_for_adding);
		} else {
			msg = getResources().getString(R.string.wait_for_remove_blacklist);
		}
	    	 // A new task starts only when none is running; a click during a running change starts
	    	 // nothing.
	    	 if (mdelBlacklistTask == null || mdelBlacklistTask.getStatus() != AsyncTask.Status.RUNNING)
	    	 {
	    		 mdelBlacklistTask = new DelBlacklistTask();
	    		 mdelBlacklistTask.setListener(mDelBlackListTaskListener);

	    	   TaskParams params = new TaskParams();
			   params.put("type", type);
	    	   mdelBlacklistTask.execute(params);
	    	 }
	    }
	  
	/**
	 * Indeterminate and cancelable: the back key closes the dialog but does not stop the task.
	 */
	private void onBegin() {
		mdialog = ProgressDialog.show(this, "", msg, true);
		mdialog.setCancelable(true);
	}
	
}
