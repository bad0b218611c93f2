/*
 * Shows a group's members as GroupMemberView rows, each built with the group key prefix and the
 * delete listener. setMemberList copies the members and finds the current user's own grade among
 * them. getView then uses that grade to decide which rows get the flag when flag mode is on. The
 * scrolling state is passed to every row as it binds.
 */
package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.ui.adapter.RefreshBaseAdapter;
import com.nd.android.u.contact.listener.GroupMemberDeleteOnClickListeren;
import com.nd.android.u.contact.view.GroupMemberView;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseAdapter implements RefreshBaseAdapter {
	private List<OapGroupRelation>              mMemberList;
	private String                              mGroupkeypre;
	private Context                             mContext;
	private boolean                             mIsShowFlag   = false; 
	private boolean                             mIsScrollIng  = false;	//是否正在滑动ListView
	private GroupMemberDeleteOnClickListeren.IDeleteGroupMemberListener listener;
	private int mMyGrade;
	
	public final boolean isScrollIng() {
		return mIsScrollIng;
	}

	public final void setScrollIng(boolean scrollIng) {
		this.mIsScrollIng = scrollIng;
	}

	public final boolean isShowFlag() {
		return mIsShowFlag;
	}

	public final void setShowFlag(boolean isShowFlag) {
		this.mIsShowFlag = isShowFlag;
	}

	public GroupMemberAdapter(Context context, String groupkeypre,
					GroupMemberDeleteOnClickListeren.IDeleteGroupMemberListener l) {
		mGroupkeypre = groupkeypre;
		mContext = context;
		listener = l;
	}

	@Override
	public final void refresh() {
		this.notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return mMemberList == null ? 0 : mMemberList.size();
	}

	@Override
	public final Object getItem(int position) {
		return mMemberList == null ? null : mMemberList.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new GroupMemberView(mContext, mGroupkeypre, this.listener);
		}

		GroupMemberView groupmemberView = (GroupMemberView) convertView;
		OapGroupRelation member = mMemberList.get(position);
		// In flag mode, members whose grade is equal to or above the user's own get false instead.
		// Example: with an own grade of 1, a member of grade 3 gets no flag, while a member of
		// grade 0 gets the flag.
		if (mIsShowFlag && member.getGrade() >= mMyGrade) {
			groupmemberView.initComponentValue(member, false, position, mIsScrollIng);
		} else {
			groupmemberView.initComponentValue(member, mIsShowFlag, position, mIsScrollIng);
		}
		
		return convertView;
	}	
	
	@Override
	public final boolean hasStableIds() {
		return true;
	}
 
	public final List<OapGroupRelation> getMemberList() {
		return mMemberList;
	}

	/**
	 * Copies into the adapter's own list and recomputes mMyGrade, but does not redraw; call
	 * refresh afterwards. A null argument makes addAll throw.
	 */
	public final void setMemberList(List<OapGroupRelation> memberList) {
		if (mMemberList == null) {
			mMemberList = new ArrayList<OapGroupRelation>();
		} else {
			mMemberList.clear();
		}
		mMemberList.addAll(memberList);
		getMyGrade();
	}

    /**
     * Takes the grade of the first member whose fid matches the current user's uid. If none
     * matches, mMyGrade keeps its previous value, which is 0 before any match.
     */
    private void getMyGrade() {
        for (OapGroupRelation relation : mMemberList) {
            if (relation.getFid() == ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
                mMyGrade = relation.getGrade();
                break;
            }
        }
    }
   
   
	
}
