/*
 * Supplies a fixed number of avatar cells for an HR entrance grid, the count set at construction
 * regardless of the user list. setList gives FlowTag users whose uid and system avatar id load
 * each face; when no list is set, or a position is past its end, the cell is returned unbound.
 * Every bound face shares one click listener that asks the HR module, through the common interface
 * with this context in obj1, to open its main frame.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.nd.android.u.allcommon.R;
import com.nd.android.u.cloud.view.widge.waterfall.FlowTag;
import com.nd.android.u.utils.HeadImageLoader;

import java.util.ArrayList;

/**
 * 功能描述：HR入口头像adapter
 * 
 */
public class HREntranceAdapter extends BaseAdapter {
    /**
     * Reported by getCount regardless of mListUser, so 4 cells with 2 users leave cells 2 and 3
     * without an avatar.
     */
    private int miItemCount;
    private LayoutInflater mInflater;
    private Context mContext;

    private ArrayList<FlowTag> mListUser;

    /**
     * item holder
     */
    class Holder {
        ImageView mivFace;
    };

    public HREntranceAdapter(Context context, int iItemCount) {
        mContext = context;
        miItemCount = iItemCount;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return miItemCount;
    }

    @Override
    public Object getItem(int position) {
        // Always null; users are read only inside getView.
        return null;
    }

    /**
     * Keeps the reference and does not notify; cells pick the list up on their next bind.
     */
    public void setList(ArrayList<FlowTag> listUser) {
        mListUser = listUser;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView != null) {
            holder = (Holder) convertView.getTag();
        } else {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.hr_entrance_item, null);
            holder.mivFace = (ImageView) convertView.findViewById(R.id.iv_face);
            convertView.setTag(holder);
        }

        // size() < position + 1 means the position is past the last index, e.g. position 3 with 3
        // users.
        if (mListUser == null || mListUser.size() < (position + 1)) {
            return convertView;
        }
        HeadImageLoader.displayImage(mListUser.get(position).getUid(), mListUser.get(position).sysAvatarId,
            holder.mivFace);
        holder.mivFace.setOnClickListener(listener);
        return convertView;
    }

    /**
     * 点击头像时打开HR入口
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tapped face does not matter; only the context is passed in obj1.
            BaseCommonStruct common = new BaseCommonStruct();
            common.obj1 = mContext;
            CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.HRSR_MODELID, CIConst.HRSR_GOTO_HR_MAINFRAME_62001, common);

        }
    };
}
