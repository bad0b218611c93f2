package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nd.android.u.allcommon.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AnimImageView extends ImageView
{
	// 停止播放时显示的帧号
	public static final int CURRENT_STOP = 3;
	
	private int mCurrent = CURRENT_STOP; 
	
	private int[][] mAudioImageIds=new int[3][];
	private int mAudioPosition = 0;

	public AnimImageView(Context context)
	{
		super(context);
		initData();
	}

	public AnimImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initData();
	}

	private void initData()
	{
		//***************************************聊天界面点击声音播放动画******************************
		//对方声音的三帧序列
		int[] frameIDsYou={R.drawable.chatfrom_voice_playing_f1,R.drawable.chatfrom_voice_playing_f2,R.drawable.chatfrom_voice_playing_f3,R.drawable.chatfrom_voice_playing_f3}; 				
		//我的语音的三帧序列
		int[] frameIDsMe={R.drawable.chatto_voice_playing_f1,R.drawable.chatto_voice_playing_f2,R.drawable.chatto_voice_playing_f3,R.drawable.chatto_voice_playing_f3}; 						
		
		// Every sequence has four entries so that index CURRENT_STOP (3) is valid; the first two
		// sequences reuse frame f3 as their stopped image.
		int[] frameIDsWbflower = {R.drawable.wbflower_voice_playing_f1, R.drawable.wbflower_voice_playing_f2, R.drawable.wbflower_voice_playing_f3, R.drawable.wbflower_voice_playing};
		
		//三个序列
		mAudioImageIds[0]=frameIDsYou;
		mAudioImageIds[1]=frameIDsMe;
		mAudioImageIds[2]=frameIDsWbflower;
	}
	
	public void setMyTalk(boolean isMyTalk)
	{
		mAudioPosition= isMyTalk ? 1 : 0;
	}
	
	/**
	 * 微博鲜花
	 * 
	 */
	public void setFlowerMsgTalk()
	{
		mAudioPosition = 2;
	}
	
	/**
	 * 显示声音播放状态
	 * @param iCurrentStatus 
	 * ChatFrom = 0
	 * ChatTo=1
	 * 微博鲜花时mAudioPosition = 2
	 * mCurrent = CURRENT_STOP ; 扬声器
	 * mCurrent = 0 ; 扬声器渐渐变大
	 * mCurrent = 1 ; 扬声器渐渐变大
	 * mCurrent = 2 ; 扬声器渐渐变大
	 */
	public void showState(int iCurrentStatus)
	{
		mCurrent = iCurrentStatus;
		// An index outside 0 to 3 throws ArrayIndexOutOfBoundsException before anything is
		// displayed.
		String uri = "drawable://" + mAudioImageIds[mAudioPosition][mCurrent];
		ImageLoader.getInstance().displayImage(uri, this);
	}

}
