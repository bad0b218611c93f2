/*
 * Holds one chat target as a serializable bean. The target is either a friend (fid) or some kind
 * of group (gid, deptid), tagged with one of the type constants below, together with the owning
 * uid, app id, code, time and count. The static factories fill uid from
 * ApplicationVariable.INSTANCE.getOapUid() and set the type, so callers only supply the peer or
 * group id. getGroupKey and getChatGroupType turn the type into a key string and a ChatGroup type
 * code. equals compares the identifying fields, reading code through getCode, so a null code is
 * compared as an empty string.
 */
package com.nd.android.u.chat.bean;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.ChatGroup;

import java.io.Serializable;
import java.util.Date;

public class Contact implements Serializable{
	
	/**
	 *类别分类
	 */
	public static final int SYSTEMMSGTYPE  = -1; //系统消息的typeID
	/**
	 * FRIENDTYPE is the only value isGroupType treats as a non-group; every other value,
	 * SYSTEMMSGTYPE and APPTYPE included, counts as a group there.
	 */
	public static final int FRIENDTYPE     = 0 ;      //好友联系人
	public static final int GROUPTYPE      = 1 ;      //群组
	public static final int DEPARTGROUPTYPE = 2;     //部门群
	public static final int CLASSGROUPTYPE = 3;     //班级群
	public static final int DISCUSSIONTYPE = 4;     //讨论组
	public static final int UNITGROUPTYPE = 5; //单位群
	public static final int APPTYPE 	 = 100;//应用类别

	private static final long serialVersionUID = 1L;

	/**
	 * _id is reached through two accessor pairs, get_id/set_id and getId/setId, which read and
	 * write this same field.
	 */
	private int _id;
	private long uid;
	private long fid;
	private Date time;
	private int type;
	private long gid;
	private int deptid;
	private String code;
	private int appid;
	private int count;
    private long formuid;
	public boolean isDown;

	public int getDeptid() {
		return deptid;
	}

	public void setDeptid(int deptid) {
		this.deptid = deptid;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public long getFid() {
		return fid;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public int getId() {
		return _id;
	}

	public void setId(int _id) {
		this._id = _id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getGid() {
		return gid;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}

	
	//获取目标id
	public String getGroupKey(){
		String groupid = "";
		// Friends get an empty key. Unit groups use the application's unit id plus "-u" and ignore
		// gid. Every other type uses gid as decimal text: type 4 with gid 1234 gives "1234".
		if (type == FRIENDTYPE) {
			groupid = "";
		} else {
			switch (type)
			{
			case UNITGROUPTYPE:
				groupid = ApplicationVariable.INSTANCE.getUnitid() + "-u";
				break;
			default:
				groupid = String.valueOf(gid);
			}
		}
		return groupid;
	}

	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		
		if (o instanceof Contact) {
			Contact rc = (Contact)o;
			// _id, time, count, formuid and isDown take no part, so two records for the same
			// target with different times or counts are equal.
			if (rc.getUid() == this.getUid() && rc.getFid() == this.getFid()
					&& rc.getGid() == this.getGid() && rc.getDeptid()==this.getDeptid()
					&& rc.getType() == this.getType() 
					&& rc.getAppid() ==this.getAppid()
					&&rc.getCode().equals(this.getCode())) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * 只要equals()这个方法返回值是true的，那么hashCode()方法
	 * 的返回值必须是一致的。
	 */
	@Override
	public int hashCode() {
		// A constant hash keeps equal objects on equal hashes whatever fields equals compares, so
		// hash-based collections fall back to equals for every lookup.
		return 0;
	}

	@Override
	public String toString() {
		return String.format("mUid=%s,mFid =%s,mGid=%s,type=%s,mDeptid=%s,mcode=%s,mappid=%s", uid,fid,gid,type,deptid,code,appid);
	}
	
	/**
	 * 是不是群组类型
	 */
	public boolean isGroupType(){
		if (type != FRIENDTYPE) {
			return true;
		}
		return false;
	}

	public String getCode() {
		// Lazily replaces a null code with an empty string and stores it.
		if(code==null){
			code="";
		}
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getAppid() {
		return appid;
	}
	public void setAppid(int appid) {
		this.appid = appid;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

    public long getFormuid() {
        return formuid;
    }

    public void setFormuid(long formuid) {
        this.formuid = formuid;
    }

	public int getChatGroupType() {
		int groupType;
		// Department and class groups both map to ChatGroup.getDepartGroupType(). Friends and any
		// unlisted type, such as UNITGROUPTYPE or APPTYPE, give 0.
		switch (getType()) {
		case Contact.FRIENDTYPE:
			groupType = 0;
			break;
		case Contact.DEPARTGROUPTYPE:
			groupType = ChatGroup.getDepartGroupType();
			break;
		case Contact.CLASSGROUPTYPE:
			groupType = ChatGroup.getDepartGroupType();
			break;
		case Contact.GROUPTYPE:
			groupType = ChatGroup.getNormalGroupType();
			break;
		case Contact.DISCUSSIONTYPE:
			groupType = ChatGroup.getDiscussionGroupType();
			break;
		default:
			groupType = 0;
		}
		return groupType;
	}

	/**
	 * Each factory sets only the id, the current user's uid and the type; the remaining fields
	 * keep their defaults (0, null, false).
	 */
	public static Contact getUserContact(long fid) {
		Contact contact = new Contact();
		contact.setFid(fid);
		contact.setUid(ApplicationVariable.INSTANCE.getOapUid());
		contact.setType(Contact.FRIENDTYPE);
		return contact;
	}

	public static Contact getGroupContact(int grouptype, long gid) {
		Contact contact = new Contact();
		contact.setGid(gid);
		contact.setUid(ApplicationVariable.INSTANCE.getOapUid());
		contact.setType(grouptype);
		return contact;
	}

	public static Contact getClassGroupContact(long classgid) {
		Contact contact = new Contact();
		contact.setGid(classgid);
		contact.setUid(ApplicationVariable.INSTANCE.getOapUid());
		contact.setType(Contact.CLASSGROUPTYPE);
		return contact;
	}
}
