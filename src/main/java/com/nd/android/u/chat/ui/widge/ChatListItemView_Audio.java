/*
 * Shows an audio message as a bar whose width grows with its duration, starts or retries downloads
 * when bound, and plays or retries on tap. ChatListItemView creates it for audio content types and
 * drives it through setData, show and unShow. setData stores the message, which the click and
 * long-click listeners then act on.
 */
package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.audio.AudioQuenePlayManagerNew;
import com.nd.android.u.controller.observer.MessageDispatcherNew;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.message.messageInterface.IDisplayDataInterface;
import com.nd.android.u.message.messageInterface.IMessageInterface;
import com.nd.android.u.utils.DisplayUtil;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;

public class ChatListItemView_Audio extends LinearLayout implements IDisplayDataInterface {

	public static final int MIN_LENGTH = 80;
	private Context mContext;
	private LinearLayout llAnimview;
	private AnimImageView mAnimImageView;
	private IMessageInterface mMessage;
	
	private int mMinLen;	//最小条长 80dp
	private int mMaxLen;	//最大条长 屏幕宽度的0.6减去50dp
	/**
	 * Pixels added per second of audio, chosen so that the bar reaches mMaxLen at 120 seconds.
	 */
	private double mLenPerSecond;
	public ChatListItemView_Audio(Context context) {
		super(context);
		initView(context);
	}
	
	public ChatListItemView_Audio(Context context,AttributeSet attr) {
		super(context,attr);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.chat_list_item_audio, this);
		mContext = context;
		mMinLen = DisplayUtil.dip2px(mContext, MIN_LENGTH);
		mMaxLen = (int) (ApplicationVariable.INSTANCE.displayMetrics.widthPixels * 0.6 - DisplayUtil.dip2px(mContext, 50));
		// Worked example: if dip2px gives 240 px for 80 dp and 150 px for 50 dp on a 1080 px wide
		// screen, mMaxLen is 648 - 150 = 498 and each second adds (498 - 240) / 120 = 2.15 px.
		mLenPerSecond = (1.0f * (mMaxLen - mMinLen)) / 120;
		mAnimImageView  = (AnimImageView) findViewById(R.id.animImageView);
		llAnimview = (LinearLayout) findViewById(R.id.llAnimview);
		// Field initializers run before the constructor body, so this replaces the listener
		// declared at the end of the class.
		mlistener = new MessageListview.longClickListener();
	}
	
	@Override
	public void setData(IMessageInterface message) {
		mMessage = message;
		mAnimImageView.setMyTalk(message.isFromSelf());
		mAnimImageView.setTag(message);
		// A new click listener is set on each bind; it reads mMessage, so it always acts on the
		// message bound last.
		this.setOnClickListener(new AudioOnClickListener());
		this.setOnLongClickListener(mlistener);
		setAudioLayoutWidth(message.getDuration());
		int localState = message.getExtraFlag();
		mAnimImageView.showState(message.getCurrent());
		// Binding can start work: a received message is downloaded right away. A sent or
		// downloaded message whose path or duration fails the check is either downloaded again or
		// reported as download failed through the message dispatcher.
		switch (localState) {
		case MessageConst.MessageState.RECEIVED:
			mMessage.doDownload();
			break;
		case MessageConst.MessageState.SEND_SUCCESS:
			if(isAudioFileInvalid(message.getPath())){
				Log.d("debug","invalid audio file,set fail");
				mMessage.doDownload();
			}
			break;
		case MessageConst.MessageState.DOWNLOAD_SUCCESS:
			if(isAudioFileInvalid(message.getPath())){
				Log.d("debug","invalid audio file,set fail");
				MessageDispatcherNew.getInstance().notifyMessageStateChanged(mMessage, MessageConst.MessageState.DOWNLOAD_FAIL);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 判断音频文件是否有效
	 * 暂时用于区分是否下载
	 * @param audioFilename 文件绝对路径
	 * @return true,文件无效,false文件有效
	 */
	private boolean isAudioFileInvalid(String audioFilename){
		int duration;
		if(TextUtils.isEmpty(audioFilename)){
			return true;
		}
		duration = mMessage.getDuration();
		// A positive duration also resizes the bar, so this check has a side effect; the file
		// itself is never opened, only its path string and the stored duration are tested.
		if(duration > 0){
			setAudioLayoutWidth(duration);
		}else
		{
			return true;
		}
		return false;
	}
	
	
	private void setAudioLayoutWidth(int duration){
		LayoutParams params = (LayoutParams) llAnimview.getLayoutParams();
		// Width is capped at mMaxLen: with the numbers above, 30 seconds gives 240 + 64.5, cast to
		// 304 px, while 200 seconds would give 670 and is cut to 498.
		duration = (int) (mMinLen + mLenPerSecond * duration);
		params.width = duration < mMaxLen ? duration : mMaxLen;
		llAnimview.setLayoutParams(params);
	}
	
	@Override
	public IMessageInterface getData() {
		return mMessage;
	}

	@Override
	public void show() {
		this.setVisibility(View.VISIBLE);
	}

	@Override
	public void unShow() {
		this.setVisibility(View.GONE);
	}
	
	
	private class AudioOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			int localState = mMessage.getExtraFlag();
			switch(localState)
			{
				case MessageConst.MessageState.SEND_SUCCESS:
				case MessageConst.MessageState.DOWNLOAD_SUCCESS:
					// Only a successfully sent or downloaded message plays, and starting playback
					// marks it read by passing 1; taps in other states outside the failure cases
					// do nothing.
					AudioQuenePlayManagerNew.getInstance().startQuenePlay(mMessage, mContext);
					mMessage.setIsRead(1);
					break;
				case MessageConst.MessageState.SEND_FAIL:
				case MessageConst.MessageState.UPLOAD_FAIL:
					if(IMSStateManager.getInstance().isNetworkAvailable())
						mMessage.resend();
					else
						ToastUtils.display(mContext, R.string.net_warn_no_network);
					break;
				case MessageConst.MessageState.DOWNLOAD_FAIL:
					if(IMSStateManager.getInstance().isNetworkAvailable())
						mMessage.doDownload();
					else 
						ToastUtils.display(mContext, R.string.net_warn_no_network);
					break;
			}
			
		}
	}

	

	private OnLongClickListener mlistener= new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
				mMessage.popOperationDialog(mContext);
				// Returning false leaves the long press unconsumed.
				return false;
		}
	};
	
}
