/*
 * Base screen for chatting with one contact, which is either a friend or a kind of group.
 * _onCreate hands the launch intent to initContact, which picks the contact from the extras, logs
 * into the group where one applies, and can prepare a message to forward. initComponent binds the
 * views, the message adapter and the smiley panel. initEvent then wires pull-to-refresh and a
 * MessageListview that shares the same messageList. Pulling down loads earlier pages of PAGESIZE
 * messages in a background task and puts them at the top. Window focus is tracked so that
 * clearUnreadCount acts only while the screen is in front.
 */
package com.nd.android.u.chat.ui.message_chat;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.smiley.Smiley;
import com.common.smiley.SmileyView;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.bean.GroupContactItem;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.business.message.GroupMessage;
import com.nd.android.u.chat.business.message.GroupMessageList;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.UserMessage;
import com.nd.android.u.chat.business.message.UserMessageList;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.manager.GroupLoginManager;
import com.nd.android.u.chat.manager.SendMessageManager;
import com.nd.android.u.chat.ui.BaseActivity;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chat.ui.widge.MessageListview;
import com.nd.android.u.chat.ui.widge.MessageView;
import com.nd.android.u.chat.ui.widge.PopQuickReply;
import com.nd.android.u.chat.ui.widge.ResizeLayout;
import com.nd.android.u.chat.ui.widge.ScrollListView;
import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;
import com.nd.android.u.widget.SpenEditText;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天界面基类
 */
public abstract class ChatBaseActivity extends BaseActivity
{
	protected ResizeLayout msgLayout;
	
	/** 消息集合 */
	protected List<ImsMessage> messageList = new ArrayList<ImsMessage>();
	/**
	 * Built by initRepostmessage as a new outgoing message to mContact, carrying a copy of a
	 * stored message's content and file fields.
	 */
	protected ImsMessage repostMessage;//要转发的消息

	protected static final int BIGGER = 3;
	protected static final int SMALLER = 4;

	protected Bundle bundle;

	/** 消息对象 */
	protected Contact mContact;

	/** 笑脸控件 */
	protected SmileyView mSmileyView;
	protected TextView smileyText;

	protected Button talkBtn;
	protected Button sendbtn;
	
	protected ImageView typeSelectImg;
	protected ImageView audioImg;
	protected LinearLayout audioLayout;


	/** 用户编辑发送的消息 */
	protected SpenEditText contentEdit;

	/** 显示最新消息的列表控件 */
	protected ScrollListView listView;

	protected boolean showSimley = false;
	protected boolean showOpenPhotoDialog = false;

	protected boolean screenSize = false;

	protected boolean displayFalg = true;

	protected GridView appGrid;	//更多应用

	//标示出检查更新外要返回到主页面
	protected boolean returnMainFrameFlag = false;

	protected GenericTask mRefreshTask;
	protected MessageListview mMessageListview;

	//通用消息适配器
	protected MessageAdapter chatAdapter;


	protected int mState = 0;

	/** 页面刷新取到的历史记录条数，用于向上移动时的列表定位 */
	private int getSize = 0;

	protected TextView collectImageText;
	protected TextView tvState;

	protected String[] mPostQuickReplies;
	protected PopQuickReply mPopQuickReply;
	protected ListView lvQuickReply;

	/**
	 * Mirrors window focus as set in onWindowFocusChanged. clearUnreadCount clears the counts only
	 * while this is true.
	 */
	protected boolean hasFocus = false;
	
	protected RelativeLayout mChatListViewLayout;

    /**
     * 每次读取的数量
     */
    public final static int PAGESIZE = 10;

	/** 总消息数量 */
	protected int mTotalMessage;

