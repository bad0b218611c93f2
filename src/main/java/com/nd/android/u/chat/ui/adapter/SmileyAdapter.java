/*
 * Adapter that shows one page of smileys at a time from the list Smileyhelper returns for a type.
 * The type fixes the page size and item layout, and pageNo picks the page. Positions in getCount,
 * getItem, getItemId and getView are offsets within that page, mapped to pageNo*pageSize+position
 * in the full list.
 */
package com.nd.android.u.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.common.smiley.Smiley;
import com.common.smiley.Smileyhelper;
import com.nd.android.u.allcommon.R;

import java.util.List;

/**
 * Smiley表情适配器
 *
 */
public class SmileyAdapter extends BaseAdapter {

	private final String TAG = "SmileyAdapter";
	private int mType;
	/** 上下文 */
	private Context mContext;
	/** 表情列表 */
	private List<Smiley> mSmileyList = null;
	/** 表情加載幫助類 */
	private Smileyhelper smileyhelper = null;
	private int pageSize = 21;


	private int pageNo = 0;
	
	/** 表情總數 **/
	private int total = 0;
	
	private int mLayoutId;
	
	public SmileyAdapter(Context context, int type) {
		mContext = context;
		smileyhelper = Smileyhelper.getInstance();
		this.mType = type;
		initSize();
		initAllSmileyList();
	}
	
	private void initSize() {
		if(mType == 3 || mType == 0) {
			pageSize = 8;
			mLayoutId = R.layout.smiley_item_cat;
		}
		else {
			pageSize = 21;
			mLayoutId = R.layout.smiley_item;
		}
	}
	
	public void setSmileyList(List<Smiley> smileyList) {
		this.mSmileyList = smileyList;
	}
		
		private void initAllSmileyList() {
			mSmileyList = smileyhelper.getSmileyList(mType);
			if (mSmileyList!=null) {
				// total is set only here, so getCount and getPageNoCount keep using this list's
				// size after setSmileyList replaces the list.
				total = mSmileyList.size();
			}
		}

	@Override
	public int getCount() {
		if ( mSmileyList==null)
			return 0;
		// The last page may be short: with total 50 and pageSize 21, page 2 shows 50-42 = 8 items;
		// pageNo must stay below getPageNoCount(), or the count goes negative.
		if ( (pageNo+1)*pageSize>total ) {
			return total - pageNo*pageSize;
		}
		return pageSize;
	}
	
	public int getPageNoCount() {
		int pageNoCount = total/pageSize;
		// Rounds up: 50/21 gives 2, and the remainder 8 adds a third page; a total of 0 gives 0
		// pages.
		if (total%pageSize!=0) pageNoCount++;
		return pageNoCount;
	}

	@Override
	public Object getItem(int position) {
		if (mSmileyList==null)
			return null;
		return mSmileyList.get(pageNo*pageSize+position);
	}

	@Override
	public long getItemId(int position) {
		return pageNo*pageSize+position;
	}
	
	public int getPageSize() {
		return pageSize;
	}
	
	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			Holder holder = new Holder();
			//获取LayoutInflater对象
			LayoutInflater inflate = LayoutInflater.from(mContext);
			//填充布局
			convertView = inflate.inflate(mLayoutId, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.smiley_img);
			convertView.setTag(holder);
		}
		Holder holder = (Holder) convertView.getTag();
		Smiley smiley = mSmileyList.get(pageNo*pageSize+position);
		smileyhelper.setSmiley(mContext,holder.image, smiley.name);
		return convertView;
	}
	
	/**
	 * 表情加載控件控件的持有者
	 * 
	 */
	class Holder {
		ImageView image;
	}
}
