/*
 * Binds groups into SearchGroupView rows. The row type is fixed when the adapter is built, so
 * every row, new or recycled, has the same type.
 */
package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.contact.view.SearchGroupView;

import java.util.List;

/**
 * Adapter for searched groups; each row is a SearchGroupView of the given type (0 search list,
 * 1 recommended or local list).
 */
public class SearchGroupAdapter extends ListBaseAdapter<OapGroup> {

	private int mType;

	public SearchGroupAdapter(Context context, List<OapGroup> list) {
		// The two-argument form always uses type 0.
		this(context, list, 0);
	}

	public SearchGroupAdapter(Context context, List<OapGroup> list, int type) {
		super(context, list);
		mType = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchGroupView view;
		if (convertView instanceof SearchGroupView) {
			view = (SearchGroupView) convertView;
		} else {
			// A new row gets mType; a recycled row already has it, because this adapter only ever
			// builds rows of that type.
			view = new SearchGroupView(mContext, mType);
		}
		view.initComponentValue(mList.get(position));
		return view;
	}
}
