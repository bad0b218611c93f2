package com.nd.android.u.contact.dao;

import com.nd.android.u.contact.dataStructure.OapClassRelation;

import java.util.List;

/**
 * Class membership rows, keyed by class id, uid, type and role.
 */
public interface OapClassRelationDao {
	/**
	 * 增加班级关系。
	 * @param relation
	 */
	long insertClassRelation(OapClassRelation relation);
	
	long insertClassRelation(List<OapClassRelation> relation);
	
	/**
	 * 更新班级关系。
	 * @param relation
	 */
	void updateClassRelation(OapClassRelation relation);

	/**
	 * 删除班级关系。
	 * @param classId
	 * @return
	 */
	boolean deleteClassRelation(int classId);
	
	/**
	 * Deletes only the rows of one type within the class.
	 */
	boolean deleteClassRelation(int classId, int type);
	
	/**
	 * 删除所有班级关系。
	 * @return
	 */
	boolean deleteClassRelation();
	
	/**
	 * 根据班级ID获取班级关系
	 * @param classId
	 * @return
	 */
	List<OapClassRelation> searchClassRelation(int classId);
	
	/**
	 * Narrows the class lookup to one type.
	 */
	List<OapClassRelation> searchClassRelation(int classId, int type);
	
	/**
	 * Returns every relation, across all classes.
	 */
	List<OapClassRelation> searchClassRelation();
	
	/**
	 * 根据UID获取班级关系
	 * @param uid
	 * @return
	 */
	List<OapClassRelation> searchClassRelation(long uid);
	
	/**
	 * Finds a single relation for one user, class and type.
	 */
	OapClassRelation searchClassRelation(long uid, int classId, int type);
	
	/**
	 * 根据班级ID获取班级的人数
	 * @param classId
	 * @param type
	 * @return
	 */
	int getCountClassRelationByType(int classId, int type);
	
	/**
	 * Course name held on the relation of a user in a class.
	 */
	String getClassRelationCourseName(long uid, int classId);
	
	/**
	 * Existence needs all four key parts, so two roles for the same user, class and type are
	 * separate rows.
	 */
	boolean isExists(int classId, long uid, int type, int role);
}
