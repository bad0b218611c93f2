/*
 * Backs a list view of OapGroupRelation members, drawing each row with a TransferGroupMemberView
 * that receives the member and the currently selected id. The adapter keeps its own list and
 * refills it in setMemberList. Every head-image load that a row reports comes back through the
 * shared callback into refresh(), which calls notifyDataSetChanged.
 */
package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.ui.adapter.RefreshBaseAdapter;
import com.nd.android.u.contact.view.TransferGroupMemberView;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;

import java.util.ArrayList;
import java.util.List;

public class TransferGroupMemberAdapter extends BaseAdapter implements RefreshBaseAdapter{
    
    private List<OapGroupRelation> memberList;
    
    private Context context;
    
    private static final String TAG = "GroupMemberAdapter";
    
    /**
     * 头像回調
     */
    private ProfileHeadImageCacheCallback callback = new ProfileHeadImageCacheCallback() {
        
        // The url and bitmap are ignored, so an image arriving for any row redraws the whole list.
        public void refresh(String url, boolean isToGray, Bitmap drawable) {
            TransferGroupMemberAdapter.this.refresh();
        }
    };
    /**
     * This is handed to every row in getView. It stays 0 until setSelectid is called.
     */
    private long selectid;
    
    public TransferGroupMemberAdapter(Context _context){
        this.context = _context;
    }
    
    @Override
    public final void refresh() {
        notifyDataSetChanged();
    }

    public final int getCount() {
        return (memberList == null) ? 0 : memberList.size();
    }

    public final Object getItem(int position) {
        return (memberList != null) ? memberList.get(position) : null;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        TransferGroupMemberView groupmemberView;
        // A recycled convertView is cast straight to TransferGroupMemberView, so this adapter must
        // only receive views it created itself.
        if (convertView == null) {
            groupmemberView = new TransferGroupMemberView(context,callback);
            
        }
        else {
            groupmemberView = (TransferGroupMemberView)convertView;
        }
        // This reads memberList without a null check. When the list is null, getCount returns 0,
        // so the list view requests no rows.
        OapGroupRelation member = memberList.get(position);
        groupmemberView.initComponentValue(member,selectid);
        return groupmemberView;
    }

    public final boolean hasStableIds() {
        return true;
    }

    public final List<OapGroupRelation> getMemberList() {
        return memberList;
    }

    /**
     * The entries are copied into a list the adapter owns, so later changes to the caller's list
     * do not reach the adapter. _memberList must not be null, because addAll reads it.
     */
    public final void setMemberList(List<OapGroupRelation> _memberList) {
        if(this.memberList == null){
            this.memberList = new ArrayList<OapGroupRelation>();
        }else{
            this.memberList.clear();
        }
        this.memberList.addAll(_memberList);
    }

    public final long getSelectid() {
        return selectid;
    }

    public final void setSelectid(long _selectid) {
        this.selectid = _selectid;
    }

}
