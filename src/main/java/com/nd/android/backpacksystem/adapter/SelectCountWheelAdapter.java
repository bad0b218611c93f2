/*
 * Supplies the cells of a count-selection wheel: mGiftTotal square TDWheelTextView cells, labeled
 * 1 up to the total.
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

public class SelectCountWheelAdapter extends BaseAdapter {

    private Context mActivity = null;

    private int mHeight = 70;//dp, converted to px in the constructor
    private int mGiftTotal = 0;

    public SelectCountWheelAdapter(Context activity) {
        mActivity = activity;
        // Turns the 70dp size into pixels once, for every cell's layout.
        mHeight = Utils.dipToPx(mActivity, mHeight);
    }

    public void setData(int max) {
        mGiftTotal = max;
    }

    @Override
    public int getCount() {
        return mGiftTotal;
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

        TDWheelTextView mChildView = (TDWheelTextView)convertView;
        if (null == mChildView) {
            mChildView = new TDWheelTextView(mActivity);
            // Layout params are set only on new views; recycled ones keep theirs.
            mChildView.setLayoutParams(new TDGallery.LayoutParams(mHeight, mHeight));
        }

        // Background and colour are applied on every bind, so a recycled view gets them too.
        mChildView.setBackgroundResource(R.drawable.bg_wheel_item);
        mChildView.setTextColor(mActivity.getResources().getColor(R.color.green_text));
        // Positions start at 0, so the label is one higher: position 0 shows "1" and the last
        // shows the total.
        mChildView.setText((position + 1) + "");

        return mChildView;
    }
}
