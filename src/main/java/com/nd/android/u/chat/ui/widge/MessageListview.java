/*
 * Drives a chat screen's message list: it appends sent, received and resent messages to a list it
 * shares with the adapter, the audio queue manager and the operation dialog, and refreshes the
 * ListView. Set-up has an order: setWidgets stores the list view and adapter and fetches the audio
 * queue manager, and setParam then hands that manager the list and refresh handler, so setParam
 * must come after setWidgets. showMessage is the central path. It routes each message by contact
 * type to the user or group handler, which decides whether to add it through addMessage. It then
 * acknowledges unread messages and re-sorts out-of-order network messages. Finally it scrolls or
 * pops a new-message notice, runs the cake/flower lift, and updates which GIFs play.
 */
package com.nd.android.u.chat.ui.widge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.common.ApplicationVariable;
import com.common.audio.AudioRecordOperationManager;
import com.common.commonInterface.IMSStateManager;
import com.common.smiley.Smiley;
import com.common.smiley.SmileyView;
import com.quasator.gif.GifCacheManager;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.business.audio.AudioQuenePlayManager;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.MessageAckHandler;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.manager.SendMessageManager;
import com.nd.android.u.chat.ui.BaseActivity;
import com.nd.android.u.chat.ui.dialog.MessageOperationDialog;
import com.nd.android.u.chat.ui.message_chat.MessageAdapter;
import com.nd.android.u.chat.ui.widge.lift.Lift;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.MotionEventManager;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.utils.ToastUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class MessageListview {
	
	/**
	 * Gates the lift animation in selectLift; disableLift clears it and nothing sets it back.
	 */
	private boolean mbIsLiftAvailable = true;
	
	private EditText mChatEdit;
	private GridView mAppGrid;
	private SmileyView mSmileyView;
	private ListView mLvQuickReply;
	private Context mContext;
	private RelativeLayout mChatListViewLayout;
	/**
	 * Created only by the five-argument constructor; the one-argument constructor leaves it null.
	 */
	private Lift mLift;
	
	private ListView mListView;
	private MessageAdapter mChatAdapter;
	/**
	 * The list handed to setParam, which is also passed to the audio queue manager and the
	 * operation dialog; resend, addMessage, the group de-duplication and sorting all change it in
	 * place.
	 */
	private List<ImsMessage> mMessageList;
	private Contact mContact;
	private EditText mEditText;
	
	private AudioQuenePlayManager mQuenePlayManager;
	/**
	 * Created lazily by showMessage the first time a notice is needed, then reused.
	 */
	private PopNewMessage mPopMessage;

	/**
	 * Leaves the input widgets null; onMove checks for that before hiding them.
	 */
	public MessageListview(Context context){
		this.mContext = context;
	}
	
	public MessageListview(Context context, GridView mAppGrid,
			SmileyView mSmileyView, EditText mChatEdit, RelativeLayout mInputLinerLayout) {
		this.mContext = context;
		this.mAppGrid = mAppGrid;
		this.mSmileyView = mSmileyView;
		this.mChatEdit = mChatEdit;
		mChatListViewLayout = mInputLinerLayout;
		
		mLift = new Lift(mContext, mChatListViewLayout);
	}
	
	public void disableLift() {
		mbIsLiftAvailable = false;
	}
	
	/**
	 * The EventManager and its gesture callbacks are built here with the list view as target, and
	 * the instance is not stored.
	 */
	public void setWidgets(ListView myListView, MessageAdapter myChatAdapter, final EditText myEditText, ListView lvQuickReply){
		this.mListView = myListView;
		this.mChatAdapter = myChatAdapter;
		this.mLvQuickReply = lvQuickReply;
		new EventManager(myListView);
		mQuenePlayManager = AudioQuenePlayManager.getInstance();
		this.mEditText = myEditText;
		
		this.mListView.setOnScrollListener(onScrollListener);
	}
	
	/**
	 * Needs setWidgets first, because mQuenePlayManager is only fetched there.
	 */
	public void setParam(Contact mContact, List<ImsMessage> myMessageList){
		this.mMessageList = myMessageList;
		this.mContact = mContact;
		mQuenePlayManager.setDetailList(myMessageList);
		mQuenePlayManager.setHandler(mRefreshHandler);
		mOperationDialog = MessageOperationDialog.getInstance();
		mOperationDialog.setParam(myMessageList);
		
		// Registers the resend handler globally; a message with what 0 and an ImsMessage in obj
		// triggers resend.
		ChatGlobalVariable.getInstance().setResendHandler(mResendHandler);
	}
	
	/**
	 * Builds the audio recorder around the talk button; the instance is not kept, and finished
	 * recordings come back through sendAudioMsg.
	 */
	public void initRecordOperationManager(Button btTalk) {
		new RecordOperationManager(mContext, btTalk);
	}
	
	// 消息是否处于发送、接收或重发中的状态
	private boolean isLoading(ImsMessage message) {
		// Sending, uploading and downloading count as busy; long-press offers no operations for
		// these.
		switch(message.getExtraflag()) {
		case MessageConst.MessageState.SENDING:
		case MessageConst.MessageState.UPLOADING:
		case MessageConst.MessageState.DOWNLOADING:
			return true;
		}
		
		return false;
	}
	
	private MessageOperationDialog mOperationDialog;
	public static class longClickListener implements View.OnLongClickListener{
		
		private ImsMessage mMessage;
		private Context mContext;
		
		public void setContext(ImsMessage message, Context c){
			this.mMessage = message;
			this.mContext = c;
		}
		
		@Override
		public boolean onLongClick(View arg0) {
				
			MessageOperationDialog.getInstance().show(mMessage, mContext);
			return false;
				
		}
	}
	
	
	/**
	 * Subtracts one when the list is a ScrollListView so the position indexes mMessageList; e.g.
	 * pointToPosition 5 gives 4, and a miss (-1) gives -2, which onLongClick's pos >= 0 check
	 * rejects.
	 */
	private int getPos(float x, float y) {
		int offset = 0;
		if (mListView instanceof ScrollListView) {
			offset = 1;
		}
		
		int pos = mListView.pointToPosition((int)x, (int)y) - offset;
		return pos;
	}
	
	private class EventManager extends MotionEventManager {

		public EventManager(View target) {
			super(target);
		}
		
		/**
		 * The two factors are multiplied in zoom to give the new text size.
		 */
		@Override
		protected boolean onZoom(float fiftX, float fiftY) {
			
			zoom(fiftX, fiftY);
			
			return true;
		}
		
		@Override
		protected boolean onMove(float startX, float moveX, float startY, float moveY) {
			// While dragging, hides the keyboard, app grid, smiley panel and quick-reply list,
			// then lets the base class handle the move.
			if (mChatEdit != null && mAppGrid != null
					&& mSmileyView != null && mContext != null) {
				((BaseActivity)mContext).hideSoftInput(mChatEdit);
				mAppGrid.setVisibility(View.GONE);
				mSmileyView.setShow(false);
				mLvQuickReply.setVisibility(View.GONE);
			}
			
			return super.onMove(startX, moveX, startY, moveY);
		}
		
		@Override
		protected boolean onDoubleTouchTown() {
			// Seeds the base class's compute value with the current text size; returning false
			// leaves the event to the base handling.
			setSourceComputeValue(ChatGlobalVariable.getInstance().getChatTextSize());
			return false;
		}
		
		@Override
		protected boolean onLongClick(float x, float y) {
			//判断点击到了那一项
			int pos = getPos(x, y);
			
			// Out-of-range positions, including taps on a header row, are ignored but still
			// consumed by returning true.
			if (mMessageList != null && pos < mMessageList.size() && pos >= 0) {
				ImsMessage message = mMessageList.get(pos);
				
				// Only idle messages that are not playing audio and carry no erpInfo get the
				// operation dialog.
				if (!isLoading(message) && message.isPlaying == false && message.erpInfo == null) {
					mOperationDialog.show(message, mContext);//点击时，提示操作选择
				}
			} 
			
			return true;
		}
		
	}
	
	/**
	 * Stores the product as the chat text size and redraws every row; e.g. arguments 16 and 1.25
	 * store 20.
	 */
	private void zoom(float dist, float fDist) {
		float fPercent = dist * fDist;
		ChatGlobalVariable.getInstance().setChatTextSize(fPercent);
		mChatAdapter.notifyDataSetChanged();
	}
	
	private Handler mResendHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			// Only what 0 (resend) is handled; with no network it just shows a warning and the
			// message stays as it is.
			switch (msg.what) {
			case 0: //重发
				if (!IMSStateManager.getInstance().isNetworkAvailable()) {
					ToastUtils.display(R.string.net_warn_no_network);
				} else {
					ToastUtils.display(mContext, R.string.chat_resending);
					resend((ImsMessage)msg.obj);
				}
				break;
			}
		};
	};
	
	/**
	 * Posted by the audio queue manager; it reinitialises the visible MessageView whose message
	 * equals obj, and nothing happens when that row is off-screen.
	 */
	private Handler mRefreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			ImsMessage mesage = (ImsMessage) msg.obj;
			if (mesage != null) {
				MessageView messageView = null;
				int count = mListView.getChildCount();
				
				for (int i = 0; i < count; i++) {
					View childView = mListView.getChildAt(i);
					if (childView instanceof MessageView) {
						ImsMessage tempCurMessage = ((MessageView)childView).getMessage();
						if (tempCurMessage.equals(mesage)) {
							messageView = (MessageView)childView;
							messageView.initDetailMessage(tempCurMessage);
							break;
						}
					}
				}
			}
		};
	};
	
	/**
	 * Deletes the old row from the group or user table by category, removes it from the list,
	 * resends the same object, and then re-adds it through showMessage so it lands at the end with
	 * a fresh time string.
	 */
	public void resend(ImsMessage oldMessage) {
		
		//从数据库中删除旧消息
		if (oldMessage.getCategory() == MessageConst.LocalMessageType.GROUP) {
			ChatDaoFactory.getInstance().getGroupMessageDao().deleteMessage(oldMessage);
		} else {
			ChatDaoFactory.getInstance().getUserMessageDao().deleteMessage(oldMessage);
		}
		
		//删除旧消息和UI
		mMessageList.remove(oldMessage);
		mChatAdapter.notifyDataSetChanged();
		
		//重发
		SendMessageManager.resendMessage(oldMessage);
		
		//上屏
		showMessage(oldMessage);
	}
	
	/**
	 * Scans backward for the latest message with a time string and gives the new message that time
	 * as its reference. Index 0 is not checked; if no match is found, no reference is set at all.
	 * An empty list passes 0.
	 */
	private void addMessage(ImsMessage message) {
		//添加消息
		if (!mMessageList.isEmpty()) { //上一条消息的时间
			int listSize = mMessageList.size();
			for (int i = listSize - 1; i > 0; i--) {
				ImsMessage otherMsg = mMessageList.get(i);
				if (!TextUtils.isEmpty(otherMsg.timeString)) {
					long time = otherMsg.time;
					message.setTimeStringByOtherTime(time);
					
					break;
				}
			}
		} else {
			message.setTimeStringByOtherTime(0);
		}
		mMessageList.add(message);
	}
	
	/**
	 * Going idle re-evaluates GIF playback for the visible rows.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				changeGifPlayState(false);
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Dismisses the notice once the unseen count plus the last visible position exceeds
			// the total. e.g. first 10 + visible 5 = 15; 3 new + 15 = 18 > 17 items, so it closes.
			if (mPopMessage != null && mPopMessage.isShowing()) {
				int lastI = mListView.getFirstVisiblePosition() + visibleItemCount;
				if (mPopMessage.getCount() + lastI > totalItemCount) {
					mPopMessage.dismiss();
				}
			}
			
		}
	};
	
	/**
	 * Messages whose list index lies between the first and last visible rows play GIFs unless
	 * isStopAll is set; every other message is stopped. It returns early when either index is -1
	 * or the range is inverted.
	 */
	public void changeGifPlayState(boolean isStopAll) {
		int firstIndex = getFirstVisibleItemIndex();
		int lastIndex = getLastVisibleItemIndex();
		if (firstIndex == -1 || lastIndex == -1) {
			return;
		}
		if (firstIndex > lastIndex) {
			return;
		}
		
		GifCacheManager.INSTANCE.clearInUseList();
		
		int msgSize = mMessageList.size();
		for (int i = 0; i < msgSize; i++) {
			ImsMessage message = mMessageList.get(i);
			
			if (i >= firstIndex && i <= lastIndex) {
				if (isStopAll) {
					message.changeGifState(false);
				} else {
					message.changeGifState(true);
				}
			} else {
				message.changeGifState(false);
			}
		}
		
		GifCacheManager.INSTANCE.debug();
	}
	
	/**
	 * Maps the first MessageView child back to a list index via indexOf; it gives -1 when there
	 * are no children, no MessageView, or the message is not in the list.
	 */
	private int getFirstVisibleItemIndex() {
		int index = -1;
		
		int count = mListView.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				View childView = mListView.getChildAt(i);
				if (childView instanceof MessageView) {
					
					ImsMessage tempCurMessage = ((MessageView)childView).getMessage();
					index = mMessageList.indexOf(tempCurMessage);
					
					return index;
				}
			}
		} else {
			return -1;
		}
		
		return index;
	}
	
	/**
	 * Scans children from last down to index 1, so child 0 is never examined; the result is -1
	 * under the same conditions as getFirstVisibleItemIndex.
	 */
	private int getLastVisibleItemIndex() {
		int index = -1;
		
		int count = mListView.getChildCount();
		if (count > 0) {
			for (int i = count - 1; i > 0; i--) {
				View childView = mListView.getChildAt(i);
				if (childView instanceof MessageView) {

					ImsMessage tempCurMessage = ((MessageView)childView).getMessage();
					index = mMessageList.indexOf(tempCurMessage);

					return index;
				}
			}

		} else {
			return -1;
		}

		return index;
	}
	
	/**
	 * 判断是否需要升降梯
	 */
	public void selectLift(String messageText) {
		// Spaces are stripped and the text lowercased before the key search, so spaced or
		// upper-case keywords still match.
		messageText = messageText.replaceAll(" ", "");
		messageText = messageText.toLowerCase();
		String[] cakeKeys = mContext.getResources()
				.getStringArray(R.array.cake_keys);
		int indexCake = getLastIndexForStrings(messageText, cakeKeys);
		String[] flowerKeys = mContext.getResources().getStringArray(
				R.array.flower_keys);
		int indexFlower = getLastIndexForStrings(messageText, flowerKeys);
		// 如果一条信息中同时包含蛋糕和鲜花的关键字，按最后出现的关键字确定升降
		if (indexCake != indexFlower && mbIsLiftAvailable) {
			boolean isCake = indexCake > indexFlower;
			if (isCake) {
				mLift.fallLift(false);
			} else {
				mLift.fallLift(true);
			}
		}
	}
	
	/**
	 * Types 0, app XML, audio and file are appended; video may be dropped by videoMsgHandler; any
	 * other type is only logged.
	 */
	private void showMessageByUser(ImsMessage message) {
		switch(message.getType()) {
		case 0:
			addMessage(message);
			break;
		case MessageConst.ServerMessageType.MSG_APP_XML:
			addMessage(message);
			break;
		case MessageConst.ServerMessageType.MSG_AUDIO:
			addMessage(message);
			break;
		case MessageConst.ServerMessageType.MSG_FILE:
			addMessage(message);
			break;
		case MessageConst.ServerMessageType.MSG_VIDEO:
			videoMsgHandler(message);
			break;
		default:
			com.nd.android.u.utils.Log.d("debug", "unknow usermessage type:"+message.getType());
			break;
		}
	}
	
	/**
	 * Shows a video message only when it is more than 44 seconds old or already has a status. e.g.
	 * 30 s old with status 0 is dropped; 50 s old with status 0 gets the timeout text. Status 1
	 * becomes the request text and any other status the hang-up text.
	 */
	private void videoMsgHandler(ImsMessage message){
		Calendar ca = Calendar.getInstance();
		ca.setTime(message.getMsgDate());
		//超过44秒或已有应答状态时才显示
		if ((System.currentTimeMillis() - ca.getTimeInMillis()) > 44 * 1000
										|| message.getVideoMsgSataus() != 0) {
			
			String mName = ChatCallOtherModel.OrganizationEntry.getUserComment(message.getFriendId());
			if(mName == null || "".equals(mName)) {
				mName = message.getFromUid() + "";
			}
			if (message.getVideoMsgSataus() == 0) {
				message.setData("应答超时");
			} else if (message.getVideoMsgSataus() == 1) {
				message.setData("发起了视频请求");
			} else {
				message.setData("对方已挂机");
			}
			
			//上面做预处理 下面做显示
			message.analyMessage();
			if (mMessageList != null) {
				addMessage(message); // 添加到mMessageList中。
			}
		}
	}
	
	/**
	 * Video is checked first; types 0, audio and file are appended, and other types, including app
	 * XML, are not added.
	 */
	private void showMessageByGroup(ImsMessage message) {
		if (message.getType() == MessageConst.ServerMessageType.MSG_VIDEO) {
			videoMsgHandler(message);
		} else {
			switch(message.getType()) {
			case 0://群普通消息
				addMessage(message);
				break;
			case MessageConst.ServerMessageType.MSG_AUDIO:
				addMessage(message);
				break;
			case MessageConst.ServerMessageType.MSG_FILE:
				long fromuid = message.getFromUid();
				String dataString = message.getData();
				
				//如果消息是自己发的，则进行特殊处理。
				if (fromuid == ApplicationVariable.INSTANCE.getOapUid() && !TextUtils.isEmpty(dataString)) {
					
					//查找是否有重复消息，如果有则去掉
					int sizeIm = mMessageList.size();
					ImsMessage tmpMsg = null;
					// Looks backward for an earlier message this one duplicates and removes it
					// before adding. Index 0 is never visited. dataUrl comes from the earlier
					// message and matches when it appears after the start of dataString.
					for (int i = sizeIm - 1; i > 0 ; i--) {
						tmpMsg = mMessageList.get(i);
						String dataUrl = tmpMsg.getData();
						if (!TextUtils.isEmpty(dataUrl)&& dataString.indexOf(dataUrl) > 0){
							break;
						}
						else {
							tmpMsg = null;
						}
					}
					
					// At most one earlier message, the most recent match, is removed.
					if (tmpMsg != null){
						mMessageList.remove(tmpMsg);
					}
				}
				//添加处理
				addMessage(message);
				break;
			}	
		}
	}

	/**
	 * 发送大文本消息，以smiley的最大长度为单位，把完整的一条大文本消息拆开发送。
	 * 
	 * 处理方法：找到可以截断的位置，复制相应的数据，然后上屏、然后发送、然后继续循环
	 * 
	 * @param str 要发送的文本
	 */
	public void sendBigTextMsg(String str) {
		
		int lengthAll = str.length();	//整个大文本消息的长度
		int posNew = 0;					//新的起始拷贝位置
		int newMoveLength = 0;			//新拷贝出来的字符串的长度
		
		ImsMessage mSendMessage;
		String newStr;
		
		// With N = MAX_SEND_MSG_LENGTH, each pass looks at an N+5 window and normally sends N
		// chars. e.g. length 2N+3 sends N, then the remaining N+3 with the edit box cleared. An
		// empty string sends nothing and leaves the box untouched.
		while(posNew < lengthAll) {  		
			int endPos = Smiley.MAX_SEND_MSG_LENGTH + posNew + 5;          //5:避免刚好头尾落在测长中点，测不出来。所以在这加了5
			
			if   (endPos <= lengthAll) {
				newStr = str.substring(posNew, endPos);
				newMoveLength = endPos - posNew - 5;
			
				//处理切割点，避免从中间把表情破坏了
				if (endPos < lengthAll) {
					int lastIndex = newStr.lastIndexOf("&<img>");
					// A smiley opening near the window end either lies in the last ten window
					// chars, or has its closing marker within MAX_SMILE_STR_LENGTH chars after it.
					// In both cases the cut moves before the opening so the smiley is not split.
					if (lastIndex != -1 && lastIndex > newMoveLength - Smiley.MAX_SMILE_LENGTH)
					{
						if (lastIndex >= endPos - 10 - posNew) {
							newMoveLength = lastIndex;
						} else {
							int endFindLength = Smiley.MAX_SEND_MSG_LENGTH - 5;
							// The opening lies before endPos, so capping the look-ahead at
							// lengthAll - endPos keeps the substring inside str.
							if (endPos + endFindLength > lengthAll) {
								endFindLength = lengthAll - endPos;
							}
							int startPos = posNew + lastIndex + "&<img>".length(); //表情匹配成功的位置
							String endNewStr = str.substring(startPos, startPos + endFindLength);
							int endTailLoc = endNewStr.indexOf("<img>&");
							if (endTailLoc != -1 && endTailLoc <= Smiley.MAX_SMILE_STR_LENGTH)
								newMoveLength = lastIndex;
						}
					}
				}
				newStr = str.substring(posNew, posNew + newMoveLength);//用截断后的长度
				posNew += newMoveLength;
				
				//上屏
				mSendMessage = SendMessageManager.createAndSendTextMessage(newStr, mContact);
				showMessage(mSendMessage);
				
			} else {
				newStr = str.substring(posNew, lengthAll);//剩余部分直接上屏和发送
				mSendMessage = SendMessageManager.createAndSendTextMessage(newStr, mContact);
				showMessage(mSendMessage);
				//发送后清空编辑框
				mEditText.setText("");
				break;
			}
		}
	}

	/**
	 * A null message is ignored, and dataList is parsed once if absent. Contact types other than
	 * friend and the group kinds add nothing but still refresh and scroll.
	 */
	public void showMessage(ImsMessage message) {
		if (message == null) {
			return;
		}
		if(message.dataList == null) {
			message.analyMessage();
		}

		// 是否是别人发送信息:true:别人 false:登录用户自己
		boolean bOtherPeopleMsg = (message.getFromUid() != ApplicationVariable.INSTANCE.getOapUid()) ? true : false;

		switch (mContact.getType()) {
		case Contact.FRIENDTYPE:
			showMessageByUser(message);
			if(message.getIsRead() == 0) {
				MessageAckHandler.getInstance().ackFriendMsgByMessage(message);
			}		
			break;
		case Contact.GROUPTYPE:
		case Contact.DEPARTGROUPTYPE:
		case Contact.CLASSGROUPTYPE:
		case Contact.DISCUSSIONTYPE:			
			showMessageByGroup(message);
			if(message.getIsRead() == 0) {
				MessageAckHandler.getInstance().ackGroupMsgByMessage(message);
			}
			break;
		}
		
		// Network messages trigger a full sort by ImsMessage's natural order only when the newest
		// list entry has a smaller msgid than the one before it.
		if(!message.isLocalMessage) {// 如果网络消息乱序，则按照msgid从小到大排序。
			int count = mMessageList.size();
			if(count > 1) {
				ImsMessage previousMsg = mMessageList.get(count - 2);
				if(message.getMsgid() < previousMsg.getMsgid()) {
					Log.d("debug", "resort");
					Collections.sort(mMessageList);
				}
			}
		}

		mChatAdapter.setList(mMessageList);
		mChatAdapter.notifyDataSetChanged();	
				
		///////////联动提示////////////
		if (mListView.getLastVisiblePosition() < mMessageList.size() - 1
				&& bOtherPeopleMsg && mListView instanceof ScrollListView) {
			//未显示到最后一条时，弹出新消息提示
			if (((Activity)mContext).isFinishing()) {
				return;
			}
			
			if (mPopMessage == null) {
				mPopMessage = new PopNewMessage(mContext);
				mPopMessage.setOnTextClickListener(onTextClick);
			}
			mPopMessage.show();
		} else {
			mListView.setSelection(mMessageList.size());
		}
		
		if (message !=null && message.getDescribeText() != null) {
			selectLift(message.getDescribeText());
		}
		
		changeGifPlayState(false);
	}
	
	/**
	 * Jumps to the first unseen message; e.g. 20 messages with 3 new selects 17, clamped to 0 if
	 * negative.
	 */
	private View.OnClickListener onTextClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int lastPos = mMessageList.size() - mPopMessage.getCount();
			if (lastPos < 0) {
				lastPos = 0;
			}
			mListView.setSelection(lastPos);
			mPopMessage.dismiss();
		}
	};
	
	public static final int OP_RESEND = 0;
	public static final int OP_SEND = 1;
	private class RecordOperationManager extends AudioRecordOperationManager {

		public RecordOperationManager(Context context, Button audio) {
			super(context, audio);
		}
		
		@Override
		protected void sendAudioMsg(String filePath, int nAudioTimes) {
			ImsMessage message = SendMessageManager.createAndSendAudioMessage(filePath, mContact, nAudioTimes);
			showMessage(message);
		}
		
	}
	/**
	 * Returns the largest lastIndexOf over all keys, or -1 when none occurs or the array is empty.
	 */
	private int getLastIndexForStrings(String str, String[] strings) {
		int lastIndexResult = -1;
		for (String s : strings) {
			int lastIndex = str.lastIndexOf(s);
			if (lastIndex > lastIndexResult) {
				lastIndexResult = lastIndex;
			}
		}
		return lastIndexResult;
	}

	/**
	 * Points the audio queue manager back at this refresh handler; it does nothing before
	 * setWidgets.
	 */
	public void resetHandler() {
		if (mQuenePlayManager != null) {
			mQuenePlayManager.setHandler(mRefreshHandler);
		}
	}
	
	public void dismissPopNewMessage() {
		if (mPopMessage != null && mPopMessage.isShowing()) {
			mPopMessage.dismiss();
		}
	}
}
