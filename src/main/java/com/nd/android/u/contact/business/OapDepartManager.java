/*
 * Manages departments stored through OapDepartDao and keeps them in sync with the server for each
 * unit. synUpdateDepartByUnit performs a full load when the unit has nothing stored. Otherwise it
 * applies updates and deletions made since the latest stored update time, and on HTTP 415 it
 * refetches everything. The name lookups resolve department ids to names, following parent ids
 * upward through the DAO. close drops the cached DAO, and getDepartDao and searchDeparts recreate
 * it on demand.
 */
package com.nd.android.u.contact.business;

import android.util.Log;

import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.contact.dao.OapDepartDao;
import com.nd.android.u.contact.dao.OapUnitRelationDao;
import com.nd.android.u.contact.db.ContactDaoFactory;

import java.util.ArrayList;
import java.util.List;
import org.apache.http.HttpStatus;

/**
 * 部门信息管理类
 */
public final class OapDepartManager {
    private static final String TAG = "DepartManager";
    /**
     * Cached DAO; it is set to null by close and recreated lazily by getDepartDao and
     * searchDeparts, while the other methods fetch the DAO from the factory on each call.
     */
    private OapDepartDao departDao = ContactDaoFactory.getImpl(OapDepartDao.class);
    private static OapDepartManager instance = new OapDepartManager();

    public static OapDepartManager getInstance() {
        return instance;
    }

    private OapDepartManager(){
    }

    /**保存部门集合
     * @param depart
     */
    public void saveToDB(OapDepart depart){
        // Depth-first: each department is inserted before its subdepartments, recursing down the
        // whole tree; null input does nothing.
        if(depart!=null){
            getDepartDao().insertDepart(depart);

            if (depart.getSubDepartList() != null) {
                for (OapDepart subDepart : depart.getSubDepartList()) {
                    saveToDB(subDepart);
                }
            }
        }
    }

    /**
     * Recreates the DAO if close has cleared it.
     */
    public OapDepartDao getDepartDao(){
        if (departDao == null) {
            departDao = ContactDaoFactory.getImpl(OapDepartDao.class);
        }
        return departDao;
    }

    /**
     * Lists the departments of a unit under the given parent id.
     */
    public List<OapDepart> searchDeparts(int unitid,int parentid){
        if(departDao == null){
            departDao = ContactDaoFactory.getImpl(OapDepartDao.class);
        }
        return departDao.searchDepartlist(unitid,parentid);
    }

