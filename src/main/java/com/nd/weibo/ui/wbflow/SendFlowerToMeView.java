/*
 * A container that shows one of two rankings for a user: a by-sum child (TopRankFlowerToMeView) or
 * a by-time child (TopRankListByTimeView). Each child is created the first time its mode is shown,
 * then kept and switched by visibility. Going back to a mode therefore shows the existing child
 * without loading it again. Uid, mode and handler must be set before initView or initData, because
 * they are copied into a child only when it is created. refresh and onDestroy pass through to the
 * children.
 */
package com.nd.weibo.ui.wbflow;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.nd.weibo.R;

//鲜花榜视图：按总数显示时用TopRankFlowerToMeView，按时间显示时用TopRankListByTimeView
public class SendFlowerToMeView extends RelativeLayout {
	private Context mContext;
	
	private TopRankFlowerToMeView mTopRankView;
	private TopRankListByTimeView mTopRankListByTimeView;
	public static final int DISPLAY_BY_TIME = 0;
	public static final int DISPLAY_BY_SUM = 1;
	private int mDisplay = DISPLAY_BY_SUM;
	private long mUid = 0;
	/**
	 * Read only in initData's by-time branch: with OTHER_RANT, switching to the by-time mode
	 * changes nothing that is shown.
	 */
	private int mRankType = MINE_RANK;
	public static final int MINE_RANK = 0;
	public static final int OTHER_RANT = 1;	
	private int mScreenWidth;
	private Handler mParentHandler;

	public SendFlowerToMeView(Context context) {
		super(context);
		mContext = context;
	}
	public SendFlowerToMeView(Context context, int screenWidth , Handler parentHandler) {
		super(context);
		mContext = context;
		mScreenWidth = screenWidth;
		mParentHandler = parentHandler;
	}
	
	public void setType(int type){
		mRankType = type;
	}
	
	public void setDisplay(int display){
		mDisplay = display;
	}
	public void setUid(long uid){
		mUid = uid;
	}
	public void initView(){
		// Inflates the layout into this view and then builds and loads the child for the current
		// mode. A later initData finds that child already there and only sets visibility, so it
		// does not load it twice.
		LayoutInflater.from(mContext).inflate(R.layout.wbflow_top_rank_send_flower_to_me_view, this,true);
		if(mDisplay == DISPLAY_BY_SUM){
			this.addTopRankView();
			
			mTopRankView.init();
		}else{
			this.addTopRankListByTimeView();
			mTopRankListByTimeView.initData();
		}
	}
	
	private void addTopRankView(){
		mTopRankView = new TopRankFlowerToMeView(mContext, 2, mScreenWidth);
		mTopRankView.setParentHanlder(mParentHandler);
		mTopRankView.setUid(mUid);
		
		this.addView(mTopRankView);
	}
	
	private void addTopRankListByTimeView(){
		mTopRankListByTimeView = new TopRankListByTimeView(mContext ,TopRankListByTimeView.SENDFLOWERTOME_RANK , mParentHandler);
		mTopRankListByTimeView.setUid(mUid);
		
		this.addView(mTopRankListByTimeView);
	}

	public void initData(){
		// Example: starting by-sum, changeDisplay(0) builds and loads the time list once and hides
		// the sum view. A later changeDisplay(1) just shows the existing sum view again.
		if (mDisplay == DISPLAY_BY_SUM){
			if(mTopRankView == null){
				this.addTopRankView();
				mTopRankView.init();
			}
			mTopRankView.setVisibility(View.VISIBLE);
			if (mTopRankListByTimeView != null)
				mTopRankListByTimeView.setVisibility(View.GONE);
		}else if(mRankType == MINE_RANK){
			if(mTopRankListByTimeView == null){
				this.addTopRankListByTimeView();
				mTopRankListByTimeView.initData();
			}
			mTopRankListByTimeView.setVisibility(View.VISIBLE);
			if (mTopRankView != null)
				mTopRankView.setVisibility(View.GONE);
		}
	}
	
	public void changeDisplay(int display){
		mDisplay = display;
		this.initData();
	}
	//刷新当前显示的榜单
	public void refresh(){
		// Calls refresh on the child for the current mode, so initView or initData must already
		// have created that child.
		if (mDisplay == DISPLAY_BY_SUM)
			mTopRankView.refresh();
		else
			mTopRankListByTimeView.refresh();
	}
	public void onDestroy(){
		// Each child that was created is destroyed; a mode never shown has no child to destroy.
		if(mTopRankView != null)
			mTopRankView.onDestroy();
		if(mTopRankListByTimeView != null)
			mTopRankListByTimeView.onDestroy();
	}

}
