/*
 * A row in a list of group members offered for ownership transfer. initComponentValue binds a
 * member, routes face taps to UserInfoOnClickListeren, and shows transferImg only on the row whose
 * fid equals the selected id. The current user's row is skipped during binding.
 */
package com.nd.android.u.contact.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.listener.UserInfoOnClickListeren;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.TextHelper;

public class TransferGroupMemberView extends LinearLayout {
    private final static String TAG = "RecentContactView";
    private TextView usernameText;
    private ImageView faceImg;
    private ImageView transferImg;
    private Context mcontext;
    private ProfileHeadImageCacheCallback callback;
    int statusId;
    private long fid;
    private UserInfoOnClickListeren userInfnOnClickListerer;

    /**
     * Does not inflate the layout, so the view fields stay null. Only the two-argument constructor
     * produces a row that can be bound.
     */
    public TransferGroupMemberView(Context context) {
        super(context);
    }

    public TransferGroupMemberView(Context _context, ProfileHeadImageCacheCallback _callback) {
        super(_context);
        mcontext = _context;
        callback = _callback;
        getView();
    }

    public final void getView() {
        LayoutInflater.from(mcontext).inflate(R.layout.transfer_group_member_item, this, true);

        usernameText = (TextView) findViewById(R.id.transfer_group_member_item_tx_name);
        faceImg = (ImageView) findViewById(R.id.transfer_group_member_item_img_face);
        transferImg = (ImageView) findViewById(R.id.transfer_group_member_item_img_press);
        userInfnOnClickListerer = new UserInfoOnClickListeren(mcontext);
        faceImg.setOnClickListener(userInfnOnClickListerer);
    }

    /**
     * A null member leaves the previous name.
     */
    public final void setUserName(OapGroupRelation groupMember) {
        if (groupMember != null) {
            usernameText.setText(TextHelper.getFliteStr(groupMember.getNickname()));
        }
    }

    /**
     * The listener's fid is set before the own-user check, so a face tap works on every row. The
     * current user's row keeps its old name, avatar and indicator. For example, with selectid 88
     * the row for fid 88 shows the indicator and all other rows hide it.
     */
    public final void initComponentValue(OapGroupRelation groupMember, long selectid) {
        this.fid = groupMember.getFid();
        userInfnOnClickListerer.setFid(fid);
        if (this.fid != ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
            // The returned user is not used here.
            UserCacheManager.getInstance().getUser(this.fid);
            setUserName(groupMember);
            HeadImageLoader.displayImage(fid, UserCacheManager.getSysAvatarId(fid), faceImg);
            if (this.fid == selectid) {
                transferImg.setVisibility(View.VISIBLE);
            } else {
                transferImg.setVisibility(View.GONE);
            }
        }
    }

}
