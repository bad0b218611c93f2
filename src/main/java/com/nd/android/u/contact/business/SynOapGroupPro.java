/*
 * Reloads the user's groups and discussions from the server into the group table, and fetches
 * single-group details and member lists. initGroupList replaces the groups cleared by
 * deleteGroups(0), then calls initDiscussions, which replaces those cleared by deleteGroups(3).
 * The member methods replace the current user's stored relations for one group or discussion id.
 * Info lookups return null on HttpException; the list and member calls pass it on.
 */
package com.nd.android.u.contact.business;

import android.util.Log;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.contact.dao.OapGroupDao;
import com.nd.android.u.contact.dao.OapGroupRelationDao;
import com.nd.android.u.contact.db.ContactDaoFactory;

import java.util.List;

public final class SynOapGroupPro {
	
	private static SynOapGroupPro instance = new SynOapGroupPro();
	
	public static SynOapGroupPro getInstance(){
		return instance;
	}
	private SynOapGroupPro(){
		
	}
	
	/**
	 * Category-0 groups are deleted only after a non-null list arrives. A fetch failure is
	 * rethrown, so discussions are not reloaded then. Each insert catches its own exception, so
	 * one failing group is logged by name and the rest are still stored.
	 */
	public void initGroupList(long uid) throws HttpException {
		List<OapGroup> list = null;
		try {
			list = ContactOapComFactory.getInstance().getOapGroupCom().getGroupList();
			if(list!=null) {
				ContactDaoFactory.getImpl(OapGroupDao.class).deleteGroups(0);
			}
		} catch (HttpException e) {
			e.printStackTrace();
			throw e;
		}
		if(list != null){
			for(OapGroup group : list){
				try {
					ContactDaoFactory.getImpl(OapGroupDao.class).insertGroup(group);					 
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("SynOapGroupPro", "initGroupList insert db error:"+group.getGroupName());
				}
			}
		}
		
		initDiscussions();
	}
	
	/**
	 * Synchronized, so two initDiscussions calls cannot interleave their delete and inserts. The
	 * delete is skipped when the fetch throws, but a null list still clears the category-3 groups.
	 */
	private synchronized void initDiscussions() {
		List<OapGroup> discussions = null;
		try {
			discussions = ContactOapComFactory.getInstance().getOapDiscussionCom().getDiscussionList();
			 
			
			ContactDaoFactory.getImpl(OapGroupDao.class).deleteGroups(3);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		
		if(discussions!=null) {
			for(OapGroup oapGroup : discussions){
				ContactDaoFactory.getImpl(OapGroupDao.class).insertGroup(oapGroup);
			}
		}
	}
	
	/**
	 * Stamps the group with the current user's uid. Returns null when the server gave none or the
	 * call threw; getDisscusionInfo works the same way.
	 */
	public OapGroup getGroupInfoByGid(long gid){
		OapGroup group = null;
		try {
			group = ContactOapComFactory.getInstance().getOapGroupCom().getGroupInfo(gid);
			if(group != null){
				group.setUid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}
		
		return group;
	}
	
	public OapGroup getDisscusionInfo(long discussionId){
		OapGroup group = null;
		try {
			group = ContactOapComFactory.getInstance().getOapDiscussionCom().getDiscussionInfo(discussionId);
			if(group != null ){
				group.setUid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}
		
		return group;
	}
	
	/**
	 * The fetch comes before the delete, so a thrown HttpException keeps the stored members, while
	 * a null list still clears them. Relations are removed by the current user's uid and the
	 * discussion id.
	 */
	public List<OapGroupRelation> getDiscussionMember(long discussionId) throws HttpException{
		List<OapGroupRelation> list = ContactOapComFactory.getInstance().getOapDiscussionCom().getDiscussionMemberList(discussionId);
		ContactDaoFactory.getImpl(OapGroupRelationDao.class).deleteGroupRelation(ApplicationVariable.INSTANCE.getCurrentUser().getUid(), discussionId);
		if(list != null){
			for(OapGroupRelation relation : list){
				ContactDaoFactory.getImpl(OapGroupRelationDao.class).insertGroupRelation(relation);
			}
		}
		return list;
	}
	
	public List<OapGroupRelation> getGroupMember(long groupId) throws HttpException{
		// Same as getDiscussionMember, except the group service also receives the current user's
		// uid.
		List<OapGroupRelation> list = ContactOapComFactory.getInstance().getOapGroupCom().getGroupMemberList(groupId, ApplicationVariable.INSTANCE.getCurrentUser().getUid());
		ContactDaoFactory.getImpl(OapGroupRelationDao.class).deleteGroupRelation(ApplicationVariable.INSTANCE.getCurrentUser().getUid(), groupId);
		if(list != null){
			for(OapGroupRelation relation : list){
				ContactDaoFactory.getImpl(OapGroupRelationDao.class).insertGroupRelation(relation);
			}
		}
		return list;
	}
	
}
