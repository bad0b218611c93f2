/*
 * Keeps the user's groups in memory as three OapGroups buckets: index 0 for normal groups, index 1
 * for department and class groups, and index 2 for discussions. initEmptyGroups creates the
 * buckets, and the init methods fill them from the DAOs and DepartGroupPro. The find and get
 * methods then read them in memory. Because initEmptyGroups always adds all three buckets and
 * clearGroupsList empties the list completely, a non-empty list is expected to hold all three. The
 * getters and finders index it directly on that basis.
 */
package com.nd.android.u.contact.business;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapGroups;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.dao.OapClassRelationDao;
import com.nd.android.u.contact.dao.OapGroupDao;
import com.nd.android.u.contact.dao.OapGroupRelationDao;
import com.nd.android.u.contact.dataStructure.OapClassRelation;
import com.nd.android.u.contact.db.ContactDaoFactory;

import java.util.ArrayList;
import java.util.List;

public class GroupVariable {
    private static GroupVariable instance = new GroupVariable();

    /**
     * Outer list of the three buckets; its index is the bucket position (0, 1, 2), not the group
     * type passed to OapGroups (0, 1, 3).
     */
    private List<OapGroups> oapGroupsList;

    /**
     * Builds the empty buckets at once; that reads string resources from ApplicationVariable's
     * application context, so the context must already be set when this class loads.
     */
    private GroupVariable(){
        initEmptyGroups();
    }

    /**
     * The instance is created eagerly, so the null branch only applies if the field is ever
     * cleared.
     */
    public static GroupVariable getInstance() {
        if (instance == null) {
            instance = new GroupVariable();
        }
        return instance;
    }

