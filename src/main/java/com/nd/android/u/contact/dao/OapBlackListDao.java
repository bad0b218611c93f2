package com.nd.android.u.contact.dao;

import com.common.commonInterface.contact.BlackListPerson;

import java.util.ArrayList;

/**
 * setBlackList and setBlackListPerson add entries, while clearBlackList only drops the cached
 * object.
 */
public interface OapBlackListDao {
	
	/**
	 * 设置黑名单
	 * @param userArr
	 */
	void setBlackList(ArrayList<BlackListPerson> userArr);
	
	/**
	 * 销毁黑名单对象（不是数据库记录
	 */
	void clearBlackList();	
	
	/**
	 * 添加新成员到黑名单
	 * @param user
	 */
	void setBlackListPerson(BlackListPerson user);
	
	/**
	 * 获取黑名单列表
	 * @return
	 */
	ArrayList<BlackListPerson> getBlackList(long id);
	
	/**
	 * 从本地黑名单表中删除记录
	 * @param userArr
	 */
	void deleteBlackList(ArrayList<BlackListPerson> userArr);

	/**
	 * 删除指定的黑名单
	 * @param user
	 */
	void deleteBlackListPerson(BlackListPerson user);
	
	
	/**
	 * 判断是否为黑名单
	 * @param ownerUid
	 * @param uid 被判断的用户id
	 * @return true：是该用户黑名单成员；否则false
	 */
	boolean checkUidIsBlackList(long ownerUid, long uid);	
}
