/*
 * A person row used in search results or recommendation lists. getView inflates one of two
 * layouts, and one of the initComponentValue overloads binds a user and copies the fid into the
 * row's click listeners. A tap on the face goes to FriendConfigOnClickListeren. A tap on the add
 * icon runs doAddFriend. A tap on the row either reports a pick to the adapter listener
 * (flower-sending mode) or opens a chat or profile. mType and mIsBackpackSendflower are read
 * inside getView, so every constructor assigns them before calling it.
 */
package com.nd.android.u.contact.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.commonInterface.weibo.CommonFriendInfo;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.adapter.SearchFriendAdapter;
import com.nd.android.u.contact.business.ContactGlobalVariable;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dialog.AddFriendFollowRequestDialog;
import com.nd.android.u.contact.dialog.AddFriendRequestDialog;
import com.nd.android.u.contact.listener.FriendConfigOnClickListeren;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

public class SearchFriendView extends LinearLayout { 
	
    private FriendConfigOnClickListeren friendConfigOnClickListeren;
    private TextView usernameText;
	private ImageView faceImg;
	private RelativeLayout userLayout;
	private MyOnClickListeren myonclicklisteren;
	private TextView signText;
	public int fgid;
	/**
	 * Id of the bound user, set by each initComponentValue overload and read later by doAddFriend
	 * and initShowByFriend.
	 */
	private long fid;
	private ImageView iconView;
	/**
	 * Read only in getView, so changing it after construction has no effect on the inflated
	 * layout.
	 */
	private int mType;//0:为搜索好友列表 1:为好友推荐列表
	/**
	 * When true, the add icon stays hidden and row taps select a user instead of opening a chat.
	 */
	protected boolean mIsBackpackSendflower = false;
	private ChangeDataCallback mCallBack;
	private Context mContext;
	
	public interface ChangeDataCallback{
		public void notifyDataChange(long fid);
	}
	
	public SearchFriendView(Context context, int type, ChangeDataCallback callBack) {
		super(context);
		this.mContext = context;
		this.mType = type;
		this.mCallBack = callBack;
		getView();
	}
	
	public SearchFriendView(Context context, int type,boolean isBackpackSendflower, ChangeDataCallback callBack) {
        super(context);
        this.mContext = context;
        this.mType = type;
        this.mCallBack = callBack;
        this.mIsBackpackSendflower = isBackpackSendflower;
        getView();
    }
	
	/**
	 * Both layouts must provide all five ids, because every found view is used without a null
	 * check. doAddFriend is an instance field, so it is already initialized when this runs from a
	 * constructor.
	 */
	public final void getView(){
		if(mType == 0){
			LayoutInflater.from(this.mContext).inflate(R.layout.search_friendlist_friend_item,this,true);
		}else{
			LayoutInflater.from(this.mContext).inflate(R.layout.recommend_friend_item,this,true);
		}
		signText = (TextView)findViewById(R.id.user_item_tx_description);
		usernameText = (TextView)findViewById(R.id.user_item_tx_name);
		userLayout = (RelativeLayout)findViewById(R.id.user_item_layout);
		faceImg = (ImageView)findViewById(R.id.user_item_img_face);
		iconView = (ImageView) findViewById(R.id.user_item_img_myCursor);
		// Hiding the icon here is lasting, because setAddVisible refuses to show it again while
		// this flag is set.
		if(mIsBackpackSendflower)
		{
		    iconView.setVisibility(View.GONE);
		}
		friendConfigOnClickListeren = new FriendConfigOnClickListeren(this.mContext);
		myonclicklisteren = new MyOnClickListeren(this.mContext);
		faceImg.setOnClickListener(friendConfigOnClickListeren);
		iconView.setOnClickListener(doAddFriend);
		userLayout.setOnClickListener(myonclicklisteren);
	}

    /**
     * Checks run in order: tapping your own row, then the user already being in a friend group
     * (findFgidByFid returns something other than -1), then a request dialog chosen by unit. For
     * example, current unit 5 and target unit 7 gives AddFriendRequestDialog, while matching units
     * give AddFriendFollowRequestDialog.
     */
    private final OnClickListener doAddFriend = new OnClickListener(){
    
        @Override
        public void onClick(View v) {
            // Uses the fid stored by the last bind, not the one in the row listener.
            OapUser user = UserCacheManager.getInstance().getUser(fid);

            if (user.getFid() == ApplicationVariable.INSTANCE.getCurrentUser()
                    .getUid()) {
                ToastUtils.display(mContext, R.string.canot_add_self);
            } else if (ContactGlobalVariable.getInstance()
                    .getFriendGroups() != null
                    && ContactGlobalVariable
                            .getInstance().getFriendGroups()
                            .findFgidByFid(user.getFid()) != -1) {
                ToastUtils.display(
                        mContext,
                        "\""
                                + user.getUserName()
                                + "("
                                + user.getFid()
                                + ")\""
                                + getResources().getString(
                                        R.string.already_be_friend));
            } else {
                AlertDialog dialog;
                if (user.getUnitid() != ApplicationVariable.INSTANCE.getCurrentUser().getUnitid()) {
                    dialog = new AddFriendRequestDialog(mContext, user).create();
                } else {
                    dialog = new AddFriendFollowRequestDialog(mContext, user).create();
                }
                dialog.show();
            }
        }    
    };
    
