/*
 * Declares storage calls for user records: inserts and updates of users and friends, and deletes
 * by uid or unit id. It also has single lookups, keyword search with paging and size counts, and
 * id lists filtered by class, department, unit or gender.
 */
package com.nd.android.u.contact.dao;

import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.OapUserSimple;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.contact.dataStructure.OapJMClassRelation;

import java.util.ArrayList;
import java.util.List;

public interface OapUserDao {
    long insertUser(OapUser user);
    long insertFriend(OapUser user);
    int insertUser(List<OapUser> users);
    /**
     * Takes an int uid, while findOapUser and isExists take a long, so a long uid must be cast
     * down before this call.
     */
    boolean deleteUser(int uid);
    void deleteUnitRelation(int unitid);
    void deleteUser(List<Integer> uids);
    void updateUser(OapUser user);
    void updateFriend(OapUser user);
    OapUser findOapUser(long uid);
    long getUidByName(String uname);
    
    /**
     * Paged by a start and an end position. getSearchContracByKeySize takes the same keyword and
     * returns an int size.
     */
    List<SearchContract> searchContracByKey(int start, int end,
            String keyword);
    List<SearchContract> searchFilterContracByKey(int start, int end,
            String keyword,ArrayList<Long> uids);
    
    int getsearchContractSize();
    int getSearchContracByKeySize(String keyword);
    /**
     * 根据用户名搜索
     * @param ownerUid
     * @param type
     * @param key
     * @return
     */
    List<OapUser> searchUserByKeyExceptSelf(long ownerUid, int type, String key);
    
    boolean isExists(long uid);
    
    
    ArrayList<Long> searchUserIdByKey(long ownerUid, int type, String key);
    ArrayList<OapUserSimple> searchUsersByClassid(long ownerUid, int classId);
    ArrayList<OapUserSimple> searchUsersByDeptid(long ownerUid, int deptid);
    ArrayList<Long> searchUserByDeptids(int unitId, String deptIds, int ownerUid);
    ArrayList<Long> searchUserByUnitid(int unitId, int ownerUid);

    void deleteUserByFid(List<OapJMClassRelation> oapJMClassRelations);
    ArrayList<String> getHundredUserNameByGender(int gender);
    
}