    /**
     * Returns true if anything was inserted or deleted. Thread.interrupted clears the interrupt
     * flag as it tests it, and each check turns a pending interrupt into an InterruptedException
     * between network and DB steps.
     */
    public boolean synUpdateDepartByUnit(long uid, int unitid) throws HttpException, InterruptedException{
        boolean isChange = false;
        try {
            // A result of 0 means no departments are stored yet for this unit, which selects the
            // full load below.
            long maxUpdateTime = ContactDaoFactory.getImpl(OapDepartDao.class).getMaxUpdatetimeByUnit(unitid);

            //第一次初始化数据
            if (maxUpdateTime == 0) {
                // The full department list is collected into this list by getDepts, then inserted
                // in one call.
                ArrayList<OapDepart> departList = new ArrayList<OapDepart>();
                if (Thread.interrupted()) {
                    Log.e("DYF", "loadOapUnit interrupted synUpdateDepartByUnit");
                    throw new InterruptedException("interrupted synUpdateDepartByUnit");
                }
                ContactOapComFactory.getInstance().getOapDepartCom().getDepts(departList, unitid, -1, 1, uid, 0);
                if (Thread.interrupted()) {
                    Log.e("DYF", "loadOapUnit interrupted synUpdateDepartByUnit");
                    throw new InterruptedException("interrupted synUpdateDepartByUnit");
                }
                ContactDaoFactory.getImpl(OapDepartDao.class).insertDepart(departList);
                isChange = true;
            } else {
                //新增
                ArrayList<OapDepart> updateList = ContactOapComFactory.getInstance().getOapDepartCom().getDeptUpdate(maxUpdateTime, uid, unitid);
                // Incremental path: departments changed since maxUpdateTime are inserted.
                if (Thread.interrupted()) {
                    Log.e("DYF", "loadOapUnit interrupted synUpdateDepartByUnit");
                    throw new InterruptedException("interrupted synUpdateDepartByUnit");
                }
                if (updateList != null && updateList.size() > 0) {
                    isChange = true;
                    ContactDaoFactory.getImpl(OapDepartDao.class).insertDepart(updateList);
                    if (Thread.interrupted()) {
                        Log.e("DYF", "loadOapUnit interrupted synUpdateDepartByUnit");
                        throw new InterruptedException("interrupted synUpdateDepartByUnit");
                    }
                }
                //移除
                ArrayList<Integer> delList = ContactOapComFactory.getInstance().getOapDepartCom().getDeptDel(maxUpdateTime);
                // Deletions are asked for by time alone, while each delete below is scoped to this
                // unit.
                if (Thread.interrupted()) {
                    Log.e("DYF", "loadOapUnit interrupted synUpdateDepartByUnit");
                    throw new InterruptedException("interrupted synUpdateDepartByUnit");
                }
                if (delList != null && delList.size() > 0) {
                    isChange = true;
                    // For each removed department, its row and the user's unit relation to it are
                    // deleted.
                    for (int deptid : delList) {
                        ContactDaoFactory.getImpl(OapDepartDao.class).deleteDepart(unitid, deptid);
                        if (Thread.interrupted()) {
                            Log.e("DYF", "loadOapUnit interrupted synUpdateDepartByUnit");
                            throw new InterruptedException("interrupted synUpdateDepartByUnit");
                        }
                        ContactDaoFactory.getImpl(OapUnitRelationDao.class).deleteUnitRelation(uid, unitid, deptid);
                    }
                }
            }
        }
        catch (HttpException e) {
            // On 415 the unit is reloaded in full; the stored rows are deleted only after getDepts
            // returns, so a failure there leaves them in place. Other HTTP errors are rethrown.
            if(e.getStatusCode() == HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE) {
                // 状态码415时重新全量获取部门
                ArrayList<OapDepart> departList = new ArrayList<OapDepart>();
                ContactOapComFactory.getInstance().getOapDepartCom().getDepts(departList, unitid, -1, 1, uid, 0);
                ContactDaoFactory.getImpl(OapDepartDao.class).deleteDeparts(unitid);
                ContactDaoFactory.getImpl(OapDepartDao.class).insertDepart(departList);
                isChange = true;
            } else {
                e.printStackTrace();
                throw e;
            }
        }

        return isChange;
    }

    /**
     * Department id of the unit relation found for fid, or 0 when there is none.
     */
    public int getDeptid(long fid) {
        OapUnitRelation ur = ContactDaoFactory.getImpl(OapUnitRelationDao.class).searchUnitRelation(fid);
        if(ur != null) {
            return ur.getDeptid();
        }
        return 0;
    }

    /**
     * Returns "" for id 0 or for an unknown department.
     */
    public String getDepartNameByDeptId(int deptid) {
        String res = "";
        if(deptid == 0) {
            return res;
        }
        OapDepart od = ContactDaoFactory.getImpl(OapDepartDao.class).searchDepartByDeptid(deptid);
        if(od != null) {
            res = od.getDeptname();
        }
        return res;
    }
    
    /**
     * Name of the department's parent, or "" when the department is unknown or its id is 0.
     */
    public String getParentDepartNameByDeptid(int deptid) {
        String res = "";
        if(deptid == 0) {
            return res;
        }
        OapDepart od = ContactDaoFactory.getImpl(OapDepartDao.class).searchDepartByDeptid(deptid);
        if(od != null && od.getDeptid() != 0) {
            res = getDepartNameByDeptId(od.getParentid());
        }
        return res;
    }
    
    /**
     * 获取部门的上级部门名称
     */
    public String getSuperiorDepartNameByDeptid(int deptid) {
        // Traced: for department 30 with parent 20, whose parent is 10, the parent id 20 is passed
        // to getParentDepartNameByDeptid, which returns the name of 10.
        String res = "";
        if(deptid == 0) {
            return res;
        }
        OapDepart od = ContactDaoFactory.getImpl(OapDepartDao.class).searchDepartByDeptid(deptid);
        if(od != null && od.getDeptid() != 0) {
        	od = ContactDaoFactory.getImpl(OapDepartDao.class).searchDepartByDeptid(od.getDeptid());
        	if (od != null){
        		int deptSuperiorId = od.getParentid();
        		res = getParentDepartNameByDeptid(deptSuperiorId);
        	}
        	
        }
        return res;
    }

    /**
     * Only clears the cached DAO; the next getDepartDao or searchDeparts call creates a new one.
     */
    public void close() {
        if(departDao != null) {
            departDao = null;
        }
    }
}
