/*
 * Supplies member portrait cells for the grid on the public account screen, showing at most five
 * whatever the list length. Each cell inflates one layout holding an ImageView, kept in a Holder
 * tag so recycled views skip the lookup. The user's head image is then loaded by fid.
 */
package com.nd.android.u.chat.ui.message_pub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.image.SimpleChatHeadImageLoader;
import com.nd.android.u.cloud.bean.OapUser;

import java.util.ArrayList;
import java.util.List;

public class PspInterestMemberAdapter extends BaseAdapter {

    /**
     * Replaced wholesale by setUserList; a null list makes getCount return 0.
     */
    public List<OapUser> mMemberList = null;

    private Context mContext;

    private static final int MAXSIZE = 5;

    class Holder {
        ImageView image;
    }

    public PspInterestMemberAdapter(Context context) {
        mContext   = context;
        mMemberList  = new ArrayList<OapUser>();
    }

    public List<OapUser> getAppList() {
        return mMemberList;
    }

    public void setUserList(List<OapUser> list) {
        mMemberList= list;
    }

    @Override
    public int getCount() {
        if(mMemberList == null){
            return 0;
        }else{
            // For example, 8 users give 5 cells and 3 users give 3.
            return mMemberList.size()<=MAXSIZE?mMemberList.size():MAXSIZE;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the list entry at position, and null only when the list itself is null.
        return mMemberList== null ? null : mMemberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            Holder holder = new Holder();
            LayoutInflater inflate = LayoutInflater.from(mContext);
            convertView = inflate.inflate(R.layout.chat_psp_interestmember_item, null);

            holder.image = (ImageView) convertView.findViewById(R.id.interestmember_imgv);
            convertView.setTag(holder);
        }
        // Fresh and recycled views both carry the Holder tag set above.
        final Holder holder = (Holder) convertView.getTag();
        final OapUser user = mMemberList.get(position);

        SimpleChatHeadImageLoader.displayByUser(holder.image, user.getFid());
        return convertView;
    }
}
