/*
 * Popup with two choices, own tweets or public tweets, that highlights the current choice and
 * reports the pick to a listener before it closes. setCurrentType changes only the highlight and
 * the stored type, while onClick also notifies and dismisses.
 */
package com.nd.weibo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.weibo.R;
import com.nd.weibo.widget.BetterPopupWindow;

public class CycleSelectionView extends BetterPopupWindow implements View.OnClickListener{

	public final static int TWEET_LIST_TYPE_MINE = 0;
	public final static int TWEET_LIST_TYPE_PUBLIC = 1;

	private TextView mTxtMyTweetSelection;
	private TextView mTxtPublicTweetSelection;
	
	/**
	 * Holds TWEET_LIST_TYPE_MINE or TWEET_LIST_TYPE_PUBLIC; setCurrentType highlights any other
	 * value as public.
	 */
	private int mCurrentType;
	
	private OnCycleItemClickListener mOnCycleItemClickListener;
	
	public CycleSelectionView(View anchor) {
		super(anchor);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parent = inflater.inflate(R.layout.cycle_selection_popup_view, null);
		mTxtMyTweetSelection = (TextView) parent.findViewById(R.id.my_tweet_selection);
		mTxtPublicTweetSelection = (TextView) parent.findViewById(R.id.public_tweet_selection);
		
		mTxtMyTweetSelection.setOnClickListener(this);
		mTxtPublicTweetSelection.setOnClickListener(this);
		setContentView(parent);
	}
	
	public void setOnCycleItemClickListener(OnCycleItemClickListener l) {
		this.mOnCycleItemClickListener = l;
	}
	public int getCurrentType() {
		return mCurrentType;
	}

	/**
	 * Uses the TextViews created in onCreate, so it works only after onCreate has run. Both items
	 * get the same padding, then the chosen one gets the selected background and the other gets
	 * resource 0, which clears it.
	 */
	public void setCurrentType(int currentType) {
		this.mCurrentType = currentType;
		mTxtMyTweetSelection.setPadding(70, 5, 70, 5);
		mTxtPublicTweetSelection.setPadding(70, 5, 70, 5);
		
		if(this.mCurrentType == TWEET_LIST_TYPE_MINE) {
			mTxtMyTweetSelection.setBackgroundResource(R.drawable.cycle_selection_listview_selected);
			mTxtPublicTweetSelection.setBackgroundResource(0);
		} else {
			mTxtPublicTweetSelection.setBackgroundResource(R.drawable.cycle_selection_listview_selected);
			mTxtMyTweetSelection.setBackgroundResource(0);
		}
	}
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if(vId == R.id.my_tweet_selection) {
			if(this.mCurrentType!= TWEET_LIST_TYPE_MINE) {
				mCurrentType = TWEET_LIST_TYPE_MINE;
				setCurrentType(mCurrentType);
			}
		} else if(vId == R.id.public_tweet_selection) {
			if(this.mCurrentType != TWEET_LIST_TYPE_PUBLIC) {
				mCurrentType = TWEET_LIST_TYPE_PUBLIC;
				setCurrentType(mCurrentType);
			}
		}
		
		// The listener is told on every click, even when the choice did not change, and the popup
		// is dismissed afterwards in every case.
		if(mOnCycleItemClickListener != null) {
			mOnCycleItemClickListener.onCycleItemClick(mCurrentType);
		}
		dismiss();
	}
	
	public interface OnCycleItemClickListener {
		public void onCycleItemClick(int type);
	}
}