    /**
     * Linear search of bucket 1 (department and class groups) by gid; returns null when the list
     * is empty or no group matches.
     */
    public OapGroup findGroupByClassGid(long gid) {
        if (oapGroupsList != null && oapGroupsList.size() > 0) {
            OapGroups oapGroups = oapGroupsList.get(1);
            if (oapGroups != null) {
                List<OapGroup> oapGroupList = oapGroups.getOapGroupList();
                for (OapGroup g : oapGroupList) {
                    if (g.getGid() == gid) {
                        return g;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches the same bucket 1 by gid, in the same way as findGroupByClassGid.
     */
    public OapGroup findGroupByDeptid(long depgid) {
        if (oapGroupsList != null && oapGroupsList.size() > 0) {
            OapGroups oapGroups = oapGroupsList.get(1);
            if (oapGroups != null) {
                List<OapGroup> oapGroupList = oapGroups.getOapGroupList();
                for (OapGroup g : oapGroupList) {
                    if (g.getGid() == depgid) {
                        return g;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns member relations from the DB only when the gid belongs to a normal group (bucket 0);
     * otherwise null.
     */
    public List<OapGroupRelation> findGroupManageByGid(long gid) {
        if (oapGroupsList != null && oapGroupsList.size() > 0) {
            OapGroups oapGroups = oapGroupsList.get(0);
            if (oapGroups != null) {
                List<OapGroup> oapGroupList = oapGroups.getOapGroupList();
                for (OapGroup g : oapGroupList) {
                    if (g.getGid() == gid) {
                        //获得群组关系
                        return ContactDaoFactory.getImpl(OapGroupRelationDao.class).searchGroupRelations(gid, 1);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Checks normal groups first, then discussions; department and class groups are not searched,
     * unlike findAllGroupByGid.
     */
    public OapGroup findGroupByGid(long gid) {
        OapGroups oapGroups=null;
        OapGroup oapGroup = null;
        if (oapGroupsList != null && oapGroupsList.size() > 0) {
            oapGroups = oapGroupsList.get(0);//普通群列表
            oapGroup = findGroupByGid(gid, oapGroups);
            if (oapGroup == null) {
                oapGroups = oapGroupsList.get(2);//查找讨论组中
                oapGroup = findGroupByGid(gid, oapGroups);
            }
        }
        return oapGroup;
    }
    /**
     * Scans one bucket's list by gid; returns null when the bucket or its list is null.
     */
    private OapGroup findGroupByGid(long gid, OapGroups oapGroups) {
        if (oapGroups != null && oapGroupsList.size() > 0) {
            List<OapGroup> oapGroupList = oapGroups.getOapGroupList();
            if (oapGroupList != null) {
                for (OapGroup g : oapGroupList) {
                    if (g.getGid() == gid) {
                        return g;
                    }
                }
            }
        }
        return null;
    }
    /**
     * Does nothing when buckets already exist, so the callers below can call it first to be sure
     * indexes 0 to 2 are valid.
     */
    public void initEmptyGroups() {
        if (oapGroupsList != null && oapGroupsList.size() != 0) {
            return;
        }
        oapGroupsList = new ArrayList<OapGroups>();
        OapGroups oapGroups = new OapGroups(0, ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.my_group));//0:normal group
        oapGroupsList.add(oapGroups);

        oapGroups = new OapGroups(1, ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.departmeng_group));//1:depatmeng or class group
        oapGroupsList.add(oapGroups);

        // This bucket has type 3 but sits at index 2, which is why the discussion methods use
        // get(2).
        oapGroups = new OapGroups(3, ApplicationVariable.INSTANCE.applicationContext.getResources().getString(R.string.disscussion));//2:discussion group
        oapGroupsList.add(oapGroups);
    }
    /**
     * Loads groups of type 0 from the DB into bucket 0.
     */
    private void initNormalGroups() {
        initEmptyGroups();
        List<OapGroup> groupList = ContactDaoFactory.getImpl(OapGroupDao.class).searchGroups(0);
        oapGroupsList.get(0).initNormalGroup(groupList);
    }
    /**
     * Loads groups of type 3 from the DB into bucket 2.
     */
    private void initDiscussionGroup() {
        initEmptyGroups();
        List<OapGroup> groupList = ContactDaoFactory.getImpl(OapGroupDao.class).searchGroups(3);
        oapGroupsList.get(2).initDiscussionGroup(groupList);
    }
    /**
     * Fills bucket 1 with the department groups from DepartGroupPro, then, for the 5iup product
     * only, appends class groups.
     */
    public void initDepartGroups() {
        initEmptyGroups();
        // Without a logged-in user the buckets are still created, but nothing is loaded.
        if (ApplicationVariable.INSTANCE.getCurrentUser() == null) {
            return;
        }

        oapGroupsList.get(1).initDepartGroup(DepartGroupPro.getInstance().getDepartGroups());
        //班级群暂时只支持5iup
        if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_5IUP) {
            // Class relations are read for the current uid, and each class is filtered by the
            // user's type below.
            List<OapClassRelation> list = ContactDaoFactory.getImpl(OapClassRelationDao.class).searchClassRelation(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
            int type = ApplicationVariable.INSTANCE.getCurrentUser().getType();
            if (list != null) {
                for (OapClassRelation classRelation : list) {
                    int classid = classRelation.getClassid();
                    // Classes with no relation for this user's type are skipped, so no class
                    // groups are fetched for them.
                    if (ContactDaoFactory.getImpl(OapClassRelationDao.class).getCountClassRelationByType(classid, type) == 0) {
                        continue;
                    }

                    List<OapGroup> oapGroupList = DepartGroupPro.getInstance().getClassGroup(classid, type);
                    if (oapGroupList != null) {
                        if (oapGroupList.size() > 0) {
                            for (OapGroup oapGroup : oapGroupList) {
                                // Class groups are appended after the department groups in the
                                // same bucket.
                                oapGroupsList.get(1).getOapGroupList().add(oapGroup);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Loads all three buckets in turn: normal, then department and class, then discussions.
     */
    public void initAllGroups() {
        initNormalGroups();
        initDepartGroups();
        initDiscussionGroup();
    }
    public List<OapGroups> getOapGroupsList() {
        return oapGroupsList;
    }

    /**
     * Empties each bucket's list and then the outer list, so the next initEmptyGroups builds new
     * buckets.
     */
    public void clearGroupsList() {
        if (oapGroupsList != null && oapGroupsList.size() > 0) {
            if (oapGroupsList.get(0).getOapGroupList() != null) {
                oapGroupsList.get(0).getOapGroupList().clear();
            }
            if (oapGroupsList.get(1).getOapGroupList() != null) {
                oapGroupsList.get(1).getOapGroupList().clear();
            }
            if (oapGroupsList.get(2).getOapGroupList() != null) {
                oapGroupsList.get(2).getOapGroupList().clear();
            }
            oapGroupsList.clear();
        }

    }

    /**
     * Returns the live list of bucket 0, not a copy, so callers' changes affect the cache; null
     * when not initialised.
     */
    public List<OapGroup> getNormalGroupList() {
        if (oapGroupsList != null) {
            if (oapGroupsList.size() >= 1) {
                if (oapGroupsList.get(0).getOapGroupList() != null) {
                    return oapGroupsList.get(0).getOapGroupList();
                }
            }
        }
        return null;
    }
    /**
     * Same as initEmptyGroups: creates the buckets only if none exist.
     */
    public void toInitOapGroupsList() {
        initEmptyGroups();
    }
    public List<OapGroup> getDepartGroupList() {
        if (oapGroupsList != null) {
            if (oapGroupsList.size() >= 1) {
                if (oapGroupsList.get(1).getOapGroupList() != null) {
                    return oapGroupsList.get(1).getOapGroupList();
                }
            }
        }
        return null;
    }
    //得到讨论组群列表
    public List<OapGroup> getDiscussionGroupList() {
        // Returns the live list of bucket 2; the size check relies on a non-empty outer list
        // always holding all three buckets.
        if (oapGroupsList != null) {
            if (oapGroupsList.size() >= 1) {
                if (oapGroupsList.get(2).getOapGroupList() != null) {
                    return oapGroupsList.get(2).getOapGroupList();
                }
            }
        }
        return null;
    }

    /**
     * Returns the discussion bucket object itself rather than its list.
     */
    public OapGroups getDiscussionOapGroups() {
        if (oapGroupsList != null) {
            if (oapGroupsList.size() >= 1) {
                    return oapGroupsList.get(2);
            }
        }
        return null;
    }
    /**
     * Wraps every cached group as a ChatGroup keyed by its group key as text, in the order normal,
     * discussion, department; the result is empty when nothing is cached.
     */
    public ArrayList<ChatGroup> getAllGroupList() {
        ArrayList<ChatGroup> rList = new ArrayList<ChatGroup>();

        List<OapGroup> list = getNormalGroupList();
        if(list != null) {
            for (OapGroup group : list) {
                ChatGroup cg = new ChatGroup(group.getGroupKey() + "", ChatGroup.getNormalGroupType());
                rList.add(cg);
            }
        }
        list = getDiscussionGroupList();
        if(list != null) {
            for (OapGroup group : list) {
                ChatGroup cg = new ChatGroup(group.getGroupKey() + "", ChatGroup.getDiscussionGroupType());
                rList.add(cg);
            }
        }
        list = getDepartGroupList();
        if(list != null) {
            for (OapGroup group : list) {
                ChatGroup cg = new ChatGroup(group.getGroupKey() + "", ChatGroup.getDepartGroupType());
                rList.add(cg);
            }
            return rList;
        }
        return rList;
    }

    /**
     * True as soon as any of the three buckets holds at least one group.
     */
    public boolean isExitGroupList() {
        List<OapGroup> list = getNormalGroupList();
        if(list != null && list.size() > 0) {
            return true;
        }
        list = getDiscussionGroupList();
        if(list != null && list.size() > 0) {
            return true;
        }

        list = getDepartGroupList();
        if(list != null && list.size() > 0) {
            return true;
        }

        return false;
    }
    /**
     * Searches all three buckets: normal, then discussions, then department and class groups;
     * returns the first match or null.
     */
    public OapGroup findAllGroupByGid(long gid) {
        OapGroups oapGroups=null;
        OapGroup oapGroup = null;
        if (oapGroupsList != null && oapGroupsList.size() > 0) {
            oapGroups = oapGroupsList.get(0);//普通群列表
            oapGroup = findGroupByGid(gid, oapGroups);
            if (oapGroup == null) {
                oapGroups = oapGroupsList.get(2);//查找讨论组中
                oapGroup = findGroupByGid(gid, oapGroups);
            }
            if (oapGroup == null) {
                oapGroups = oapGroupsList.get(1);//查找班级群中
                oapGroup = findGroupByGid(gid, oapGroups);
            }
        }
        return oapGroup;
    }
}
