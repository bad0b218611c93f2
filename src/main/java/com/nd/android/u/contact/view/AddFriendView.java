/*
 * A list row for one user found by search. The row inflates search_user_list_item into itself, and
 * initComponentValue fills in the nickname, work id and avatar from an OapUser. One click listener
 * serves both the add button and the whole row, and it tells them apart by view id. The add button
 * refuses the current user and existing friends, then shows either a friend-request dialog or a
 * follow-request dialog depending on the unit id. Any other click opens the user's profile. Until
 * a user has been set, clicks do nothing.
 */
package com.nd.android.u.contact.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.business.ContactGlobalVariable;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dialog.AddFriendFollowRequestDialog;
import com.nd.android.u.contact.dialog.AddFriendRequestDialog;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.ToastUtils;

/**
 * 好友界面组件实现
 */
public class AddFriendView extends LinearLayout{


	private TextView nicknameText;
	private TextView workidText;
	private ImageView heardImg;
	private ImageButton addbtn;

	private Context mcontext;
	private OapUser mUser;
	
	public AddFriendView(Context context,ProfileHeadImageCacheCallback prifileHeadImageCacheCallback) {
		super(context);
		mcontext = context;
		getView();
	}

	/**
	 * Inflates with attachToRoot true, so the item's children become children of this layout and
	 * findViewById on this view finds them. The constructor calls this before initComponentValue
	 * can touch the fields.
	 */
	final void getView() 
	{
		LayoutInflater.from(mcontext).inflate(R.layout.search_user_list_item, this, true);

		workidText = (TextView) findViewById(R.id.search_user_list_item_workid);
		nicknameText = (TextView) findViewById(R.id.search_user_list_item_nickname);
		heardImg = (ImageView) findViewById(R.id.search_user_list_item_img);
		addbtn = (ImageButton)findViewById(R.id.search_user_list_item_btn_add);
		// The button and the row share one listener, and onClick decides what to do from
		// v.getId().
		addbtn.setOnClickListener(onClickListener);
		setOnClickListener(onClickListener);

	}

	private android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(mUser!=null){
				if(v.getId()==R.id.search_user_list_item_btn_add){
					//不能加自己为好友
					if(mUser.getFid()==ApplicationVariable.INSTANCE.getCurrentUser().getUid()){
						ToastUtils.display(mcontext, R.string.canot_add_self);
						return;
					}
					//不能加原来已有的好友
					if(ContactGlobalVariable.getInstance().getFriendGroups()!=null&&
							ContactGlobalVariable.getInstance().getFriendGroups().findFgidByFid(mUser.getFid())!=-1){
						ToastUtils.display(mcontext, "\""+mUser.getUserName()+"("+mUser.getFid()+")\""+ getResources().getString(R.string.already_be_friend));
						return;
					}
					//加好友对话框
					AlertDialog dialog;
					//如果不是同一个学校的(添加好友)
					if(mUser.getUnitid()!=ApplicationVariable.INSTANCE.getCurrentUser().getUnitid()){
						dialog = new AddFriendRequestDialog(mcontext, mUser).create();
					}else{
//						如果是同一个学校的(添加关注) 
						dialog =  new AddFriendFollowRequestDialog(mcontext, mUser).create();
					}
					dialog.show();
				}else{
					// This is reached by clicks on the row itself, since the button is the only
					// other view wired to this listener.
					ContactCallOtherModel.WeiboEntry.toTweetProfileActivity(mcontext, mUser.getFid());
				}
			}
		}
	};
	/**
	 * 设置值
	 */
	public final void initComponentValue(OapUser user)
	{
		// The user is stored even when null, which turns off both click actions.
		this.mUser = user;
		if(user!=null){
			nicknameText.setText(user.getUserName());
			workidText.setText(user.getWorkid());
			HeadImageLoader.displayImage(user.getFid(), UserCacheManager.getSysAvatarId(user.getFid()), heardImg);
			
			OapUser usertemp = UserCacheManager.getInstance().getUser(user.getFid());
			// The search result is cached only when the cache has no entry for this fid or holds
			// one with a different fid, so an existing cached entry is not replaced.
			if(usertemp == null || usertemp.getFid() != user.getFid()){
				UserCacheManager.getInstance().putCache(user.getFid(), user);
			}
		}
	}
	
	
	
}
