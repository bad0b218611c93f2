/*
 * Shows a small square badge near the centre of an Activity's decor view that counts new messages.
 * Each show adds one to the count and displays it, opening the popup if it is closed, and dismiss
 * closes it and resets the count to zero. The context must be an Activity, because it is cast for
 * the decor view and the finishing check.
 */
package com.nd.android.u.chat.ui.widge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.android.u.chat.R;
import com.nd.android.u.utils.DisplayUtil;

public class PopNewMessage {

	private LinearLayout mLayout;
	private TextView mTextView;
	
	private PopupWindow mPopupWindow;
	private Context mContext;
	private View mParent;
	private int mLeftOffset;
	private int mTopOffset;
	/**
	 * Side length in pixels of the square popup; the 40 here is always replaced in the constructor
	 * by 20dp converted to pixels.
	 */
	private int mViewWH = 40;
	private int mCount = 0;
	private static final int WH = 20;
	public PopNewMessage(Context context){
		mContext = context;
		mViewWH = DisplayUtil.dip2px(mContext, WH);
		mParent = ((Activity)mContext).getWindow().getDecorView();
		// Offsets are fixed once here from the decor size. For example, a 1080×1920 decor with
		// mViewWH 60 gives left 480 and top 708. If the decor has not been laid out yet, both
		// sizes are 0 and the offsets become -mViewWH.
		mLeftOffset = mParent.getWidth()/2-mViewWH;
		mTopOffset =mParent.getHeight()*4/10-mViewWH;
		initView();
	}
	
	private void initView(){
		mLayout =  new LinearLayout(mContext);
		
		mTextView = new TextView(mContext);
		mTextView.setTextSize(10);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setPadding(5, 0, 5, 4);
		mTextView.setBackgroundResource(R.drawable.msgcount_bg);
		mLayout.addView(mTextView);
		
		mLayout.setGravity(Gravity.CENTER);
		mPopupWindow = new PopupWindow(mLayout, mViewWH, mViewWH);
	}
	
	public void setOnTextClickListener(View.OnClickListener listener){
		mLayout.setOnClickListener(listener);
	}
	
	/**
	 * The count goes up even while the badge is already showing, so it reflects every call since
	 * the last dismiss. The window opens only if it is closed and the activity is not finishing,
	 * and a failure to show is swallowed.
	 */
	public void show(){
		mCount++;
		mTextView.setText(mCount+"");
		if(!mPopupWindow.isShowing()){
			if(!((Activity)mContext).isFinishing()){
				try {
					mPopupWindow.showAtLocation(mParent, Gravity.CENTER, mLeftOffset, mTopOffset);
				} catch (Exception e) {
				}
			}  
		}
	}
	
	/**
	 * Resets the count even when the window is not showing.
	 */
	public void dismiss(){
		mCount = 0;
		if(mPopupWindow!=null){
			try {
				mPopupWindow.dismiss();
			} catch (Exception e) {
			}
		}
	}
	
	public boolean isShowing(){
		return mPopupWindow!=null&&mPopupWindow.isShowing();
	}
	
	public int getCount(){
		return mCount;
	}
}
