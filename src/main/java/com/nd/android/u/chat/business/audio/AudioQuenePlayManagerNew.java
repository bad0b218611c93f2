/*
 * Plays queued voice messages like the older manager, but over IMessageInterface messages. Every
 * refresh goes to MessageDispatcherNew.notifyMessageStateChanged with code 16 instead of a handler
 * supplied by the caller. Playing state is kept in the volatile mIsPlaying flag rather than on the
 * message. playTask animates current through 0..2 every 500 ms while that flag holds. After a
 * message that was unread at start finishes, the next unread incoming audio message is started and
 * marked read on the message object only.
 */
package com.nd.android.u.chat.business.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.common.audio.AudioPlayer;
import com.nd.android.u.controller.observer.MessageDispatcherNew;
import com.nd.android.u.message.MessageConst.MessageContentType;
import com.nd.android.u.message.messageInterface.IMessageInterface;
import com.nd.android.u.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * <p>播放语音消息</p>
 */
public class AudioQuenePlayManagerNew
{
	private static AudioQuenePlayManagerNew mInstance;
	private IMessageInterface mPlayingMessage;							//即将播放或正在播放
	private List<IMessageInterface> mMessageList;
	private playTask mTask = new playTask();					//设置播放的"喇叭"图片
	private Context mContext;
	/**
	 * Set true by startQuenePlay and false by stopPlay and the finish listener; playTask loops
	 * only while it is true.
	 */
	private volatile boolean mIsPlaying = false ;
	private boolean mPlayingMessageRead = false ;//当前播放的消息是否已读
	
	/**
	 * 更新消息的语音跑动状态
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			IMessageInterface message = (IMessageInterface)msg.obj;	
			MessageDispatcherNew.getInstance().notifyMessageStateChanged(message, 16);
		}		
	};
	

	/**
	 * 当播放完毕后回调
	 */
	private AudioPlayer.onPlayFinishListener playFinishListener = new AudioPlayer.onPlayFinishListener() {
		@Override
		public void onFinish() {  			
			if(mPlayingMessage != null)
			{
				AudioPlayer.getInstance().stopPlay();
				// Cleared before chaining; startQuenePlay sets it true again for the next message.
				mIsPlaying = false;
				mPlayingMessage.setCurrent(3);
				
				
				//如果是未读消息，继续播放下一条未读语音
				if( !mPlayingMessageRead)
				{
					MessageDispatcherNew.getInstance().notifyMessageStateChanged(mPlayingMessage, 16);
					
					if ( mPlayingMessage.isFromSelf() )
					{// 发件箱音频消息播放完毕
						mPlayingMessage = null;
						return;
					}	
					
					// A message not found in the list gives -1, so the scan then starts from the
					// first element.
					int index = mMessageList.indexOf(mPlayingMessage); //当前播放的音频消息的位置
					
					if(index != mMessageList.size() - 1)
					{
						int count = mMessageList.size();
						
						for(int i= index + 1; i < count; i++)
						{
							IMessageInterface tmpImsMessage = mMessageList.get(i);  //索引加1，得到当前播放的音频消息的下一条信息
							
							if( tmpImsMessage != null && !tmpImsMessage.isRead()
									&& !tmpImsMessage.isFromSelf() && isAudioMessage(tmpImsMessage)) {
								//有未播放的消息，继续播放直接退出
								startQuenePlay(tmpImsMessage, mContext);
								// It is marked read only after startQuenePlay captured it as
								// unread, so the chain continues from it; no database write
								// happens here.
								tmpImsMessage.setIsRead(1);
								return;
							}
						}
						//已经结束播放没有未播放的消息，直接退出
						mPlayingMessage = null;
						return;
					}
					else
					{
						mPlayingMessage = null;
						return;
					}
				} else {
					//已播放过的消息
					MessageDispatcherNew.getInstance().notifyMessageStateChanged(mPlayingMessage, 16);
					mPlayingMessage = null;
					return;
				}
			}
		}
	};
	
	private AudioPlayer.onPlayStopListener stopListener = new AudioPlayer.onPlayStopListener() {
		@Override
		public void onStop() {
			// The player has already stopped, so false only resets the message and notifies
			// observers.
			AudioQuenePlayManagerNew.this.stopPlay(false);
		}
	};

	public AudioQuenePlayManagerNew()
	{
		AudioPlayer.getInstance().setOnPlayFinishListener(playFinishListener);
		AudioPlayer.getInstance().setOnPlayStopListener(stopListener);
	}

