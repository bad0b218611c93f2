/*
 * Lists bound identities, each row with avatar, unit name and username plus a type suffix. getView
 * also marks the account that is signed in: unless loginFrom is true, that row gets a highlighted
 * background, a visible log-off label and a true tag on its BindUser, while every other row is
 * tagged false. Tags are written only as rows are bound. The list passed in is held by reference,
 * and getList and getGroupList both return it.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.contact.util.ContactDatailUtils;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.HeadImageLoader;

import java.util.ArrayList;

public class IdentityResultAdapter extends BaseAdapter {
    private static final String TAG = "IdentityResultAdapter";
    private Activity context = null;
    private ArrayList<BindUser> binduserList = null;
    /**
     * When true, no row is marked as current, even the signed-in user's.
     */
    private boolean loginFrom;

    public IdentityResultAdapter(Activity context, ArrayList<BindUser> binduserList, boolean loginFrom) {
        this.context = context;
        this.binduserList = binduserList;
        this.loginFrom = loginFrom;
    }

    public ArrayList<BindUser> getList() {
        return this.binduserList;
    }

    @Override
    public int getCount() {
        return this.binduserList == null ? 0 : this.binduserList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.binduserList == null ? null : this.binduserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BindUser binduser = (BindUser) getItem(position);
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.search_identity_list_item, null);
            holder.heardimg = (ImageView) convertView.findViewById(R.id.search_user_list_item_img);
            holder.unitnametext = (TextView) convertView.findViewById(R.id.search_user_list_item_unitname);
            holder.usernametxt = (TextView) convertView.findViewById(R.id.search_user_list_item_username);
            holder.selectbtn = (ImageButton) convertView.findViewById(R.id.select_list_item_btn);
            holder.layout = (LinearLayout) convertView.findViewById(com.nd.android.u.chat.R.id.search_user_list_item_layout);
            holder.logoff = (TextView) convertView.findViewById(R.id.select_list_item_logoff);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }
        // Rows with uid 0 skip the avatar load entirely.
        if (binduser.getUid() != 0) {
            // For the signed-in user the avatar id comes from the live current user rather than
            // from the bound record.
            if (ApplicationVariable.INSTANCE.getCurrentUser() != null
                                        && binduser.getUid() == ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
                HeadImageLoader.displayImage(binduser.getUid(), ApplicationVariable.INSTANCE.getCurrentUser().getSysavatar(),
                    holder.heardimg);
            } else {
                HeadImageLoader.displayImage(binduser.getUid(), binduser.getSysavatar(), holder.heardimg);
            }
        }
        holder.unitnametext.setText(binduser.getUnitname());
        // Display name is the username followed by the text ContactDatailUtils maps from the bind
        // type.
        holder.usernametxt.setText(new StringBuilder().append(binduser.getUsername()).append(
            ContactDatailUtils.getNameFormType(binduser.getType())).toString());
        // Matches on the current user info's OapUid, a different source from the avatar check
        // above, which compares getCurrentUser().getUid().
        if (!loginFrom && ApplicationVariable.INSTANCE.getCurrentUserInfo() != null
                                    && ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUid() == binduser.getUid()) {
            holder.layout.setBackgroundResource(R.drawable.opt_color_selector);
            holder.logoff.setVisibility(View.VISIBLE);
            // The flag is stored on the data object, so it stays with the item when the row view
            // is recycled.
            binduser.setTag(true);
        } else {
            holder.logoff.setVisibility(View.GONE);
            holder.layout.setBackgroundResource(com.nd.album.R.drawable.opt_selectitem);
            binduser.setTag(false);
        }
        return convertView;
    }

    /**
     * Same reference as getList.
     */
    public ArrayList<BindUser> getGroupList() {
        return this.binduserList;
    }

    /**
     * Replaces the reference only; call refresh() to redraw.
     */
    public void setGroupList(ArrayList<BindUser> groupList) {
        this.binduserList = groupList;
    }

    /**
     * Child views cached in each row's tag so recycled rows skip findViewById.
     */
    private static class Holder {
        ImageView heardimg;
        TextView unitnametext;
        TextView usernametxt;
        ImageButton selectbtn;
        TextView logoff;
        LinearLayout layout;
    }

    /**
     * Redraws all rows whenever an image cache refresh arrives; the url, gray flag and bitmap are
     * ignored.
     */
    private ProfileHeadImageCacheCallback callback = new ProfileHeadImageCacheCallback() {

        @Override
        public void refresh(String url, boolean isToGray, Bitmap bitmap) {
            IdentityResultAdapter.this.notifyDataSetChanged();
        }

    };

    public void refresh() {
        notifyDataSetChanged();
    }
}
