/*
 * Holds one group for the current user, read from server JSON by initGroup for regular groups or
 * by initDiscussionGroup for discussion groups, or copied from another instance by
 * copyByOtherGroup. Both init methods set uid to the logged-in user's uid, so every parsed group
 * belongs to that user. groupType is set by the init methods or setGroupType, and it decides what
 * getGroupKey and getChatGroupType return. getGroupName falls back to a contact-model lookup when
 * the stored name is empty. equals compares uid, gid, groupType, department id and classid, while
 * hashCode uses only gid.
 */
package com.nd.android.u.cloud.bean;

import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.nd.android.u.allCommonInterfaceImpl.AllCommonCallOtherModel;
import com.nd.android.u.allcommon.R;
import com.nd.android.u.utils.JSONObjecthelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 群组bean
 *
 */
public class OapGroup implements Serializable{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Values for groupType, which getGroupKey, getChatGroupType and equals read.
	 */
	public static final int NORMALGROUP = 0;
	public static final int DEPARTGROUP = 1;
	public static final int CLASSGROUP = 2;
	public static final int DISCUSSIONGROUP = 3;
	public static final int CLUBGROUP = 4;
    /**
     * Values for the category field, not for groupType: CATEGORY_DEPART_GROUP has the same value 4
     * as CLUBGROUP, so the two sets must not be compared with each other.
     */
    public static final int CATEGORY_DEPART_GROUP = 4;
    public static final int CATEGORY_STUDENT_TEACHER_GROUP = 5;
    public static final int CATEGORY_PARENT_TEACHER_GROUP = 6;
	/**群组消息设置类型*/
	public static final int SETGROUPPARA = 3;
	public static final int RECEIVENOTIFY = 1;
	public static final int RECEIVESHOW = 2;
	public static final int MASKGROUPMSG = 0;
	public static final int INITGROUPSETTYPE = -1;

	/**
	 * 群组分组ID 最近联系人
	 */
	public final static int RECENTGROUP = -1;

	/**
	 * 群组分组ID 私信
	 */
	public final static int PERSON = -99;
	/**
	 * Starts at INITGROUPSETTYPE (-1), which lies outside the setting values 0, 1 and 2.
	 */
	public int mgroupSetType=INITGROUPSETTYPE;
	
	public final static int CONFIG_GROUPPERMISSION_DEFAULT=2;
	
	private int _id;
	private long uid;

	private long gid;
	private String groupName = "";
	private int category;//群分类
	/**
	 * 头像
	 */
	private int avatar;
	/**
	 * 群介绍
	 */
	private String introduction = "";
	private int membernum;//群成员数量
	private String notice = "";//群公告
	private String imageUrl = "";

	private int level;//群热度
	/**
	 * 群管理员
	 */
	private OapGroupRelation manager = null;
	private String updatetime = "";//最后更新时间
	private int classid;//班级id
	/**
	 * Read by getDeptId and written by setOapDeptId; it is part of equals.
	 */
	private int oapDeptId;

	/**
	 * 群组创建者
	 */
	private long creatorid;

	/**
	 * 群聊权限（0：需要验证 1：允许任何人加入 2：不允许任何人加入）
	 */
	private int	joinperm;
	
	private int groupType;
	
	/**群聊标记*/
	private int falg;
	
	/**群联系人*/
	private ArrayList<OapGroupRelation> groupMemberList = new ArrayList<OapGroupRelation>();
	
	/**群组key*/
	String groupKey = "";
	
    public int type;

    private int club;

    public OapGroup(){

    }
    /**
     * All parsing is done in initGroup, so the same object can later be filled again from new
     * JSON.
     */
    public OapGroup(JSONObject jsonobj) {
        initGroup(jsonobj);
	}

