/*
 * Lists a group's function entries, one row per GroupFruction, showing its name and, when its
 * check flag is nonzero, a checkbox. The checkbox shows the fixed-group setting that
 * GroupPermissionManager stores for the adapter's single OapGroup. One shared click listener
 * writes that setting back, notifies the handler passed in and broadcasts a group-info change.
 * Every checkbox row therefore reads and writes the same group's setting.
 */
package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dataStructure.GroupFruction;
import com.nd.android.u.contact.util.GroupPermissionManager;

import java.util.List;

public class GroupFunctionAdapter extends BaseAdapter {
    private Context mContext;
    private List<GroupFruction> mGroupFunList;
    private Handler mHandler;
    private OapGroup mGroup                   = null;

    public GroupFunctionAdapter(Context context, List<GroupFruction> objects, OapGroup mGroup, Handler mHandler) {
        super();
        this.mContext = context;
        this.mGroupFunList = objects;
        this.mGroup = mGroup;
        this.mHandler = mHandler;
    }

    @Override
    public final int getCount() {
        return mGroupFunList == null ? 0 : mGroupFunList.size();
    }

    @Override
    public final Object getItem(int position) {
        return mGroupFunList == null ? null : mGroupFunList.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return mGroupFunList == null ? 0 : position;
    }

    /**
     * One listener instance serves every row's checkbox. It always acts on mGroup, and does
     * nothing when mGroup is null or the click came from another view.
     */
    public View.OnClickListener myOnClick = new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (v.getId() == R.id.groupfun_list_cb && mGroup != null) {
                                                            CheckBox cb = (CheckBox) v;
                                                            // The checkbox has already toggled when onClick
                                                            // runs, so isChecked is the new state. Checking
                                                            // stores type 2 and starts the fixed-group login for
                                                            // the group's key and chat type; unchecking stores
                                                            // 0.
                                                            if (cb.isChecked()) {
                                                                GroupPermissionManager.saveFixGroupSetType(mGroup, 2);
                                                                ContactCallOtherModel.ChatEntry
                                                                        .groupLoginManagerLoginInitFixGroup(
                                                                                mGroup.getGroupKey(),
                                                                                mGroup.getChatGroupType());
                                                            } else {
                                                                GroupPermissionManager.saveFixGroupSetType(mGroup, 0);
                                                            }
                                                            if (mHandler != null) {
                                                                // Sent after the setting is stored, and in both
                                                                // directions, so the handler always sees the new
                                                                // value.
                                                                mHandler.sendEmptyMessage(0x2710);
                                                            }

                                                            //消息界面  刷新
                                                            SendBroadcastMsg.getInstance().sendGroupInfoChange("");
                                                            
                                                        }

                                                    }

                                                };

    private class ViewHolder {
        public CheckBox cb;
        public TextView funtext = null;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflate = LayoutInflater.from(mContext);
            convertView = inflate.inflate(R.layout.groupfun_list_item, null);
            holder.funtext = (TextView) convertView.findViewById(R.id.groupfun_list_tx_name);
            holder.cb = (CheckBox) convertView.findViewById(R.id.groupfun_list_cb);
            // The listener is attached only when a row view is first inflated; recycled views keep
            // it.
            holder.cb.setOnClickListener(myOnClick);
            convertView.setTag(holder);
        }

        final GroupFruction gf = mGroupFunList.get(position);

        holder = (ViewHolder) convertView.getTag();
        // A check flag of 0 hides the checkbox entirely, so the row shows only the function name.
        if (gf.getIsCheck() == 0) {
            holder.cb.setVisibility(View.GONE);
        } else {
            holder.cb.setVisibility(View.VISIBLE);
            // Any stored type other than 0, such as the 2 written by the listener, shows as
            // checked. Rows with a checkbox need mGroup to be non-null here.
            holder.cb.setChecked((GroupPermissionManager.getFixGroupSetType(mGroup.getGroupKey()) == 0) ? false
                    : true);
        }
        holder.funtext.setText(gf.getFunName());
        return convertView;
    }
}
