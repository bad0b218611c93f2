/*
 * A group row for search results (type 0) or recommendations (type 1). One listener serves both
 * the add button and the whole row and tells them apart by view id. In type 0 the add button
 * checks membership and join permission before opening a join-request dialog, and a row tap opens
 * GroupManagerActivity with the group serialized under "group". In type 1 the button is hidden,
 * the group notice is shown, and a row tap opens a chat.
 */
package com.nd.android.u.contact.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.activity.GroupManagerActivity;
import com.nd.android.u.contact.business.GroupVariable;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dialog.AddGroupRequestDialog;
import com.nd.android.u.utils.ToastUtils;

import java.util.Iterator;
import java.util.List;

public class SearchGroupView extends LinearLayout{ 
	private TextView membernumText;
	private TextView groupnameText;
	private ImageView faceImg;
	private ImageButton addbtn;
	private OapGroup group;
	private int mType = 0;//0:为搜索群列表 1:为推荐群列表
	private Context mContext;
	
	public SearchGroupView(Context context) {
		super(context);
		this.mContext = context;
		getView();
		
	}
	
	/**
	 * mType is assigned before getView because getView decides from it whether the add button is
	 * wired or hidden.
	 */
	public SearchGroupView(Context context, int type) {
		super(context);
		this.mContext = context;
		this.mType = type;
		getView();
	}
	
	public final void getView() {
		LayoutInflater.from(mContext).inflate(R.layout.search_group_list_item,this,true);
		membernumText = (TextView)findViewById(R.id.search_group_list_item_workid);
		groupnameText = (TextView)findViewById(R.id.search_group_list_item_nickname);
		faceImg = (ImageView)findViewById(R.id.search_group_list_item_img);
		addbtn = (ImageButton)findViewById(R.id.search_group_list_item_btn_add);
		if(mType == 0){
			addbtn.setOnClickListener(onClickListener);
		}else{
			addbtn.setVisibility(View.GONE);
		}
		
		this.setOnClickListener(onClickListener);
	}
	
	/**
	 * A null group leaves the previous texts. For type 1 the notice is written only when it is
	 * non-null and is not the literal text "null" in any letter case, such as "NULL"; otherwise
	 * the old text stays.
	 */
	public final void initComponentValue(OapGroup _group) {
		this.group = _group;
		if(group != null){
			groupnameText.setText(group.getGroupName());
			if(mType == 0){
				membernumText.setText(group.getMembernum()+getResources().getString(R.string.people_num));
			}else{
				String notices = group.getNotice();
				if(notices != null)
				{
				    if(notices.compareToIgnoreCase("null")!=0)
				    {
				        membernumText.setText(notices);
				    }
				}
			}
			faceImg.setImageResource(R.drawable.group_face);
		}
	}
	
	/**
	 * Does nothing until a group has been bound.
	 */
	private OnClickListener onClickListener = new OnClickListener(){
        public void onClick(View v) {
        	if(SearchGroupView.this.group != null){
        		if(v.getId() == R.id.search_group_list_item_btn_add){
        			// Matches the bound group by gid against the normal group list. If that list
        			// is null, the membership check is skipped.
        			List<OapGroup> mlist = GroupVariable.getInstance().getNormalGroupList();
        			OapGroup grouptemp;
            		if(mlist != null){
            			for(Iterator<OapGroup> iterator=mlist.iterator();iterator.hasNext();){
                    	  grouptemp = iterator.next();
                    	  if(SearchGroupView.this.group.getGid() == grouptemp.getGid()){
                    		  ToastUtils.display(mContext, R.string.already_in_group);
                    		  return;
                    	  }
                      	}
            		}
            		
            		// A join permission value of 2 stops here with a toast, and no dialog opens.
            		if(SearchGroupView.this.group.getJoinperm()==2){
    					ToastUtils.display(mContext, R.string.the_group_not_allow_anyone);
    					return;
    				}
            		AlertDialog dialog = new AddGroupRequestDialog(mContext,SearchGroupView.this.group).create();
            		dialog.show();
        		}else{
        			// Row tap: type 0 opens the manager screen, and other types open a chat with
        			// the group's type and gid.
        			if(mType == 0){
	        			Intent intent = new Intent(mContext, GroupManagerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("group", SearchGroupView.this.group);
						intent.putExtras(bundle);
						SearchGroupView.this.mContext.startActivity(intent);
        			 }else{
     				     ContactCallOtherModel.ChatEntry.toChatActivity(mContext, 
    						 SearchGroupView.this.group.getGroupType(), 
    						 SearchGroupView.this.group.getGid());
                      }
        		}
        	}
        }
   };
}
