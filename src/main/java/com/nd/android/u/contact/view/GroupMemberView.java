/*
 * A group member row with two binders. The four-argument initComponentValue serves member
 * management: it wires the delete controls, loads the avatar lazily and shows a delete control
 * according to grade and isShowFlag. The one-argument binder only shows the name, avatar and role
 * tag. Other members' names come from the user cache through setUserName; the current user's row
 * uses their own username. For type 3 groups, a course name from ClassRelationCache is appended in
 * brackets. Taps on the name or the face go to a user-info listener, and taps on the delete
 * controls go to a delete listener that is given the fid, the gid and the group key prefix.
 */
package com.nd.android.u.contact.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.cache.ClassRelationCache;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.listener.GroupMemberDeleteOnClickListeren;
import com.nd.android.u.contact.listener.UserInfoOnClickListeren;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.TextHelper;

/**
 * 群成员界面组件实现
 *
 */
public class GroupMemberView extends LinearLayout{


	private static final String TAG = "RecentContactView";
	private TextView usernameText;
	private ImageView statusView;
	private ImageView faceImg;

	private Button deleteIcon;
	private TextView identityText;

	int statusId;

	private Context mcontext;
	private UserInfoOnClickListeren userInfnOnClickListerer;
	private GroupMemberDeleteOnClickListeren deleteOnClickListeren;
	private long fid;
	private LinearLayout deletelayout;
	private LinearLayout namelayout;
	private String mGroupkeypre;

	/**
	 * This constructor neither inflates the layout nor creates the listeners, so every child field
	 * stays null and neither binder can be used on such an instance.
	 */
	public GroupMemberView(Context context) {
		super(context);
		
	}
	
	public GroupMemberView(Context context,String groupkeypre,GroupMemberDeleteOnClickListeren.IDeleteGroupMemberListener l) {
		super(context);
		mcontext = context;
		mGroupkeypre = groupkeypre;
		getView();
		// This must come after getView, because getView creates deleteOnClickListeren.
		deleteOnClickListeren.setDeleteGroupMemberListener(l);
	}

	public final void getView() 
	{
		LayoutInflater.from(mcontext).inflate(R.layout.group_member_item, this, true);

		usernameText = (TextView) findViewById(R.id.group_member_item_tx_name);
		statusView = (ImageView) findViewById(R.id.group_member_item_img_status);
		faceImg = (ImageView) findViewById(R.id.group_member_item_img_face);
		identityText=(TextView)findViewById(R.id.group_member_item_tx_identity);
		deletelayout =(LinearLayout)findViewById(R.id.btn_delete_layout);
		namelayout =(LinearLayout)findViewById(R.id.group_member_item_identity_layout);
		deleteIcon = (Button)findViewById(R.id.friendgroup_item_btn_delete);
		
		userInfnOnClickListerer = new UserInfoOnClickListeren(mcontext);
		deleteOnClickListeren = new GroupMemberDeleteOnClickListeren(mcontext);
		deletelayout.setOnClickListener(deleteOnClickListeren);
		deleteIcon.setOnClickListener(deleteOnClickListeren);
		namelayout.setOnClickListener(userInfnOnClickListerer);
		faceImg.setOnClickListener(userInfnOnClickListerer);
	}

	//设置设置群成员名字
	public final void setUserName(OapGroupRelation groupMember,OapUser user) {
		//判断是否为空
		if(user!=null){
			//机构群组
			if(groupMember.getType()==3){
			String course_name = ClassRelationCache.getInstance().get(fid, groupMember.getClassid());
			// The course name is used only when classid is nonzero and the name is not null, not
			// empty and not the literal "null". For example, comment "Alice" with course "Math"
			// becomes "Alice[Math]".
			if(groupMember.getClassid()!=0&&course_name!=null&&!"".equals(course_name)&&!"null".equals(course_name)){
				usernameText.setText(TextHelper.getFliteStr(user.getComment())+"["+course_name+"]");
			}else{
				usernameText.setText(TextHelper.getFliteStr(user.getComment()));
			}
			}else{
				usernameText.setText(TextHelper.getFliteStr(user.getComment()));
			}
		}else{
			// A member missing from the user cache is shown by their group nickname.
			usernameText.setText(TextHelper.getFliteStr(groupMember.getNickname()));
		}
	}
	
