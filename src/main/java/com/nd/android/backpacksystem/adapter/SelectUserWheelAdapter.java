/*
 * Feeds a wheel of TDWheelTextView rows, one per user, each showing that user's username.
 */
package com.nd.android.backpacksystem.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.helper.Utils;
import com.nd.android.backpacksystem.widget.TDGallery;
import com.nd.android.backpacksystem.widget.TDWheelTextView;
import com.nd.android.u.cloud.bean.OapUserSimple;

import java.util.List;

/** Wheel of the users a gift can go to, by name; a null list is an empty wheel. */
public class SelectUserWheelAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The same field first holds 70 dp and then, once the constructor runs, the matching pixel
	 * height for each row.
	 */
	private int mHeight = 70;// dp, converted to px in the constructor
	private List<OapUserSimple> mUsers;

	public SelectUserWheelAdapter(Context context, List<OapUserSimple> users) {
		mContext = context;
		mUsers = users;
		mHeight = Utils.dipToPx(mContext, mHeight);
	}

	@Override
	public int getCount() {
		// Only getCount guards against a null list; with a count of 0 the wheel never asks the
		// other methods for a position.
		return mUsers == null ? 0 : mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the user's fid, not the position.
		return mUsers.get(position).fid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TDWheelTextView view = (TDWheelTextView) convertView;
		if (view == null) {
			view = new TDWheelTextView(mContext);
			// Only a new view gets layout params; a recycled view keeps the ones it already has.
			view.setLayoutParams(new TDGallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mHeight));
		}
		// Background, colour and text are set on every call, so a recycled view never keeps
		// another user's name.
		view.setBackgroundResource(R.drawable.bg_wheel_item);
		view.setTextColor(mContext.getResources().getColor(R.color.green_text));
		view.setText(mUsers.get(position).username);
		return view;
	}
}
