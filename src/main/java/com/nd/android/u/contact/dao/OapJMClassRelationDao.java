/*
 * Declares storage for OapJMClassRelation records: inserts of one or many, updates, deletes,
 * searches and a count. The searchClassRelation overloads are told apart only by parameter type:
 * an int argument picks the class-id lookup and a long argument picks the uid lookup. A caller
 * must therefore pass the matching primitive type to reach the intended query.
 */
package com.nd.android.u.contact.dao;

import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.dataStructure.OapJMClassRelation;

import java.util.List;

public interface OapJMClassRelationDao {
    /**
     * 增加班级关系。
     * @param relation
     */
    long insertClassRelation(OapJMClassRelation relation);

    long insertClassRelation(List<OapJMClassRelation> relation);

    /**
     * 更新班级关系。
     * @param relation
     */
    void updateClassRelation(OapJMClassRelation relation);

    /**
     * 删除班级关系。
     * @param classId
     * @return
     */
    boolean deleteClassRelation(int classId);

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
    List<OapJMClassRelation> searchClassRelation(int classId);

    List<OapJMClassRelation> searchClassRelation(int classId, int type);

    List<OapJMClassRelation> searchClassRelation();

    /**
     * 根据UID获取班级关系
     * @param uid
     * @return
     */
    List<OapJMClassRelation> searchClassRelation(long uid);



    /**
     * 根据班级ID获取班级的人数
     * @param classId
     * @return
     */
    int getCountClassRelationByType(int classId);

    boolean isExists(int classId, long uid, int type);
    /**
     * Deletes relations for a list of Integer ids. Unlike the other deletes here, it returns
     * nothing.
     */
    void deleteClassRelation(List<Integer> fids);
    boolean isExists(long uid);
    void updateClassRelation(OapUser user);
}
