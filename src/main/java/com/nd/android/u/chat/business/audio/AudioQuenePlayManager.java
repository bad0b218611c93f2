/*
 * Plays voice messages one at a time through the shared AudioPlayer and chains on to later unread
 * incoming audio in the list given by setDetailList. startQuenePlay records the message, plays its
 * file and starts a playTask thread. Every 500 ms that thread cycles the message's current field
 * through 0, 1 and 2 and posts it to the handler from setHandler, so the view can redraw the
 * speaker icon. When a message that was unread at start finishes, the finish listener finds the
 * next unread incoming audio message, starts it and marks it read, both in memory and in the user
 * or group DAO.
 */
package com.nd.android.u.chat.business.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.common.audio.AudioPlayer;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * <p>播放语音消息</p>
 */
public class AudioQuenePlayManager
{
	private static AudioQuenePlayManager mInstance;
	private ImsMessage mPlayingMessage;							//即将播放或正在播放
	private List<ImsMessage> mMessageList;
	private playTask mTask = new playTask();					//设置播放的"喇叭"图片
	private Handler mRefreshHandler;							//刷新当前播放的消息
	private Context mContext;
	/**
	 * Captured in startQuenePlay before anything marks the message read, so the finish listener
	 * knows whether to continue the chain.
	 */
	private int mPlayingMessageReadState = 0;	//当前播放的消息的已读状态，0未读, 1已读
	
	/**
	 * 当播放完毕后回调
	 */
	private AudioPlayer.onPlayFinishListener playFinishListener = new AudioPlayer.onPlayFinishListener() {
		@Override
		public void onFinish() {
			
			if(mPlayingMessage != null)
			{
				AudioPlayer.getInstance().stopPlay();
				// 3 is the idle value outside the 0..2 animation cycle.
				mPlayingMessage.current = 3;
				mPlayingMessage.isPlaying = false;
				
				Message message = new Message();
				message.obj = mPlayingMessage;
				
				//如果是未读消息，继续播放下一条未读语音
				if( mPlayingMessageReadState == 0)
				{
					mRefreshHandler.sendMessage(message);
					
					// The user's own sent voice messages never chain to the next message.
					if ( mPlayingMessage.isFromSelf )
					{// 发件箱音频消息播放完毕
						mPlayingMessage = null;
						return;
					}	
					
					// A message not found in the list gives -1, so the scan then starts from the
					// first element.
					int index = mMessageList.indexOf(mPlayingMessage); //当前播放的音频消息的位置
					
					// The last message in the list has nothing after it, so playback simply ends.
					if(index != mMessageList.size() - 1)
					{
						int count = mMessageList.size();
						
						for(int i= index + 1; i < count; i++)
						{
							ImsMessage tmpImsMessage = mMessageList.get(i);  //索引加1，得到当前播放的音频消息的下一条信息
							
							if( tmpImsMessage != null && tmpImsMessage.getIsRead()== 0 
									&& !tmpImsMessage.isFromSelf && isAudioMessage(tmpImsMessage)) {
								//有未播放的消息，继续播放直接退出
								startQuenePlay(tmpImsMessage, mContext);
								// It is marked read only after startQuenePlay has captured its
								// state as 0 (unread), so that message will chain onward too when
								// it finishes.
								tmpImsMessage.setIsRead(1);
								
								// Category 0 messages are stored in the user message table, and
								// all others in the group message table.
								if( tmpImsMessage.getCategory() == 0 ) {
									ChatDaoFactory.getInstance().getUserMessageDao().setMessageRead(tmpImsMessage.getGenerateId());
								} else {
									ChatDaoFactory.getInstance().getGroupMessageDao().setMessageRead(tmpImsMessage.getGenerateId());
								}
								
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
					mRefreshHandler.sendMessage(message);
					mPlayingMessage = null;
					return;
				}
			}
		}
	};
	
	private AudioPlayer.onPlayStopListener stopListener = new AudioPlayer.onPlayStopListener() {
		@Override
		public void onStop() {
			// The player has already stopped itself here, so false skips telling it again and only
			// resets and refreshes the message.
			AudioQuenePlayManager.this.stopPlay(false);
		}
	};

	public AudioQuenePlayManager()
	{
		AudioPlayer.getInstance().setOnPlayFinishListener(playFinishListener);
		AudioPlayer.getInstance().setOnPlayStopListener(stopListener);
	}

	public static AudioQuenePlayManager getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new AudioQuenePlayManager();
		}
		return mInstance;
	}

	public void setDetailList(List<ImsMessage> detailList)
	{
		mMessageList = detailList;
	}
	
	
	public void setHandler(Handler handler)
	{
		mRefreshHandler = handler;
	}	
	
	/**
	 * 开始播放语音的方法
	 * @param message 语音消息
	 * @param context context 上下文
	 */
	public void startQuenePlay(ImsMessage message, Context context)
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
			
			// Tapping the message that is already playing stops it and acts as a cancel; tapping
			// another message stops the current one and plays the new one.
			if(mPlayingMessage == message) {	//取消播放
				mPlayingMessage = null;
				return;
			}
		}
		
