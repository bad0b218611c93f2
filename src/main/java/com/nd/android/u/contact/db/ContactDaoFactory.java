/*
 * Acts as a small locator for the contact DAOs: daoProperties maps each DAO interface to the fully
 * qualified name of its implementation, and getImpl loads and creates that class by reflection. A
 * second map gives the asset template database name for an app package, which ContactDBHelper
 * reads when its class loads.
 */
package com.nd.android.u.contact.db;

import com.nd.android.u.contact.dao.BirthdayRemindDao;
import com.nd.android.u.contact.dao.BirthdayRemindHistoryDao;
import com.nd.android.u.contact.dao.FriendRelationDao;
import com.nd.android.u.contact.dao.HeadImageDao;
import com.nd.android.u.contact.dao.MessageInfoDAO;
import com.nd.android.u.contact.dao.OapAppDao;
import com.nd.android.u.contact.dao.OapAppTypeDao;
import com.nd.android.u.contact.dao.OapAppUpdateTimeDao;
import com.nd.android.u.contact.dao.OapBlackListDao;
import com.nd.android.u.contact.dao.OapClassDao;
import com.nd.android.u.contact.dao.OapClassRelationDao;
import com.nd.android.u.contact.dao.OapDepartDao;
import com.nd.android.u.contact.dao.OapFriendGroupDao;
import com.nd.android.u.contact.dao.OapGroupDao;
import com.nd.android.u.contact.dao.OapGroupRelationDao;
import com.nd.android.u.contact.dao.OapJMClassDao;
import com.nd.android.u.contact.dao.OapJMClassRelationDao;
import com.nd.android.u.contact.dao.OapUnitDao;
import com.nd.android.u.contact.dao.OapUnitRelationDao;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.dao.PassportPhotoDao;
import com.nd.android.u.contact.dao.PhoneInfoDAO;
import com.nd.android.u.contact.dao.SmsQueryDetailDAO;
import com.nd.android.u.contact.dao.TagDao;
import com.nd.android.u.contact.dao.UserInfoDao;
import com.nd.android.u.contact.dao.VersionDao;
import com.nd.android.u.contact.dao.VisitorDao;

import java.util.HashMap;
import java.util.Map;

public class ContactDaoFactory {
    /**
     * Filled by an anonymous HashMap subclass initializer. OapUnitDao and UserInfoDao both map to
     * UserInfoAndOapUnitDaoImpl, yet each getImpl call creates its own object, so they never share
     * an instance. A DAO interface with no entry here makes getImpl return null.
     */
    private static Map<Class,String> daoProperties = new HashMap<Class, String>(){{
        put(BirthdayRemindDao.class, "com.nd.android.u.contact.dao.impl.BirthdayRemindDaoImpl");
        put(BirthdayRemindHistoryDao.class, "com.nd.android.u.contact.dao.impl.BirthdayRemindHistoryDaoImpl");
        put(FriendRelationDao.class, "com.nd.android.u.contact.dao.impl.FriendRelationDaoImpl");
        put(HeadImageDao.class, "com.nd.android.u.contact.dao.impl.HeadImageDaoImpl");
        put(MessageInfoDAO.class, "com.nd.android.u.contact.dao.impl.MessageInfoDAOImpl");
        put(OapAppDao.class, "com.nd.android.u.contact.dao.impl.OapAppDaoImpl");
        put(OapAppTypeDao.class, "com.nd.android.u.contact.dao.impl.OapAppTypeDaoImpl");
        put(OapAppUpdateTimeDao.class, "com.nd.android.u.contact.dao.impl.OapAppUpdateTimeDaoImpl");
        put(OapBlackListDao.class, "com.nd.android.u.contact.dao.impl.OapBlackListDaoImpl");
        put(OapClassDao.class, "com.nd.android.u.contact.dao.impl.OapClassDaoImpl");
        put(OapClassRelationDao.class, "com.nd.android.u.contact.dao.impl.OapClassRelationDaoImpl");
        put(OapDepartDao.class, "com.nd.android.u.contact.dao.impl.OapDepartDaoImpl");
        put(OapFriendGroupDao.class, "com.nd.android.u.contact.dao.impl.OapFriendGroupDaoImpl");
        put(OapGroupDao.class, "com.nd.android.u.contact.dao.impl.OapGroupDaoImpl");
        put(OapGroupRelationDao.class, "com.nd.android.u.contact.dao.impl.OapGroupRelationDaoImpl");
        put(OapUnitDao.class, "com.nd.android.u.contact.dao.impl.UserInfoAndOapUnitDaoImpl");
        put(OapUnitRelationDao.class, "com.nd.android.u.contact.dao.impl.OapUnitRelationDaoImpl");
        put(OapUserDao.class, "com.nd.android.u.contact.dao.impl.OapUserDaoImpl");
        put(PhoneInfoDAO.class, "com.nd.android.u.contact.dao.impl.PhoneInfoDAOImpl");
        put(SmsQueryDetailDAO.class, "com.nd.android.u.contact.dao.impl.SmsQueryDetailDAOImpl");
        put(TagDao.class, "com.nd.android.u.contact.dao.impl.TagDAOImpl");
        put(UserInfoDao.class, "com.nd.android.u.contact.dao.impl.UserInfoAndOapUnitDaoImpl");
        put(VisitorDao.class, "com.nd.android.u.contact.dao.impl.VisitorDAOImpl");
        put(OapJMClassDao.class, "com.nd.android.u.contact.dao.impl.OapJMClassDaoImpl");
        put(OapJMClassRelationDao.class, "com.nd.android.u.contact.dao.impl.OapJMClassRelationDaoImpl");
        put(VersionDao.class, "com.nd.android.u.contact.dao.impl.VersionDAOImpl");
        put(PassportPhotoDao.class, "com.nd.android.u.contact.dao.impl.PassportPhotoDaoImpl");
        
    }};
    
    // 如果没有、在返回空的
    private static Map<String, String> modleDBNameProperties = new HashMap<String, String>() {{
    	// Only one package has a template; any other package name gives null, which
    	// ContactDBHelper treats as nothing to copy.
    	put("com.nd.android.u.oap.nd", "91cloud_");
    }};
    
    @SuppressWarnings("unchecked")
	public static <T> T getImpl(Class<T> clazz)
    {
        // A new instance is made on every call, with no caching. An interface missing from the map
        // yields a null name and Class.forName then throws. That, a class that can't be loaded, or
        // one with no accessible no-argument constructor is caught and printed, and null is
        // returned.
        String className = daoProperties.get(clazz);
        Object impl = null;
        try
        {
            impl = Class.forName(className).newInstance();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The cast is unchecked: a mapped class that does not implement clazz passes here and
        // fails with ClassCastException where the caller uses the result as T.
        return (T)impl;
    }
    
    public static String getModleDBName(String packageName) {
    	// Returns null for any package that is not in modleDBNameProperties.
    	return modleDBNameProperties.get(packageName);
    }
}
