/*
 * Loads the user's friend groups and friend members from the service through
 * OapFriendGroupSupportCom and turns them into OapFriendGroup and OapUser objects.
 * getFriendListMember fills a caller-supplied list page by page. getAllFriendListMember first
 * fetches the group list through the factory's OapFriendGroupCom instance, then pages through all
 * friends 50 at a time. It sorts them into groups by "tagid", deletes each group's stored
 * relations and writes user rows through the DAOs, and inserts the collected FriendRelation rows
 * at the end. For the 91XY product, friends not already stored are loaded through UserCacheManager
 * instead of being inserted.
 */
package com.nd.android.u.contact.com;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.common.http.HttpException;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.com.base.OapFriendGroupSupportCom;
import com.nd.android.u.contact.dao.FriendRelationDao;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.dataStructure.FriendRelation;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.utils.JSONObjecthelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapFriendGroupCom extends OapFriendGroupSupportCom{

	private static final String TAG = null;
	
	/**
	 * 获取好友列表(不带好友)
	 * 
	 * @return 返回好友列表
	 * @throws HttpException 
	 */
	public final List<OapFriendGroup> getFriendList() throws HttpException {
		// Stays null when the reply or its "data" array is missing; elements that cannot be read
		// are skipped.
		List<OapFriendGroup> friendgrouplist = null; 
		JSONObject json = super.getSupportFriendList();
		if(json != null){
			JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "data");
			if(jsonarray != null){
				friendgrouplist = new ArrayList<OapFriendGroup>();
				for(int index=0; index<jsonarray.length(); ++index){					
					JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray, index);	
					if(jsontemp != null){
						OapFriendGroup friendGroup = new OapFriendGroup(jsontemp);
						friendgrouplist.add(friendGroup);		
					}					
				}			
			}				
		}	
		return friendgrouplist;		
	}	
	
	/**
	 * 获取好友Model下的好友名单
	 * @param friendList 存放好友的列表
	 * @param tagid (为标签ID，-1标示所有好友标签，0表示未分组好友)
	 * @param updatetime (增量时间)(为获取更新时间大于updateTime的好友。为0则获取所有好友名单)
	 * @param uid 当前用户ID
	 */
	public final void getFriendListMember(List<OapUser> friendList,  int tagid, int updatetime,long uid ) throws HttpException{
		
		JSONObject json;
		JSONObject jsonTemp;
		JSONArray jaTemp;
		int index=0;
		int total = 1;
		// lastIndex also stops the loop when a page has an empty "friends" array, because index
		// then stays where it was; with total 120 and pages of 50 the offsets are 0, 50 and 100,
		// and the loop stops at 150.
		int lastIndex = -1;
		
		// The paging offset moves by the number of friends received. If a page comes back null or
		// without "friends", index never moves and the loop stops.
		while(index < total && index != lastIndex){	
				lastIndex = index;
				json = super.getSupportFriendListMember(tagid,index,-1, updatetime);
				if(json != null){
					total = JSONObjecthelper.getInt(json, "total");	
					JSONObject tagsJson = JSONObjecthelper.getJSONObject(json, "tags");
					if(tagsJson != null){
						jaTemp = JSONObjecthelper.getJSONArray(tagsJson, "friends");
						if(jaTemp != null){
							for(int i=0; i<jaTemp.length(); ++i){
								jsonTemp = JSONObjecthelper.getJSONObject(jaTemp, i);	
								if(jsonTemp != null){	
									OapUser friend = new OapUser();
									friend.initValueByFriend(jsonTemp);
									friend.setUid(uid);
									friendList.add(friend);	
								}	
							}
							index = index + jaTemp.length();
				
						}
					}

				}
	
		}		
	}
	
	/**
	 * 获取所有好友分组及其好友名单
	 * @param updatetime (增量时间)(为获取更新时间大于updateTime的好友。为0则获取所有好友名单)
	 * @param uid 当前用户ID
	 * @return 好友分组列表，获取分组失败时为null
	 */
	public final List<OapFriendGroup> getAllFriendListMember(int updatetime,long uid ) throws HttpException{
		
		// A null group list returns null before any member request or database change.
		List<OapFriendGroup> friendGroupList = ContactOapComFactory.getInstance().getOapFriendGroupcom().getFriendList();
		if(friendGroupList == null){
			return null;
		}
		
		JSONObject json;
		JSONObject jsonTemp;
		JSONArray jaTemp;
		int index=0;
		int total = 1;
		int lastIndex = -1;
		List<FriendRelation> frList = new ArrayList<FriendRelation>();
		List<List<OapUser>> groupFriends = new ArrayList<List<OapUser>>();
		System.currentTimeMillis();
		while(index < total && index != lastIndex){	
				lastIndex = index;
				json = super.getSupportFriendListMember(-1,index,50, updatetime);
				if(json != null){
					total = JSONObjecthelper.getInt(json, "total");	
					JSONObject tagsJson = JSONObjecthelper.getJSONObject(json, "tags");
					if(tagsJson != null){
						jaTemp = JSONObjecthelper.getJSONArray(tagsJson, "friends");
						if(jaTemp != null){
							// Runs again for every page. The old relations of each group are
							// deleted, and each group's friend list keeps growing across pages.
							// frList gathers relations from every page.
							int groupIndex = 0;
							for(OapFriendGroup friendGroup : friendGroupList){
								// The group's uid comes from the application's current user, not
								// from the uid argument.
								friendGroup.setUid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
								if(groupFriends.size() <= groupIndex){
									groupFriends.add(new ArrayList<OapUser>());
								}
								List<OapUser> friendList = groupFriends.get(groupIndex++);
								int fgid = friendGroup.getFgid();	
								// Every group's relations are deleted before any relation is
								// inserted, because the inserts only happen after paging finishes.
								ContactDaoFactory.getImpl(FriendRelationDao.class).deleteFriendRelationByGroup(fgid);
								
								StringBuilder userIdsSb=null;//90UU用戶ID拼接字符串
								if(Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY){
									userIdsSb=new StringBuilder();
								}
								
								for(int i=0; i<jaTemp.length(); ++i){
									jsonTemp = JSONObjecthelper.getJSONObject(jaTemp, i);	
									if(jsonTemp != null){	
										int gid = jsonTemp.optInt("tagid");//oap好友分组ID
										// A friend is kept in each group whose fgid equals its
										// "tagid"; a friend that matches no group is dropped.
										if(fgid == gid){
											OapUser friend = new OapUser();
											friend.initValueByFriend(jsonTemp);
											friend.setUid(uid);
											friendList.add(friend);	
											if(Configuration.PRODUCT==ProductTypeDef.Product.PRODUCT_91XY){
												boolean exists=ContactDaoFactory.getImpl(OapUserDao.class).isExists(friend.getFid());
												if(!exists){
													// Collects ids with a trailing comma, e.g. "12,34,".
													userIdsSb.append(friend.getFid()+",");//获取所有应该拉取资料的用户ID;
												}
											}else{
												ContactDaoFactory.getImpl(OapUserDao.class).insertFriend(friend);
											}
											FriendRelation fr=new FriendRelation(friend.getUid(), friend.getFid(), fgid,friend.getNote());
											frList.add(fr);
										}
									}	
								}
								if(Configuration.PRODUCT==ProductTypeDef.Product.PRODUCT_91XY){
									// The last comma is cut off before splitting, so "12,34,"
									// yields "12" and "34", and each id is then fetched once
									// through safeGet.
									if(userIdsSb.length()>1){
										String[] userIds=userIdsSb.substring(0,userIdsSb.length()-1).split(",");
										for(String userId:userIds){
											UserCacheManager.getInstance().safeGet(Long.valueOf(userId));//拉取用户资料
										}
									}
								}
								
								// The same list object is set on every page, so the group ends up
								// holding the friends from all pages.
								friendGroup.setFriendList(friendList);
								
							}							
							// The offset moves by the number of friends on this page, not by the
							// requested page size.
							index = index + jaTemp.length();
				
						}
					}

				}
	
		}
		
		//插入好友关系
		System.currentTimeMillis();
		// Relations from all pages are written only here, after all the per-group deletes above.
		for(FriendRelation fr:frList){
			ContactDaoFactory.getImpl(FriendRelationDao.class).insertFriendRelation(fr);
		}
		return friendGroupList;
	}

	/**
	 * Returns -1 when the reply is null; otherwise it returns the server's "tagid".
	 */
	public final int addFriendGroupreturncode(String tagtitle) throws JSONException, HttpException {
		int tagid = -1;
		JSONObject json = super.addFriendGroupreturn(tagtitle);
		
		if(json != null){
			tagid = JSONObjecthelper.getInt(json, "tagid");
			
		}
		
		return tagid;

	}
	
}
