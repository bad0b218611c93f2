/*
 * Process-wide holder of the user's Sina groups and the chosen default group, reached through a
 * lazily created static instance that clearInstance drops. hasDefault picks the default by
 * matching GlobalSetting.defaultGroupName against group names, caching the match and copying its
 * member count and id. addDefaultGroup sets the default directly and appends it to the group list.
 * The default group's member ids are stored separately and queried by isMember.
 */
package com.nd.weibo.buss.type;

import android.text.TextUtils;

import com.nd.weibo.GlobalSetting;

import java.util.ArrayList;

public class SinaGroupList implements BaseType {
	public static SinaGroupList INSTANCE;

	public static final int MAX_GROUP=20;
	
	public long mID; //超级分组ID
	public String mDefaultGroupName; //默认分组名
	
	public ArrayList<Long> mDefaultGroupMemberIds; //默认分组成员，在groups/timeline中得到
	public int mMemberCount=0; //默认分组成员，在groups/show中得到。groups/timeline中也有此数据，但是不准确
	public ArrayList<SinaGroup> mGroups;
	
	public SinaGroup mDefaultGroup;

	public SinaGroupList()
	{
		mDefaultGroupName="";
	}

	public static SinaGroupList getInstance() {
		if (null == INSTANCE)
			INSTANCE = new SinaGroupList();
		return INSTANCE;
	}
	
	public static void clearInstance() {
		// Only the static reference is dropped; the next getInstance builds a fresh, empty list.
		INSTANCE=null;
	}
	
	public void setGroups(ArrayList<SinaGroup> groups) {
		// A null argument is ignored, leaving the previous groups in place.
		if (groups != null) {
			mGroups = groups;
		}
	}


	public boolean hasDefault() {
		boolean has = true;

		// Once mDefaultGroup is set, the result is true with no check of the name or the groups.
		if (null == mDefaultGroup) {
			if (mGroups == null || mGroups.size() == 0)
				has = false;

			if (has) {
				// The setting is re-read on each search, so with an empty name or no match the
				// result is false and mDefaultGroup stays null, letting a later call try again.
				mDefaultGroupName=GlobalSetting.defaultGroupName;
				
				if( !TextUtils.isEmpty(mDefaultGroupName))
				{
					has = false;
					for (SinaGroup g : mGroups) {
						// Matching is exact and case-sensitive, and the first group with that name
						// wins.
						if (g.mName.equals(mDefaultGroupName)) {
							mDefaultGroup = g;
							mMemberCount=mDefaultGroup.mMemberCount;
							mID=mDefaultGroup.mId;
							has = true;
							break;
						}
					}
				}else
					has=false;
			}
		}

		return has;
	}

	public SinaGroup getDefaultGroup() {
		return mDefaultGroup;
	}
	
	public void addDefaultGroup(SinaGroup defaultGroup)
	{
		if(defaultGroup!=null)
		{
			mDefaultGroup=defaultGroup;
			mMemberCount=mDefaultGroup.mMemberCount;
			mID=mDefaultGroup.mId;
		
			if(mGroups==null)
				mGroups=new ArrayList<SinaGroup>();
			
			// The group is appended without a duplicate check, so adding the same group twice
			// lists it twice.
			mGroups.add(mDefaultGroup);
		}

	}
	
	public boolean isExceeded() {
		// True once 20 or more groups are held; mGroups must already be set.
		return (mGroups.size() >= MAX_GROUP);
	}
	
	public void setDefaultGroupMemberIds(ArrayList<Long> ids)
	{
		mDefaultGroupMemberIds=ids;
	}
	
	public ArrayList<Long> getDefaultGroupMemberIds()
	{
		return mDefaultGroupMemberIds;
	}

	public boolean isMember(long id) {
		if (mDefaultGroupMemberIds == null)
			return false;

		// contains compares with Long.equals, so membership is matched by value.
		return (mDefaultGroupMemberIds.contains(Long
				.valueOf(id)));
	}

	public int getMemberCount() {
		return mMemberCount;
	}

	public long getId() {
		return mID;
	}

	public boolean hasMenber() {
		// Unlike isMember, this needs the member ids to have been set first.
		return mDefaultGroupMemberIds.size() > 0;
	}
}
