/*
 * Declares storage for bound-user info: find, insert and several update paths, one taking raw
 * ContentValues. It also has deletes, a receive-group-message flag update, update-time reads and
 * lookup by open id.
 */
package com.nd.android.u.contact.dao;

import android.content.ContentValues;

import com.nd.android.u.cloud.bean.BindUser;

public interface UserInfoDao {
	BindUser findUserInfo();
	long insertUserInfo(BindUser bindUser);
	boolean deleteUserInfos();
	boolean updateUserInfo(BindUser bindUser);
	boolean updateUserInfo(ContentValues value);
	boolean forceUpdateUserInfo(BindUser bindUser);
	boolean deleteUserInfo();
	boolean updateReceivegroupmsg(int receivegroupmsg);
	long[] findUpdateTime();
	long findFriendUpdate();
	long findUserInfoUpdate();
	boolean isExists(BindUser bindUser);
	BindUser findCurrerUser(String openId);
}
