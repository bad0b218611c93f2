/*
 * Maintains the list of units and their departments and users. synUpdateUnit pages through unit
 * changes from the server starting at the stored maximum updatetime. Entries of type 1 are removed
 * from the caller's list and the database; the ids of all other entries are fetched again in one
 * batch and replace the matching list entries in place, keeping each entry's level. The remaining
 * methods read unit relations and walk the department tree recursively to query its users.
 */
package com.nd.android.u.contact.business;

import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.contact.dao.OapDepartDao;
import com.nd.android.u.contact.dao.OapUnitDao;
import com.nd.android.u.contact.dao.OapUnitRelationDao;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.utils.JSONObjecthelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联务单位 的管理类
 */
public final class OapUnitManager {

    private static final String TAG = "UnitManager";

    private static OapUnitManager instance = new OapUnitManager();

    /**
     * Looked up once in the constructor and exposed by getUnitDao; the other methods call
     * ContactDaoFactory.getImpl on each use instead.
     */
    private OapUnitDao unitDao = null;

    private OapUnitManager() {
        unitDao = ContactDaoFactory.getImpl(OapUnitDao.class);
    }

    public OapUnitDao getUnitDao() {
        return unitDao;
    }

    public static OapUnitManager getInstance() {
        return instance;
    }

    public void synUpdateUnit(List<OapUnit> unitList, final long uid) throws HttpException {
        int maxVerison = ContactDaoFactory.getImpl(OapUnitDao.class).getMaxUpdatetime();
        int offset = 0;
        // total starts at 1 so the first request always runs, then takes the server's "total".
        // Example: total 30 with pages of 20 and 10 moves offset 0, then 20, then 30, and the loop
        // stops.
        int total = 1;
        List<Integer> unitIdList = new ArrayList<Integer>();
        boolean isNetOK = true;
        // A null response also ends paging via isNetOK, but ids collected from earlier pages are
        // still fetched below.
        while (offset < total && isNetOK) {
            JSONObject json = ContactOapComFactory.getInstance().getOapUnitCom()
                    .getUnitLists(maxVerison, offset, -1);
            if (null != json) {
                total = JSONObjecthelper.getInt(json, "total");
                JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "units");
                if (null != jsonarray && jsonarray.length() > 0) {
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray, i);
                        if (null != jsontemp) {
                            int type = JSONObjecthelper.getInt(jsontemp, "type");
                            int id = JSONObjecthelper.getInt(jsontemp, "id");
                            // Type 1 entries are removed at once while paging; every other type is
                            // queued for the batch fetch.
                            if (type == 1) {
                                deleteUnit(unitList, id);
                            } else {
                                unitIdList.add(JSONObjecthelper.getInt(jsontemp, "id"));
                            }
                        }
                    }
                    // Offset advances by the number of entries received; if a page has no "units"
                    // array or it is empty, paging stops.
                    offset += jsonarray.length();
                } else {
                    isNetOK = false;
                }
            } else {
                isNetOK = false;
            }
        }

        // Ids are joined with commas and no trailing comma, e.g. [3, 7, 9] gives "3,7,9", and sent
        // in one getUnitInfos call.
        if (null != unitIdList && unitIdList.size() > 0) {
            int count = 0;
            StringBuffer unitidsbuf = new StringBuffer();
            for (Integer unitid : unitIdList) {
                if (count < unitIdList.size() - 1) {
                    unitidsbuf.append(unitid + ",");
                } else {
                    unitidsbuf.append(unitid);
                }
                count++;
            }
            List<OapUnit> updateList = ContactOapComFactory.getInstance().getOapUnitCom()
                    .getUnitInfos(unitidsbuf.toString());
            updateUnitList(unitList, updateList);
        }
    }

    /**
     * Removes only the first unit with this id, from both the list and the database; an id absent
     * from the list leaves the database untouched.
     */
    private static void deleteUnit(List<OapUnit> list, int unitid) {
        if (null != list) {
            Iterator<OapUnit> iterator = list.iterator();
            while (iterator.hasNext()) {
                OapUnit unit = iterator.next();
                if (unit.getUnitid() == unitid) {
                    // Removing through the list while iterating is followed by an immediate
                    // return, so the iterator is never advanced after the modification.
                    list.remove(unit);
                    ContactDaoFactory.getImpl(OapUnitDao.class).deleteUnit(unitid);
                    return;
                }
            }
        }
    }

    /**
     * Each fetched unit replaces the entry with the same unitid at the same index, taking over its
     * level. Fetched units with no match are neither added to the list nor stored, and a null list
     * on either side makes the call do nothing.
     */
    private static void updateUnitList(List<OapUnit> unitList, List<OapUnit> updateList) {
        if (null != unitList && null != updateList) {
            for (OapUnit updatedUnit : updateList) {
                for (int i = 0; i < unitList.size(); i++) {
                    OapUnit unittemp = unitList.get(i);
                    if (unittemp.getUnitid() == updatedUnit.getUnitid()) {
                        // Removing and re-adding at index i keeps the unit's position in the list.
                        unitList.remove(i);
                        updatedUnit.setLevel(unittemp.getLevel()); // 原先联务应用的层级结构保持不变
                        unitList.add(i, updatedUnit);
                        // Writes the fetched updatedUnit to the database.
                        ContactDaoFactory.getImpl(OapUnitDao.class).updateUnit(updatedUnit);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the fid of every relation row from searchUnitRelation() in row order; a null result
     * gives an empty list.
     */
    public ArrayList<Long> searchOapUserByUnitid(final long uid) {
        ArrayList<Long> userList = new ArrayList<Long>();
        ArrayList<OapUnitRelation> listTemp = (ArrayList<OapUnitRelation>) ContactDaoFactory.getImpl(OapUnitRelationDao.class)
                .searchUnitRelation();
        if (null != listTemp) {
            for (OapUnitRelation op : listTemp) {
                userList.add(op.getFid());
            }
        }
        return userList;
    }

    /**
     * Depth-first walk of departments under parentid. Each child is appended before its own
     * descendants, so parent 1 with children 2 (whose child is 4) and 3 yields [2, 4, 3]. Results
     * reach the caller only through a non-null list argument.
     */
    public void searchChildsDeptid(ArrayList<Integer> list, final long uid,
                                   final int unitid, final int parentid) {
        if (null == list) {
            list = new ArrayList<Integer>();
        }

        List<OapDepart> listTemp = ContactDaoFactory.getImpl(OapDepartDao.class)
                .searchDeparts(unitid, parentid);
        if (null != listTemp) {
            for (OapDepart depart : listTemp) {
                list.add(depart.getDeptid());
                searchChildsDeptid(list, uid, unitid, depart.getDeptid());
            }
        }
    }

    /**
     * Department ids become a comma-separated list, e.g. 5 with child 8 gives "5 , 8".
     * parentid is always first.
     */
    public ArrayList<Long> searchChildsDeptid(final long uid, final int unitid,
                                              final int parentid, final int gender) {
        ArrayList<Long> lisuser = null;
        ArrayList<Integer> list = new ArrayList<Integer>();
        // The starting department is added first, so its own users are searched along with those
        // of every descendant.
        list.add(parentid);
        searchChildsDeptid(list, uid, unitid, parentid);

        StringBuffer strBuf = new StringBuffer();
        boolean bool = true;
        for (int deptid : list) {
            if (bool) {
                strBuf.append(deptid);
                bool = false;
            } else {
                strBuf.append(" , " + deptid);
            }
        }

        // unitid, the joined department ids and gender are passed unchanged to the DAO query, and
        // its result is returned as is.
        lisuser = ContactDaoFactory.getImpl(OapUserDao.class)
                .searchUserByDeptids(unitid, strBuf.toString(), gender);
        return lisuser;
    }
}
