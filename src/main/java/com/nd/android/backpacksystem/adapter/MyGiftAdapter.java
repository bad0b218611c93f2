/*
 * Shows MyItems in a three-column shelf grid. The count is rounded up to a full row, positions
 * past the real items become empty cells, and each cell takes the left, center or right shelf
 * background by column.
 */
package com.nd.android.backpacksystem.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.data.MyItems;
import com.nd.android.backpacksystem.view.MyGiftListItemView;

import java.util.ArrayList;
import java.util.List;

public class MyGiftAdapter extends BaseAdapter {

    /**
     * Indexed by position % COLUMN_NUM, so column 0 is left, 1 center and 2 right.
     */
    private static final ArrayList<Integer> mBgList = new ArrayList<Integer>() {
        private static final long serialVersionUID = -1992475604531594639L;

        {
            this.add(R.drawable.bg_gridview_item_shelf_left_long);
            this.add(R.drawable.bg_gridview_item_shelf_center_long);
            this.add(R.drawable.bg_gridview_item_shelf_right_long);
        }
    };

    private static final int COLUMN_NUM = 3;

    private Activity mActivity = null;
    private List<MyItems> mMyGiftInfoList = null;

    public MyGiftAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setData(List<MyItems> list) {
        // The first list is kept by reference; later calls clear it and copy the new items into
        // it, so that first list changes with each later call.
        if (mMyGiftInfoList == null) {
            mMyGiftInfoList = list;
        } else {
            mMyGiftInfoList.clear();
            mMyGiftInfoList.addAll(list);
        }
    }

    @Override
    public int getCount() {
        // Rounds up to whole rows: 7 items give (7+2)/3*3 = 9 cells, two of them empty; 0 items
        // give 0.
        return mMyGiftInfoList == null ? 0 : (mMyGiftInfoList.size() + COLUMN_NUM - 1) / COLUMN_NUM * COLUMN_NUM;
    }

    /**
     * Item count without padding; setData must have been called first.
     */
    public int getRealCount() {
        return mMyGiftInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Valid only below getRealCount; padding positions are out of range.
        return mMyGiftInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyGiftListItemView mChildView = (MyGiftListItemView)convertView;
        if (null == mChildView) {
            mChildView = new MyGiftListItemView(mActivity);
        }
        // Padding positions get just the shelf background and no item.
        if (position < mMyGiftInfoList.size()) {
            MyItems info = mMyGiftInfoList.get(position);

            // Example: position 4 gives 4 % 3 = 1, the center background.
            mChildView.setData(mBgList.get(position % COLUMN_NUM), info);
        } else {
            mChildView.emptyItem(mBgList.get(position % COLUMN_NUM));
        }

        return mChildView;
    }
}
