/*
 * Synchronises the organisation contact book for one user as a background task, choosing an
 * incremental update when a relation timestamp exists and no manual refresh was asked for, and a
 * full reload otherwise. A full reload fetches units, then the departments, users and unit
 * relations of the current user's unit, plus class data depending on the product. After any
 * change, department, unit and class member counts are recomputed recursively from the database.
 * Progress is shared through the SysParam status value (3 on creation, 2 on failure, 1 on success)
 * and SYNC_UNIT_SUCCESS/SYNC_UNIT_FAIL EventBus posts. Interruption checks sit between steps, and
 * a user switch also counts as interruption.
 */
package com.nd.android.u.contact.business.backgroundRable;

import android.util.Log;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.common.http.HttpException;
import com.nd.android.concurrent.ETaskTypeId;
import com.nd.android.concurrent.NdAbstractTask;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.DataUpdateManager;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.PhotoScreenCondition;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.contact.business.ContactGlobalVariable;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.business.GroupVariable;
import com.nd.android.u.contact.business.OapDepartManager;
import com.nd.android.u.contact.business.OapUserManager;
import com.nd.android.u.contact.business.SynOapClassPro;
import com.nd.android.u.contact.business.SynOapJMClassPro;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dao.OapDepartDao;
import com.nd.android.u.contact.dao.OapJMClassDao;
import com.nd.android.u.contact.dao.OapJMClassRelationDao;
import com.nd.android.u.contact.dao.OapUnitDao;
import com.nd.android.u.contact.dao.OapUnitRelationDao;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.dataStructure.OapJMClass;
import com.nd.android.u.contact.dataStructure.OapJMClassRelation;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.contact.db.NDDatabase;
import com.nd.android.u.utils.HeadImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import org.apache.http.HttpStatus;

/**
 * 获取组织通讯录的后台任务
 * 
 */
public class ObtainUnitRable extends NdAbstractTask
{
    public static final int TO_UPDATE_INCREMENTAL   = 100001;
    String                  TAG                     = getClass().getSimpleName();
    /**
     * When true, run always takes the full path, and fullUpdateOrg deletes stored departments and
     * users of the unit before inserting the fresh ones.
     */
    private boolean         mManuRefresh            = false;
    /**
     * Uid that the task was created for; checkCurrentUidInterrupted compares it with the current
     * user so that a sync started for one account stops once another account logs in.
     */
    private long            mUid                    = 0;
    /**
     * Set by loadOapUnit when an HttpException is caught, and read by fullUpdateUnit right after
     * that call, because loadOapUnit reports network failure through this flag rather than by
     * throwing.
     */
    private boolean         mLoadFailed             = false;

    private final byte      UPDATE_SUCCESS          = 0x00;
    /**
     * The int literal equals -1 and fits in a byte, so it is a valid byte constant that differs
     * from UPDATE_SUCCESS.
     */
    private final byte      UPDATE_FAIL             = 0xffffffff;

    /**
     * 构造函数
     * 
     * @param manuRefresh
     * @param uid
     */
    public ObtainUnitRable(boolean manuRefresh, long uid)
    {
        super();
        this.mManuRefresh = manuRefresh;
        this.mUid = uid;
        // Status 3 is set as soon as the task is built, before it runs; run later replaces it with
        // 1 or 2.
        SysParam.getInstance().setObtainUnitContact(3);
        setId(ETaskTypeId.SYNC_UNIT);
    }

