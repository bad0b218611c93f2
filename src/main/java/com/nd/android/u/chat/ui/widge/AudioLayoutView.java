/*
 * Base view for a voice-message bubble in the chat list. The constructor runs initView, which
 * first calls the getView hook so a subclass can inflate its layout, then computes width bounds
 * and looks up the child views. setData binds an ImsMessage, installs the click and long-click
 * listeners and calls refresh. refresh draws the read and playback state and moves the message's
 * download state forward through AudioDownloadManager and MessageDispatcher. The bubble width
 * grows with the duration between mMinLen and mMaxLen, and a tap plays, resends or re-downloads
 * depending on the message state.
 */
package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.audio.AudioDownloadManager;
import com.nd.android.u.chat.business.audio.AudioQuenePlayManager;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.MessageDispatcher;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.utils.DisplayUtil;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;

public class AudioLayoutView extends LinearLayout {
    /**
     * Both lengths are in dp and are converted in initView; MAX_LENGH is also the number of
     * seconds over which the bubble grows.
     */
    public static final int MAX_LENGH = 120;               //语音最大长度
    public static final int MIN_LENGTH = 80;               //最小长度
    protected  boolean mbIsMySay = false;                  //是否为自己发出的语音
    protected ImsMessage imsMessage;
    protected Context mContext;
    protected LinearLayout llAnimview;
    
    private AnimImageView mAnimImageView;
    private RelativeLayout rlRead;
    private TextView tvUnread;
    
    private TextView tvDuration;                           //语音时长
    private int mMinLen;
    private int mMaxLen;
    private double mLenPerSecond;
    private OnLongClickListener mlistener;

    
    public AudioLayoutView(Context context) { 
        super(context);
        // mContext must be assigned before initView because the subclass getView overrides inflate
        // with it.
        mContext = context;
        initView();
    }
    
    public AudioLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    protected void getView(){
        
    }

    protected void changeBackground(boolean isDown){
        
    }

    private void initView() {
    	// getView must come first: the base version inflates nothing, so the lookups below only
    	// find views from the layout a subclass inflates.
    	getView();
    	mMinLen = DisplayUtil.dip2px(mContext, MIN_LENGTH);
    	mMaxLen = DisplayUtil.dip2px(mContext, MAX_LENGH);
    	// Spreads the room between the minimum length and 60% of the screen width less 50dp over
    	// MAX_LENGH seconds. For example, on a 1080px-wide screen where dip2px gives 240px for
    	// 80dp and 150px for 50dp, (648 - 150 - 240) / 120 = 2.15px per second.
    	mLenPerSecond = ((ApplicationVariable.INSTANCE.displayMetrics.widthPixels * 0.6)-DisplayUtil.dip2px(mContext, 50) - mMinLen)/ MAX_LENGH;
    	
    	mAnimImageView = (AnimImageView) findViewById(R.id.animImageView);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
        
        llAnimview= (LinearLayout) findViewById(R.id.llAnimview);
        rlRead = (RelativeLayout) findViewById(R.id.rlRead);
        tvUnread = (TextView) findViewById(R.id.tvUnread);
        
        // There is one long-click listener per view; setData rebinds it to the current message
        // instead of creating a new one.
        mlistener = new MessageListview.longClickListener();
    }
    
    public void setData(ImsMessage message){
        imsMessage = message;
        // Own messages are recognised by comparing the sender uid with the logged-in uid; the
        // result picks the animation frame set.
        mbIsMySay = (message.getFromUid() == ApplicationVariable.INSTANCE.getOapUid())? true:false;
        mAnimImageView.setMyTalk(mbIsMySay);
        mAnimImageView.setTag(imsMessage);
        
        setOnClickListener(new AudioOnClickListener(imsMessage));
        
        // 增加长按事件监听
        ((MessageListview.longClickListener)mlistener).setContext(message, mContext);
        AudioLayoutView.this.setOnLongClickListener(mlistener);
        
        // Resetting to the minimum width means a message whose duration is never confirmed in
        // refresh keeps the shortest bubble, also when the view is reused.
        setAudioLayoutWidth(0);   // 调用，时长初始化
        // 20480: 语音消息类型
        if ((imsMessage.getType() != MessageConst.ServerMessageType.MSG_AUDIO) && (!message.isReceivedAudioFile())) {
            setVisibility(View.GONE);
        }else{
        	refresh();
        	setVisibility(View.VISIBLE);
        	
        }
    }