	/**
	 * 初始化头部控件
	 */
	public abstract void initHeader();

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// initContact runs only when the base class reports success, yet true is returned in both
		// cases.
		if (super._onCreate(savedInstanceState)) {
			this.initContact(getIntent());
		}
		return true;
	}

	/**
	 * Keys are tried in a fixed order: fid gives a friend, then grouptype with gid gives a
	 * discussion, then gid alone gives a normal group, then deptid, then classgid. For example, a
	 * bundle holding both gid and grouptype becomes a discussion contact and logs in with that
	 * grouptype value. mContact is not reset first, so a bundle matching no key leaves any earlier
	 * contact in place.
	 */
	public void initContact(Intent intent){
		if(intent!=null){
			bundle = intent.getExtras();
			// Only the presence of this key matters; its value is never read.
			if (intent != null && intent.hasExtra("returnMainFrameFlag"))
			{
				returnMainFrameFlag = true;
			}
			if (bundle != null)
			{
				if (bundle.containsKey("fid"))
				{
					long fid = bundle.getLong("fid");
					mContact = Contact.getUserContact(fid);
					// Quick replies are read only for friend chats.
					if(bundle.containsKey("QUICKREPLY")){
						mPostQuickReplies = bundle.getStringArray("QUICKREPLY");
					}
				}
				else if (bundle.containsKey("grouptype") && bundle.containsKey("gid"))
				{
					long gid = bundle.getLong("gid");
					mContact = Contact.getGroupContact(Contact.DISCUSSIONTYPE, gid);
					int grouptype = bundle.getInt("grouptype");
					// Every group-like contact also logs into its group, with the id passed as a
					// decimal string.
					GroupLoginManager.getInstance().loginFixGroup(gid + "", grouptype);
				}
				else if (bundle.containsKey("gid"))
				{
					long gid = bundle.getLong("gid");
					mContact = Contact.getGroupContact(Contact.GROUPTYPE, gid);
					GroupLoginManager.getInstance().loginFixGroup(gid + "", ChatGroup.getNormalGroupType());
				}
				else if (bundle.containsKey("deptid"))
				{
					long gid = bundle.getLong("deptid");
					mContact = Contact.getGroupContact(Contact.DEPARTGROUPTYPE, gid);
					GroupLoginManager.getInstance().loginFixGroup(gid + "", ChatGroup.getDepartGroupType());
				}
				else if (bundle.containsKey("classgid"))
				{
					long gid = bundle.getLong("classgid");
					mContact = Contact.getClassGroupContact(gid);
					// Class groups log in with the department group type, the same as deptid.
					GroupLoginManager.getInstance().loginFixGroup(gid + "", ChatGroup.getDepartGroupType());
				}
				else
				{
					Log.d("debug", "can't find cantact by bundle");
				}
			}
			else
			{
				Log.d("debug", "can't find cantact by bundle");
			}

			// initRepostmessage is reached only with a resolved contact, because it addresses the
			// forwarded copy to mContact.
			if (mContact == null)
			{
				finish();
			}
			else
			{
				initRepostmessage(bundle);
			}

		}
	}

	/**
	 * The repost_data extra holds a generateId. Its category picks the user or the group message
	 * table for the lookup. An empty id closes the screen. A failed lookup only logs and returns,
	 * so repostMessage stays unset.
	 */
	private void initRepostmessage(Bundle extras) {
		if (extras.containsKey("repost_data")){
			String generateId = extras.getString("repost_data");
			if (TextUtils.isEmpty(generateId)){
				Log.d("debug", "get transmit key empty");
				finish();
			} else {
				int category = CommUtil.getCategoryFromGenerateId(generateId);
				ImsMessage mMessage;
				if (category == MessageConst.LocalMessageType.PERSON) {
					mMessage = new UserMessage();
					if (!ChatDaoFactory.getInstance().getUserMessageDao()
							.getMessageByGenerateId(generateId, mMessage)) {
						Log.d("debug", "get message by generateid fail:" + generateId);
						return;
					}
				} else {
					mMessage = new GroupMessage();
					if (!ChatDaoFactory.getInstance().getGroupMessageDao()
							.getMessageByGenerateId(generateId, mMessage)) {
						Log.d("debug", "get message by generateid fail:" + generateId);
						return;
					}
				}
				// The copy goes to the current chat, not to the source message's chat: friends get
				// a UserMessage and every other type gets a GroupMessage.
				if (mContact.getType() == Contact.FRIENDTYPE){
					repostMessage = UserMessage.createMessageByContact(mContact);
				} else {
					repostMessage = GroupMessage.createMessageByContact(mContact);
				}
				// File messages do not copy data or content. Their data is set to a fixed
				// one-character string instead. The file fields below are copied for every type.
				if (mMessage.getType() == MessageConst.ServerMessageType.MSG_FILE){
					repostMessage.setData("\ufffc");
				}else{
					repostMessage.data = mMessage.data;
                    repostMessage.content = mMessage.content;
				}
				repostMessage.setType(mMessage.getType());
				repostMessage.setUrl(mMessage.getUrl());
				repostMessage.setFileName(mMessage.getFileName());
				repostMessage.setFilePath(mMessage.getFilePath());
				repostMessage.thumbnailPath = mMessage.thumbnailPath;
				repostMessage.setFileSize(mMessage.getFileSize());
				repostMessage.setExtraflag(mMessage.getExtraflag());
				repostMessage.setFkey(mMessage.getFkey());
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The same instance is reused, so the new intent is parsed again over the current state.
		initContact(intent);
        if (mContact == null)
        {
            finish();
        }
	}

	@Override
	protected void initComponent()
	{
		super.initComponent();
		// 跟容器
		mChatListViewLayout = (RelativeLayout) findViewById(R.id.chat_listview_layout);
		
		msgLayout = (ResizeLayout) findViewById(R.id.msg_layout);
		
		// 列表界面
		listView = (ScrollListView) findViewById(R.id.lv_chat);

		audioImg = (ImageView) findViewById(R.id.chat_img_audio);
		typeSelectImg = (ImageView) findViewById(R.id.chat_img_type_selected);

		audioLayout = (LinearLayout) findViewById(R.id.chat_layout_audio);


		// A cache color hint of 0 and a null divider leave the rows without a background flash or
		// separator lines.
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		// 按住说话的按钮
		talkBtn = (Button) findViewById(R.id.chat_foot_layout_talk_btn);
		
		// 编辑框
		contentEdit = (SpenEditText) findViewById(R.id.chat_edit);

		chatAdapter = new MessageAdapter(this);
		listView.setAdapter(chatAdapter);

		
		//表情
		mSmileyView = (SmileyView) findViewById(R.id.smileyView);
		mSmileyView.setInputLimited();
		mSmileyView.setParam(contentEdit, 0, 500);
		mSmileyView.showSelection(1);
		mSmileyView.setOnSelectCatListener(listener);
		mSmileyView.setShow(false);

		lvQuickReply = (ListView) findViewById(R.id.lvQuickReply);
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
	}

	/**
	 * Picking a smiley sends it at once as a text message, with the id wrapped in the markers
	 * shown, and bypasses the edit box. It relies on mMessageListview, which is created in
	 * initEvent.
	 */
	private SmileyView.onSelectCatListener listener = new SmileyView.onSelectCatListener()
	{
		@Override
		public void onSelectCat(Smiley smiley)
		{
			if (smiley != null)
			{
				String msg = "&<img>" + smiley.id + "<img>&";

				ImsMessage localMessage = SendMessageManager.createAndSendTextMessage(msg, mContact);
				mMessageListview.showMessage(localMessage);
			}
		}
	};
	
	@Override
	protected void initEvent()
	{
		listView.setonRefreshListener(new ScrollListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				refreshList();
			}
		});
		
		// Must run after initComponent, because it uses the bound widgets. It shares chatAdapter
		// and the same messageList instance, so messages put at the top by a refresh also reach
		// it.
		mMessageListview = new MessageListview(this, appGrid, mSmileyView, contentEdit, mChatListViewLayout);
		mMessageListview.setWidgets(listView, chatAdapter, contentEdit, lvQuickReply);
		mMessageListview.setParam(mContact, messageList);
		mMessageListview.initRecordOperationManager(talkBtn);
	}

	/**
	 * 下拉刷新历史消息
	 */
	public void refreshList()
	{
		if (messageList == null)
		{
			Log.d("debug", "null messagelist in " + this.getClass().getName());
			return;
		}
		// Once the list holds at least mTotalMessage messages, no query runs, but the refresh
		// header is still closed.
		if (messageList.size() >= mTotalMessage)
		{
			listView.onRefreshComplete();
			return;
		}

		// While a refresh task is running, new requests are ignored, and that task's onPostExecute
		// closes the header.
		if (mRefreshTask != null && mRefreshTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			// 正在刷新
		}
		else
		{
			// 刷新
			mRefreshTask = new RefreshListTask();
			mRefreshTask.setListener(mTaskListener);
			TaskParams params = new TaskParams();
			mRefreshTask.execute(params);
		}
	}

	/**
	 * 刷新历史列表
	 *
	 */
	public class RefreshListTask extends GenericTask
	{
		/**
		 * Reads messageList.get(0), so the list must not be empty. It then asks for up to PAGESIZE
		 * messages older than that message's msgid. The rows are reversed before they are put
		 * ahead of index 0.
		 */
		@Override
		public TaskResult _doInBackground(TaskParams... params)
		{
			ArrayList<? extends ImsMessage> msglist = null;
			long earliest_msgid = messageList.get(0).getMsgid();
			switch (mContact.getType())
			{
				case Contact.FRIENDTYPE:
					UserMessageList usermessage = ChatDaoFactory.getInstance().
							getUserMessageDao().
							getEarlierMessagesByMsgid(earliest_msgid, mContact.getFid(), PAGESIZE);
					// getSize is written here on the background thread and read later in
					// onPostExecute as both the loop bound and the scroll target.
					getSize = usermessage.size();

					if (getSize > 0)
					{
						// TODO better way to reverse
						Collections.reverse(usermessage);
						usermessage.setTimeString();
						msglist = usermessage;

						// paraData is how the loaded list reaches mTaskListener.
						paraData = msglist;

						return TaskResult.OK;
					}
					break;
				case Contact.GROUPTYPE:
				case Contact.DEPARTGROUPTYPE:
				case Contact.CLASSGROUPTYPE:
				case Contact.DISCUSSIONTYPE:
                    GroupMessageList gmessage = ChatDaoFactory.getInstance().
                            getGroupMessageDao().
                            getEarlierGroupMessagesByMsgid(mContact.getGroupKey(), earliest_msgid, PAGESIZE);
                    getSize = gmessage.size();

                    if (getSize > 0)
                    {
                        // TODO better way to reverse
                        Collections.reverse(gmessage);
						gmessage.setTimeString();
                        msglist = gmessage;

                        paraData = msglist;

                        return TaskResult.OK;
                    }
					break;
				default:
					break;
			}

			// FAILED covers both an empty page and a contact type with no case.
			return TaskResult.FAILED;
		}
	}

	public TaskListener mTaskListener = new TaskAdapter()
	{
		@Override
		public void onPostExecute(GenericTask task, TaskResult result)
		{
			if (result == TaskResult.OK)
			{
				if (task.paraData != null && task.paraData instanceof ArrayList<?>)
				{
					@SuppressWarnings({ "unchecked" })
					ArrayList<ImsMessage> list = (ArrayList<ImsMessage>) task.paraData;
					// Example: 10 messages shown and 7 loaded. The new ones take indices 0 to 6,
					// the old first message moves to index 7, and setSelection(7) keeps it at the
					// top of the screen.
					messageList.addAll(0, list);
                    for (int i = 0; i < getSize; i++) {
                        // Only the newly added messages get checkExtraflag(false).
                        messageList.get(i).checkExtraflag(false);
                    }
					chatAdapter.notifyDataSetChanged();
					listView.setSelection(getSize);
				}
			}

			// Runs for every result, so the header never stays stuck after a failed load.
			listView.onRefreshComplete();
		}
	};

	/**
	 * 判断是否清除未消息数字和最近联系人
	 * 
	 * @param message
	 * @return 为true时清除未消息数字和最近联系人
	 */
	protected boolean clearUnreadCount(ImsMessage message)
	{
		if (message.getCategory() == MessageConst.LocalMessageType.PERSON)
		{
			if (mContact.getFid() != message.getFriendId())
			{
				return false;
			}

			if (hasFocus)
			{
				RecentContactItem item = RecentContactItem.getSpecificItem(RecentContactItem.MessageType.PERSON);
				item.setId(String.valueOf(message.getFriendId()));
				RecentContactRecords.INSTANCE.clearUnreadCount(item);
				EventBus.getDefault().post("unread_count_changed");
			}
		}
		else
		{
			if (!mContact.getGroupKey().equals(message.getGroupKey()))
			{
				return false;
			}

			if (hasFocus)
			{
				GroupContactItem item = (GroupContactItem) RecentContactItem.getSpecificItem(RecentContactItem.MessageType.GROUP);
				item.setId(message.getGroupKey());
				item.setSubtype(message.getGroupType());
				RecentContactRecords.INSTANCE.clearUnreadCount(item);
			}
		}

		return true;
	}
	
	/**
	 * Filled elsewhere and drained on every focus change.
	 */
	protected ArrayList<MessageView> tobeRefresh = new ArrayList<MessageView>();	//窗口焦点变化时需要重新初始化的消息视图
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Stored before the views are refreshed, so any code they reach sees the new focus state.
		this.hasFocus = hasFocus;
		
		// Each pending view is rebuilt from its own message once, and the list is then emptied so
		// the next focus change starts fresh.
		for (MessageView messageView : tobeRefresh)
		{
			messageView.initDetailMessage(messageView.getMessage());
		}
		tobeRefresh.clear();
	}
	
}