    /**
     * The gid is read with getLong, as in initDiscussionGroup. uid is always taken from the
     * current logged-in user, and groupType is forced to NORMALGROUP.
     */
    public void initGroup(JSONObject jsonobj){
        gid=JSONObjecthelper.getLong(jsonobj, "gid");
        groupName=JSONObjecthelper.getString(jsonobj, "gname");
        category=JSONObjecthelper.getInt(jsonobj, "category");
        avatar=JSONObjecthelper.getInt(jsonobj, "avatar");
        level=JSONObjecthelper.getInt(jsonobj, "level");
        introduction=JSONObjecthelper.getString(jsonobj, "introduction");
        uid= ApplicationVariable.INSTANCE.getCurrentUser().uid;
        membernum=JSONObjecthelper.getInt(jsonobj, "membernum");
        notice=JSONObjecthelper.getString(jsonobj, "notice");
        updatetime=JSONObjecthelper.getString(jsonobj, "updatetime");
        creatorid=JSONObjecthelper.getLong(jsonobj, "creatorid");
        joinperm=JSONObjecthelper.getInt(jsonobj, "joinperm");
        club = JSONObjecthelper.getInt(jsonobj, "club");
        groupType=NORMALGROUP;
        falg=0;
    }

    /**
     * A null argument leaves this group unchanged. groupType, classid, oapDeptId, club, imageUrl,
     * manager and the member list are not copied. The name is read through getGroupName, so an
     * empty name on the source first triggers the contact-model lookup and stores the result in
     * the source.
     */
    public void copyByOtherGroup(OapGroup otherOapgroup){
        if(otherOapgroup!=null){
            uid = otherOapgroup.getUid();
            gid = otherOapgroup.getGid();
            groupName = otherOapgroup.getGroupName();
            category = otherOapgroup.getCategory();
            avatar = otherOapgroup.getAvatar();
            level = otherOapgroup.getLevel();
            introduction = otherOapgroup.getIntroduction();

            membernum = otherOapgroup.getMembernum();
            notice = otherOapgroup.getNotice();
            updatetime = otherOapgroup.getUpdatetime();
            creatorid = otherOapgroup.getCreatorid();
            joinperm = otherOapgroup.getJoinperm();
            falg = 0;
        }
    }
	
	/**
	 * A null object leaves the group unchanged. Only uid, name, gid and notice are read; fields
	 * such as category or membernum keep their old values.
	 */
	public void initDiscussionGroup(JSONObject jsonobj){
		if(null!=jsonobj){
			uid = ApplicationVariable.INSTANCE.getCurrentUser().uid;
			groupName = JSONObjecthelper.getString(jsonobj, "gname");
			gid = JSONObjecthelper.getLong(jsonobj, "gid");
			notice = JSONObjecthelper.getString(jsonobj, "notice");
			groupType = DISCUSSIONGROUP;
			falg = 0;
		}
	}

	public int getDeptId() {
		return oapDeptId;
	}

	public void setOapDeptId(int oapDeptId) {
		this.oapDeptId = oapDeptId;
	}
	
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public  long getUid(){
        return uid;
    }
	public void setUid(long id) {
		this.uid = id;
	}

	/**
	 * 获取群组名称
	 */
	public String getGroupName() {
		//群名称为空的情况下重新获取一下群名称
		if(!TextUtils.isEmpty(groupName)){
			return groupName;
		}
		else{
			// The result of the lookup is stored, so later calls reuse it. If the lookup also
			// returns an empty value, the next call tries again.
			groupName = AllCommonCallOtherModel.ContactModel.getGroupName(this);
			return groupName;
		}
	}
	
	public boolean isCreater(long uid) {
		return creatorid == uid;
	}

	public void setGroupname(String name) {
		this.groupName = name;
	}

    public String getIntroduction() {
        return introduction;
    }

	public long getGid() {
		return gid;
	}

	public void setGid(long groupid) {
		this.gid = groupid;
	}

	public void setIntroduction(String intro){
		this.introduction = intro;
	}

	/** 
	 * 获得正式群组头像
	 */
	public int getAvatar() {
		return avatar;
	}

	public void setAvatar(int avatar) {
		this.avatar = avatar;
	}

	/**
	 * 返回图片URL
	 * @return
	 */
	public String getImageUrl() {
		return imageUrl;
	}

    public void setImageUrl(String groupImageUrl) {
        this.imageUrl = groupImageUrl;
    }

