/*
 * Resolves a group's display name from a group id. Each method looks first in the in-memory
 * GroupVariable and then in an OapGroupDao query, and accepts a hit only if its gid equals the
 * requested id. On a miss, getGroupNameByGid and getGroupNameByGUid ask GroupCacheManager to load
 * the group, passing a callback that broadcasts a completion notice. Both then return the id as
 * text, so callers always get a non-null string. getGroupName does the same lookup but never
 * requests a load.
 */
package com.nd.android.u.contact.business;

import android.util.Log;

import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.contact.cache.ProfileGroupCallback;
import com.nd.android.u.contact.dao.OapGroupDao;
import com.nd.android.u.contact.db.ContactDaoFactory;

import java.util.List;

/**
 * 群组的管理类
 */
public final class OapGroupManager {
    private static final String TAG = "OapGroupManager";
	
	private OapGroupManager() {
	}
	
	/**
	 * 从数据库或者服务器中获得群组名称
	 * @param gid
	 */
	public static String getGroupNameByGid(long gid) 
	{
		OapGroup oapGroup = GroupVariable.getInstance().findGroupByGid(gid);
        if (oapGroup == null) {
            oapGroup = ContactDaoFactory.getImpl(OapGroupDao.class).findTempGroup(gid);
        }

        String name;
		// The gid comparison rejects a lookup result that is present but belongs to another id;
		// that case is treated like a miss.
		if (oapGroup != null && oapGroup.getGid() == gid) {
            name = oapGroup.getGroupName();
		}
		else
		{
			Log.v(TAG, "local don't exit group");
			// The callback receives the loaded group, ignores it, and only sends the notification
			// broadcast.
			GroupCacheManager.getInstance().loadGroup(gid, new ProfileGroupCallback() {
                @Override
                public void refresh(OapGroup group) {
                    SendBroadcastMsg.getInstance().sendNotifyProcessComplete(131076);
                }
            });

            // The name returned here is the numeric id, for example 1024 gives "1024", whatever
            // the load later finds.
            name = String.valueOf(gid);
		}
		return name;
	}
	
	/**
	 * 根据群员Uid从服务器或者数据库中获得群组名称
	 * @param guid
	 */
	public static String getGroupNameByGUid(final long guid, final long uid)
	{
		String gName = null;
		OapGroup oapGroup = GroupVariable.getInstance().findGroupByGid(guid);
        if(null == oapGroup)
        {
        	// This fallback queries findAvailGroupByGUid, whereas the other two methods query
        	// findTempGroup.
        	oapGroup = ContactDaoFactory.getImpl(OapGroupDao.class).findAvailGroupByGUid(guid);
        }
		if (null != oapGroup && oapGroup.getGid() == guid)
		{
            gName = oapGroup.getGroupName();
		}
		else
		{
			Log.v(TAG, "local don't exit group");
            GroupCacheManager.getInstance().loadGroup(guid, new ProfileGroupCallback() {
                @Override
                public void refresh(final OapGroup group) {
                    // A non-null loaded group is appended to the in-memory normal group list, when
                    // that list exists, before the broadcast is sent.
                    if (null != group) {
                        List<OapGroup> grouplist = GroupVariable.getInstance().getNormalGroupList();
                        if (null != grouplist) {
                            grouplist.add(group);
                        }
                    }
                    SendBroadcastMsg.getInstance().sendNotifyProcessComplete(131076);
                }
            });
			gName = String.valueOf(guid);
        }
		return gName;
	}

	/**
	 * 根据群员Uid从数据库中获得群组名称，如果不存在，以重组的id替代
	 * @param guid
	 */
	public static String getGroupName(final long guid)
	{
		// This is the same two-step lookup as getGroupNameByGid, but a miss only falls back to the
		// id string and triggers no load or broadcast.
		String gName = null;
		OapGroup oapGroup = GroupVariable.getInstance().findGroupByGid(guid);
        if (oapGroup == null) {
            oapGroup = ContactDaoFactory.getImpl(OapGroupDao.class).findTempGroup(guid);
        }

        if (null != oapGroup && oapGroup.getGid() == guid)
		{
            gName = oapGroup.getGroupName();
		}
		else
		{
            gName = String.valueOf(guid);
		}
		return gName;
	}
}
