/*
 * Feeds a two-level expandable list in which each top-level row is an OapGroups category and each
 * child row is one OapGroup inside it. setOapGroups copies the data into a private list that every
 * getter reads. The getters answer null, 0 or no children when that list is unset or a position is
 * out of range. Child rows are GroupView instances, and header rows show the category name with
 * its size in brackets. refresh and mHandler work together to limit how often the list redraws.
 */
package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroups;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.view.GroupView;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseExpandableListAdapter {

	private static final String TAG      = GroupAdapter.class.getSimpleName();
	private List<OapGroups>     mOapGroups;
	private Context             mContext = null;

	public GroupAdapter(Context context) {
		mContext = context;
	}

	public GroupAdapter(Context context, boolean hasNewGroup, Handler handler) {
		mContext = context;
	}

	/**
	 * Copies the elements into the adapter's own list, which is reused after the first call, so
	 * later edits to the argument are not seen. Nothing redraws until refresh runs, and a null
	 * argument makes addAll throw.
	 */
	public final void setOapGroups(List<OapGroups> oapGroups) {
		if (mOapGroups == null) {
			mOapGroups = new ArrayList<OapGroups>();
		} else {
			mOapGroups.clear();
		}
		mOapGroups.addAll(oapGroups);
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		return mOapGroups == null || mOapGroups.size() <= groupPosition || mOapGroups.get(groupPosition) == null ? null
				: mOapGroups.get(groupPosition).getGroup(childPosition);

	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		// A child's id is its group's gid, or 0 when the list is unset, the category index is past
		// the end or the child is missing.
		return mOapGroups == null || mOapGroups.size() <= groupPosition
				|| mOapGroups.get(groupPosition).getGroup(childPosition) == null ? 0
				: mOapGroups.get(groupPosition).getGroup(childPosition).getGid();
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = new GroupView(mContext);
		}
		// Tag 0 under this key marks a child row (header rows get -1 in getGroupView), and the two
		// position keys store where the row sits, so code holding the view can recover its kind
		// and indices.
		convertView.setTag(R.id.grouplist_list_group, 0);
		convertView.setTag(R.id.grouplist_groups_item_count, groupPosition);
		convertView.setTag(R.id.grouplist_groups_item_name, childPosition);
		OapGroup group = mOapGroups.get(groupPosition).getGroup(childPosition);

		if (convertView instanceof GroupView) {
			GroupView groupView = (GroupView) convertView;
			groupView.initComponentValue(group);
		}
		return convertView;
	}
	
	@Override
	public final int getChildrenCount(int groupPosition) {
		return mOapGroups != null && mOapGroups.size() > groupPosition ? mOapGroups.get(groupPosition).getGroupListSize() : 0;
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return mOapGroups == null || mOapGroups.size() <= groupPosition ? null : mOapGroups.get(groupPosition);
	}

	@Override
	public final int getGroupCount() {
		return mOapGroups == null ? 0 : mOapGroups.size();
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (groupPosition < mOapGroups.size()) {
			OapGroups oapGroup = mOapGroups.get(groupPosition);
			if (convertView == null) {
				LayoutInflater inflate = LayoutInflater.from(mContext);
				convertView = inflate.inflate(R.layout.grouplist_groups_item, null);
				Holder holder;
				holder = new Holder();
				holder.groupNameTextView = (TextView) convertView.findViewById(R.id.grouplist_groups_item_name);
				holder.groupCountTextView = (TextView) convertView.findViewById(R.id.grouplist_groups_item_count);
				// The Holder goes in the unkeyed tag slot, which the keyed setTag calls leave
				// untouched, so getTag() still returns it when the view is reused.
				convertView.setTag(holder);
			}
			convertView.setTag(R.id.grouplist_list_group, -1);
			Holder holder = (Holder) convertView.getTag();
			if (null != oapGroup) {
				holder.groupNameTextView.setText(oapGroup.getGroupsName());
				holder.groupCountTextView.setText("[" + oapGroup.getGroupListSize() + "]");
			}
		}
		return convertView;
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	protected long preRefreshTime = 0;
	protected int count           = 0;
	/**
	 * Built with the no-argument constructor, this Handler is tied to the Looper of the thread
	 * that creates the adapter, so deferred refreshes run on that thread.
	 */
	Handler mHandler              = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				refresh();
			}
		      };
	/**
	 * 
	 * <p>Description: 刷新</p>
	 * <p>Refreshes at most once every 500 ms; calls in between schedule one deferred refresh.</p>
	 *
	 */
	public final void refresh() {
		if (System.currentTimeMillis() - preRefreshTime > 500) {
			this.notifyDataSetChanged();
			count = 0;
			preRefreshTime = System.currentTimeMillis();
		} else {
			// Only the first throttled call posts the delayed message; later calls just count.
			// Example: a refresh at 0 ms redraws. At 100 ms it posts a message for 600 ms and
			// count becomes 1. At 200 ms count becomes 2 with no new post. At 600 ms the handler
			// calls refresh, 600 > 500, so it redraws and resets count to 0.
			if (count == 0) {
				mHandler.sendEmptyMessageDelayed(0, 500);
			}
			count++;
		}

	}


	/**
	 * <p>Description:获取已显示数据</p>
	 */
	public final List<OapGroups> getOapGroups() {
		// Returns the adapter's own list, so a caller's edits change what the list shows.
		return mOapGroups;
	}
	
	class Holder {

		TextView groupNameTextView;
		TextView groupCountTextView;
	}

}
