/*
 * Binds message records to MessageRecordsView rows and keeps the selection in romovelist, one list
 * shared by reference between the caller, this adapter and each row view. setSelect checks or
 * unchecks every record and rebuilds that list to match, and isShowFlag is handed to each row on
 * bind. None of the setters notify, so the view redraws only after refresh().
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.u.cloud.view.widge.MessageRecordsView;
import com.nd.android.u.contact.dataStructure.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageRecordsAdapter extends BaseAdapter implements RefreshBaseAdapter {
    private Context context = null;
    private List<MessageInfo> groupList = null;
    private boolean isShowFlag = false;
    /**
     * Shared, not copied: the caller, this adapter and every MessageRecordsView act on the same
     * list.
     */
    private ArrayList<MessageInfo> romovelist;
    private Handler myHandler;

    public MessageRecordsAdapter(Context context, List<MessageInfo> groupList, ArrayList<MessageInfo> romovelist, Handler myHandler) {
        this.context = context;
        this.groupList = groupList;
        this.romovelist = romovelist;
        this.myHandler=myHandler;
    }

    public void setShowFlag(boolean isShowFlag) {
        this.isShowFlag = isShowFlag;
    }

    // 全选
    public void setSelect(boolean isSelect) {
        // Deselecting clears the whole shared list first, including entries that are not in
        // groupList.
        if (!isSelect) {
            romovelist.clear();
        }
        for (MessageInfo messageinfo : groupList) {
            messageinfo.setCheck(isSelect);
            if (isSelect) {
                // The contains check keeps the list free of duplicates when select-all runs twice.
                if (!romovelist.contains(messageinfo)) {
                    romovelist.add(messageinfo);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return groupList == null ? 0 : groupList.size();
    }

    @Override
    public Object getItem(int position) {
        return groupList == null ? null : groupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

         // A new row view gets the shared list and handler once; recycled ones keep theirs.
         if (convertView == null) {
        	 convertView = new MessageRecordsView(context,romovelist,myHandler);           
         }
        MessageRecordsView friendView = (MessageRecordsView) convertView;
        // A failure while binding is only printed, so the row keeps whatever it showed before.
        try {
            MessageInfo messageinfo = groupList.get(position);
            friendView.initComponentValue(messageinfo, isShowFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    public List<MessageInfo> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<MessageInfo> groupList) {
        this.groupList = groupList;
    }
}