    public void refresh(){
        tvDuration.setTextSize(ChatGlobalVariable.getInstance().getChatTextSize());
        changeBackground(imsMessage.isDown);
        // The duration text is cleared here and filled again only by isAudioFileInvalid in the
        // SEND_SUCCESS and DOWNLOAD_SUCCESS branches.
        tvDuration.setText("");

        int state = imsMessage.getExtraflag();
        
        mAnimImageView.showState(imsMessage.current);
        
        // The unread marker and rlRead are managed only for incoming messages; rlRead stays hidden
        // while the audio is not yet fetched or is still downloading.
        if(!imsMessage.isFromSelf){
        	if(imsMessage.getIsRead() == 1)
        	{
        		tvUnread.setVisibility(View.GONE);
        	}
        	else
        	{
        		tvUnread.setVisibility(View.VISIBLE);
        	}
        	
        	if(state == MessageConst.MessageState.RECEIVED || state == MessageConst.MessageState.DOWNLOADING){
        		rlRead.setVisibility(View.GONE);
        	}
        	else
        	{
        		rlRead.setVisibility(View.VISIBLE);
        	}
        }
        
        final String generateId = imsMessage.getGenerateId();
        // Each state may move the message on. RECEIVED starts a download, or fails at once without
        // network. A sent message with no usable local file is fetched again. A DOWNLOADING
        // message whose url the download manager no longer holds is marked failed, and so is a
        // downloaded message with no usable file.
        switch (state) {
            case MessageConst.MessageState.RECEIVED:
                if(!IMSStateManager.getInstance().isNetworkAvailable()){
                    MessageDispatcher.getInstance().notifyMessageStateChanged(generateId, MessageConst.MessageState.DOWNLOAD_FAIL);
                }else{
                    //downLoad audio file
                    AudioDownloadManager.getInstance().doDownload(imsMessage, imsMessage.getUrl());
                    //send start download notify
                    MessageDispatcher.getInstance().notifyMessageStateChanged(generateId, MessageConst.MessageState.DOWNLOADING);
                }
                break;
            case MessageConst.MessageState.SEND_SUCCESS:
                if (isAudioFileInvalid(imsMessage.getFilePath())) {
                    Log.d("debug","invalid audio file,set fail");
                    //downLoad audio file
                    AudioDownloadManager.getInstance().doDownload(imsMessage, imsMessage.getUrl());
                    //send start download notify
                    MessageDispatcher.getInstance().notifyMessageStateChanged(generateId, MessageConst.MessageState.DOWNLOADING);   
                }
                break;
            case MessageConst.MessageState.DOWNLOADING:
                if (!AudioDownloadManager.getInstance().contains(imsMessage.getUrl())) {
                    MessageDispatcher.getInstance().notifyMessageStateChanged(generateId, MessageConst.MessageState.DOWNLOAD_FAIL);
                }
                break;
            case MessageConst.MessageState.DOWNLOAD_SUCCESS:
                if (isAudioFileInvalid(imsMessage.getFilePath())) {
                    Log.d("debug", "invalid audio file,set fail");
                    MessageDispatcher.getInstance().notifyMessageStateChanged(generateId, MessageConst.MessageState.DOWNLOAD_FAIL);
                }
                break;
            
            default:
                break;
        }
    }   
    
    /**
     * check if the audio file exists and valid.
     * @param audioFilename
     * @return return true, if file is not valid.
     */
    private boolean isAudioFileInvalid(String audioFilename) {
        // Validity is judged from a non-empty path and a positive duration on the message. As a
        // side effect, a valid entry sets the bubble width and shows the duration, so 12 is shown
        // as 12".
        boolean fileInvalidFlag = true;

        if (!TextUtils.isEmpty(audioFilename)) {
            int duration;
            
            duration = imsMessage.getDuration();
            
            if (duration > 0) {
                setAudioLayoutWidth(duration);
                tvDuration.setText(duration + "\"");
                fileInvalidFlag = false;
            }
        }
        
        return fileInvalidFlag;
    }
    
    /**
     * 根据语音长度设置AudioLayoutView的长度
     * @param secLengh
     */
    private void setAudioLayoutWidth(int secLengh) {
    	int layoutWidth = 0;
    	LayoutParams params = (LayoutParams) llAnimview.getLayoutParams();
    	
    	// With the example figures, 30 seconds gives 240 + 2.15 * 30 = 304px, under a 360px cap;
    	// any value above mMaxLen is clamped to it.
    	int dexLen = (int) (mMinLen + mLenPerSecond * secLengh);
    	layoutWidth = Math.min(mMaxLen, dexLen);
    	
    	params.width = layoutWidth;
    	llAnimview.setLayoutParams(params);
    }
    
    /**
     * 消息列表中语音单击事件
     * 
     */
    private class AudioOnClickListener implements View.OnClickListener {
        private ImsMessage mMessage;

        public AudioOnClickListener(final ImsMessage msg) {
            mMessage = msg;
        }

        @Override
        public void onClick(View v) {
        	
        	// The state is read at click time, not at bind time, so the tap reflects changes made
        	// after setData.
        	int state = mMessage.getExtraflag();
            switch (state) {
                case MessageConst.MessageState.SEND_SUCCESS:
                case MessageConst.MessageState.DOWNLOAD_SUCCESS:
                    AudioQuenePlayManager.getInstance().startQuenePlay(mMessage, mContext);
                    // The message is marked read both in memory and in the person or group message
                    // table, so the next refresh hides the unread marker and the stored message
                    // agrees.
                    mMessage.setIsRead(1);
                    if(mMessage.getCategory() == MessageConst.LocalMessageType.PERSON)
                    {
                    	ChatDaoFactory.getInstance().getUserMessageDao().setMessageRead(mMessage.getGenerateId());
                    }
                    else
                    {
                    	ChatDaoFactory.getInstance().getGroupMessageDao().setMessageRead(mMessage.getGenerateId());
                    }
                    break;
                case MessageConst.MessageState.SEND_FAIL:
                case MessageConst.MessageState.UPLOAD_FAIL:
                    // A failed send is handed to the resend handler as what 0 with the message as
                    // obj; with no handler registered, the tap does nothing.
                    Handler handler = ChatGlobalVariable.getInstance().getResendHandler();
                    if(handler != null){
                        Message message = new Message();
                        message.what = 0;
                        message.obj = mMessage;
                        handler.sendMessage(message);
                    }
                    break;
                case MessageConst.MessageState.DOWNLOAD_FAIL:
                    // A failed download is retried only when there is network; otherwise a toast
                    // is shown and the state stays DOWNLOAD_FAIL.
                    if(!IMSStateManager.getInstance().isNetworkAvailable()){
                        ToastUtils.display(mContext, R.string.net_warn_no_network);
                        return;
                    }
                    
                    AudioDownloadManager.getInstance().doDownload(mMessage, mMessage.getUrl());
                    MessageDispatcher.getInstance().notifyMessageStateChanged(mMessage.getGenerateId(), MessageConst.MessageState.DOWNLOADING);
                    break;
                default:
                    break;
            }
        }
    }
}
