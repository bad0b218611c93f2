/*
 * Runs the chat screen for one contact, which may be a friend, a group or a discussion, on top of
 * ChatBottomActivity's input bar and message list. Items in the app grid open the camera, gallery,
 * scrawl, file-picker or web screens, and onActivityResult turns what they return into image or
 * file messages that are sent and shown at once. While the screen is resumed, mMessageObserver
 * gets incoming messages and state changes and redraws only the MessageView rows that are on
 * screen. Observers are registered in onResume and removed in onStop and onDestroy. A send-flower
 * bar is shown for most single contacts, and SharedPreferences records the day it was first shown
 * so the hint appears only once per day.
 */
package com.nd.android.u.chat.ui.message_chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.CommonUtils;
import com.common.audio.AudioPlayer;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.IMSStateManager;
import com.common.commonInterface.ISendFlowerDialogListener;
import com.common.commonInterface.IStateObserver;
import com.quasator.gif.BitmapToolkit;
import com.quasator.gif.GifCacheManager;
import com.quasator.gif.GifPlayer;
import com.quasator.gif.ICheckUsingKeyInterface;
import com.nd.android.u.ChatUrlConst;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.Observer.IMessageObserver;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.business.message.ImageMessage;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.chat.chatUtils.ChatViewUtil;
import com.nd.android.u.chat.manager.LocalImageManager;
import com.nd.android.u.chat.manager.NotificationMsg;
import com.nd.android.u.chat.manager.SendMessageManager;
import com.nd.android.u.chat.manager.UploadDownloadManager;
import com.nd.android.u.chat.ui.chat_relative_handwrite.ScrawlActivity;
import com.nd.android.u.chat.ui.chat_relative_image.SendImageActivity;
import com.nd.android.u.chat.ui.chat_relative_quickreply.QuickReplyAcitivty;
import com.nd.android.u.chat.ui.widge.ChatBlagFlowerAudioView;
import com.nd.android.u.chat.ui.widge.MessageView;
import com.nd.android.u.chat.ui.widge.PopAudioModeNotice;
import com.nd.android.u.chat.ui.widge.PopQuickReply;
import com.nd.android.u.chat.ui.widge.ScrollListView;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.cloud.bean.BackPackItem;
import com.nd.android.u.ims.ImsSendCommand;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.message.entity.BaseMessage;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.LogData;
import com.nd.android.u.utils.SdCardUtils;
import com.nd.android.u.utils.ToastUtils;
import com.nd.teamfile.activity.FMLocalFileActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatActivity extends ChatBottomActivity{
	protected static final String TAG = "ChatActivity";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult; both
	 * scrawl grid items share REQUEST_PHOTO_SCRAWL, so their results are handled the same way.
	 */
	protected static final int REQUEST_IMAGE_CAPTURE = 2;
	protected static final int REQUEST_PHOTO_LIBRARY = 3;
	protected static final int REQUEST_PHOTO_SCRAWL = 4;
	protected static final int REQUEST_PHOTO_SEND = 5;
	protected static final int REQUEST_PHOTO_COLLECTIMAGE = 6;	
	protected static final int REQUEST_CAPTURE_SEND = 7;
	protected static final int REQUEST_FILE = 8;
	protected static final int REQUEST_VIDIO = 9;


	/**
	 * Used together with mContact from the base class; the fid or gid of mContact decides which
	 * observers are registered and where images are sent.
	 */
	protected Contact mCurrentChatContact;
	protected int sendMsg;
	protected Uri uri;
	
	protected final static String IMAGE_RETURN_RESULT="result";
	protected final static String IMAGE_RETURN_ERRORINFO="errorinfo";
	protected final static String IMAGE_RETURN_FKEY="fkey";

	/**
	 * The thumbnail from the last getPic call; it is recycled before the next one is built and
	 * again in onDestroy.
	 */
	protected Bitmap resultbitmap;
	protected File mImageFile;	
	protected GenericTask imageTask;
	
	/**
	 * Gives the "yyyy-MM-dd" day stamp that is stored per contact, so two visits on the same
	 * calendar day compare equal as strings.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Preferences file "send_flower_date"; each key is "<oapUid>_<fid>" and each value is the last
	 * day the flower bar was first shown to that user for that contact.
	 */
	private SharedPreferences spf;
	private SharedPreferences.Editor editor;
	

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {

        // If the base setup fails, nothing here runs and the caller gets false.
        if (!super._onCreate(savedInstanceState)) {
            return false;
        }

        setContentView(R.layout.chat);
        spf = getSharedPreferences("send_flower_date", MODE_PRIVATE);
        editor = spf.edit();
        initComponent();
       
        // An optional "content" extra fills the input box; without it the box is cleared.
        Intent intent = getIntent();
        if(intent.hasExtra("content")){
        	 String conent = intent.getStringExtra("content");
        	 contentEdit.setText(conent);
        }else{
        	contentEdit.setText("");
        }
     
        // The flower views must be looked up before initEvent, because initEvent attaches the
        // pull-down and click listeners to btnSendFlower and rlSendFlower.
        rlSendFlower = findViewById(R.id.rl_send_flower);
        btnSendFlower = (Button)findViewById(R.id.btn_send_flower);
        rlSendFlowerHint = findViewById(R.id.rl_send_flower_hint);
        tvSendFlowerHint = (TextView)findViewById(R.id.tv_send_flower_hint);
        rlBlagFlowerAudio = (ChatBlagFlowerAudioView)findViewById(R.id.rl_blag_flower_audio);
          
        initEvent();
        initHeader();
        showMessages();
        showSendFlowerView(intent);

        // "switchToEdit" set to true opens the quick-reply screen straight away.
        if(intent.hasExtra("switchToEdit")){
        	boolean isopen = intent.getBooleanExtra("switchToEdit", false);
        	if(isopen){
        		toActivity(QuickReplyAcitivty.class, false);
        	}
        }

        // The quick-reply popup is created for the friend's fid and shown 1000 ms later through a
        // post on a view; the runnable checks isFinishing so no popup is shown on a closing
        // activity.
        if(intent.hasExtra("quick_reply_type")){
			mQuickReplyType = intent.getIntExtra("quick_reply_type", PopQuickReply.REPLY_TYPE_CHAT);
			
			createPopQuickReply(mContact.getFid());
			rlSendFlower.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(isFinishing()){
						return;
					}
					mPopQuickReply.show(listView);
				}
			}, 1000);
        }
    	
        return true;
    }
    
	/**
	 * The bar starts hidden and is shown only when a "fid" extra is present and is not one of
	 * three fixed ids. For example, with oapUid 42 and fid 7 the key is "42_7". If it already
	 * holds today's date, mIsFirstEnter is false and the hint stays hidden. Otherwise today is
	 * stored with a synchronous commit and mIsFirstEnter becomes true, which onResume reads to
	 * decide whether to show the hint.
	 */
	public void showSendFlowerView(Intent intent){
		mIsShowSendFlower = false;
		rlSendFlower.setVisibility(View.GONE);
        if(intent.hasExtra("fid")){
        	long fid = intent.getLongExtra("fid", 0);
        	if(fid !=10003057 && fid != 666666666 && fid!=999999999){
        		String key = ApplicationVariable.INSTANCE.getOapUid() + "_"+fid;
        		String date = spf.getString(key,  "");
        		String today = format.format(new Date(System.currentTimeMillis()));
        		if(date.equals(today)){
        			mIsFirstEnter = false;
        			rlSendFlowerHint.setVisibility(View.GONE);
        		}else{
        			mIsFirstEnter = true;
        			editor.putString(key, today);
        			editor.commit();
        		}
        		mIsShowSendFlower = true;
        		rlSendFlower.setVisibility(View.VISIBLE);
        	}
        }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        if(intent.hasExtra("content")){
        	String conent = intent.getStringExtra("content");
            contentEdit.setText(conent);
        }else{
        	contentEdit.setText("");
        }
        
        showSendFlowerView(intent);
        
        initEvent();
	}
	
	@Override
    public void onStart(){
        super.onStart();
        // chattingUid holds the gid for group chats and the fid otherwise; onDestroy sets it back
        // to 0.
        if(mContact.isGroupType()){
        	ChatGlobalVariable.getInstance().chattingUid = mContact.getGid();
        }else{
        	ChatGlobalVariable.getInstance().chattingUid = mContact.getFid();
        }
        initComponentValue();
        // Cleared on every start and set to true only in openImageCapture after the camera is
        // launched.
        ChatGlobalVariable.getInstance().isOpenCamera = false;
    }
    
    @Override
	public void onBackPressed() {
		// Back closes the app grid first, then the smiley panel, and leaves the screen only when
		// neither is open.
		if(appGrid.getVisibility() == View.VISIBLE){
			appGrid.setVisibility(View.GONE);
		}else if(mSmileyView.isShowing()){
			mSmileyView.setShow(false);
		}else{
			super.onBackPressed();
		}
	}
    
    @Override
    protected void initEvent() {
		super.initEvent();
		appGrid.setOnItemClickListener(mOnItemClickListener);
		
		listView.setPullDownListener(new ScrollListView.PullDownListener() {
			@Override
			public void pullDown(float y) {
				// The bar is revealed only for a pull between one and four button heights; with a
				// 40 px button that is 40 to 160 px. It also needs the bar to be hidden and the
				// button to already show a flower count.
				float h = btnSendFlower.getHeight();
				if(y>= h && y<= 4*h && rlSendFlower!= null){
					if(rlSendFlower.getVisibility() == View.GONE){
						if(!TextUtils.isEmpty(btnSendFlower.getText())){
							tvSendFlowerHint.setVisibility(View.GONE);
							rlSendFlowerHint.setVisibility(View.GONE);
							rlSendFlower.setVisibility(View.VISIBLE);
							startTimer();
						}
					}
				}
			}
		});
		
		btnSendFlower.setOnClickListener(listener);
	}
    
    protected AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Positions follow the order of the app-grid items; any position not listed does
			// nothing.
			switch (position) {
			case 0:
				LogData.IM13=1;
				showSimplyPopWindow();
				if(contentEdit.getVisibility() == View.GONE){
					contentEdit.setVisibility(View.VISIBLE);
					sendbtn.setVisibility(View.VISIBLE);
					talkBtn.setVisibility(View.GONE);
					showSoftInput(contentEdit);
					audioImg.setImageResource(R.drawable.chat_bt_text_bg);
				}
				break;
			case 1:
				ChatViewUtil.openPhotoLibrary(ChatActivity.this);
				break;
			case 2:
				LogData.IM16=1;
				openImageCapture();
				break;
			case 3:
				// Both scrawl items open ScrawlActivity and differ only in the "switchover" extra
				// (0 or 1).
				Intent intent_scrawl = new Intent(ChatActivity.this, ScrawlActivity.class);
				Bundle bnd_scrawl = new Bundle();
				bnd_scrawl.putInt("switchover", 0);
				intent_scrawl.putExtras(bnd_scrawl);
				startActivityForResult(intent_scrawl, REQUEST_PHOTO_SCRAWL);
				break;
			case 4:
				Intent intent_send = new Intent(ChatActivity.this, ScrawlActivity.class);
				Bundle bnd_send = new Bundle();
				bnd_send.putInt("switchover", 1);
				intent_send.putExtras(bnd_send);
				startActivityForResult(intent_send, REQUEST_PHOTO_SCRAWL);
				break;
			case 5:
				// Opens the file picker only if at least one storage directory is found; otherwise
				// a toast says there is no file directory.
				HashMap<Integer, String> hm = FileHelper.getStorageDirectories(ChatActivity.this);
				if(hm!=null && hm.size()>0){
					Intent intent = new Intent(ChatActivity.this,FMLocalFileActivity.class);
					intent.putExtra("PATH_DIRS", hm);
					startActivityForResult(intent, REQUEST_FILE);
				}else{
					ToastUtils.display(ChatActivity.this, R.string.chat_no_file_dir);
				}
				break;
			case 6://分配任务
				ChatCallOtherModel.ErpEntry.allocateTask(ChatActivity.this,mContact.getFid() , "");
				break;
			case 7:
				Bundle bundle = new Bundle();
				// The web page URL is built from the ND_COIN_URL template with the session id, own
				// uid, target fid and mName, in that order, and the page is shown in web-only
				// mode.
				String sid = ApplicationVariable.INSTANCE.getLocalSid();
				long srcUid = ApplicationVariable.INSTANCE.getOapUid();
				long toUid = mContact.getFid();
				String url = String.format(ChatUrlConst.ND_COIN_URL.getUrlFromChat(), sid, srcUid, toUid, mName);
				bundle.putString(WebViewActivity.EXTARS_WEBVIEW_URL, url);
				bundle.putBoolean(WebViewActivity.EXTARS_WEBVIEW_WEBONLY, true);
				toActivity(WebViewActivity.class, bundle);
				break;
			default:
				break;
			}
		}
	}; 
	
	/* 在指定的URI上获取图像*/
	protected File getPic(Uri uri) {
		// The image at the URI is first reduced to a thumbnail in resultbitmap. For a "content"
		// URI the file path comes from the media store, and an unresolved path returns null. For
		// any other URI the thumbnail is written over the file at that path. The source file is
		// then copied into a new default "upload" file, which is returned; IOExceptions are only
		// printed.
		File mFile = null;
		mImageUri = uri;
		CommonUtils.recycleBitmap(resultbitmap);
		resultbitmap = BitmapToolkit.createThumbnailBitmap(this, mImageUri, false);
		File file;
		if (uri.getScheme().equals("content")) {// 拍照从URI获取实际路径
			String path = getRealPathFromURI(mImageUri);
			if (path == null) {
				return null;
			}
			file = new File(path);
		}else{
			file = new File(mImageUri.getPath());
			try {
				FileHelper.saveMyBitmap(file, resultbitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			mFile = FileHelper.getDefaultImageFile("upload");
			if(!mFile.exists()){
				mFile.createNewFile();
			}
			FileHelper.copyFile(file, mFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return mFile;
	}

	@Override
	public void handler_CMD_RemoveGroup(Bundle data) {
		// Closes the chat when the removed gid is the group or discussion being shown; friend
		// chats are never closed here.
		if(data.containsKey("gid")){
			long gid = data.getLong("gid");
			if(mContact.getGid() == gid && (mContact.getType() == Contact.GROUPTYPE || mContact.getType() == Contact.DISCUSSIONTYPE)){
				finish();
			}
		}
	}
	
	/**
	 * Reads the DATA column of the first row, or gives null when there is no cursor, no such
	 * column or no row; the cursor is closed before returning.
	 */
	protected String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = this.getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index < 0 || !cursor.moveToFirst()) {
				return null;
			}
			return cursor.getString(column_index);
		} finally {
			cursor.close();
		}
	}
	
	public void openImageCapture(){
		// Without an SD card only a toast is shown. Otherwise the target file is picked first and
		// passed as EXTRA_OUTPUT, so the camera writes there and mImageUri already points at the
		// photo when the result comes back.
		if (!SdCardUtils.isSdCardExist()) {
			ToastUtils.display(this, R.string.chat_no_sdcard_photo);
		}else{
			try {
				mImageFile = FileHelper.getDefaultImageFile("upload");
				mImageUri = Uri.fromFile(mImageFile);
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
				startActivityForResult(i, REQUEST_IMAGE_CAPTURE);	
				
				ChatGlobalVariable.getInstance().isOpenCamera = true;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// Any OK result first closes the app grid and smiley panel. Camera and gallery results go
		// through SendImageActivity, which reports back under REQUEST_CAPTURE_SEND or
		// REQUEST_PHOTO_SEND; those results and scrawl results then reach getPic and are sent as
		// image messages.
		if (resultCode == Activity.RESULT_OK) {
			appGrid.setVisibility(View.GONE);
			mSmileyView.setShow(false);
			switch (requestCode) {
			case REQUEST_IMAGE_CAPTURE:
				// The capture result's intent is not read, because mImageUri was set in
				// openImageCapture.
				goSendImageActivity(false);
				break;
			case REQUEST_PHOTO_LIBRARY:
				if (data != null) {
					mImageUri = data.getData();
					goSendImageActivity(true);
				}
				break;
			case REQUEST_PHOTO_SCRAWL:
			case REQUEST_PHOTO_SEND:
			case REQUEST_CAPTURE_SEND:
				if (data != null) {
					mImageUri = data.getData();
					File file = getPic(mImageUri);
					// getPic gives null when a content URI has no file path, so a toast is shown
					// instead of sending.
					if (file == null) {
						 ToastUtils.display(getApplicationContext(), R.string.chat_no_data_post);
					}else{						
                        appGrid.setVisibility(View.GONE);
                        mSmileyView.setShow(false);
						ImsMessage msg = SendMessageManager.createAndSendImageMessage(this, file, mContact);
						mMessageListview.showMessage(msg);
					}
				}
				break;
			case REQUEST_PHOTO_COLLECTIMAGE:
				if (data != null) {
					mImageUri = data.getData();
					goCollectImageActivity();
				}
				break;				
			case REQUEST_FILE:
				if (data != null) {
					ArrayList<String> paths = new ArrayList<String>();
					paths = data.getStringArrayListExtra("paths");
					if(paths!=null && paths.size() !=0){
						doSendFiles(data);
					}
				}
				
				break;	
			default:
				break;
			}
		}else if(requestCode == REQUEST_FILE && resultCode == Activity.RESULT_FIRST_USER){
			if (data != null) {
				ArrayList<String> paths = new ArrayList<String>();
				paths = data.getStringArrayListExtra("paths");
				if(paths!=null && paths.size() !=0){
					doSendFiles(data);
				}
			}
		}
	}
	
	/**
	 * Each path becomes its own file message, sent and added to the list in path order.
	 */
	private void doSendFiles(Intent data){
		List<String> paths = new ArrayList<String>(); 
		paths = data.getStringArrayListExtra("paths");
		if(paths!=null && paths.size() !=0){
			for(String path : paths){
				 ImsMessage msg = SendMessageManager.createAndSendFileMessage(this, new File(path), mContact);
				 mMessageListview.showMessage(msg);
			}
		}
	}
	
	@Override
	protected void goSendImageActivity(boolean sendImmidiately){
		Bundle bnd = new Bundle();			
		// With no image URI nothing is started. Friends are sent with "fid" and every other
		// contact type with "gid". The flag picks the request code, so the result is handled as a
		// library send (true) or a capture send (false).
		if (mImageUri != null) {
			bnd.putParcelable("uri", mImageUri);
			if (mContact.getType() == Contact.FRIENDTYPE) {
				bnd.putLong("fid", mContact.getFid());
			} else {
				bnd.putLong("gid", mContact.getGid());
			}
			Intent intetn=new Intent(this,SendImageActivity.class);
	        intetn.putExtras(bnd);
	        if(sendImmidiately){
	        	this.startActivityForResult(intetn, REQUEST_PHOTO_SEND);
	        }else{
	        	this.startActivityForResult(intetn, REQUEST_CAPTURE_SEND);
	        }
				        
		}            
	}
	
	/**
	 * Opens SendImageActivity with a "collect" extra and without asking for a result, so nothing
	 * comes back to onActivityResult.
	 */
	protected void goCollectImageActivity(){
		Bundle bnd = new Bundle();
		bnd.putParcelable("uri", mImageUri);
		bnd.putString("collect", "");
		Intent intetn=new Intent(this,SendImageActivity.class);
		intetn.putExtras(bnd);
        startActivity(intetn);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		mMessageListview.resetHandler();
		ChatGlobalVariable.getInstance().isChatting = true;
		ChatGlobalVariable.getInstance().setIstransmit(false);
		
		// Both hints show when a flower message is present and mBirthdayType is from 0 to 4. With
		// a flower message and a first visit today, only the outer hint shows; in every other case
		// the hint is hidden.
		if(mFlowerMessageInfo != null && (mBirthdayType>=0 && mBirthdayType<=4)){
			tvSendFlowerHint.setVisibility(View.VISIBLE);
			rlSendFlowerHint.setVisibility(View.VISIBLE);
		}else if(mFlowerMessageInfo != null && mIsFirstEnter){
			rlSendFlowerHint.setVisibility(View.VISIBLE);
		}else{
			rlSendFlowerHint.setVisibility(View.GONE);
		}
		startTimer();
		
		// Friends get the user-message observer and a multipoint list request for their fid, while
		// groups get the group-message observer. The progress observer, state observer, audio-mode
		// listener and GIF key check are registered for every type. The mode listener and GIF
		// check are removed in onStop, and the message and state observers in onDestroy.
		if(mContact != null){
			if(mContact.getType()==Contact.FRIENDTYPE){
				MessageDispatcher.getInstance().registUserMessageObserver(mMessageObserver);
				ImsSendCommand.getInstance().wy_multpoint_get_list(mContact.getFid());
			}else{
				MessageDispatcher.getInstance().registGroupMessageObserver(mMessageObserver);
			}
			MessageDispatcher.getInstance().registMessageProgressObserver(mMessageObserver);
			IMSStateManager.getInstance().registStateObserver(stateObserver);
			AudioPlayer.getInstance().setOnModeChangedListener(modeChangedListener);
			GifCacheManager.INSTANCE.registCheckUsingKeyInterface(mUsingKeyInterface);
			// onResume passes false and onPause passes true, so GIF playback state follows whether
			// the screen is in front.
			mMessageListview.changeGifPlayState(false);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ChatGlobalVariable.getInstance().isChatting = false;
		mMessageListview.changeGifPlayState(true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AudioPlayer.getInstance().unregistModeChangeListener();
		GifCacheManager.INSTANCE.unregistCheckUsingKeyInterface(mUsingKeyInterface);
	}
	
	@Override
	public void onDestroy(){		
		super.onDestroy();
		ChatGlobalVariable.getInstance().chattingUid = 0;
		LocalImageManager.INSTANCE.clear(this);
		CommonUtils.recycleBitmap(resultbitmap);
        // The image task is cancelled only while it is RUNNING; a pending or finished task is left
        // alone.
        if(imageTask!=null && imageTask.getStatus() == AsyncTask.Status.RUNNING){
            imageTask.cancel(true);
        }
        cancleTimer();
        MessageDispatcher.getInstance().unregistMessageObserver(mMessageObserver);
        IMSStateManager.getInstance().unrigestStateObserver(stateObserver);
        AudioPlayer.getInstance().setMode(AudioManager.MODE_NORMAL);
        // The shared GIF cache is cleared only when repostMessage is null.
        if(repostMessage == null){
        	GifCacheManager.INSTANCE.clear();        	
        }
	}
	
	/**
	 * All changes to list data and views go through runOnUiThread, so these callbacks do not rely
	 * on the thread they arrive on.
	 */
	private IMessageObserver mMessageObserver = new IMessageObserver() {
		@Override
		public void onMessageStateChanged(String generateId, int state) {
			
			// A finished download of a flower message only tells the audio view, and only when the
			// bar, its hint and the audio view are all visible.
			if(state == MessageConst.MessageState.DOWNLOAD_SUCCESS && CommUtil.getCategoryFromGenerateId(generateId) == BaseMessage.FLOWER_MSG_TYPE){
				
				if(rlSendFlower.getVisibility() == View.VISIBLE && 
				rlSendFlowerHint.getVisibility() == View.VISIBLE && 
				rlBlagFlowerAudio.getVisibility() == View.VISIBLE){
					rlBlagFlowerAudio.notifyAudioDownFinish();
				}
			}else{
				int size = messageList.size();
				if(size == 0){
					Log.d(TAG, "deteail list is empty when message state changed:" + (generateId == null?"":generateId));
					return;
				}
				// The deleted message is found by exact generateId; if it is not in the list
				// nothing changes.
				if(state == MessageConst.MessageState.DELETED){
					ImsMessage m = null;
					for(ImsMessage obj : messageList){
						if(obj.getGenerateId().equals(generateId)){
							m = obj;
							break;
						}
					}
					if(m == null){
						Log.d("debug", "can't find the message to delete");
						return;
					}
					removeMessage(m);
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							chatAdapter.notifyDataSetChanged();
						}
					});
					
				}else if(state == MessageConst.MessageState.DELETEDALL){
					// The count is reset at once, while the list itself is cleared on the UI
					// thread before the adapter is notified.
					mTotalMessage = 0;
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							messageList.clear();
							chatAdapter.notifyDataSetChanged();
						}
					});
				}else if(state == MessageConst.MessageState.GIF_DECODE_SUCCESS && generateId != null){
					int start = generateId.indexOf("*");
					Object key = generateId.substring(start+1);
					int first = getFirstItemIndex();
					int last = getLastItemIndex();
					if(CommonUtils.isNumeric((String) key)){
						key = Integer.valueOf((String)key);
					}
					int size2 = messageList.size();
					for(int i=0;i<size2;i++){
						ImsMessage message = messageList.get(i);
						List<ImageMessage> msgList = message.getImagemsgList();
						if(msgList == null){
							continue;
						}
						for(ImageMessage imMsg : msgList){

							// An image whose player already has the key is marked as a GIF, and it
							// is redrawn only when its message index is inside the visible range.
							if(imMsg.gifPlayer != null && imMsg.gifPlayer.getKey().equals(key)){
								imMsg.gifPlayer.isGif = true;
								
								if(i>=first && i<= last){
									refreshSpecifiedMessage(imMsg.getGenerateId(), state, 0, 0);
								}
								continue;
								
							}
							if(key instanceof String){
								String imgUrl =  UploadDownloadManager.getPicShareServiceDownUrl(imMsg.getImgurl());
								//获取Gif图片在本地缓存的地址
								String s = ImageLoader.getInstance().getDiscCacheFileAbsPath(ChatConfiguration.chatOptions, imgUrl);
								if(s.equals(key)){
									imMsg.gifPlayer = new GifPlayer(s);
									imMsg.gifPlayer.isGif = true;
								}
								if(i>=first && i<= last){
									refreshSpecifiedMessage(imMsg.getGenerateId(), state, 0, 0);
								}
							}
						}
					}
				}else{
					refreshSpecifiedMessage(generateId, state, 0, 0);
				}
			}
		}
		@Override
		public void onReceiveMessage(final ImsMessage receivedMessage) {
			// 收到新消息
			if(receivedMessage == null){
				return;
			}
			// A message without a contact is given the current one before it is shown.
			if(receivedMessage.getContact() == null){
				receivedMessage.setContact(mContact);
			}
			if(isFinishing()){
				Log.d("debug", "ChatActivity onReceiveMessage while isfinishing:"+receivedMessage.getData());
				return;
			}
			// The message is counted and shown only when clearUnreadCount returns true. An app-XML
			// message whose generateId is already in the list updates that entry instead of being
			// added again.
			if(clearUnreadCount(receivedMessage)){
				receivedMessage.isNeedVibrate = false;
				if(isExistErpMessage(receivedMessage)){
					return;
				}
				mTotalMessage++;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NotificationMsg.getInstance().callbackSetNotiType();
						mMessageListview.showMessage(receivedMessage);
					}
				});
			}
		}
		@Override
		public void onMessageProgressChanged(String generateId, long uploaded,
				long total) {
			// Progress is passed on with notify 9, which refreshSpecifiedMessage treats as an
			// upload/download progress update.
			refreshSpecifiedMessage(generateId, 9, uploaded, total);
		}
		@Override
		public void onOtherMessageNotify(final BaseCommonStruct struct) {
			if(struct == null){
				return;
			}
			// With iPara 197, obj1 holds a message id as text and that row is redrawn for the
			// current fid. Any other iPara is treated as a device flag for the status label: 1
			// shows PC, 2 Mobile, 3 both, and anything else the offline text. The label is hidden
			// for groups or other uids.
			if(struct.iPara == 197){
				if(struct.lPara == mContact.getFid() && struct.obj1 != null){
					refreshSpecifiedMessage(CommUtil.parseLong((String) struct.obj1));
				}
			}else{
				final int flag = struct.iPara;
		    	runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(struct.lPara == mContact.getFid() && !mContact.isGroupType()){
							tvState.setVisibility(View.VISIBLE);
							switch(flag){
							case 1: 
								tvState.setText("PC");
								break;
							case 2: 
								tvState.setText("Mobile");
								break;
							case 3: 
								tvState.setText("PC\nMobile");
								break;
							default:
								tvState.setText("离线");
								break;
							}
						}else{
							tvState.setVisibility(View.GONE);
						}
					}
		    	});
			}
		}
	};
	
	/**
	 * Registered in onResume and removed in onDestroy; all three callbacks do nothing.
	 */
	private IStateObserver stateObserver=new IStateObserver(){

		@Override
		public void onOnlineStateChanged(int onlineState) {
		}

        @Override
        public void onConnectStateChanged(int connectState) {

        }

        @Override
        public void onNetworkStateChanged(int networkState) {

        }
    };
	
	private AudioPlayer.onModeChangedListener modeChangedListener = new AudioPlayer.onModeChangedListener() {
		@Override
		public void onModeChanged(int mode) {
			showAudioNotice(mode);
		}
	}; 
	
	/**
	 * An id of 0 is ignored. Only attached child views are searched, so a message that is not on
	 * screen is not redrawn here.
	 */
	private void refreshSpecifiedMessage(long msgid){
		if(msgid == 0){
			return;
		}
		// 找到要更新的messageView
		int size = listView.getChildCount();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				final View view = listView.getChildAt(i);
				if (view instanceof MessageView) {
					// 找到指定的msgView
					final ImsMessage msg = ((MessageView) view).getMessage();
					if (msg != null && msg.getMsgid() == msgid) {
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								((MessageView) view).initDetailMessage(msg);
							}
						});
						
					}
				}
			}
		}
	}

	/**
	 * Only MSG_APP_XML messages can match. The first list entry with the same generateId takes the
	 * new erpInfo, its visible rows are redrawn, and true is returned so the caller does not add a
	 * duplicate.
	 */
	private boolean isExistErpMessage(ImsMessage receivedMessage){
		if(receivedMessage.getType() != MessageConst.ServerMessageType.MSG_APP_XML){
			return false;
		}
		for(final ImsMessage msg : messageList){
			if(msg.getGenerateId().equals(receivedMessage.getGenerateId())){
				msg.setErpInfo(receivedMessage.erpInfo);
				// 找到要更新的messageView
				int size = listView.getChildCount();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						final View view = listView.getChildAt(i);
						if (view instanceof MessageView && ((MessageView) view).getMessage().equals(msg)) {
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									((MessageView) view).initDetailMessage(msg);
								}
							});
						}
					}
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A visible row matches when generateId contains the row's generateId, so an image sub-message
	 * id can match the row of its parent message. After the update the row is redrawn now if the
	 * window has focus, or added to tobeRefresh otherwise.
	 */
	private void refreshSpecifiedMessage(String generateId, int notify, long uploaded, long total){
		if(TextUtils.isEmpty(generateId)){
			return;
		}
		// 找到要更新的messageView
		int size = listView.getChildCount();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				final View view = listView.getChildAt(i);
				if (view instanceof MessageView) {
					// 找到指定的msgView
					final ImsMessage msg = ((MessageView) view).getMessage();
					if (msg != null && generateId.contains(msg.getGenerateId())) {
						// 9 sets progress on the message, or on the image part with exactly this
						// id. 12 sets erpInfo.status to 1 and shows a success toast picked by
						// erpInfo.type. 13 and 14 make the ERP entry clickable again, and only 13
						// shows a failure toast. 15 changes nothing, and any other value is stored
						// as the extra flag.
						switch(notify){
						case 9:
							List<ImageMessage> msgList = msg.getImagemsgList();
							if(msgList== null){
								msg.setProgress(uploaded, total);
							}else{
								for(ImageMessage imMsg : msgList){
									if(imMsg!=null && imMsg.getGenerateId()!=null && imMsg.getGenerateId().equals(generateId)){
										imMsg.setProgress(uploaded, total);
										break;
									}
								}
							}
							break;
						case 12:
								if(msg.erpInfo.status != 1){
									msg.erpInfo.status = 1;
								}

							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									if(msg.erpInfo.type == 1){
										ToastUtils.display(R.string.chat_accpet_task_success);
									}else{
										ToastUtils.display(R.string.chat_finish_task_success);
									}
								}
							});							
							break;
						case 13:
						case 14:
							msg.erpInfo.clickable = true;
							if(notify != 14){
								runOnUiThread(new Runnable(){
									@Override
									public void run() {
										if(msg.erpInfo.type == 1){
											ToastUtils.display(R.string.chat_accpet_task_fail);
										}else{
											ToastUtils.display(R.string.chat_finish_task_fail);
										}										
									}
								});															
							}
							break;
						case 15:
							break;
						default:
							msg.setExtraflag(notify);
							break;
						}
						
						if(hasFocus){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((MessageView) view).initDetailMessage(((MessageView) view).getMessage());
								}
							});
						}else{
							tobeRefresh.add(((MessageView)view));
						}
						return;
					}
				}
			}
		}
		// When no visible row matched, any update except progress is stored on the newest matching
		// list entry, searching backwards, so the row shows it when drawn later.
		if(notify != 9){
			size = messageList.size();
			for (int i = size - 1; i > -1; i--) {
				final ImsMessage msg = messageList.get(i);
				if (msg != null && generateId.contains(msg.getGenerateId())) {
					msg.setExtraflag(notify);
					return;
				}
			}
		}

	}

    /**
     * Maps the first MessageView child to its index in messageList, or -1 when no MessageView is
     * attached; getLastItemIndex does the same from the bottom.
     */
    private int getFirstItemIndex(){
    	int size = listView.getChildCount();
    	if(size>0){
    		for(int i=0;i<size;i++){
    			View view = listView.getChildAt(i);
    			if(view instanceof MessageView){
    				ImsMessage message = ((MessageView)view).getMessage();
    				return messageList.indexOf(message);
    			}
    		}
    	}
    	return -1;
    }
    
    private int getLastItemIndex(){
    	int size = listView.getChildCount();
    	if(size>0){
    		for(int i=size-1;i>=0;i--){
    			View view = listView.getChildAt(i);
    			if(view instanceof MessageView){
    				ImsMessage message = ((MessageView)view).getMessage();
    				return  messageList.indexOf(message);
    			}
    		}
    	}
    	return -1;
    }
    
    private ICheckUsingKeyInterface mUsingKeyInterface = new ICheckUsingKeyInterface() {
		
		@Override
		public boolean isKeyUsing(final Object key) {
			int start = getFirstItemIndex();
			int last = getLastItemIndex();
			if(start<0 || last <0){
				return false;
			}
			for(int i = start;i<=last;i++){
				final ImsMessage msg = messageList.get(i);
				if(msg.dataList != null){
					for(Object obj : msg.dataList){
						if(obj instanceof ImageMessage){
							if(((ImageMessage)obj).gifPlayer!=null && key.equals(((ImageMessage)obj).gifPlayer.getKey())){
								return true;
							}
						}
					}
				}
			}
			// 不在可见范围内的同一Gif停止播放
			int size = messageList.size();
			for(int i=0;i<size;i++){
				if(i<start || i>last){
					final ImsMessage msg = messageList.get(i);
					if(msg.dataList != null){
						for(Object obj : msg.dataList){
							if(obj instanceof ImageMessage){
								if(((ImageMessage)obj).gifPlayer!=null && key.equals(((ImageMessage)obj).gifPlayer.getKey())){
									((ImageMessage)obj).gifPlayer.stop();
								}
							}
						}
					}
				}
			}
			return false;
		}
	};
    
	/**
	 * The timer is stopped while the flower dialog is open; flowerDialogListener starts it again
	 * on cancel, and on success sets the button text to the new flower count.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		 	cancleTimer();
	        ChatCallOtherModel.WeiboEntry.showSendFlowerDialog(ChatActivity.this, mContact.getFid(), flowerDialogListener);
		}
	};
	
	protected ISendFlowerDialogListener flowerDialogListener = new ISendFlowerDialogListener() {
		@Override
		public void onSuccessNum(Context context, int flowerNum, List<BackPackItem> backpack_total) {
			btnSendFlower.setText(String.valueOf(flowerNum));
		}

		@Override
		public void onCancel(Context context) {
			startTimer();
		}
	};
	
	private PopAudioModeNotice mAudioModeNotice;
	/**
	 * The notice is created once, anchored to the title view, and then reused for each mode
	 * change.
	 */
	private void showAudioNotice(int type) {
		if(mAudioModeNotice==null)
			mAudioModeNotice = new PopAudioModeNotice(ChatActivity.this, findViewById(R.id.llTitle));
		mAudioModeNotice.setMode(type);
		mAudioModeNotice.show();
	}
	
	/**
	 * If the removed message carried a time header and is not the last one, the next message is
	 * given its own header first, so the timestamp does not vanish from that part of the list.
	 */
	private void removeMessage(ImsMessage message){
		int index = messageList.indexOf(message);
		if(index != messageList.size()-1){
			if(!TextUtils.isEmpty(message.timeString)){
				ImsMessage next = messageList.get(index+1);
				next.setTimeStringByOtherTime(0);
			}
		}
		messageList.remove(message);
		mTotalMessage --;
	}
}
