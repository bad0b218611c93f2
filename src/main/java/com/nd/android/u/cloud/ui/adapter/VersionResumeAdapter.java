/*
 * Binds a list of version entries to rows that show each entry's version code and text. The
 * constructor keeps the given list reference, so later changes to that list appear once the
 * adapter is told to refresh.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.VersionResumeInfo;
import com.nd.android.u.oap.xy.R;

import java.util.ArrayList;

/**
 * 版本更新描述信息适配器
 */
public class VersionResumeAdapter extends BaseAdapter {
    private ArrayList<VersionResumeInfo> mVersionList = null;   // 版本信息列表
    private Context mContext = null;

    /**
     * @param context       上下文
     * @param versionList   版本信息列表
     */
    public VersionResumeAdapter(Context context, ArrayList<VersionResumeInfo> versionList){
        mContext = context;
        mVersionList = versionList;
    }

    @Override
    public int getCount() {
        return mVersionList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the VersionResumeInfo at
        // that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 自定义布局
    @Override
    public View getView(int index, View convertView, ViewGroup group) {
        VersionItem item = null;
        // A new row is inflated and its two text views are cached in a VersionItem stored as the
        // tag; recycled rows reuse that holder and skip findViewById.
        if(convertView==null){
            item = new VersionItem();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.version_resume_listview_item,null);
            item.tvVersionCode = (TextView) convertView.findViewById(R.id.tvversion_code);
            item.tvVersionText = (TextView) convertView.findViewById(R.id.tvversion_text);

            convertView.setTag(item);
        }else{
            item = (VersionItem) convertView.getTag();
        }
        // Both fields are written on every bind, so a recycled row never keeps a previous entry's
        // text.
        item.tvVersionCode.setText(mVersionList.get(index).version_code);
        item.tvVersionText.setText(mVersionList.get(index).version_text);

        return convertView;
    }

    public final class VersionItem{
        public TextView tvVersionCode;
        public TextView tvVersionText;
    }
}
