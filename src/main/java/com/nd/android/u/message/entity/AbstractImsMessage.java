/*
 * Base class for chat and app messages: it holds the fields that are parsed, stored and displayed,
 * and supplies shared logic, while subclasses implement parsing, storage, sending and views.
 * createGenerateId sets generateId, which is the database primary key and feeds hashCode. Outgoing
 * messages enter through sendMessageWithExtraflag, which analyses them and then either stores them
 * while offline or calls sendMessage or doUpload. The result comes back through notifySendResult,
 * which sets extraflag, saves and notifies MessageDispatcherNew. resetContentType and
 * getDefaultDownloadFile together map stored type codes and file names to a content type and a
 * local file.
 */
package com.nd.android.u.message.entity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.common.ApplicationVariable;
import com.common.audio.AudioPlayer;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.audio.AudioFileNotFoundException;
import com.nd.android.u.chat.business.message.ImageMessage;
import com.nd.android.u.chat.db.IDbOperation;
import com.nd.android.u.chat.db.dao.BaseDao;
import com.nd.android.u.controller.observer.MessageDispatcherNew;
import com.nd.android.u.ims.IMSGlobalVariable;
import com.nd.android.u.ims.SynWseq;
import com.nd.android.u.message.MessageConst.MessageContentType;
import com.nd.android.u.message.MessageConst.MessageState;
import com.nd.android.u.message.messageInterface.IMessageInterface;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.MD5Arithmetic;
import com.nd.android.u.utils.TimeUtils;
import com.nd.android.u.utils.ToastUtils;
import com.nd.teamfile.sdk.type.FileType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class AbstractImsMessage implements IDbOperation,IMessageInterface, Comparable<AbstractImsMessage> {

	/**
	 * Server message id; 0 means none has been assigned, which makes createGenerateId build a
	 * content-based key. compareTo orders messages by it.
	 */
	public long msgId;
	public int messageContentType;
	/**
	 * When set, getUpdateContentValues returns these values instead of a full conversion, so an
	 * update can write only some columns.
	 */
	public ContentValues updateValue;
	protected BaseDao messageDao;
	protected List<ImageMessage> imagemsgList;
	public String url;
	public String fKey;
	public String displayContent;
	public String thumbnailUrl;
	public String filePath;
	public String fileName;
	public String thumbnailPath;
	public String progressString;
	public String oriMessage;
	public String timeString;
	public String generateId;
	public int messageType;
	/**
	 * Current MessageState; the initial -1 equals MessageState.RECEIVED.
	 */
	public int extraflag = -1;
	public int duration;
	public boolean hasUrl;
	public int wseq = -1;
	public long createDate;
	public long uidFrom;
	public long uidTo;
	/**
	 * 1 means read; isRead() tests for exactly 1.
	 */
	public int isRead;
	public long downloadSize;
	public long localFileSize;
	public boolean isLast;
	public int actType;
	public long multiId;
	public int isAck;
	public int serverCmd;
	public boolean isPlaying;
	public boolean isFromLocal;
	public boolean isNeedVibrate=true;
	public int current=3;
	public long totalSize;
	
	/**
	 * createDate is in seconds; MILL converts it to milliseconds for Date, and COMBINED_TIME is
	 * the 180-second gap below which setTimeString hides the time.
	 */
	protected static final long MILL = 1000;
	protected static final int COMBINED_TIME = 180;

	/**
	 * Parsed display parts; resetContentType counts them and checks the first for ImageMessage to
	 * pick a picture type.
	 */
	public ArrayList<Object> dataList =new ArrayList<Object>() ;
	protected void createGenerateId() {
		// Without a server id the key is built from content: createDate, a dash, messageType and
		// the MD5 of oriMessage, uidFrom and uidTo. The same received message therefore yields the
		// same key, which AppMessage_Friend.receiveMessage relies on before it calls isExistInDb.
		if (msgId == 0) {
			String str=new StringBuilder(String.valueOf(oriMessage)).append(uidFrom).append(uidTo).toString();
			str=MD5Arithmetic.getMd5(str);
			generateId =  new StringBuilder(String.valueOf(createDate)).append("-").append(messageType).append(str).toString();
		} else {
			generateId = CommUtil.generate(messageType);
		}		
	}	

	/**
	 * Returns whichever party is not the logged-in user; when the sender is the user, uidTo is
	 * returned.
	 */
	public long getFriendId(){
		return uidFrom == ApplicationVariable.INSTANCE.getOapUid() ? uidTo : uidFrom;  
	}
	
	protected long createLocalMsgid() {
		// Packs the server time into the upper 32 bits and adds the sequence number below it; time
		// 5 and wseq 7 give 21474836480 + 7 = 21474836487.
		long current = IMSGlobalVariable.getInstance().computeServertime() << 32;
		return current + SynWseq.getWseq();
	}

	@Override
	public String getPrimaryKey() {
		return "generateid";
	}

	@Override
	public Object getPrimaryKeyValue() {
		return generateId;
	}
	
	@Override
	public ContentValues getUpdateContentValues() {
		return updateValue==null?convertToContentValues():updateValue;
	}
	protected int getGenerateIdHashCode(){
		
		return generateId.hashCode()+527;
	}
	@Override
	public int hashCode() {
		// Combines the key hash with the string hash of msgId; generateId must be set before this
		// is called.
		int hashcode=getGenerateIdHashCode();
		return hashcode * 31 + String.valueOf(msgId).hashCode();
	}
	@Override
	public String getGenerateId(){
		return generateId;
	}

	@Override
	public int getMessageType() {
		return messageType;
	}

	@Override
	public int getMessageContentType() {
		return messageContentType;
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
	public String getThumbnailPath() {
		return thumbnailPath;
	}

	@Override
	public String getDisplayContent() {
		return displayContent;
	}
	@Override
	public String getProgress() {
		return progressString;
	}
	@Override
	public int getCurrent() {
		return current;
	}
	@Override
	public void setCurrent(int current) {
		this.current = current;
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
	public boolean isRead() {
		return isRead == 1;
	}

	@Override
	public int getDuration() {
		return duration;
	}

	@Override
	public String getTimeString() {
		return timeString;
	}
	
	@Override
	public void resend() {
		// Removes the stored copy and stamps the current server time before retrying. A SEND_FAIL
		// message is sent again directly, while any other state restarts from doUpload. Listeners
		// are then told of it as a new send.
		deleteMessage();
		createDate = IMSGlobalVariable.getInstance().computeServertime();
		if (extraflag == MessageState.SEND_FAIL) {
			extraflag = MessageState.SENDING;
			sendMessage();
		} else {
			doUpload();
		}
		MessageDispatcherNew.getInstance().notifySendNewMessage(this);
		ToastUtils.display(R.string.chat_resending);
	}
	
	
	@Override
	public void notifySendResult(boolean isSuccess, long msgid){
		if (isSuccess) {
			// On success the server-assigned id replaces the current one; on failure msgId is
			// kept.
			msgId = msgid;
			setExtraflagAndNotify(MessageState.SEND_SUCCESS);
		} else {
			setExtraflagAndNotify(MessageState.SEND_FAIL);
		}
	}
	protected void setExtraflagAndNotify(int extra){
		extraflag = extra;
	    // Saving before notifying means observers see a state that is already persisted.
	    saveToDb();		
		MessageDispatcherNew.getInstance().notifyMessageStateChanged(this, extraflag);
	}

	@Override
	public abstract void setIsRead(int isRead);

	@Override
	public abstract View getDisplayView(View convertView,Context context);

	@Override
	public abstract void ackMessage();

	@Override
	public abstract void sendMessage();

	@Override
	public abstract void doUpload();

	@Override
	public abstract void doDownload();
	public abstract void analyseMessage();
	@Override
	public abstract void parseFromCursor(Cursor cursor);
	@Override
	public abstract boolean saveToDb();
	
	
	protected abstract boolean isExistInDb();
	
	//需要注意：并不一定是消息发送成功才调用
	@Override
	public abstract ContentValues convertToContentValues();
	@Override
	public abstract void displayPortrait(ImageView img,boolean isMe);
	@Override
	public abstract void popOperationDialog(Context context);
	@Override
	public abstract void clickPortrait(boolean isMe,Context context);
	
	@Override
	public abstract void copy(IMessageInterface msg);
	
	/**
	 * 打包应用消息
	 */
	public abstract String packgeMessage();
	
	@Override
	public long setTimeString(long lastTime){
		// Shows the time only when at least 180 seconds have passed since lastTime, and returns
		// the time to pass to the next message. With lastTime 1000, createDate 1100 gives an empty
		// string and returns 1000, while createDate 1200 shows its time and returns 1200.
		if((createDate - lastTime)>= COMBINED_TIME){
			timeString=TimeUtils.parseDate(new Date(createDate*MILL), 1);
			lastTime = createDate;
		} else{
			timeString ="";
		}
		return lastTime;
	}

	@Override
	public abstract void receiveMessage(boolean isAddTip);
	@Override
	public int compareTo(AbstractImsMessage entry) {
		// Ascending by msgId; equal ids compare as 0 even when generateId differs.
		return msgId > entry.msgId ? 1 :(msgId == entry.msgId ? 0:-1) ;
	}

	@Override
	public ArrayList<Object> getDisplayDatas() {
		return dataList;
	}

 	@Override
	public abstract boolean deleteMessage();
	
	public String getImageGenerateId(int index){
		// Key for the image at that index inside this message; generateId abc and index 2 give
		// abc_img2.
		return new StringBuilder(String.valueOf(generateId)).append(IMAGE_TAG).append(index).toString();
	}
 	
 	protected void resetContentType(){
 		// Order matters. Legacy audio and file codes are rewritten first. Otherwise more than one
 		// display item makes a multi-picture message, and a single ImageMessage makes a picture. A
 		// FILE that is a received, downloaded .amr becomes AUDIO, a test that runs only when
 		// dataList has at most one item.
 		if(messageContentType == MessageContentType.OLD_AUDIO)
 			messageContentType = MessageContentType.AUDIO;
 		else if(messageContentType == MessageContentType.OLD_FILE)
 			messageContentType = MessageContentType.FILE;
 		else if(dataList.size() > 1) {
 			messageContentType = MessageContentType.MULTI_PICTURE;
 		} else{
 			if(dataList.size() == 1&&dataList.get(0) instanceof ImageMessage){
 				messageContentType = MessageContentType.PICTURE;
 			} 	
 			//判断文件类型是否为后缀名为 amr 的文件，更改文件类型为音频
 			if(messageContentType == MessageContentType.FILE && isReceivedAudioFile()) {
 				messageContentType = MessageContentType.AUDIO;
 			}
 		}
 	}
 	
 	protected boolean isReceivedAudioFile() {
 		// Accepts only a received, fully downloaded file whose name ends in .amr. On success it
 		// also sets filePath and duration; a missing file or an unreadable duration returns false.
 		if(TextUtils.isEmpty(fileName) || !fileName.endsWith(".amr") || isFromSelf() ||  extraflag != MessageState.DOWNLOAD_SUCCESS)
 			return false;
 		try {
			// messageContentType is still FILE here, so the file comes from the default download
			// location by fileName and url.
			File file = getDefaultDownloadFile();
			if(file != null && file.exists()) { 
	 			filePath = file.getAbsolutePath();
				duration = getDurationFromFile();
				return true;
			} else
				return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} 	catch (AudioFileNotFoundException e) { // 时长获取失败，有异常，特殊处理，返回假
			e.printStackTrace();
			return false;
		}
 	}
 	
 	protected File getDefaultDownloadFile() throws IOException{
 		File file;
 		// AUDIO keys the cache file by url followed by generateId, FLOWER_AUDIO by url alone, and
 		// every other type by file name and url.
 		switch(messageContentType){
 			case MessageContentType.AUDIO:
 				file =  FileHelper.getDefaultAudioFile(new StringBuilder(String.valueOf(url)).append(generateId).toString());
 				break;
 			case MessageContentType.FLOWER_AUDIO:
 				file =  FileHelper.getDefaultAudioFile(url);
 				break;
 			default:
 				file =  FileHelper.getDefaultDownloadFile(fileName,url);
 				break;
 		}
 		return file;
 	}
 	
 	protected boolean isExistDownloadFile(String url){
 		File file = null;
 		try {
			// Always resolves through the audio cache; an IOException here counts as the file not
			// existing.
			file = FileHelper.getDefaultAudioFile(url);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file != null && file.exists();
 	}
 	
 	public int getDurationFromFile() throws AudioFileNotFoundException {
		long audioDura = AudioPlayer.getAudioDuration(filePath);
		if(audioDura == -1)
			throw new AudioFileNotFoundException();
		// Converts duration from ms to whole seconds, rounding up and capping at 120. For example,
		// 1500 gives 2 and 130000 gives 120. The value from getAudioDuration is tested for -1
		// and then converted.
		int dura = (int)Math.ceil(audioDura / 1000f);
		if(dura > 120)
			dura = 120;
		return dura ;
	}
 	
 	private static final String IMAGE_TAG ="_img";
 	
 	protected void doOpenFile(File file,Context context) {
 		// Uses the intent FileType builds for the file when there is one. Without an intent, .amr
 		// files play in the app's AudioPlayer and anything else shows the unknown-app toast.
 		// context must be an Activity, since it is cast to start the intent.
 		FileType fileType = new FileType(file);
 		Intent intent = fileType.getIntent();
		if(intent != null) {
			try {
				((Activity)context).startActivity(intent);
			} catch(ActivityNotFoundException e) {
				ToastUtils.display(R.string.chat_unknow_apk);
			} 	
		}else if (file.getName().endsWith(".amr")){
			try {
				AudioPlayer.getInstance().play(file, context);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtils.display(R.string.chat_unknow_apk);
		}
 	}
 	/**
 	 * 多图文消息比较特殊，再解析时才设置了totalSize，所以要把他排除掉,多图文消息下载时要算上所有图片的文件大小,因此要加上localFileSize
 	 */
 	@Override
	public long getFileSize(){
 		if(extraflag == MessageState.UPLOADING || extraflag == MessageState.UPLOAD_FAIL
 				|| extraflag == MessageState.SENDING || extraflag == MessageState.SEND_SUCCESS
 				|| extraflag == MessageState.SEND_FAIL){
			return localFileSize;
 		}
		return totalSize;
	}
 	
 	public void sendMessageWithExtraflag(int extraflag){
 		 // A picture with no raw content is packed first so analyseMessage has something to parse.
 		 if(messageContentType == MessageContentType.PICTURE &&
 				TextUtils.isEmpty(oriMessage)){
 			 oriMessage = packgeMessage();
 		 }
 		 analyseMessage();
 		// With no network the message is only saved with the caller's extraflag and not sent.
 		// Otherwise text is sent directly and other types are uploaded first. Either way listeners
 		// hear of the new message.
 		if(!IMSStateManager.getInstance().isNetworkAvailable()){
 			this.extraflag = extraflag;
 			saveToDb();
 		} else{
 			if(messageContentType == MessageContentType.TEXT){
 				sendMessage();
 			} else{
 				doUpload();
 			}
 		} 		
 		MessageDispatcherNew.getInstance().notifySendNewMessage(this);
 	}
}
