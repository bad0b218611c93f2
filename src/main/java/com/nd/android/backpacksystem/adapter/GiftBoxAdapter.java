/*
 * Fills a list with ReceiveItems, one GiftBoxListItemView per row, reusing recycled row views.
 */
package com.nd.android.backpacksystem.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.backpacksystem.data.ReceiveItems;
import com.nd.android.backpacksystem.view.GiftBoxListItemView;

import java.util.List;

public class GiftBoxAdapter extends BaseAdapter {
    private Activity mActivity = null;
    private List<ReceiveItems> mGiftBoxInfoList = null;

    public GiftBoxAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * The list is kept by reference, not copied; after changing it, notifyDataSetChanged must be
     * called for the view to update.
     */
    public void setData(List<ReceiveItems> list) {
        mGiftBoxInfoList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setData.
        return mGiftBoxInfoList == null ? 0 : mGiftBoxInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGiftBoxInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is cast directly; this holds only while this adapter alone makes the
        // rows.
        GiftBoxListItemView mChildView = (GiftBoxListItemView)convertView;
        if (null == mChildView) {
            mChildView = new GiftBoxListItemView(mActivity);
        }

        ReceiveItems info = mGiftBoxInfoList.get(position);
        mChildView.setData(info);

        return mChildView;
    }
}
