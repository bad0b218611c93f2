/*
 * Holds one member of a group as seen by the current user: gid is the group, fid is the member's
 * user id, and uid is the logged-in user who owns the record. initValueByJSON fills it from a
 * regular group's member JSON, and initDiscussionByJSON fills it from a discussion-group member.
 * getNickname falls back to other values when no nickname is stored. equals compares uid, fid,
 * classid, gid and type.
 */
package com.nd.android.u.cloud.bean;

import com.common.ApplicationVariable;
import com.nd.android.u.utils.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 群成员关系
 *
 */
public class OapGroupRelation implements Serializable {
	
	public final static int GROUPMEMBER=0;
	public final static int DEPARTMEMBER=1;
	public final static int CLASSMEMBER=2;
	public final static int TEACHMEMBER=3;
	
	private long gid;
	private long uid;
	private long fid;
	private long updatetime;
	
	private int type;
	
	/**头衔*/
	private int grade;
	
	private String nickname;
	private int sex;
	
	public int classid;

	@Override
	public boolean equals(Object o) {
		if(o instanceof OapGroupRelation){
			OapGroupRelation ogr = (OapGroupRelation) o;
			if(ogr.getUid() == getUid() && ogr.getFid() == getFid() && ogr.getClassid()==getClassid() &&ogr.getGid() == getGid() && ogr.getType() == getType()){
				return true;
			}
		}
		return false;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The JSON "uid" key holds the member's id, so it goes into fid, while uid is always set to
	 * the current user. A null object leaves everything unchanged.
	 */
	public void initValueByJSON(JSONObject jsonobj,long groupId){
		if(null!=jsonobj){
			fid=JSONObjecthelper.getLong(jsonobj, "uid");
			grade=JSONObjecthelper.getInt(jsonobj, "grade");	
			nickname=JSONObjecthelper.getString(jsonobj, "nick");
			sex=JSONObjecthelper.getInt(jsonobj, "sex");
			gid = groupId;			
			uid = ApplicationVariable.INSTANCE.getCurrentUser().uid;
		}			
	}
	/**
	 * 初始化群聊人员数据  讨论组
	 * @param jsonobj
	 * @param groupId
	 */
	public void initDiscussionByJSON(JSONObject jsonobj,long groupId){
		// Only the member id and the "username" nickname are read; grade and sex keep their
		// earlier values.
		if(null!=jsonobj){
			fid=JSONObjecthelper.getLong(jsonobj, "uid");
			nickname=JSONObjecthelper.getString(jsonobj, "username");
			gid = groupId;			
			uid = ApplicationVariable.INSTANCE.getCurrentUser().uid;
		}	
	}
	
	
	public long getGid() {
		return gid;
	}
	public long getUpdatetime() {
		return updatetime;
	}
	public long getUid() {
		return uid;
	}
	public long getFid() {
		return fid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public void setFid(long fid) {
		this.fid = fid;
	}
	public void setGid(long id) {
		this.gid = id;
	}
	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
	public String getNickname() {		
		// With no nickname stored, the current user's own record shows that user's nickname, and
		// any other member shows the fid as text; for example, fid 1001 gives "1001".
		if(nickname==null||"".equals(nickname)) {
			if(fid==ApplicationVariable.INSTANCE.getCurrentUser().uid){
				return ApplicationVariable.INSTANCE.getCurrentUser().getNickname();
			}
			return fid + "";
		}
		return nickname;
	}
	public int getGrade() {
		return grade;
	}
	public int getSex() {
		return sex;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}
}