	/**
	 * 根据不同的群组类型获取群组key值
	 * @return
	 */
	public String getGroupKey() {
		//普通群组和讨论组均用gid作为key值
		if (groupType==NORMALGROUP
				||groupType==DISCUSSIONGROUP) {
			// Normal, discussion, department and class groups all use gid as a decimal string; for
			// example, gid 12345 gives "12345".
			return gid+"";
		}
		else if (groupType==DEPARTGROUP) {
			return gid+"";
		}
		else if (groupType==CLASSGROUP) {
			return gid+"";
		}
		// Any other groupType, such as CLUBGROUP (4), returns the stored groupKey, which starts as
		// "" and is not reassigned in this class.
		return groupKey;
	}
	
	//获得不同群组类型对应的type
	public int getChatGroupType(){
		if (groupType == NORMALGROUP) {
			return ChatGroup.getNormalGroupType();
		}
		else if (groupType == DISCUSSIONGROUP) {
			return ChatGroup.getDiscussionGroupType();
		}
		else {
			// Every type other than normal and discussion, including CLASSGROUP and CLUBGROUP,
			// maps to the department chat type.
			return ChatGroup.getDepartGroupType();
		}
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof OapGroup ){
			OapGroup group = (OapGroup) o;
			// Name, category and the other descriptive fields are ignored, so two copies of the
			// same group with different names are equal.
			if(group.getUid() == getUid() && group.getGid() == getGid() && group.getGroupType()==groupType && group.getDeptId()==oapDeptId && group.getClassid()==classid){
				return true;
			}
		}
		return false;
	}

	public void setGMemberList(
			ArrayList<OapGroupRelation> mList) {
		// The list is stored by reference; the field starts as an empty list, but passing null
		// makes getGMemberList return null.
		this.groupMemberList = mList;
	}
	
	public ArrayList<OapGroupRelation> getGMemberList() {
		return groupMemberList;
	}

	@Override
	public int hashCode() {
		// The cast keeps only the low 32 bits of gid; for example, gid 4294967297 (2^32+1) hashes
		// to 1. Objects that are equal have the same gid, so they always share a hash.
		return (int)gid;
	}

	public int getCategory() {
		return category;
	}

	public int getMembernum() {
		return membernum;
	}

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public int getLevel() {
		return level;
	}

	public String getNotice() {
		return notice;
	}

	public OapGroupRelation getManager() {
		return manager;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int grouType) {
		this.groupType = grouType;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setMembernum(int membernum) {
		this.membernum = membernum;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public void setManager(OapGroupRelation manager) {
		this.manager = manager;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public long getCreatorid() {
		return creatorid;
	}

	public void setCreatorid(long creatorid) {
		this.creatorid = creatorid;
	}

	public int getJoinperm() {
		return joinperm;
	}
	
	/**获得群聊权限（0：需要验证 1：允许任何人加入 2：不允许任何人加入）字符串*/
	public String getJoinpermStr(){
		// Needs ApplicationVariable's application context to be set; any joinperm other than 0 or
		// 1 gets the "do not allow" text.
		if (joinperm == 0) {			
			return ApplicationVariable.INSTANCE.applicationContext.getString(R.string.need_validation_to_join_the_group);
		}
		else if(joinperm ==1){
			return ApplicationVariable.INSTANCE.applicationContext.getString(R.string.allowed_to_join_group);	
		}
		else {
			return ApplicationVariable.INSTANCE.applicationContext.getString(R.string.do_not_allow_anyone_to_join_the_group);		
		}
	}
	
	/**获得群聊权限序号（0：需要验证 1：允许任何人加入 2：不允许任何人加入）*/
	public int getJoinpermPostion(){
		//需要验证在UI上显示的index是1
		if (joinperm == 0) {			
			return 1;
		}
		//允许任何人加入在UI上显示的index是0        
		else if (joinperm ==1) 
			return 0;
		//不允许任何人加入在UI上显示的index是2
		else {
			// Any value other than 0 or 1 lands here, not only 2.
			return 2;
		}
	}
	
	/**
	 * 设置群聊权限（0：需要验证 1：允许任何人加入 2：不允许任何人加入）
	 * @param joinperm
	 */
	public void setJoinperm(int joinperm) {
		this.joinperm = joinperm;
	}

    public int getClub() {
        return club;
    }

    public void setClub(int club) {
        this.club = club;
    }
	
	/**获得群聊标记*/
	public int getFalg(){
		return falg;
	}
	
	/**设置群聊标记*/
	public void setFalg(int flag){
		this.falg = flag;
	}

}
