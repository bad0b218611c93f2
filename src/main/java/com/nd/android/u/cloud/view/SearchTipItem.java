/*
 * Tappable row that runs a network search for the text from OnGetSearchText and hands the results
 * to OnNetSearch. initView inflates the layout and wires the click. updateContent must be called
 * before any tap, since the click reads mGetSearchText and the finished task reads mActivity. The
 * progress bar's visibility serves as the busy flag: the task shows it before running and hides it
 * when done, so taps made during a search start nothing. An empty result shows the failure tip
 * instead of calling the callback.
 */
package com.nd.android.u.cloud.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.nd.android.concurrent.NdTinyHttpAsyncTask;
import com.nd.android.u.allcommon.R;
import com.nd.android.u.cloud.bean.OapUserSimple;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索提示控件。<br/>
 * 主要功能包括：
 * 1、包含网络搜索功能。
 * 2、显示网络搜索失败的提示信息。
 */
public class SearchTipItem extends RelativeLayout {
	
	private Activity mActivity;
	private OnGetSearchText mGetSearchText;
	private View mViewSearchFailedTip;
	private View mProgressBar;
	private OnNetSearch mNetSearch;
	
	public SearchTipItem(Context context) {
		super(context); 
		initView();
	}
	
	public final void updateContent(Activity act, OnGetSearchText search, boolean showMoreTip, OnNetSearch netSearch) {
		mActivity = act;
		mGetSearchText = search;
		mNetSearch = netSearch;
		if (mViewSearchFailedTip != null) {
			// INVISIBLE rather than GONE keeps the tip's space in the layout.
			mViewSearchFailedTip.setVisibility(showMoreTip ? VISIBLE : INVISIBLE);
		}
	}
	
	private void initView() {
		final Context ctx = getContext();
		View view = LayoutInflater.from(ctx).inflate(R.layout.search_tip_item, this, true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommUtil.JudgeNetWorkStatus(ctx)) {
					ToastUtils.display(ctx, "没有可用网络");	
				} else if (!isSearching()) {
					new SearchFromServer().execute(mGetSearchText.getSearchText());
				}
			}
		});
		mProgressBar = view.findViewById(R.id.pb);
		mViewSearchFailedTip = view.findViewById(R.id.search_failed_tip);
	}
	
	private boolean isSearching() {
		// isShown also requires this view and all its parents to be visible, not just the bar.
		return mProgressBar.isShown();
	}
	
	private class SearchFromServer extends NdTinyHttpAsyncTask<String, Void, List<OapUserSimple>> {
		@SuppressWarnings("unchecked")
		@Override
		protected List<OapUserSimple> doInBackground(String... params) {
			return netSearchFriend(params[0]);
		}
		
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(VISIBLE);
			mViewSearchFailedTip.setVisibility(INVISIBLE);
		}
		
		@Override
		protected void onPostExecute(List<OapUserSimple> result) {
			// Nothing is updated once the activity is finishing.
			if (!mActivity.isFinishing()) {
				mProgressBar.setVisibility(GONE);
				if (result.isEmpty()) {
					mViewSearchFailedTip.setVisibility(VISIBLE);
				} else if (mNetSearch != null) {
					mNetSearch.onSearch(result);
				}
			}
		}
		
		//网络查找
		private List<OapUserSimple> netSearchFriend(String search) {
			BaseCommonStruct param = new BaseCommonStruct() ;
			param.sPara = search ;
			
			// The search runs through the common interface with the contact module id. The result
			// is read from obj2 only when the call returns 0; any other code, or a null list,
			// yields an empty list, so onPostExecute never receives null.
			int ret=CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, CIConst.CONTACT_NET_SEARCH_FRIEND_11014, param) ;
			List<OapUserSimple> list = null;
			if ( 0==ret) {
				list=(List<OapUserSimple>) param.obj2;
			}
			if (list == null) {
				return new ArrayList<OapUserSimple>();
			}
			return list;
			
		}
	};
	
	public interface OnGetSearchText {
		public String getSearchText(); 
	}
	
	public interface OnNetSearch {
		public void onSearch(List<OapUserSimple> list);
	}
}
