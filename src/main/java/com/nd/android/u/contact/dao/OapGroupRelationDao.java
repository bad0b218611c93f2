package com.nd.android.u.contact.dao;

import com.nd.android.u.cloud.bean.OapGroupRelation;

import java.util.List;

/**
 * Group membership rows, keyed by gid and uid.
 */
public interface OapGroupRelationDao {


	/**
	 * 增加群组关系记录。
	 * @param relation
	 */
	long insertGroupRelation(OapGroupRelation relation);
	
	/**
	 * 更新群组关系。
	 * @param relation
	 */
	boolean updateGroupRelation(OapGroupRelation relation);

	/**
	 * 删除群组关系。
	 * @param gid
	 * @param uid
	 * @return
	 */
	boolean deleteGroupRelation(long gid, long uid);

	
	/**
	 * 删除所有用户的群组关系。
	 * @param gid
	 * @return
	 */
	boolean deleteGroupRelation(long gid);
	
	
	/**
	 * 删除所有好友的群组关系。
	 * @return
	 */
	boolean deleteGroupRelations();
	
	
	/**
	 * 获取群成员。
	 * @param gid
	 * @param status
	 * @return
	 */
	List<OapGroupRelation> searchGroupRelations(long gid, int status);
	
	
	/**
	 * True when a row exists for this gid and uid pair.
	 */
	boolean isExists(long gid, long uid);
}
