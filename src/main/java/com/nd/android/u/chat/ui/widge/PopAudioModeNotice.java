/*
 * Shows a full-width notice that drops down under an anchor view and closes itself after 3000 ms
 * or on its close button. setMode chooses between two strings, so call it before show for the text
 * to match the current audio mode.
 */
package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.android.u.chat.R;

public class PopAudioModeNotice {
	private Context mContext;
	private View mAnchor;
	private PopupWindow mWindow;
	private TextView tvNote;
	public PopAudioModeNotice(Context context,View anchor){
		mContext = context;
		mAnchor = anchor;
		initView();
	}
	
	/**
	 * PopupWindow needs a non-null background before outside touches and the back key will dismiss
	 * it on older platform versions, hence the empty BitmapDrawable.
	 */
	private void initView(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.audio_notice, null);
		mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        tvNote = (TextView) view.findViewById(R.id.tvNote);
        view.findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mWindow!=null){
					mWindow.dismiss();
				}
			}
		});
	}
	
	/**
	 * Only AudioManager.MODE_IN_CALL selects the phone string; every other mode value gets the
	 * loud string.
	 */
	public void setMode(int mode){
		if(mode == AudioManager.MODE_IN_CALL){
			tvNote.setText(R.string.chat_audio_phone);
		}else{
			tvNote.setText(R.string.chat_audio_loud);
		}
	}
	
	/**
	 * Each call creates a Handler on the calling thread's Looper, so it must run on a thread that
	 * has one. A timer from an earlier call can close a window reopened by a later call. Any
	 * exception while showing or dismissing is swallowed without effect.
	 */
	public void show(){
		if(mWindow==null){
			initView();
		}
		try{
			mWindow.showAsDropDown(mAnchor);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){

				@Override
				public void run() {
					
					try {
						mWindow.dismiss();
					} catch (Exception e) {
						
					}
					
				}
				
			}, 3000);
		}catch(Exception e){
			
		}
		
        
	}
}
