/*
 * Refreshes friend groups and their members from the server into local storage.
 * loadOapFriendGroups and onlyLoadOapFriendGroups both replace all stored groups. The first saves
 * groups with members through OapFriendGroupManager; the second stores groups only. loadOapFriends
 * then fills a given group list with friends, replacing each group's stored relations.
 * HttpExceptions reach the caller.
 */
package com.nd.android.u.contact.business;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.dao.FriendRelationDao;
import com.nd.android.u.contact.dao.OapFriendGroupDao;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.dataStructure.FriendRelation;
import com.nd.android.u.contact.db.ContactDaoFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友信息同步处理
 *
 */
public final class SynOapFriendGroupPro {
	
	private final static String TAG = "SynOapFriendGroupPro";
	private static SynOapFriendGroupPro instance = new SynOapFriendGroupPro();
	private SynOapFriendGroupPro(){}
	
	public static SynOapFriendGroupPro getInstance(){
		return instance;
	}
	
	/**
	 * 好友列表加载
	 * @param uid
	 * @throws HttpException
	 */
	public void loadOapFriendGroups(long uid) throws HttpException{
		long millseconds =System.currentTimeMillis();
		// Stored groups are cleared only after this fetch returns, so a thrown HttpException keeps
		// them.
		List<OapFriendGroup> list = ContactOapComFactory.getInstance().getOapFriendGroupcom().getAllFriendListMember(-1,uid);
		
		//分组存入数据库
		ContactDaoFactory.getImpl(OapFriendGroupDao.class).deleteFriendGroups();
		OapFriendGroupManager.getInstance().saveFriendGroupsToDB(list);
	}
	
	/**
	 * For each group it stamps the current user's uid and lets the service fill friendList. It
	 * then replaces that group's stored relations with one per friend (uid, fid, group id, note)
	 * and attaches the list to the group. An exception mid-loop leaves earlier groups rewritten
	 * and later ones untouched.
	 */
	public void loadOapFriends(List<OapFriendGroup> list,long uid) throws HttpException{
		if(list == null) return;
		for(OapFriendGroup group : list){
			group.setUid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
			List<OapUser> friendList = new ArrayList<OapUser>();
			ContactOapComFactory.getInstance().getOapFriendGroupcom().getFriendListMember(friendList,group.getFgid(), -1, uid);
			ContactDaoFactory.getImpl(FriendRelationDao.class).deleteFriendRelationByGroup(group.getFgid());
			if(friendList != null){
				for(OapUser user : friendList){
					ContactDaoFactory.getImpl(OapUserDao.class).insertFriend(user);
					FriendRelation fr = new FriendRelation(user.getUid(), user.getFid(), group.getFgid(), user.getNote());
					ContactDaoFactory.getImpl(FriendRelationDao.class).insertFriendRelation(fr);
				}
			}
			group.setFriendList(friendList);
		}
	}
	
	/**
	 * 获取好友分组列表数据信息(仅从网络获取分组,不包含好友信息)
	 * @param uid
	 * @throws HttpException
	 */
	public List<OapFriendGroup> onlyLoadOapFriendGroups(long uid) throws HttpException{
		//获取分组列表
		List<OapFriendGroup> list = ContactOapComFactory.getInstance().getOapFriendGroupcom().getFriendList();
		

		//先清除全部分组再重新插入新数据
		ContactDaoFactory.getImpl(OapFriendGroupDao.class).deleteFriendGroups();
		
		// The delete above runs even when the fetch returned null; then no groups stay stored and
		// null is returned.
		if(list != null){
			for(OapFriendGroup oapFriendGroup : list){
				oapFriendGroup.setUid(uid);
				ContactDaoFactory.getImpl(OapFriendGroupDao.class).insertFriendGroup(oapFriendGroup);
			}
		}
		return list;
	}
	
}
