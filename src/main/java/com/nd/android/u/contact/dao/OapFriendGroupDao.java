package com.nd.android.u.contact.dao;

import com.nd.android.u.cloud.bean.OapFriendGroup;

import java.util.List;

/**
 * Friend groups keyed by an int group id.
 */
public interface OapFriendGroupDao {
	/**
	 * 添加好友分组。
	 * @param oapFriendGroup
	 */
	long insertFriendGroup(OapFriendGroup oapFriendGroup);
	
	/**
	 * 添加好友分组。
	 * @param groups
	 */
	long insertFriendGroups(List<OapFriendGroup> groups);
	
	/**
	 * 获取所有好友分组列表。
	 * @return
	 */
	List<OapFriendGroup> searchFriendGroups();

	/**
	 * 更新好友分组。
	 * @param group
	 */
	void updateFriendGroup(OapFriendGroup group);

	/**
	 * 根据分组Id删除好友分组。
	 * @param groupId
	 * @return
	 */
	boolean deleteFriendGroup(int groupId);

	/**
	 * 删除所有好友分组。
	 * @return
	 */
	boolean deleteFriendGroups();
	
	
	/**
	 * Checks whether a group with this id is stored.
	 */
	boolean isExists(int groupId);
}
