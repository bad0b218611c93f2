/*
 * Shows a list view of high-school names that match a typed name fragment, and reports the name
 * and code of the school that is picked. Every constructor runs init, which opens the school
 * database through the shared SchoolInfoHandle and binds an adapter to the same list that setData
 * refills, so refilling it and calling notifyDataSetChanged is enough to redraw. updateInfo drives
 * the flow: it reloads the matches, then opens the list when there are any and collapses it
 * otherwise. Tapping a row passes its name and code to the registered listener and then hides the
 * list.
 */
package com.nd.android.u.cloud.activity.welcome;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.readschoolinfo.HighSchoolInfo;
import com.nd.android.u.cloud.readschoolinfo.SchoolInfoHandle;
import com.nd.android.u.oap.xy.R;

import java.util.ArrayList;
import java.util.List;

/** 选择学校信息自定义ListView */
public class SelectSchoolListView extends ListView {

    /**
     * Receives the name and code of the school the user tapped.
     */
    public interface OnDataSelectedListener {
        void dataSelected(String name, String code);
    }

    /**
     * Duration in milliseconds of both the open and the close scale animation.
     */
    public static final int ANIMATION_TIME = 500;

    private HighSchoolAdapter mAdapter;

    private Context mContext;
    /**
     * Backing list shared by reference with mAdapter; setData changes it in place rather than
     * replacing it, which keeps the adapter in step.
     */
    private List<HighSchoolInfo> mData;
    private SchoolInfoHandle mHandle;
    private OnDataSelectedListener mListener;

    public SelectSchoolListView(Context context) {
        super(context);
        init(context);
    }

    public SelectSchoolListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectSchoolListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化方法
     * 
     * @param context 上下文信息
     */
    private void init(Context context) {
        mContext = context;
        mData = new ArrayList<HighSchoolInfo>();
        mHandle = SchoolInfoHandle.INSTANCE;
        // 初始化数据库
        mHandle.openDatabase(mContext);
        mAdapter = new HighSchoolAdapter(mContext, mData);
        setAdapter(mAdapter);
    }

    /**
     * 根据指定学校名称信息更新列表
     * 
     * @param highSchoolName 高中名称
     */
    public void updateInfo(String highSchoolName) {
        setData(highSchoolName);
        // An empty fragment leaves mData empty, so the list collapses; a single match is enough to
        // open it.
        if (mData != null && !mData.isEmpty()) {
            showListView();
        } else {
            disappear();
        }
    }

    private void setData(String subSchoolName) {
        mData.clear();
        // The database lookup only runs for a non-empty fragment; an empty one just clears the
        // list.
        if (!TextUtils.isEmpty(subSchoolName)) {
            mData.addAll(mHandle.getSchoolInfoBySubName(subSchoolName));
            mAdapter.notifyDataSetChanged();
        }
    }

    public void showListView() {
        // Animates only when the list is not already visible, so repeated updates while typing do
        // not restart the open animation.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            // Height grows from 0 to full (Y scales 0 to 1, X stays at 1) about a pivot 1 pixel in
            // from the top-left corner, over ANIMATION_TIME.
            Animation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f);
            animation.setDuration(ANIMATION_TIME);
            startAnimation(animation);
        }
    }

    public void setOnDataSelectedListener(OnDataSelectedListener listener) {
        this.mListener = listener;
    }

    public void disappear() {
        if (getVisibility() != View.GONE) {
            // Reverse of the open animation: height scales from full to 0, started just before the
            // view is set to GONE.
            Animation animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f);
            animation.setDuration(ANIMATION_TIME);
            startAnimation(animation);
            setVisibility(GONE);
        }
    }

    /** 高中信息ListView适配器 */
    class HighSchoolAdapter extends BaseAdapter {

        private Context mContext;
        private List<HighSchoolInfo> mDataList;

        public HighSchoolAdapter(Context context, List<HighSchoolInfo> dataList) {
            mContext = context;
            mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows get a holder that stores the text view; recycled rows reuse the holder set
            // as their tag below.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.welcome_searchschool_item,
                        null);
                holder.mTextView = (TextView) convertView.findViewById(R.id.welcome_item_school);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mTextView.setText(mDataList.get(position).getSchoolName());
            // A fresh listener is attached on every bind, so the captured position matches the row
            // currently shown.
            holder.mTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // A position past the end of the list returns without hiding; with no
                        // listener set, a tap only hides the list.
                        if (null != mDataList && mDataList.size() > position) {
                            HighSchoolInfo schoolInfo = mDataList.get(position);
                            mListener.dataSelected(schoolInfo.getSchoolName(), schoolInfo.getSchoolCode());
                        } else {
                            return;
                        }
                    }
                    disappear();
                }
            });
            convertView.setTag(holder);
            return convertView;
        }
    }

    class ViewHolder {
        public TextView mTextView;
    }
}
