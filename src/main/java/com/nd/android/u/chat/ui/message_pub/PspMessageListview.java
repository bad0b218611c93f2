/*
 * Drives a chat message ListView for one contact, sharing its message list with the adapter handed
 * in through setWidgets. When a message is resent or long text is sent in pieces, it refreshes the
 * adapter and either scrolls to the end or shows a new-message popup. setWidgets must run before
 * setParam, because setParam gives the refresh handler to the audio queue manager that setWidgets
 * fetches. After each shown message its text is checked against two keyword arrays to pick a Lift
 * animation. Touch gestures go through an inner MotionEventManager that rescales chat text, and
 * two Handlers take resend requests and redraw single rows.
 */
package com.nd.android.u.chat.ui.message_pub;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.common.smiley.Smiley;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.business.audio.AudioQuenePlayManager;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.manager.SendMessageManager;
import com.nd.android.u.chat.ui.base.BaseMessageAdapterNew;
import com.nd.android.u.chat.ui.dialog.MessageOperationDialog;
import com.nd.android.u.chat.ui.widge.MessageView;
import com.nd.android.u.chat.ui.widge.PopNewMessage;
import com.nd.android.u.chat.ui.widge.ScrollListView;
import com.nd.android.u.chat.ui.widge.lift.Lift;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.MotionEventManager;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.message.messageInterface.IMessageInterface;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;

import java.util.Calendar;
import java.util.List;

public class PspMessageListview{
	/**
	 * Request codes read by mResendHandler; only OP_RESEND has a case there, so other codes are
	 * ignored.
	 */
	public static final int OP_RESEND = 0;
	public static final int OP_SEND = 1;
	
	private Context mContext;
	private List<IMessageInterface> mMessageList;
	private AudioQuenePlayManager mQuenePlayManager;
	private Contact mContact;
	private MessageOperationDialog mOperationDialog;
	private PopNewMessage mPopMessage;
	private RelativeLayout mChatListViewLayout;
	private MessageListFragment.MessageListListener mMessageListCallBack;
	private Lift mLift;
	/**
	 * Cleared by disableLift; once false, selectLift never starts the Lift animation, whatever the
	 * text.
	 */
	private boolean mbIsLiftAvailable = true;
	private ListView mListView;
	private  BaseMessageAdapterNew  mChatAdapter;
	
	/**
	 * Leaves the layout, callback and Lift unset; only the three-argument constructor creates the
	 * Lift.
	 */
	public PspMessageListview(Context context) {
		mContext = context;
	}
	
	public PspMessageListview(Context context,RelativeLayout chatListViewLayout,MessageListFragment.MessageListListener messageListCallBack) {
		mContext = context;
		mChatListViewLayout = chatListViewLayout;
		mMessageListCallBack = messageListCallBack;
		mLift = new Lift(mContext, mChatListViewLayout);
	}
	
	public void disableLift() {
		mbIsLiftAvailable = false;
	}
	
	public void setWidgets(ListView listView,BaseMessageAdapterNew adapter) {
		mListView = listView;
		mChatAdapter = adapter;
		//event manager
		new EventManager(listView);
		mQuenePlayManager = AudioQuenePlayManager.getInstance();
		mListView.setOnScrollListener(onScrollListener);
	}
	
	public void setParam(Contact contact,List<IMessageInterface> list) {
		mMessageList = list;
		mContact = contact;
		// mQuenePlayManager is assigned in setWidgets, so calling this first would dereference
		// null.
		mQuenePlayManager.setHandler(mRefreshHandler);
		mOperationDialog = MessageOperationDialog.getInstance();
		ChatGlobalVariable.getInstance().setResendHandler(mResendHandler);
	}
	
	private boolean isLoading(ImsMessage message) {
		switch(message.getExtraflag()) {
		case MessageConst.MessageState.SENDING:
		case MessageConst.MessageState.UPLOADING:
		case MessageConst.MessageState.DOWNLOADING:
			return true;		
		default:
			return false;
		}
	}
	
	
	
	private int getPos(float x,float y) {
		int offset = (mListView instanceof ScrollListView) ? 1 : 0;
		int pos = mListView.pointToPosition((int)x, (int)y) - offset;
		return pos;
	}
	
