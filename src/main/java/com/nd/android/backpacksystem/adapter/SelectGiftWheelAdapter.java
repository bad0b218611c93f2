/*
 * Builds square TDWheelImageView cells for a gift wheel, sized from 70dp. getCount always returns
 * 0, so a wheel bound to this adapter asks for no cells, whatever setData receives.
 */
package com.nd.android.backpacksystem.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.backpacksystem.helper.Utils;
import com.nd.android.backpacksystem.struct.MyGiftInfo;
import com.nd.android.backpacksystem.widget.TDGallery;
import com.nd.android.backpacksystem.widget.TDWheelImageView;

import java.util.ArrayList;

public class SelectGiftWheelAdapter  extends BaseAdapter {
    private Context mActivity = null;

    private int mHeight = 70;//dp, converted to px in the constructor

    private ArrayList<MyGiftInfo> mMyGiftInfoList = new ArrayList<MyGiftInfo>();

    public SelectGiftWheelAdapter(Context activity, String[] data) {
        mActivity = activity;
        mHeight = Utils.dipToPx(mActivity, mHeight);
    }

    /**
     * The list is kept by reference, not copied.
     */
    public void setData(ArrayList<MyGiftInfo> infoList) {
        mMyGiftInfoList = infoList;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns a newly built view, since a null convertView forces a new one.
        return getView(position, null, null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view is returned unchanged; this method sets no image or data.
        TDWheelImageView mChildView = (TDWheelImageView)convertView;
        if (null == mChildView) {
            mChildView = new TDWheelImageView(mActivity);
            mChildView.setLayoutParams(new TDGallery.LayoutParams(mHeight, mHeight));
        }
        return mChildView;
    }
}
