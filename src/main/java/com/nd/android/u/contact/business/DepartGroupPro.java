/*
 * Builds department and class membership, and the groups tied to them, from local database tables
 * alone. Department members come from unit relations and sub-departments, class members from class
 * relations, and group entries from department and class gid fields. The collectors add to a list
 * supplied by the caller, recursing through sub-departments or parent departments. getDepartGroups
 * chains getDeptid and getDepartAndParentDepart to list the current user's department groups from
 * the top ancestor down.
 */
package com.nd.android.u.contact.business;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.contact.dao.OapClassDao;
import com.nd.android.u.contact.dao.OapClassRelationDao;
import com.nd.android.u.contact.dao.OapDepartDao;
import com.nd.android.u.contact.dao.OapUnitRelationDao;
import com.nd.android.u.contact.dataStructure.OapClass;
import com.nd.android.u.contact.dataStructure.OapClassRelation;
import com.nd.android.u.contact.db.ContactDaoFactory;

import java.util.ArrayList;
import java.util.List;

public class DepartGroupPro {
    private static DepartGroupPro instance = new DepartGroupPro();

    private DepartGroupPro() {
    }

    public static DepartGroupPro getInstance() {
        return instance;
    }

    /**
     * 根据单位关系id获取用户的部门id
     *
     * @param entryuid --用户账号
     * @param unitRelifd --单位关系id
     * @return
     */
    public int getDeptid(long entryuid, long unitRelifd) {
        // The relation is looked up by unitRelifd. Its deptid is returned only when the record's
        // fid equals that id; otherwise the result is -1.
        OapUnitRelationDao unitRelationDao = ContactDaoFactory.getImpl(OapUnitRelationDao.class);
        OapUnitRelation oapUnitRelation = unitRelationDao.searchUnitRelation(unitRelifd);
        if (oapUnitRelation != null && oapUnitRelation.getFid() == unitRelifd) {
            return oapUnitRelation.getDeptid();
        }
        return -1;
    }

    /**
     * 根据部门获取部门所有联系人
     *
     * @param deptid
     * @param oapGroupRelationList
     */
    public void getDepartGroupMember(int deptid, List<OapGroupRelation> oapGroupRelationList) {
        // A deptid of 0 ends the recursion. The department's own members are added first as type
        // 1, then each sub-department is walked depth-first. Duplicates are skipped through
        // OapGroupRelation's equals. A list created here when null stays local, so callers must
        // pass a non-null list to see results.
        if (deptid != 0) {
            OapUnitRelationDao unitRelationdao = ContactDaoFactory.getImpl(OapUnitRelationDao.class);
            List<OapUnitRelation> list = unitRelationdao.searchUnitRelationByDeptid(deptid);
            if (list != null) {
                for (OapUnitRelation oapUnitRelation : list) {
                    OapGroupRelation oapGroupRelation = new OapGroupRelation();
                    oapGroupRelation.setFid(oapUnitRelation.getFid());
                    oapGroupRelation.setType(1);

                    if (oapGroupRelationList == null) {
                        oapGroupRelationList = new ArrayList<OapGroupRelation>();
                    }
                    if (!oapGroupRelationList.contains(oapGroupRelation)) {
                        oapGroupRelationList.add(oapGroupRelation);
                    }
                }
            }

            OapDepartDao departDao = ContactDaoFactory.getImpl(OapDepartDao.class);

            List<OapDepart> oapDeparts = departDao.searchSubDepartsByParentid(deptid);
            if (oapDeparts != null) {
                for (OapDepart oapDepart : oapDeparts) {
                    getDepartGroupMember(oapDepart.getDeptid(), oapGroupRelationList);
                }
            }
        }
    }

