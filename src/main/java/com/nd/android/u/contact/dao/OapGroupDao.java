package com.nd.android.u.contact.dao;

import com.nd.android.u.cloud.bean.OapGroup;

import java.util.List;

/**
 * Groups of type 1 are groups, 2 are discussion groups and 3 are classes, as the searchGroups
 * comment says.
 */
public interface OapGroupDao {
    /**
     * 增加或者更新群组。
     * @param group
     */
    long insertGroup(OapGroup group);

    /**
     * 更新群组。
     * @param group
     */
    void updateGroup(OapGroup group);

    /**
     * 删除群组。
     * @param gid
     * @return
     */
    boolean deleteGroup(long gid, int type);

    /**
     * 更新不可用群
     * @param gid
     * @param type
     * @return
     */
    boolean updatetUnavailGroup(long gid, int type);
    /**
     * 删除所有群组。
     * @return
     */
    boolean deleteGroups(int type);

    /**
     * 根据type:1群2讨论组3班级group表查找群组，排除不可用和过期无退出状态下的群组。
     * @param type
     * @return
     */
    List<OapGroup> searchGroups(int type);
    /**
     * Looks groups up by name instead of by type.
     */
    List<OapGroup> searchGroups(String gName);

    /**
     * 判断群组是否存在。
     * @param gid
     * @return
     */
    boolean isExists(long gid);
    
    /**
     * 找group表里面不可用，类型为临时群的群。
     * @param gid
     * @return
     */
    OapGroup findTempGroup(long gid);
    
    /**
     * 根据gid找群，不区分群类型也不区分是否退出群都能找到
     * @param gid
     * @return
     */
    OapGroup findGroupByGUid(long gid);
    /**
     * 根据gid找一个可用的群
     * @param gid
     * @return
     */
    OapGroup findAvailGroupByGUid(long gid);
}
