/*
 * Drives an expandable list in which each group is a friend group and each child is one fid from
 * that group's fid list. The adapter keeps its own ArrayList and copies entries into it from the
 * constructor and from setFriendGroupList. Changes to the caller's list are not seen until
 * refresh(list) copies again. Group rows are FriendGroupView and child rows are FriendView, both
 * reused when the list passes a convertView. A child view keeps the select flag and handler that
 * were current when it was created.
 */
package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.contact.view.FriendGroupView;
import com.nd.android.u.contact.view.FriendView;

import java.util.ArrayList;
import java.util.List;

public class FriendGroupAdapter extends BaseExpandableListAdapter implements ExpandableRefreshAdapter {
    private boolean mSelectModule = false;
    private List<OapFriendGroup> friendGroupList = null;
    private Context mcontext = null;
    /**
     * Set through setHandler; a FriendView row keeps the handler it was built with, so set it
     * before child rows are first created.
     */
    private Handler parendHandler = null;

    public FriendGroupAdapter(Context context, List<OapFriendGroup> _friendGroupList) {
        friendGroupList = new ArrayList<OapFriendGroup>();
        if (_friendGroupList != null)
            friendGroupList.addAll(_friendGroupList);
        mcontext = context;
    }
    
    public final boolean isSelectModule() {
        return mSelectModule;
    }

    public final void setSelectModule(boolean selectModule) {
        mSelectModule = selectModule;
    }

    public final OapFriendGroup get(int index) {
        return (friendGroupList != null && friendGroupList.size() > index) ? friendGroupList.get(index) : null;
    }

    @Override
    public final Object getChild(int childPosition, int itemPosition) {
        return (friendGroupList == null || itemPosition >= friendGroupList.size() ? null
                : (friendGroupList.get(itemPosition) == null ? null : (friendGroupList.get(itemPosition).getFidList().size() <= childPosition ? null : friendGroupList.get(itemPosition).getFidList().get(childPosition))));
    }

    @Override
    public final long getChildId(int childPosition, int itemPosition) {
        return itemPosition;
    }

    @Override
    public final int getChildrenCount(int index) {
        // Unlike getGroup, this does not bounds-check the index; a null fid list counts as zero
        // children.
        return friendGroupList == null ? 0 : (friendGroupList.get(index).getFidList() == null ? 0 : friendGroupList.get(index).getFidList().size());
    }

    @Override
    public final Object getGroup(int index) {
        return friendGroupList == null || friendGroupList.size() <= index ? null : friendGroupList.get(index);
    }

    @Override
    public final int getGroupCount() {
        return friendGroupList == null ? 0 : friendGroupList.size();
    }

    @Override
    public final long getGroupId(int index) {
        return index;
    }

    @Override
    public final View getGroupView(final int position, final boolean flag, View view, final ViewGroup parent) {
        final OapFriendGroup friendgroup = friendGroupList.get(position);
        if (view == null) {
            view = new FriendGroupView(mcontext);
        }
        FriendGroupView friendGroupView = (FriendGroupView) view;
        // Every bind refills the reused FriendGroupView from the group at this position,
        // overwriting what a recycled row showed.
        friendGroupView.initComponentValue(friendgroup);
        return view;
    }

    public final TextView getTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        return textView;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    @Override
    public final View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            // New child rows take mSelectModule and parendHandler as they are now; later setter
            // calls do not reach rows already created.
            convertView = new FriendView(mcontext,null, mSelectModule,parendHandler);
        }
        // When the child index is beyond the fid list, binding is skipped and the view is returned
        // as it was, so it may still show an earlier friend.
        if (friendGroupList.get(groupPosition).getFidList().size() > childPosition) {
            long fid = friendGroupList.get(groupPosition).getFidList().get(childPosition);
            int fgid = friendGroupList.get(groupPosition).getFgid();
            FriendView friendView = (FriendView) convertView;
            // The row's tag is the fid, so code holding the view can tell which friend it shows.
            convertView.setTag(fid);
            friendView.initComponentValue(fid, fgid, true);
        }
        return convertView;
    }

    /**
     * 设置好友组列表.
     * @param _friendGroupList 好友组列表
     */    
    public final void setFriendGroupList(final List<OapFriendGroup> _friendGroupList) {
        // Clears and refills the same list object, so the adapter's list reference does not
        // change; the else branch runs only if the field is null, which the constructor never
        // leaves it.
        if (friendGroupList != null) {
            friendGroupList.clear();
            friendGroupList.addAll(_friendGroupList);
        } else {
            friendGroupList = new ArrayList<OapFriendGroup>();
        }
    }

    @Override
    public final void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 刷新.
     * @param _friendGroupList 好友组列表
     */
    public final void refresh(final List<OapFriendGroup> _friendGroupList) {
        // Copies the new groups and then redraws, while refresh() only redraws, for when group
        // contents changed in place.
        setFriendGroupList(_friendGroupList);
        notifyDataSetChanged();
    }
	public final void setHandler(Handler parentHandler) {
		this.parendHandler = parentHandler;		
	}    
}
