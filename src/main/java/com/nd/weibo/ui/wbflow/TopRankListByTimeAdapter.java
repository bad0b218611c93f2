/*
 * List adapter that keeps its own copy of the ranking rows and draws each one as a
 * TopRankByTimeItemView.
 */
package com.nd.weibo.ui.wbflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.cloud.bean.RankInfo;

import java.util.ArrayList;
import java.util.List;

public class TopRankListByTimeAdapter extends BaseAdapter {
	private Context mContext;
	// 所有数据
	private List<RankInfo> mlistRank;

	public TopRankListByTimeAdapter(Context context, int rankType) {
		mContext = context;
		mlistRank = new ArrayList<RankInfo>();

	}

	/**
	 * Replaces the whole copy but does not notify the list, so callers must call
	 * notifyDataSetChanged or attach the adapter again.
	 */
	public void setData(ArrayList<RankInfo> rankInfo) {
		mlistRank.clear();
		mlistRank.addAll(rankInfo);
	}

	@Override
	public int getCount() {
		return mlistRank.size();
	}

	@Override
	public Object getItem(int position) {
		return mlistRank.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay the same across calls to setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankInfo info = mlistRank.get(position);
		// Reuses the recycled row when one is given, which assumes this list only ever holds
		// TopRankByTimeItemView rows.
		TopRankByTimeItemView mChildView = (TopRankByTimeItemView) convertView;
		if (null == mChildView) {
			mChildView = new TopRankByTimeItemView(mContext);
		}
		mChildView.initData(info);
		return mChildView;
	}

}
