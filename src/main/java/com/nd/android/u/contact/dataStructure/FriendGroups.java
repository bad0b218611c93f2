/*
 * Keeps the current user's friend groups in memory and mirrors each change to the database through
 * DAOs from ContactDaoFactory. The one-argument constructor loads the group list from the
 * database; the two-argument one is given the list. Each method that adds, renames, deletes or
 * moves first calls validateFriendGroup, so the list is not null when it is used. Lookups, counts
 * and the fid collection skip groups with fgid -1 and -2, and group 0 receives the friends of a
 * deleted group. UserCacheManager supplies user details when a caller passes none or edits a note.
 */
package com.nd.android.u.contact.dataStructure;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.business.OapFriendGroupPro;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.dao.FriendRelationDao;
import com.nd.android.u.contact.dao.OapFriendGroupDao;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.contact.util.ComparatorUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FriendGroups {
	private long mUid;
	private List<OapFriendGroup> friendGroupList;
	/**
	 * Shared by all instances and replaced with ComparatorUser.getInstance() whenever one is
	 * constructed.
	 */
	public static ComparatorUser comparator;
	private static final String TAG = null;

	public final void setUid(long uid) {
		this.mUid = uid;
	}

	// 构造方法的重载 增加从数据库读入好友的参数
	public FriendGroups(long uid, List<OapFriendGroup> friendGroupList) {
		// The list is kept by reference, not copied, so later edits here also change the caller's
		// list.
		this.mUid = uid;
		this.friendGroupList = friendGroupList;
		FriendGroups.comparator = ComparatorUser.getInstance();
		addRecentUsers();
	}

	public final void addRecentUsers() {
		if (friendGroupList == null) {
			friendGroupList = new ArrayList<OapFriendGroup>();
		}
		OapFriendGroup recentFriendGroup = new OapFriendGroup();
		recentFriendGroup.setFgid(-2);
		recentFriendGroup
				.setName(ApplicationVariable.INSTANCE.applicationContext
						.getString(R.string.recent_contact));
	}

	/**
	 * 根据fid查找对应的fgid.最近联系人列表为-2. 默认分组为-1.
	 */
	public final int findFgidByFid(long fid) {
		// Stays -1 when the fid is in no ordinary group, so a fid held only by group -1 or -2 also
		// yields -1. The first group in list order that holds the fid wins; for example, fid 7 in
		// group 3 returns 3.
		int fgid = -1;
		if (friendGroupList != null) {
			for (OapFriendGroup friendGroup : friendGroupList) {
				if (friendGroup.getFgid() == -1 || friendGroup.getFgid() == -2)
					continue;
				if (friendGroup.getFidList() != null) {
					for (Long fidtemp : friendGroup.getFidList()) {
						// fidtemp is unboxed, so the values are compared, not Long references.
						if (fidtemp == fid) {
							fgid = friendGroup.getFgid();
							return fgid;
						}
					}
				}
			}
		}
		return fgid;
	}

	/**
	 * Returns the first group with this fgid, but never group -1 or -2, nor a group whose fid list
	 * is null; getFriendGroupByGid(-1) is always null.
	 */
	public final OapFriendGroup getFriendGroupByGid(int fgid) {
		if (friendGroupList != null) {
			for (OapFriendGroup friendGroup : friendGroupList) {
				if (friendGroup.getFgid() == -1 || friendGroup.getFgid() == -2)
					continue;
				if (friendGroup.getFidList() != null) {
					if (friendGroup.getFgid() == fgid) {
						return friendGroup;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Compares names exactly and case-sensitively. A null title returns false without looking at
	 * the list.
	 */
	public final synchronized boolean containsGroupTitle(String grouptitle) {
		if (grouptitle != null) {
			for (Iterator<OapFriendGroup> iter = friendGroupList.iterator(); iter
					.hasNext();) {
				OapFriendGroup group = iter.next();
				if (group.getName().equals(grouptitle)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Groups -1 and -2 are skipped; every other group is counted.
	 */
	public final int getCountFriend() {
		int count = 0;
		if (friendGroupList != null) {
			for (OapFriendGroup friendGroup : friendGroupList) {
				if (friendGroup.getFgid() == -1)
					continue;
				else if (friendGroup.getFgid() != -2) {
					count += friendGroup.getChildSize();
				}
			}
		}
		return count;
	}

	/**
	 * Collects fids from every group except -1 and -2.
	 */
	public final List<Long> getAllFriends() {
		// Returns a new list on each call. A fid that appears in two groups is included twice.
		List<Long> allFriendList = new ArrayList<Long>();
		if (friendGroupList != null) {
			for (OapFriendGroup friedGroup : friendGroupList) {
				if (friedGroup.getFgid() == -1)
					continue;
				else if (friedGroup.getFgid() != -2) {
					allFriendList.addAll(friedGroup.getFidList());
				}
			}
		}
		return allFriendList;
	}

	/**
	 * Copies getAllFriends into a primitive array in the same order. For example, groups listed as
	 * 1 {5,9} then 2 {4} give [5,9,4].
	 */
	public final long[] getAllFids() {
		List<Long> friendsList = getAllFriends();
		long[] friends = new long[friendsList.size()];
		int index = 0;
		for (Long friendid : friendsList) {
			friends[index++] = friendid;
		}
		return friends;
	}

	public final List<OapFriendGroup> getFriendGroupList() {
		if (friendGroupList == null) {
			friendGroupList = new ArrayList<OapFriendGroup>();
		}
		return this.friendGroupList;
	}

	public final void setFriendGroupList(List<OapFriendGroup> friendGroupList) {
		this.friendGroupList = friendGroupList;
	}

	/**
	 * Loads the groups of the user who is currently logged in, while mUid keeps the uid argument.
	 */
	public FriendGroups(long uid) {
		this(uid, OapFriendGroupPro.getInstance().getFriendGroupListByDB(
				ApplicationVariable.INSTANCE.getCurrentUser().getUid()));
	}

	/**
	 * Appends, then inserts into the database, without checking whether the fgid already exists,
	 * so repeating a call adds a second in-memory entry.
	 */
	public final void addFriendGroup(OapFriendGroup friendGroup) {
		validateFriendGroup();
		friendGroupList.add(friendGroup);
		ContactDaoFactory.getImpl(OapFriendGroupDao.class).insertFriendGroup(
				friendGroup);
	}

	public final void addFriendGroup(int fgid, String name) {
		validateFriendGroup();
		// The owner uid taken from mUid is overwritten with the logged-in user's uid before the
		// group is stored.
		OapFriendGroup friendGroup = new OapFriendGroup(mUid, fgid, name);
		friendGroup.setUid(ApplicationVariable.INSTANCE.getCurrentUser()
				.getUid());
		addFriendGroup(friendGroup);
	}

	public final void updateFriendGroupName(int fgid, String newName) {
		validateFriendGroup();
		if (friendGroupList.size() == 0) {
			return;
		}
		// Every group with a matching fgid is renamed and written back, not just the first.
		for (OapFriendGroup friendGroup : friendGroupList) {
			if (friendGroup.getFgid() == fgid) {
				friendGroup.setName(newName);
				ContactDaoFactory.getImpl(OapFriendGroupDao.class)
						.updateFriendGroup(friendGroup);
			}
		}
	}

	public final void deleteFriendGroup(int fgid) {
		validateFriendGroup();
		// The database row is deleted before the in-memory search, so it is removed even when no
		// group here has this fgid.
		ContactDaoFactory.getImpl(OapFriendGroupDao.class).deleteFriendGroup(
				fgid);
		// 如果要删除的相应好友分组存在，
		if (friendGroupList.size() == 0) {
			return;
		}
		OapFriendGroup targetFriendGroup = null;
		for (OapFriendGroup friendGroup : friendGroupList) {
			if (friendGroup.getFgid() == fgid) {
				// 如果找到要删除的目标好友分组。
				targetFriendGroup = friendGroup;
				break;
			}
		}

		if (targetFriendGroup != null) {
			// 1.从list列表中删除此分组.
			friendGroupList.remove(targetFriendGroup);
			// 2.将当前删除的分组的所有好友加到默认组中去除复。
			if (targetFriendGroup.getFidList() == null
					|| targetFriendGroup.getFidList().size() == 0) {
				return;
			}
			// Orphaned fids go to group 0, the fgid that each relation is rewritten with.
			OapFriendGroup defaultFriendGroup = getFriendGroupByGid(0);
			// If group 0 is absent or has a null fid list, the lookup gives null. The removed
			// group's friends are then dropped from memory, and their relation rows are left
			// untouched.
			if (defaultFriendGroup != null) {
				defaultFriendGroup.addFids(targetFriendGroup.getFidList());
				// Each moved fid gets its relation rewritten to fgid 0 with an empty note.
				for (Long fid : targetFriendGroup.getFidList()) {
					OapUser user = UserCacheManager.getInstance().getUser(fid);
					FriendRelation fr = new FriendRelation(
							ApplicationVariable.INSTANCE.getCurrentUser()
									.getUid(), fid, 0, "");
					ContactDaoFactory.getImpl(FriendRelationDao.class)
							.updateFriendRelation(fr);
				}
			} else {
				return;
			}
		}
	}

	public final void addFriend(int fgid, long fid, OapUser friendsInfo) {
		// Adding yourself is ignored before anything else, so the list is not even created.
		if (fid == ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
			// 容错判断，过滤掉自己。
			return;
		}
		validateFriendGroup();
		if (friendGroupList.size() == 0) {
			return;
		}
		// 先在其他的分组里边查询这个好友，删除之。
		for (OapFriendGroup friendGroup : friendGroupList) {
			// Every group holding the fid loses it, including the target group, and
			// deleteFriendRelation runs once for each such group. Long.valueOf below makes remove
			// act on the value rather than on an index.
			if (friendGroup.getFidList() == null
					|| !friendGroup.getFidList().contains(fid)) {
				continue;
			}
			// 查到有此好友，在分组列表中删除
			friendGroup.getFidList().remove(Long.valueOf(fid));
			// 关系表删除该关系.
			ContactDaoFactory.getImpl(FriendRelationDao.class)
					.deleteFriendRelation(fid);
		}

		// The cache is only consulted when no user object was passed. A null result still adds the
		// fid but skips the user table.
		if (null == friendsInfo) {
			friendsInfo = UserCacheManager.getInstance().getUser(fid);
		}

		// Every group with this fgid receives the fid. If none has it, the friend ends up in no
		// group and no relation is inserted.
		for (OapFriendGroup friendGroup : friendGroupList) {
			// 在指定分组中添加好友
			if (friendGroup.getFgid() == fgid) {
				// 是目标分组。
				if (null == friendGroup.getFidList()) {
					friendGroup.setFriendList(new ArrayList<OapUser>());
				}
				if (!friendGroup.getFidList().contains(fid)) {
					friendGroup.getFidList().add(fid);
				}
				// 在分组关系表中插入或更新关系数据
				FriendRelation friendRelation = new FriendRelation(
						ApplicationVariable.INSTANCE.getCurrentUser().getUid(),
						fid, fgid, "");
				FriendRelationDao friendRelationDao = ContactDaoFactory
						.getImpl(FriendRelationDao.class);
				friendRelationDao.insertFriendRelation(friendRelation);
				if (friendsInfo != null) {
					// 在用户表中插入或更新好友信息
					OapUserDao friendDao = ContactDaoFactory
							.getImpl(OapUserDao.class);
					friendDao.insertFriend(friendsInfo);
				}
			}
		}
	}

	/**
	 * fgid is not used.
	 */
	public final void updateFriend(int fgid, long fid, String note) {
		// Expects fid to be in UserCacheManager; the note is set on the object getUser returns and
		// then saved.
		validateFriendGroup();
		OapUser user = UserCacheManager.getInstance().getUser(fid);
		user.setNote(note);
		OapUserDao friendDao = ContactDaoFactory.getImpl(OapUserDao.class);
		friendDao.updateUser(user);
	}

	public final void updateFriend(OapUser newFriendInfo) {
		validateFriendGroup();
		// The cache entry is replaced before the database write, so the cache holds the new data
		// even if updateUser throws.
		UserCacheManager.getInstance().putCache(newFriendInfo.getFid(),
				newFriendInfo);
		// 更新数据库
		OapUserDao friendDao = ContactDaoFactory.getImpl(OapUserDao.class);
		friendDao.updateUser(newFriendInfo);
	}

	public final void deleteFriend(long fid) {
		validateFriendGroup();
		if (friendGroupList.size() == 0) {
			return;
		}
		// 先在其他的分组里边查询这个好友，删除之。
		int oldFGid = findFgidByFid(fid);
		for (OapFriendGroup friendGroup : friendGroupList) {
			if (friendGroup.getFgid() != oldFGid)
				continue;
			if (friendGroup.getFidList() != null) {
				for (int i = 0; i < friendGroup.getFidList().size(); i++) {
					// get(i) is unboxed for the compare, remove(i) deletes by index, and the
					// method returns after the first hit.
					if (friendGroup.getFidList().get(i) == fid) {
						friendGroup.getFidList().remove(i);

						// 删除好友关系表
						ContactDaoFactory.getImpl(FriendRelationDao.class)
								.deleteFriendRelation(fid);
						return;
					}
				}
			} else {
				// A matching group with a null fid list ends the method with no database change.
				return;
			}
		}
	}

	/**
	 * oldFgid is unused; fid is removed from the first match in every group. Groups with a null
	 * fid list are skipped.
	 */
	public final void moveFriend(int oldFgid, int newFgid, long fid) {
		validateFriendGroup();
		if (friendGroupList.size() == 0) {
			return;
		}
		// 遍历所有好友分组
		for (OapFriendGroup friendGroup : friendGroupList) {
			if (friendGroup.getFidList() != null) {
				for (int i = 0; i < friendGroup.getFidList().size(); i++) {
					if (friendGroup.getFidList().get(i) == fid) {
						// 如果找到则删除原分组中的好友
						friendGroup.getFidList().remove(i);
						break;
					}
				}
			} else {
				continue;
			}
		}
		// 添加好友到新的好友分组
		for (OapFriendGroup friendGroup : friendGroupList) {
			// Only the first group with newFgid gets the fid, and its relation row is updated
			// rather than inserted. With no such group, the fid is left in no group and the
			// database is untouched.
			if (friendGroup.getFgid() == newFgid) {
				if (friendGroup.getFidList() == null) {
					friendGroup.setFriendList(new ArrayList<OapUser>());
				}
				OapUser user = UserCacheManager.getInstance().getUser(fid);
				friendGroup.addFid(fid);
				// 更新好友和分组的关联表
				FriendRelation friendRelation = new FriendRelation(
						ApplicationVariable.INSTANCE.getCurrentUser().getUid(),
						fid, newFgid, "");
				FriendRelationDao friendRelationDao = ContactDaoFactory
						.getImpl(FriendRelationDao.class);
				friendRelationDao.updateFriendRelation(friendRelation);
				return;
			}
		}
	}

	/**
	 * Returns false when it had to create an empty list, and true when a list already existed.
	 */
	private boolean validateFriendGroup() {
		boolean flag = true;
		if (null == friendGroupList) {
			friendGroupList = new ArrayList<OapFriendGroup>();
			flag = false;
		}
		return flag;
	}

	public final long getUid() {
		return mUid;
	}
}
