package com.nd.android.u.contact.dao;

import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.OapUnitRelation;

import java.util.List;

/**
 * Unit membership rows, keyed by uid, unit id and dept id.
 */
public interface OapUnitRelationDao {
	
	/**
	 * 增加单位成员关系记录。
	 * @param relation
	 */
	long insertUnitRelation(OapUnitRelation relation);
	
	/**
	 * 增加单位成员关系记录。
	 * @param relations
	 */
	long insertUnitRelation(List<OapUnitRelation> relations);
	
	/**
	 * 逐条增加单位成员关系记录。
	 * @param relation
	 */
	void insertUnitRelationBySingle(List<OapUnitRelation> relation);
	
	
	/**
	 * 更新单位成员关系。
	 * @param relation
	 */
	boolean updateUnitRelation(OapUnitRelation relation);

	/**
	 * 删除所有单位成员关系。
	 * @return
	 */
	boolean deleteUnitRelation();
	
	/**
	 * 删除指定单位成员关系。
	 * @return
	 */
	boolean deleteUnitRelation(long uid);
	
	/**
	 * 删除指定单位成员关系。
	 * @return
	 */
	boolean deleteUnitRelation(long uid, int unitId);
	
	/**
	 * 删除指定关系的单位成员关系记录。
	 * @param uid
	 * @param unitId
	 * @param deptId
	 * @return
	 */
	boolean deleteUnitRelation(long uid, int unitId, int deptId);
	
	/**
	 * 删除指定关系的单位成员关系记录。
	 * @param unitId
	 * @param deptId
	 * @return
	 */
	boolean deleteUnitRelation(int unitId, int deptId);
	
	
	/**
	 * 指定用户的关系记录。
	 * @param uid
	 * @return
	 */
	OapUnitRelation searchUnitRelation(long uid);
	
	/**
	 * 获取所有关系记录。
	 * @return
	 */
	List<OapUnitRelation> searchUnitRelation();
	
	/**
	 * 获取指定单位所有关系记录。
	 * @param unitid
	 * @return
	 */
	List<OapUnitRelation> searchUnitRelation(int unitid);
	
	/**
	 * 获取指定关系的关系记录。
	 * @param unitid
	 * @param deptid
	 * @return
	 */
	List<OapUnitRelation> searchUnitRelation(int unitid, int deptid);
	
	/**
	 * 获取指定部门的关系记录。
	 * @param deptid
	 * @return
	 */
	List<OapUnitRelation> searchUnitRelationByDeptid(int deptid);
	
	/**
	 * 根据成员id查找是否存在该记录。
	 * @param uid
	 * @return
	 */
	boolean isExists(long uid);
	
	/**
	 * 判断成员关系是否存在。
	 * @param uid
	 * @param unitId
	 * @param deptId
	 * @return
	 */
	boolean isExists(long uid, int unitId, int deptId);
	
	/**
	 * Highest update time among the relations of one unit.
	 */
	int getMaxUpdatetimeByUnit(int unitId);
	
	/**
	 * Highest update time for one department within a unit.
	 */
	int getMaxUpdatetimeByDepart(int unitId, int deptId);
	/**
	 * 获取指定单位所有关系记录。
	 * @param unitid
	 * @return
	 */
	List<OapUnitRelation> searchUnitRelation(SQLiteDatabase db, int unitid);
}
