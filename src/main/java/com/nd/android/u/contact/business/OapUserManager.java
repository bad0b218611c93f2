/*
 * Synchronises a unit's users and their department memberships from the server into the local
 * database and user cache, and manages the black list. A non-zero maxdate makes the sync
 * incremental, paging 200 records at a time; zero makes synUpdateUser fetch every user of the unit
 * and rebuild the unit's relations. Both sync methods check for thread interruption after each
 * network call and throw InterruptedException. Black-list changes go to the server first and are
 * mirrored locally only when the server call succeeds; updateMyBlackListFromNet replaces the local
 * list with a full paged download.
 */
package com.nd.android.u.contact.business;

import android.util.Log;

import com.common.ApplicationVariable;
import com.common.commonInterface.contact.BlackListPerson;
import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.dao.OapBlackListDao;
import com.nd.android.u.contact.dao.OapUnitRelationDao;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.utils.JSONObjecthelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联务用户 的管理类
 */
public final class OapUserManager {

    private static final String TAG = "OapUserManager";

    private static OapUserManager instance = new OapUserManager();

    private OapUserManager() {
    }

    public static OapUserManager getInstance() {
        return instance;
    }

    /**
     * The result is true in incremental mode once any page reports total > 0, and always true in
     * full mode.
     */
    public boolean synUpdateUser(long maxdate, final int unitid, final int deptid, final long uid) throws HttpException, InterruptedException {
        int offset = 0;
        // Offset advances by count, not by the number received, so total 450 means requests at
        // offsets 0, 200 and 400.
        int count = 200;
        int total = 1;
        boolean isChange = false;
        if (0 != maxdate) {
            while (offset < total) {
                JSONObject json = ContactOapComFactory.getInstance().getOapUnitCom().getSupportUserUpdate(maxdate, -1, offset, count);
                // Thread.interrupted() clears the flag, so the thrown exception is the only
                // remaining signal of the interruption.
                if (Thread.interrupted()) {
                    Log.e("DYF", "loadOapUnit interrupted synUpdateUser");
                    throw (new InterruptedException("interrupted synUpdateUser"));
                }
                // A null page is skipped, not retried: offset still advances. With total still at
                // its initial 1, a null first response ends the loop after one request.
                if (null != json) {
                    total = JSONObjecthelper.getInt(json, "total");
                    if (total > 0 && !isChange) {
                        isChange = true;
                    }
                    JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "users");
                    if (null != jsonarray) {
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray, i);
                            OapUser user = new OapUser(jsontemp);
                            // unitid and uid are set on each parsed user before it is inserted.
                            user.setUnitid(unitid);
                            user.setUid(uid);
                            List<OapUnitRelation> list = user.getOapUnitRelations();
                            ContactDaoFactory.getImpl(OapUserDao.class).insertUser(user);
                            // The user's relations for this unit are deleted before the ones
                            // carried in the JSON are inserted, so dropped department memberships
                            // disappear.
                            ContactDaoFactory.getImpl(OapUnitRelationDao.class).deleteUnitRelation(user.getFid(), unitid);
                            if (null != list) {
                                for (OapUnitRelation our : list) {
                                    ContactDaoFactory.getImpl(OapUnitRelationDao.class).insertUnitRelation(our);
                                }
                            }
                            UserCacheManager.getInstance().putCache(user.getFid(), user);
                        }
                    } else {
                        // A page without a "users" array stops paging immediately.
                        break;
                    }
                }
                offset += count;
            }
        } else {
            // Full mode: users are inserted first, then all relations of the unit are deleted,
            // then each user's relations are re-inserted, with interruption checks between steps.
            List<OapUser> userList = ContactOapComFactory.getInstance().getOapUnitCom().getUsersByUnitid(unitid, uid);
            if (Thread.interrupted()) {
                Log.e("DYF", "loadOapUnit interrupted synUpdateUser");
                throw (new InterruptedException("interrupted synUpdateUser"));
            }
            ContactDaoFactory.getImpl(OapUserDao.class).insertUser(userList);

            if (Thread.interrupted()) {
                Log.e("DYF", "loadOapUnit interrupted synUpdateUser");
                throw (new InterruptedException("interrupted synUpdateUser"));
            }
            ContactDaoFactory.getImpl(OapUserDao.class).deleteUnitRelation(unitid);
            if (null != userList) {
                for (OapUser user : userList) {
                    if (Thread.interrupted()) {
                        Log.e("DYF", "loadOapUnit interrupted synUpdateUser");
                        throw (new InterruptedException("interrupted synUpdateUser"));
                    }
                    ContactDaoFactory.getImpl(OapUnitRelationDao.class).insertUnitRelation(user.getOapUnitRelations());
                }
            }
            isChange = true;
        }
        return isChange;
    }

    /**
     * Only incremental mode does anything. With maxdate 0 nothing is requested and false is
     * returned. Each entry deletes one relation, keyed by its "uid", this unit and its "dept_id";
     * user rows themselves are not deleted here.
     */
    public boolean synUpdateUserDel(long maxdate, final int unitid, final int deptid, final long uid) throws HttpException, InterruptedException {
        int offset = 0;
        int count = 200;
        int total = 1;
        boolean isChange = false;
        if (0 != maxdate) {
            while (offset < total) {
                JSONObject json = ContactOapComFactory.getInstance().getOapUnitCom().getSupportUserDel(maxdate, -1, offset, count);
                if (Thread.interrupted()) {
                    Log.e("DYF", "loadOapUnit interrupted synUpdateUserDel");
                    throw (new InterruptedException("interrupted synUpdateUserDel"));

                }
                if (null != json) {
                    total = JSONObjecthelper.getInt(json, "total");
                    if (total > 0 && !isChange) {
                        isChange = true;
                    }
                    JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "users");
                    if (null != jsonarray) {
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray, i);
                            int did = JSONObjecthelper.getInt(jsontemp, "dept_id");
                            long fid = JSONObjecthelper.getLong(jsontemp, "uid");
                            ContactDaoFactory.getImpl(OapUnitRelationDao.class).deleteUnitRelation(fid, unitid, did);
                        }
                    } else {
                        break;
                    }
                }
                offset += count;
            }

        }
        return isChange;
    }

    /**
     * 将uid对应的好友添加到黑名单
     */

    public boolean addToBlackList(long uid) {
        BlackListPerson tempPerson = new BlackListPerson();
        tempPerson.uid = uid;
        // The local black-list row is written only when the server reports success. It records the
        // current user's uid as myoapid, which allows per-account rows.
        boolean bret = ContactOapComFactory.getInstance().getOapBlackListCom().addToBlackList(uid);
        if (bret) {

            tempPerson.myoapid = ApplicationVariable.INSTANCE.getCurrentUser().getUid();
            ContactDaoFactory.getImpl(OapBlackListDao.class).setBlackListPerson(tempPerson);
        }
        return bret;
    }

    /**
     * 将uid对应的好友从黑名单移除
     */

    public boolean delFromBlackList(long uid) {

        BlackListPerson tempPerson = new BlackListPerson();
        tempPerson.uid = uid;
        // As with adding, the local row is deleted only after the server confirms removal.
        boolean bret = ContactOapComFactory.getInstance().getOapBlackListCom().delFromBlackList(uid);
        if (bret) {

            tempPerson.myoapid = ApplicationVariable.INSTANCE.getCurrentUser().getUid();
            ContactDaoFactory.getImpl(OapBlackListDao.class).deleteBlackListPerson(tempPerson);
        }
        return bret;
    }

    /**
     * 更新我的黑名单，从网络上获取
     */

    public void updateMyBlackListFromNet() {

        boolean bret = true;
        int startpos = 0;
        // Pages of 20 are requested while the previous page was full, with startpos set to the
        // number collected so far. For 45 entries this fetches 20, 20, then 5; for exactly 40 a
        // fourth request returns an empty page and ends the loop.
        int MAXCOUNT = 20;
        ArrayList<BlackListPerson> totallist = new ArrayList<BlackListPerson>();
        ArrayList<BlackListPerson> templist = new ArrayList<BlackListPerson>();
        do {
            templist.clear();
            int resultCounted = ContactOapComFactory.getInstance().getOapBlackListCom()
                    .getBlackList(ApplicationVariable.INSTANCE.getCurrentUser().getUid(),
                            startpos, MAXCOUNT, templist);
            if (resultCounted < 0) {
                // A negative count aborts the download and leaves the local black list untouched.
                bret = false;
                break;
            }
            totallist.addAll(templist);
            startpos = totallist.size();

        } while (templist.size() == MAXCOUNT);
        if (bret) {
            // The local list is cleared and rewritten with the full download, so it matches the
            // server's list.
            ContactDaoFactory.getImpl(OapBlackListDao.class).clearBlackList();
            ContactDaoFactory.getImpl(OapBlackListDao.class).setBlackList(totallist);
        }

    }
}