    /**
     * Keeps its own copy of fid and name, filled by setFid on every bind, so it must be updated
     * together with the outer fid.
     */
    private  class MyOnClickListeren implements OnClickListener{
		private Context context;
		private long fid;
		private String mName;
		private long uapuid;
		private SearchFriendAdapter.ListStatusListener mListener;
		public MyOnClickListeren(Context _context){
			this.context = _context;
		}  
		public void setFid(long _fid,String name,SearchFriendAdapter.ListStatusListener listener){
			this.fid = _fid;
			mName = name;
			mListener = listener;
		}
		/**
		 * Variant that also records uapuid; onClick reads only fid, mName and mListener.
		 */
		public void setFid(long _fid,long _uapuid,String name,SearchFriendAdapter.ListStatusListener listener){
			this.fid = _fid;
			this.uapuid = _uapuid;
			mName = name;
			mListener = listener;
		}
		@Override
		public void onClick(View view) {
		    // In pick mode your own fid is refused with a toast. Any other fid is passed with its
		    // name to the adapter listener, if one was given.
		    if(mIsBackpackSendflower)
		    {
		        if(fid==ApplicationVariable.INSTANCE.getCurrentUser().getUid())
	            {
		            ToastUtils.display(context, R.string.search_can_select_my);
                    return;
	            }
		        if(mListener != null)
		        {
    		        mListener.selectedUserFid(fid, mName);
		        }
		    }
		    else if(fid==ApplicationVariable.INSTANCE.getCurrentUser().getUid()){
		        ContactCallOtherModel.WeiboEntry.toTweetProfileActivity(context, fid);
			}else{
			    ContactCallOtherModel.ChatEntry.toChatActivity(context, -99, fid);
			}
		}
    } 
	
	/**
	 * Can only make the icon visible, never hide it. A recycled row therefore keeps a shown icon
	 * until initShowByFriend or pick mode hides it.
	 */
	public final void setAddVisible(boolean isFriend ) {

		if (!isFriend && !mIsBackpackSendflower) {
			iconView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Binds a friend record: no signature text and no change to the add icon. A null friend leaves
	 * the previous values in place.
	 */
	public final void initComponentValue(CommonFriendInfo friend,SearchFriendAdapter.ListStatusListener listener)
    {
	    if(friend != null){
            fid = friend.uid;
            usernameText.setText(TextHelper.getFliteStr(friend.nickName));
            HeadImageLoader.displayImage(fid, UserCacheManager
                    .getSysAvatarId(fid), faceImg);
            friendConfigOnClickListeren.setFid(fid);
            myonclicklisteren.setFid(fid,friend.nickName,listener);
        } 
    }
	
	public final void initComponentValue(SearchContract user,SearchFriendAdapter.ListStatusListener listener) {
	    if(user != null){
    		fid = user.getFid();
    		usernameText.setText(TextHelper.getFliteStr(user.getUsername()));
    		signText.setText(TextHelper.getFliteStr(user.getSignature()));
    		HeadImageLoader.displayImage(fid, UserCacheManager.getSysAvatarId(fid), faceImg);
    		// An fid of 0 skips the icon update, so the icon keeps whatever state it had.
    		if (fid != 0) {
    			setAddVisible(user.isFriend());
    		}
    		friendConfigOnClickListeren.setFid(fid);
    		// The row listener receives the filtered name, unlike the CommonFriendInfo overload,
    		// which passes the raw nickname.
    		myonclicklisteren.setFid(fid,user.getUapuid(),TextHelper.getFliteStr(user.getUsername()),listener);
	    } 
	}

	/**
	 * Always treats the user as a non-friend and passes fid in the uapuid slot as well.
	 */
	public final void initComponentValue(long fid, String name, SearchFriendAdapter.ListStatusListener listener) {
		this.fid = fid;
		usernameText.setText(name);
		HeadImageLoader.displayImage(fid, UserCacheManager.getSysAvatarId(fid), faceImg);
		setAddVisible(false);
		friendConfigOnClickListeren.setFid(fid);
		myonclicklisteren.setFid(fid,fid,name,listener);
	}

	/**
	 * Highlights the row only when both ids match. For example, a row bound to fid 42 with fgid 3,
	 * called with (42, 3), gets the "over" background and a visible icon; any other pair resets
	 * the background and hides the icon.
	 */
	public final void initShowByFriend(long fid,int fgid) {
		if(this.fid==fid && this.fgid == fgid){
			userLayout.setBackgroundResource(R.drawable.user_item_bg_over);
			iconView.setVisibility(View.VISIBLE);
		}else{
			iconView.setVisibility(View.GONE);
			userLayout.setBackgroundResource(R.drawable.user_item_bg);
		}
	}
}
