/*
 * Lists HiddenLoveInfo entries, each with an avatar, a nickname and a button labelled with the
 * cancel string. Each row's button and avatar carry that row's info as their tag. Two shared
 * listeners read the tag back and pass it to the DelHiddenLoveCallBack given at construction: the
 * button goes to delHiddenLove, the avatar to toProfile. The adapter removes nothing itself;
 * changes to the list come back through setData.
 */
package com.nd.android.u.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.contact.R;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.dataStructure.HiddenLoveInfo;
import com.nd.android.u.utils.HeadImageLoader;

import java.util.ArrayList;

public class HiddenLoveAdapter extends BaseAdapter {

    private Context                             mContext;
    private ArrayList<HiddenLoveInfo>           mInfos;
    private DelHiddenLoveCallBack               mCallBack;

    public HiddenLoveAdapter(Context ctx, ArrayList<HiddenLoveInfo> infos, DelHiddenLoveCallBack callBack) {
        mContext = ctx;
        mInfos = infos;
        mCallBack = callBack;
    }

    /**
     * Replaces the list reference without copying or redrawing; call notifyDataSetChanged
     * afterwards.
     */
    public final void setData(ArrayList<HiddenLoveInfo> infos) {
        mInfos = infos;
    }

    @Override
    public final int getCount() {
        return mInfos == null ? 0 : mInfos.size();
    }

    @Override
    public final HiddenLoveInfo getItem(int position) {
        return mInfos == null ? null : mInfos.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            LayoutInflater inflate = LayoutInflater.from(mContext);
            convertView = inflate.inflate(R.layout.hidden_love_item, null);
            holder.heardimg = (ImageView) convertView.findViewById(R.id.visitor_item_img_face);
            holder.usernametxt = (TextView) convertView.findViewById(R.id.visitor_item_tx_name);
            holder.removeimg = (Button) convertView.findViewById(R.id.visitor_item_img_remove);
            // The label is set once, at inflation, because it is the same for every row.
            holder.removeimg.setText(R.string.cancel_hidden_love);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        HiddenLoveInfo info = getItem(position);
        
        HeadImageLoader.displayImage(info.uid, UserCacheManager.getSysAvatarId(info.uid), holder.heardimg);
        holder.usernametxt.setText(info.nickname);
        // The tags are rewritten on every bind, so a recycled view always reports the info of the
        // row it currently shows.
        holder.removeimg.setTag(info);
        holder.heardimg.setTag(info);
        
        holder.removeimg.setOnClickListener(remove);
        holder.heardimg.setOnClickListener(toProfile);
        
        return convertView;
    }

    private View.OnClickListener remove    = new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   // The cast tag is whichever entry getView last bound
                                                   // to this view. mCallBack must be non-null when a
                                                   // row is tapped.
                                                   mCallBack.delHiddenLove((HiddenLoveInfo) v.getTag());
                                               }
                                           };
    private View.OnClickListener toProfile = new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   mCallBack.toProfile((HiddenLoveInfo) v.getTag());
                                               }
                                           };

    /**
     * Receives the entry whose remove button or avatar was tapped.
     */
    public static interface DelHiddenLoveCallBack {
        public void delHiddenLove(HiddenLoveInfo f);
        public void toProfile(HiddenLoveInfo f);
    }

    private static class Holder {
        ImageView heardimg;
        TextView  usernametxt;
        Button    removeimg;
    }
    
}
