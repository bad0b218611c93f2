/*
 * Identifies a chat group by its key and type number, and the static getters expose the four type
 * numbers. Two instances are equal only when both type and key match, with a null key equal only
 * to another null key, and hashCode agrees with this, so instances work as set or map keys.
 */
package com.nd.android.u.cloud.bean;

/**
 * 登录到消息服务器的群：群号与群类型（普通群0、讨论组2、部门群10、单位群20，与 GroupContactItem.GroupSubtype 一致）
 */
public class ChatGroup {
	private static final int NORMAL_GROUP = 0;
	private static final int DEPART_GROUP = 10;
	private static final int UNIT_GROUP = 20;
	private static final int DISCUSSION_GROUP = 2;

	private String groupKey;
	private int groupType;

	public ChatGroup() {
	}

	public ChatGroup(String groupKey, int groupType) {
		this.groupKey = groupKey;
		this.groupType = groupType;
	}

	public String getGroupKey() {
		return groupKey;
	}

	public void setGroupKey(String groupKey) {
		this.groupKey = groupKey;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public static int getNormalGroupType() {
		return NORMAL_GROUP;
	}

	public static int getDepartGroupType() {
		return DEPART_GROUP;
	}

	public static int getDiscussionGroupType() {
		return DISCUSSION_GROUP;
	}

	public static int getUntidGroupType() {
		return UNIT_GROUP;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ChatGroup)) {
			return false;
		}
		ChatGroup other = (ChatGroup) o;
		return groupType == other.groupType
				&& (groupKey == null ? other.groupKey == null : groupKey.equals(other.groupKey));
	}

	@Override
	public int hashCode() {
		// Consistent with equals: e.g. key "7" (hash 55) and type 2 give 55 * 31 + 2 = 1707, and a
		// null key counts as 0.
		return (groupKey == null ? 0 : groupKey.hashCode()) * 31 + groupType;
	}
}
