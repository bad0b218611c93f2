/*
 * Feeds one page of smileys of a single type to a grid. The constructor fetches the list for that
 * type from Smileyhelper and sets the page size, and pageNo picks the slice that getCount,
 * getItem, getItemId and getView read. Types 3 and 0 use the cat layout with 8 per page; all other
 * types use 21 per page.
 */
package com.nd.android.u.chat.ui.message_chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.common.smiley.Smiley;
import com.common.smiley.Smileyhelper;
import com.nd.android.u.chat.R;

import java.util.List;

/**
 * 名称：SmileyAdapter.java <br>
 * 描述：表情包适配器 <br>
 */

public class SmileyAdapter extends BaseAdapter
{
	private final String TAG = "SmileyAdapter";
	private List<Smiley> mSmileyList = null;
	private Smileyhelper smileyhelper ;
	private int mType;
	private Context mContext;
	private int mLayoutId;
	private int pageSize = 21;
	private int pageNo = 0;
	private int total = 0;
		
	public SmileyAdapter(Context context, int type){
		this.mContext = context;
		smileyhelper = Smileyhelper.getInstance();
		this.mType = type;
		initSize();
		initAllSmileyList();
	}
	
	private void initSize(){
		// 类型3和0使用大图布局，每页8个
		if(mType == 3 || mType == 0)
		{
			pageSize = 8;
			mLayoutId = R.layout.smiley_item_cat;
		}
		else{
			pageSize = 21;
			mLayoutId = R.layout.smiley_item;
		}		
	}
	public void setSmileyList(List<Smiley> list)
	{
		this.mSmileyList = list;
	}
	
	private void initAllSmileyList(){
		this.mSmileyList = smileyhelper.getSmileyList(this.mType);
		if(mSmileyList != null)
			total = mSmileyList.size();
	}
	@Override
	public int getCount() {
		if(mSmileyList == null)
			return 0;
		else{
			// The last page holds only the rest. For example, with total 50 and pageSize 21, page
			// 2 gives (2+1)*21 = 63 > 50, so the count is 50 - 42 = 8.
			return ((pageNo+1)*pageSize) > total ? total - pageNo * pageSize : pageSize;
		}
	}
	
	public int getPageNoCount(){
		
		// Ceiling division: 50 smileys at 21 per page gives 2 + 1 = 3 pages, and an empty list
		// gives 0.
		return total/pageSize + (total%pageSize == 0 ?0:1);
	}

	@Override
	public Object getItem(int position) {
		return mSmileyList == null ? null : mSmileyList.get(pageNo * pageSize + position);
	}

	@Override
	public long getItemId(int position) {
		return pageNo * pageSize + position;
	}
	
	public int getPageSize(){
		return pageSize;
	}
	
	public int getPageNo(){
		return pageNo;
	}
	
	public void setPageNo(int pageNo){
		this.pageNo = pageNo;
	}
	
	class Holder
	{
		ImageView image;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Holder holder;
		// A new view is inflated with its Holder only when no recycled view is passed in; a
		// recycled view reuses the ImageView from its tag.
		if(convertView == null)
		{
			holder = new Holder();
			LayoutInflater inflate = LayoutInflater.from(this.mContext);
			convertView = inflate.inflate(mLayoutId, null);
			holder.image = (ImageView)convertView.findViewById(R.id.smiley_img);
			convertView.setTag(holder);				
		}
		holder = (Holder)convertView.getTag();
		// position is relative to the page, so the page start pageNo * pageSize is added to index
		// the full list.
		Smiley smiley = mSmileyList.get(pageNo * pageSize + position);
		smileyhelper.setSmiley(this.mContext,holder.image, smiley.name);
		
		return convertView;
	}


}