    /**
     * 班级、群组联系人获取
     *
     * @param groupClassid
     * @param groupCategory
     * @param oapGroupRelationList
     */
    public void getClassGroupMember(int groupClassid, int groupCategory, List<OapGroupRelation> oapGroupRelationList) {
        OapClassRelationDao cDao = ContactDaoFactory.getImpl(OapClassRelationDao.class);

        // Kind 1 relations are recorded as type 3 with the class id for every category.
        List<OapClassRelation> list = cDao.searchClassRelation(groupClassid, 1);
        if (list != null) {
            for (OapClassRelation or : list) {
                OapGroupRelation oapGroupRelation = new OapGroupRelation();
                oapGroupRelation.setFid(or.getFid());
                oapGroupRelation.setClassid(groupClassid);
                oapGroupRelation.setType(3);
                if (oapGroupRelationList == null) {
                    oapGroupRelationList = new ArrayList<OapGroupRelation>();
                }

                if (!oapGroupRelationList.contains(oapGroupRelation)) {
                    oapGroupRelationList.add(oapGroupRelation);
                }
            }
        }
        // Category 5 adds kind 2 relations as type 2 with the class id. Category 6 adds kind 3
        // relations as type 2 without a class id. Any other category adds nothing more.
        switch (groupCategory) {
            case 5:
                list = cDao.searchClassRelation(groupClassid, 2);
                if (list != null) {
                    for (OapClassRelation or : list) {
                        OapGroupRelation oapGroupRelation = new OapGroupRelation();
                        oapGroupRelation.setFid(or.getFid());
                        oapGroupRelation.setClassid(groupClassid);
                        oapGroupRelation.setType(2);
                        if (oapGroupRelationList == null) {
                            oapGroupRelationList = new ArrayList<OapGroupRelation>();
                        }

                        if (!oapGroupRelationList.contains(oapGroupRelation)) {
                            oapGroupRelationList.add(oapGroupRelation);
                        }
                    }
                }

                break;
            case 6:
                list = cDao.searchClassRelation(groupClassid, 3);
                if (list != null) {
                    for (OapClassRelation or : list) {
                        OapGroupRelation oapGroupRelation = new OapGroupRelation();
                        oapGroupRelation.setFid(or.getFid());
                        oapGroupRelation.setType(2);
                        if (oapGroupRelationList == null) {
                            oapGroupRelationList = new ArrayList<OapGroupRelation>();
                        }
                        if (!oapGroupRelationList.contains(oapGroupRelation)) {
                            oapGroupRelationList.add(oapGroupRelation);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 部门查找对应群组以及父部门族群组
     *
     * @param oapDeparts
     * @param uid
     * @param groupParentDepaid
     */
    public void getDepartAndParentDepart(List<OapDepart> oapDeparts, long uid, int groupParentDepaid) {
        // Walks up the parent chain. Each department with allow_group 1 is inserted at index 0, so
        // the list runs from the top ancestor down. Example: 30 (parent 20, allowed), 20 (parent
        // 10, not allowed), 10 (parent 0, allowed) gives [10, 30]. The walk stops at parentid 0,
        // at a self-parent or at a missing record.
        if (oapDeparts == null) {
            oapDeparts = new ArrayList<OapDepart>();
        }

        OapDepartDao oapDepartDao = ContactDaoFactory.getImpl(OapDepartDao.class);
        OapDepart oapDepart = oapDepartDao.searchDepartByDeptid(groupParentDepaid);

        if (oapDepart != null && oapDepart.getDeptid() == groupParentDepaid) {
            if (oapDepart.getAllow_group() == 1) {
                oapDeparts.add(0, oapDepart);
            }
            if (oapDepart.getParentid() != 0 && oapDepart.getParentid() != groupParentDepaid) {
                getDepartAndParentDepart(oapDeparts, uid, oapDepart.getParentid());
            }
        }
    }

    /**
     * 部门群组展开查询
     *
     * @return
     */
    public List<OapGroup> getDepartGroups() {
        List<OapGroup> oapGroups = new ArrayList<OapGroup>();

        if (ApplicationVariable.INSTANCE.getCurrentUser() != null) {
            // The current uid serves as the relation id, so the relation row keyed by the user's
            // uid supplies the department.
            int deptid = getDeptid(ApplicationVariable.INSTANCE.getCurrentUser().getUid(), ApplicationVariable.INSTANCE.getCurrentUser().getUid());

            // Both -1 (no matching relation) and 0 give an empty list.
            if (deptid > 0) {
                List<OapDepart> oapDeparts = new ArrayList<OapDepart>();
                getDepartAndParentDepart(oapDeparts, ApplicationVariable.INSTANCE.getCurrentUser().getUid(), deptid);

                // Each department group becomes group type 1, category 4, keeping the top-down
                // order.
                for (OapDepart oapDepart : oapDeparts) {
                    OapGroup oapGroup = new OapGroup();
                    oapGroup.setOapDeptId(oapDepart.getDeptid());
                    oapGroup.setGid(oapDepart.getGid());
                    oapGroup.setGroupType(1);
                    oapGroup.setCategory(4);
                    oapGroups.add(oapGroup);
                }
            }
        }

        return oapGroups;
    }

    /**
     * 查询获取班级对应讨论组信息
     *
     * @param groupClassId
     * @param pageJ
     * @return
     */
    public List<OapGroup> getClassGroup(int groupClassId, int pageJ) {
        // pageJ 1 returns both class groups, 2 only the gid group, and 3 only the gid1 group. Any
        // other value, or ids that are not positive, gives nothing. A class record must exist for
        // groupClassId, because it is read without a null check.
        List<OapGroup> oapGroups = new ArrayList<OapGroup>();

        OapClassDao classDao = ContactDaoFactory.getImpl(OapClassDao.class);
        OapClass oapClass = classDao.searchOapClasss(groupClassId);

        OapGroup classGroup = null;
        if (pageJ == 1 || pageJ == 2) {
            if (oapClass.getGid() > 0) {
                classGroup = new OapGroup();
                classGroup.setClassid(groupClassId);
                classGroup.setGid(oapClass.getGid());
                classGroup.setGroupType(2);// 班级类型
                classGroup.setCategory(5);

                oapGroups.add(classGroup);
            }
        }
        if (pageJ == 1 || pageJ == 3) {
            if (oapClass.getGid1() > 0) {
                classGroup = new OapGroup();
                classGroup.setClassid(groupClassId);
                classGroup.setGid(oapClass.getGid1());
                classGroup.setGroupType(2);//班级类型
                classGroup.setCategory(6);

                oapGroups.add(classGroup);
            }
        }

        return oapGroups;
    }
}
