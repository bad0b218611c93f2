/*
 * Holds one chat message of a public number, stores it as a database row and drives its receive,
 * send, upload, download and delete flows. A received message is checked for duplicates, parsed
 * from XML, then either only acknowledged, turned into a refresh of the public number's info, or
 * saved with a recent-contact update and an optional notification. Image and audio messages are
 * uploaded first; the upload listener rebuilds oriMessage from the returned file key and then
 * calls sendMessage. The extraflag state and the ChatHttpRequestlManager registry, keyed by pspId
 * plus filePath or url, are shared by these flows, and checkExtraFlag compares the two to detect
 * interrupted transfers.
 */
package com.nd.android.u.message.entity;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.common.ApplicationVariable;
import com.common.ProgressDownloadManager;
import com.common.commonInterface.IMSStateManager;
import com.common.smiley.Smileyhelper;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.PublicNumberContactItem;
import com.nd.android.u.chat.bean.PublicNumberInfo;
import com.nd.android.u.chat.business.httpcom.AudioComNew;
import com.nd.android.u.chat.business.httpcom.IUploadListener;
import com.nd.android.u.chat.business.httpcom.ImageComNew;
import com.nd.android.u.chat.business.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chat.business.message.MessageAckHandler;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.dao.PublicNumberInfoDao;
import com.nd.android.u.chat.db.dao.PublicNumberMessageDao;
import com.nd.android.u.chat.manager.MessageACKManager;
import com.nd.android.u.chat.manager.NotificationMsg;
import com.nd.android.u.chat.ui.message_pub.PspInformationActivity;
import com.nd.android.u.chat.ui.message_pub.PspMainFragmentActivity;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chat.ui.widge.ChatListItemView;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.controller.ChatHttpRequestlManager;
import com.nd.android.u.controller.PortraitManager;
import com.nd.android.u.controller.PublicNumberController;
import com.nd.android.u.controller.observer.MessageDispatcherNew;
import com.nd.android.u.ims.GroupConfiguration;
import com.nd.android.u.ims.IMSGlobalVariable;
import com.nd.android.u.ims.ImsSendGroupCommand;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.message.MessageConst.MessageContentType;
import com.nd.android.u.message.MessageConst.MessageState;
import com.nd.android.u.message.messageInterface.IMessageInterface;
import com.nd.android.u.message.messageUtils.XmlMessageAnalyser;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.PackUtils;
import com.nd.android.u.utils.TimeUtils;
import com.nd.android.u.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class PublicNumberMessage extends AbstractImsMessage {

	
	public String eventKey;
	public String eventName;
	/**
	 * 公共号ID
	 */
	public String pspKey; 
	public int groupType;
	/**
	 * Entries of a multi-item message, one ComplexInfo per entry.
	 */
	public ArrayList<ComplexInfo> complexInfos = new ArrayList<ComplexInfo>();
	
	/**
	 * 公共号id 
	 */
	public long pspId;
	
	public long innerId;
	
	public PublicNumberMessage(){
		// Every instance starts with messageType 5, which is persisted in the "category" column.
		messageType = 5;
	}
	
	@Override
	public String getPrimaryKey() {
		// Column name that pairs with getPrimaryKeyValue, so the row is identified by generateId.
		return "generateid";
	}

	@Override
	public Object getPrimaryKeyValue() {
		return generateId;
	}

	@Override
	public ContentValues convertToContentValues() {
		// Column names here must match those read in parseFromCursor, including "reserve" for
		// thumbnailPath and "donwload" for downloadSize.
		ContentValues contentValues = new ContentValues();
		contentValues.put("generateid", generateId);
        contentValues.put("createdate", createDate);
        contentValues.put("uidfrom", uidFrom);
        contentValues.put("isack", isAck);
        contentValues.put("msgid", msgId);
        contentValues.put("category", messageType);
        contentValues.put("message", oriMessage);
        contentValues.put("type", messageContentType);
        contentValues.put("extraflag", extraflag);
        contentValues.put("gid", pspKey);
        // local_mulptid comes from the global IMS state rather than the message, and
        // parseFromCursor does not read it back.
        contentValues.put("local_mulptid", IMSGlobalVariable.getInstance().loacl_multi_id);
        contentValues.put("grouptype", groupType);
        contentValues.put("filename", fileName);
        contentValues.put("filesize", localFileSize);
        contentValues.put("filepath", filePath); 
        contentValues.put("fkey", fKey);
        contentValues.put("wseq", wseq);
        contentValues.put("acktype", actType);
        contentValues.put("url", url); 
        contentValues.put("isread", isRead); 
        contentValues.put("reserve", thumbnailPath);
        contentValues.put("donwload", downloadSize);
        contentValues.put("total", totalSize);
        contentValues.put("duration", duration);
        contentValues.put("mulptid", multiId);
		return contentValues;
	}

	@Override
	public void parseFromCursor(Cursor cursor) {
		generateId = cursor.getString(cursor.getColumnIndex("generateid"));
		// createdate is read as a long and narrowed to int seconds.
		createDate = (int)cursor.getLong(cursor.getColumnIndex("createdate"));
		uidFrom = cursor.getLong(cursor.getColumnIndex("uidfrom"));
		isAck = cursor.getInt(cursor.getColumnIndex("isack"));
		msgId = cursor.getLong(cursor.getColumnIndex("msgid"));
		messageType = cursor.getInt(cursor.getColumnIndex("category"));
		oriMessage = cursor.getString(cursor.getColumnIndex("message"));
		messageContentType = cursor.getInt(cursor.getColumnIndex("type"));
		extraflag = cursor.getInt(cursor.getColumnIndex("extraflag"));
		pspKey = cursor.getString(cursor.getColumnIndex("gid"));
		groupType = cursor.getInt(cursor.getColumnIndex("grouptype"));
		fileName = cursor.getString(cursor.getColumnIndex("filename"));
		localFileSize = cursor.getLong(cursor.getColumnIndex("filesize"));
        filePath = cursor.getString(cursor.getColumnIndex("filepath"));
        fKey = cursor.getString(cursor.getColumnIndex("fkey"));
        wseq = cursor.getInt(cursor.getColumnIndex("wseq"));
        actType = cursor.getInt(cursor.getColumnIndex("acktype"));
        url = cursor.getString(cursor.getColumnIndex("url"));
        isRead = cursor.getInt(cursor.getColumnIndex("isread"));
        thumbnailPath = cursor.getString(cursor.getColumnIndex("reserve"));
        // pspId has no column of its own and is derived from the "gid" text each time a row is
        // loaded.
        pspId = CommUtil.parseLong(pspKey);
        downloadSize = cursor.getLong(cursor.getColumnIndex("donwload"));
        totalSize = cursor.getLong(cursor.getColumnIndex("total"));
        duration = cursor.getInt(cursor.getColumnIndex("duration"));
        multiId = cursor.getLong(cursor.getColumnIndex("mulptid"));
		// Runs last so the display fields are derived from the oriMessage just read.
		analyseMessage();
	}
	
	/**
	 * 检查进度标记是否合法。
	 */
	public void checkExtraFlag(boolean isLastOne){
		
		// isChanged is set only for changes that should reach the recent-contact list; the offline
		// audio case below updates extraflag without setting it.
		boolean isChanged = false;
		switch (extraflag) {
		case MessageState.RECEIVED:
			if(!IMSStateManager.getInstance().isNetworkAvailable()){
				if(messageContentType == MessageContentType.AUDIO 
						|| messageContentType == MessageContentType.OLD_AUDIO){
					extraflag = MessageState.DOWNLOAD_FAIL;
				}
			}
			break;
		case MessageState.SENDING:
			// A message still marked as sending is kept only while the ACK manager or the message
			// pool still holds its generateId; otherwise the send was lost.
			if(!MessageACKManager.getInstance().contains(generateId)
					&& !IMSUtils.isExitMessagePoolById(generateId)){
				extraflag = MessageState.SEND_FAIL;
				isChanged = true;
			}
			break;
		case MessageState.UPLOADING:
			// An upload is alive only while doUpload's registry entry for this pspId and filePath
			// exists; listeners remove it on success or failure.
			if(!ChatHttpRequestlManager.INSTANCE.contains(pspId, filePath)){
				extraflag = MessageState.UPLOAD_FAIL;
				isChanged = true;
			}
			break;
		case MessageState.DOWNLOADING:
			if(!ChatHttpRequestlManager.INSTANCE.contains(pspId, url)){
				extraflag = MessageState.DOWNLOAD_FAIL;
				isChanged = true;
			}
			break;
		case MessageState.DOWNLOAD_SUCCESS:
			if(TextUtils.isEmpty(filePath)){
				extraflag = MessageState.DOWNLOAD_FAIL;
				isChanged = true;
			}
			else{
				File file = new File(filePath);
				if(!file.exists()){
					extraflag = MessageState.DOWNLOAD_FAIL;
					isChanged = true;
				}
				else{
					long fileSize = file.length();
					
					// A size mismatch counts as a failed download only when the expected size is
					// known; for example totalSize 2048 and a 1024-byte file fails, while
					// totalSize 0 skips the check.
					if(fileSize != totalSize && totalSize > 0){
						extraflag = MessageState.DOWNLOAD_FAIL;
						isChanged = true;
					}
				}
			}
			break;
		default:
			break;
		}
		
		// Only the caller's last message pushes the corrected state to the recent-contact list.
		if(isChanged && isLastOne){
			RecentContactRecords.INSTANCE.msgStateChanged(generateId, extraflag);
		}
	}

	@Override
	public String packgeMessage() {
		return null;
	}

	@Override
	public void analyseMessage() {
		XmlMessageAnalyser.analysePublicNumberMessage(this);
	}

	@Override
	public void sendMessage() {
		Log.d("public", "sending:" + oriMessage);
		// The state is updated before the command is issued, so the UI shows it as sending while
		// the command runs.
		setExtraflagAndNotify(1);
		ImsSendGroupCommand.getInstance().pspReplymsg(pspId+"", GroupConfiguration.Grouptype.GROUP_TYPE_PSP.getValue(), oriMessage, wseq, generateId);
	}

	@Override
	public void receiveMessage(boolean sendNotify) {
		// The id must exist before the duplicate check, because isExistInDb falls back to
		// generateId when msgId is 0.
		createGenerateId();
        
        //防止重复收消息
        if(isExistInDb()){
            return;
        }
        
        analyseMessage();
        
    	// Content types 4 and 7 are only acknowledged and never saved or notified.
    	if(messageContentType == 4 
    			|| messageContentType == 7){
    		ackMessage();
    		return; 
    	}
    	else if(messageContentType == 8){
    		Log.d("public", "public number info changed:" + pspId + "," + oriMessage);
    		// Content type 8 is not stored; it only triggers a refresh of the public number's info
    		// from the server.
    		PublicNumberController.getPublicNumberInfoFromServer(pspId);
    		return;
    	}
		// A failed save stops the flow, so no dismissal handling or notification happens for an
		// unsaved message.
		if(!saveToDb()){
			com.nd.android.u.utils.Log.e("public", "save to db fail");
			return;
		}
		
		
		//公共号解散检查
		String dismissed = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.public_number_dismissed);
		// Dismissal is detected by comparing the parsed display text with a localized string, so
		// both must come from the same resources.
		if(displayContent.equals(dismissed)){
			PublicNumberInfo publicNumberInfo = new PublicNumberInfo(pspId);
			PublicNumberInfoDao publicNumberInfoDao = ChatDaoFactory.getInstance().getPublicNumberInfoDao();
			if(publicNumberInfoDao.getByPrimary(publicNumberInfo)){
				publicNumberInfo.status = 4;
				// updateValues limits the update to the status column and is cleared afterwards so
				// later updates of this object are not narrowed.
				publicNumberInfo.updateValues = new ContentValues();
				publicNumberInfo.updateValues.put("status", publicNumberInfo.status);
				publicNumberInfoDao.update(publicNumberInfo);
				publicNumberInfo.updateValues = null;
			}
			
			PublicNumberController.getPublicNumberInfoFromServer(pspId);
		}
		
		if(sendNotify){
			boolean isTopActity = PackUtils.isTopActivity(PspMainFragmentActivity.class);
			
			// The notification is skipped only when the public-number screen is on top and its
			// chatting uid equals this pspId.
			if(!isTopActity || ChatGlobalVariable.getInstance().chattingUid != pspId){
				showNotify();
			}
		}
	}

	protected void updateRecentContactItem() {
		long currentLoginUid = ApplicationVariable.INSTANCE.getOapUid();
		boolean isAdd = false;
		
		// isAdd is false for messages sent by the logged-in user and true for all others; it is
		// passed with the limit 50 to updateList.
		if(currentLoginUid == uidFrom){
			isAdd = false;
		}
		else{
			isAdd = true;
		}
		
		PublicNumberContactItem item = new PublicNumberContactItem();
		// createDate is in seconds; multiplying by 1000L gives milliseconds in long arithmetic, so
		// 1700000000 becomes 1700000000000 without int overflow.
		item.setLastContactTime(createDate*1000L);
		
		if(displayContent == null)
		{
			// A null display text is replaced in the field itself, so later readers of
			// displayContent also get the error string.
			displayContent = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.chat_error_msg);
		}
		
		item.setLastMsgContent(displayContent);
		item.setLastMsgState(extraflag);
		item.setLastMsgId(generateId);
		item.setLastMsgContentType(messageContentType);
		item.setLastMsgServerId(msgId);
		item.setId(pspKey);
		RecentContactRecords.INSTANCE.updateList(item, isAdd, 50);
	}
	
	private void showNotify(){
		try {
			// pspId is re-parsed from pspKey; if the key is not a number, no notification is
			// shown.
			pspId = Long.parseLong(pspKey);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Context context = ApplicationVariable.INSTANCE.applicationContext;
		// The fallback title is the "public number" label followed by the key; it is replaced only
		// by a stored, non-empty name.
		String pspName = context.getString(R.string.public_number)+pspKey;
		PublicNumberInfo publicNumberInfo = new PublicNumberInfo(pspId);
		PublicNumberInfoDao publicNumberInfoDao = ChatDaoFactory.getInstance().getPublicNumberInfoDao();
		if(publicNumberInfoDao.getByPrimary(publicNumberInfo)){
			if(!TextUtils.isEmpty(publicNumberInfo.name)){
				pspName = publicNumberInfo.name;
			}
		}
		
		String flashText = context.getString(R.string.public_number_notify,pspName);
		
		String tipText = Smileyhelper.getInstance().showSmileyByTip(displayContent, 0);
		
		int msgSize = RecentContactRecords.INSTANCE.getAllUnreadMsgCount();
		// The title includes the total unread count across all recent contacts.
		String title = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.notify_remain, msgSize);
		
		Intent notifyIntent = new Intent();
		
		notifyIntent.setClass(context, PspMainFragmentActivity.class);
		Notification notification = NotificationMsg.getInstance().obtainNotify(
				isNeedVibrate, flashText, title, tipText, 
				notifyIntent);
		
		NotificationMsg.getInstance().showNotify(notification, "", false);
	}

	@Override
	public boolean saveToDb() {
		if(msgId == 0){
			// A locally created msgid replaces 0, which affects isExistInDb and equals from then
			// on.
			msgId = createLocalMsgid();
		}
		
		PublicNumberMessageDao publicNumberMessageDao = ChatDaoFactory.getInstance().getPublicNumberMessageDao();
		
		boolean flag = false;
		
		// An existing row only reports its new state to the recent-contact list, while a new row
		// refreshes the whole recent-contact entry.
		if(publicNumberMessageDao.isExist(this)){
			flag = publicNumberMessageDao.update(this);
			if(flag){
				RecentContactRecords.INSTANCE.msgStateChanged(generateId, extraflag);
			}
		}
		else{
			long id = publicNumberMessageDao.insert(this);
			// insert returns -1 on failure, so any id of 0 or more counts as saved.
			flag = id > -1 ? true : false;
			if(flag){
				updateRecentContactItem();
			}
		}
		
		return flag;
	}

	@Override
	public int getMessageType() {
		return messageType;
	}

	@Override
	public View getDisplayView(View v, Context context) {
		ChatListItemView convertView = null;
		if(v == null){
			convertView = new ChatListItemView(context);
		}
		else{
			if(v instanceof ChatListItemView){
				convertView = (ChatListItemView)v;
			}
			else{
				// A recycled view of another type is handed back unchanged and is not bound to
				// this message.
				return v;
			}
		}
		
		convertView.setData(this);
		
		return convertView;
	}

	@Override
	public void ackMessage() {
		MessageAckHandler.getInstance().ackPspMessage(this);
	}

	@Override
	public boolean deleteMessage() {
		PublicNumberMessageDao tableDao = ChatDaoFactory.getInstance().getPublicNumberMessageDao();
		boolean flag = tableDao.delete(this);
		
		if(flag){
			PublicNumberContactItem item = new PublicNumberContactItem();
			item.setId(pspKey);
			
			// After deletion, the recent-contact entry is rebuilt from the public number's new
			// last message, or removed when no message is left.
			PublicNumberMessage newLastMessage = tableDao.getLastPspMessage(pspKey);
			if(newLastMessage != null){
				item.setLastMsgContent(newLastMessage.displayContent);
				item.setLastContactTime(newLastMessage.createDate*1000L);
				item.setLastMsgContentType(newLastMessage.messageContentType);
				item.setLastMsgId(newLastMessage.generateId);
				
				int pspLastMsgStatus = newLastMessage.extraflag;
                // The last message's state is mapped before it is shown: 3 and 6 become 1, and 4
                // and 8 become 2; other values pass through unchanged.
                switch (pspLastMsgStatus) { 
                case 3:
                case 6:
                	pspLastMsgStatus = 1;
                	break;
                case 4:
                case 8:
                	pspLastMsgStatus = 2;
                	break;
                default:
                	break;
            }
                item.setLastMsgState(pspLastMsgStatus);
				if(item.isObjectValid()){
					RecentContactRecords.INSTANCE.replaceItem(item);
				}
			}
			else{
				RecentContactRecords.INSTANCE.deleteItem(item);
			}
			
			// State-change code 10 tells observers that this message was deleted.
			MessageDispatcherNew.getInstance().notifyMessageStateChanged(this,10);
		}
		
		return flag;
	}

	@Override
	public int getExtraFlag() {
		return extraflag;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	@Override
	public String getPath() {
		return filePath;
	}

	@Override
	public String getDisplayContent() {
		return displayContent;
	}

	@Override
	public long getCreateDate() {
		return createDate;
	}

	@Override
	public boolean isFromSelf() {
		return uidFrom == ApplicationVariable.INSTANCE.getOapUid();
	}

	@Override
	public void displayPortrait(ImageView img, boolean isMyPortrait) {
		if(isMyPortrait){
			SimpleChatHeadImageLoader.displayByUser(img,ApplicationVariable.INSTANCE.getOapUid());
		}
		else{
			PortraitManager.INSTANCE.displayPublicNumberPortrait(pspId, img,false);
		}
	}

	@Override
	public void popOperationDialog(Context context) {
		if(context == null){
			return;
		}
		
		// Messages in state 3, 6 or 1 get no dialog at all.
		switch (extraflag) {
		case 3:
		case 6:
		case 1:
			return;
		}
		
		String[] items = new String[] { context.getString(R.string.del) };
		
		AlertDialog.Builder bulider = new AlertDialog.Builder(context);
		bulider.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int item) {
				deleteMessage();
			}
		});
		bulider.setNeutralButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
		AlertDialog dialog = bulider.create();
		dialog.show();
	}

	@Override
	public void clickPortrait(boolean isMyPortrait, Context context) {
		if(isMyPortrait){
			ChatCallOtherModel.WeiboEntry.gotoTweetProfileActivity(context, ApplicationVariable.INSTANCE.getOapUid());
		}
		else{
			Intent intent = new Intent(context, PspInformationActivity.class);
			Bundle bundle = new Bundle();
			// The key for the public number is passed under the bundle name "phpid".
			bundle.putString("phpid", pspKey);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	@Override
	public String getThumbnailPath() {
		return thumbnailPath;
	}

	@Override
	public void setCurrent(int current) {
		this.current = current;
	}

	@Override
	public boolean isRead() {
		return isRead == 1;
	}

	@Override
	public void setIsRead(int isRead) {
		// The field is updated in memory and the read flag is persisted by generateId.
		this.isRead = isRead;
        
        PublicNumberMessageDao tableDao =  ChatDaoFactory.getInstance().getPublicNumberMessageDao();
        tableDao.setMessageRead(generateId);
	}

	@Override
	public void doUpload() {
		if(TextUtils.isEmpty(filePath)){
			return;
		}
		
		File file = new File(filePath);
		
		// new File never returns null, so in practice this guard skips only missing or empty
		// files, for which length() is 0.
		if(file == null || file.length() == 0){
			return;
		}
		
		// The registry check stops a second upload of the same file for the same public number.
		if(ChatHttpRequestlManager.INSTANCE.contains(pspId, filePath)){
			ToastUtils.display(R.string.chat_uploading);
			return;
		}
		
		extraflag = MessageState.UPLOADING;
		
		// The UPLOADING state is saved before the worker starts; content types other than 2 and 3
		// stop after this save without registering or uploading.
		saveToDb();
		
		switch (messageContentType) {
		case 2:
			// Registers the request before the worker runs. onSuccess and onFail remove it
			// again.
			ChatHttpRequestlManager.INSTANCE.put(pspId, filePath);
			ChatHttpRequestlManager.INSTANCE.excuteRequest(new Runnable() {
				
				@Override
				public void run() {
					doUploadImage(file);
				}
			});
			break;
		case 3:
			// Audio is registered in the same way as images before its worker runs.
			ChatHttpRequestlManager.INSTANCE.put(pspId, filePath);
			ChatHttpRequestlManager.INSTANCE.excuteRequest(new Runnable() {
				
				@Override
				public void run() {
					doUploadAudio(file);
				}
			});
			break;
		default:
			break;
		}
	}
	private void doUploadAudio(File file){
		AudioComNew audioCom = new AudioComNew(ApplicationVariable.INSTANCE.getSid());
        audioCom.setOnUploadListener(uploadListener);
        AudioComNew.UploadEntity uploadEntity = new AudioComNew.UploadEntity();
        // The session id is given both to the constructor and to the upload entity.
        uploadEntity.uapSid = ApplicationVariable.INSTANCE.getSid();
        uploadEntity.file = file;
        uploadEntity.message = this;
        uploadEntity.errMsg = new StringBuilder();
        // Progress text is reset so the view does not show a value from an earlier transfer.
        progressString="0%";
        audioCom.doUpload(uploadEntity);
	}
	
	private void doUploadImage(File file){
        ImageComNew imgCom = new ImageComNew();
        // The image upload reports through the same shared listener as audio.
        imgCom.setOnUploadListener(uploadListener);
        imgCom.postImageToShareFileService(file);
	}
	private IUploadListener uploadListener = new IUploadListener() {
		
		@Override
		public void onSuccess(String fKey) {
			PublicNumberMessage.this.fKey = fKey;
			
			switch (messageContentType) {
			case 2:
				// After upload, the message body is rebuilt as XML that refers to the server file
				// key, and sendMessage sends that body.
				oriMessage = XmlMessageAnalyser.createImgMessage(fKey, pspId);
				break;
			case 3:
				oriMessage = XmlMessageAnalyser.createAudioMessage(fKey, duration, pspId);
				break;

			default:
				break;
			}
			
			Log.d("public", "onSuccess:" + PublicNumberMessage.this.fKey);
			
			// The registry entry is removed before sending so checkExtraFlag no longer treats this
			// message as uploading.
			ChatHttpRequestlManager.INSTANCE.remove(pspId, filePath);
				
			//可开始发送消息
			sendMessage();
		}
		
		@Override
		public void onProgressed(long curSize, long totalSize) {
			Log.d("public", "upload onProgressed:"+curSize+"/"+totalSize);
			// When no local size is known, the total reported by the uploader is used as the
			// denominator.
			if (localFileSize==0) {
				localFileSize=totalSize;
			}
			if (localFileSize>0) {
				float proportion=curSize*100/(float)localFileSize;
				// Progress is capped at 99 until onSuccess; for example 512 of 1024 shows "50%",
				// while 1024 of 1024 shows "99%". DecimalFormat "#" rounds to a whole number.
				proportion = proportion >= 99 ? 99 : proportion;
				progressString = new StringBuilder().append(new DecimalFormat("#").format(proportion)).append("%").toString();
			}
			// State-change code 9 is sent on every progress callback so the list can redraw the
			// percentage.
			MessageDispatcherNew.getInstance().notifyMessageStateChanged(PublicNumberMessage.this, 9);
		}
		
		@Override
		public void onFail(String e, int resultCode) {
			Log.d("public", "onFail:"+e);
			ChatHttpRequestlManager.INSTANCE.remove(pspId, filePath);
			// The registry entry is removed before the failure state 4 is set, so a later doUpload
			// can retry.
			setExtraflagAndNotify(4);
		}
	};

	@Override
	public void doDownload() {
		if(TextUtils.isEmpty(url)){
			// A message with no URL is marked with state 8 at once.
			setExtraflagAndNotify(8);
			Log.e("download", "empty url");
			return;
		}
		if(ChatHttpRequestlManager.INSTANCE.contains(pspId, url)){
			ToastUtils.display(R.string.chat_downloading);
			return;
		}
		// Only content type 3 is downloaded; other types return without any change.
		switch(messageContentType){
			case 3:
				try {
					// The local file name comes from the URL joined with generateId, so two
					// messages with the same URL get different files.
					final File file = FileHelper.getDefaultAudioFile(url+generateId);
					if(file.exists()){
						Log.d("public", file.length()+"");
					}
					// The URL is registered before the worker starts; every listener callback
					// except progress removes it again.
					ChatHttpRequestlManager.INSTANCE.put(pspId, url);
					final ProgressDownloadManager manager = new ProgressDownloadManager();
					manager.setOnDownloadListener(donwloadListener);
					setExtraflagAndNotify(6);
					ChatHttpRequestlManager.INSTANCE.excuteRequest(new Runnable() {
						
						@Override
						public void run() {
							progressString="0%";
							manager.startDownload(url, file);
						}
					});
					
				} catch (IOException e) {
					e.printStackTrace();
					setExtraflagAndNotify(8);
				}
				
				break;
			default:
				break;
		}
	}
	
	private ProgressDownloadManager.onDonwloadListener donwloadListener = new ProgressDownloadManager.onDonwloadListener() {
		
		@Override
		public void onSuccess(File file) {
			filePath = file.getAbsolutePath();
			
			Log.d("public", "onSuccess:" + file.getAbsolutePath());

			ChatHttpRequestlManager.INSTANCE.remove(pspId, url);
			// State 7 is set only after filePath holds the downloaded file and the registry entry
			// is gone.
			setExtraflagAndNotify(7);
			
		}
		
		@Override
		public void onProgress(long downloadSize, long totalSize) {
			extraflag = MessageState.DOWNLOADING;
			// The server-reported size is persisted once, only when no size was known, and
			// updateValue narrows that update to the "total" column.
			if(PublicNumberMessage.this.totalSize == 0 && totalSize > 0){
				PublicNumberMessage.this.totalSize = totalSize;
				PublicNumberMessage.this.updateValue = new ContentValues();
				PublicNumberMessage.this.updateValue.put("total", PublicNumberMessage.this.totalSize);
				ChatDaoFactory.getInstance().getPublicNumberMessageDao().update(PublicNumberMessage.this);
				PublicNumberMessage.this.updateValue = null;
			}
			Log.d("public", "download onProgress:" + downloadSize+"/"+totalSize);
			if(PublicNumberMessage.this.totalSize > 0){
				// Download progress is not capped; for example 300 of 1200 bytes shows "25%".
				float proportion=downloadSize*100/(float)PublicNumberMessage.this.totalSize;
				progressString = new StringBuilder().append(new DecimalFormat("#").format(proportion)).append("%").toString();
			}
			MessageDispatcherNew.getInstance().notifyMessageStateChanged(PublicNumberMessage.this, 9);
		}

		@Override
		public void onFail(int id, String info) {
			ChatHttpRequestlManager.INSTANCE.remove(pspId, url);
			setExtraflagAndNotify(8);
			Log.d("public", "onFail:" + info);
		}
	};
	
	@Override
	public int getDuration() {
		return duration;
	}

	@Override
	public int getCurrent() {
		return current;
	}

	@Override
	public int getMessageContentType() {
		return messageContentType;
	}

	@Override
	public String getTimeString() {
		return timeString;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == null){
			return false;
		}
		else if(!(o instanceof PublicNumberMessage)){
			return false;
		}
		else{
			// Messages with the same non-zero msgId are equal; otherwise generateId decides, so
			// two unsent messages match only by local id.
			if(msgId == ((PublicNumberMessage)o).msgId && msgId != 0){
				return true;
			}
			
			return generateId.equals(((PublicNumberMessage)o).generateId);
		}
	}

	@Override
	public void copy(IMessageInterface message) {
		if(message instanceof PublicNumberMessage){
			// Only the state is copied; all other fields are left as they are.
			extraflag = ((PublicNumberMessage)message).extraflag;
		}
	}

	@Override
	public void resend() {
		
		// The old row and its recent-contact entry are removed first, and the message is stored
		// again later in the send or upload flow.
		deleteMessage();
		
		// The resent message takes the current server time as its creation time.
		createDate = IMSGlobalVariable.getInstance().computeServertime();
		
		if(extraflag == MessageState.SEND_FAIL){
			extraflag = MessageState.SENDING;
			sendMessage();
		}
		else{
			// Any state other than SEND_FAIL is resent through doUpload, which saves the row again
			// and restarts the transfer.
			doUpload();
		}
		
		MessageDispatcherNew.getInstance().notifySendNewMessage(this);
		ToastUtils.display(R.string.chat_resending);
	}
	
	@Override
	public long setTimeString(long lastTime) {
		// A time label appears only when 180 or more seconds have passed since the last shown
		// time; for example lastTime 1000 and createDate 1200 shows a label and returns 1200,
		// while createDate 1100 returns 1000.
		if(createDate - lastTime >= 3*60){
			timeString = TimeUtils.parseDate(new Date(createDate*1000L), 1);
			return createDate;
		}
		else{
			timeString = "";
		}
		
		return lastTime;
	}

	@Override
	public void openFile(Context context) {
		
	}

	@Override
	protected boolean isExistInDb() {
		PublicNumberMessageDao tableDao = ChatDaoFactory.getInstance().getPublicNumberMessageDao();
		boolean isExist = false;
		
		// The server msgid is preferred for the lookup, with generateId used only when msgId is
		// still 0.
		if(msgId != 0){
			isExist = tableDao.isExist(msgId);
		}
		else{
			isExist = tableDao.isExist(generateId);
		}
		
		return isExist;
	}
	
	/**
	 * One entry of a multi-item message: summary text, picture URL, title and link.
	 */
	public static class ComplexInfo{
		public String summary;
		public String picurl;
		public String title;
		public String href;
	}
}