		mPlayingMessage = message;
		
		// 是否已读消息
		mPlayingMessageReadState = mPlayingMessage.getIsRead();

		// current is set to 3 so the first tick wraps to 0: 3 + 1 = 4 > 2.
		mPlayingMessage.isPlaying = true;
		mPlayingMessage.current = 3;
		
		try {
				File file = new File(mPlayingMessage.getAudioFileName());
				AudioPlayer.getInstance().play(file,context);
				// The progress thread starts only after play returns without throwing.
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
		// A Thread can be started only once. A NEW task is started and a TERMINATED one is
		// replaced. A running task is left alone, because it re-reads mPlayingMessage every pass
		// and so follows the new message.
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
		
		// Without a handler from setHandler, neither the message fields nor the view are updated.
		if (mPlayingMessage != null && mRefreshHandler != null )
		{
			mPlayingMessage.current = 3;
			mPlayingMessage.isPlaying = false;
			
			Message message = new Message();
			message.obj = mPlayingMessage;
			mRefreshHandler.sendMessage(message);
		}
	}
	
	
	private boolean isAudioMessage( ImsMessage message )
	{
		boolean isValidAudioMessage = true;
		
		switch ( message.getType() )
		{
			// MSG_AUDIO is always playable; MSG_FILE is playable only when its path ends in .amr
			// and the file exists; every other type is rejected.
			case ImsMessage.MSG_AUDIO: 
			{
				isValidAudioMessage = true;
			}break;
			
			case ImsMessage.MSG_FILE: 
			{
				try
				{			
					String filename = message.getAudioFileName();
					if(!TextUtils.isEmpty(filename) && filename.endsWith(".amr")) {
						File fileTmp = new File(message.getAudioFileName());
						isValidAudioMessage = fileTmp != null && fileTmp.exists() ;
					} else {
						isValidAudioMessage = false; 
					}
					
				}
				catch ( IOException e )
				{
					e.printStackTrace();
					isValidAudioMessage = false; 
				}
			}break;
			default: {

				isValidAudioMessage = false;
				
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
			ImsMessage playing = mPlayingMessage;
			// The loop ends once no message is playing, the current one is not flagged isPlaying,
			// or no handler is set.
			while(playing != null 
					&& playing.isPlaying 
					&& mRefreshHandler != null)
			{
				int current = playing.current;
				// Example: 0 becomes 1, 1 becomes 2, and 2 gives 3 > 2, so it becomes 0.
				if( ++current > 2)	//进度在0、1、2之间循环
					playing.current = 0;
				else
					playing.current = current;
				
				Message message = new Message();
				message.obj = playing;
				
				mRefreshHandler.sendMessage(message);
				
			
				try
				{
					Thread.sleep(500);
				} 
				catch ( InterruptedException e )
				{
					e.printStackTrace();
				}
				playing = mPlayingMessage;
			}
		}
	}

}
