package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.contact.view.SearchGroupView;

import java.util.List;

/**
 * Adapter for searched groups; each row is a SearchGroupView of the given type (0 search list,
 * 1 recommended or local list).
 */
public class SearchGroupAdapter extends BaseAdapter {

	private Context mContext;
	private List<OapGroup> mList;
	private int mType;

	public SearchGroupAdapter(Context context, List<OapGroup> list) {
		this(context, list, 0);
	}

	public SearchGroupAdapter(Context context, List<OapGroup> list, int type) {
		mContext = context;
		mList = list;
		mType = type;
	}

	public final void setList(List<OapGroup> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchGroupView view;
		if (convertView instanceof SearchGroupView) {
			view = (SearchGroupView) convertView;
		} else {
			view = new SearchGroupView(mContext, mType);
		}
		view.initComponentValue(mList.get(position));
		return view;
	}
}
