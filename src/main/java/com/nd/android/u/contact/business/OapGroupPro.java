/*
 * Applies group and membership changes to the in-memory group lists held by GroupVariable, writes
 * them through the DAOs from ContactDaoFactory, and announces them with SendBroadcastMsg. Most
 * methods take an event for a group id, find the matching group in the normal, discussion or
 * depart list, update its fields or member relations, persist the change and then broadcast.
 * Member lists come from getGroupMemberList, which also stores the list on the group, so code that
 * reads getGMemberList afterwards walks the same list. Groups not held locally are fetched through
 * GroupCacheManager, and the follow-up work runs in a ProfileGroupCallback whenever refresh is
 * called. The validate methods compare update times, or check for empty tables, to decide whether
 * a reload is needed.
 */
package com.nd.android.u.contact.business;

import android.preference.PreferenceManager;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapGroups;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.cache.ProfileGroupCallback;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.com.COapRequestProcessImpl;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dao.OapFriendGroupDao;
import com.nd.android.u.contact.dao.OapGroupDao;
import com.nd.android.u.contact.dao.OapGroupRelationDao;
import com.nd.android.u.contact.dao.UserInfoDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.contact.util.GroupPermissionManager;
import com.nd.android.u.utils.JSONObjecthelper;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eager singleton; the private constructor keeps getInstance as the only way to reach the shared
 * instance and its state.
 */
public class OapGroupPro {
	private static OapGroupPro instance = new OapGroupPro();
	/**
	 * One comparator instance shared by every call to sortGroupMember.
	 */
	private static ComparatorOapGroupRelation comparatorOapGroupRelation = new ComparatorOapGroupRelation();

	private OapGroupPro() {

	}

	public static OapGroupPro getInstance() {
		return instance;
	}

	/**
	 * Permission 0 always takes the unreceive path, whatever msetGroupPara is; any other
	 * permission with msetGroupPara 3 only stores the set type, and the rest also notify the chat
	 * module. For example (0, 3) goes to setUnReceiveGroupMsg, (1, 3) to setGroupPara and (1, 2)
	 * to setReceiveGroupMsg.
	 */
	public void switchReceiveGroupMsg(int m_iPermission, int msetGroupPara) {
		if (m_iPermission == 0) {
			setUnReceiveGroupMsg(m_iPermission);
		} else {
			if (msetGroupPara == 3) {
				setGroupPara(m_iPermission);
			} else {
				setReceiveGroupMsg(m_iPermission);
			}
		}
	}

	/**
	 * Stores the same set type on every group of the normal, discussion and depart lists; a null
	 * list is skipped, so the call never fails on lists that are not yet loaded.
	 */
	public void setGroupPara(int m_iPermission) {
		List<OapGroup> list = GroupVariable.getInstance().getNormalGroupList();
		if (list != null) {
			for (OapGroup group : list) {
				GroupPermissionManager.saveFixGroupSetType(group,
						m_iPermission);
			}
		}
		list = GroupVariable.getInstance().getDiscussionGroupList();
		if (list != null) {
			for (OapGroup group : list) {
				GroupPermissionManager.saveFixGroupSetType(group,
						m_iPermission);
			}
		}
		list = GroupVariable.getInstance().getDepartGroupList();
		if (list != null) {
			for (OapGroup group : list) {
				GroupPermissionManager.saveFixGroupSetType(group,
						m_iPermission);
			}
		}

	}

	/**
	 * Same save loop as setGroupPara, but after saving each group's set type it also passes the
	 * group key and chat group type to the chat module, one call per group.
	 */
	public void setReceiveGroupMsg(int m_iPermission) {

		List<OapGroup> list = GroupVariable.getInstance().getNormalGroupList();
		if (list != null) {
			for (OapGroup group : list) {
				GroupPermissionManager.saveFixGroupSetType(group,
						m_iPermission);
				ContactCallOtherModel.ChatEntry.GroupLoginManagerMASK2ReceiveLogRecGroup(
						group.getGroupKey(), group.getChatGroupType());

			}
		}
		list = GroupVariable.getInstance().getDiscussionGroupList();
		if (list != null) {
			for (OapGroup group : list) {
				GroupPermissionManager.saveFixGroupSetType(group,
						m_iPermission);
				ContactCallOtherModel.ChatEntry.GroupLoginManagerMASK2ReceiveLogRecGroup(
						group.getGroupKey(), group.getChatGroupType());
			}
		}
		list = GroupVariable.getInstance().getDepartGroupList();
		if (list != null) {
			for (OapGroup group : list) {
				GroupPermissionManager.saveFixGroupSetType(group,
						m_iPermission);
				ContactCallOtherModel.ChatEntry.GroupLoginManagerMASK2ReceiveLogRecGroup(
						group.getGroupKey(), group.getChatGroupType());

			}
		}
	}

