/*
 * Shows matching high-school names in a popup anchored just below a given view, and reports the
 * name and code of the school that is picked. The constructor only opens the school database; the
 * popup, list and adapter are built lazily on the first update, sized to the anchor's width at
 * that moment. show and disappear do nothing until update has built the window. update builds the
 * window if needed, refills the shared data list, then shows the popup when there are matches or
 * dismisses it otherwise. Tapping a row notifies the listener and dismisses the popup.
 */
package com.nd.android.u.cloud.activity.welcome;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nd.android.u.cloud.readschoolinfo.HighSchoolInfo;
import com.nd.android.u.cloud.readschoolinfo.SchoolInfoHandle;
import com.nd.android.u.oap.xy.R;

import java.util.ArrayList;
import java.util.List;

/** 选择学校信息弹出框 */
public class SelectSchoolPopupWindow {

    public interface OnDataSelectedListener {
        void dataSelected(String name, String code);
    }

    private HighSchoolAdapter mAdapter;

    private Context mContext;
    private List<HighSchoolInfo> mData;
    /**
     * Anchor view: it gives the popup its width and the screen position under which it opens.
     */
    private View mDesView;
    private SchoolInfoHandle mHandle;
    private OnDataSelectedListener mListener;
    private ListView mListView;
    private PopupWindow mWindow;

    public SelectSchoolPopupWindow(Context ctx, View desView) {
        mContext = ctx;
        mDesView = desView;
        mHandle = SchoolInfoHandle.INSTANCE;
        // 初始化数据库
        mHandle.openDatabase(mContext);
    }

    /**
     * 根据指定学校名称信息更新列表
     * 
     * @param subSchoolName 学校名称
     */
    public void update(String subSchoolName) {
        initView();
        setData(subSchoolName);
        if (mData != null && !mData.isEmpty()) {
            show();
        } else {
            disappear();
        }
    }

    public void setOnDataSelectedListener(OnDataSelectedListener listener) {
        this.mListener = listener;
    }

    /**
     * 初始化ListView
     */
    private void initView() {
        // Built once; later updates reuse the window, so a change in the anchor's width after the
        // first call is not picked up.
        if (null == mWindow) {
            int width = mDesView.getWidth();
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.popupwindow_select_school_info, null);
            mListView = (ListView) view.findViewById(R.id.lv_popupwindow);
            mData = new ArrayList<HighSchoolInfo>();
            mAdapter = new HighSchoolAdapter(mContext, mData);
            mListView.setAdapter(mAdapter);
            // Fixed height of 138 dp converted to pixels; at density 2.0 this is 138 * 2 + 0.5 =
            // 276.5, truncated to 276.
            mWindow = new PopupWindow(view, width, dip2px(mContext, 138));
            mWindow.setAnimationStyle(R.style.popupwindow_select_animation);
            // 点击外部需要设置一个背景
            mWindow.setBackgroundDrawable(new BitmapDrawable());
            // Requests the hidden soft-input state for the popup's window.
            mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    private void setData(String subSchoolName) {
        // Relies on initView having created mData; an empty fragment leaves the list cleared, with
        // no lookup.
        mData.clear();
        if (!TextUtils.isEmpty(subSchoolName)) {
            mData.addAll(mHandle.getSchoolInfoBySubName(subSchoolName));
            ((HighSchoolAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }
    }

    public void show() {
        // Skips when the window is not yet built or is already open, so further typing does not
        // move a visible popup.
        if (null != mWindow && !mWindow.isShowing()) {
            int[] location = new int[2];
            mDesView.getLocationOnScreen(location);
            // Opens at the anchor's left edge, just under its bottom: an anchor at screen (40,
            // 300) with height 48 puts the popup's top-left at (40, 348).
            mWindow.showAtLocation(mDesView, Gravity.NO_GRAVITY, location[0],
                    location[1] + mDesView.getHeight());
        }
    }

    public void disappear() {
        if (null != mWindow && mWindow.isShowing()) {
            mWindow.dismiss();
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.welcome_searchschool_item,
                        null);
                holder.mTextView = (TextView) convertView.findViewById(R.id.welcome_item_school);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mTextView.setText(mDataList.get(position).getSchoolName());
            holder.mTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Notifies the listener, if one is set, with the row's name and code, then
                    // dismisses the popup in either case.
                    if (null != mListener) {
                        HighSchoolInfo schoolInfo = mDataList.get(position);
                        mListener.dataSelected(schoolInfo.getSchoolName(), schoolInfo.getSchoolCode());
                    }
                    disappear();
                }
            });
            convertView.setTag(holder);
            return convertView;
        }
    }

    /** dp单位和px单位转换值 */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 138 dp at density 0.75 is
        // 103.5, plus 0.5 gives 104.
        return (int) (dpValue * scale + 0.5f);
    }

    class ViewHolder {
        public TextView mTextView;
    }
}
