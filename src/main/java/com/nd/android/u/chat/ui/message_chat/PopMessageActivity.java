/*
 * Shows one incoming chat message in a pop-up window and lets the user reply without opening the
 * full chat screen. _onCreate runs initComponent, initEvent and then initData, in that order.
 * initData reads a generate id from the launch intent, loads that user or group message from the
 * database, turns it into a contact, and shows the header and the message. It also registers
 * mMessageObserver with MessageDispatcher, so later messages for the same contact are appended and
 * their unread count cleared. Both enter buttons hand the contact and any typed text to
 * ChatActivity and close this window, which also finishes on every onStop.
 */
package com.nd.android.u.chat.ui.message_chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.nd.android.u.chat.Observer.IMessageObserver;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.bean.GroupContactItem;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.business.audio.AudioQuenePlayManager;
import com.nd.android.u.chat.business.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chat.business.message.GroupMessage;
import com.nd.android.u.chat.business.message.ImageMessage;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.MessageAckHandler;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.chat.business.message.UserMessage;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.manager.NotificationMsg;
import com.nd.android.u.chat.manager.SendMessageManager;
import com.nd.android.u.chat.ui.BaseActivity;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chat.ui.widge.MessageListview;
import com.nd.android.u.chat.ui.widge.MessageView;
import com.nd.android.u.chat.ui.widge.PopQuickReply;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.PackUtils;
import com.nd.android.u.utils.TextHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PopMessageActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "PopMessageActivity";
	//聊天页面头部，头像
	protected ImageView faceimg;

	//聊天页面头部，标题
	protected TextView singleNicknameText;

	//聊天页面头部，个性签名
	protected TextView singleSignText;

	//聊天页面头部，关闭按钮
	protected ImageView singleCloseBtn;

	//对话框上的发送按钮
	protected Button sendMsgBtn;

	//进入系统按钮
	protected Button intoSystemBtn;

	//语音按钮
	protected ImageView audioImg;

	//对话框
	protected EditText contentEdit;

	//list适配器
	protected MessageAdapter chatAdapter;

	//list控件
	protected ListView listView;

	private ListView lvQuickReply;	//常用语

	//发送语音按钮
	protected Button btnTalk;

	/**
	 * Stays null until initMessageAndContact resolves a loaded message. initData sets up the list,
	 * header and observers only when this is non-null, while clearUnreadCount dereferences it
	 * without a check.
	 */
	protected Contact mContact;

	protected long mGid;

	/**
	 * Passed to the quick-reply popup when sendMsg creates it.
	 */
	protected long mFid;

	protected int mDeptid;

	protected int mClassid;

	protected int mClassType;

	//消息容器
	protected List<ImsMessage> mMessageList = new ArrayList<ImsMessage>();

	/**
	 * Created the first time sendMsg runs with an empty box and reused after that; the input's
	 * touch listener and sendMsg both dismiss it.
	 */
	private PopQuickReply mPopQuickReply;

	//点击编辑
	private PopQuickReply.onSwitchToEditListener switchToEditListener = new PopQuickReply.onSwitchToEditListener() {
		@Override
		public void onSwicthToEdit() {
			// Opens the full chat with the switchToEdit extra set; startChat also finishes this
			// window.
			startChat(true);
		}
	};

	// 消息观察者。
	private IMessageObserver mMessageObserver = new IMessageObserver() {
		@Override
		public void onOtherMessageNotify(BaseCommonStruct obj) {
		}

		// A delete removes the first entry whose generate id matches and redraws the list, and
		// delete-all empties it. Any other state goes through refreshSpecifiedMessage, which
		// updates the row in place instead of notifying the whole adapter.
		@Override
		public void onMessageStateChanged(String generateId, int state)
		{
			int tempMsgCount = mMessageList.size();
			// With nothing loaded there is nothing to delete or refresh, so the call returns
			// before any lookup.
			if ( 0 == tempMsgCount ) {
				String gId = null == generateId ? "" : generateId;
				Log.d("debug", "deteail list is empty when message state changed:" + gId );
				return;
			}
			// 10：删除单条消息
			if(state == MessageConst.MessageState.DELETED)
			{
				ImsMessage deleteEntry = null;
				for ( ImsMessage tempEntity : mMessageList ) {
					// The entry's id is the receiver of equals, so a null generateId just never
					// matches and the method logs and returns.
					if ( tempEntity.getGenerateId().equals(generateId) ) {
						deleteEntry = tempEntity;
						break;
					}
				}
				if (null == deleteEntry) {
					Log.d("debug", "can't find the message to delete");
					return;
				}
				mMessageList.remove(deleteEntry);
				chatAdapter.notifyDataSetChanged();
			}
			// 11：清空全部消息
			else if (state==MessageConst.MessageState.DELETEDALL)
			{
				mMessageList.clear();
				chatAdapter.notifyDataSetChanged();
			}
			else
			{
				String gId = null == generateId ? "" : generateId;
				Log.d("debug", "message state changed:" + gId +",state="+state);
				refreshSpecifiedMessage(generateId,state,0,0);
			}
		}

		@Override
		public void onReceiveMessage(ImsMessage message)
		{
			// Only messages for this window's contact get past clearUnreadCount. Those are
			// acknowledged, the notification type is refreshed, and the message is shown through
			// runOnUiThread because the list widget must be touched on the UI thread.
			if (null == message) 
			{
				return;
			}
			if(isFinishing())
			{
				Log.d("debug", "PopMessageActivity onReceiveMessage while isfinishing:" + message.getData());
				return;
			}
			
			// 为消息观察者建立监听，当消息到来时显示该消息。
			boolean result = clearUnreadCount(message); 
			// False means the message belongs to another contact, so it is neither acknowledged
			// nor shown here.
			if ( result ) {	
				MessageAckHandler.getInstance().ackFriendMsgByMessage(message);
				NotificationMsg.getInstance().callbackSetNotiType();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mMessageListview.showMessage(message); // 消息列表显示该单条消息。
					}
				});
			}
		}
		// Progress updates only touch rows that are on screen, because refreshSpecifiedMessage
		// returns before the backing list for this state.
		@Override
		public void onMessageProgressChanged(String generateId, long curSize, long maxSize) 
		{
			// 9：进度变化
			refreshSpecifiedMessage(generateId,9,curSize,maxSize);
		}
		
	};

	@Override
	protected void initComponent()
	{
		super.initComponent();

		faceimg = (ImageView) findViewById(R.id.chat_single_header_img_face);
		singleNicknameText = (TextView) findViewById(R.id.chat_single_header_tx_nickname);
		singleSignText = (TextView) findViewById(R.id.chat_single_header_tx_sign);
		singleCloseBtn = (ImageView) findViewById(R.id.chat_single_header_bt_close);

		sendMsgBtn = (Button) findViewById(R.id.pop_message_btn_send);
		contentEdit = (EditText) findViewById(R.id.pop_message_edit);
		intoSystemBtn = (Button) findViewById(R.id.pop_message_btn_into);

		listView = (ListView) findViewById(R.id.pop_message_listview);

		chatAdapter = new MessageAdapter(this);
		listView.setAdapter(chatAdapter);
		// A cache colour hint of 0 (transparent) keeps a solid colour from being drawn behind rows
		// while scrolling.
		listView.setCacheColorHint(0);
		listView.setDivider(null);

		audioImg = (ImageView) findViewById(R.id.chat_img_audio);
		btnTalk = (Button) findViewById(R.id.chat_foot_layout_talk_btn);

		lvQuickReply = (ListView) findViewById(R.id.lvQuickReply);

		//点击输入框dismiss掉
		contentEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch-down on the input closes the quick-reply popup. Returning false lets the
				// EditText still handle the touch, so it takes focus and places the cursor.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(mPopQuickReply != null && mPopQuickReply.isShowing())
					{
						mPopQuickReply.dismiss();
					}
				}
				return false;
			}
		});
	}

	//初始化值

	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();
		// initData is also called directly from _onCreate and onNewIntent.
		initData();
	}

	//初始化事件

	@Override
	protected void initEvent()
	{
		super.initEvent();
		sendMsgBtn.setOnClickListener(this);
		singleCloseBtn.setOnClickListener(this);
		
		intoSystemBtn.setOnClickListener(this);
		
		btnTalk.setOnClickListener(this);
		audioImg.setOnClickListener(this);

		// The enter icon opens the full chat through startChat(false), the same as the into-system
		// button.
		findViewById(R.id.imgEnter).setOnClickListener(this);
	}

	//点击事件

	@Override
	public void onClick(View v) {
		int tmpId = v.getId();
		if (tmpId == R.id.chat_single_header_bt_close) {
			finish();
		} else if (tmpId == R.id.pop_message_btn_send) {
			sendMsg();
		} else if (tmpId == R.id.pop_message_btn_into) {
			startChat(false);
		} else if (tmpId == R.id.imgEnter) {
			startChat(false);
		} else if (tmpId == R.id.chat_img_audio) {
			switchTextOrAudio();
		} else if (tmpId == R.id.chat_foot_layout_talk_btn) {
		}
	}

	/**
	 * Toggles between modes by checking whether the edit box is visible. Audio mode hides the edit
	 * box and send button, shows the talk button and hides the keyboard; text mode reverses this
	 * and shows the keyboard. The toggle icon is swapped each time.
	 */
	public void switchTextOrAudio()
	{
		//更改前就是显示文本输入框	
		if(contentEdit.getVisibility()==View.VISIBLE)
		{
			contentEdit.setVisibility(View.GONE);
			sendMsgBtn.setVisibility(View.GONE);
			btnTalk.setVisibility(View.VISIBLE);
			hideSoftInput();
			audioImg.setImageResource(R.drawable.chat_bt_text_bg);
		}
		//更改前就是显示音频输入框
		else
		{
			contentEdit.setVisibility(View.VISIBLE);
			sendMsgBtn.setVisibility(View.VISIBLE);
			btnTalk.setVisibility(View.GONE);
			showSoftInput(contentEdit);		
			audioImg.setImageResource(R.drawable.chat_audio_btn);
		}
	}
	

	/**
	 * The id key depends on the contact type: fid for friends, gid for normal groups, deptid for
	 * department groups and classgid for class groups. Discussions get gid plus a grouptype of the
	 * discussion type. The contact itself is also serialized. If mContact is null, only the flags,
	 * an empty returnMainFrameFlag and the typed text are sent.
	 */
	protected void startChat(boolean switchToEdit)
	{
		Intent intent = new Intent(PopMessageActivity.this,ChatActivity.class);
		// setFlags replaces any existing flags, so EXCLUDE_FROM_RECENTS is the only one set; it
		// keeps the opened chat out of the recent-apps list.
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		Bundle bundle = new Bundle();
		if (null != mContact) 
		{
			switch (mContact.getType())
			{
			case Contact.FRIENDTYPE:
				bundle.putLong("fid", mContact.getFid());
				break;
			case Contact.GROUPTYPE:
				bundle.putLong("gid", mContact.getGid());
				break;
			case Contact.DEPARTGROUPTYPE:
				bundle.putLong("deptid", mContact.getGid());
				break;
			case Contact.CLASSGROUPTYPE:
				bundle.putLong("classgid", mContact.getGid());
				break;
			case Contact.DISCUSSIONTYPE:
				bundle.putInt("grouptype", ChatGroup.getDiscussionGroupType());
				bundle.putLong("gid", mContact.getGid());
				break;
			}
			bundle.putSerializable("contact", mContact);
		}
		intent.putExtras(bundle);
		intent.putExtra("returnMainFrameFlag", "");
		// The typed text goes along as content, so a draft typed here carries into the full chat.
		intent.putExtra("content", contentEdit.getText().toString());
		if(switchToEdit)
			intent.putExtra("switchToEdit", true);
		startActivity(intent);
		this.finish();
	}
	
	/**
	 * 
	 * 名称：初始化基本数据 <br>
	 * 描述：从上一级传过来的对象中取出信息
	 */

	public void initData()
	{
		// Each call builds a fresh MessageListview bound to this window's widgets. User contacts
		// register for user messages and every other type registers for group messages; both
		// register for progress updates. The launch message is shown and its unread count cleared
		// only after the observers are set up.
		ImsMessage mMessage = initMessageAndContact();
		
		if(mContact!=null)
		{
			mMessageListview = new MessageListview(this);
			mMessageListview.disableLift();
			mMessageListview.setWidgets(listView, chatAdapter, contentEdit,this.lvQuickReply);
			mMessageListview.setParam(mContact, mMessageList);
			mMessageListview.initRecordOperationManager(btnTalk);
			initHeaderInfo();
			if(mContact.getType()==Contact.FRIENDTYPE)
			{
				MessageDispatcher.getInstance().registUserMessageObserver(mMessageObserver);
			}
			else
			{
				MessageDispatcher.getInstance().registGroupMessageObserver(mMessageObserver);
			}
			MessageDispatcher.getInstance().registMessageProgressObserver(mMessageObserver);
			mMessageListview.showMessage(mMessage);
			clearUnreadCount(mMessage);			
		}
	}

	/**
	 * finish() here only schedules the close, so the method still returns, possibly null, and
	 * initData still runs. In that case initData finds mContact null and does nothing.
	 */
	protected ImsMessage initMessageAndContact()
	{
		ImsMessage mMessage = null;

		Bundle bundle = getIntent().getExtras();
		if( null != bundle )
		{
			 String generateid = bundle.getString("generateid");
			 if( !TextUtils.isEmpty(generateid) )
			 {
				 // The category comes from the generate id string itself, which picks the user or
				 // group DAO before any query runs.
				 int category = CommUtil.getCategoryFromGenerateId( generateid );
				 if( MessageConst.LocalMessageType.PERSON == category )
				 {
					 UserMessage message = new UserMessage();
					 // The DAO fills the object passed in and returns whether it found the row; on
					 // failure mMessage stays null and the fallback further down runs.
					 if( ChatDaoFactory.getInstance().getUserMessageDao().getMessageByGenerateId( generateid, message ) )
					 {
						 mMessage = message;
					 }
					 else
					 {
						 Log.d("debug", "popmessageactivity get userMessage fail,generateid is" + generateid);
					 }
				 }
				 else if ( MessageConst.LocalMessageType.GROUP == category  )
				 {
					 GroupMessage message = new GroupMessage();
					 if( ChatDaoFactory.getInstance().getGroupMessageDao().getMessageByGenerateId( generateid, message) )
					 {
						 mMessage = message;
					 }
					 else
					 {
						 Log.d("debug", "popmessageactivity get groupMessage fail,generateid is" + generateid);
					 }
				 }
				 else
				 {
					 Log.d("debug", "popmessageactivity get generateid fail");
				 }
			 }
			 else
			 {
				 Log.d("debug", "popmessageactivity get generateid fail");
			 }
		}
		
		// Messages of any other category leave mContact unchanged.
		if( null != mMessage )
		{
			switch ( mMessage.getCategory() )
			{
			case MessageConst.LocalMessageType.PERSON:
				long fid = mMessage.getFriendId();
				mContact = Contact.getUserContact(fid);
				break;
			case MessageConst.LocalMessageType.GROUP:
				// A group message maps to contact type 1, 4 or 2 according to its group type. Any
				// other group type opens the app's own launch activity and closes this window.
				if( mMessage.getGroupType() == ChatGroup.getNormalGroupType() )
				{
					long gid = mMessage.getGid();
					mContact = Contact.getGroupContact(Contact.GROUPTYPE, gid);
				}
				else if( mMessage.getGroupType() == ChatGroup.getDiscussionGroupType() )
				{
					long gid = mMessage.getGid();
					mContact = Contact.getGroupContact(Contact.DISCUSSIONTYPE, gid);
				}
				else if( mMessage.getGroupType() == ChatGroup.getDepartGroupType() )
				{
					long gid = mMessage.getGid();
					mContact = Contact.getGroupContact(Contact.DEPARTGROUPTYPE, gid);
				}
				else
				{
					PackUtils.jumpActivity(this, ApplicationVariable.INSTANCE.applicationContext.getPackageName());
					finish();
				}
				break;
			}
		}
		else
		{
			PackUtils.jumpActivity(this, ApplicationVariable.INSTANCE.applicationContext.getPackageName());
			finish();
		}
		
		return mMessage;
	}
	
	/**
	 * 
	 * 名称：初始化标题部分信息 <br>
	 * 描述：取标题部分的头像、昵称、签名信息
	 */

	protected void initHeaderInfo()
	{		
		// Friends show the filtered remark name, the user's avatar and the filtered signature.
		// Groups show the group name, the notice and an avatar looked up by group key. An empty
		// value leaves that text view as it was.
		String name = "";
		String strContent = "";				
		if(null!=mContact)
		{
			if(mContact.getType()==Contact.FRIENDTYPE)
			{
				name = ChatCallOtherModel.OrganizationEntry.getUserComment(mContact.getFid());
				name = TextHelper.getFliteStr(name);
				if (!TextUtils.isEmpty(name))
				{
					singleNicknameText.setText(name);
				}	
				SimpleChatHeadImageLoader.displayByUser(faceimg, mContact.getFid());			
				name = ChatCallOtherModel.OrganizationEntry.getUserSignature(mContact.getFid());
				name = TextHelper.getFliteStr(name);								
				if (!TextUtils.isEmpty(name))
				{
					singleSignText.setText(name);		
				}
			}
			else
			{
				name = ChatCallOtherModel.OrganizationEntry.getGroupName(mContact);
				strContent = ChatCallOtherModel.OrganizationEntry.getGroupNotice(mContact);
				SimpleChatHeadImageLoader.displayByGroup(faceimg, mContact.getGroupKey());	
				if(!TextUtils.isEmpty(name))
				{
					singleNicknameText.setText(name);
				}
				if(!TextUtils.isEmpty(strContent))
				{
					singleSignText.setText(strContent);	
				}
			}
		}
	}

	// 消息列表。
	private MessageListview mMessageListview;
	
	/**
	 * 
	 * 名称：发送消息 <br>
	 * 描述：输入框为空时弹出常用语，否则发送文字
	 */

	protected void sendMsg()
	{
		// With an empty box, a second tap while the popup is showing only closes it, so the send
		// button toggles the popup. Otherwise the keyboard is hidden and the popup is shown 50 ms
		// later, after the hide request. The isFinishing guard covers a window that closed during
		// that wait. Non-empty text closes any open popup and goes to sendBigTextMsg.
		final String data = contentEdit.getText().toString();
		if (TextUtils.isEmpty(data))
		{
			if(mPopQuickReply == null)
			{
				mPopQuickReply = new PopQuickReply(this, 0, mFid, true);
				mPopQuickReply.setListView(lvQuickReply);
				mPopQuickReply.setOnSwitchToEditListener(switchToEditListener);
				mPopQuickReply.setOnItemSelectListener(new PopQuickReply.onItemSelectListener() {
					
					@Override
					public void onItemSelect(String str) {
						// A chosen quick reply is sent to this window's contact at once and
						// appended to the list.
						ImsMessage message = SendMessageManager.createAndSendTextMessage(str, PopMessageActivity.this.mContact);
						mMessageListview.showMessage(message);
					}
				});
			}
			else if(mPopQuickReply.isShowing())
			{
				mPopQuickReply.dismiss();
				return;
			}

			hideSoftInput();

			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if(isFinishing())
						return;

					mPopQuickReply.show(listView);
				}
			}, 50);
		}
		else
		{
			if(mPopQuickReply != null && mPopQuickReply.isShowing())
			{
				mPopQuickReply.dismiss();
			}
			mMessageListview.sendBigTextMsg(data);
		}
	}
	

	@Override
	protected void onNewIntent(Intent intent)
	{
		//执行父类的新意图方法
		super.onNewIntent(intent);
		// Re-runs the whole initData path for the new launch.
		initData();

	}
	

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops any voice message that is still playing when the window loses the foreground.
		AudioQuenePlayManager.getInstance().stopPlayAndSetCureentNull();
	}

	//页面不可见功能

	@Override
	protected void onStop()
	{
		super.onStop();
		// Lowers the pending notification count, then closes the pop-up as soon as it is no longer
		// visible, so it never waits in the back stack.
		NotificationMsg.getInstance().reduceNotifyCount();
		finish();
	}

	
	@Override
	public void onDestroy()
	{
		// Removes the single observer object that initData registered for user or group messages
		// and for progress.
		MessageDispatcher.getInstance().unregistMessageObserver(mMessageObserver);
		super.onDestroy();
	}

	
	@Override
	public void handler_CMD_12000()
	{
		// Redraws every row from the current list.
		chatAdapter.notifyDataSetChanged();
	}

	//初始化activity

	@Override
	 protected boolean _onCreate( Bundle savedInstanceState )
	{
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pop_message_activity);
		//初始化组件
		initComponent();
		//初始化事件
		initEvent();

		// initData needs the views and adapter that initComponent created.
		initData();

		return super._onCreate(savedInstanceState);
	}

	/**
	 * Returns true only when the message belongs to this window's contact. Category 0 is compared
	 * by friend id and any other category by group key; a match clears that contact's unread count
	 * in the recent-contact records. For example, in a window for friend 1001, a message from 1002
	 * returns false and nothing is cleared.
	 */
	private boolean clearUnreadCount( ImsMessage message )
	{
		boolean returnvalue = false;
		if( 0 == message.getCategory() )
		{
			if( mContact.getFid() != message.getFriendId() )
			{
				return returnvalue;
			}
			RecentContactItem item = RecentContactItem.getSpecificItem( RecentContactItem.MessageType.PERSON );
			item.setId( String.valueOf( message.getFriendId() ) );
			
			RecentContactRecords.INSTANCE.clearUnreadCount(item);
		}
		else
		{
			if( !mContact.getGroupKey().equals( message.getGroupKey() ) )
			{
				return returnvalue;
			}
			GroupContactItem item = (GroupContactItem)RecentContactItem.getSpecificItem( RecentContactItem.MessageType.GROUP );
			// Group items are keyed by group key, with the group type as subtype, so groups of
			// different types sharing an id are told apart.
			item.setId(message.getGroupKey());
			item.setSubtype(message.getGroupType());
			RecentContactRecords.INSTANCE.clearUnreadCount(item);
		}
		returnvalue = true;
		
		return returnvalue;
	}
	
	/**
	 *	通过generateId刷新指定的消息，避免调用notify打断消息的动画显示，影响视觉效果 
	 * @param generateId
	 * @param state
	 */
	private void refreshSpecifiedMessage(String generateId,int state, long curSize, long maxSize){
		// Looks at the on-screen rows first. A row matches when the given id contains the row
		// message's id. For progress state 9, the image sub-message whose id equals generateId
		// gets the sizes, or the whole message does when it has no image list. For any other
		// state, the flag is set only when it differs. Either way, only the matched row is
		// redrawn.
		if(TextUtils.isEmpty	(generateId))
			return;
		int childCount = listView.getChildCount();
		if(childCount == 0 )
			return;
		for (int i = 0; i < childCount; i++) {
			View childView = listView.getChildAt(i);
            if(childView instanceof MessageView){
            	ImsMessage message = ((MessageView)childView).getMessage();
            	if(message== null)
            		continue;
            	if(generateId.contains(message.getGenerateId()))
            	{
	            	// 9：进度变化
	            	if(state == MessageConst.MessageState.PROGRESSED){
	            		List<ImageMessage> list = message.getImagemsgList();
						if (list != null)	
						{
							for (ImageMessage imageMsg : list)
								{
									if (imageMsg.getGenerateId().equals(generateId))
									{
										imageMsg.setProgress(curSize, maxSize);
										break;
									}
								}
						}
						else 
						{
							message.setProgress(curSize, maxSize);
						}
		
	            	}
	            	else if(message.getExtraflag() == state)
	        			return;
	            	else
	            		message.setExtraflag(state);
	            	
	            	((MessageView)childView).initDetailMessage(message);
            	
            		// Only the first matching row is updated.
            		return;
            	}
            }
		}
        
        // Progress is never stored for rows that are off screen.
        if(state == MessageConst.MessageState.PROGRESSED)
        	return;
        
        // Scans from the newest end and sets the flag on the first match, so the row shows the new
        // state when it is next drawn.
        for(int i = mMessageList.size() -1; i >-1; i--)
        {
        	ImsMessage imsMessage = mMessageList.get(i);
        	if(imsMessage== null)
        		continue;
        	if(generateId.contains(imsMessage.getGenerateId())){
        		imsMessage.setExtraflag(state);
        		return;
        	}
        }
	}
	

}
