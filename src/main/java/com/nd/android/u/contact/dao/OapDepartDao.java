package com.nd.android.u.contact.dao;

import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.cloud.bean.OapDepart;

import java.util.List;

/**
 * Departments belong to a unit, and most lookups take the unit id together with the dept id.
 */
public interface OapDepartDao {
    /**
     * 增加部门记录。
     * @param image
     */
    long insertDepart(OapDepart image);

    /**
     * Returns an int, unlike the long returned by the single insert.
     */
    int insertDepart(List<OapDepart> listDept);

    /**
     * 更新部门记录。
     * @param depart
     */
    void updateDepart(OapDepart depart);

    /**
     * 删除部门记录。
     * @param unitId
     * @param deptId
     * @return
     */
    boolean deleteDepart(int unitId, int deptId);

    /**
     * 删除指定单位部门记录。
     * @return
     */
    boolean deleteDeparts(int unitId);

    /**
     * 删除所有部门记录。
     * @return
     */
    boolean deleteDeparts();

    /**
     * 获取所有部门记录。
     * @return
     */
    List<OapDepart> searchDeparts();

    /**
     * 获取指定单位的部门记录。
     * @param unitid
     * @return
     */
    List<OapDepart> searchDeparts(int unitid);
    
    /**
     * 获取指定部门的子部门记录。
     * @param unitId
     * @param parentId
     * @return
     */
    List<OapDepart> searchDeparts(int unitId, int parentId);
    
    /**
     * 根据部门id查找部门。
     * @param deptId
     * @return
     */
    OapDepart searchDepartByDeptid(int deptId);
    
    /**
     * 根据部门名称查找部门信息。
     * @param name
     * @return
     */
    List<OapDepart> searchDepartByName(String name);
    
    
    /**
     * 根据单位id查找子部门。
     * @param unitId
     * @return
     */
    List<OapDepart> searchSubDepartsByParentid(int unitId);
    
    /**
     * 判断部门记录是否存在。
     * @param unitId
     * @param deptId
     * @return
     */
    boolean isExists(int unitId, int deptId);
    
    /**
     * Checks existence by a long id, not by the unit and dept pair.
     */
    boolean isExists(long id);
    
    /**
     * Takes the same arguments as searchDeparts(int, int).
     */
    List<OapDepart> searchDepartlist(int unitId, int parentId);
    
    /**
     * Highest update time among the departments of one unit.
     */
    int getMaxUpdatetimeByUnit(int unitid);
    
    /**
     * Highest update time for a single department.
     */
    int getMaxUpdatetimeByDept(int deptid);
    
    /**
     * Batch form of updateDepart.
     */
    void updateDepart(List<OapDepart> listDept);


	/**
	 * 获取gid
	 * @return String
	 */
	String searchDepartGid();
    /**
     * 获取指定部门的部门记录。
     * @param db
     * @param unitId
     * @return
     */
    List<OapDepart> searchDeparts(SQLiteDatabase db,int unitId);

}
