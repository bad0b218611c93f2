/*
 * A friend list row that shows a friend's name, signature and avatar for a given fid. It looks the
 * user up in the user cache first, falls back to the DAO, and writes a DAO hit back into the
 * cache. Taps on the avatar go to a FriendConfigOnClickListeren that receives the fid at each
 * bind. In select mode a checkbox is shown and kept in step with the SelectedMemberQueue
 * singleton. Toggling it adds or removes the fid and posts message 50 or 51, with the fid as obj,
 * to the parent handler. Select mode must be passed to the constructor, because getView decides
 * the checkbox's visibility and listener only once.
 */
package com.nd.android.u.contact.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.dataStructure.SelectedMemberQueue;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.contact.listener.FriendConfigOnClickListeren;
import com.nd.android.u.image.HeadImageCache;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

/**
 * 好友界面组件实现
 *
 */
public class FriendView extends LinearLayout implements View.OnClickListener{

	private static final String TAG = "FriendView";
	private TextView usernameText;
	private TextView signText;
	private ImageView faceImg;

	private Context mContext;
	private LinearLayout userLayout;
	private RelativeLayout faceLayout;
	
	private FriendConfigOnClickListeren friendConfigOnClickListeren;
	private CheckBox checkBox;
    private boolean mSelectModule=false;//是否是选择人员模块
    /**
     * The fid of the most recent bind; onClick uses it to identify this row's user.
     */
    private long uFid;
    private Handler mParentHandler;
    private OapUser user;
	public FriendView(Context context,ProfileHeadImageCacheCallback prifileHeadImageCacheCallback) {
		super(context);
		mContext = context;
		getView();
	}
	public FriendView(Context context,ProfileHeadImageCacheCallback prifileHeadImageCacheCallback,boolean selectModule,Handler parentHandler) {
		super(context);
		mSelectModule = selectModule;
		mContext = context;
		mParentHandler = parentHandler;
		getView();
	}

	



	/**
	 * @return the mSelectModule
	 */
	public final boolean isSelectModule() {
		return mSelectModule;
	}

	/**
	 * @param selectModule the mSelectModule to set
	 */
	public final void setSelectModule(boolean selectModule) {
		mSelectModule = selectModule;
	}




	public final void getView() 
	{
		LayoutInflater.from(mContext).inflate(R.layout.friendlist_friend_item, this, true);
		
		userLayout = (LinearLayout) findViewById(R.id.user_item_layout);
		usernameText = (TextView) findViewById(R.id.user_item_tx_name);
		signText = (TextView) findViewById(R.id.user_item_tx_description);

		faceLayout = (RelativeLayout) findViewById(R.id.user_img_layout);
		faceImg = (ImageView) findViewById(R.id.user_item_img_face);
		friendConfigOnClickListeren = new FriendConfigOnClickListeren(mContext);
		faceImg.setOnClickListener(friendConfigOnClickListeren);
		faceLayout.setOnClickListener(friendConfigOnClickListeren);

		checkBox = (CheckBox)findViewById(R.id.checkbox);
		
	
		// The checkbox listener is attached only in select mode, so in normal mode onClick is
		// never reached through it.
		if(mSelectModule){
			checkBox.setVisibility(VISIBLE);
			checkBox.setOnClickListener(this);
		}else{
			checkBox.setVisibility(GONE);
		}
		
	}

	/**
	 * fgid is not used; passing a null nickname makes the row show the user's comment name.
	 */
	public final void initComponentValue(long fid,int fgid,boolean canToLoad) {
		initComponentValue(fid,null,canToLoad);
	}
	/**
	 * 设置值
	 */
	public final void initComponentValue(long fid,String nickName,boolean canToLoad) {
		uFid = fid;
		user = UserCacheManager.getInstance().getUser(fid);// 先从缓存获取
		if(user==null){
			user = ContactDaoFactory.getImpl(OapUserDao.class).findOapUser(fid);
			if(user!=null){
				UserCacheManager.getInstance().putCache(fid, user);//保存
			}
		}
		if (user != null) {
			// With no nickname given, the cached or stored comment, filtered by TextHelper, is
			// used as the display name.
			if(nickName==null){
				usernameText.setText(TextHelper.getFliteStr(user.getComment()));
			}else{
				usernameText.setText(nickName);
			}
			signText.setText(TextHelper.getFliteStr(user.getSignature()));
			// The avatar is loaded only for a nonzero fid when the caller allows loading;
			// otherwise the default bitmap is shown.
			if (fid != 0 && canToLoad) {
				HeadImageLoader.displayImage(fid, UserCacheManager.getSysAvatarId(fid), faceImg);
			} else {
				faceImg.setImageBitmap(HeadImageCache.mDefaultBitmap);
			}
			// Points the avatar click handler at the fid just bound.
			friendConfigOnClickListeren.setFid(fid);
		} else {
			// No user was found in the cache or the DAO, so the raw fid is shown as the name, with
			// the default face.
			usernameText.setText("" + fid);
			faceImg.setImageBitmap(HeadImageCache.mDefaultBitmap);
		}
		
		
		
		// The checkbox is recomputed from the shared queue on every bind, so its state follows the
		// queue and not whatever this view last showed.
		if(mSelectModule){
			//选择人员模块，需要判断本人是否已经加入
			if(SelectedMemberQueue.getInstance().isContians(fid)){
				checkBox.setChecked(true);
			}else{
				checkBox.setChecked(false);
			}
		}
	}

	

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		if(v.getId()==R.id.checkbox){
			// Without a parent handler the click is ignored and nothing is added to or removed
			// from the queue.
			if(mParentHandler==null){
				return;
			}
			Message message =null;
			// isChecked already reflects the new state after the click, so true means the user is
			// trying to select this fid.
			if(checkBox.isChecked()){
				//不能选择自己
				if(uFid==ApplicationVariable.INSTANCE.getCurrentUser().getUid()){
					ToastUtils.display(mContext, R.string.discussion_select_self_error);
					checkBox.setChecked(false);
					return;
				}
				//已经加入
				message = mParentHandler.obtainMessage(50);
				//限制成员
				int memberCount =SelectedMemberQueue.getInstance().getList().size();
				// Once the queue holds getMax_num entries, any further selection is undone before
				// anything is added.
				if(memberCount>=SelectedMemberQueue.getInstance().getMax_num()){
					ToastUtils.display(mContext, mContext.getString(R.string.discussion_member_limit, Integer.valueOf(20)));
					checkBox.setChecked(false);
					return;
				}
				
				// When the queue refuses the fid, the box is unchecked and no message is sent.
				if(!SelectedMemberQueue.getInstance().addUid(uFid)){
					checkBox.setChecked(false);
					return;
				}
			}else{
				message = mParentHandler.obtainMessage(51);
				//已经移除
				SelectedMemberQueue.getInstance().removeUid(uFid);
			}
			// The fid is autoboxed to a Long so the parent can tell which member was added or
			// removed.
			message.obj = uFid;
			//通知父界面处理
			mParentHandler.sendMessage(message);
		}
	}
	
	
	

}
