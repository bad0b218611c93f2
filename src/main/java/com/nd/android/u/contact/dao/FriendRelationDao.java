package com.nd.android.u.contact.dao;

import com.nd.android.u.cloud.bean.OapUserSimple;
import com.nd.android.u.contact.dataStructure.FriendRelation;

import java.util.ArrayList;
import java.util.List;

/**
 * Links each friend uid to a friend group.
 */
public interface FriendRelationDao {
	/**
	 * 添加好友分组关系。
	 * @param friendRelation
	 */
	long insertFriendRelation(FriendRelation friendRelation);
	
	/**
	 * 添加好友分组关系。
	 * @param groups
	 */
	long insertFriendRelation(List<FriendRelation> groups);
	
	/**
	 * 获取所有好友列表。
	 * @return
	 */
	ArrayList<OapUserSimple> getFriendList();
	
	/**
	 * 根据分组Id查找其下所有好友对象列表。
	 * @param groupId
	 * @return
	 */
	List<FriendRelation> searchFriendRelation(int groupId);
  /**
   * 查找所有
   * @return List<FriendRelation>
   */
  List<FriendRelation> searchFriendRelation();
	
	
	/**
	 * 根据性别查好友
	 * @param gender	1-男 0-女 -1全部
	 * @return
	 */
	ArrayList<Long> searchFriendRelationByGender(int gender);

	/**
	 * 更新好友分组关系。
	 * @param group
	 */
	void updateFriendRelation(FriendRelation group);

	/**
	 * 根据好友Id删除好友分组关系。
	 * @param uid
	 * @return
	 */
	boolean deleteFriendRelation(long uid);
	
	/**
	 * 根据分组Id删除好友分组关系。
	 * @param groupId
	 * @return
	 */
	boolean deleteFriendRelationByGroup(int groupId);

	/**
	 * 删除所有好友分组关系。
	 * @return
	 */
	boolean deleteFriendRelation();
	
	/**
	 * Lookup is by friend uid alone, whatever the group.
	 */
	boolean isExists(long uid);
}
