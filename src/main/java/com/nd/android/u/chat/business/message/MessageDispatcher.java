/*
 * Routes chat message events to stored data and observers. dipatchMessage queues incoming messages
 * on a one-thread executor, so they are handled one at a time in the order they arrive. Each
 * message gets a generateId, is skipped if already stored, is saved by category, is passed to the
 * inherited notify methods and may raise a notification. Send-state, upload-progress and
 * group-missing events go instead through mMessageHandler. That handler is bound to the Looper of
 * the thread that first calls getInstance, and there the row is updated by generateId and
 * observers and recent contacts are told.
 */
package com.nd.android.u.chat.business.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.Observer.MessageNotifier;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.dao.UserMessageDao;
import com.nd.android.u.chat.manager.NotificationMsg;
import com.nd.android.u.chat.ui.message_chat.ChatActivity;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.MD5Arithmetic;
import com.nd.android.u.utils.PackUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageDispatcher extends MessageNotifier {
	private ExecutorService mExecutorService;
	private static MessageDispatcher sInstance;
	private static final int NOT_SEND = 0;
	private static final int SEND = 1;
	private static final int PROCCESS_RECEIVE = 10;
	private static final int PROCCESS_STATE_CHANGED = 11;
	private static final int PROCCESS_PROGRESS_CHANGED = 12;
	private static final int PROCCESS_GROUP_EXIST = 13;
	private static final int PROCCESS_STATE_FAILCHANGEDSUCCESS = 14;
	private static final String MSG_ID = "msgid";
	private static final String CURRENT_SIZE = "current";
	private static final String TOTAL_SIZE = "total";
	private static final int MAX_THREAD_COUNT = 1;
	/**
	 * Handles the four event codes sent by the notify methods. PROCCESS_RECEIVE never arrives
	 * here, because received messages run on the executor.
	 */
	private Handler mMessageHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case PROCCESS_STATE_CHANGED:
				proccessMessageStateChanged(msg);
				break;
			case PROCCESS_PROGRESS_CHANGED:
				proccessProgressChanged(msg);
				break;
			case PROCCESS_GROUP_EXIST:
				proccesGroupNoexist();
				break;
			case PROCCESS_STATE_FAILCHANGEDSUCCESS:
				proccessMessageStateFailChangedSuccess(msg);
				break;
			}
		}
	};
	public static MessageDispatcher getInstance(){
		
		if(sInstance == null){
			synchronized (MessageDispatcher.class) {
				if(sInstance == null){
					sInstance = new MessageDispatcher();
				}
			}
		}
		return sInstance;
	}
	
	private MessageDispatcher(){
		mExecutorService = Executors.newFixedThreadPool(MAX_THREAD_COUNT);
	}
	
	
	/**
	 * Tags the message with its category and records in arg1 whether a notification may be shown.
	 * The message must not be null, because setCategory runs before the worker's null check. The
	 * pool has one thread, so messages are processed in the order they are dispatched.
	 */
	public void dipatchMessage(final ImsMessage message,int category,final boolean sendNotify){
		final Message msg = new Message();
		msg.obj = message;
		message.setCategory(category);
		msg.arg1 = sendNotify ? SEND : NOT_SEND;
		msg.what = PROCCESS_RECEIVE;
		// Recreates the pool after shutdownNow, so dispatching keeps working.
		if(mExecutorService == null || mExecutorService.isShutdown()){
			mExecutorService = Executors.newFixedThreadPool(MAX_THREAD_COUNT);
		}
		
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				processReceiveMessage(msg);
			}
		};
		mExecutorService.execute(runnable);
	}
	/**
	 * Reports that a message found by its send sequence wseq was acknowledged; msgtype 0 means
	 * user and 1 means group. A msgid of 0 is left out of the bundle, and the handler reads it
	 * back as 0, meaning no new id.
	 */
	public void notifyMessageStateChanged(int wseq,long msgid,int msgtype){
		Message message = new Message();
		message.arg1 = wseq;
		message.what = PROCCESS_STATE_FAILCHANGEDSUCCESS;
		message.arg2 = msgtype;
		Bundle bundle = new Bundle();
		if(msgid != 0)
			bundle.putLong(MSG_ID, msgid);
		message.setData(bundle);
		mMessageHandler.sendMessage(message);
	}
	public void notifyMessageStateChanged(String generateId,int state){
		notifyMessageStateChanged(generateId, state, 0);
	}
	/**
	 * Queues a state change for the message with this generateId. A msgid of 0 is not put in the
	 * bundle, so the handler passes 0 on to the DAO.
	 */
	public void notifyMessageStateChanged(String generateId,int state,long msgid){
		Message message = new Message();
		message.arg1 = state;
		message.what = PROCCESS_STATE_CHANGED;
		Bundle bundle = new Bundle();
		message.obj = generateId;
		if(msgid != 0)
			bundle.putLong(MSG_ID, msgid);
		message.setData(bundle);
		mMessageHandler.sendMessage(message);
	}
	/**
	 * current and total pass through unchanged to observers; no ratio is computed here.
	 */
	public void notifyProgressed(String generateId,long current,long total){
		Message message = new Message();
		message.obj = generateId;
		message.what = PROCCESS_PROGRESS_CHANGED;
		Bundle bundle = new Bundle();
		bundle.putLong(CURRENT_SIZE, current);
		bundle.putLong(TOTAL_SIZE, total);
		message.setData(bundle);
		mMessageHandler.sendMessage(message);
	}
	public void notifyGroupNoexist(){
		Message message = new Message();
		message.what = PROCCESS_GROUP_EXIST;
		mMessageHandler.sendMessageAtTime(message, 3000);
	}
	private void proccesGroupNoexist(){
		//通知最近联系人刷新
		EventBus.getDefault().post("update_recent_contact_list_adapter");
	}
	/**
	 * Runs on the executor thread. The generateId must be set before isExistInDb runs. The ERP
	 * check must come before the category switch, because an ERP update returns early and always
	 * raises a notification, whatever sendNotify was.
	 */
	private void processReceiveMessage(Message msg){
		ImsMessage message = (ImsMessage) msg.obj;
		if(message == null)
			return;
		int category = message.getCategory();
		// A message without a server msgid gets an id built from its content: time, a dash, the
		// category, then the MD5 of data+fromUid+toUid. For time 1700 and category 0 this is
		// "1700-0" followed by the hash, so identical data, sender, receiver and time give the
		// same id.
		if(message.getMsgid() == 0){
			String messageData = String.valueOf(message.getData());
			String localDataKey = messageData+ message.getFromUid()
					+ message.getToUid();
			localDataKey = MD5Arithmetic.getMd5(localDataKey);
			String generateid = message.getTime()+ "-" + category + localDataKey;
			message.setGenerateId(generateid);
			Log.d("debug", "create local msgid:" + generateid);
		}else{
			message.setGenerateId(CommUtil.generate(category));
		}
		if(message.isExistInDb()){
			Log.d("debug","save message exists in db,msgid is:" + message.getMsgid() +",generateid is:" + message.getGenerateId());
			return;
		}
		boolean isSend = msg.arg1 == SEND;
		// An ERP task message whose business id matches a stored row reuses that row's generateId
		// and is saved with saveToDb(1) instead of 0. If no row matches, it falls through to
		// normal category handling.
		if(message.erpInfo != null){
			//如果是erpmessage，就直接更新已有的，再通知出去
			UserMessageDao userMessageDao = ChatDaoFactory.getInstance().getUserMessageDao();
			String bussinessId = message.erpInfo.bussinessId;
			UserMessage erpMessage = userMessageDao.getMessageByErpId(bussinessId);
			if(erpMessage != null){
				message.generateId = erpMessage.generateId;
				message.erpInfo.generateId = erpMessage.generateId;
				boolean isSaved =  message.saveToDb(1);
				if(!isSaved){
					Log.e("debug", "update erpmessage fail:" + message.erpInfo.tasktitle +"," + message.erpInfo.taskId);
					return;
				}
				notifyReceiveUserMessage(message);
				NotificationMsg.getInstance().notifyMsg(message);
				return;
			}
			
		}

		switch(category){
		case 0: // user message
			ImsMessage userMessage = message;
			long friendId = userMessage.getFriendId();
			// A friend id of 0 aborts the whole message: nothing is saved or notified.
			if(friendId == 0){
				Log.d("debug","get fridend uid fail when processReceiveMessage:" + userMessage.getFriendId());
				return;
			}
			ChatCallOtherModel.OrganizationEntry.getOapUserInBackgroundThread(friendId);
			// Type 195 is neither analysed nor saved, but it still reaches observers and never
			// raises a notification.
			if(userMessage.getType() != 195){
				userMessage.analyMessage();
				boolean isSaved = userMessage.saveToDb(0);
				if(!isSaved){
					return;
				}
			}else{
				isSend = false;
			}
			// No notification is shown while ChatActivity is on top and chatting with the sender.
			// The group branch below compares the group id instead.
			if(PackUtils.isTopActivity(ChatActivity.class) && ChatGlobalVariable.getInstance().chattingUid == userMessage.fromUid){
					isSend = false;
			}
			notifyReceiveUserMessage(userMessage);
			break;
		case 1: // group message
			ImsMessage groupMsg = message;
			groupMsg.analyMessage();
			if(groupMsg.saveToDb(0)){
				notifyReceiveGroupMessage(groupMsg);
			}else{
				return;
			}
			if(PackUtils.isTopActivity(ChatActivity.class) && ChatGlobalVariable.getInstance().chattingUid == groupMsg.getGid()){
				isSend = false;
			}
			break;
		case 2: // system message
			ImsMessage systemMessage = message;
			// System messages of the types listed in getReadState are stored as already read.
			int readFlag = getReadState(message.getType());
			systemMessage.setIsRead(readFlag);
			if (systemMessage.saveToDb(0)) {
				notifyReceiveSystemMessage(systemMessage);
				if(PackUtils.isTopActivity(SystemMessageList.class)){
					isSend = false;
				}
			}else{
				return;
			}
			break;
		case 3: // app message
			ImsMessage appMessage  = message;
			if(appMessage.saveToDb(0)){
				notifyReceiveAppMessage(appMessage);
				if(PackUtils.isTopActivity(AppMessageList.class)){
					isSend = false;
				}
			}else{
				return;
			}
			break;
		// An unknown category is not saved, but it still reaches the final notification when
		// isSend is true.
		default:
			Log.d("debug", "unknow category :" + message.getContent());
			break;
		}
		if(isSend){
			NotificationMsg.getInstance().notifyMsg(message);
		}
	}
	/**
	 * Runs on the handler thread. The category is read from the generateId itself, so every
	 * generateId passed in must carry a category that getCategoryFromGenerateId can read.
	 */
	private void proccessMessageStateChanged(Message msg){
		int state = msg.arg1;
		String generateId = (String)msg.obj;
		if(TextUtils.isEmpty(generateId)){
			Log.d("debug", "unknow exception while proccessMessageStateChanged:null generateid");
			return;
		}
		long newMsgId = 0;
		Bundle bd = msg.getData();
		if(bd != null){
			newMsgId = bd.getLong(MSG_ID);
			if(newMsgId != 0){
				Log.d("sendmessage trace", "ack from server and change to new msgid:" + newMsgId +",generateid:" + generateId);
			}
		}
		int category = CommUtil.getCategoryFromGenerateId(generateId);
		switch (category) {
		case 0: // user message
			// States 11 to 15 only inform observers; the stored row and recent contacts stay
			// unchanged.
			boolean isOnlyNotifyState = state == 11 || state == 14
			|| state == 12
			|| state == 13
			|| state == 15;
			if(isOnlyNotifyState){
				notifyUserMessageStateChanged(generateId,state);
				break;
			}
			// Image generateIds skip the database update but still update recent contacts and
			// observers. For other ids, those updates run only when the DAO update succeeds.
			boolean isImageGenerateId  = ImsMessage.isImageGenerateId(generateId);//图片改变结果，不保存到本地
			if(isImageGenerateId || ChatDaoFactory.getInstance()
					.getUserMessageDao().updateExtraflagAndMsgidByGenerateId(generateId, state,newMsgId)){
				if(!isImageGenerateId){
					// Re-reads the row only to log the stored flag and msgid after the update.
					UserMessage storedMsg = new UserMessage();
					storedMsg.setGenerateId(generateId);
					
					ChatDaoFactory.getInstance().getUserMessageDao().getByPrimary(storedMsg);
					Log.d("sendmessage trace", "after update:" + storedMsg.getGenerateId() +","+storedMsg.getExtraflag() +","
					+newMsgId +"," + storedMsg.getMsgid());
				}
				
				RecentContactRecords.INSTANCE.msgStateChanged(generateId, state);
				notifyUserMessageStateChanged(generateId,state);
			}
			
			break;
		case 1: // group message
			// For group messages only states 11 and 15 bypass the database.
			boolean isOnlyNotifyState2 = state == 11 || state == 15;
			if(isOnlyNotifyState2 ){
				notifyGroupMessageStateChanged(generateId,state);
				break;
			}
			boolean isImageGenerateId1  = ImsMessage.isImageGenerateId(generateId);//图片改变结果，不保存到本地
			if(isImageGenerateId1 || ChatDaoFactory.getInstance()
					.getGroupMessageDao().updateExtraflagAndMsgidByGenerateId(generateId, state,newMsgId)){
				RecentContactRecords.INSTANCE.msgStateChanged(generateId, state);
				notifyGroupMessageStateChanged(generateId,state);
			}
			break;
		case 2: // system message
			// For system messages any state change marks the stored message read; the state value
			// goes only to observers.
			if(ChatDaoFactory.getInstance().getSystemMessageDao().setMessageRead(generateId)){
				notifySystemMessageStateChanged(generateId, state);
			}
			break;
		case 3: // app message
			notifyAppMessageStateChanged(generateId,state);
			break;
		// Category 4 is reported to user-message observers without touching the database.
		case 4:
			notifyUserMessageStateChanged(generateId,state);
			break;
		default:
			Log.d("debug", "unknow category get from generateid:" + generateId);
			break;
		}
			
	}
	/**
	 * A missing id or bundle drops the event, leaving only a log line.
	 */
	private void proccessProgressChanged(Message msg){
		String generateId = (String)msg.obj;
		if(TextUtils.isEmpty(generateId)){
			Log.d("debug", "unknow exception while proccessProgressChanged:null generateid");
			return;
		}
		
		Bundle bd = msg.getData();
		if(bd == null){
			Log.d("debug", "unknow exception while proccessProgressChanged:null bundle");
			return;
		}
		long current = bd.getLong(CURRENT_SIZE);
		long total = bd.getLong(TOTAL_SIZE);
		notifyMessageProgressChanged(generateId, current, total);
			
	}
	/**
	 * Turns a failed send into a success once it is acknowledged. The latest message with this
	 * wseq is updated only if the current user sent it and its flag is SEND_FAIL or UPLOAD_FAIL.
	 * msgtype 0 uses user messages and 1 uses group messages; other values do nothing.
	 */
	private void proccessMessageStateFailChangedSuccess(Message msg){
		int wseq = msg.arg1;
		int msgtype = msg.arg2;
		long newMsgId = 0;
		Bundle bd = msg.getData();
		if(bd != null){
			newMsgId = bd.getLong(MSG_ID);
			if(newMsgId != 0){
				Log.d("debug", "ack from server and change to new msgid:" + newMsgId);
			}
		}
		switch(msgtype){
		case 0:

			UserMessage usermsg = ChatDaoFactory.getInstance().getUserMessageDao().getLastMessageBywseq(wseq);
			if(usermsg != null){
				if(usermsg.fromUid == ApplicationVariable.INSTANCE.getOapUid() && 
						(usermsg.getExtraflag() == ImsMessage.SEND_FAIL || usermsg.getExtraflag() == ImsMessage.UPLOAD_FAIL)){
					String generateId = usermsg.getGenerateId();
					if(ChatDaoFactory.getInstance().getUserMessageDao().updateExtraflagAndMsgidByGenerateId(generateId, ImsMessage.SEND_SUCCESS,newMsgId)){
						RecentContactRecords.INSTANCE.msgStateChanged(generateId, ImsMessage.SEND_SUCCESS);
						notifyUserMessageStateChanged(generateId,ImsMessage.SEND_SUCCESS);
					}
				}
			}
		
			break;
		case 1:
	
			GroupMessage groupmsg = ChatDaoFactory.getInstance().getGroupMessageDao().getLastMessageBywseq(wseq);
			if(groupmsg != null){
				if(groupmsg.fromUid == ApplicationVariable.INSTANCE.getOapUid() && 
						(groupmsg.getExtraflag() == ImsMessage.SEND_FAIL || groupmsg.getExtraflag() == ImsMessage.UPLOAD_FAIL)){
					String generateId = groupmsg.getGenerateId();
					if(ChatDaoFactory.getInstance().getGroupMessageDao().updateExtraflagAndMsgidByGenerateId(generateId, ImsMessage.SEND_SUCCESS,newMsgId)){
						RecentContactRecords.INSTANCE.msgStateChanged(generateId, ImsMessage.SEND_SUCCESS);
						notifyGroupMessageStateChanged(generateId,ImsMessage.SEND_SUCCESS);
					}
				}			}
			break;
		}
			
	}
	/**
	 * Returns 1 for the listed types and 0 for every other type; for example type 65 gives 1 and
	 * type 2 gives 0.
	 */
	private int getReadState(int msgType){
		int flag = 0;
		switch (msgType) {
		case 1:
		case 3:
		case 4:
		case 65:
		case 10001:
		case 10004:
		case 10006:
		case 10008:
		case 10009:
			flag = 1;
			break;
		}
		return flag;
	}
	
	/**
	 * After this the executor is shut down; the next dipatchMessage call recreates it when the
	 * field is null or the executor is shut down.
	 */
	public void shutdownNow(){
		mExecutorService.shutdownNow();
	}
	
	/**
	 * Forwards the structure straight to the inherited notifyOtherMessage, with no storage or
	 * threading.
	 */
	public void notifyCommonMessage(BaseCommonStruct message){
		notifyOtherMessage(message);
	}
	
}
