/*
 * A group header row in the friend list that shows the group name and a bracketed count. Ordinary
 * groups show their member count. The group with fgid -1, or the one named like the online-friends
 * title, shows "[children/total friends]", with the total taken from the global friend groups.
 */
package com.nd.android.u.contact.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.business.ContactGlobalVariable;

/**
 * 好友分组界面组件
 *
 */
public class FriendGroupView extends LinearLayout {

	private Context mcontext;
	private TextView groupNameText;
	private TextView groupCountText;

	public FriendGroupView(Context context) {
		super(context);
		mcontext=context;
		getView();
	}
	public final void getView()
	{
		LayoutInflater.from(mcontext).inflate(R.layout.friendlist_group_item,this, true);
		groupNameText =(TextView)findViewById(R.id.friendlist_group_name);
		groupCountText =(TextView)findViewById(R.id.friendlist_group_count);
	}
	

	/**
	 * 设置值
	 */
	
	public final void initComponentValue(OapFriendGroup friendGroup){
		groupNameText.setText(friendGroup.getName());
		
//		在线好友不是默认分组
		if(friendGroup.getFgid()!=-1&&
				!getResources().getString(R.string.friendgroup_title_online).equals(friendGroup.getName())){
			// A null fid list is shown as "[0]" rather than failing.
			if(friendGroup.getFidList()!=null){
			groupCountText.setText("["+friendGroup.getFidList().size()+"]");
			}else{
				groupCountText.setText("["+0+"]");
			}
		}else{
			if(ContactGlobalVariable.getInstance().getFriendGroups()!=null){
				groupCountText.setText("["+friendGroup.getChildSize()+"/"+
						ContactGlobalVariable.getInstance().getFriendGroups().getCountFriend()+"]");
			}else{
				groupCountText.setText("[0/0]");
			}
		}
	}
}
