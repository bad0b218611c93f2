/*
 * Shows a flat list of Address entries as an indented region tree. The row layout is inflated by
 * resource name, and rows are reused through a ViewHolder kept in each view's tag. Each row's left
 * padding grows with the entry's Level. The marker image appears only for a selected entry whose
 * region code has no direct children in AdministrativeRegionsHandle.
 */
package com.nd.address.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.address.bean.Address;
import com.nd.rj.common.administrativeregions.lib.AdministrativeRegionsHandle;
import com.nd.rj.common.administrativeregions.lib.Fileds;
import com.nd.rj.common.administrativeregions.lib.Level;

import java.util.List;

public class TreeViewAdapter extends BaseAdapter {

	private List<Address> mElements;
	private Context mContext;
	/**
	 * Left indent in pixels for each level step, multiplied by one of the SCALE values below.
	 */
	private final int PADDING = 55;
	private final int SCALE_1 = 0;
	private final int SCALE_2 = 1;
	private final int SCALE_3 = 2;

	public TreeViewAdapter(List<Address> elements, Context context) {
		mElements = elements;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mElements.size();
	}

	@Override
	public Object getItem(int position) {
		return mElements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			Resources res = mContext.getResources();
			String pn = mContext.getPackageName();
			// The layout and its ids are found by name through getIdentifier with the app's
			// package, so they are not referenced through compiled resource constants.
			convertView = LayoutInflater.from(mContext).inflate(
					res.getIdentifier("treeview_item", "layout", pn), null);

			holder.disclosureImg = (ImageView) convertView.findViewById(res
					.getIdentifier("disclosureImg", "id", pn));
			holder.contentText = (TextView) convertView.findViewById(res
					.getIdentifier("contentText", "id", pn));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Address element = mElements.get(position);
		// Any level other than the three listed keeps scale 0 and is drawn without indent.
		int scale = 0;
		Level level = element.getLevel();
		switch (level) {
			case LEVEL_1 :
				scale = SCALE_1;
				break;
			case LEVEL_2 :
				scale = SCALE_2;
				break;
			case LEVEL_3 :
				scale = SCALE_3;
				break;
		}

		// Indent example: LEVEL_3 gives 2 * 55 = 110 px of left padding and LEVEL_1 gives none.
		// The top, right and bottom paddings are copied from the marker image, not from the text
		// view.
		holder.contentText.setPadding(scale * PADDING,
				holder.disclosureImg.getPaddingTop(),
				holder.disclosureImg.getPaddingRight(),
				holder.disclosureImg.getPaddingBottom());
		holder.contentText.setText(element.getContent());

		// The child lookup runs again each time a selected row is bound.
		if (element.isSelected() && !isHasChildren(element.getCode())) {
			holder.disclosureImg.setVisibility(View.VISIBLE);
		} else {
			holder.disclosureImg.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * 判断当前省市县是否还有下一级
	 */
	public boolean isHasChildren(String code){
		  // Returns true only for a non-empty list; a null result counts as having no children.
		  List<Fileds> fileds =AdministrativeRegionsHandle.INSTANCE.getDirectChildrenByCode(code);
		  if(fileds==null || fileds.isEmpty()){
			  return false;
		  }
		  else{
			return true;
		  }
	}
	
	private class ViewHolder {
		ImageView disclosureImg;
		TextView contentText;
	}
}