	/**
	 * 设置值
	 */
	public final void initComponentValue(OapGroupRelation groupMember,boolean isShowFlag,int position,boolean isScrollIng) 
	{
		// The listeners are updated first, so a tap on a recycled row acts on this member and not
		// on the previous one.
		fid = groupMember.getFid();
		userInfnOnClickListerer.setFid(fid);
		deleteOnClickListeren.setFid(fid,groupMember.getGid(),mGroupkeypre);
		//群成员
		if (fid != ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
			OapUser user = UserCacheManager.getInstance().getUser(fid);
			setUserName(groupMember,user);
		} else {
			//本人
			if(groupMember.getType()==3){
				String course_name = ClassRelationCache.getInstance().get(fid, groupMember.getClassid());
				if(groupMember.getClassid()!=0&&course_name!=null&&!"".equals(course_name)&&!"null".equals(course_name)){
					usernameText.setText(TextHelper.getFliteStr(ApplicationVariable.INSTANCE.getCurrentUser().getUsername())+"["+course_name+"]");
				}else{
					usernameText.setText(TextHelper.getFliteStr(ApplicationVariable.INSTANCE.getCurrentUser().getUsername()));
				}
				}else{
					usernameText.setText(TextHelper.getFliteStr(ApplicationVariable.INSTANCE.getCurrentUser().getUsername()));
				}
		}
		//头像加载位置,选择延迟加载
		//滚动中显示默认头像,停止时才加载头像
		if(!isScrollIng){
			HeadImageLoader.displayImage(fid, UserCacheManager.getSysAvatarId(fid), faceImg);
		}else{
			faceImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.face_default));
		}
		// Grade 3 shows the owner tag and never the delete control. Grade 2 shows the admin tag
		// and offers delete only for someone other than the current user when isShowFlag is set.
		// Every other grade hides the tag and shows delete exactly when isShowFlag is true. For
		// example, with isShowFlag true, another user who is an admin gets a visible delete
		// control.
		switch (groupMember.getGrade()) {
		case 3:
			//群主
			identityText.setVisibility(VISIBLE);
			identityText.setText(R.string.group_leader);
			deletelayout.setVisibility(GONE);
			break;
		case 2:
			//管理员
			identityText.setVisibility(VISIBLE);
			identityText.setText(R.string.club_manager);
			
			//本人并且是管理员不需要这个删除按钮
			if(fid != ApplicationVariable.INSTANCE.getCurrentUser().getUid()&&isShowFlag){
				deletelayout.setVisibility(VISIBLE);
			}else{
				deletelayout.setVisibility(GONE);
			}
		
			break;
		default:
			//普通成员
			if(isShowFlag){
				deletelayout.setVisibility(VISIBLE);
			}else{
				deletelayout.setVisibility(GONE);
			}
			identityText.setVisibility(GONE);
			identityText.setText("");
		}
	}

	//设置值
	public final void initComponentValue(OapGroupRelation groupMember) {
		fid = groupMember.getFid();
		userInfnOnClickListerer.setFid(fid);
		if (fid != ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
			OapUser user = UserCacheManager.getInstance().getUser(fid);
			setUserName(groupMember,user);
			
			// A cached user supplies their own sysavatar id; otherwise the id comes from
			// UserCacheManager.getSysAvatarId.
			if (user != null) {
				HeadImageLoader.displayImage(fid, user.getSysavatar(), faceImg);
			} else {
				HeadImageLoader.displayImage(fid, UserCacheManager.getSysAvatarId(fid), faceImg);
			}
		} else {
		
			if(groupMember.getType()==3){
				String course_name = ClassRelationCache.getInstance().get(fid, groupMember.getClassid());
				if(groupMember.getClassid()!=0&&course_name!=null&&!"".equals(course_name)&&!"null".equals(course_name)){
					usernameText.setText(TextHelper.getFliteStr(ApplicationVariable.INSTANCE.getCurrentUser().getUsername())+"["+course_name+"]");
				}else{
					usernameText.setText(TextHelper.getFliteStr(ApplicationVariable.INSTANCE.getCurrentUser().getUsername()));
				}
				}else{
					usernameText.setText(TextHelper.getFliteStr(ApplicationVariable.INSTANCE.getCurrentUser().getUsername()));
				}
			// The current user's avatar uses the sysavatar of the logged-in user object and not
			// the cache.
			HeadImageLoader.displayImage(fid, ApplicationVariable.INSTANCE.getCurrentUser().getSysavatar(), faceImg);
		}
	
		switch (groupMember.getGrade()) {
		case 3:
			//群主
			identityText.setVisibility(VISIBLE);
			identityText.setText(R.string.group_leader);
			break;
		case 2:
			//管理员
			identityText.setVisibility(VISIBLE);
			identityText.setText(R.string.club_manager);
			break;
		default:
			//普通成员
			identityText.setVisibility(GONE);
			identityText.setText("");
			break;
		}
	}

}
