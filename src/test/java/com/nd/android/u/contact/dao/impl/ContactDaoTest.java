/*
 * Exercises the contact DAOs obtained through ContactDaoFactory.getImpl against the database of
 * user 1001. Setup puts the Robolectric application and that user into ApplicationVariable.
 * Teardown closes NDDatabase and clears the user, so each test reopens the database for its own
 * login. Small builders make the rows. Each test checks one rule of the stored data: user and unit
 * rows staying apart, a repeated insert updating its row, class members kept per type, and
 * departments keyed by unit as well as id.
 */
package com.nd.android.u.contact.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import android.app.Application;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.contact.dao.OapClassRelationDao;
import com.nd.android.u.contact.dao.OapDepartDao;
import com.nd.android.u.contact.dao.OapUnitDao;
import com.nd.android.u.contact.dao.UserInfoDao;
import com.nd.android.u.contact.dataStructure.OapClassRelation;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.contact.db.NDDatabase;
import com.nd.rj.common.login.entity.UserInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The DAOs that ContactDaoFactory loads by name, over the per-user contact database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactDaoTest {

    @Before
    public void login() {
        ApplicationVariable.INSTANCE.applicationContext = RuntimeEnvironment.getApplication();
        UserInfo userInfo = new UserInfo();
        userInfo.setOapUid(1001L);
        ApplicationVariable.INSTANCE.setCurrentUserInfo(userInfo);
    }

    @After
    public void logout() {
        NDDatabase.getInstance().close();
        ApplicationVariable.INSTANCE.setCurrentUserInfo(null);
    }

    /**
     * Builds a bound user named "u" plus its uid, so uid 1001 gives u1001, with the two update
     * times that findUpdateTime and findFriendUpdate read back.
     */
    private static BindUser user(long uid, long updatetime, long friendUpdatetime) {
        BindUser user = new BindUser();
        user.setUid(uid);
        user.setUsername("u" + uid);
        user.setUpdatetime(updatetime);
        user.setFriend_updatetime(friendUpdatetime);
        return user;
    }

    /**
     * Every unit is owned by uid 1001, the logged-in user; parentId 0 marks the top unit in these
     * tests.
     */
    private static OapUnit unit(int unitid, int level, int parentId, String name) {
        OapUnit unit = new OapUnit();
        unit.setUid(1001L);
        unit.setUnitid(unitid);
        unit.setLevel(level);
        unit.setParentId(parentId);
        unit.setShortname(name);
        return unit;
    }

    /** The bound user's row and the unit rows share uu_userInfoandunit without mixing. */
    @Test
    public void userRowAndUnitRowsStayApart() {
        UserInfoDao userDao = ContactDaoFactory.getImpl(UserInfoDao.class);
        OapUnitDao unitDao = ContactDaoFactory.getImpl(OapUnitDao.class);
        assertNotNull(userDao);
        assertNotNull(unitDao);

        userDao.insertUserInfo(user(1001L, 11L, 22L));
        // Unit 7 is the level-1 root and unit 8 its level-2 child, so the searches by level 1 and
        // by parent 7 each find one unit.
        unitDao.insertUnits(Arrays.asList(unit(7, 1, 0, "总部"), unit(8, 2, 7, "分部")));

        // Two, not three: the user row stored just above is not counted as a unit.
        assertEquals(2, unitDao.searchUnit().size());
        List<OapUnit> top = unitDao.searchUnitByLevel(1);
        assertEquals(1, top.size());
        assertEquals(7, top.get(0).getUnitid());
        assertEquals(8, unitDao.searchUnitByParentId(7).get(0).getUnitid());

        // Index 0 holds the user's updatetime and index 1 its friend_updatetime, here 11 and 22.
        long[] times = userDao.findUpdateTime();
        assertEquals(11L, times[0]);
        assertEquals(22L, times[1]);

        // Updating the user or deleting the units leaves the other kind of row alone.
        userDao.updateUserInfo(user(1001L, 33L, 44L));
        assertEquals("总部", unitDao.searchUnitByLevel(1).get(0).getShortname());
        unitDao.deleteUnits();
        // 44 is the updated row's friend update time, so the user row kept the update and survived
        // deleteUnits.
        assertEquals(44L, userDao.findFriendUpdate());
        assertEquals(0, unitDao.searchUnit().size());
    }

    /** Inserting a stored user or unit again updates its row instead of adding one. */
    @Test
    public void insertingAgainUpdates() {
        UserInfoDao userDao = ContactDaoFactory.getImpl(UserInfoDao.class);
        OapUnitDao unitDao = ContactDaoFactory.getImpl(OapUnitDao.class);

        // Same unitid 7 twice: the second insert replaces the short name and the count stays at 1.
        unitDao.insertUnit(unit(7, 1, 0, "旧名"));
        unitDao.insertUnit(unit(7, 1, 0, "新名"));
        assertEquals(1, unitDao.searchUnit().size());
        assertEquals("新名", unitDao.searchUnit().get(0).getShortname());

        userDao.insertUserInfo(user(1001L, 1L, 2L));
        userDao.insertUserInfo(user(1001L, 3L, 4L));
        // 3 is the second insert's updatetime, so the row was overwritten rather than duplicated.
        assertEquals(3L, userDao.findUserInfoUpdate());
        assertEquals("u1001", userDao.findUserInfo().getUsername());
    }

    private static OapClassRelation relation(int classid, long fid, int type) {
        OapClassRelation relation = new OapClassRelation();
        relation.setClassid(classid);
        relation.setFid(fid);
        relation.setType(type);
        return relation;
    }

    /** Class members are kept by class and type: a reload of one type leaves the others. */
    @Test
    public void classRelationsByType() {
        OapClassRelationDao dao = ContactDaoFactory.getImpl(OapClassRelationDao.class);
        assertNotNull(dao);
        // Class 5 gets fid 1 as type 1 and fids 2 and 3 as type 2, with fid 3 inserted twice;
        // class 6 gets fid 2 as type 2.
        dao.insertClassRelation(relation(5, 1L, 1));
        dao.insertClassRelation(relation(5, 2L, 2));
        dao.insertClassRelation(relation(5, 3L, 2));
        dao.insertClassRelation(relation(5, 3L, 2));
        dao.insertClassRelation(relation(6, 2L, 2));

        // 2, not 3: the repeated (5, 3, 2) row is stored once.
        assertEquals(2, dao.getCountClassRelationByType(5, 2));
        // With 2L the long overload is called. The two rows with fid 2, one in class 5 and one in
        // class 6, account for the count of 2.
        assertEquals(2, dao.searchClassRelation(2L).size());

        // Drops only class 5's type-2 rows; class 5's type-1 row and class 6's row are kept.
        dao.deleteClassRelation(5, 2);
        assertEquals(0, dao.getCountClassRelationByType(5, 2));
        // The one row left in class 5 is fid 1 of type 1, found both by class alone and by class
        // with type 1.
        assertEquals(1, dao.searchClassRelation(5).size());
        assertEquals(1, dao.searchClassRelation(5, 1).size());
    }

    private static OapDepart depart(int unitid, int deptid, String name) {
        OapDepart depart = new OapDepart();
        depart.setUnitid(unitid);
        depart.setDeptid(deptid);
        depart.setDeptname(name);
        return depart;
    }

    /** Two units may both have a department 11: storing one again changes that unit's only. */
    @Test
    public void aDepartmentStoredAgainChangesItsOwnUnitOnly() {
        OapDepartDao dao = ContactDaoFactory.getImpl(OapDepartDao.class);
        // Both units use department id 11, so a row is told apart by unit and department together.
        dao.insertDepart(depart(1001, 11, "校长室"));
        dao.insertDepart(depart(1002, 11, "教导处"));
        // Stores unit 1001's department 11 again under a new name; unit 1002's row keeps 教导处.
        dao.insertDepart(depart(1001, 11, "校长办"));

        assertEquals("校长办", dao.searchDeparts(1001).get(0).getDeptname());
        assertEquals("教导处", dao.searchDeparts(1002).get(0).getDeptname());
    }

    /** A unit's tree lists its own top departments, not another unit's. */
    @Test
    public void aUnitsTopDepartmentsAreItsOwn() {
        OapDepartDao dao = ContactDaoFactory.getImpl(OapDepartDao.class);
        dao.insertDepart(depart(1001, 11, "校长室"));
        dao.insertDepart(depart(1002, 21, "教导处"));

        // Asked for unit 1001 with 0. Both departments were built with no parent set, yet only
        // unit 1001's row comes back.
        List<OapDepart> top = dao.searchDepartlist(1001, 0);
        assertEquals(1, top.size());
        assertEquals("校长室", top.get(0).getDeptname());
    }
}
