/*
 * Builds the long-press menu for one chat message and carries out the chosen action. show() loads
 * the full message_menu string array, drops entries that do not fit the message's type, send
 * state, sender, product build and contents, and then matches the tapped label against the
 * original array entries to decide what to do. The actions copy text, forward through
 * RecentContactRecordActivity, delete from the message DAO and refresh the recent-contact record,
 * post a resend, share as plain text, open links, allocate a task, or switch the audio output
 * mode. One shared instance holds the message list given to setParam(), which deleteMessage()
 * reads, so setParam() should be called with the list on screen before a delete.
 */
package com.nd.android.u.chat.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.CommonUtils;
import com.common.ProductTypeDef;
import com.common.audio.AudioPlayer;
import com.common.smiley.Smileyhelper;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.GroupContactItem;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.business.message.AnalyMessageHelper;
import com.nd.android.u.chat.business.message.ImageMessage;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.chat.business.message.UserMessage;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecordActivity;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageOperationDialog {

	 
	public final static String RECENT_CONTACT_SRC_ID = "recent_contact_src_id";
	public final static String RECENT_CONTACT_MSG_TYPE = "recent_contact_msg_type";
	
	/**
	 * List of messages on screen, set by setParam(). deleteMessage() compares its last element's
	 * generated id with the deleted one, so it must be non-null and non-empty whenever a delete
	 * leaves other messages behind.
	 */
	private List<ImsMessage> mMessageList;
	
	private static MessageOperationDialog mInstance;
	
	private int mPositionOffset = 0;

	/**
	 * Created lazily on first call; later calls return the same object, so mMessageList keeps its
	 * value between dialogs.
	 */
	public static MessageOperationDialog getInstance() {
        if (mInstance == null) {
            mInstance = new MessageOperationDialog();
        }
        return mInstance;
    }
    
	
	/**
	 * Indices into the message_menu string array. Items are removed and matched by the label found
	 * at these indices, so the order of the resource array must follow these values.
	 */
	private static class POS{
	    public final static int COPY = 0;
        public final static int TRANSFER= 1;
        public final static int DEL= 2;
        public final static int TASK= 3;
        public final static int SHARE= 4;
        public final static int RESEND= 5;
        public final static int URL= 6;
        public final static int MODE_NORMAL= 7;
        public final static int MODE_IN_CALL= 8;
	}
    
	
	public void setParam(List<ImsMessage> list) {
	    mMessageList = list;
	}
	
	/**
	 * Shorter menu built from psp_message_menu. Only the first item does something (it deletes the
	 * message); any other item just closes the dialog.
	 */
	private void showPspDialog(final ImsMessage msg, final Context context) {
	    
	    String[] mOperations = context.getResources().getStringArray(R.array.psp_message_menu);
	    
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        mBuilder.setItems(mOperations, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if( item == 0 ){
                    deleteMessage(msg);
                }
            }
        });
        
        mBuilder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog mAlertDialog = mBuilder.create();
        mAlertDialog.show();
	}
	
	public void show(final ImsMessage msg, final Context context) {
	    if( msg == null ){
	        return;
	    }
	    
        // optList starts as a full copy of these labels and loses entries below; mOperations stays
        // whole so that labels can still be looked up by POS index later.
        final String[] mOperations = context.getResources().getStringArray(R.array.message_menu);
	    
	    ArrayList<String> optList = new ArrayList<String>();
	    final int type = msg.getType();
	    final int extraflag = msg.getExtraflag();
	    //初始化菜单
	    for(int i=0,length=mOperations.length; i<length; i++) {
	        optList.add(mOperations[i]);
	    }
	    
	    //非可复制消息
	    if( !isCopyableMessage(msg) ){
	        // remove(Object) drops the entry whose text equals the label. A label that was never
	        // added or was already removed leaves the list unchanged.
	        optList.remove(mOperations[POS.COPY]);
	    }
	    //不可转发
	    if( msg.isGroupMsg() && type==MessageConst.ServerMessageType.MSG_FILE ||
	                (extraflag==MessageConst.MessageState.UPLOAD_FAIL) || (extraflag==MessageConst.MessageState.SEND_FAIL) || (extraflag==MessageConst.MessageState.SENDING)){
	        optList.remove(mOperations[POS.TRANSFER]);
	    }
	    
		//发送失败
	    if(extraflag != MessageConst.MessageState.SEND_FAIL || msg.getFromUid()!= ApplicationVariable.INSTANCE.getOapUid()){
	       optList.remove(mOperations[POS.RESEND]);
        }
	    
	    // The task item survives only in the PRODUCT_91UND build and only for a UserMessage; every
	    // other build drops it.
	    if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91UND){
	    	if( !(msg instanceof UserMessage) ){
	    		optList.remove(mOperations[POS.TASK]);
	    	}
	    }else{
	    	optList.remove(mOperations[POS.TASK]);
	    }
	    
	    final String text = msg.getDescribeText();
	    // The open-link item is kept only when CommonUtils.isHtml reports the description text as
	    // HTML.
	    if( !CommonUtils.isHtml(text) ){
	    	optList.remove(mOperations[POS.URL]);
	    }
	    
	    // For audio messages, or received audio files, exactly one mode item remains. When the
	    // player is in call mode the MODE_IN_CALL label stays, and tapping it switches to normal
	    // mode; the reverse happens otherwise. The visible item therefore always switches away
	    // from the current mode.
	    if(type != MessageConst.ServerMessageType.MSG_AUDIO &&
    	   !msg.isReceivedAudioFile()){
	        optList.remove(mOperations[POS.MODE_IN_CALL]);
	        optList.remove(mOperations[POS.MODE_NORMAL]);
	    }else{
	        if(AudioPlayer.getInstance().getMode() == AudioManager.MODE_IN_CALL){
	            optList.remove(mOperations[POS.MODE_NORMAL]);
	        }else{
	            optList.remove(mOperations[POS.MODE_IN_CALL]);
	        }
	    }
	    
	    //含图片或文件时，分享菜单不可见
	    List<ImageMessage> imgList = msg.getImagemsgList();
	    // Share is hidden when any image part has one of the types hasImage() checks, and for
	    // audio and file messages.
	    if(hasImage(imgList)||
	       type==MessageConst.ServerMessageType.MSG_AUDIO ||
                type ==MessageConst.ServerMessageType.MSG_FILE) {
			optList.remove(mOperations[POS.SHARE]);
		}
	    
	    // optItems has the filtered size, so toArray fills it in place. The click index then
	    // points into this filtered array, not into mOperations.
	    final String[] optItems = new String[optList.size()];
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
		mBuilder.setItems(optList.toArray(optItems), new DialogInterface.OnClickListener() {
		    
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Actions are chosen by label text, not by position, because removals shift
                // positions. For example, with copy removed, index 0 becomes the transfer label.
                String strItem = optItems[item];
                if( strItem.equals(mOperations[POS.COPY]) ){
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
                    if(msg!=null){
                        String text = AnalyMessageHelper.getInstance().getCopyTextContent(msg);
                        cm.setText(text);
                    }
                }else if( strItem.equals(mOperations[POS.TRANSFER])){
                    if( msg!=null ) {
                        // The forward flag is set globally before the forward screen is opened.
                        ChatGlobalVariable.getInstance().setIstransmit(true);
                        repostMessage(msg,context);
                    }
                }else if( strItem.equals(mOperations[POS.DEL])) {
                    deleteMessage(msg);
                }else if( strItem.equals(mOperations[POS.RESEND])) {
                    resend(msg,context);
                }else if( strItem.equals(mOperations[POS.SHARE])) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, strItem);
                    // The shared text is the description passed through
                    // Smileyhelper.showSmileyByTip with 0 as its second argument.
                    intent.putExtra(Intent.EXTRA_TEXT, Smileyhelper.getInstance().showSmileyByTip(text, 0));
                    context.startActivity(Intent.createChooser(intent, strItem));
                }else if( strItem.equals(mOperations[POS.URL])){
                	selectUrl(context, text);
                }else if( strItem.equals(mOperations[POS.TASK])){  
                	allocate(msg, context);
                }else if( strItem.equals(mOperations[POS.MODE_IN_CALL])){  
                	AudioPlayer.getInstance().setMode(AudioManager.MODE_NORMAL);
                }else if( strItem.equals(mOperations[POS.MODE_NORMAL])){  
                	AudioPlayer.getInstance().setMode(AudioManager.MODE_IN_CALL);
                }
            }
        });

        mBuilder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
		AlertDialog mAlertDialog = mBuilder.create();
		mAlertDialog.show();
	}
	
	
	//处理链接
	private void selectUrl(final Context context, String text) {
		// A single URL is opened at once. Any other count, including zero, goes to a chooser
		// dialog, which has no items when the list is empty.
		final List<String> list = Smileyhelper.getInstance().getUrls(text);
		if( list.size() == 1 ){
			openUrl(context,list.get(0));
		}else{
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
			mBuilder.setItems(list.toArray(new String[list.size()]), new DialogInterface.OnClickListener() {
			    
	            @Override
	            public void onClick(DialogInterface dialog, int item) {
	            	String url = list.get(item);
	            	openUrl(context, url);
	            }
	        });
	
	        mBuilder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
	
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                });
			AlertDialog mAlertDialog = mBuilder.create();
			mAlertDialog.show();
		}
	}
	
	/**
	 * Opens the web view activity by class name, passing the current package name and the URL
	 * after CommUtil.completeUrl.
	 */
	private void openUrl(Context context,String url){
		Intent intent = new Intent();
		intent.setClassName(context, "com.nd.android.u.cloud.activity.WebViewActivity");
		intent.putExtra("com.android.browser.application_id", context.getPackageName());
		intent.putExtra("extars_webview_url",CommUtil.completeUrl(url) );
		context.startActivity(intent);
	}
	
    /**
     * Returns true as soon as one part has type 256 or 259. A null or empty list gives false.
     */
    private boolean hasImage(List<ImageMessage> list) {
        if(list==null||list.isEmpty()){
            return false;
        }
        
        for(ImageMessage imageMsg:list){
            if( 256==imageMsg.getType() || 259 == imageMsg.getType()){
                return true;
            }
        }
        return false;
    }
    
    /**
     * 是否可复制消息
     * @param msg
     * @return
     */
    private boolean isCopyableMessage(final ImsMessage msg) {
        // Audio and file messages can never be copied. Otherwise every image part must have type
        // 257; a null or empty part list counts as copyable. For example, parts of types 257 and
        // 256 give false.
        if( msg.getType() == MessageConst.ServerMessageType.MSG_AUDIO ||
                msg.getType() == MessageConst.ServerMessageType.MSG_FILE){
            return false;
        }else{
            final List<ImageMessage> imageMessages = msg.getImagemsgList();
            if( imageMessages != null ){
                for( final ImageMessage imageMessage : imageMessages ){
                    if( imageMessage.getType() != 257){
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * 转发消息
     * @param message
     * @param context
     */
    private void repostMessage(ImsMessage message, Context context){
        // With no network, a toast is shown and the forward screen does not open.
        if( !IMSUtils.JudgeNetWorkStatus() ){
            ToastUtils.display(context, R.string.net_warn_no_network);
            return;
        }
        
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("repost_data", message.getGenerateId());
        // Person messages pass the friend id under repost_fid. Every other category passes the
        // group id under repost_gid.
        if(message.getCategory() == MessageConst.LocalMessageType.PERSON) { //接收者单体
            bundle.putLong("repost_fid", message.getFriendId());
        } else {    //接收者群体
            bundle.putLong("repost_gid", message.getGid());
        }
        bundle.putInt("repost_type",message.getType());
        intent.putExtras(bundle);
        intent.setClass(context, RecentContactRecordActivity.class);
        context.startActivity(intent);
    }
    
    /**
     * 删除消息
     * @param message
     */
    private void deleteMessage(ImsMessage message){
        ChatDaoFactory mFactory = ChatDaoFactory.getInstance();
        
        ImsMessage lastmsg;
        RecentContactItem contactItem;
        if(message.getCategory()==MessageConst.LocalMessageType.GROUP){
            // If the DAO delete fails, the method logs and returns early. No state-change notice
            // is sent, and the recent-contact record is left unchanged.
            if(!mFactory.getGroupMessageDao().deleteMessage(message)){
                Log.d("debug", "not delete:"+message.getGenerateId());
                return;
            }
            // The newest message still stored for the same group key becomes the candidate for the
            // recent-contact summary.
            lastmsg = mFactory.getGroupMessageDao().getLastMessage(message.getGroupKey());
            //获取更新的最近联系人对象
            contactItem = RecentContactItem.getSpecificItem(RecentContactItem.MessageType.GROUP);
            contactItem.setId(message.getGroupKey());
            ((GroupContactItem)contactItem).setSubtype(message.getGroupType());
        }else{
            if (!mFactory.getUserMessageDao().deleteMessage(message)){
                Log.d("debug", "not delete:"+message.getGenerateId());
                return;
            }
            // For person messages, the newest remaining message is looked up by friend id, and the
            // contact item is keyed by that id as a string.
            lastmsg = mFactory.getUserMessageDao().getLastMessageByFid(message.getFriendId());
            //获取更新的最近联系人对象
            contactItem = RecentContactItem.getSpecificItem(RecentContactItem.MessageType.PERSON);
            contactItem.setId(String.valueOf(message.getFriendId()));
        }

        // When the conversation has no messages left, its recent-contact entry is removed.
        if (lastmsg == null) {// 已经没有消息了
            RecentContactRecords.INSTANCE.deleteItem(contactItem);
        } else {
            // The summary is rebuilt only when the deleted message was the last one in
            // mMessageList. Deleting an older message leaves the summary as it was.
            if (mMessageList.get(mMessageList.size() - 1).getGenerateId().equals(message.getGenerateId())) {
                contactItem.setLastMsgContent(lastmsg.data);
                // getTime() is multiplied by 1000L, so the product is computed as a long, in the
                // units the contact item stores.
                contactItem.setLastContactTime(lastmsg.getTime() * 1000L);
                contactItem.setLastMsgContentType(lastmsg.getType());
                contactItem.setLastMsgId(lastmsg.getGenerateId());
                int extraFlag = lastmsg.getExtraflag();
                // 将消息状态归并为最近联系人使用的状态值
                switch (extraFlag){
                	case 3:
                	case 6:
                		extraFlag = 1;
                		break;
                	case 4:
                	case 8:
                		extraFlag = 2;
                		break;
                }
                contactItem.setLastMsgState(RecentContactItem.MessageState.value2State(extraFlag));

                // If the rebuilt item is not valid, listeners are still told about the delete, but
                // the stored recent-contact entry is not replaced.
                if (!contactItem.isObjectValid()){
                    MessageDispatcher.getInstance().notifyMessageStateChanged(message.getGenerateId(), 10);
                    return;
                }
                RecentContactRecords.INSTANCE.replaceItem(contactItem);
            }
        }
        // Tells listeners that the message with this id has moved to state 10, so views can drop
        // it.
        MessageDispatcher.getInstance().notifyMessageStateChanged(message.getGenerateId(), 10);
    }
    
    private void resend(ImsMessage entity,Context context){
    	if(entity!=null){
    		// Resend goes through a Handler kept in ChatGlobalVariable, as a Message with what 0
    		// and the message as obj. If no handler is set, nothing happens.
    		Handler handler = ChatGlobalVariable.getInstance().getResendHandler();
    		if(handler!=null){
	    		Message m = new Message();
	    		m.what = 0;
	    		m.obj = entity;
	    		handler.sendMessage(m);
    		}
    	}
    }
    
    /**
     * 分配任务
     * @param message
     * @param context
     */
    private void allocate(ImsMessage message,Context context){
    	if( message!=null ){
    		String content = "";
    		// Works out the task text by message type. Types not listed here return without
    		// allocating a task.
    		switch(message.getType())
    		{
    		case 0:
    			// Type 0 uses the first String or SpannableString found in dataList, or content
    			// when dataList is null. If dataList holds neither, the text stays empty.
    			ArrayList<Object>dataList = message.dataList;
        		if(dataList == null){
        			content = message.content;
        		}else{
        			for(Object obj:dataList){
        				if( obj instanceof String ){
        					content = (String) obj;
        					break;
        				}else if( obj instanceof SpannableString ){
        					content = obj.toString();
        					break;
        				}
        			}
        		}
        		break;
    		case MessageConst.ServerMessageType.MSG_FILE:
    			String filePath;
    			// File and audio messages use content when it is non-empty and otherwise fall back
    			// to the file path.
    			if(TextUtils.isEmpty(message.content)){
    				filePath = message.getFilePath();
    			}else{
    				filePath = message.content;
    			}
    			content = filePath;
    			break;
    		case MessageConst.ServerMessageType.MSG_AUDIO:
    			String audioPath;
    			if(TextUtils.isEmpty(message.content)){
    				audioPath = message.getFilePath();
    			}else{
    				audioPath = message.content;
    			}
    			content = audioPath;
    			break;
    		case 101:
    			content = message.erpInfo.content;
    			break;
    		default:
    			return;
    		}
    		// The task is allocated with the friend id, even for messages that came from a group.
    		ChatCallOtherModel.ErpEntry.allocateTask(context, message.getFriendId(),content);
    	}
    }
    
}
