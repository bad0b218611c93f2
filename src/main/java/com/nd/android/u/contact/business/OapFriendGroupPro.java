/*
 * Builds the friend-group tree for a user. initFriendGroup first has SynOapFriendGroupPro load the
 * groups for the uid, then rebuilds the groups from the local database. For each stored group, the
 * relations for its fgid are resolved to OapUser rows, put into UserCacheManager and attached to
 * the group. The two steps run in sequence, so the returned groups reflect whatever the load
 * wrote.
 */
package com.nd.android.u.contact.business;

import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.dao.FriendRelationDao;
import com.nd.android.u.contact.dao.OapFriendGroupDao;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.dataStructure.FriendRelation;
import com.nd.android.u.contact.db.ContactDaoFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的好友 分组 的管理类
 */
public final class OapFriendGroupPro {
	
    private static OapFriendGroupPro 	instance				= new OapFriendGroupPro();

	private OapFriendGroupPro() {
		
	}

	public static OapFriendGroupPro getInstance()
	{
		return instance;
	}

	/**
	 * An HttpException from the load step propagates, and the database is then not read.
	 */
	public List<OapFriendGroup> initFriendGroup(final long uid) throws HttpException {
		SynOapFriendGroupPro.getInstance().loadOapFriendGroups(uid);
		return getFriendGroupListByDB(uid);
	}

	/**
	 * 从数据库获取好友分组列表及各分组的好友
	 */
	public List<OapFriendGroup> getFriendGroupListByDB(final long uid) {
		// Declared outside the loop and reset for each group: a group whose relation query
		// returns null is given an empty list.
		List<OapUser> friendList = null;
		// Returns null when the DAO returns null; groups are otherwise returned in DAO order, each
		// carrying a non-null friend list.
		List<OapFriendGroup> friendgroupList = ContactDaoFactory.getImpl(OapFriendGroupDao.class)
				.searchFriendGroups();
		
		if (null != friendgroupList)
		{
			for (OapFriendGroup friendGroup : friendgroupList)
			{
				friendList = new ArrayList<OapUser>();
				List<FriendRelation> friendRelationList = ContactDaoFactory.getImpl(FriendRelationDao.class)
						.searchFriendRelation(friendGroup.getFgid());
				if (null != friendRelationList)
				{
					friendList = new ArrayList<OapUser>();
					for (FriendRelation fr : friendRelationList)
					{
						// Each relation's fid is resolved separately, so a group with n relations
						// costs n user lookups.
						OapUser friend = ContactDaoFactory.getImpl(OapUserDao.class).findOapUser(fr.getFid());
						friendList.add(friend);
					}
				}
				
				// Friends are cached before being attached, so later lookups by fid can be served
				// from the cache.
				UserCacheManager.getInstance().putCache(friendList);
				friendGroup.setFriendList(friendList);
			}
		}
		return friendgroupList;
	}
}