    @Override
    public void run()
    {
        if (checkCurrentUidInterrupted())
        {
            return;
        }

        // 判断是全量还是增量
        boolean isChange = true;
        // A stored max update time of zero for the current unit, or a manual refresh, sends
        // control to the full update; otherwise only changes since that time are pulled.
        if (!mManuRefresh && ((ContactDaoFactory.getImpl(OapUnitRelationDao.class).getMaxUpdatetimeByUnit(ApplicationVariable.INSTANCE.getUnitid()))!=0))
        {
            try
            {
                isChange = incrementUpdateUnit();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                // The failure status and event are posted here because incrementUpdateUnit throws
                // instead of returning a fail code.
                Log.e("DYF",  "ObtainUnitRable synOapOrg interrupted");
                SysParam.getInstance().setObtainUnitContact(2);
                EventBus.getDefault().post("SYNC_UNIT_FAIL");
                return;
            }
        }
        // 执行组织通讯录全量更新
        else
        {
            // The update timestamp is reset to 0 first; on every failure path below run returns
            // before the save of the current time, so the stored value stays 0.
            DataUpdateManager.getInstance().save("unit_update", 0L);

            // 处理部门和成员信息
            int iRet = fullUpdateUnit();

            //初始化好友和好友查找,如果出现异常，不更新人数
            try
            {
                // Friend data is initialised even when fullUpdateUnit failed, and an HttpException
                // here is only printed, so it never changes the outcome of the sync.
                ContactGlobalVariable.getInstance().initFriendValue(true);
            }
            catch (HttpException e)
            {
                e.printStackTrace();
            }

            // Counts are only recomputed after a successful full load; isChange stays true on this
            // path, so success always leads to recalculation.
            if (iRet != UPDATE_SUCCESS)
            {
                SysParam.getInstance().setObtainUnitContact(2);
                EventBus.getDefault().post("SYNC_UNIT_FAIL");
                return;
            }
        }

        // 计算部门的用户数
        // 增量更新若无变化，则无需重新计算userCount，否则全量和增量都需重新计算userCount
        if (isChange)
        {
            try
            {
                // Department and unit counts come first, then class counts; both read what the
                // update just wrote to the database.
                processDepartCalculte();
                calculateStudentcount();
            }
            catch (InterruptedException e1)
            {
                e1.printStackTrace();
                // No event is posted here; the status was already set to 2 by the interruption
                // check that threw.
                return;
            }
        }

        // 清除用户缓存
        UserCacheManager.getInstance().clear();

        // A final interruption check makes sure a user switch during counting is reported as
        // failure rather than success.
        if (checkCurrentUidInterrupted())
        {
            SysParam.getInstance().setObtainUnitContact(2);
            EventBus.getDefault().post("SYNC_UNIT_FAIL");
        }
        else
        {
            // 更新时间戳
            DataUpdateManager.getInstance().save("unit_update", System.currentTimeMillis());
            // 记录通讯录数据库已初始化
            SharedPreferenceHelper.getInstance(ApplicationVariable.INSTANCE.applicationContext).saveBooleanKey(
                    ApplicationVariable.INSTANCE.getOapUid() + "-isContactDBInit", true);
            // 设置完成状态
            SysParam.getInstance().setObtainUnitContact(1);
            EventBus.getDefault().post("SYNC_UNIT_SUCCESS");

            if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null)
            {
                // Head image updates are only started when user info exists and the database is
                // open, and they use the session id as a string.
                if (NDDatabase.getInstance().getDb(false).isOpen())
                {
                	HeadImageLoader.increUpdateFace(NDDatabase.getInstance().getDb(true), ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId()+"");
                	HeadImageLoader.increUpdateShow(NDDatabase.getInstance().getDb(true), ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId()+"");
                }
            }
        }

    }

    /**
     * 初始化讨论组的内容
     */
    private void initDepartGroupAndSaveTime()
    {
        // 初始化群组
        GroupVariable.getInstance().initDepartGroups();
        // Runs after department counts are stored, so group setup sees the new department data.
        ContactCallOtherModel.ChatEntry.GroupLoginManagerLoginAllGroups();
        PhotoScreenCondition.getInstance().setUnitConditionChanage(true);

    }

    /**
     * 处理各单位及部门的用户数
     * 
     * @throws InterruptedException
     */
    private int processDepartCalculte() throws InterruptedException
    {
        // Sum of members over all units; for example a unit with 2 direct members and one
        // department holding 3 members plus a sub-department of 4 gives 9.
        int unitCount = 0;
        // Filled by calculateUsercount with every department visited, each carrying its computed
        // node user count, so one batch update can store them all.
        List<OapDepart> departList = new ArrayList<OapDepart>();

        // 计算部门的usercount
        List<OapUnit> OapUnitList = ContactDaoFactory.getImpl(OapUnitDao.class).searchUnit();
        for (OapUnit oapUnit : OapUnitList)
        {
            unitCount += calculateUsercount(departList, oapUnit);
        }

        // 若不存在任何成员
        if (unitCount == 0)
        {
            // With no members found, nothing is written and department groups are not rebuilt.
            return 0;
        }

        // 更新部门的人数
        ContactDaoFactory.getImpl(OapDepartDao.class).updateDepart(departList);
        // 更新单位的人数
        ContactDaoFactory.getImpl(OapUnitDao.class).updateUsercount(unitCount);
   
        // 可以中断循环
        if (checkCurrentUidInterrupted())
        {
            throw new InterruptedException("interrupted5");
        }

        // 同步完成后，重新初始化部门群组
        initDepartGroupAndSaveTime();

        return unitCount;
    }

    /**
     * 检测是否任务是否被停止
     * 
     * @return 是否被停止
     */
    private boolean checkCurrentUidInterrupted()
    {
        // isInterrupted reads the flag without clearing it, so later checks in the same run still
        // see the interruption.
        if (Thread.currentThread().isInterrupted() || ApplicationVariable.INSTANCE.getCurrentUser() == null
                || mUid != ApplicationVariable.INSTANCE.getCurrentUser().getUid())
        {
            // Every caller that gets true also gets status 2 from this side effect, even where it
            // posts no event itself.
            SysParam.getInstance().setObtainUnitContact(2);
            Log.e("DYF",  "ObtainUnitRable interrupted");
            return true;
        }
        return false;
    }

    /**
     * 获取通讯录：单位、部门、成员、班级
     * 
     */
    private List<OapUnit> loadOapUnit() throws InterruptedException
    {
        List<OapUnit> unitList = null;
        if (checkCurrentUidInterrupted())
        {
            throw new InterruptedException("interrupted");
        }

        // 获取通讯录框架、班级信息
        try
        {
            // 获取通讯录框架
            if (Configuration.PRODUCT != ProductTypeDef.Product.PRODUCT_91XY
                    || (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY && ApplicationVariable.INSTANCE.getIdentity() != ApplicationVariable.IDENTITY.STUDENT))
            {
                // Throws InterruptedException straight up; only HttpException is caught below.
                unitList = fullUpdateOrg();
            }

            // 获取班级信息：5iUP
            if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_5IUP)
            {
                SynOapClassPro.getInstance().loadOapClass();
            }

            // 获取班级信息：小魔怪
            if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY)
            {
                SynOapJMClassPro.getInstance().loadOapJMClass();
            }

            if (checkCurrentUidInterrupted())
            {
                throw new InterruptedException("interrupted");
            }

        }
        catch (HttpException e)
        {
            e.printStackTrace();
            // The failure is recorded in the flag instead of rethrown, and unitList may still be
            // null at this point.
            mLoadFailed = true;
        }
        return unitList;
    }

    /**
     * 获取组织架构
     * 
     * @throws InterruptedException
     */
    private List<OapUnit> fullUpdateOrg() throws HttpException, InterruptedException
    {
        // All units are fetched and stored, but departments, users and relations are only loaded
        // for the unit matching the current user's unit id.
        List<OapUnit> unitList = ContactOapComFactory.getInstance().getOapUnitCom().getUnitList(1, -1L);

        // 插入单位信息
        ContactDaoFactory.getImpl(OapUnitDao.class).insertUnits(unitList);

        if (unitList != null && unitList.size() != 0)
        {
            for (OapUnit oapUnit : unitList)
            {
                if (ApplicationVariable.INSTANCE.getCurrentUser() != null && oapUnit.getUnitid() == ApplicationVariable.INSTANCE.getCurrentUser().getUnitid())
                {
                    // 获取部门列表
                    List<OapDepart> departList = new ArrayList<OapDepart>();
                    ContactOapComFactory.getInstance().getOapDepartCom().getDepts(departList, oapUnit.getUnitid(),-1, 1, ApplicationVariable.INSTANCE.getCurrentUser().getUid(), 0);
                    // 可以中断循环
                    if (checkCurrentUidInterrupted())
                    {
                        Log.e("DYF", "loadOapUnit interrupted1");
                        throw new InterruptedException("interrupted1");
                    }
                    if(mManuRefresh){
                        // A manual refresh clears the unit's stored departments before inserting,
                        // so departments removed on the server do not stay behind.
                        ContactDaoFactory.getImpl(OapDepartDao.class).deleteDeparts(oapUnit.getUnitid());
                    }
                    // 插入部门信息
                    ContactDaoFactory.getImpl(OapDepartDao.class).insertDepart(departList);
                    oapUnit.setSubDepartList(departList);

                    // 根据单位ID获取用户列表
                    List<OapUser> userList = ContactOapComFactory.getInstance().getOapUnitCom().getUsersByUnitid(oapUnit.getUnitid(), oapUnit.getUid());

                    if(mManuRefresh){
                        ContactDaoFactory.getImpl(OapUserDao.class).deleteUser(oapUnit.getUnitid());
                    }
                    // 插入组织架构联系人
                    ContactDaoFactory.getImpl(OapUserDao.class).insertUser(userList);

                    // 可以中断循环
                    if (checkCurrentUidInterrupted())
                    {
                        Log.e("DYF", "loadOapUnit interrupted3");
                        throw new InterruptedException("interrupted3");
                    }

                    // 删除单位数据
                    ContactDaoFactory.getImpl(OapUserDao.class).deleteUnitRelation(oapUnit.getUnitid());
                    // 删除组织架构部门和联系人关系
                    ContactDaoFactory.getImpl(OapUnitRelationDao.class).deleteUnitRelation();

                    if (userList != null)
                    {
                        List<OapUnitRelation> list = new ArrayList<OapUnitRelation>();

                        // Relations are gathered from every user into one list so they can be
                        // inserted in a single call; users without relations are skipped.
                        for (OapUser oapUser : userList)
                        {
                            List<OapUnitRelation> listtmp = oapUser.getOapUnitRelations();
                            if (listtmp != null)
                            {
                                list.addAll(listtmp);
                            }
                        }
                        // 可以中断循环
                        if (checkCurrentUidInterrupted())
                        {
                            Log.e("DYF", "loadOapUnit interrupted4");
                            throw new InterruptedException("interrupted4");
                        }

                        // 插入组织架构部门和联系人关系
                        ContactDaoFactory.getImpl(OapUnitRelationDao.class).insertUnitRelation(list);
                    }

                    oapUnit.setSubUserList(userList);
                }
            }

            // 可以中断循环
            if (checkCurrentUidInterrupted())
            {
                Log.e("DYF", "loadOapUnit interrupted5");
                throw new InterruptedException("interrupted5");
            }
        }

        return unitList;
    }

    /**
     * 获取通讯录全量信息
     */
    private int fullUpdateUnit()
    {
        // Starts as failure, so interruption or any exception caught below returns UPDATE_FAIL.
        int iRet = UPDATE_FAIL;
        if(checkCurrentUidInterrupted())
        {
            iRet = UPDATE_FAIL;
            return iRet;
        }
        try
        {
            // Reset before loading so that a failure left over from an earlier call does not fail
            // this run.
            mLoadFailed = false;
            loadOapUnit();
            iRet = mLoadFailed ? UPDATE_FAIL : UPDATE_SUCCESS;
        }
        catch (InterruptedException e1)
        {
            e1.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return iRet;
    }

    /**
     * 同步增量信息
     * 
     */
    private boolean incrementUpdateUnit() throws InterruptedException
    {
        // Becomes true once any source reports a change and is never set back to false; run uses
        // it to decide whether counts are recomputed.
        boolean classOrgChange = false;

        // 可以中断循环
        if (checkCurrentUidInterrupted())
        {
            Log.e("DYF", "loadOapUnit interrupted synOapOrg");
            throw new InterruptedException("interrupted synOapOrg");
        }

        // 增量同步班级
        if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_5IUP)
        {
            SynOapClassPro.getInstance().loadOapClass();
            // For 5IUP the class load is always treated as a change, since no result is read from
            // it.
            classOrgChange = true;
        }

        // 增量同步班级
        if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY && (ApplicationVariable.INSTANCE.getIdentity() == ApplicationVariable.IDENTITY.STAFF || ApplicationVariable.INSTANCE.getIdentity() == ApplicationVariable.IDENTITY.STUDENT))
        {
            boolean bJMChanged = SynOapJMClassPro.getInstance().incrementUpdateJMClass();
            // 可以中断循环
            if (checkCurrentUidInterrupted())
            {
                throw new InterruptedException("interrupted");
            }
            else
            {
                if(classOrgChange == false)
                {
                    classOrgChange = bJMChanged;
                }
            }
        }

        // 小魔怪学生不处理增量更新
        if (Configuration.PRODUCT != ProductTypeDef.Product.PRODUCT_91XY || (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY && ApplicationVariable.INSTANCE.getIdentity() != ApplicationVariable.IDENTITY.STUDENT))
        {
            // 增量同步部门
            BindUser currentUser = ApplicationVariable.INSTANCE.getCurrentUser();
            if (currentUser != null && currentUser.getUnitid() > 0)
            {
                try
                {
                    boolean depChange = OapDepartManager.getInstance().synUpdateDepartByUnit(mUid, currentUser.getUnitid());
                    if(classOrgChange == false)
                    {
                        classOrgChange = depChange;
                    }
                }
                catch (HttpException e)
                {
                    // A 415 status from the server makes the code fall back to a full load and
                    // return true, so run recomputes the counts.
                    if(e.getStatusCode() == HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE)
                    {
                        Log.e("DYF", "增量同步部门失败，需要全量更新");
                        loadOapUnit();
                        return true;
                    }
                    // Other HTTP errors are only printed; the user sync below still runs.
                    e.printStackTrace();
                }
                catch (InterruptedException e2)
                {
                    Log.e("DYF", "loadOapUnit interrupted synOapOrg");
                    throw new InterruptedException("interrupted synOapOrg");
                }
                // 可以中断循环
                if (checkCurrentUidInterrupted())
                {
                    Log.e("DYF", "loadOapUnit interrupted synOapOrg1");
                    throw new InterruptedException("interrupted synOapOrg1");
                }

                try
                {
                    boolean userChange = synOapUser(currentUser.getUnitid(), mUid);
                    if(classOrgChange == false)
                    {
                        classOrgChange = userChange;
                    }
                }
                catch (HttpException e)
                {
                    if(e.getStatusCode() == HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE)
                    {
                        Log.e("DYF", "增量同步成员失败，需要全量更新");
                        loadOapUnit();
                        return true;
                    }
                    e.printStackTrace();
                }
                catch (InterruptedException e2)
                {
                    Log.e("DYF", "loadOapUnit interrupted synOapOrg2");
                    throw new InterruptedException("interrupted synOapOrg2");
                }
                // 可以中断循环
                if (checkCurrentUidInterrupted())
                {
                    Log.e("DYF", "loadOapUnit interrupted synOapOrg3");
                    throw new InterruptedException("interrupted synOapOrg3");
                }
            }
        }
        // 更新时间戳
        DataUpdateManager.getInstance().save("unit_update", System.currentTimeMillis());

        return classOrgChange;
    }

    /**
     * 同步本单位用户数
     * 
     * @param unitid
     *            单位ID
     * @return 是否拉取新的数据
     * @throws HttpException
     * @throws InterruptedException
     */
    private boolean synOapUser(int unitid, long uid) throws HttpException, InterruptedException
    {
        try
        {
            // The newest stored relation update time for the unit is the version from which
            // additions and deletions are requested.
            long version = ContactDaoFactory.getImpl(OapUnitRelationDao.class).getMaxUpdatetimeByUnit(unitid);
            boolean userChange= OapUserManager.getInstance().synUpdateUser(version, unitid, -1, uid);
            // Both calls always run because each result is kept in its own variable; the method
            // reports a change if either one did.
            boolean userDelChange= OapUserManager.getInstance().synUpdateUserDel(version, unitid, -1, uid);
            return userChange || userDelChange;
        }
        catch (HttpException e)
        {
            throw e;
        }
    }

    /**
     * 计算用户数
     * 
     * @param object
     *            单位或部门
     * @return
     */
    private int calculateUsercount(List<OapDepart> departList, Object object)
    {
        // Counts members of a unit or department including all nested departments; any other
        // object type yields 0.
        int userCount = 0;
        if (object instanceof OapUnit)
        {
            // For a unit, parent id 0 selects its top-level departments, and members tied to
            // department 0 are the ones placed directly under the unit.
            List<OapDepart> list = OapDepartManager.getInstance().searchDeparts(((OapUnit) object).getUnitid(), 0);
            if (list != null && list.size() > 0)
            {
                for (OapDepart oapDepart : list)
                {
                    departList.add(oapDepart);
                    userCount += calculateUsercount(departList, oapDepart);
                }
            }

            List<OapUnitRelation> userList = ContactDaoFactory.getImpl(OapUnitRelationDao.class).searchUnitRelation(((OapUnit) object).getUnitid(), 0);
            if (userList != null)
            {
                userCount += userList.size();
            }
        }
        else if (object instanceof OapDepart)
        {
            List<OapUnitRelation> userList = ContactDaoFactory.getImpl(OapUnitRelationDao.class).searchUnitRelation(((OapDepart) object).getUnitid(), ((OapDepart) object).getDeptid());
            if (userList != null)
            {
                userCount += userList.size();
            }
            // 根据部门id查找部门列表
            List<OapDepart> list = OapDepartManager.getInstance().searchDeparts(((OapDepart) object).getUnitid(), ((OapDepart) object).getDeptid());
            if (list != null)
            {
                int count = list.size();
                for (int i = 0; i < count; i++)
                {
                    departList.add(list.get(i));
                    userCount += calculateUsercount(departList, list.get(i));
                }
            }
            // 记录部门人数
            ((OapDepart) object).setNodeUsercount(userCount);
        }
        return userCount;
    }

    /**
     * 班级算宝宝数
     */
    private int calculateStudentcount()
    {
        int studentCount = 0;
        List<OapJMClass> classList = ContactDaoFactory.getImpl(OapJMClassDao.class).searchOapClasss();
        if (classList != null && classList.size() > 0)
        {
            for (OapJMClass oppClass : classList)
            {
                // Each class's member count is the number of relation rows for its class id,
                // written back to the class record and summed into the total.
                List<OapJMClassRelation> ojcrList = ContactDaoFactory.getImpl(OapJMClassRelationDao.class).searchClassRelation(oppClass.getClassid());
                oppClass.setUsercount(ojcrList.size());
                ContactDaoFactory.getImpl(OapJMClassDao.class).updateOapClass(oppClass);
                studentCount += ojcrList.size();
            }
        }
        return studentCount;
    }

}
