package com.nd.android.u.contact.dao;

import com.nd.android.u.cloud.bean.OapApp;

import java.util.List;
import java.util.Vector;

/**
 * Apps are keyed by the pair of app type and app code, not by code alone.
 */
public interface OapAppDao {
	/**
	 * 增加应用。
	 * @param app
	 */
	void insertOapApp(OapApp app);
	
	/**
	 * Batch form of the single insert above.
	 */
	void insertOapApp(List<OapApp> apps);
	
	Vector<OapApp> searchOapApps();
	
	Vector<OapApp> searchOapApps(String typeCode);
	

	/**
	 * 更新应用。
	 * @param image
	 */
	boolean updateOapApp(OapApp image);

	/**
	 * 删除应用。
	 * @param apptype
	 * @param appcode
	 * @return
	 */
	boolean deleteOapApp(int apptype, String appcode);
	
	/**
	 * 删除应用。
	 * @param apptype
	 * @return
	 */
	boolean deleteOapApp(int apptype);
	
	/**
	 * 删除应用。
	 * @return
	 */
	boolean deleteOapApp();
	
	/**
	 * Takes the same type and code pair used by the delete and version lookups.
	 */
	OapApp findOapApp(int apptype, String appcode);
	
	/**
	 * 获取已保存的应用版本号。
	 * @param appType
	 * @param appCode
	 * @return
	 */
	Integer getOapAppVer(int appType, String appCode);
	
	/**
	 * Returns a long, unlike the void insertOapApp.
	 */
	long insertOapAppInfo(OapApp app);
	/**
	 * Existence is checked on the type and code pair.
	 */
	boolean isExists(int appType, String appCode);
}