	/**
	 * New size is scale times source, e.g. scale 1.5 on a source of 14 gives 21; the adapter
	 * refresh redraws visible rows at that size.
	 */
	private void zoom(float scale,float source) {
		float size = scale * source;
		ChatGlobalVariable.getInstance().setChatTextSize(size);
		mChatAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The stored copy is deleted from the group or user table, chosen by category, and removed
	 * from the shared list before resending, so the old entry does not sit beside the resent one.
	 */
	public void resend(ImsMessage message) {
		//删除重复数据
		if (message.getCategory() == MessageConst.LocalMessageType.GROUP)
		{
			ChatDaoFactory.getInstance().getGroupMessageDao().deleteMessage(message);
		} 
		else{
			ChatDaoFactory.getInstance().getUserMessageDao().deleteMessage(message);		
		}
		//删除本地
		mMessageList.remove(message);
		mChatAdapter.notifyDataSetChanged();
		
		SendMessageManager.resendMessage(message);
		showMessage(message);
	}
	
	public void showMessage(ImsMessage msg) {
		if (msg == null)
			return;
		//判断来自于自己或对方
		boolean isIncomingMsg = true;
		// A message counts as incoming whenever its sender uid differs from the current user's
		// uid.
		if (msg.getFromUid() != ApplicationVariable.INSTANCE.getOapUid()) {
			isIncomingMsg = true;
		}
		else {
			isIncomingMsg = false;
		}
		
		mChatAdapter.setList(mMessageList);
		mChatAdapter.notifyDataSetChanged();
		// Jump to the end only if the user is already at the bottom, the message is their own, or
		// the view is a plain ListView; e.g. with 20 messages and last visible position 12, 12 <
		// 19 so an incoming message shows the popup instead.
		if (mListView.getLastVisiblePosition() < mMessageList.size() - 1 
				&& isIncomingMsg 
				&& mListView instanceof ScrollListView) {
				// mContext is cast to Activity here; a finishing activity gets no popup window.
				if( ((Activity)mContext).isFinishing() )
					return;
				if (mPopMessage == null) {
					mPopMessage = new PopNewMessage(mContext);
					mPopMessage.setOnTextClickListener(onTextClick);
				}
				mPopMessage.show();
		}
		else {
			// Passing the list size, one past the last index, puts the view at the bottom of the
			// list.
			mListView.setSelection(mMessageList.size());
		}
	
		
		// msg cannot be null here because of the early return; only the text is checked.
		if(msg!=null && msg.getDescribeText()!=null)
			selectLift(msg.getDescribeText());
		changeGifPlayState(false);
	}
	
	public void changeGifPlayState(boolean isStopAll) {
	}
	
	/**
	 * Sends text in chunks without splitting a smiley marker: each window is MAX_SEND_MSG_LENGTH
	 * plus secTogo (5) characters, but the default chunk is MAX_SEND_MSG_LENGTH, and it is cut
	 * before an unclosed "&<img>" head; an empty string sends nothing.
	 */
	public void sendBigTextMsg(String str) {
		int len = str.length();
		int pos = 0;
		int toSendLen = 0;
		int secTogo = 5;
		ImsMessage message;
		//split text into several messages without breaking smileys
		while (pos < len) {
			// Text with no more than MAX_SEND_MSG_LENGTH + 5 characters left falls to the else
			// branch and goes out as one final message.
			if (pos + Smiley.MAX_SEND_MSG_LENGTH + secTogo <= len) {
				toSendLen = pos + Smiley.MAX_SEND_MSG_LENGTH + secTogo;
				String sendtxt = str.substring(pos, toSendLen);
				int tosendlen = toSendLen - pos - secTogo;
				if (toSendLen < len) {	//并不是最后一条消息

					int findHead = sendtxt.lastIndexOf("&<img>");
					if (findHead != -1
							&& findHead > (tosendlen - Smiley.MAX_SMILE_LENGTH)) {	//待发送的信息末尾出现表情的头，但是没有尾
						// A head within the last 10 characters of the window, i.e. at offset
						// MAX_SEND_MSG_LENGTH - 5 or later, always moves the cut to just before
						// it.
						if (findHead >= toSendLen - 10 - pos) {
							tosendlen = findHead;
						}
						else {
							int findTailLen = Smiley.MAX_SEND_MSG_LENGTH - secTogo;
							// Clamps the tail search so the substring below never runs past the
							// end of str.
							if (toSendLen + findTailLen > len) {
								findTailLen = len - toSendLen;
							}
							
							int findTail = str.substring(pos + findHead + "&<img>".length(), pos + findHead + "&<img>".length() + findTailLen)
								.indexOf("<img>&");
							// Otherwise the cut moves back only if the matching "<img>&" tail
							// starts within MAX_SMILE_STR_LENGTH characters after the head.
							if (findTail != -1 && findTail <= Smiley.MAX_SMILE_STR_LENGTH) {	//找到应该在的表情尾
								tosendlen = findHead;
							}
						}
					}
				}
				// The chunk stops at tosendlen, so the 5 lookahead characters and any smiley head
				// moved past the cut start the next chunk.
				sendtxt = str.substring(pos, pos + tosendlen);
				pos += tosendlen;
				message = SendMessageManager.createAndSendTextMessage(sendtxt,
						mContact);
				showMessage(message);
			}
			else {
				toSendLen = len;
				String sendtxt = str.substring(pos, toSendLen);
				message = SendMessageManager.createAndSendTextMessage(sendtxt,
						mContact);
				showMessage(message);
				break;
			}
		}
	}
	
	private int getFirstVisibleItemIndex() {
		int index = -1;
		int firstIndex = -1;
		int count = mListView.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				View view = mListView.getChildAt(i);
				if (view instanceof MessageView) {
					ImsMessage msg = ((MessageView)view).getMessage();
					index = mMessageList.indexOf(msg);
					firstIndex = index;
					break;
				}
			}
		}
		return firstIndex;
	}
	
	private int getLastVisibleItemIndex() {
		int index = -1;
		int lastIndex = -1;
		int count = mListView.getChildCount();
		if (count > 0) {
			for (int i = count - 1; i > 0; i--) {
				View view = mListView.getChildAt(i);
				if (view instanceof MessageView) {
					ImsMessage msg = ((MessageView)view).getMessage();
					index = mMessageList.indexOf(msg);
					lastIndex = index;
					break;
				}
			}
		}
		return lastIndex;
	}
	
	/**
	 * Spaces are removed and case lowered, then the latest position of any cake key is compared
	 * with the latest of any flower key; e.g. cake at 12 and flower at 3 calls fallLift(false),
	 * and equal positions, such as both -1 when neither appears, do nothing.
	 */
	public void selectLift(String text) {
		String LastMessage = text;
		LastMessage = LastMessage.replaceAll(" ", "").toLowerCase();
		
		String[] filterR004Words = mContext.getResources().getStringArray(R.array.cake_keys);
		int  lastRp4Index = getLastIndexForStrings(LastMessage,filterR004Words);
		
		String[] filterR005Words = mContext.getResources().getStringArray(R.array.flower_keys);
		int  lastR005Index = getLastIndexForStrings(LastMessage,filterR005Words);
        
		if(lastRp4Index != lastR005Index && mbIsLiftAvailable){
			if(lastRp4Index > lastR005Index){
				mLift.fallLift(false);
			}else{
				mLift.fallLift(true);
			}
		}
	}
	
	
	private void showMessageByUser(ImsMessage msg) {
		switch(msg.getType()) {
		case 0:
		case MessageConst.ServerMessageType.MSG_APP_XML:
		case MessageConst.ServerMessageType.MSG_AUDIO:
		case MessageConst.ServerMessageType.MSG_FILE:
			mMessageList.add(msg);
			break;
		case MessageConst.ServerMessageType.MSG_VIDEO:
			videoMsgHandler(msg);
			break;
		default:
			Log.d("debug", "unknow usermessage type:" + msg.getType());
		}
	}
	private void videoMsgHandler(ImsMessage msg) {
		 String controllName = ""; 
         Calendar cRecord = Calendar.getInstance(); 
         cRecord.setTime(msg.getMsgDate()); 
         long startInMillis     = cRecord.getTimeInMillis(); 
         long now 				= System.currentTimeMillis(); 
         long fromStartInMillis = now - startInMillis; 
         if(fromStartInMillis>44*1000 || msg.getVideoMsgSataus()!=0){
             String toContactName = ChatCallOtherModel.OrganizationEntry.getUserComment(msg.getFriendId()); 
             if(toContactName==null || toContactName.equals("")){ 
                 toContactName = msg.getFromUid()+""; 
             } 
             if(msg.getVideoMsgSataus()==0){
                 controllName = "应答超时";
             }else if(msg.getVideoMsgSataus()==1){
                 controllName = "发起了视频请求";
             }else{
                 controllName = "对方已挂机";
             }
             msg.setData(controllName); 
             msg.analyMessage();
             if(mMessageList!=null){
                 mMessageList.add(msg);
             }
          } 
	}
	
	private void showMessageByGroup(ImsMessage msg) {
	}
	
	/**
	 * On idle only the empty gif hook runs; while the popup shows, scrolling closes it once the
	 * new rows it counts are in view.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener(){

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				changeGifPlayState(false);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if(mPopMessage == null || !mPopMessage.isShowing())
				return;
				// E.g. first visible 20 with 8 visible gives 28; with 30 items a popup count of 3
				// makes 31 > 30 and dismisses, while a count of 2 keeps it.
				int lastAbs = mListView.getFirstVisiblePosition()+visibleItemCount;
				if(mPopMessage.getCount()+lastAbs > totalItemCount) {
					mPopMessage.dismiss();
				}
		}
		
	};

	
	/**
	 * Long clicks are consumed with no action, pinch zoom resizes chat text, and any move first
	 * asks the callback to dismiss other fragments.
	 */
	private class EventManager extends MotionEventManager {
		
		public EventManager(View v) {
			super(v);
		}
		@Override
		protected boolean onLongClick(float x,float y) {
			return true;
		}
		
		@Override
		protected boolean onZoom(float newValue,float oldValue) {
			zoom(newValue,oldValue);
			return true;
		}
		
		@Override
		protected boolean onMove(float sx, float ex, float sy, float ey) {
			if (mMessageListCallBack != null)
			{
				mMessageListCallBack.onDismissOtherFragment();
			}
			
			return super.onMove(sx, ex, sy, ey);
		}	
		
		@Override
		protected boolean onDoubleTouchTown() {
			// Gives the superclass the current text size before a two-finger gesture; onZoom then
			// hands zoom two values that it multiplies. Returning false leaves the event
			// unconsumed.
			this.setSourceComputeValue(ChatGlobalVariable.getInstance().getChatTextSize());
			return false;
		}
	};
	
	
	private View.OnClickListener onTextClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Jumps to the first unread message, size minus popup count, clamped to 0; e.g. 30
			// messages with 4 new selects 26.
			int last = mMessageList.size() - mPopMessage.getCount();
			if(last < 0)
				last = 0;
			mListView.setSelection(last);
			mPopMessage.dismiss();
		}
	};
	
	private Handler mResendHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case OP_RESEND:
				//判断网络是否正常
				boolean flg = IMSStateManager.getInstance().isNetworkAvailable();
				// With no network the request is dropped without a toast or resend.
				if(flg) {
					ToastUtils.display(mContext, R.string.chat_resending);
					resend((ImsMessage)msg.obj);
				}
					
				break;
			}
		}
	};
	
	/**
	 * Redraws only the visible row whose message equals msg.obj and stops at the first match; rows
	 * off screen are not touched here.
	 */
	private Handler mRefreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ImsMessage message = (ImsMessage)msg.obj;
			if (message != null) {
				int count = mListView.getChildCount();
				for (int i=0;i<count;i++) {
					View view = mListView.getChildAt(i);
					if (view instanceof MessageView) {
						ImsMessage item = ((MessageView)view).getMessage();
						if (item.equals(message)) {
							((MessageView)view).initDetailMessage(item);
							return;
						}
					}
				}
			}
		}
	};
	
	/**
	 * Returns the greatest lastIndexOf over all keys, or -1 when none occurs or the array is
	 * empty; e.g. keys found at 4 and 9 give 9.
	 */
	private int getLastIndexForStrings(String src, String[] splitStrings) {
		int maxIndex = -1;
		for(String str : splitStrings){
			int index = src.lastIndexOf(str);
			maxIndex = Math.max(index, maxIndex);
		}
		return maxIndex;
	}
	
	/**
	 * Puts mRefreshHandler back on the shared audio queue manager; before setWidgets the manager
	 * is null and nothing happens.
	 */
	public void resetHandler() {
		if (mQuenePlayManager != null) {
			mQuenePlayManager.setHandler(mRefreshHandler);
		}
	}
}
