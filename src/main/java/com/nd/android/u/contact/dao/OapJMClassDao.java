package com.nd.android.u.contact.dao;

import com.nd.android.u.contact.dataStructure.OapJMClass;

import java.util.List;

/**
 * Same methods as OapClassDao, but working on OapJMClass records.
 */
public interface OapJMClassDao {
    /**
     * 增加班级。
     * @param image
     */
    long insertOapClass(OapJMClass image);

    /**
     * Batch form of the single insert above; it returns nothing.
     */
    void insertOapClass(List<OapJMClass> image);

    /**
     * 更新班级。
     * @param image
     */
    void updateOapClass(OapJMClass image);

    /**
     * 删除班级。
     * @param classId
     * @return
     */
    boolean deleteOapClass(int classId);

    /**
     * 删除班级。
     * @return
     */
    boolean deleteOapClass();

    /**
     * 根据Id查找班级。
     * @param classId
     * @return
     */
    
    OapJMClass searchOapClasss(int classId);

    /**
     * 获取所有班级。
     * @return
     */
    List<OapJMClass> searchOapClasss();

    /**
     * 获取班级名字
     * @param classId
     * @return
     */
    String getClassName(long classId);

    /**
     * Checks whether a class with this id is stored.
     */
    boolean isExists(int classId);

}
