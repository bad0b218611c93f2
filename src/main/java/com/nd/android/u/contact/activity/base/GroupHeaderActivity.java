/*
 * Resolves the group that a group screen works on from the launching extras, loads its member
 * relations when opened by gid, and sets the header name, title and right button. The extras are
 * checked in a fixed order (gid, deptid, classgid, serialized group), and the first key present
 * wins. If no group is found, the screen finishes and _onCreate returns false.
 */
package com.nd.android.u.contact.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.business.GroupVariable;
import com.nd.android.u.contact.dao.OapGroupRelationDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.utils.TextHelper;

import java.util.ArrayList;

public class GroupHeaderActivity extends HeaderActivity
{
	protected final static String TAG="GroupHeaderActivity";
	protected OapGroup group=null;
	protected long gid;
	protected long depgid;
	/**
	 * Set from "classgid", or copied from "deptid" when the screen is opened by department.
	 */
	protected long classGid;//班群主体
	
	protected TextView groupNameText;
	/**
	 * 1 only when the group arrives serialized in the extras; that case shows the info title and
	 * hides the right button.
	 */
	protected int showType = 0;//0:chat 1:others
	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState)
	{
		if(super._onCreate(savedInstanceState))
		{
			Bundle bundle = getIntent().getExtras();
			// The extras bundle is dereferenced without a null check, so the launching intent must
			// carry extras.
			if( bundle.containsKey("gid") )
			{
				gid=bundle.getLong("gid");
				group = GroupVariable.getInstance().findGroupByGid(gid);
				if(group != null)
				{
					// Member relations are attached only on the gid path; the other paths use the
					// group as found.
					ArrayList groupRelationList = (ArrayList) ContactDaoFactory.getImpl(OapGroupRelationDao.class).searchGroupRelations(gid, 0);
					group.setGMemberList(groupRelationList);
				}
					
			}
			else if(bundle.containsKey("deptid"))
			{
				depgid = bundle.getLong("deptid");
				classGid = depgid;
				group = GroupVariable.getInstance().findGroupByDeptid(depgid);
			}
			else if(bundle.containsKey("classgid"))
			{
			    classGid = bundle.getLong("classgid");
			    group = GroupVariable.getInstance().findGroupByClassGid(classGid);
			}
			else if(bundle.containsKey("group")){
				group = (OapGroup) bundle.getSerializable("group");
				showType = 1;
			}
			
			if(group == null)
			{
				finish();
				return false;
			}
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public void initComponent()
	{
		super.initComponent();
		
		groupNameText = (TextView)findViewById(R.id.group_header_text_name);
		// The right button is hidden for any non-zero group type; initComponentValue shows it
		// again only for type 0 outside the info view.
		if(group != null && group.getGroupType() != 0)
			rightBtn.setVisibility(View.GONE);
	}
	
	@Override
	public void initComponentValue()
	{
		super.initComponentValue();
		
		if(group == null)
		{
			finish();
			return ;
		}
		
		groupNameText.setText(TextHelper.getFliteStr(group.getGroupName()));
		if(showType == 1){
			rightBtn.setVisibility(View.GONE);
			titleText.setText(R.string.group_info);
		}else{
			if(group.getGroupType() == 0)
				rightBtn.setVisibility(View.VISIBLE);
			titleText.setText(R.string.group_setting);
		}
			
	}
}
