/*
 * Keeps the current user's friend groups and lists friend ids, both read from and written to local
 * DAO tables through a single shared instance. saveFriendGroupsToDB stores fetched groups one by
 * one. searchFriend reads every stored friend relation, and searchFriendByGender filters that
 * result using each friend's gender from UserCacheManager.
 */
package com.nd.android.u.contact.business;

import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.dao.FriendRelationDao;
import com.nd.android.u.contact.dao.OapFriendGroupDao;
import com.nd.android.u.contact.dataStructure.FriendRelation;
import com.nd.android.u.contact.db.ContactDaoFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的好友 分组 的管理类
 */
public final class OapFriendGroupManager {
	
    private static OapFriendGroupManager 	instance				= new OapFriendGroupManager();

	private OapFriendGroupManager() {
		
	}

	public static OapFriendGroupManager getInstance()
	{
		return instance;
	}

    /**
     * A null list is ignored; otherwise each group is passed to insertFriendGroup in list order.
     */
    public void saveFriendGroupsToDB(List<OapFriendGroup> list) {
    	if (null != list)
    	{
    		for (OapFriendGroup friendGroup : list) {
    			ContactDaoFactory.getImpl(OapFriendGroupDao.class).insertFriendGroup(friendGroup);
			}
    	}
    }

	/**
	 * Collects the fid of every non-null relation from searchFriendRelation(). A null query result
	 * yields an empty list. Nothing is de-duplicated here.
	 */
	public ArrayList<Long> searchFriend(final long uid) {
		ArrayList<Long> list = new ArrayList<Long>();

		List<FriendRelation> listTemp = ContactDaoFactory.getImpl(FriendRelationDao.class)
		.searchFriendRelation();
		if (null != listTemp)
		{ 
			for (FriendRelation fr : listTemp)
			{
				if (null != fr) {
					list.add(fr.getFid());
				}
				
			}
		}
		
		return list;
	}
	
	/**
	 * A gender of -1 returns searchFriend's list as is, duplicates included. Any other value keeps
	 * only fids whose cached user has that gender. Each fid is kept once: for example [4, 4, 9]
	 * with matching genders gives [4, 9].
	 */
	public ArrayList<Long> searchFriendByGender(final long uid, final int gender) {
		ArrayList<Long> listTemp = null;
		if (-1 == gender)
		{
			listTemp =  searchFriend(uid);
		}
		else
		{
			ArrayList<Long> list = searchFriend(uid);
			listTemp = new ArrayList<Long>();
			if (null != list && list.size() != 0)
			{
				for (long fid : list)
				{
					if (gender == UserCacheManager.getInstance().getUser(fid).getGender()) {
						if (!listTemp.contains(fid)) {
							listTemp.add(fid);
						} 
					} 
				}
			}
		}
		
		return listTemp;
	}
}
