/*
 * Carries one birthday user's profile and bless state, copied from a JSON object in setJsonObject.
 * After the copy it asks the contact module, through CommonInterfaceManager, for the user's system
 * avatar id. It passes the uid in and reads the answer back from the same message struct, so
 * sysAvatarId holds a looked-up value only after setJsonObject has run.
 */
package com.nd.android.u.tast.birthday.dataStructure;

import android.util.Log;

import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.nd.android.u.utils.JSONObjecthelper;

import org.json.JSONObject;

public class Birthuserlist {

	private long uid;
	private String username;
	private long unit_id;
	private long deptid;
	private String deptname;
	private long blesscount;
	/**
	 * FlowBirthdayView treats 1 as already blessed and any other value as not yet blessed.
	 */
	private long isblessed;

	
    private int sysAvatarId;

	public long getIsblessed() {
		return isblessed;
	}
	public void setIsblessed(long isblessed) {
		this.isblessed = isblessed;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public long getUnit_id() {
		return unit_id;
	}
	public void setUnit_id(long unit_id) {
		this.unit_id = unit_id;
	}
	public long getDeptid() {
		return deptid;
	}
	public void setDeptid(long deptid) {
		this.deptid = deptid;
	}
	public String getDeptname() {
		return deptname;
	}
	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}
	public long getBlesscount() {
		return blesscount;
	}
	public void setBlesscount(long blesscount) {
		this.blesscount = blesscount;
	}
	
	public void setJsonObject(JSONObject p_JsonObject){
		this.uid=JSONObjecthelper.getLong(p_JsonObject, "uid");
		this.username=JSONObjecthelper.getString(p_JsonObject, "username");
		this.unit_id=JSONObjecthelper.getLong(p_JsonObject, "unit_id");
		this.deptid=JSONObjecthelper.getLong(p_JsonObject, "deptid");
		// The two log calls bracket the deptname read: the first logs the current time, the second
		// the milliseconds that read took.
		long startTime = System.currentTimeMillis();
		Log.e("获取所在部门", String.valueOf(System.currentTimeMillis()));
		this.deptname=JSONObjecthelper.getString(p_JsonObject, "deptname");
		Log.e("获取所在部门", String.valueOf(System.currentTimeMillis() - startTime));
		this.blesscount=JSONObjecthelper.getLong(p_JsonObject, "blesscount");
		this.isblessed=JSONObjecthelper.getLong(p_JsonObject, "isblessed");
		
		 // look up the user's system avatar id
		 BaseCommonStruct msg = new BaseCommonStruct();
		 // uid must already be read above, because this call uses it as the lookup key; the result
		 // comes back in iPara of the same struct.
		 msg.lPara = this.uid;
         CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, CIConst.CONTACT_GET_SYSAVATAR_ID_10002, msg);
   
         sysAvatarId = msg.iPara;
	}
	public int getSysAvatarId() {
		return sysAvatarId;
	}

}
