/*
 * A group list row that shows a group's name, a description line and an icon. initComponentValue
 * shows the filtered notice and loads the group head image by group key.
 * initComponentValueBySearch shows the member count and picks a fixed icon from the public type
 * field. Tapping the icon opens a management screen chosen by getGroupType, with the group id
 * placed under a key that depends on that type.
 */
package com.nd.android.u.contact.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.activity.DiscussionManagerActivity;
import com.nd.android.u.contact.activity.GroupManagerActivity;
import com.nd.android.u.contact.business.SimpleGroupHeadImageLoader;
import com.nd.android.u.utils.TextHelper;

/**
 * 群组界面组件实现
 * 
 */
public class GroupView extends LinearLayout {

	private TextView groupNameText;
	private TextView descText;
	private ImageView groupFace;
	private Context mContext;
	private OapGroup group;

	public GroupView(Context context) {
		super(context);
		mContext = context;
		getView();
	}

	/**
	 * 获取视图
	 * 
	 */
	public void getView() {
		LayoutInflater.from(mContext).inflate(
				R.layout.grouplist_group_item, this, true);

		groupNameText = (TextView) findViewById(R.id.group_item_tx_name);
		groupFace = (ImageView) findViewById(R.id.group_item_img_contact);
		descText = (TextView) findViewById(R.id.group_item_tx_desc);
		groupFace.setOnClickListener(onclick);
	}

	/**
	 * 设置值
	 * 
	 */
	public void initComponentValue(OapGroup group) {
		// A null group leaves the row's previous group, text and icon unchanged.
		if (group != null) {
			this.group = group;
			groupNameText.setText(group.getGroupName());
			descText.setText(TextHelper.getFliteStr(group.getNotice()));
			SimpleGroupHeadImageLoader.displayGroupHeaderImage(groupFace, group.getGroupKey()); 
		}
	}

	/**
	 * 设置值
	 * 
	 */
	public void initComponentValueBySearch(OapGroup group) {
		if (group != null) {
			this.group = group;
			groupNameText.setText(group.getGroupName());
			// For example, a group with 12 members shows "12人".
			descText.setText(group.getMembernum() + "人");
			
			//修改社团图标
			if(group.type==4){
				groupFace.setImageResource(R.drawable.club_logo);
			}else{
				groupFace.setImageResource(R.drawable.group_face);
			}
			
		}
	}

	private OnClickListener onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (group != null) {
				Intent intent = null;
				Bundle bundle = new Bundle();
				// Types 0, 1 and 2 open GroupManagerActivity with the gid under "gid", "deptid" or
				// "classgid" respectively. Type 3 opens DiscussionManagerActivity with groupkey 3
				// and "gid". Any other type leaves intent null, so nothing starts.
				switch (group.getGroupType()) {

				case 0:
					intent = new Intent(mContext, GroupManagerActivity.class);
					bundle.putLong("gid", group.getGid());
					break;
				case 1:
					intent = new Intent(mContext, GroupManagerActivity.class);
					bundle.putLong("deptid", group.getGid());
					break;
				case 2:
					intent = new Intent(mContext,GroupManagerActivity.class);
					bundle.putLong("classgid", group.getGid());
					
					break;
				case 3:
					intent = new Intent(mContext, DiscussionManagerActivity.class);
					bundle.putInt("groupkey", 3);
					bundle.putLong("gid", group.getGid());
					break;
				default:
					break;
				}
				if (intent != null) {
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		}
	};

}
