/*
 * Tracks which chat groups the client counts as logged in and which are receiving messages, and
 * sends group login, receive and logout commands through ImsSendGroupCommand. loginAllGroups
 * gathers the user's groups, followed public numbers and the unit group into the allgroupLoginlist
 * queue. loginNextGroup then sends one login per call by popping the head of that queue, and
 * MessageACKManager calls it again for its reserved wseq 2 entry. The two membership lists grow
 * only through addGroupKey and addReceiveGroupKey, and most senders skip a group already listed
 * there. initResource resets all of this shared singleton state.
 */
package com.nd.android.u.chat.manager;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.chat.bean.PublicNumberInfo;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.controller.PublicNumberController;
import com.nd.android.u.ims.GroupConfiguration;
import com.nd.android.u.ims.ImsSendGroupCommand;
import com.nd.android.u.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class GroupLoginManager {
	private static GroupLoginManager sInstance = new GroupLoginManager();
	/**
	 * Groups recorded through addGroupKey. Login senders skip any group found here; the check uses
	 * List.contains and so depends on ChatGroup.equals.
	 */
	private List<ChatGroup> loginedGroupList = new ArrayList<ChatGroup>();
	/**
	 * Queue of groups still to log in. It stays null until loginAllGroups first finds something to
	 * log in, and that method replaces it wholesale. loginNextGroup consumes it from the head and
	 * addLoginGroup appends to it.
	 */
	private Vector<ChatGroup> allgroupLoginlist;
	private List<ChatGroup> groupReceiveMsgList = new ArrayList<ChatGroup>();
	/**
	 * Per-key send-error counts kept by validateSendGErrorHandler and emptied only by
	 * initResource.
	 */
	private HashMap<String, Integer> groupKeyErrorCountMap = new HashMap<String, Integer>();
	private static final int VALIDATESENDCOUNT = 3;
	public static GroupLoginManager getInstance() {
		return sInstance;
	}

	private void setAllgroupLoginlist(Vector<ChatGroup> allgroupLoginlist) {
		this.allgroupLoginlist = allgroupLoginlist;
	}

	private boolean contain(ChatGroup group) {
		return loginedGroupList.contains(group);
	}

	/**
	 * A fresh ChatGroup serves as the search key, so removal works only if ChatGroup.equals
	 * matches on key and type.
	 */
	private void removeGroupKey(String groupKey, int groupType) {
		ChatGroup group = new ChatGroup(groupKey, groupType);
		loginedGroupList.remove(group);
		groupReceiveMsgList.remove(group);
	}

	private void clearGroupKeys() {
		loginedGroupList.clear();
		groupReceiveMsgList.clear();
	}

	private boolean containReceive(ChatGroup group) {
		return groupReceiveMsgList.contains(group);
	}

	private void sendLoginUnitGroup(
			Vector<ChatGroup> groupLoginlist) {
		// The unit group key is the unit id followed by "-u", so unit id 42 gives "42-u". It is
		// appended unless already logged in, without checking the queue itself for duplicates.
		String unitGroupId = String.format("%s-u",ApplicationVariable.INSTANCE.getUnitid());
		ChatGroup group = new ChatGroup(unitGroupId, ChatGroup.getUntidGroupType());
		if (!contain(group))
			groupLoginlist.add(group);
		return;
	}

	public void addReceiveGroupKey(String groupKey, int type) {
		ChatGroup group = new ChatGroup(groupKey, type);
		if (!containReceive(group))
			groupReceiveMsgList.add(group);
	}

	public void addGroupKey(String groupKey, int grouptype) {
		ChatGroup group = new ChatGroup(groupKey, grouptype);
		if (!contain(group))
			loginedGroupList.add(group);
		else
			Log.v("IM", "contain groupkey:" + groupKey);
	}

	public void loginInitAllGroups() {
		clearGroupKeys();
		loginAllGroups();
	}

	/**
	 * Does nothing while offline. Groups already logged in are left out. If at least one group
	 * remains, the queue is replaced and only the first login is sent here; the rest follow one
	 * per loginNextGroup call.
	 */
	public void loginAllGroups() {
		if (IMSStateManager.getInstance().isOnline()) {
			ArrayList<ChatGroup> list = ChatCallOtherModel.OrganizationEntry
					.getUserGroups();
			Vector<ChatGroup> groupLoginlist = new Vector<ChatGroup>();
			for (ChatGroup chatGroup : list) {
				String groupKey = chatGroup.getGroupKey(); // 群组Groupkey
				if (!contain(chatGroup))
					groupLoginlist.add(chatGroup);
			}
			// 下面是添加公共号的
			ArrayList<PublicNumberInfo> psplist = PublicNumberController
					.getMyFocusPublicNumberFromDb();
			if (psplist != null) {
				for (PublicNumberInfo pspinfo : psplist) {
					// Public numbers are keyed by their pspid as a string and given the PSP type,
					// so isPspGroup later routes them to pspLogin.
					String groupKey = pspinfo.pspid + "";
					ChatGroup group = new ChatGroup(groupKey,
							GroupConfiguration.Grouptype.GROUP_TYPE_PSP
									.getValue());
					if (!contain(group))
						groupLoginlist.add(group);				
				}
			}
			sendLoginUnitGroup(groupLoginlist);// 登陆当前用户所在单位聊天组
			if (groupLoginlist.size() > 0){
				setAllgroupLoginlist(groupLoginlist);
				loginNextGroup();
			}
		}
	}

	/**
	 * Sends a login only when online and the group is not yet recorded as logged in. PSP-type
	 * groups use pspLogin and all others use loginFixGroup.
	 */
	public void loginFixGroup(String groupKey, int type) {
		ChatGroup group = new ChatGroup(groupKey, type);
		if (IMSStateManager.getInstance().isOnline() && !contain(group)) {
			if (isPspGroup(type)) {
				ImsSendGroupCommand.getInstance().pspLogin(groupKey, type);
			} else {
				ImsSendGroupCommand.getInstance().loginFixGroup(groupKey, type);
			}
		}
	}

	public void loginInitFixGroup(String groupKey, int type) {
		// Dropping the group from both lists first means the login is sent even if the group was
		// recorded before, though still only when online.
		removeGroupKey(groupKey, type);
		if (IMSStateManager.getInstance().isOnline()) {
			if (isPspGroup(type)) {
				ImsSendGroupCommand.getInstance().pspLogin(groupKey, type);
			} else {
				ImsSendGroupCommand.getInstance().loginFixGroup(groupKey, type);
			}
		}
	}

	/**
	 * Requests message delivery only when online and the group is not already in the receive list.
	 * Unlike the Init variant, PSP groups are not switched to pspStartReceiving.
	 */
	public void ReceiveFixGroupMsg(String groupKey, int type) {
		ChatGroup group = new ChatGroup(groupKey, type);
		if (IMSStateManager.getInstance().isOnline()
				&& !containReceive(group)) {
			ImsSendGroupCommand.getInstance().groupReceiveMsg(groupKey, type);
		}
	}

	/**
	 * 初始化 不判断 直接开启组消息接收
	 */
	public void ReceiveInitFixGroupMsg(String groupKey, int type) {
		ChatGroup group = new ChatGroup(groupKey, type);
		// Both the removal and the send happen without an online check.
		groupReceiveMsgList.remove(group);
		if (isPspGroup(type)) {
			ImsSendGroupCommand.getInstance().pspStartReceiving(groupKey, type);
		} else {
			ImsSendGroupCommand.getInstance().groupReceiveMsg(groupKey, type);
		}
	}

	public void logoutFixGroup(String groupKey, int type) {
		// Forgets the group locally, then sends the logout whether or not the client is online.
		removeGroupKey(groupKey, type);
		ImsSendGroupCommand.getInstance().logoutFixGroup(groupKey, type);
	}

	/**
	 * Logs the group in when online and not yet logged in. Otherwise it falls back to
	 * ReceiveFixGroupMsg, which itself does nothing while offline.
	 */
	public void MASK2ReceiveLogRecGroup(String groupKey, int type) {
		ChatGroup group = new ChatGroup(groupKey, type);
		if (IMSStateManager.getInstance().isOnline() && !contain(group))
			ImsSendGroupCommand.getInstance().loginFixGroup(groupKey, type);
		else
			ReceiveFixGroupMsg(groupKey, type);

	}

	private void clearErrorGroupCount() {
		groupKeyErrorCountMap.clear();
	}

	/**
	 * Returns true once the stored count has already reached VALIDATESENDCOUNT. The first three
	 * calls for a key store 1, 2 and 3 and return false. The fourth call sees 3 and returns true,
	 * as does every later call.
	 */
	public boolean validateSendGErrorHandler(String groupKey) {
		boolean flag = false;
		int count = 1;
		if (groupKeyErrorCountMap.containsKey(groupKey)) {
			count = groupKeyErrorCountMap.get(groupKey);
			if (count >= VALIDATESENDCOUNT)
				flag = true;
			count += 1;
			groupKeyErrorCountMap.put(groupKey, count);
		} else {
			groupKeyErrorCountMap.put(groupKey, count);
		}
		return flag;
	}

	public void initResource() {
		clearGroupKeys();
		clearErrorGroupCount();
	}
	/**
	 * 顺序登录群
	 */
	public void loginNextGroup() {
		// Removes the head, then defers to loginFixGroup. A head that is offline or already logged
		// in is therefore dropped without any send. A null or empty queue does nothing.
		Vector<ChatGroup> grouplist = allgroupLoginlist;
		if (grouplist != null && grouplist.size() > 0) {
			ChatGroup chatGroup = grouplist.get(0);
			grouplist.remove(0);
			loginFixGroup(chatGroup.getGroupKey(), chatGroup.getGroupType());
		}
	}
	
	/**
	 * Appends only once loginAllGroups has created the queue, and skips a group already queued.
	 * Nothing is sent until loginNextGroup reaches it.
	 */
	public void addLoginGroup(String groupkey,int groupType){
		if (allgroupLoginlist != null) {
			ChatGroup chatGroup = new ChatGroup();
			chatGroup.setGroupKey(groupkey);
			chatGroup.setGroupType(groupType);
			if(!allgroupLoginlist.contains(chatGroup)){
				allgroupLoginlist.add(chatGroup);
			}			
		}
	}
	
	/**
	 * Always uses pspLogin, whatever the type argument.
	 */
	public void loginFixPspGroup(String groupKey, int type) {
		ChatGroup group = new ChatGroup(groupKey, type);
		if (IMSStateManager.getInstance().isOnline() && !contain(group)) {
			ImsSendGroupCommand.getInstance().pspLogin(groupKey, type);
		}
	}
	private boolean isPspGroup(int groupType) {
		return groupType == GroupConfiguration.Grouptype.GROUP_TYPE_PSP
				.getValue();
	}
}
