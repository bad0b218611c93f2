/*
 * Base list adapter that keeps its rows in a list of plain objects and leaves row rendering to
 * subclasses through getView. A row index is either a photo-wall row or an HR-recognize row,
 * depending on whether that index was recorded in mHRRecognizeSet, so subclasses can build two
 * layouts. It also stores the list's scroll state and a grid column count for subclasses to read.
 * clearAdapter drops both the data list and the context.
 */
package com.nd.android.u.cloud.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.TreeSet;

public abstract class BaseListViewAdapter extends BaseAdapter {
    protected final static int TYPE_PHOTOWALL_ITEM = 0;
    protected final static int TYPE_HR_RECOGNIZE_ITEM = 1;
    protected final static int TYPE_MAX_COUNT = TYPE_HR_RECOGNIZE_ITEM + 1;

    /**
     * Holds row indices, boxed as Integer, that render as the HR-recognize type; getItemViewType
     * looks each position up here.
     */
    public TreeSet mHRRecognizeSet = new TreeSet();

    @Override
    public int getItemViewType(int position) {
        return mHRRecognizeSet.contains(position) ? TYPE_HR_RECOGNIZE_ITEM : TYPE_PHOTOWALL_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    public void addItemList(ArrayList<?> datalist) {
        if (datalist == null || mDataList == null)
            return;

        mDataList.addAll(datalist);
        notifyDataSetChanged();
    }

    /**
     * Records the current size, which is the index the next appended item will get, so call it
     * just before adding that item; for example, with 4 items it marks index 4.
     */
    public void setHRRecognizeItemFlag() {
        if(mDataList != null) {
            mHRRecognizeSet.add(mDataList.size());
        }
    }
    
    public void clearDataList() {
        if(mDataList != null) {
            mDataList.clear();
        }
    }
    
    protected ArrayList<Object> mDataList = new ArrayList<Object>();
    protected Context context;

    private int scrollState = 0;

    protected int gridItemNum = 0;
    
    public BaseListViewAdapter(Context c, ArrayList<Object> list) {
        context = c;
        if (list != null) {
            mDataList.addAll(list);
        }
    }

    public BaseListViewAdapter(Context c, ArrayList<Object> list, int num) {
        context = c;
        if (list != null) {
            mDataList.addAll(list);
        }
        gridItemNum = num;
    }
    
    public ArrayList<Object> getDataList() {
        return mDataList;
    }

    /**
     * Replaces the contents in place; unlike addItemList, it does not notify observers.
     */
    public void setDataList(ArrayList<Object> list) {
        if (mDataList != null){
            mDataList.clear();
            mDataList.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * Afterwards mDataList is null, so getCount returns 0 and addItemList, setDataList and
     * clearDataList do nothing.
     */
    public void clearAdapter() {
        mDataList = null;
        context = null;
    }

    /**
     * Clamps an end index to the list size; for example, 30 with 25 items gives 25.
     */
    protected int getEnd(int end) {
        return end > mDataList.size() ? mDataList.size() : end;
    }

    protected boolean isScrollStateIdle() {
        return scrollState == OnScrollListener.SCROLL_STATE_IDLE;
    }

    public void setScrollState(int state) {
        scrollState = state;
    }

    public int getScrollState() {
        return scrollState;
    }

    public void setIsEditMode(boolean isEditMode){
    };
    
    public int getGridItemNum() {
        return gridItemNum;
    }
}
