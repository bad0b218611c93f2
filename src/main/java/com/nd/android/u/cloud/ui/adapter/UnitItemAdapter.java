/*
 * Lists unit entries for identity checking, each row showing a unit name, a user name and a head
 * image loaded by uid. Rows are inflated once and reused through a ViewHolder kept in the view
 * tag. The bind flag given to the constructor decides whether rows show a checkbox or a plain
 * image. setSelectedPos marks the single row whose checkbox is checked.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.fragment.CheckIDFragment;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.HeadImageLoader;

import java.util.List;

public class UnitItemAdapter extends BaseAdapter {
	private List<CheckIDFragment.SingleUnitInfo> mList;
	/**
	 * -1 matches no position, so no row is checked until setSelectedPos is called.
	 */
	private int mSelectedPos = -1;
	private boolean mIsBind;
	private Context mContext;
	private LayoutInflater inflater;

	public UnitItemAdapter(Context context,
			List<CheckIDFragment.SingleUnitInfo> list, boolean isBind) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mIsBind = isBind;
		mList = list;
	}

	
	/**
	 * Stores the index without refreshing any row; visible rows pick it up the next time getView
	 * runs, for example after notifyDataSetChanged.
	 */
	public void setSelectedPos(int pos) {
		mSelectedPos = pos;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_identitycheck_select,
					null);
			holder = new ViewHolder();

			holder.mIvUnit = (ImageView) convertView
					.findViewById(R.id.iv_identity_unit);

			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.iv_identity_iv);

			holder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.checkbox_identity_bindunit);

			holder.mUnitTV = (TextView) convertView
					.findViewById(R.id.tv_identity_unit);

			holder.mNameTV = (TextView) convertView
					.findViewById(R.id.tv_identity_name);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// Visibility is set on every bind, not only on inflation, so a recycled row always matches
		// the mode chosen at construction.
		if(mIsBind){
			holder.mImageView.setVisibility(View.GONE);
			holder.mCheckBox.setVisibility(View.VISIBLE);
		}else {
			holder.mImageView.setVisibility(View.VISIBLE);
			holder.mCheckBox.setVisibility(View.GONE);
		}
		
		
		CheckIDFragment.SingleUnitInfo info = mList.get(position);

		// The checked state is reset for every row because a recycled view keeps the previous
		// row's state; with mSelectedPos 2, only row 2 shows checked.
		holder.mCheckBox.setChecked((position == mSelectedPos) ? true : false);

		holder.mUnitTV.setText(info.getUnitName());
		holder.mNameTV.setText(info.getUserName());
		
		HeadImageLoader.displayImage(info.getUid(), 1, holder.mIvUnit);
				

		// For a freshly inflated row this stores the new holder; for a reused row it stores the
		// same holder again.
		convertView.setTag(holder);

		return convertView;
	}

	public static class ViewHolder {
		ImageView mIvUnit;
		ImageView mImageView;
		public CheckBox mCheckBox;
		TextView mUnitTV;
		TextView mNameTV;
		
	}
}