	/**
	 * Only persists the set type for each group in the three lists, with no chat-module call.
	 */
	public void setUnReceiveGroupMsg(int m_iPermission) {
		List<OapGroup> list = GroupVariable.getInstance().getNormalGroupList();
		if (list != null) {
			for (OapGroup group : list) {
				GroupPermissionManager.saveFixGroupSetType(group,
						m_iPermission);
			}
		}
		list = GroupVariable.getInstance().getDiscussionGroupList();
		if (list != null) {
			for (OapGroup group : list) {
				GroupPermissionManager.saveFixGroupSetType(group,
						m_iPermission);
			}
		}
		list = GroupVariable.getInstance().getDepartGroupList();
		if (list != null) {
			for (OapGroup group : list) {
				GroupPermissionManager.saveFixGroupSetType(group,
						m_iPermission);
			}
		}
	}

	/**
	 * Only keys present in the JSON change the group; null strings and a joinperm of -1 mean "not
	 * sent". The first normal group with a matching gid is updated and persisted.
	 */
	public void groupInfoChange(String gidStr, String jsonStr) {
		if (gidStr == null || jsonStr == null)
			return;
		String notice = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			// A non-numeric gidStr throws NumberFormatException, which is caught as a
			// RuntimeException below, so no group changes but the broadcast still goes out.
			long gid = Long.valueOf(gidStr);
			String introduction = null;
			String gname = null;
			// -1 marks joinperm as absent, so a payload that sends joinperm -1 leaves the stored
			// value unchanged.
			int joinperm = -1;
			if (json.has("notice")) {
				notice = JSONObjecthelper.getString(json, "notice");

			}
			if (json.has("introduction")) {
				introduction = JSONObjecthelper.getString(json, "introduction");

			}
			if (json.has("gname")) {
				gname = JSONObjecthelper.getString(json, "gname");

			}
			if (json.has("joinperm")) {
				joinperm = json.getInt("joinperm");

			}

			List<OapGroup> list = GroupVariable.getInstance()
					.getNormalGroupList();
			if (list != null) {
				for (OapGroup group : list) {
					if (group.getGid() == gid) {
						if (notice != null) {
							group.setNotice(notice);
						}
						if (introduction != null) {
							group.setIntroduction(introduction);
						}
						if (gname != null) {
							group.setGroupname(gname);
						}
						if (joinperm != -1) {
							group.setJoinperm(joinperm);
						}
						// The group is written back through the DAO so the database matches the
						// edited in-memory object.
						ContactDaoFactory.getImpl(OapGroupDao.class)
								.updateGroup(group);
						// Stops at the first group with this gid.
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Runs after the try in every case; notice holds whatever was parsed before any failure,
		// for example null when the payload had no notice key.
		SendBroadcastMsg.getInstance().sendGroupInfoChange(notice);
	}

	/**
	 * Updates a member's grade in the matching normal group and returns the notice text only when
	 * the target is the current user; in every other case it broadcasts and returns null.
	 */
	public String groupAuthUpdateFromIMS(String gidStr, long uid,
			int grantOperation) {
		String notifyStr = null;
		if (gidStr != null) {
			long gid = Long.valueOf(gidStr);
			OapGroup groupTemp = null;
			List<OapGroup> list = GroupVariable.getInstance()
					.getNormalGroupList();
			if (list != null) {
				for (OapGroup group : list) {
					if (group.getGid() == gid) {
						// getGroupMemberList reloads the members and stores them on the group,
						// which is why the loop below reads getGMemberList; groupTemp is set only
						// when that list is non-empty.
						if(getGroupMemberList(group).size() > 0){
							groupTemp = group;
							for (OapGroupRelation ogr : group.getGMemberList()) {
								if (ogr.getFid() == uid) {
									// 8: made manager, 16: made leader, 2: manager removed
									switch (grantOperation) {
									case 8:
										ogr.setGrade(2);
										break;
									case 16:
										ogr.setGrade(3);
										// Becoming leader also makes the user creator and manager
										// of the group.
										group.setCreatorid(uid);
										group.setManager(ogr);
										break;
									case 2:
										ogr.setGrade(0);
										break;
									}
									// Written back for every grantOperation, including values not
									// listed, where the grade stays as it was.
									ContactDaoFactory.getImpl(OapGroupRelationDao.class).updateGroupRelation(ogr);
								} else {
									// Only one leader is kept: when someone else is made leader
									// the old grade-3 member drops to 0. Example: A has grade 3
									// and B is granted 16, so B becomes 3 and creator, A becomes
									// 0.
									if (ogr.getGrade() == 3
											&& grantOperation == 16) {
										ogr.setGrade(0);
										ContactDaoFactory
												.getImpl(
														OapGroupRelationDao.class)
												.updateGroupRelation(ogr);
									}
								}
							}
						}		
					}
				}
			}
			// Any grantOperation other than 8, 2 or 16 leaves notifyStr null, even for the current
			// user.
			if (uid == ApplicationVariable.INSTANCE.getCurrentUser().getUid() && groupTemp != null) {

				switch (grantOperation) {
                    case 8:
                        // Format arguments are the group name followed by the gid.
                        notifyStr = String.format(ApplicationVariable.INSTANCE.applicationContext.getString(R.string.u_r_group_manager_now), groupTemp.getGroupName(), groupTemp.getGid());
                        break;
                    case 2:
                        notifyStr = String.format(ApplicationVariable.INSTANCE.applicationContext.getString(R.string.u_not_be_group_manager), groupTemp.getGroupName(), groupTemp.getGid());
                        break;
                    case 16:
                        notifyStr = String.format(ApplicationVariable.INSTANCE.applicationContext.getString(R.string.u_r_group_leader), groupTemp.getGroupName(), groupTemp.getGid());
                        break;
				}

			} else {
				// Also taken when the current user is the target but no matching group with
				// members was found.
				SendBroadcastMsg.getInstance().sendNotifyProcessComplete(
						131076);
			}
		}

		return notifyStr;

	}

	/**
	 * Reads members by group type: 0 and 3 from the relation table, 1 from the department by dept
	 * id, 2 from the class by class id and category. Other types and null DAO results give an
	 * empty list, so the result is never null. The result replaces the member list stored on the
	 * group.
	 */
	public List<OapGroupRelation> getGroupMemberList(OapGroup oapGroup) {
		List<OapGroupRelation> lstGroupRelation = null;
		switch (oapGroup.getGroupType()) {
		case 0:
		case 3:
			lstGroupRelation = ContactDaoFactory
					.getImpl(OapGroupRelationDao.class).searchGroupRelations(
							oapGroup.getGid(), 0);
			break;
		case 1:
			lstGroupRelation = new ArrayList<OapGroupRelation>();
			DepartGroupPro.getInstance().getDepartGroupMember(
					oapGroup.getDeptId(), lstGroupRelation);
			break;
		case 2:
			lstGroupRelation = new ArrayList<OapGroupRelation>();
			DepartGroupPro.getInstance().getClassGroupMember(
					oapGroup.getClassid(), oapGroup.getCategory(),
					lstGroupRelation);
			break;
		default:

			break;
		}
		if (lstGroupRelation == null)
			lstGroupRelation = new ArrayList<OapGroupRelation>();
		oapGroup.setGMemberList((ArrayList<OapGroupRelation>) lstGroupRelation);
		return lstGroupRelation;

	}

	/**
	 * A non-zero uid that is not the current user adds a relation to the matching local group; the
	 * current user, or uid 0, takes the join path. uid and gid are final because the anonymous
	 * callback below uses them.
	 */
	public void groupAddMemberFromIMS(String gidStr, int groupType,
			long uidSource, final long uid) {
		if (gidStr != null) {
			final long gid = Long.valueOf(gidStr);
			List<OapGroup> list = GroupVariable.getInstance()
					.getNormalGroupList();
			if (uid != ApplicationVariable.INSTANCE.getCurrentUser().getUid() && 0L != uid) {
				if (list != null
						&& uid != ApplicationVariable.INSTANCE
								.getCurrentUser().getUid()) {
					for (OapGroup group : list) {
						if (group.getGid() == gid) {
							OapGroupRelation ogr = new OapGroupRelation();
							// The relation row is owned by the current user and its fid is the
							// member being added.
							ogr.setUid(ApplicationVariable.INSTANCE
									.getCurrentUser().getUid());
							ogr.setGid(gid);
							ogr.setFid(uid);
							UserCacheManager.getInstance()
							.getUser(uid);
							ContactDaoFactory.getImpl(OapGroupRelationDao.class)
									.insertGroupRelation(ogr);
							SendBroadcastMsg
									.getInstance()
									.sendNotifyProcessComplete(
											131076);
						}
					}
				}
			}else{
				OapGroup oapGroup = ContactDaoFactory.getImpl(OapGroupDao.class).findGroupByGUid(gid);
				// Joins straight from the database row when one exists for this gid; otherwise the
				// group is loaded remotely and the join runs in the callback.
				if(oapGroup != null && oapGroup.getGid() == gid){
					joinGroupBySelf(oapGroup, uid, gid);
				}else{
					// refresh may run after this method has returned, so the join happens only
					// when the callback fires.
					GroupCacheManager.getInstance()
					.loadGroup(gid, new ProfileGroupCallback() {

						@Override
						public void refresh(OapGroup newGroup) {
							joinGroupBySelf(newGroup, uid, gid);
						}
					});
				}

			}
		}

	}
	
	/**
	 * Does nothing when the normal list is null or already contains the group, as decided by
	 * OapGroup.equals, so a repeated event inserts no second row. Otherwise it adds the group to
	 * memory, inserts group and relation rows, broadcasts and starts the chat login for the group.
	 */
	private void joinGroupBySelf(OapGroup newGroup, long uid, long gid){
		// The flag is reset to 0 and the uid set before the group is compared and stored, so the
		// inserted row carries these values.
		newGroup.setFalg(0);
		newGroup.setUid(uid);
		List<OapGroup> list = GroupVariable.getInstance()
				.getNormalGroupList();
		if (list != null && !list.contains(newGroup)) {
			list.add(newGroup);
			ContactDaoFactory.getImpl(OapGroupDao.class).insertGroup(newGroup);
			OapGroupRelation ogr = new OapGroupRelation();
			ogr.setUid(ApplicationVariable.INSTANCE.getCurrentUser()
					.getUid());
			ogr.setGid(gid);
			ogr.setFid(uid);
			UserCacheManager.getInstance()
			.getUser(uid);
			ContactDaoFactory.getImpl(OapGroupRelationDao.class)
					.insertGroupRelation(ogr);
			SendBroadcastMsg
					.getInstance()
					.sendNotifyProcessComplete(
							131076);
			ContactCallOtherModel.ChatEntry.groupLoginManagerLoginInitFixGroup(
					newGroup.getGroupKey(), newGroup.getGroupType());
		}
	}

	/**
	 * When the current user is removed the group is dropped locally and "DEL_MEMBER" is returned;
	 * for another user only that user's relation is deleted and null is returned. A null gidStr
	 * returns null at once.
	 */
	public String groupDeleteMemberFromIMS(String gidStr, int groupType,
			long uidSource, long uid) {
		String notifyStr = null;
		if (gidStr == null)
			return notifyStr;
		long gid = Long.valueOf(gidStr);
		List<OapGroup> list = GroupVariable.getInstance().getNormalGroupList();
		if (list != null) {
			if (uid == ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {

				for (OapGroup group : list) {
					if (group.getGid() == gid) {
						if (list.contains(group)) {
							list.remove(group);
						}

						// Marks the group unavailable; only when that update reports false is the
						// row deleted instead.
						if (!ContactDaoFactory.getImpl(OapGroupDao.class)
								.updatetUnavailGroup(gid,
										0)) {

							ContactDaoFactory.getImpl(OapGroupDao.class)
									.deleteGroup(gid,
											0);
						}
						ContactDaoFactory
								.getImpl(OapGroupRelationDao.class)
								.deleteGroupRelation(
										ApplicationVariable.INSTANCE
												.getCurrentUser().getUid(), gid);

						notifyStr = "DEL_MEMBER";
						// Returning right after the removal stops the loop from going on over the
						// changed list.
						return notifyStr;
					}
				}

			} else {
				for (OapGroup group : list) {
					if (group.getGid() == gid) {

						OapGroupRelation ogr = new OapGroupRelation();
						ogr.setUid(ApplicationVariable.INSTANCE
								.getCurrentUser().getUid());
						ogr.setGid(gid);
						ogr.setFid(uid);
						ogr.setType(0);
						ContactDaoFactory.getImpl(OapGroupRelationDao.class)
								.deleteGroupRelation(uid, gid);
						SendBroadcastMsg
								.getInstance()
								.sendNotifyProcessComplete(
										131076);
					}
				}
			}
		}
		return notifyStr;
	}

	/**
	 * Linear search of the normal list; returns null when the list is null or no group has this
	 * gid.
	 */
	public OapGroup getOapGroup(long gid) {
		List<OapGroup> list = GroupVariable.getInstance().getNormalGroupList();
		if (list != null) {
			for (OapGroup group : list) {
				if (group.getGid() == gid)
					return group;
			}
		}
		return null;
	}

	/**
	 * Removes the group from memory, marks it unavailable or deletes it, drops the current user's
	 * relation, broadcasts, logs the chat group out and clears its stored set type.
	 */
	public void groupDismessed(long gid, int groupType) {
		List<OapGroup> list = GroupVariable.getInstance().getNormalGroupList();
		if (list != null) {
			for (OapGroup group : list) {
				if (group.getGid() == gid) {
					if (list.contains(group)) {
						list.remove(group);
					}

					if (!ContactDaoFactory.getImpl(OapGroupDao.class)
							.updatetUnavailGroup(gid,
									0)) {

						ContactDaoFactory.getImpl(OapGroupDao.class)
								.deleteGroup(gid,
										0);
					}
					ContactDaoFactory
							.getImpl(OapGroupRelationDao.class)
							.deleteGroupRelation(
									ApplicationVariable.INSTANCE
											.getCurrentUser().getUid(), gid);

					SendBroadcastMsg.getInstance().sendNotifyRemoveGroup(gid);
					ContactCallOtherModel.ChatEntry
							.GroupLoginManagerLogoutFixGroup(gid + "",
									groupType, true);
					// The set type is keyed by the gid as a string, the same form used for the
					// logout call above.
					GroupPermissionManager.removeFixGroupSetType(gid + "");
					// Breaking right after the removal keeps the loop from going on over the
					// changed list.
					break;
				}
			}
		}
	}

	/**
	 * Makes uid the creator, clears the manager, persists the group, then sets the current user's
	 * relation to grade 1 and the new owner's to 3. Example: current user 10 transfers to 20, so
	 * 10 gets grade 1, 20 gets grade 3 and other members stay unchanged.
	 */
	public void transferGroup(long gid, long uid) {
		List<OapGroup> list = GroupVariable.getInstance().getNormalGroupList();
		if (list != null) {
			for (OapGroup group : list) {
				if (group.getGid() == gid) {
					group.setCreatorid(uid);
					group.setManager(null);
					// Reloading the members here gives fresh relations to regrade.
					List<OapGroupRelation> gmemberList = getGroupMemberList(group);
					if (gmemberList != null) {
						group.setCreatorid(uid);
						ContactDaoFactory.getImpl(OapGroupDao.class).updateGroup(
								group);
						for (OapGroupRelation ogr : gmemberList) {
							if (ogr.getFid() == ApplicationVariable.INSTANCE
									.getCurrentUser().getUid()) {
								ogr.setGrade(1);
								ContactDaoFactory.getImpl(
										OapGroupRelationDao.class)
										.updateGroupRelation(ogr);
							} else if (ogr.getFid() == uid) {
								ogr.setGrade(3);
								ContactDaoFactory.getImpl(
										OapGroupRelationDao.class)
										.updateGroupRelation(ogr);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * If the current user quits, the group is removed as in groupDismessed and logged out as a
	 * normal group; if someone else quits, only that user's relation is deleted, and nothing
	 * happens when they are not among the loaded members.
	 */
	public void groupUserQuitFromIMS(long gid, long uid) {
		List<OapGroup> list = GroupVariable.getInstance().getNormalGroupList();
		if (list != null) {
			for (OapGroup group : list) {
				if (group.getGid() == gid) {
					if (uid == ApplicationVariable.INSTANCE.getCurrentUser()
							.getUid()) {
						if (list.contains(group)) {
							list.remove(group);
						}

						if (!ContactDaoFactory.getImpl(OapGroupDao.class)
								.updatetUnavailGroup(gid,
										0)) {

							ContactDaoFactory.getImpl(OapGroupDao.class)
									.deleteGroup(gid,
											0);
						}
						ContactDaoFactory.getImpl(OapGroupRelationDao.class)
								.deleteGroupRelation(uid, gid);

						SendBroadcastMsg
								.getInstance()
								.sendNotifyProcessComplete(
										131076);
						SendBroadcastMsg.getInstance().sendNotifyRemoveGroup(
								gid);
						ContactCallOtherModel.ChatEntry
								.GroupLoginManagerLogoutFixGroup(gid + "",
										ChatGroup.getNormalGroupType(), true);
						// Returning right after the removal stops the loop from going on over the
						// changed list.
						return;
					} else {
						// Reloads the member list, which is also stored on the group and read back
						// in the loop below.
						List<OapGroupRelation> gmemberList = getGroupMemberList(group);
						if (gmemberList != null) {
							for (OapGroupRelation ogr : group.getGMemberList()) {
								if (ogr.getFid() == uid) {
									ContactDaoFactory.getImpl(
											OapGroupRelationDao.class)
											.deleteGroupRelation(uid, gid);
									SendBroadcastMsg
											.getInstance()
											.sendNotifyProcessComplete(
													131076);
									return;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * True when the stored time under "<curUid>-groupUpdateTime" differs from gtime, or when the
	 * database holds no type-0 groups. A missing preference reads as 0. Example: stored 100, gtime
	 * 100 and an empty table gives true. The stored time is not written here.
	 */
	public boolean vaildateGroupUpdate(long curUid, long gtime) {
		boolean flag = false;
		long localTime = PreferenceManager.getDefaultSharedPreferences(ApplicationVariable.INSTANCE.applicationContext)
				.getLong(curUid + "-groupUpdateTime", 0L);
		Log.d("IM", "localTime:"+localTime+" groupUpdateTime:"+gtime);
		if (localTime != gtime) {
			flag = true;
		}
		if(!flag){
			List<OapGroup> list =ContactDaoFactory.getImpl(OapGroupDao.class).searchGroups(
					0);
			if(list == null || list.size() == 0){
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Equal times return false with no request. Otherwise it fetches the bound user by OAP uid,
	 * updates the current user, resets isgetextinfo, refreshes business info, records the new time
	 * and force-writes the user. Any exception gives false with isgetextinfo reset.
	 */
	public boolean vaildateMyUpdate(long myOldUpdateTime, long myNewUpdateTime, long curUid) {
		boolean flag = false;
		if (myOldUpdateTime != myNewUpdateTime) {
			try {
				BindUser user = COapRequestProcessImpl.getInstance().getBindUserInfo(
						ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUid());
				ApplicationVariable.INSTANCE.getCurrentUser().updateUser(user);
				ApplicationVariable.INSTANCE.getCurrentUser()
						.setIsgetextinfo(0);
				ContactCallOtherModel.LoginManagerGetBusinessInfo();
				// If the fetch above throws, this line is skipped and the user object keeps the
				// old update time.
				ApplicationVariable.INSTANCE.getCurrentUser().setUpdatetime(myNewUpdateTime);
				ContactDaoFactory.getImpl(UserInfoDao.class).forceUpdateUserInfo(
						ApplicationVariable.INSTANCE.getCurrentUser());
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("IM", "get userinfo fail");
				ApplicationVariable.INSTANCE.getCurrentUser()
						.setIsgetextinfo(0);
			}
		}
		return flag;
	}

	/**
	 * Same rule as vaildateGroupUpdate, but the local time is passed in and the friend-group table
	 * is the one checked for emptiness.
	 */
	public boolean vaildateFriendGroupUpdate(long localTime, long gtime, long curUid) {
		boolean flag = false;
		if (localTime != gtime) {
			flag = true;
		}
		if(!flag){
			List<OapFriendGroup> list = ContactDaoFactory.getImpl(OapFriendGroupDao.class).searchFriendGroups();
			if(list == null || list.size() == 0){
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Reloads the members, then sorts the list stored on the group in place; a null group is
	 * ignored.
	 */
	public void sortGroupMember(OapGroup group) {
		if (group == null)
			return;
		List<OapGroupRelation> gmemberList = getGroupMemberList(group);
		if (gmemberList != null) {
			Collections.sort(group.getGMemberList(), comparatorOapGroupRelation);
		}
	}

	/**
	 * Builds a type-0 group created and owned by the current user, with a grade-3 relation for
	 * that user, and inserts both rows. initEmptyGroups runs before the normal list is read so the
	 * list exists to add to.
	 */
	public OapGroup createGroup(long gid, String groupname,
			String introduction, int joinperm) {
		OapGroup group = new OapGroup();
		group.setUid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
		group.setGid(gid);
		group.setGroupType(0);
		group.setGroupname(groupname);
		group.setCreatorid(ApplicationVariable.INSTANCE.getCurrentUser()
				.getUid());
		group.setJoinperm(joinperm);
		group.setIntroduction(introduction);
		OapGroupRelation ogr = new OapGroupRelation();
		ogr.setFid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
		ogr.setGid(gid);
		ogr.setGrade(3);
		ContactDaoFactory.getImpl(OapGroupDao.class).insertGroup(group);
		ContactDaoFactory.getImpl(OapGroupRelationDao.class).insertGroupRelation(ogr);
		GroupVariable.getInstance().initEmptyGroups();
		List<OapGroup> groupsList = GroupVariable.getInstance().getNormalGroupList();
		groupsList.add(group);
		return group;
	}

	/**
	 * Appends without a duplicate check, then saves the group's default set type and starts its
	 * chat login. The database row is not written here; callers insert it first.
	 */
	public OapGroup addGroup(OapGroup group) {
		GroupVariable.getInstance().initEmptyGroups();
		List<OapGroup> list = GroupVariable.getInstance().getNormalGroupList();
		if (list != null) {
			list.add(group);
		}
		if (group != null) {
			GroupPermissionManager
					.saveFixGroupSetType(group);
			ContactCallOtherModel.ChatEntry
					.groupLoginManagerLoginInitFixGroup(group.getGroupKey(),
							group.getChatGroupType());
		}
		return group;
	}

	/**
	 * Skips groups already present by gid; a duplicate returns early with no set-type save and no
	 * chat login. If the discussion list is null the group is not stored, but the set type and
	 * login still run.
	 */
	public OapGroup addDiscussion(OapGroup group) {
		if (group != null) {
			GroupVariable.getInstance().initEmptyGroups();
			List<OapGroup> list = GroupVariable.getInstance()
					.getDiscussionGroupList();
			if (list != null) {
				for (OapGroup grouptemp : list) {
					if (grouptemp.getGid() == group.getGid()) {
						return group;
					}
				}
				list.add(group);
			}

			GroupPermissionManager
					.saveFixGroupSetType(group);
			ContactCallOtherModel.ChatEntry.groupLoginManagerLoginInitFixGroup(
					group.getGroupKey(), group.getChatGroupType());
		}
		return group;
	}

	/**
	 * Only optType 0 acts, dismissing the group with the numeric key; a non-numeric key is caught
	 * and ignored.
	 */
	public void quitGroup(String groupKey, int groupType, int optType) {
		if (optType == 0) {
			try {
				long gid = Long.valueOf(groupKey);
				groupDismessed(gid, groupType);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only optType 201 is handled; other values do nothing. A non-numeric groupKey throws
	 * NumberFormatException from Long.valueOf, which is not caught here.
	 */
	public void joinGroupFromIMS(String groupKey, int groupType, int optType) {
		switch(optType){
		// 201: join request accepted
		case 201:
            final long gid = Long.valueOf(groupKey);
            GroupCacheManager.getInstance().loadGroup(gid,
                    new ProfileGroupCallback() {

                        @Override
                        public void refresh(OapGroup newGroup) {
                            newGroup.setUid(
                                    ApplicationVariable.INSTANCE
                                            .getCurrentUser().getUid());
                            // The row is inserted here because addGroup only updates memory, the
                            // set type and the chat login.
                            ContactDaoFactory
                                    .getImpl(OapGroupDao.class)
                                    .insertGroup(newGroup);
                            OapGroupPro.getInstance().addGroup(
                                    newGroup);
                            SendBroadcastMsg
                                    .getInstance()
                                    .sendGroupInfoChange(
                                            "");
                            ToastUtils
                                    .display(R.string.add_to_group_success);
                        }

                    });
            break;
		}
	}

	/**
	 * Does nothing unless the database has the group with a non-zero gid. A group not yet in the
	 * normal list gets its row rewritten and a relation with fid frm, then it is added to the
	 * list. When the normal list is null, the additions go to a local list that GroupVariable
	 * never sees.
	 */
	public void agreeAddGroupFromIMS(long gid, long frm, int type) {
		List<OapGroup> list = GroupVariable.getInstance().getNormalGroupList();
		if (list == null) {
			list = new ArrayList<OapGroup>();
		}
		OapGroup newGroup = null;
		if (newGroup == null) {
			newGroup = ContactDaoFactory.getImpl(OapGroupDao.class)
					.findGroupByGUid(gid);
			if(newGroup == null || newGroup.getGid() == 0){
				return;
			}
		}
		// Flag 0 and the current uid are set on the group before it is written again.
		if (!list.contains(newGroup) && newGroup != null) {
			newGroup.setFalg(0);
			newGroup.setUid(ApplicationVariable.INSTANCE.getCurrentUser()
					.getUid());
			ContactDaoFactory.getImpl(OapGroupDao.class).insertGroup(newGroup);
			OapGroupRelation ogr = new OapGroupRelation();
			ogr.setUid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
			ogr.setFid(frm);
			ogr.setGid(newGroup.getGid());
			ContactDaoFactory.getImpl(OapGroupRelationDao.class)
					.insertGroupRelation(ogr);
			SendBroadcastMsg.getInstance().sendNotifyProcessComplete(
					131076);

		}
		// The gid scan catches a group with the same gid that contains() did not match, so a
		// second entry for one gid is not added.
		boolean exists = false;
		for (OapGroup group : list) {
			if (group.getGid() == newGroup.getGid()) {
				exists = true;
				break;
			}
		}

		if (!exists && !list.contains(newGroup)) {
			list.add(newGroup);
		}
	}

	/**
	 * Looks up the group and, if found, inserts a relation owned by the current user with fid frm.
	 * The flag and uid set on the loaded group are not written back.
	 */
	public void agreeAddGroupMemberFromIMS(long gid, long frm, int type) {
		OapGroup newGroup = null;
		if (newGroup == null) {
			newGroup = ContactDaoFactory.getImpl(OapGroupDao.class)
					.findGroupByGUid(gid);
			if (newGroup == null) {
				return;
			}
		}

		if (newGroup != null) {
			newGroup.setFalg(0);
			newGroup.setUid(ApplicationVariable.INSTANCE.getCurrentUser()
					.getUid());

			OapGroupRelation ogr = new OapGroupRelation();
			ogr.setUid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
			ogr.setFid(frm);
			ogr.setGid(newGroup.getGid());
			ContactDaoFactory.getImpl(OapGroupRelationDao.class)
					.insertGroupRelation(ogr);

		}
	}

	public void quitDiscussion(String groupKey, int status) {

	}

	public void discussionUserQuitFromIMS(long gid, long uid) {
		// The current user leaving deletes the discussion (type 3) and the own relation. Another
		// user leaving deletes only that user's relation.
		if (uid == ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
			ContactDaoFactory.getImpl(OapGroupDao.class).deleteGroup(gid,
					3);
			ContactDaoFactory
					.getImpl(OapGroupRelationDao.class)
					.deleteGroupRelation(
							ApplicationVariable.INSTANCE.getCurrentUser()
									.getUid(), gid);
			// After the rows are deleted the discussion is removed from memory, logged out and
			// announced; breaking right after the removal keeps the loop from going on over the
			// changed list.
			OapGroups groups = GroupVariable.getInstance()
					.getDiscussionOapGroups();
			if (groups != null) {
				if (groups != null && groups.getOapGroupList() != null) {
					List<OapGroup> list = groups.getOapGroupList();
					for (OapGroup group : list) {
						if (group.getGid() == gid) {
							list.remove(group);
							ContactCallOtherModel.ChatEntry
									.GroupLoginManagerLogoutFixGroup(
											gid + "",
											ChatGroup.getDiscussionGroupType(),
											true);
							SendBroadcastMsg.getInstance()
									.sendNotifyRemoveGroup(gid);
							break;
						}
					}
				}
			}
		} else {
			OapGroups groups = GroupVariable.getInstance()
					.getDiscussionOapGroups();
			if (groups != null) {
				if (groups != null && groups.getOapGroupList() != null) {
					List<OapGroup> list = groups.getOapGroupList();
					for (OapGroup og : list) {
						if (og.getGid() == gid) {
							// Size is counted before the deletion and includes the current user.
							// Example: size 2 means the current user and the leaving user, so the
							// current user ends up alone.
							int size = getGroupMemberList(og).size();
							for (OapGroupRelation ogr : og.getGMemberList()) {

								if (ogr.getFid() == uid) {
									ContactDaoFactory.getImpl(
											OapGroupRelationDao.class)
											.deleteGroupRelation(uid, gid);
									SendBroadcastMsg.getInstance()
											.sendNotifyGroupMemberRefreshStatus();
									// only the current user is left, so the discussion is dropped
									if (size == 2) {
										ContactDaoFactory.getImpl(
												OapGroupDao.class).deleteGroup(
												gid,
												3);
										ContactDaoFactory
												.getImpl(
														OapGroupRelationDao.class)
												.deleteGroupRelation(
														ApplicationVariable.INSTANCE
																.getCurrentUser()
																.getUid(), gid);
										if (groups != null) {
											if (groups != null
													&& groups.getOapGroupList() != null) {
												List<OapGroup> listTmp = groups
														.getOapGroupList();
												for (OapGroup group : listTmp) {
													if (group.getGid() == gid) {
														listTmp.remove(group);
														ContactCallOtherModel.ChatEntry
																.GroupLoginManagerLogoutFixGroup(
																		gid
																				+ "",
																		ChatGroup
																				.getDiscussionGroupType(),
																		true);
														SendBroadcastMsg
																.getInstance()
																.sendNotifyRemoveGroup(
																		gid);
														break;
													}
												}
											}
										}
									}
									// Returns after handling the first matching member, so the
									// lists are not iterated again after a removal.
									return;
								}
							}

						}
					}
				}
			}
		}

	}

	/**
	 * Loads the discussion remotely; the callback sets the current uid, inserts the row, adds it
	 * to memory through addDiscussion and broadcasts with an empty notice. The row is inserted
	 * even when addDiscussion skips an existing gid.
	 */
	public void joinDiscussionFromIMS(String groupKey, int groupType, int optType) {
		final long gid = Long.valueOf(groupKey);
		GroupCacheManager.getInstance().loadDiscussion(gid,
				new ProfileGroupCallback() {

					@Override
					public void refresh(OapGroup newGroup) {
						newGroup.setUid(ApplicationVariable.INSTANCE
								.getCurrentUser().getUid());
						ContactDaoFactory.getImpl(OapGroupDao.class)
								.insertGroup(newGroup);
						OapGroupPro.getInstance().addDiscussion(newGroup);
						SendBroadcastMsg.getInstance().sendGroupInfoChange("");
					}

				});

	}


	/**
	 * The creator is always a manager; otherwise grade 2 or 3 counts. The stored member list is
	 * reused and loaded only when empty. Example: a member with grade 2 gives true, grade 1 gives
	 * false.
	 */
	public boolean isManager(OapGroup group, long uid){
		if(group.getCreatorid() == uid){
			return true;
		} else {
			List<OapGroupRelation> list = null;
			if(group.getGMemberList().size() == 0){
				list = getGroupMemberList(group);
			} else {
				list = group.getGMemberList();
			}
			for(OapGroupRelation gm : list){
				if(gm.getFid() == uid){
					if (gm.getGrade() == 2 || gm.getGrade() == 3){
						return true;
					}
				}
			}
		}
		return false;
	}
}
