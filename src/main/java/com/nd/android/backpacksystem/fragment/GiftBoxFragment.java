/*
 * Shows received gifts in a pull-to-refresh ListView backed by GiftBoxAdapter, with rows taken
 * from the shared BackpackSystemData. It loads nothing by itself. Pulling down asks the host
 * activity's fragment for a full reload, and scrolling to the last row in the main state asks
 * BackpackMainFragment for the next page of received items. The host then pushes results back
 * through initData(list) or notifyListData. Static helpers fetch one page of received items from
 * the server and clear unread gift messages through the common interface manager.
 */
package com.nd.android.backpacksystem.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.common.audio.AudioPlayer;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.activity.BackpackMainActivity;
import com.nd.android.backpacksystem.activity.MyGiftSingleActivity;
import com.nd.android.backpacksystem.adapter.GiftBoxAdapter;
import com.nd.android.backpacksystem.data.BackpackSystemData;
import com.nd.android.backpacksystem.data.ReceiveItems;
import com.nd.android.backpacksystem.serverinterface.RequestResult;
import com.nd.android.backpacksystem.serverinterface.ResolvedResponse;
import com.nd.android.backpacksystem.serverinterface.ServerInterface;
import com.nd.android.backpacksystem.serverinterface.impl.RecvList;
import com.nd.android.backpacksystem.serverinterface.impl.StartCountParams;
import com.nd.android.u.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物盒界面
 */
public class GiftBoxFragment extends BackpackBaseFragment{
	
	private PullToRefreshListView mPullRefreshListView;
	private ListView mLvGiftList;
	private GiftBoxAdapter mGiftBoxAdapter;
	//标识礼物盒界面是否需要初始化header的flag
	public boolean mIsDoInitHeader = false;

	/**
	 * The type is stored under BackpackMainFragment.FRAGMENT_TYPE so that onCreate can read it
	 * back from the arguments.
	 */
	public static GiftBoxFragment newInstance(int fragmentType) {
		GiftBoxFragment fragment = new GiftBoxFragment();
		Bundle argument = new Bundle();
		argument.putInt(BackpackMainFragment.FRAGMENT_TYPE, fragmentType);
		fragment.setArguments(argument);
		return fragment;

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.gift_box_fragment, container, false);
		return mRootView;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		// initView must run first because initEvent and initData use the list views it finds. The
		// header is built only if mIsDoInitHeader was set before this point.
		initView();
		initEvent();
		initData();
		if(mIsDoInitHeader){
			initGiftBoxHeader();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Depends on arguments supplied by newInstance.
		mFragmentType = getArguments().getInt(BackpackMainFragment.FRAGMENT_TYPE);
	
	}
	
	//初始化View
	private void initView() {
		mPullRefreshListView = (PullToRefreshListView)mRootView.findViewById(R.id.lvGiftList);
		// Pulls only from the top; loading more at the bottom is handled by the scroll listener.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mLvGiftList = mPullRefreshListView.getRefreshableView();
		
	}
	
	//礼品盒界面的主header初始化
	private void initGiftBoxHeader(){
		super.initHeader();
		mRlHeaderTitle.setVisibility(View.VISIBLE);
		mTvHeaderTitle.setVisibility(View.GONE);
	}
		
	private void initData() {
		initAdapter();
		mLvGiftList.setAdapter(mGiftBoxAdapter);
	}

	private void initAdapter() {
		// Created lazily so that both initData overloads share one adapter, whichever runs first.
		if (mGiftBoxAdapter == null) {
			mGiftBoxAdapter = new GiftBoxAdapter(mActivity);
		}
	}
	
	private void initEvent(){
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The host activity's type decides which fragment reloads. Because the clear flag
				// is true, BackpackMainFragment takes its full-reload branch and origin 256 is not
				// consulted.
				if(mActivity instanceof BackpackMainActivity){
					((BackpackMainActivity)mActivity).mBackpackMainFragment.fetchDataFromServer(true, true, 256, true);
				}
				if(mActivity instanceof MyGiftSingleActivity){
					((MyGiftSingleActivity)mActivity).mMyGiftSingleFragment.fetchDataFromServer(true, true, 256, true);
				}
			}
			
		});
		
		mLvGiftList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mScrollState = SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible: with 20 rows, when getLastVisiblePosition is
                // 19. It acts only during a fling or touch scroll, so an idle layout pass does not
                // fetch. It applies only in the main state, where the host is cast to
                // BackpackMainActivity.
                if (view.getLastVisiblePosition() == totalItemCount - 1) {
                    switch (mScrollState) {
                        case SCROLL_STATE_FLING:
                        case SCROLL_STATE_TOUCH_SCROLL:
                            if(isMainState()){
                                ((BackpackMainActivity)mActivity).mBackpackMainFragment
                                        .fetchDataFromServer(false, false, 257, true);
                            }
                            break;
                    }
                }
            }
        });

	}

	//初始化adapter的数据源
	public void initData(List<ReceiveItems> list) {
		initAdapter();
		mGiftBoxAdapter.setData(list);
		mGiftBoxAdapter.notifyDataSetChanged();
	}
	

	public void refreshComplete() {
		if(mPullRefreshListView != null){
			mPullRefreshListView.onRefreshComplete();  
		}
		
	}

	/**
	 * Offset paging: start is the number of items already held and count is the page size. An
	 * invalid or unsuccessful response gives an empty list rather than null.
	 */
	public static List<ReceiveItems> fetchRecvList(Context context, int start, int count) {
        ServerInterface request = new RecvList();
        StartCountParams params = new StartCountParams();
        params.mStart = start;
        params.mCount = count;
        RequestResult result = request.communicate(context, params, null);
        ResolvedResponse response = request.resolveResponse(result);
        if (!response.isObjectValid()) {
            return new ArrayList<ReceiveItems>();
        }
        if (response.isSuccess()) {
            return (List<ReceiveItems>) response.getResolvedObj();
        } else {
            return new ArrayList<ReceiveItems>(0);
        }
    }
    @Override
    public void onResume() {
        // Redraws from the shared received list each time the fragment resumes.
        notifyListData();
        super.onResume();
    }
	public void notifyListData() {
        if (mGiftBoxAdapter != null) {
            mGiftBoxAdapter.setData(BackpackSystemData.INSTANCE.getReceiveItemList());
            mGiftBoxAdapter.notifyDataSetChanged();
        }
    }

	/**
	 * Any playing gift audio stops once the fragment is no longer visible.
	 */
	@Override
	public void onStop() {
		//停止播放
		AudioPlayer.getInstance().stopPlay();
		super.onStop();
	}

	//清空未读礼物消息提示
	public static void clearUnreadGiftMsg(){
		// Sends the clear-unread command to the chat module, with the task app id and present code
		// as parameters.
		BaseCommonStruct cmdStruct = new BaseCommonStruct();
		cmdStruct.iPara = Configuration.TASKAPPID;
		cmdStruct.sPara = Configuration.PRESEND_CODE;
		CommonInterfaceManager.INSTANCE.CommonInterfaceID(
				CIConst.CHAT_MODELID, CIConst.CHAT_CLEAR_UNREAD_APP_MESSAGE_20070, cmdStruct);
	}
}