	public static AudioQuenePlayManagerNew getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new AudioQuenePlayManagerNew();
		}
		return mInstance;
	}

	public void setDetailList(List<IMessageInterface> detailList)
	{
		mMessageList = detailList;
	}
		
	/**
	 * 开始播放语音的方法
	 * @param message 语音消息
	 * @param context context 上下文
	 */
	public void startQuenePlay(IMessageInterface message, Context context)
	{
		mContext = context;
		if( message == null || context == null )
		{
			Log.d("debug", "message==null");
			return;
		}
		
		
		if (mMessageList == null || mMessageList.size() == 0)
		{
			Log.d("debug", "mDetailList==null && mDetailList.size()==0");
			return;
		}
		
		if (mPlayingMessage != null) {
			stopPlay();
			
			// Tapping the message that is already playing stops it and acts as a cancel; any other
			// message stops the current one first.
			if(mPlayingMessage == message) {	//取消播放
				mPlayingMessage = null;
				return;
			}
		}
		
		mPlayingMessage = message;
		
		// 是否已读消息
		mPlayingMessageRead = mPlayingMessage.isRead();

		mIsPlaying = true;
		// 3 makes the first tick wrap to 0.
		mPlayingMessage.setCurrent(3);
        
		
		try {
			
				File file = new File(mPlayingMessage.getPath());
				AudioPlayer.getInstance().play(file,context);
				startTask();
				
		} catch (IllegalArgumentException e) {
			 e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动播放进度线程
	 */
	private void startTask( ) 
	{
		// A finished thread cannot be restarted, so a TERMINATED task is replaced. A running one
		// keeps looping and picks up the new mPlayingMessage on its next read.
		Thread.State state = mTask.getState();		
		if(Thread.State.NEW == state ) {
			mTask.start();
		}
		else if(Thread.State.TERMINATED == state ) {
			mTask = new playTask();
			mTask.start();
		}
	}
		
	public void stopPlay( )
	{
		stopPlay( true ) ;
	}

	public void stopPlayAndSetCureentNull( )
	{
		stopPlay(true) ;
		mPlayingMessage = null;
	}
	
	public void stopPlay(boolean notifyAudioPlayToStop)
	{
		if(notifyAudioPlayToStop) 
			AudioPlayer.getInstance().stopPlay();
		
		// Unlike the older manager, no handler is needed; the dispatcher is called on the caller's
		// thread.
		if (mPlayingMessage != null )
		{
			mPlayingMessage.setCurrent(3);
			mIsPlaying = false ;
			MessageDispatcherNew.getInstance().notifyMessageStateChanged(mPlayingMessage, 16);
		}
	}
	
	
	private boolean isAudioMessage( IMessageInterface msg )
	{
		boolean isValidAudioMessage = true;
		
		switch ( msg.getMessageContentType() )
		{
			// Both audio content types are always playable; any other type counts only when its
			// path ends in .amr and the file exists.
			case MessageContentType.OLD_AUDIO: 
			case MessageContentType.AUDIO: {

				isValidAudioMessage = true;	
			}break;
			
			default :{
				
				String filename = msg.getPath();
				if(!TextUtils.isEmpty(filename) && filename.endsWith(".amr")) {
					File fileTmp = new File(filename);
					isValidAudioMessage = fileTmp != null && fileTmp.exists() ;
				} else {
					isValidAudioMessage = false; 
				}
			}break;		
			
		}
		
		return isValidAudioMessage;
	}
	
	//语音播放显示进度,，启动一个线程用来改变当前移动的下标
	private class playTask extends Thread
	{
		@Override
		public void run()
		{		
			int current = 3;
			IMessageInterface playing = mPlayingMessage;
			if(null != playing){
				current = playing.getCurrent();
			}
			
			// mIsPlaying is volatile, so this thread sees a stop on its next check.
			while((playing = mPlayingMessage) != null 
					&& mIsPlaying )
			{
				// Example: a current of 3 from startQuenePlay gives 4 > 2, so 0; after that 0, 1,
				// 2, 0 repeat.
				current = playing.getCurrent() + 1;
				if(  current > 2)	//进度在0、1、2之间循环
					current = 0;
				
				// Checked again so that a stop, or a switch to another message since the loop
				// test, is not followed by a stale frame.
				if(!mIsPlaying || playing != mPlayingMessage)
					break;
				playing.setCurrent(current);
				Message message = refreshHandler.obtainMessage();
				message.obj = playing;
				refreshHandler.sendMessage(message);
			
				try
				{
					Thread.sleep(500);
				} 
				catch ( InterruptedException e )
				{
					e.printStackTrace();
				}
			}
		}
	}

}
